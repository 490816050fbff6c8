/*
 * Exposes the app's locally stored content to UI components through one AndroidViewModel. That
 * content covers categories, media lists, trending and search results, bookmarks, playlists,
 * downloads, playing queues, slider items, livestreams, ebooks, articles and notes. The
 * constructor builds a single DataRepository and fetches every LiveData from it once, caching each
 * in a field that the getters return unchanged. Filter setters and insert, update and delete
 * methods forward straight to that repository, so all stored state lives there. No field is
 * reassigned after construction, so callers see filter changes only through the LiveData objects
 * they already got from the getters.
 */
package apps.ihyas.kiuurdu.db;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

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

public class DataViewModel extends AndroidViewModel {
    /**
     * Owned by this ViewModel and built from the Application rather than an Activity, so its
     * lifetime follows the ViewModel and not a single screen.
     */
    private DataRepository mRepository;
    private LiveData<List<Categories>> categories;
    private LiveData<List<SubCategories>> subcategories;
    /**
     * media and mediaByCategories come from two different repository getters, so a screen must
     * pick the getter that matches the query it needs.
     */
    private LiveData<List<Media>> media, mediaByCategories;
    private LiveData<List<Notes>> notes;
    private LiveData<List<Media>> latestAudios, latestVideos;
    private LiveData<List<TrendingMedia>> trendingVideos, trendingAudios;
    private LiveData<List<Search>> search;

    private LiveData<List<Bookmarks>> bookmarks;
    /**
     * allPlaylist and playlist are fetched from different repository calls (getAllPlaylists and
     * getPlaylists), and the same split applies to playlistMedias and allPlaylistMedias on the
     * next line.
     */
    private LiveData<List<Playlist>> allPlaylist, playlist;
    private LiveData<List<PlaylistMedias>> playlistMedias, allPlaylistMedias;
    /**
     * Holds a single Download rather than a list, taken from the repository's
     * observeCurrentDownload.
     */
    private LiveData<Download> current_download;

    private LiveData<List<Playing_Videos>> playing_videos;
    private LiveData<List<Playing_Audios>> playing_audios;

    private LiveData<List<Slider>> sliderList;

    private LiveData<List<Livestreams>> liveStreams;

    private LiveData<List<Ebooks>> ebooksList;
    private LiveData<List<Articles>> articlesList;
    private LiveData<List<Ebooks>> ebooksCategoryList;
    private LiveData<List<Articles>> articlesCategoryList;
    /**
     * A single Articles value rather than a list, unlike the article fields above it.
     */
    private LiveData<Articles> articlesByID;

    /**
     * Every field is filled here, before any getter can run, so a getter returns null only if the
     * repository call itself returned null. Each repository getter is called once per ViewModel
     * instance, and reading a getter later does not query the repository again.
     */
    public DataViewModel(@NonNull Application application) {
        super(application);

        mRepository = new DataRepository(application);
        categories = mRepository.getCategories();
        subcategories = mRepository.getSubCategories();
        media = mRepository.getMedia();
        mediaByCategories = mRepository.getMediaByCategories();
        notes = mRepository.getAllNotes();
        latestAudios = mRepository.getLatestAudios();
        latestVideos = mRepository.getLatestVideos();
        trendingVideos = mRepository.getTrendingVideos();
        trendingAudios = mRepository.getTrendingAudios();
        search = mRepository.getSearch();

        bookmarks = mRepository.getBookmarks();
        allPlaylist = mRepository.getAllPlaylists();
        playlist = mRepository.getPlaylists();
        playlistMedias = mRepository.getPlaylistsMedia();
        allPlaylistMedias = mRepository.getAllPlaylistMedias();
        current_download = mRepository.observeCurrentDownload();

        playing_videos = mRepository.getPlayingVideos();
        playing_audios = mRepository.getPlayingAudios();

        sliderList = mRepository.getSliderMedia();

        liveStreams = mRepository.getAllLivestreams();

        ebooksList = mRepository.getEbooks();
        articlesList = mRepository.getArticles();
        ebooksCategoryList = mRepository.getCategoryEbooks();
        articlesCategoryList = mRepository.getCategoryArticles();
        articlesByID = mRepository.getArticle();
    }

    /**
     * Like every getter in this class, returns the field cached in the constructor. Repeated calls
     * hand back the same object, so observing it twice adds two observers to one stream.
     */
    public LiveData<List<Categories>> getCategories() {
        return categories;
    }

    public LiveData<List<SubCategories>> getSubCategories() {
        return subcategories;
    }

    public LiveData<List<Media>> getMedia() {
        return media;
    }

    public LiveData<List<Media>> getLatestVideos() {
        return latestVideos;
    }

    public LiveData<List<Media>> getLatestAudios() {
        return latestAudios;
    }

    public LiveData<List<TrendingMedia>> getTrendingVideos() {
        return trendingVideos;
    }

    public LiveData<List<TrendingMedia>> getTrendingAudios() {
        return trendingAudios;
    }

    public LiveData<List<Notes>> getAllNotes() {
        return notes;
    }

    public LiveData<List<Search>> getSearch() {
        return search;
    }

    public LiveData<List<Slider>> getSliderList() {
        return sliderList;
    }

    public LiveData<List<Ebooks>> getEbooksList() {
        return ebooksList;
    }

    public LiveData<List<Articles>> getArticlesList() {
        return articlesList;
    }

    public LiveData<List<Ebooks>> getEbooksCategoryList() {
        return ebooksCategoryList;
    }

    public LiveData<List<Articles>> getArticlesCategoryList() {
        return articlesCategoryList;
    }

    /**
     * setArticleFilterID only passes an id to the repository and never replaces this field, so
     * callers keep observing the same object.
     */
    public LiveData<Articles> getArticle() {
        return articlesByID;
    }

    public LiveData<List<Bookmarks>> getBookmarks() {
        return bookmarks;
    }

    public LiveData<List<Playlist>> getAllPlaylist() {
        return allPlaylist;
    }

    public LiveData<List<Playlist>> getPlaylists() {
        return playlist;
    }

    public LiveData<List<PlaylistMedias>> getPlaylistsMedia() {
        return playlistMedias;
    }

    public LiveData<List<PlaylistMedias>> getAllPlaylistsMedia() {
        return allPlaylistMedias;
    }

    public LiveData<List<Livestreams>> getAllLiveStreams() {
        return liveStreams;
    }

    /**
     * Returns the cached single-Download stream. Writes through addCurrentDownload,
     * updateCurrentDownload or deleteCurrentDownload go to the repository and do not replace this
     * field.
     */
    public LiveData<Download> observeCurrentDownload() {
        return current_download;
    }

    public LiveData<List<Media>> getMediaByCategories() {
        return mediaByCategories;
    }

    /**
     * Changes only the repository's filter state; the LiveData returned by getMediaByCategories
     * stays the same object. The filterType and limit are passed through unchecked.
     */
    public void setMediaFilterType(String filterType, int limit) {
        mRepository.setMediaFilterType(filterType, limit);
    }

    /**
     * Forwards only the limit; unlike setMediaFilterType, no filter type is passed with it.
     */
    public void setLimit(int limit) {
        mRepository.setLimit(limit);
    }

    /**
     * Despite its general name, this sets the repository's ebook category filter. Articles use
     * setArticleCategoryFilterID and subcategories use setSubCategoryFilterID.
     */
    public void setCategory(long category_id) {
        mRepository.setEbooksCategoryFilterID(category_id);
    }

    /**
     * The id is a long here.
     */
    public void setSubCategoryFilterID(long category_id) {
        mRepository.setSubCategoryFilterID(category_id);
    }

    public void setArticleCategoryFilterID(long category_id) {
        mRepository.setArticlesCategoryFilterID(category_id);
    }

    public void setArticleFilterID(long id) {
        mRepository.setArticleFilterID(id);
    }

    public void setCategoryFilterType(String filterType) {
        mRepository.setCategoryFilterType(filterType);
    }

    public LiveData<List<Playing_Videos>> getPlayingVideos() {
        return playing_videos;
    }

    public LiveData<List<Playing_Audios>> getPlayingAudios() {
        return playing_audios;
    }

    /**
     * Forwards the playlist id unchanged; the playlist media streams fetched in the constructor
     * are not swapped.
     */
    public void setPlaylistMediaFilterId(long p_id) {
        mRepository.setPlaylistMediaFilterId(p_id);
    }

    public void insertCategory(Categories category) {
        mRepository.insertCategory(category);
    }

    public void insertAllCategories(List<Categories> categories) {
        mRepository.insertAllCategories(categories);
    }

    /**
     * Categories are deleted by a type string, whereas subcategories below are deleted by a long
     * id.
     */
    public void deleteAllCategories(String type) {
        mRepository.deleteAllCategories(type);
    }

    public void insertSubCategory(SubCategories category) {
        mRepository.insertSubCategory(category);
    }

    public void insertAllSubCategories(List<SubCategories> sub_categories) {
        mRepository.insertAllSubCategories(sub_categories);
    }

    public void deleteAllSubCategories(long id) {
        mRepository.deleteAllSubCategories(id);
    }

    /**
     * No replace-all method exists here. A caller that wants only fresh rows must call
     * deleteAllTrendingMedia itself, and this class imposes no order between the two calls.
     */
    public void insertAllTrendingMedia(List<TrendingMedia> trendingMediaList) {
        mRepository.insertAllTrendingMedia(trendingMediaList);
    }

    public void deleteAllTrendingMedia() {
        mRepository.deleteAllTrendingMedia();
    }

    /**
     * Search results follow the same split: inserts and deleteAllSearch are separate calls that
     * the caller sequences.
     */
    public void insertAllSearch(List<Search> searchList) {
        mRepository.insertAllSearch(searchList);
    }

    public void deleteAllSearch() {
        mRepository.deleteAllSearch();
    }

    public void insertMedia(Media media) {
        mRepository.insertMedia(media);
    }

    public void insertAllMedia(List<Media> mediaList) {
        mRepository.insertAllMedia(mediaList);
    }

    /**
     * Forwards to the repository's deleteAllMediaByType, so only media matching filter_type is
     * targeted, not the whole media table.
     */
    public void deleteAllMedia(String filter_type) {
        mRepository.deleteAllMediaByType(filter_type);
    }

    public void bookmarkMedia(Bookmarks bookmarks) {
        mRepository.bookmarkMedia(bookmarks);
    }

    /**
     * Removes by media id rather than by a Bookmarks object, whereas bookmarkMedia takes the full
     * object.
     */
    public void removeMediaFromBookmarks(long m_id) {
        mRepository.removeMediaFromBookmarks(m_id);
    }

    public void deleteAllBookmarks() {
        mRepository.deleteAllBookmarks();
    }

    public void createPlaylist(Playlist playlist) {
        mRepository.createPlaylist(playlist);
    }

    public void deletePlaylist(long id) {
        mRepository.deletePlaylist(id);
    }

    public void addMediaToPlaylist(PlaylistMedias playlistMedias) {
        mRepository.addMediaToPlaylist(playlistMedias);
    }

    /**
     * Both ids are long, so swapping media_id and playlist_id still compiles; callers must keep
     * the media id first.
     */
    public void deletePlaylistMedia(long media_id, long playlist_id) {
        mRepository.deletePlaylistMedia(media_id, playlist_id);
    }

    public void deleteAllPlaylistMedia(long playlist_id) {
        mRepository.deleteAllPlaylistMedia(playlist_id);
    }

    public void addCurrentDownload(Download download) {
        mRepository.addCurrentDownload(download);
    }

    /**
     * Passes the Downloaded record to the repository's addCurrentDownload, the same method name
     * used for a Download. Java picks the overload at compile time from the argument's static
     * type.
     */
    public void addDownloaded(Downloaded downloaded) {
        mRepository.addCurrentDownload(downloaded);
    }

    public void updateCurrentDownload(Download download) {
        mRepository.updateCurrentDownload(download);
    }

    public void deleteCurrentDownload(long id) {
        mRepository.deleteCurrentDownload(id);
    }

    /**
     * Forwards to deleteDownloadedMedia, a separate repository call from deleteCurrentDownload
     * even though both take a long id.
     */
    public void deleteDownloaded(long id) {
        mRepository.deleteDownloadedMedia(id);
    }

    public void clearDownloads() {
        mRepository.clearDownloads();
    }

    /**
     * Inserts a whole list, while updatePlayingVideos below changes one Playing_Videos item;
     * clearPlayingVideos empties the queue through the repository.
     */
    public void insertPlayingVideos(List<Playing_Videos> playingVideosList) {
        mRepository.insertPlayingVideos(playingVideosList);
    }

    public void updatePlayingVideos(Playing_Videos videos) {
        mRepository.updatePlayingVideos(videos);
    }

    public void clearPlayingVideos() {
        mRepository.clearPlayingVideos();
    }

    /**
     * Mirrors the video queue methods for audio: a list insert, a single-item update and a clear.
     */
    public void insertPlayingAudios(List<Playing_Audios> playingAudiosList) {
        mRepository.insertPlayingAudios(playingAudiosList);
    }

    public void updatePlayingAudios(Playing_Audios audio) {
        mRepository.updatePlayingAudios(audio);
    }

    public void clearPlayingAudios() {
        mRepository.clearPlayingAudios();
    }

    /**
     * Forwards to insertAllSliderMedia; the slider stream fetched in the constructor is the one
     * observers already hold.
     */
    public void insertAllSlider(List<Slider> slides) {
        mRepository.insertAllSliderMedia(slides);
    }

    public void deleteAllSliderMedia() {
        mRepository.deleteAllSliderMedia();
    }

    /**
     * Forwards to the repository's insertLiveStream for one item; insertAllLiveStreams below takes
     * a list.
     */
    public void insertLivestream(Livestreams livestreams) {
        mRepository.insertLiveStream(livestreams);
    }

    public void insertAllLiveStreams(List<Livestreams> streamsList) {
        mRepository.insertAllLiveStreams(streamsList);
    }

    public void deleteAllLiveStreams() {
        mRepository.deleteAllLiveStreams();
    }

    public void insertAllEbooks(List<Ebooks> ebooksList) {
        mRepository.insertAllEbooks(ebooksList);
    }

    public void deleteAllEbooks() {
        mRepository.deleteAllEbooks();
    }

    /**
     * Forwards one Articles object to the repository's insertArticles.
     */
    public void insertArticle(Articles articles) {
        mRepository.insertArticles(articles);
    }

    public void insertAllArticles(List<Articles> articlesList) {
        mRepository.insertAllArticles(articlesList);
    }

    public void deleteAllArticles() {
        mRepository.deleteAllArticles();
    }

    /**
     * Notes are added as whole objects but deleted by id, or all at once through deleteAllNotes.
     */
    public void addNote(Notes note) {
        mRepository.addNote(note);
    }

    public void deleteNote(long note_id) {
        mRepository.deleteNote(note_id);
    }

    public void deleteAllNotes() {
        mRepository.deleteAllNotes();
    }
}
