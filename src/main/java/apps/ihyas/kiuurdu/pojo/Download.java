/*
 * Room entity for a media download that is being tracked, one row per id in
 * current_download_table. Its fields record where the file comes from, where it is written, and
 * how far the download has got.
 */
package apps.ihyas.kiuurdu.pojo;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The media download in progress, stored in current_download_table and handed to the download
 * worker as JSON. status: 0 queued, 1 downloading, 3 complete, 4 failed.
 */
@Entity(tableName = "current_download_table")
public class Download {

    /**
     * The id is set by the caller, so a second download saved under the same id meets the row
     * already there.
     */
    @PrimaryKey
    private long id;
    private String title;
    private String media_type;
    private String download_path;
    private String file_path;
    private String temp_dir;
    /**
     * An int with no range check here, so any value can be stored.
     */
    private int progress;
    /**
     * Only the codes listed in the class comment have a meaning given here; the field itself
     * accepts any int.
     */
    private int status;
    private long last_timestamp;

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

    public String getMedia_type() {
        return media_type;
    }

    public void setMedia_type(String media_type) {
        this.media_type = media_type;
    }

    public String getDownload_path() {
        return download_path;
    }

    public void setDownload_path(String download_path) {
        this.download_path = download_path;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public String getTemp_dir() {
        return temp_dir;
    }

    public void setTemp_dir(String temp_dir) {
        this.temp_dir = temp_dir;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getLast_timestamp() {
        return last_timestamp;
    }

    public void setLast_timestamp(long last_timestamp) {
        this.last_timestamp = last_timestamp;
    }
}
