/*
 * Room entity for one live stream in livestreams_table, with every text column NOT NULL.
 */
package apps.ihyas.kiuurdu.pojo;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A live TV stream, stored in livestreams_table with the columns AppDb.MIGRATIONV2 creates.
 */
@Entity(tableName = "livestreams_table")
public class Livestreams {

    @PrimaryKey
    private long id;
    @NonNull
    private String title = "";
    @NonNull
    private String cover_photo = "";
    @NonNull
    private String description = "";
    @NonNull
    private String type = "";
    @NonNull
    private String stream_url = "";
    /**
     * Room stores it as an integer, 0 or 1. The getter isIs_free follows the field name so that
     * Room can find it.
     */
    private boolean is_free;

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

    public String getCover_photo() {
        return cover_photo;
    }

    public void setCover_photo(String cover_photo) {
        this.cover_photo = cover_photo;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStream_url() {
        return stream_url;
    }

    public void setStream_url(String stream_url) {
        this.stream_url = stream_url;
    }

    public boolean isIs_free() {
        return is_free;
    }

    public void setIs_free(boolean is_free) {
        this.is_free = is_free;
    }
}
