package apps.ihyas.kiuurdu.pojo;

import androidx.room.Entity;

/**
 * A trending video or audio, stored in trending_media_table; media_type tells them apart.
 */
@Entity(tableName = "trending_media_table")
public class TrendingMedia extends Media {
}
