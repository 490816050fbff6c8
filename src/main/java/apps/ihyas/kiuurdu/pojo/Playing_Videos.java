package apps.ihyas.kiuurdu.pojo;

import androidx.room.Entity;

/**
 * A video of the current play queue, stored in playing_video_table. last_timestamp is when it
 * was last played.
 */
@Entity(tableName = "playing_video_table")
public class Playing_Videos extends Media {

    private long last_timestamp;

    public long getLast_timestamp() {
        return last_timestamp;
    }

    public void setLast_timestamp(long last_timestamp) {
        this.last_timestamp = last_timestamp;
    }
}
