/*
 * Declares every read and write the app makes against its Room tables, and Room generates the
 * implementation behind AppDb.dataDbInterface. Every insert uses REPLACE, so writing a row whose
 * primary key already exists overwrites that row instead of failing. This lets cached lists be
 * refreshed simply by inserting them again. Methods returning LiveData rerun their query whenever
 * a table they read changes and deliver results on the main thread, while all other methods run
 * synchronously on the calling thread. The search queries map rows from several tables onto Media,
 * Articles, Ebooks or Downloaded by matching column names to fields.
 */
package apps.ihyas.kiuurdu.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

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

import java.util.List;

@Dao
public interface  DataInterfaceDao {
    //media, search, trending and slider tables
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insertAllMedia(List<Media> medias);

    /**
     * Single-row form of insertAllMedia; an existing row with the same primary key is replaced
     * whole, not merged field by field.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insertMedia(Media media);

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM media_table Where id=:id")
    public Media getMedia(long id);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insertAllSearch(List<Search> searches);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insertSearch(Search search);

    /**
     * Orders by _order_key descending, so the highest keys come first; an empty table yields an
     * empty list, not null.
     */
    @Query("SELECT * FROM search_table ORDER BY _order_key DESC")
    public LiveData<List<Search>> getAllSearch();

    @Query("DELETE FROM search_table")
    public void deleteAllSearch();


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insertAllTrendingMedia(List<TrendingMedia> trendingMedias);

    /**
     * Only rows whose media_type equals the argument exactly are observed, while
     * deleteAllTrendingMedia clears every type at once.
     */
    @Query("SELECT * FROM trending_media_table WHERE media_type=:mediaType")
    public LiveData<List<TrendingMedia>> getAllTrendingMedia(String mediaType);

    @Query("DELETE FROM trending_media_table")
    public void deleteAllTrendingMedia();


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insertAllSliderMedia(List<Slider> sliders);

    @Query("SELECT * FROM slider_table")
    public LiveData<List<Slider>> getAllSliderMedia();

    @Query("DELETE FROM slider_table")
    public void deleteAllSLiderMedia();



    //bookmarks
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void bookmarkMedia(Bookmarks bookmarks);
    @Query("SELECT * FROM bookmarks_table")
    public LiveData<List<Bookmarks>> getAllBookmarks();

    /**
     * Looks up by the row id, whereas removeMediaFromBookmarks deletes by media_id, so callers
     * must pass the matching key to each.
     */
    @Query("Select * from bookmarks_table Where id=:id")
    public Bookmarks getBookmark(long id);

    @Query("DELETE FROM bookmarks_table Where media_id=:mediaId")
    public void removeMediaFromBookmarks(long mediaId);

    @Query("DELETE FROM bookmarks_table")
    public void deleteAllBookmarks();

    //notes
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void addNote(Notes notes);

    @Query("DELETE FROM notes")
    public void deleteAllNote();
    @Query("SELECT * FROM notes")
    public LiveData<List<Notes>> getAllNotes();

    @Query("DELETE FROM notes WHERE id=:id")
    public void deleteNote(long id);

    //playlists
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public long createPlaylist(Playlist playlist);

    /**
     * Removes the playlist row only; this query touches no PlaylistMedias rows.
     */
    @Query("DELETE FROM playlist_table WHERE id=:id")
    public void deletePlaylist(long id);

    //playlist medias
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void addMediaToPlaylist(PlaylistMedias media);

    /**
     * Both ids must match, so the same media stays in any other playlist that holds it.
     */
    @Query("DELETE FROM PlaylistMedias_table WHERE media_id=:mediaId  AND playlist_id=:playlistId")
    public void deletePlaylistMedia(long playlistId,long mediaId);

    @Query("DELETE FROM PlaylistMedias_table WHERE id=:id ")
    public void deleteAllPlaylistMedia(long id);

    //search results from the various tables using LIKE
    @Query("SELECT * FROM media_table where title LIKE  '%'|| :text||'%'")
    public List<Media>  mediaTableSearch(String text);

    /**
     * The argument is wrapped in % on both sides, so the title only needs to contain it: text
     * "war" matches "Award". SQLite LIKE ignores ASCII case and treats any % or _ in the text as
     * wildcards. An empty text matches every row whose title is not null.
     */
    @Query("SELECT * FROM media_table where media_type = :mediaType AND title LIKE  '%'|| :text||'%'")
    public List<Media> mediaTypeTableSearch(String mediaType,String text);

    //search PlaylistMedias_table
    @Query("SELECT * FROM PlaylistMedias_table where title LIKE  '%'|| :text||'%'")
    public List<Media>  playlistTablesSearch(String text);

    //search bookmarks_table
    @Query("SELECT * FROM bookmarks_table where title LIKE '%'|| :text||'%'")
    public List<Media>  bookmarksTableSearch(String text);

    //search downloads_table
    @Query("SELECT * FROM downloads_table where title LIKE '%'|| :text||'%'")
    public List<Downloaded>  downloadedTableSearch(String text);

    //search trendingMedia
    @Query("SELECT * FROM  trending_media_table where title LIKE '%'|| :text||'%'")
    public List<Media>  trendingTablesSearch(String text);

    /**
     * Unlike the other searches, this one also matches on description. Rows are read as Media, so
     * only the slider_table columns whose names match Media fields are filled.
     */
    @Query("SELECT * FROM  slider_table where title LIKE '%'|| :text||'%' OR description LIKE '%'||:text||'%'")
    public List<Media>  slidingTablesSearch(String text);

    //search articles_table, results are Articles rather than Media
    @Query("SELECT * FROM articles_table where title LIKE '%'|| :text||'%'")
    public List<Articles>  articlesTablesSearch(String text);

    /**
     * Returns Ebooks, as articlesTablesSearch returns Articles, so these two results are not mixed
     * into the Media lists.
     */
    @Query("SELECT * FROM ebooks_table where title LIKE '%'|| :text||'%'")
    public List<Ebooks>  ebooksTablesSearch(String text);

    //end of  search

    @Query("SELECT * FROM playlist_table WHERE type=:type ORDER BY _order_key DESC")
    public LiveData<List<Playlist>> getAllPlaylists(String type);

    /**
     * Same ordering as the filtered overload above, but covers playlists of every type.
     */
    @Query("SELECT * FROM playlist_table ORDER BY _order_key DESC")
    public LiveData<List<Playlist>> getAllPlaylists();

    /**
     * Orders by playlist_media_id descending, so higher ids come first.
     */
    @Query("SELECT * FROM PlaylistMedias_table WHERE playlist_id=:playlistId ORDER by playlist_media_id DESC")
    public LiveData<List<PlaylistMedias>> getPlaylistsMedia(long playlistId);

    @Query("SELECT * FROM PlaylistMedias_table ORDER by playlist_media_id DESC")
    public LiveData<List<PlaylistMedias>> getAllPlaylistsMedia();

    /**
     * Counts synchronously and gives 0 for a playlist with no entries or an unknown id.
     */
    @Query("Select Count(*) from PlaylistMedias_table Where playlist_id=:id")
    public int countPlaylistMedia(long id);

    /**
     * fetchPlaylistMedia and getPlaylistMedia below run the same lookup, and each returns null
     * when no row matches.
     */
    @Query("SELECT * FROM PlaylistMedias_table Where id=:id")
    public PlaylistMedias fetchPlaylistMedia(long id);

    @Query("SELECT * FROM PlaylistMedias_table where id=:id")
    public PlaylistMedias getPlaylistMedia(long id);
    //audios
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insertPlayingAudios(List<Playing_Audios> playingAudios);

    /**
     * Returns the row id of the written row. With REPLACE, a conflicting row is deleted and
     * inserted again, so this one call both adds new rows and updates existing ones.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)

    public long updatePlayingAudios(Playing_Audios playingAudios);

    /**
     * Orders by last_timestamp descending, so the row with the latest timestamp comes first.
     */
    @Query("SELECT * FROM playing_audio_table ORDER BY last_timestamp DESC")
    public LiveData<List<Playing_Audios>> getPlayingAudios();

    @Query("DELETE FROM playing_audio_table")
    public void clearPlayingAudios();


    //videos
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insertPlayingVideos(List<Playing_Videos> playingVideos);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public long updatePlayingVideos(Playing_Videos playingVideos);

    @Query("SELECT * FROM playing_video_table ORDER BY last_timestamp DESC")
    public LiveData<List<Playing_Videos>> getPlayingVideos();

    @Query("DELETE FROM playing_video_table")
    public void clearPlayingVideos();



    //articles
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insertArticle(Articles article);

    /**
     * The LiveData holds null while no article has this id and updates once one is inserted.
     */
    @Query("SELECT * FROM articles_table WHERE id=:id ORDER by id DESC")
    public LiveData<Articles> getArticle(long id);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insertAllArticles(List<Articles> articles);

    @Query("SELECT * FROM articles_table WHERE category_id=:category ORDER by id DESC")
    public LiveData<List<Articles>> getAllArticlesByCategory(long category);

    /**
     * Synchronous, unlike the category-only query above, so it must not run on the main thread.
     */
    @Query("SELECT * FROM articles_table WHERE category_id=:category AND sub_category_id=:subCategory ORDER by id DESC")
    public List<Articles> getAllArticlesByTypeAndCategoryandSub(long category,long subCategory);

    /**
     * SQLite treats a negative limit as no limit, so passing -1 returns all articles.
     */
    @Query("SELECT * FROM articles_table ORDER by id DESC LIMIT :limit")
    public LiveData<List<Articles>> getAllArticles(int limit);

    @Query("DELETE FROM articles_table")
    public void deleteAllArticles();

    //ebooks
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insertAllEbooks(List<Ebooks> ebooks);

    @Query("SELECT * FROM ebooks_table WHERE category_id=:category ORDER by id DESC")
    public LiveData<List<Ebooks>> getAllEbooksByCategory(long category);

    /**
     * Synchronous like its Articles counterpart; it filters on both category and sub-category.
     */
    @Query("SELECT * FROM ebooks_table WHERE category_id=:category AND sub_category_id=:subCategory ORDER by id DESC")
    public List<Ebooks> getAllEbooksByTypeAndCategoryandSub(long category,long subCategory);

    @Query("DELETE FROM ebooks_table")
    public void deleteAllEbooks();

    @Query("SELECT * FROM ebooks_table ORDER by id DESC LIMIT :limit")
    public LiveData<List<Ebooks>> getAllEbooks(int limit);

    @Query("SELECT * FROM media_table WHERE category_id=:category AND sub_category_id=:subCategory ORDER by id DESC")
    List<Media> getAllMediaByTypeAndCategoryandSub(long category,long subCategory);

    /**
     * Filters by type, puts the highest ids first and returns at most limit rows.
     */
    @Query("SELECT * FROM media_table WHERE media_type=:mediaType ORDER by id DESC LIMIT :limit")
    public LiveData<List<Media>> getAllMediaByType(String mediaType,int limit);

    @Query("SELECT * FROM media_table WHERE category_id=:category ORDER by id DESC")
    public LiveData<List<Media>> getAllMediaByTypeAndCategory(long category);

    /**
     * Deletes only one media type, so refreshing one type leaves the other types' rows in the same
     * table.
     */
    @Query("DELETE FROM media_table WHERE media_type =:mediaType")
    public void deleteAllMediaType(String mediaType);

    //categories
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insertAllCategories(List<Categories> categories);

    @Query("SELECT * FROM categories_table WHERE type=:type ORDER by id DESC")
    LiveData<List<Categories>> getAllCategories(String type);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insertCategory(Categories category);

    @Query("SELECT * FROM categories_table WHERE id=:id")
    public Categories getCategory(long id);

    /**
     * Deletes by type, so each category type can be refreshed on its own.
     */
    @Query("DELETE FROM categories_table WHERE type=:type")
    public void deleteAllCategories(String type);


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insertAllSubCategories(List<SubCategories> subCategories);

    @Query("SELECT * FROM subcategories_table WHERE category_id=:categoryId")
    LiveData<List<SubCategories>> getAllSubCategories(long categoryId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insertSubCategory(SubCategories subCategory);

    @Query("SELECT * FROM subcategories_table WHERE id=:id")
    public SubCategories getSubCategory(long id);

    /**
     * Deletes only the sub-categories of one category, which matches the key that
     * getAllSubCategories observes.
     */
    @Query("DELETE FROM subcategories_table WHERE category_id=:categoryId ")
    public void deleteAllSubCategories(long categoryId);






    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long addCurrentDownload(Download download);

    /**
     * Same REPLACE insert as addCurrentDownload; both return the row id, and either one adds a new
     * row or overwrites an existing one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long updateCurrentDownload(Download download);

    /**
     * A query returning a single object takes the first row, here the one with the latest
     * last_timestamp. Observers get null while the table is empty.
     */
    @Query("SELECT * FROM current_download_table ORDER BY last_timestamp DESC")
    LiveData<Download> observeCurrentDownload();

    @Query("DELETE FROM current_download_table Where id=:id")
    void deleteCurrentDownload(long id);

    @Query("DELETE FROM current_download_table")
    void clearDownloads();


    //DownloadedMedia
    @Query("DELETE FROM downloads_table Where id=:id")
    void deleteDownloadedMedia(long id);

    /**
     * Returns the row id; a row with the same primary key is overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long addDownloadedMedia(Downloaded downloaded);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insertLiveStreams(Livestreams livestreams);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insertAllLiveStreams(List<Livestreams> livestreams);

    @Query("SELECT * FROM livestreams_table")
    LiveData<List<Livestreams>> getAllLiveStreams();



    /**
     * Clears every livestream row, so a following insertAllLiveStreams leaves only the new list.
     */
    @Query("DELETE FROM livestreams_table")
    void deleteAllLiveStreams();
}
