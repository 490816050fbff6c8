/*
 * Stores app-wide settings and cached data in the default SharedPreferences of the application
 * context, through static getter and setter pairs that share no fields. Each call looks up the
 * preferences store through App.getContext(), so that context must be available before any method
 * runs. Setters write one key and call apply(), which updates the in-memory store at once and
 * writes to disk in the background, so a getter called right after a setter sees the new value.
 * Getters return a fixed default when a key is absent. Objects and lists are stored as Gson JSON
 * strings and decoded on read, and they come back as null when nothing was stored. The repeat-mode
 * setter is the only method that reads before it writes, because it derives the next mode from the
 * current one.
 */
package apps.ihyas.kiuurdu.db;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import apps.ihyas.kiuurdu.App;
import apps.ihyas.kiuurdu.pojo.Articles;
import apps.ihyas.kiuurdu.pojo.Ebooks;
import apps.ihyas.kiuurdu.pojo.Media;
import apps.ihyas.kiuurdu.pojo.UserData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Holds no fields, and every member is static. Each getter and setter pair shares one string key,
 * so renaming a key strands any value already saved on a device.
 */
public class PreferenceSettings {

    /**
     * **********************************************************************************************
     * APIs
     * **********************************************************************************************
     */

    public static String getUserLoginToken() {
        // The store is looked up on every call rather than kept in a field, so each method depends
        // on App.getContext() returning a usable context at that moment.
        final SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        // An empty string, not null, comes back when no token has been stored.
        return myPrefs.getString("user_login_token", "");
    }

    public static void setUserLoginToken(String token) {
        final SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        final SharedPreferences.Editor editor = myPrefs.edit();
        // Passing null removes the key, as the Editor contract states, so the getter then falls
        // back to the empty string.
        editor.putString("user_login_token", token);
        // apply() changes the in-memory values immediately and writes to disk asynchronously.
        // Unlike commit(), it reports no success or failure.
        editor.apply();
    }

    /**
     * Last ebook id viewed
     */

    public static void setLastEbookUrlViewed(String url) {
        final SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        final SharedPreferences.Editor editor = myPrefs.edit();
        // Stored under "lastEbookIdViewed". getLastEbookUrlViewed reads the same key, so the two
        // strings must change together.
        editor.putString("lastEbookIdViewed", url);
        editor.apply();
    }

    public static String getLastEbookUrlViewed() {
        final SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        // Empty when no ebook has been recorded yet.
        return myPrefs.getString("lastEbookIdViewed", "");
    }

    /**
     *  Last ebook page viewed
     */

    public static void setLastEbookPageViewed(int page) {

        final SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        final SharedPreferences.Editor editor = myPrefs.edit();
        // The key text matches this setter's name, and getLastEbookPageViewed reads that exact
        // string.
        editor.putInt("setLastEbookPageViewed", page);
        editor.apply();
    }

    public static int getLastEbookPageViewed() {
        final SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        // 0 comes back both when no page was saved and when page 0 was saved, so the two cases
        // cannot be told apart here.
        return myPrefs.getInt("setLastEbookPageViewed", 0);
    }

    /**
     * Fetched All Articles to offline storage.
     */

    public static void setArticlesDownloaded(boolean status) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        final SharedPreferences.Editor editor = prefs.edit();
        // The value persists across restarts, so a true written here stays true until a later call
        // writes false.
        editor.putBoolean("all_articles_downloaded", status);
        editor.apply();
    }

    public static Boolean getArticlesDownloaded() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        // Defaults to false, so on a fresh install the articles read as not downloaded until true
        // is written.
        return prefs.getBoolean("all_articles_downloaded", false);
    }
    /**
     * Fetched Home Page from Server;
     */
    public static void setHomePageFetched(boolean status) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("home_page_fetched", status);
        editor.apply();
    }

    public static Boolean getHomePageFetched() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        // Defaults to false until setHomePageFetched(true) has been applied.
        return prefs.getBoolean("home_page_fetched", false);
    }

    /**
     * User onboarding Status
     */
    public static void setOnboardingCompleted(boolean isComplete) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("user_onboarding_completed", isComplete);
        editor.apply();
    }

    public static Boolean getOnboardingCompleted() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        // Defaults to false, so a fresh install reads as onboarding not completed.
        return prefs.getBoolean("user_onboarding_completed", false);
    }


    /**
     * User Data
     */
    public static void setUserData(UserData user) {

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        final SharedPreferences.Editor editor = prefs.edit();
        final Gson gson = new Gson();

        // Gson serializes the UserData fields by reflection. A null user is written as the JSON
        // text null.
        final String userJson = gson.toJson(user);
        editor.putString("user_data", userJson);
        editor.apply();
    }

    public static UserData getUserData() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        final Gson gson = new Gson();

        final String userData = prefs.getString("user_data", "");
        // With nothing stored, the string is empty and Gson returns null, as it also does for the
        // stored text null. Callers therefore receive null rather than an empty UserData.
        final UserData user = gson.fromJson(userData, UserData.class);
        return user;
    }

    public static boolean isUserLoggedIn() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        // Kept apart from user_data and user_login_token. Setting or clearing one of the three
        // does not change the other two, so each must be written on its own.
        return prefs.getBoolean("is_user_logged_in", false);
    }

    public static void setIsUserLoggedIn(boolean is_user_logged_in) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_user_logged_in", is_user_logged_in);
        editor.apply();
    }

    /**
     * Home Fragment refresh time
     */

    public static long getHomeFragmentLastRefreshTime() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        // 0 stands for no refresh recorded. The value is whatever long the setter was given, and
        // no unit or clock source is enforced here.
        return prefs.getLong("home_fragment_last_refresh_time", 0);
    }

    public static void setHomeFragmentLastRefreshTime(long newTime) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("home_fragment_last_refresh_time", newTime);
        editor.apply();
    }

    /**
     * Category fragment last refresh time;
     */

    public static long getCategoriesFragmentLastRefreshTime() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        // Same pattern as the home refresh time, under its own key, so each screen's time is
        // tracked independently.
        return prefs.getLong("categories_fragment_last_refresh_time", 0);
    }

    public static void setCategoriesFragmentLastRefreshTime(long newTime) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("categories_fragment_last_refresh_time", newTime);
        editor.apply();
    }

    /**
     * Audio Fragment last refresh time
     */
    public static long getAudioFragmentLastRefreshTime() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        // Returns 0 until setAudioFragmentLastRefreshTime has stored a value.
        return prefs.getLong("audio_fragment_last_refresh_time", 0);
    }

    public static void setAudioFragmentLastRefreshTime(long newTime) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("audio_fragment_last_refresh_time", newTime);
        editor.apply();
    }

    public static long getVideoFragmentLastRefreshTime() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        // Returns 0 until setVideoFragmentLastRefreshTime has stored a value.
        return prefs.getLong("video_fragment_last_refresh_time", 0);
    }

    public static void setVideoFragmentLastRefreshTime(long newTime) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("video_fragment_last_refresh_time", newTime);
        editor.apply();
    }


    /**
     * Search offsets
     */

    public static int get_audio_search_offset() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        // The four search types use separate offset keys, so paging through one result type leaves
        // the other offsets where they were.
        return prefs.getInt("audio_search_offset", 0);
    }

    public static void set_audio_search_offset(int offset) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        final SharedPreferences.Editor editor = prefs.edit();
        // No range check is made. A negative or very large offset is stored exactly as given.
        editor.putInt("audio_search_offset", offset);
        editor.apply();
    }

    public static int get_article_search_offset() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        // Returns 0 until an article offset has been stored.
        return prefs.getInt("article_search_offset", 0);
    }

    public static void set_article_search_offset(int offset) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("article_search_offset", offset);
        editor.apply();
    }

    public static int get_ebook_search_offset() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        // Returns 0 until an ebook offset has been stored.
        return prefs.getInt("ebook_search_offset", 0);
    }

    public static void set_ebook_search_offset(int offset) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("ebook_search_offset", offset);
        editor.apply();
    }

    public static int get_video_search_offset() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        // Returns 0 until a video offset has been stored.
        return prefs.getInt("video_search_offset", 0);
    }

    public static void set_video_search_offset(int offset) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("video_search_offset", offset);
        editor.apply();
    }

    public static String get_search_query() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        // The query has its own key. Storing a new query here does not reset any of the four
        // offsets.
        return prefs.getString("search_query", "");
    }

    public static void set_search_query(String query) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        final SharedPreferences.Editor editor = prefs.edit();
        // A null query removes the key, so the getter returns the empty string again.
        editor.putString("search_query", query);
        editor.apply();
    }

    /**
     * Audio Plater Repeat Status
     */
    public static int get_song_repeat_mode() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        // Returns 1 when no mode has been saved, so the first call to set_song_repeat_mode stores
        // 2.
        return prefs.getInt("audio_player_repeat_mode", 1);
    }

    /**
     * Takes no argument. It moves the stored mode one step around the cycle 1, 2, 3 and back to 1.
     */
    public static void set_song_repeat_mode() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        final SharedPreferences.Editor editor = prefs.edit();

        // Reads the current mode through the getter, which does its own lookup. The editor opened
        // above holds no change yet, so the read sees the last applied mode. For example, a stored
        // 3 matches case 3 and writes 1.
        switch (get_song_repeat_mode()) {
            case 3:
                editor.putInt("audio_player_repeat_mode", 1);
                break;

            case 1:
                editor.putInt("audio_player_repeat_mode", 2);
                break;

            case 2:
                editor.putInt("audio_player_repeat_mode", 3);
                break;

        }
        // If the stored value is outside 1 to 3, no case matches and the editor is empty. apply()
        // then leaves that value in place, and later calls cannot move it back into the cycle.
        editor.apply();
    }

    /** API client authorization key
     *
     */

    public static String getAuthorizationKey() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        // Empty when unset. The key is kept in the same preferences file as every other setting in
        // this class.
        return prefs.getString("Auth_jwt_key", "");
    }


    public static void setAuthorizationKey(String key) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        final SharedPreferences.Editor editor = prefs.edit();
        // Null removes the key, after which the getter returns the empty string.
        editor.putString("Auth_jwt_key", key);
        editor.apply();
    }

    public static long getUserSubscriptionExpiryDate() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        // 0 when no expiry was saved. This class never compares it with the clock or ties it to
        // is_user_subscribed, so the two values change only when their own setters are called.
        return prefs.getLong("user_subscription_expiry_date", 0);
    }

    public static void setUserSubscriptionExpiryDate(long expiry) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("user_subscription_expiry_date", expiry);
        editor.apply();
    }

    public static Boolean getIsUserSubscribed() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        // Returned boxed, and false when no status has been stored.
        return prefs.getBoolean("is_user_subscribed", false);
    }

    public static void setIsUserSubscribed(boolean status) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_user_subscribed", status);
        editor.apply();
    }

    /**
     * Download Status
     * Used to check if some file is being downloaded
     */
    public static boolean isDownloadInProgress() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        // Stored in preferences rather than in memory, so a true value persists across restarts
        // until something writes false.
        return prefs.getBoolean("is_download_in_progress", false);
    }

    public static void setDownloadInProgress(boolean inProgress) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_download_in_progress", inProgress);
        editor.apply();
    }

    /**
     * Clear files that have stored already but not completed
     */
    public static boolean getShouldClearUncompletedDownloadedFile() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        // Defaults to false until setShouldClearUncompletedDownloadedFile(true) is applied.
        return prefs.getBoolean("clear_uncompleted_downloaded_file", false);
    }

    public static void setShouldClearUncompletedDownloadedFile(boolean status) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("clear_uncompleted_downloaded_file", status);
        editor.apply();
    }

    /**
     * Check if user initiated a process
     */
    public static boolean getIsUserInitiatedProcess() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        // Defaults to false until setIsUserInitiatedProcess(true) is applied.
        return prefs.getBoolean("is_user_initiated_process", false);
    }

    public static void setIsUserInitiatedProcess(boolean status) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_user_initiated_process", status);
        editor.apply();
    }

    /**
     * Device Current FCM Token
     */
    public static String getFcmToken() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        // Empty string when no token has been stored yet.
        return prefs.getString("device_fcm_token", "");
    }

    public static void setFcmToken(String fcmToken) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        final SharedPreferences.Editor editor = prefs.edit();
        // A null token removes the key, and the getter then returns the empty string.
        editor.putString("device_fcm_token", fcmToken);
        editor.apply();
    }

    /**
     * App Current version
     */
    public static String getAppVersion() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        // Defaults to "v1" rather than empty, so a read before any write already returns a
        // non-empty version text.
        return prefs.getString("current_app_version", "v1");
    }

    public static void setAppVersion(String version) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("current_app_version", version);
        editor.apply();
    }

    /**
     * Check if FCM has been sent to server.
     */

    public static boolean getUserFcmTokenSentToServer() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        // Defaults to false. It is separate from token_version_updated, and neither setter changes
        // the other flag.
        return prefs.getBoolean("token_sent_to_server", false);
    }

    public static void setUserFcmTokenSentToServer(boolean sent) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("token_sent_to_server", sent);
        editor.apply();
    }

    /**
     * Check if FCM Has been sent to server for version.
     */

    public static boolean getUserFcmTokenUpdated() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        // Defaults to false until setUserFcmTokenUpdated(true) is applied.
        return prefs.getBoolean("token_version_updated", false);
    }

    public static void setUserFcmTokenUpdated(boolean updated) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("token_version_updated", updated);
        editor.apply();
    }

    /**
     * Audio Activity status
     */

    public static void setAudioActivityStatus(boolean status) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("audio_activity_status", status);
        editor.apply();
    }

    public static Boolean getAudioActivityStatus() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        // Returned boxed, and false when no status has been stored.
        return prefs.getBoolean("audio_activity_status", false);
    }

    public static boolean getBillingOngoing() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        // Defaults to false, and it is written only through setBillingOngoing.
        return prefs.getBoolean("billing_ongoing", false);
    }

    public static void setBillingOngoing(boolean ongoing) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("billing_ongoing", ongoing);
        editor.apply();
    }

    /**
     * User Media view list
     */

    public static void setUserMediaViews(List<String> mediaViews) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        final SharedPreferences.Editor editor = prefs.edit();
        final Gson gson = new Gson();

        // The strings are serialized as one JSON array. A null list becomes the text null, which
        // reads back as null.
        final String mediaViewsJson = gson.toJson(mediaViews);
        editor.putString("user_media_views", mediaViewsJson);
        editor.apply();

    }

    public static List getUserMediaViews() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        final Gson gson = new Gson();

        final String userViews = prefs.getString("user_media_views", "");
        // Decoded with the raw List class, so Gson takes element types from the JSON itself and
        // the strings written by the setter come back as String. An empty stored value yields
        // null.
        return gson.fromJson(userViews, List.class);
    }

    /**
     * App current Section
     */

    public static String getAppCurrentSection() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        // Defaults to "all" when no section has been stored.
        return prefs.getString("app_current_section", "all");
    }

    public static void setAppCurrentSection(String section) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("app_current_section", section);
        editor.apply();
    }

    /**
     * App default keyboard setting
     * True for default keyboard, false for not default
     */

    public static boolean useAppDefaultKeyboard() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        // Defaults to false, which by the note above means the app default keyboard is not in use.
        return prefs.getBoolean("app_default_keyboard", false);
    }

    public static void setUseAppDefaultKeyboard(boolean useDefault) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("app_default_keyboard", useDefault);
        editor.apply();
    }

    /**
     * Store user searches
     */
    public static void setCurrentMediaSearchList(List<Media> searchItems) {
        final SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());

        final SharedPreferences.Editor editor = myPrefs.edit();
        final Gson gson = new Gson();

        // Each list is kept as one JSON string, so every call rewrites the whole list and the cost
        // of a write grows with the list's size.
        final String mediaSearchList = gson.toJson(searchItems);
        editor.putString("currentmediasearchList", mediaSearchList);
        editor.apply();
    }

    public static List getCurrentMediaSearchList() {
        final SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        final Gson gson = new Gson();

        final String searchListJs = myPrefs.getString("currentmediasearchList", "");
        // The anonymous TypeToken subclass keeps the generic List<Media> type at runtime. This
        // lets Gson build Media objects instead of generic maps.
        final Type type = new TypeToken<List<Media>>() {
        }.getType();

        // Returns null before any list has been saved. The declared return type is a raw List, so
        // callers cast the elements themselves.
        return gson.fromJson(searchListJs, type);
    }

    public static void setCurrentArticleSearchList(List<Articles> searchItems) {
        final SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());

        final SharedPreferences.Editor editor = myPrefs.edit();
        final Gson gson = new Gson();

        final String articleSearchList = gson.toJson(searchItems);
        // The getter must use this key spelled exactly the same for the list to be found again.
        editor.putString("currentartilcesearchList", articleSearchList);
        editor.apply();
    }

    public static List getCurrentArticleSearchList() {
        final SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        final Gson gson = new Gson();

        final String searchListJs = myPrefs.getString("currentartilcesearchList", "");
        // Captures List<Articles> so each element is decoded into an Articles object.
        final Type type = new TypeToken<List<Articles>>() {
        }.getType();

        // Null when nothing has been stored under this key.
        return gson.fromJson(searchListJs, type);
    }

    public static void setCurrentEbooksSearchList(List<Ebooks> searchItems) {
        final SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());

        final SharedPreferences.Editor editor = myPrefs.edit();
        final Gson gson = new Gson();

        final String ebookSearchList = gson.toJson(searchItems);
        // A null list is stored as the text null and read back as null.
        editor.putString("currentebookssearchList", ebookSearchList);
        editor.apply();
    }

    public static List getCurrentEbooksSearchList() {
        final SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        final Gson gson = new Gson();

        final String searchListJs = myPrefs.getString("currentebookssearchList", "");
        // Captures List<Ebooks> so each element is decoded into an Ebooks object.
        final Type type = new TypeToken<List<Ebooks>>() {
        }.getType();

        // Null when nothing has been stored under this key.
        return gson.fromJson(searchListJs, type);
    }

    /**
     *  Store media trending list.
     */

    public static void setCurrentMediaTrendingList(List<Media> trendingList) {
        final SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());

        final SharedPreferences.Editor editor = myPrefs.edit();
        final Gson gson = new Gson();

        final String mediaTrendingList = gson.toJson(trendingList);
        // The key text is this setter's name, and getCurrentMediaTrendingList reads the same
        // string.
        editor.putString("setCurrentMediaTrendingList", mediaTrendingList);
        editor.apply();
    }

    public static List getCurrentMediaTrendingList() {
        final SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        final Gson gson = new Gson();

        final String mediaListJs = myPrefs.getString("setCurrentMediaTrendingList", "");
        final Type type = new TypeToken<List<Media>>() {
        }.getType();

        // Null before any trending list has been saved. Otherwise it is a list of Media built from
        // the stored JSON.
        return gson.fromJson(mediaListJs, type);
    }
    /**
     * Store Article List.
     */

    public static void setCurrentArticleTrendingList(List<Articles> trendingList) {
        final SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());

        final SharedPreferences.Editor editor = myPrefs.edit();
        final Gson gson = new Gson();

        final String trendingJS = gson.toJson(trendingList);
        // Kept under a key apart from the article search list, so saving one list leaves the other
        // intact.
        editor.putString("setCurrentArticleTrendingList", trendingJS);
        editor.apply();
    }

    public static List getCurrentArticleTrendingList() {
        final SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        final Gson gson = new Gson();

        final String trendingJS = myPrefs.getString("setCurrentArticleTrendingList", "");
        final Type type = new TypeToken<List<Articles>>() {
        }.getType();

        // Null before any article trending list has been saved.
        return gson.fromJson(trendingJS, type);
    }
    /**
     * Store Ebooks list.
     */
    public static void setCurrentEbooksTrendingList(List<Ebooks> trendingList) {
        final SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());

        final SharedPreferences.Editor editor = myPrefs.edit();
        final Gson gson = new Gson();

        final String trendingJS = gson.toJson(trendingList);
        // The key text is this setter's name, and the getter reads the same string.
        editor.putString("setCurrentEbooksTrendingList", trendingJS);
        editor.apply();
    }

    public static List getCurrentEbooksTrendingList() {
        final SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        final Gson gson = new Gson();

        final String trendingJS = myPrefs.getString("setCurrentEbooksTrendingList", "");
        final Type type = new TypeToken<List<Ebooks>>() {
        }.getType();

        // Null before any ebook trending list has been saved.
        return gson.fromJson(trendingJS, type);
    }

    public static void setCurrentArticleList(List<Articles> articleList) {
        final SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());

        final SharedPreferences.Editor editor = myPrefs.edit();
        final Gson gson = new Gson();

        final String articleJs = gson.toJson(articleList);
        // A key of its own, distinct from the article search and trending lists. The getter uses
        // the same spelling.
        editor.putString("curremt_vieweing_article_list", articleJs);
        editor.apply();
    }

    public static List getCurrentArticleList() {
        final SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        final Gson gson = new Gson();

        final String articleListJs = myPrefs.getString("curremt_vieweing_article_list", "");
        final Type type = new TypeToken<List<Articles>>() {
        }.getType();

        // Null until setCurrentArticleList has stored a list. Otherwise it is a list of Articles
        // decoded from the stored JSON.
        return gson.fromJson(articleListJs, type);
    }
}
