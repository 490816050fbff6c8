package apps.ihyas.kiuurdu.pojo;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A media added to a playlist, stored in PlaylistMedias_table. id and playlist_id both hold the
 * playlist's id, media_id the media's id; playlist_media_id grows with each insert.
 */
@Entity(tableName = "PlaylistMedias_table")
public class PlaylistMedias extends Media {

    @PrimaryKey(autoGenerate = true)
    private long playlist_media_id;
    private long playlist_id;
    private long media_id;

    public long getPlaylist_media_id() {
        return playlist_media_id;
    }

    public void setPlaylist_media_id(long playlist_media_id) {
        this.playlist_media_id = playlist_media_id;
    }

    public long getPlaylist_id() {
        return playlist_id;
    }

    public void setPlaylist_id(long playlist_id) {
        this.playlist_id = playlist_id;
    }

    public long getMedia_id() {
        return media_id;
    }

    public void setMedia_id(long media_id) {
        this.media_id = media_id;
    }
}
