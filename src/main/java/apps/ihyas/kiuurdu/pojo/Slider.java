/*
 * Room entity for one home banner media. Room maps each field to a column of the same name and
 * reads and writes it through the getter and setter pairs. Field names, types and nullability must
 * match the table exactly, or Room's schema check fails when the database opens.
 */
package apps.ihyas.kiuurdu.pojo;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A media of the home banner, stored in slider_table with the columns AppDb.MIGRATIONV2 creates.
 */
@Entity(tableName = "slider_table")
public class Slider {

    @PrimaryKey
    private long id;
    @NonNull
    private String category = "";
    @NonNull
    private String title = "";
    @NonNull
    private String cover_photo = "";
    @NonNull
    private String description = "";
    @NonNull
    private String download_url = "";
    @NonNull
    private String stream_url = "";
    /**
     * Primitive long and boolean fields can never be null, so Room maps them to NOT NULL columns;
     * a boolean is stored as 0 or 1.
     */
    private long duration;
    private boolean can_preview;
    private boolean can_download;
    private boolean is_free;
    private long preview_duration;
    /**
     * Same empty default as the other text columns; media_type and video_type are free strings
     * with no check on their values.
     */
    @NonNull
    private String media_type = "";
    @NonNull
    private String video_type = "";
    private long comments_count;
    private long likes_count;
    private long views_count;
    /**
     * The column is named user_liked to follow the table's snake case, while the field and its
     * accessors keep the camel case name; renaming the field leaves the column as it is.
     */
    @ColumnInfo(name = "user_liked")
    private boolean userLiked;
    private boolean http;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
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

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getStream_url() {
        return stream_url;
    }

    public void setStream_url(String stream_url) {
        this.stream_url = stream_url;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isCan_preview() {
        return can_preview;
    }

    public void setCan_preview(boolean can_preview) {
        this.can_preview = can_preview;
    }

    public boolean isCan_download() {
        return can_download;
    }

    public void setCan_download(boolean can_download) {
        this.can_download = can_download;
    }

    public boolean isIs_free() {
        return is_free;
    }

    public void setIs_free(boolean is_free) {
        this.is_free = is_free;
    }

    public long getPreview_duration() {
        return preview_duration;
    }

    public void setPreview_duration(long preview_duration) {
        this.preview_duration = preview_duration;
    }

    public String getMedia_type() {
        return media_type;
    }

    public void setMedia_type(String media_type) {
        this.media_type = media_type;
    }

    public String getVideo_type() {
        return video_type;
    }

    public void setVideo_type(String video_type) {
        this.video_type = video_type;
    }

    public long getComments_count() {
        return comments_count;
    }

    public void setComments_count(long comments_count) {
        this.comments_count = comments_count;
    }

    public long getLikes_count() {
        return likes_count;
    }

    public void setLikes_count(long likes_count) {
        this.likes_count = likes_count;
    }

    public long getViews_count() {
        return views_count;
    }

    public void setViews_count(long views_count) {
        this.views_count = views_count;
    }

    public boolean isUserLiked() {
        return userLiked;
    }

    public void setUserLiked(boolean userLiked) {
        this.userLiked = userLiked;
    }

    public boolean isHttp() {
        return http;
    }

    public void setHttp(boolean http) {
        this.http = http;
    }
}
