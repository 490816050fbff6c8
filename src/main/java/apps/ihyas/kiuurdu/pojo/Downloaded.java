package apps.ihyas.kiuurdu.pojo;

import androidx.room.Entity;

/**
 * A finished media download, stored in downloads_table.
 */
@Entity(tableName = "downloads_table")
public class Downloaded extends Media {
}
