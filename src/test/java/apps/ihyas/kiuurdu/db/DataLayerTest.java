/*
 * Checks the data layer through DataViewModel: each test writes through the view model or the DAO,
 * then reads the result back through a LiveData or a direct DAO query. The await helper observes a
 * LiveData until it emits a list of an expected size, so tests wait for asynchronous writes to
 * land instead of sleeping for a fixed time. Direct DAO calls go through a separate single-thread
 * executor and block on its Future. The last test closes the database, rewrites its file by hand
 * into a version-1 shape and reopens it, so the migration runs against a row stored earlier.
 */
package apps.ihyas.kiuurdu.db;

import static apps.ihyas.kiuurdu.TestEnv.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import apps.ihyas.kiuurdu.App;
import apps.ihyas.kiuurdu.TestEnv;
import apps.ihyas.kiuurdu.pojo.Articles;
import apps.ihyas.kiuurdu.pojo.Categories;
import apps.ihyas.kiuurdu.pojo.Media;
import apps.ihyas.kiuurdu.pojo.PlaylistMedias;
import apps.ihyas.kiuurdu.utils.Constants;

/** The rules of the data layer that the screens rest on: what the view model writes comes back through its LiveData. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    /**
     * The view model under test, built anew for each test on the Robolectric application.
     */
    private DataViewModel viewModel;
    /**
     * The DAO of the same AppDb instance, used where a test queries directly instead of through
     * LiveData.
     */
    private DataInterfaceDao dao;

    @Before
    public void setUp() throws Exception {
        // The reset comes first, so the view model and the DAO are both built after it.
        TestEnv.reset();
        viewModel = new DataViewModel((App) RuntimeEnvironment.getApplication());
        dao = AppDb.getDatabase(RuntimeEnvironment.getApplication()).dataDbInterface();
    }

    /**
     * Registers a forever observer that keeps the latest emitted list, then lets idleUntil poll,
     * with a limit of 5000, until that list has exactly the given size. For a size of 0 it waits
     * for an emitted empty list, because a null value fails the condition. The observer is removed
     * in finally, even when the wait fails, so no observer stays attached after the call.
     */
    private static <T> List<T> await(LiveData<List<T>> data, int size) throws InterruptedException {
        AtomicReference<List<T>> value = new AtomicReference<>();
        Observer<List<T>> observer = value::set;
        data.observeForever(observer);
        try {
            idleUntil(() -> value.get() != null && value.get().size() == size, 5000);
            return value.get();
        } finally {
            data.removeObserver(observer);
        }
    }

    /**
     * Only id, type and title are set; every other field keeps Media's default.
     */
    private static Media media(long id, String type, String title) {
        Media media = new Media();
        media.setId(id);
        media.setMedia_type(type);
        media.setTitle(title);
        return media;
    }

    /**
     * The title is the type followed by the id, for example "books2" for id 2 and type "books".
     */
    private static Categories category(long id, String type) {
        Categories categories = new Categories();
        categories.setId(id);
        categories.setType(type);
        categories.setTitle(type + id);
        return categories;
    }

    @Test
    public void categoryFilterSwitchesTheCategoriesList() throws Exception {
        // Two of the three categories have type "books", and the filter is later set to "Books",
        // so the second assertion depends on the filter matching despite that difference in case.
        viewModel.insertAllCategories(Arrays.asList(category(1, "videos"), category(2, "books"), category(3, "books")));
        viewModel.setCategoryFilterType("videos");
        // Only category 1 has type "videos", so the first emitted list of size 1 must hold id 1.
        assertEquals(1, await(viewModel.getCategories(), 1).get(0).getId());
        viewModel.setCategoryFilterType("Books");
        assertEquals(2, await(viewModel.getCategories(), 2).size());
    }

    @Test
    public void deleteByTypeLeavesTheOtherType() throws Exception {
        viewModel.insertAllMedia(Arrays.asList(media(1, "video", "a"), media(2, "audio", "b"), media(3, "video", "c")));
        // Waiting for both videos first ensures the insert is stored before the delete runs.
        await(viewModel.getLatestVideos(), 2);
        viewModel.deleteAllMedia("video");
        await(viewModel.getLatestVideos(), 0);
        // The delete by "video" must leave the single audio, id 2.
        assertEquals(2, await(viewModel.getLatestAudios(), 1).get(0).getId());
    }

    @Test
    public void removingMediaFromOnePlaylistKeepsItInTheOther() throws Exception {
        // Adds four rows: each of media 1 and 2 in each of playlists 10 and 20.
        for (long playlist : new long[]{10, 20}) {
            for (long mediaId : new long[]{1, 2}) {
                PlaylistMedias row = new PlaylistMedias();
                row.setId(playlist);
                row.setPlaylist_id(playlist);
                row.setMedia_id(mediaId);
                viewModel.addMediaToPlaylist(row);
            }
        }
        await(viewModel.getAllPlaylistsMedia(), 4);
        // Judging by the pairs checked below, the first argument is the media id and the second
        // the playlist id.
        viewModel.deletePlaylistMedia(1, 10);
        List<PlaylistMedias> left = await(viewModel.getAllPlaylistsMedia(), 3);
        List<String> pairs = new ArrayList<>();
        // Each row becomes "playlist:media", so "20:1" surviving shows the same media stays in the
        // other playlist.
        for (PlaylistMedias row : left) pairs.add(row.getPlaylist_id() + ":" + row.getMedia_id());
        assertEquals(3, pairs.size());
        assertFalse(pairs.contains("10:1"));
        assertTrue(pairs.contains("20:1"));
    }

    @Test
    public void likeSearchesMatchPartOfTheTitleWithinTheType() throws Exception {
        // Both titles contain "Surah" but the types differ, so only the typed search can tell them
        // apart.
        viewModel.insertAllMedia(Arrays.asList(media(1, "video", "Surah Yaseen"), media(2, "audio", "Surah Rahman")));
        Articles article = new Articles();
        article.setId(5);
        article.setTitle("Honesty in trade");
        viewModel.insertArticle(article);
        // Waiting on both LiveData lists ensures the media and the article are stored before the
        // DAO searches.
        await(viewModel.getLatestAudios(), 1);
        await(viewModel.getArticlesList(), 1);
        // Room refuses the main thread, as the search fragment's executor does.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // The arguments are SQL LIKE patterns wrapped in %; lowercase "%surah%" finding both
        // titles relies on SQLite's LIKE ignoring ASCII case by default.
        assertEquals(2, executor.submit(() -> dao.mediaTableSearch("%surah%")).get().size());
        // Restricted to type "audio", only media 2 matches.
        List<Media> audios = executor.submit(() -> dao.mediaTypeTableSearch("audio", "%Surah%")).get();
        assertEquals(1, audios.size());
        assertEquals(2, audios.get(0).getId());
        assertEquals(1, executor.submit(() -> dao.articlesTablesSearch("%trade%")).get().size());
        // A word absent from every title gives an empty list.
        assertEquals(0, executor.submit(() -> dao.articlesTablesSearch("%novel%")).get().size());
    }

    /** An app updated over a version-1 database migrates it, keeping its rows, instead of failing on the first query. */
    @Test
    public void versionOneDatabaseIsMigrated() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // The row is written under the current schema first, so the migration must keep it.
        executor.submit(() -> dao.insertAllMedia(Arrays.asList(media(1, "video", "Surah Yaseen")))).get();
        // The database is closed before its file is edited directly.
        AppDb.getDatabase(app).close();
        TestEnv.reset();
        // Version 1 had none of what the migration to version 2 adds.
        SQLiteDatabase v1 = SQLiteDatabase.openDatabase(app.getDatabasePath(Constants.APP_DATABASE).getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        // Drops video_type from seven tables; execSQL throws if any of them lacks the column.
        for (String table : new String[]{"media_table", "bookmarks_table", "playing_audio_table", "playing_video_table",
                "PlaylistMedias_table", "search_table", "trending_media_table"}) {
            v1.execSQL("ALTER TABLE " + table + " DROP COLUMN video_type");
        }
        v1.execSQL("DROP TABLE slider_table");
        v1.execSQL("DROP TABLE livestreams_table");
        // Room reads the SQLite user_version as the schema version, so setting it to 1 makes the
        // next open migrate from version 1.
        v1.setVersion(1);
        v1.close();

        // Opening the database again runs the migration; the search must then still find the row
        // stored above.
        DataInterfaceDao migrated = AppDb.getDatabase(app).dataDbInterface();
        assertEquals(1, executor.submit(() -> migrated.mediaTableSearch("%surah%")).get().size());
    }
}
