/*
 * Defines the Room database that holds seventeen entity tables and gives out one shared instance
 * of it. Callers go through getDatabase, which builds the database on first use with the 1-to-2
 * migration registered. They then reach every table through the single DAO that dataDbInterface
 * returns. The builder does not enable main-thread queries, so the DAO's plain synchronous methods
 * must run off the main thread, while its LiveData methods run their queries in the background
 * themselves.
 */
package apps.ihyas.kiuurdu.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import apps.ihyas.kiuurdu.pojo.Articles;
import apps.ihyas.kiuurdu.pojo.Bookmarks;
import apps.ihyas.kiuurdu.pojo.Categories;
import apps.ihyas.kiuurdu.pojo.Download;
import apps.ihyas.kiuurdu.pojo.Downloaded;
import apps.ihyas.kiuurdu.pojo.Ebooks;
import apps.ihyas.kiuurdu.pojo.Livestreams;
import apps.ihyas.kiuurdu.pojo.Media;
import apps.ihyas.kiuurdu.pojo.Notes;
import apps.ihyas.kiuurdu.pojo.Playing_Audios;
import apps.ihyas.kiuurdu.pojo.Playing_Videos;
import apps.ihyas.kiuurdu.pojo.Playlist;
import apps.ihyas.kiuurdu.pojo.PlaylistMedias;
import apps.ihyas.kiuurdu.pojo.Search;
import apps.ihyas.kiuurdu.pojo.Slider;
import apps.ihyas.kiuurdu.pojo.SubCategories;
import apps.ihyas.kiuurdu.pojo.TrendingMedia;
import apps.ihyas.kiuurdu.utils.Constants;

/**
 * Version 2 must equal the end version of the last registered migration, or Room cannot open an
 * older file. With exportSchema off, Room writes no schema file at build time.
 */
@Database(entities = {Articles.class,Bookmarks.class,Downloaded.class,Ebooks.class,Livestreams.class,Media.class,Notes.class,Playing_Audios.class,Playing_Videos.class
        ,Playlist.class,PlaylistMedias.class,Categories.class,SubCategories.class,Download.class,Search.class,TrendingMedia.class,Slider.class}
        , version = 2, exportSchema = false)
public abstract class AppDb extends RoomDatabase {
    public abstract DataInterfaceDao dataDbInterface();
    private static AppDb INSTANCE;

    // Double-checked locking: the outer null test skips the lock once the database is built, and
    // the inner test stops a thread that waited on the lock from building a second instance. The
    // application context is passed so the singleton never keeps an activity alive.
    public static AppDb getDatabase(final Context context) {
        if (INSTANCE == null) {
            synchronized (AppDb.class) {
                if (INSTANCE == null) {
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                            AppDb.class,Constants.APP_DATABASE)
                     .addMigrations(MIGRATIONV2)
                     .build();
                }
            }
        }
        return INSTANCE;
    }

    // Upgrades a version 1 file in place, and existing rows get NULL in each new video_type
    // column. After migrate returns, Room checks every table against its entity. The two CREATE
    // statements must therefore match the Slider and Livestreams definitions column for column and
    // constraint for constraint, or opening the database fails.
    private static final Migration MIGRATIONV2 = new Migration(1,2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE media_table  ADD COLUMN video_type VARCHAR");
            database.execSQL("ALTER TABLE bookmarks_table  ADD COLUMN video_type VARCHAR");
            database.execSQL("ALTER TABLE playing_audio_table  ADD COLUMN video_type VARCHAR");
            database.execSQL("ALTER TABLE playing_video_table  ADD COLUMN video_type VARCHAR");
            database.execSQL("ALTER TABLE PlaylistMedias_table  ADD COLUMN video_type VARCHAR");
            database.execSQL("ALTER TABLE search_table  ADD COLUMN video_type VARCHAR");
            database.execSQL("ALTER TABLE trending_media_table  ADD COLUMN video_type VARCHAR");
            database.execSQL("CREATE TABLE IF NOT EXISTS `slider_table` (`id` INTEGER NOT NULL, `category` TEXT NOT NULL, `title` TEXT NOT NULL, `cover_photo` TEXT NOT NULL, `description` TEXT NOT NULL, `download_url` TEXT NOT NULL, `stream_url` TEXT NOT NULL, `duration` INTEGER NOT NULL, `can_preview` INTEGER NOT NULL, `can_download` INTEGER NOT NULL, `is_free` INTEGER NOT NULL, `preview_duration` INTEGER NOT NULL, `media_type` TEXT NOT NULL, `video_type` TEXT NOT NULL, `comments_count` INTEGER NOT NULL, `likes_count` INTEGER NOT NULL, `views_count` INTEGER NOT NULL, `user_liked` INTEGER NOT NULL, `http` INTEGER NOT NULL, PRIMARY KEY(`id`))");
            database.execSQL("CREATE TABLE IF NOT EXISTS `livestreams_table` (`id` INTEGER NOT NULL, `title` TEXT NOT NULL, `cover_photo` TEXT NOT NULL, `description` TEXT NOT NULL, `type` TEXT NOT NULL, `stream_url` TEXT NOT NULL, `is_free` INTEGER NOT NULL, PRIMARY KEY(`id`))");

        }
    };
}
