package apps.ihyas.kiuurdu.pojo;

import androidx.room.Entity;

/**
 * An audio of the current play queue, stored in playing_audio_table. last_timestamp is when it
 * was last played.
 */
@Entity(tableName = "playing_audio_table")
public class Playing_Audios extends Media {

    private long last_timestamp;

    public long getLast_timestamp() {
        return last_timestamp;
    }

    public void setLast_timestamp(long last_timestamp) {
        this.last_timestamp = last_timestamp;
    }
}
