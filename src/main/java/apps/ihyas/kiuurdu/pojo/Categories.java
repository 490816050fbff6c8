/*
 * Room entity for one category row in categories_table, read and written by Room through the
 * getter and setter named after each field.
 */
package apps.ihyas.kiuurdu.pojo;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A category of videos, audios, books or articles (type), stored in categories_table.
 * downloaded is set once the whole category has been stored for offline use.
 */
@Entity(tableName = "categories_table")
public class Categories {

    /**
     * Set by the caller, since autoGenerate is not used.
     */
    @PrimaryKey
    private long id;
    private String title;
    private String thumbnail;
    /**
     * A stored count kept as it is given; this class does not work it out from other tables.
     */
    private int media_count;
    /**
     * Free text with no check here, so any value besides the four kinds named above is stored as
     * it comes.
     */
    private String type;
    private boolean downloaded;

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

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getMedia_count() {
        return media_count;
    }

    public void setMedia_count(int media_count) {
        this.media_count = media_count;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }
}
