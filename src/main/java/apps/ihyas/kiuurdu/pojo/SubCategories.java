/*
 * Room entity for one sub-category row, holding the id of its parent category in category_id.
 */
package apps.ihyas.kiuurdu.pojo;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A sub-category of one category, stored in subcategories_table.
 */
@Entity(tableName = "subcategories_table")
public class SubCategories {

    @PrimaryKey
    private long id;
    private String title;
    private long category_id;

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

    public long getCategory_id() {
        return category_id;
    }

    public void setCategory_id(long category_id) {
        this.category_id = category_id;
    }
}
