/*
 * Room entity for one note in the notes table. Besides its own text and time fields, it holds a
 * whole Media flattened into the same row.
 */
package apps.ihyas.kiuurdu.pojo;

import androidx.room.Embedded;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A note taken on a media, stored in the notes table with the media embedded.
 */
@Entity(tableName = "notes")
public class Notes {

    /**
     * Only this id is the table's primary key; the embedded Media's own key is not a key here.
     */
    @PrimaryKey
    private long id;
    private String title;
    private String thumbnail;
    private String item_title;
    private String category;
    private String subcategory;
    /**
     * A String, so the play position is kept as text in whatever form the caller writes it.
     */
    private String playTime;
    private String content;
    private long timeStamp;
    /**
     * Each Media column is stored in the notes row with the media_ prefix: for example, title
     * becomes media_title, sub_category_id becomes media_sub_category_id, and Media's own id
     * becomes media_id. A field added to Media adds a column here too.
     */
    @Embedded(prefix = "media_")
    private Media media;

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

    public String getItem_title() {
        return item_title;
    }

    public void setItem_title(String item_title) {
        this.item_title = item_title;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSubcategory() {
        return subcategory;
    }

    public void setSubcategory(String subcategory) {
        this.subcategory = subcategory;
    }

    public String getPlayTime() {
        return playTime;
    }

    public void setPlayTime(String playTime) {
        this.playTime = playTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        this.media = media;
    }
}
