/*
 * Keeps the app's cached content in a local database, hands it to callers as LiveData, and sends
 * every write to a background thread. On the read side, the constructor builds each LiveData once.
 * Some are direct DAO queries; others are switchMap views that run a new query whenever one of the
 * set methods gives their filter MutableLiveData a value. On the write side, each insert, update
 * or delete becomes a task on one single-thread executor, so writes run one at a time in the order
 * they were submitted and the caller never waits for them. Callers should keep the LiveData
 * objects they get, because a filter change swaps the query behind an object rather than replacing
 * the object.
 */
package apps.ihyas.kiuurdu.db;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import apps.ihyas.kiuurdu.App;
import apps.ihyas.kiuurdu.R;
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
import apps.ihyas.kiuurdu.utils.CustomLiveData;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One instance owns one DAO and one executor. Every LiveData returned by the getters is created in
 * the constructor, so repeated getter calls return the same objects.
 */
public class DataRepository {
    private DataInterfaceDao dataInterfaceDao;
    CustomLiveData trigger;
    /**
     * Filter inputs, each the source of a switchMap built in the constructor. Until a value is
     * set, the matching output emits nothing. They are written with setValue, so the set methods
     * must be called on the main thread.
     */
    private MutableLiveData<String> mediaFilterType = new MutableLiveData<>();
    private MutableLiveData<String> categoryFilterType = new MutableLiveData<>();
    private MutableLiveData<Long> filterPlaylistMedia = new MutableLiveData<>();
    private MutableLiveData<Long> filterEbooks = new MutableLiveData<>();
    private MutableLiveData<Long> filterArticles = new MutableLiveData<>();
    private MutableLiveData<Long> filterArticle = new MutableLiveData<>();
    private MutableLiveData<Long> filterSubCategory = new MutableLiveData<>();
    /**
     * The single worker thread for all writes. Tasks queue in submission order, so
     * deleteAllCategories("x") followed by insertAllCategories(list) always finishes the delete
     * before the insert starts.
     */
    private ExecutorService executorService;
    /**
     * Lowercases type, so type must not be null. The result feeds both media and playlist, so one
     * call re-queries both lists.
     */
    void setMediaFilterType(String type, int limit){
        // limit must be set first: an observed switchMap queries synchronously on setValue
        this.limit = limit;
        mediaFilterType.setValue(type.toLowerCase());
    }

    /**
     * Changes only the limit that the media switchMap reads on its next query. latestVideos,
     * latestAudios, ebooks and articles already took the value 20 in the constructor, and this
     * call does not touch them.
     */
    void setLimit(int limit){
        this.limit = limit;
    }

    /**
     * Re-queries categories with the lowercased type. A null type throws before any value is set.
     */
    void setCategoryFilterType(String type){
        categoryFilterType.setValue(type.toLowerCase());
    }

    /**
     * Drives ebooksByCategory only.
     */
    void setEbooksCategoryFilterID(long id){
        filterEbooks.setValue(id);
    }
    /**
     * Drives articlesByCategory, and logs the id at error level on each call.
     */
    void setArticlesCategoryFilterID(long id){
        Log.e("inner cat_id", String.valueOf(id));
        filterArticles.setValue(id);
    }

    /**
     * Drives subcategories, which are queried by this parent category id.
     */
    void  setSubCategoryFilterID(long id){
        filterSubCategory.setValue(id);
    }

    /**
     * Drives articlesByID, which emits a single article rather than a list.
     */
    void setArticleFilterID(long articleID){
        filterArticle.setValue(articleID);
    }

    LiveData<List<SubCategories>> getSubCategories(){
        return subcategories;
    }
    LiveData<List<Categories>> getCategories() {
        return categories;
    }

    LiveData<List<Notes>> getAllNotes() {
        return notes;
    }

    /**
     * Emits nothing until setMediaFilterType has been called at least once.
     */
    LiveData<List<Media>> getMedia() {
        return media;
    }
    LiveData<List<Media>> getMediaByCategories() {
        return mediaByCategories;
    }
    /**
     * Fixed to the video type string and to the limit of 20 that was in force when the constructor
     * ran.
     */
    LiveData<List<Media>> getLatestVideos() {
        return latestVideos;
    }
    LiveData<List<Media>> getLatestAudios() {
        return latestAudios;
    }
    /**
     * Trending lists take only a type string and no limit.
     */
    LiveData<List<TrendingMedia>> getTrendingVideos() {
        return trendingVideos;
    }
    LiveData<List<TrendingMedia>> getTrendingAudios() {
        return trendingAudios;
    }

    LiveData<List<Search>> getSearch() {
        return search;
    }

    LiveData<List<Bookmarks>> getBookmarks() {
        return bookmarks;
    }

    LiveData<List<Playlist>> getAllPlaylists() {
        return allPlaylist;
    }

    LiveData<List<Playlist>> getPlaylists() {
        return playlist;
    }

    LiveData<List<Slider>> getSliderMedia() {
        return slider;
    }

    LiveData<List<Ebooks>> getCategoryEbooks(){
        return ebooksByCategory;
    }
    LiveData<Articles> getArticle(){
        return articlesByID;
    }
    LiveData<List<Articles>> getCategoryArticles(){
        return articlesByCategory;
    }

    LiveData<List<Ebooks>> getEbooks() {
        return ebooks;
    }

    LiveData<List<Articles>> getArticles() {
        return articles;
    }

    LiveData<List<PlaylistMedias>> getPlaylistsMedia() {
        return playlistMedias;
    }

    /**
     * The same id feeds both playlistMedias and mediaByCategories, so one call re-runs both
     * queries.
     */
    void setPlaylistMediaFilterId(long id) {
        filterPlaylistMedia.setValue(id);
    }

    LiveData<List<PlaylistMedias>> getAllPlaylistMedias() {
        return allPlaylistMedias;
    }

    /**
     * Emits a single Download row rather than a list.
     */
    LiveData<Download> observeCurrentDownload() {
        return current_download;
    }

    LiveData<List<Playing_Videos>> getPlayingVideos(){
        return playing_videos;
    }

    LiveData<List<Playing_Audios>> getPlayingAudios(){
        return playing_audios;
    }

    LiveData<List<Livestreams>> getAllLivestreams(){ return liveStreams;}


    /**
     * Field initializers run before this body, including limit = 20, which is declared at the end
     * of the class. So every query built here that takes limit gets 20. App.getContext() must
     * already return a context, because four queries read string resources here.
     */
    public DataRepository(Application application) {
        AppDb db = AppDb.getDatabase(application);
        executorService = Executors.newSingleThreadExecutor();
        dataInterfaceDao = db.dataDbInterface();
        // switchMap subscribes to its source only while its own result is observed. The query
        // therefore runs only once an observer exists and a filter value is set.
        categories = Transformations.switchMap(categoryFilterType,
                (filterType -> dataInterfaceDao.getAllCategories(filterType)));
        subcategories = Transformations.switchMap(filterSubCategory, (cat_id-> dataInterfaceDao.getAllSubCategories(cat_id)));
        // The lambda reads limit each time the filter fires, not once here. A later setLimit
        // therefore applies at the next filter change.
        media = Transformations.switchMap(mediaFilterType,
                (filterType -> dataInterfaceDao.getAllMediaByType(filterType, limit)));
        // Evaluated once with the resource type string and limit 20. No filter is tied to it.
        latestVideos = dataInterfaceDao.getAllMediaByType(App.getContext().getResources().getString(R.string.video), limit);
        latestAudios = dataInterfaceDao.getAllMediaByType(App.getContext().getResources().getString(R.string.audio), limit);
        trendingVideos = dataInterfaceDao.getAllTrendingMedia(App.getContext().getString(R.string.video));
        trendingAudios = dataInterfaceDao.getAllTrendingMedia(App.getContext().getString(R.string.audio));
        notes = dataInterfaceDao.getAllNotes();
        search = dataInterfaceDao.getAllSearch();
        bookmarks = dataInterfaceDao.getAllBookmarks();
        allPlaylist = dataInterfaceDao.getAllPlaylists();
        // Shares mediaFilterType with media above.
        playlist = Transformations.switchMap(mediaFilterType,
                (filterType -> dataInterfaceDao.getAllPlaylists(filterType)));
        playlistMedias = Transformations.switchMap(filterPlaylistMedia,
                id -> dataInterfaceDao.getPlaylistsMedia(id));
        // Uses the same id source as playlistMedias, so each setPlaylistMediaFilterId call re-runs
        // both queries.
        mediaByCategories = Transformations.switchMap(filterPlaylistMedia,
                id -> dataInterfaceDao.getAllMediaByTypeAndCategory(id));
        allPlaylistMedias = dataInterfaceDao.getAllPlaylistsMedia();
        current_download = dataInterfaceDao.observeCurrentDownload();
        playing_videos = dataInterfaceDao.getPlayingVideos();
        playing_audios = dataInterfaceDao.getPlayingAudios();
        slider = dataInterfaceDao.getAllSliderMedia();
        liveStreams = dataInterfaceDao.getAllLiveStreams();
        // ebooks and articles take limit at this point, so they keep the value 20 whatever
        // setLimit does later.
        ebooks = dataInterfaceDao.getAllEbooks(limit);
        articles = dataInterfaceDao.getAllArticles(limit);
        articlesByCategory = Transformations.switchMap(filterArticles,
                (categoryID -> dataInterfaceDao.getAllArticlesByCategory(categoryID)));
        ebooksByCategory = Transformations.switchMap(filterEbooks,
                (categoryID -> dataInterfaceDao.getAllEbooksByCategory(categoryID)));

        // articlesByID emits only after setArticleFilterID has been called.
        articlesByID = Transformations.switchMap(filterArticle,
                (articleID -> dataInterfaceDao.getArticle(articleID)));
    }

    //CATEGORY
    public void insertCategory(Categories category) {
        // Returns at once with no result. The caller cannot tell when the insert finished, and any
        // change reaches readers only through the LiveData getters.
        executorService.execute(() -> {
            dataInterfaceDao.insertCategory(category);
        });
    }

    public void insertAllCategories(List<Categories> categories) {
        executorService.execute(() -> {
            dataInterfaceDao.insertAllCategories(categories);
        });
    }
    /**
     * Deletes categories by type, queued behind any earlier writes.
     */
    public void deleteAllCategories(String type) {
        executorService.execute(() -> {
            dataInterfaceDao.deleteAllCategories(type);
        });
    }

    //SUB CATEGORY
    public void insertSubCategory(SubCategories category) {
        executorService.execute(() -> {
            dataInterfaceDao.insertSubCategory(category);
        });
    }

    public void insertAllSubCategories(List<SubCategories> categories) {
        executorService.execute(() -> {
            dataInterfaceDao.insertAllSubCategories(categories);
        });
    }
    /**
     * Deletes subcategories by parent category id.
     */
    public void deleteAllSubCategories(long cat_id) {
        executorService.execute(() -> {
            dataInterfaceDao.deleteAllSubCategories(cat_id);
        });
    }

    //TRENDING
    public void insertAllTrendingMedia(List<TrendingMedia> trendingMedia) {
        // Tasks run in queue order, so calling deleteAllTrendingMedia and then this replaces the
        // stored list.
        executorService.execute(() -> {
            dataInterfaceDao.insertAllTrendingMedia(trendingMedia);
        });
    }
    public void deleteAllTrendingMedia() {
        executorService.execute(() -> {
            dataInterfaceDao.deleteAllTrendingMedia();
        });
    }

    //SEARCH
    public void insertAllSearch(List<Search> search) {
        // Tasks run in queue order, so calling deleteAllSearch and then this replaces the stored
        // results.
        executorService.execute(() -> {
            dataInterfaceDao.insertAllSearch(search);
        });
    }

    public void deleteAllSearch() {
        executorService.execute(() -> {
            dataInterfaceDao.deleteAllSearch();
        });
    }

    //MEDIA
    public void insertMedia(Media media) {
        executorService.execute(() -> {
            dataInterfaceDao.insertMedia(media);
        });
    }

    public void insertAllMedia(List<Media> mediaList) {
        executorService.execute(() -> {
            dataInterfaceDao.insertAllMedia(mediaList);
        });
    }
    /**
     * Passes type exactly as given, without the lowercasing that setMediaFilterType applies.
     */
    public void deleteAllMediaByType(String type) {
        executorService.execute(() -> {
            dataInterfaceDao.deleteAllMediaType(type);
        });
    }




    //BOOKMARKS
    public void bookmarkMedia(Bookmarks bookmarks){
        executorService.execute(()-> {
            dataInterfaceDao.bookmarkMedia(bookmarks);
        });
    }

    /**
     * Removes a bookmark by id. If a bookmarkMedia call for the same id was queued earlier, the
     * insert runs first.
     */
    public void removeMediaFromBookmarks(long id){
        executorService.execute(()->{
            dataInterfaceDao.removeMediaFromBookmarks(id);
        });
    }

    public void deleteAllBookmarks() {
        executorService.execute(() -> {
            dataInterfaceDao.deleteAllBookmarks();
        });
    }

    //PLAYLIST
    public void createPlaylist(Playlist playlist){
        executorService.execute(()-> {
            dataInterfaceDao.createPlaylist(playlist);
        });
    }

    /**
     * Playlist entries are removed by the separate deleteAllPlaylistMedia call. Queued after this
     * one, it runs after this delete completes.
     */
    public void deletePlaylist(long id){
        executorService.execute(()-> {
            dataInterfaceDao.deletePlaylist(id);
        });
    }

    public void addMediaToPlaylist(PlaylistMedias mediaAddedToPlaylist){
        executorService.execute(()->{
            dataInterfaceDao.addMediaToPlaylist(mediaAddedToPlaylist);
        });
    }

    /**
     * Passes playlistId before mediaId to the DAO, the reverse of this method's parameter order,
     * so callers give the media id first.
     */
    public void deletePlaylistMedia(long mediaId, long playlistId){
        executorService.execute(()->{
            dataInterfaceDao.deletePlaylistMedia(playlistId, mediaId);
        });
    }

    public void deleteAllPlaylistMedia(long playlistId){
        executorService.execute(()->{
            dataInterfaceDao.deleteAllPlaylistMedia(playlistId);
        });
    }

    //DOWNLOAD
    public void addCurrentDownload(Downloaded download){
        // The Downloaded overload stores its record through addDownloadedMedia, while the Download
        // overload below goes to addCurrentDownload. Java picks the overload from the argument's
        // static type.
        executorService.execute(()->{
            dataInterfaceDao.addDownloadedMedia(download);
        });
    }
    public void addCurrentDownload(Download download){
        executorService.execute(()->{
            dataInterfaceDao.addCurrentDownload(download);
        });
    }

    /**
     * Observers of observeCurrentDownload receive the change only after this task has run.
     */
    public void updateCurrentDownload(Download download){
        executorService.execute(()->{
            dataInterfaceDao.updateCurrentDownload(download);
        });
    }

    /**
     * If an add or update for the same download is still queued, it runs before this delete,
     * because the executor keeps submission order.
     */
    public void deleteCurrentDownload(long download_id){
        executorService.execute(()->{
            dataInterfaceDao.deleteCurrentDownload(download_id);
        });
    }

    public void deleteDownloadedMedia(long download_id){
        executorService.execute(()->{
            dataInterfaceDao.deleteDownloadedMedia(download_id);
        });
    }
    /**
     * Queued like every other write, so downloads added before this call are cleared too.
     */
    public void clearDownloads(){
        executorService.execute(()->{
            dataInterfaceDao.clearDownloads();
        });
    }


    //PLAYING
    public void insertPlayingVideos(List<Playing_Videos> videos){
        // Inserts the whole list in one DAO call from the worker thread.
        executorService.execute(()->{
            dataInterfaceDao.insertPlayingVideos(videos);
        });
    }

    /**
     * Updates one entry. If an insert for it is still queued, the insert runs first.
     */
    public void updatePlayingVideos(Playing_Videos video){
        executorService.execute(()->{
            dataInterfaceDao.updatePlayingVideos(video);
        });
    }

    /**
     * Clearing and then inserting a new list keeps that order on the single worker thread.
     */
    public void clearPlayingVideos(){
        executorService.execute(()->{
            dataInterfaceDao.clearPlayingVideos();
        });
    }

    /**
     * Inserts the whole list in one DAO call from the worker thread.
     */
    public void insertPlayingAudios(List<Playing_Audios> audios){
        executorService.execute(()->{
            dataInterfaceDao.insertPlayingAudios(audios);
        });
    }

    /**
     * Updates one entry. If an insert for it is still queued, the insert runs first.
     */
    public void updatePlayingAudios(Playing_Audios audio){
        executorService.execute(()->{
            dataInterfaceDao.updatePlayingAudios(audio);
        });
    }

    /**
     * Clearing and then inserting a new list keeps that order on the single worker thread.
     */
    public void clearPlayingAudios(){
        executorService.execute(()->{
            dataInterfaceDao.clearPlayingAudios();
        });
    }


    //SLIDER

    public void insertAllSliderMedia(List<Slider> slider) {
        // Calling deleteAllSliderMedia first and then this replaces the slider set in that order.
        executorService.execute(() -> {
            dataInterfaceDao.insertAllSliderMedia(slider);
        });
    }

    public void deleteAllSliderMedia() {
        executorService.execute(() -> {
            dataInterfaceDao.deleteAllSLiderMedia();
        });
    }

    //LIVE STREAMS

    public void insertLiveStream(Livestreams livestream) {
        // Adds a single stream. insertAllLiveStreams below takes a list.
        executorService.execute(() -> {
            dataInterfaceDao.insertLiveStreams(livestream);
        });
    }

    public void insertAllLiveStreams(List<Livestreams> liveStreams) {
        executorService.execute(() -> {
            dataInterfaceDao.insertAllLiveStreams(liveStreams);
        });
    }

    /**
     * Deletes all rows read by getAllLivestreams.
     */
    public void deleteAllLiveStreams() {
        executorService.execute(() -> {
            dataInterfaceDao.deleteAllLiveStreams();
        });
    }

    //EBOOKS
    public void insertAllEbooks(List<Ebooks> ebooks) {
        // The ebooks LiveData still queries with the limit of 20 set in the constructor.
        executorService.execute(() -> {
            dataInterfaceDao.insertAllEbooks(ebooks);
        });
    }

    public void deleteAllEbooks() {
        executorService.execute(() -> {
            dataInterfaceDao.deleteAllEbooks();
        });
    }

    //ARTICLES
    public void insertArticles(Articles articles) {
        // Adds a single article. insertAllArticles below takes a list.
        executorService.execute(() -> {
            dataInterfaceDao.insertArticle(articles);
        });
    }
    public void insertAllArticles(List<Articles> articles) {
        executorService.execute(() -> {
            dataInterfaceDao.insertAllArticles(articles);
        });
    }

    public void deleteAllArticles() {
        executorService.execute(() -> {
            dataInterfaceDao.deleteAllArticles();
        });
    }

    //NOTES
    public void addNote(Notes note) {
        // The note is written on the worker thread, and getAllNotes observers see it after the
        // task runs.
        executorService.execute(() -> {
            dataInterfaceDao.addNote(note);
        });
    }

    /**
     * Deletes one note by id, after any earlier queued writes.
     */
    public void deleteNote(long id){
        executorService.execute(()-> {
            dataInterfaceDao.deleteNote(id);
        });
    }

    /**
     * Clears all notes. Queued notes added before this call are cleared too.
     */
    public void deleteAllNotes(){
        executorService.execute(()-> {
            dataInterfaceDao.deleteAllNote();
        });
    }

    private LiveData<List<Categories>> categories;
    private LiveData<List<SubCategories>> subcategories;
    private LiveData<List<Media>> media;
    private LiveData<List<Media>> latestVideos;
    private LiveData<List<Media>> latestAudios;
    private LiveData<List<TrendingMedia>> trendingVideos;
    private LiveData<List<TrendingMedia>>  trendingAudios;
    private LiveData<List<Notes>> notes;
    private LiveData<List<Search>> search;
    private LiveData<List<Bookmarks>> bookmarks;
    private LiveData<List<Playlist>> allPlaylist;
    private LiveData<List<Playlist>> playlist;
    private LiveData<List<PlaylistMedias>> playlistMedias;
    private LiveData<List<Media>> mediaByCategories;
    private LiveData<List<PlaylistMedias>> allPlaylistMedias;
    private LiveData<Download> current_download;
    private LiveData<List<Playing_Videos>> playing_videos;
    private LiveData<List<Playing_Audios>> playing_audios;
    private LiveData<List<Slider>> slider;
    private LiveData<List<Livestreams>> liveStreams;
    private LiveData<List<Ebooks>> ebooks;
    private LiveData<List<Articles>> articles;
    private LiveData<List<Articles>> articlesByCategory;
    private LiveData<List<Ebooks>> ebooksByCategory;
    private LiveData<Articles> articlesByID;
    /**
     * Default page size. It is set before the constructor body runs, and later changed only by
     * setLimit and setMediaFilterType, both of which affect only the media query.
     */
    private int limit = 20;

}
