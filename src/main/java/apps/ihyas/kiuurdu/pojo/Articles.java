/*
 * Room entity for one article, mapped field by field to the columns of articles_table. Room reads
 * and writes each private field through the getter and setter of the same name, so a field and its
 * accessors must be renamed together.
 */
package apps.ihyas.kiuurdu.pojo;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * An article, stored in articles_table. downloaded is true once its content is stored.
 */
@Entity(tableName = "articles_table")
public class Articles {

    /**
     * The primary key has no autoGenerate, so the caller sets the id, and a second insert with the
     * same id meets the row already there.
     */
    @PrimaryKey
    private long id;
    private String category;
    private String title;
    private String content;
    private String search_title;
    private String search_content;
    private long date_published;
    private long category_id;
    /**
     * The column is named sub_category_id while the field is subcategory_id, so queries must use
     * the column name.
     */
    @ColumnInfo(name = "sub_category_id")
    private long subcategory_id;
    /**
     * Room stores the boolean as an integer, 0 or 1, so queries compare the column with those
     * numbers.
     */
    private boolean downloaded;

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSearch_title() {
        return search_title;
    }

    public void setSearch_title(String search_title) {
        this.search_title = search_title;
    }

    public String getSearch_content() {
        return search_content;
    }

    public void setSearch_content(String search_content) {
        this.search_content = search_content;
    }

    public long getDate_published() {
        return date_published;
    }

    public void setDate_published(long date_published) {
        this.date_published = date_published;
    }

    public long getCategory_id() {
        return category_id;
    }

    public void setCategory_id(long category_id) {
        this.category_id = category_id;
    }

    public long getSubcategory_id() {
        return subcategory_id;
    }

    public void setSubcategory_id(long subcategory_id) {
        this.subcategory_id = subcategory_id;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }
}
