package apps.ihyas.kiuurdu.pojo;

import androidx.room.Entity;

/**
 * A bookmarked media, stored in bookmarks_table. id and media_id both hold the media's id.
 */
@Entity(tableName = "bookmarks_table")
public class Bookmarks extends Media {

    private long media_id;

    public long getMedia_id() {
        return media_id;
    }

    public void setMedia_id(long media_id) {
        this.media_id = media_id;
    }
}
