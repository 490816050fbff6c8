package apps.ihyas.kiuurdu.pojo;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A media of the search history, stored in search_table. _order_key grows with each insert, so
 * the newest rows come first.
 */
@Entity(tableName = "search_table")
public class Search extends Media {

    @PrimaryKey(autoGenerate = true)
    private long _order_key;

    public long get_order_key() {
        return _order_key;
    }

    public void set_order_key(long _order_key) {
        this._order_key = _order_key;
    }
}
