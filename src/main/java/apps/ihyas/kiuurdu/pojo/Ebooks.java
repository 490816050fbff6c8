/*
 * Room entity for one ebook in ebooks_table, also filled from JSON by Gson. Gson sets the private
 * fields by name through reflection, without calling the setters.
 */
package apps.ihyas.kiuurdu.pojo;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * An ebook, stored in ebooks_table. JsonParser.getCategoryEbooks binds it with Gson, so its field
 * names are the JSON keys of that answer.
 */
@Entity(tableName = "ebooks_table")
public class Ebooks {

    /**
     * Set from the JSON id rather than generated, so a book that is fetched again keeps the same
     * key.
     */
    @PrimaryKey
    private long id;
    private String category;
    private String title;
    private String cover_photo;
    private String author;
    private int pages;
    /**
     * A String, so the size is kept as the text the answer sends, with no unit worked out.
     */
    private String size;
    private String file_link;
    private long category_id;
    /**
     * Gson still binds this field from the JSON key subcategory_id, while Room stores it in the
     * column sub_category_id. Renaming the field changes the JSON key; renaming the column changes
     * only the table.
     */
    @ColumnInfo(name = "sub_category_id")
    private long subcategory_id;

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

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getFile_link() {
        return file_link;
    }

    public void setFile_link(String file_link) {
        this.file_link = file_link;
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
}
