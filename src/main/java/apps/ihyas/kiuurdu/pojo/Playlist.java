package apps.ihyas.kiuurdu.pojo;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A user's playlist of one media type, stored in playlist_table. id is chosen by its creator, as
 * the insert runs in the background; _order_key grows with each insert.
 */
@Entity(tableName = "playlist_table")
public class Playlist {

    @PrimaryKey(autoGenerate = true)
    private long _order_key;
    private long id;
    private String title;
    private String type;

    public long get_order_key() {
        return _order_key;
    }

    public void set_order_key(long _order_key) {
        this._order_key = _order_key;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
