package apps.ihyas.kiuurdu.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import apps.ihyas.kiuurdu.App;
import apps.ihyas.kiuurdu.R;
import apps.ihyas.kiuurdu.pojo.Articles;
import apps.ihyas.kiuurdu.pojo.Categories;
import apps.ihyas.kiuurdu.pojo.Comments;
import apps.ihyas.kiuurdu.pojo.Ebooks;
import apps.ihyas.kiuurdu.pojo.Livestreams;
import apps.ihyas.kiuurdu.pojo.Media;
import apps.ihyas.kiuurdu.pojo.Replies;
import apps.ihyas.kiuurdu.pojo.SubCategories;
import apps.ihyas.kiuurdu.pojo.UserData;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class JsonParser {

    /**
     * method return media category list from arraylist of json array objects
     *
     * @param array is the json array object
     * @return List is @{@link List} containing all media category
     */
    public static List<Categories> getCategories(JSONArray array) {
        List<Categories> list = new ArrayList<>();

        // One JSONException ends the whole loop. Items parsed before the bad element are returned
        // and all later ones are dropped, so a partial list looks the same as a complete one.
        try {
            for (int i = 0; i < array.length(); i++) {
                // Every element must be an object. Any other element raises ClassCastException,
                // which this method does not catch.
                JSONObject object = (JSONObject) array.get(i);
                Categories category = new Categories();
                category.setId(object.getLong("id"));
                category.setTitle(object.getString("name"));
                category.setThumbnail(object.getString("thumbnail"));
                category.setMedia_count(object.getInt("media_count"));
                category.setType(object.getString("cat_group"));
                list.add(category);
            }
        } catch (JSONException je) {
            Timber.e(je);
        }
        return list;
    }

    /**
     * method return sub category list from arraylist of json array objects
     *
     * @param array      is the json array object
     * @param categoryID is the current category under which the subcategories are being read
     * @return List is @{@link List} containing all sub categories
     */
    public static List<SubCategories> getSubCategories(JSONArray array, long categoryID) {
        List<SubCategories> list = new ArrayList<>();

        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = (JSONObject) array.get(i);
                SubCategories subcategory = new SubCategories();
                subcategory.setId(object.getLong("id"));
                subcategory.setTitle(object.getString("name"));
                // The category id comes from the caller, not from the JSON element.
                subcategory.setCategory_id(categoryID);
                list.add(subcategory);
            }
        } catch (JSONException e) {
            Timber.e(e);
        }
        return list;
    }

    /**
     * method return live streams list from arraylist of json array objects
     *
     * @param array is the json array object
     * @return List is @{@link List} containing all live streams
     */
    public static List<Livestreams> getLiveStreams(JSONArray array) {
        List<Livestreams> list = new ArrayList<>();

        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = (JSONObject) array.get(i);
                Livestreams livestream = new Livestreams();

                livestream.setId(object.getLong("id"));
                livestream.setTitle(object.getString("title"));
                livestream.setCover_photo(object.getString("cover_photo"));
                livestream.setDescription(object.getString("description"));
                livestream.setStream_url(object.getString("source"));
                livestream.setType(object.getString("type"));
                // A stored 0 maps to true and any other value to false.
                livestream.setIs_free(object.getInt("is_free") == 0);

                list.add(livestream);
            }
        } catch (JSONException je) {
            Timber.e(je);
        }
        return list;
    }

    /**
     * method return media list from arraylist of json array objects
     *
     * @param array is the json array object
     * @return List is @{@link List} containing all medias
     */
    public static List<Media> getMedia(JSONArray array) {
        List<Media> list = new ArrayList<>();

        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = (JSONObject) array.get(i);
                Media media = new Media();

                media.setId(object.getLong("id"));
                media.setCategory(object.getString("category"));
                media.setTitle(object.getString("title"));
                media.setCover_photo(object.getString("cover_photo"));
                media.setDescription(object.getString("description"));
                media.setStream_url(object.getString("stream"));
                media.setDownload_url(object.getString("download"));
                media.setDuration(object.getInt("duration"));
                // can_preview, can_download and is_free all map 0 to true and any other value to
                // false.
                media.setCan_preview(object.getInt("can_preview") == 0);
                media.setCan_download(object.getInt("can_download") == 0);
                media.setIs_free(object.getInt("is_free") == 0);
                media.setPreview_duration(object.getLong("preview_duration"));
                media.setMedia_type(object.getString("type"));
                media.setVideo_type(object.getString("video_type"));
                media.setComments_count(object.getLong("comments_count"));
                media.setLikes_count(object.getLong("likes_count"));
                media.setViews_count(object.getLong("views_count"));
                media.setUserLiked(object.getBoolean("user_liked"));
                media.setMp3_link(object.getString("mp3_video"));
                media.setSd_link(object.getString("sd_video"));
                media.setHd_link(object.getString("hd_video"));
                media.setCategory_id(object.getLong("category_id"));
                media.setSubcategory_id(object.getLong("sub_category"));
                media.setSubcategory(object.getString("subcategory"));
                media.setSearch_title(object.getString("search_title"));
                media.setSearch_description(object.getString("search_description"));
                media.setHttp(true);

                list.add(media);
            }
        } catch (JSONException je) {
            Timber.e(je);
        }
        return list;
    }

    /**
     * method return a single media from a json string
     *
     * @param json is the json string object
     * @return Media is the parsed media
     */
    public static Media getMedia(String json) {
        Media media = new Media();

        // On a parse failure the Media is still returned, with only the fields set before the
        // failing key. Callers cannot tell a partial object from a full one.
        try {
            JSONObject object = new JSONObject(json);

            media.setId(object.getLong("id"));
            media.setCategory(object.getString("category"));
            media.setTitle(object.getString("title"));
            media.setCover_photo(object.getString("cover_photo"));
            media.setDescription(object.getString("description"));
            media.setStream_url(object.getString("stream"));
            media.setDownload_url(object.getString("download"));
            media.setDuration(object.getInt("duration"));
            media.setCan_preview(object.getInt("can_preview") == 0);
            media.setCan_download(object.getInt("can_download") == 0);
            media.setIs_free(object.getInt("is_free") == 0);
            media.setPreview_duration(object.getLong("preview_duration"));
            media.setMedia_type(object.getString("type"));
            media.setVideo_type(object.getString("video_type"));
            media.setComments_count(object.getLong("comments_count"));
            media.setLikes_count(object.getLong("likes_count"));
            media.setViews_count(object.getLong("views_count"));
            media.setUserLiked(object.getBoolean("user_liked"));
            media.setCategory_id(object.getLong("category_id"));
            media.setSubcategory_id(object.getLong("sub_category"));
            media.setSubcategory(object.getString("subcategory"));
            media.setSearch_title(object.getString("search_title"));
            media.setSearch_description(object.getString("search_description"));
            media.setHttp(true);

        } catch (JSONException je) {
            Timber.e(je);
        }
        return media;
    }

    /**
     * method returns logged in user data from json object
     *
     * @param object represents user json object
     * @return UserData model containing all user related data that could be read
     */
    public static UserData getUser(Context context, JSONObject object) {
        UserData userData = new UserData();

        try {
            // The user fields sit under a nested "user" object. If that object is missing, none of
            // the fields are set.
            JSONObject userobject = object.getJSONObject("user");

            userData.setName(userobject.getString("name"));
            userData.setEmail(userobject.getString("email"));
            userData.setPhone(userobject.getString("phone"));
            userData.setCode(userobject.getString("code"));

            // A stored 0 maps to true and any other value to false. The same rule applies to
            // verified and subscribed.
            userData.setBlocked(userobject.getInt("blocked") == 0);
            userData.setVerified(userobject.getInt("verified") == 0);
            userData.setSubscribed(userobject.getInt("subscribed") == 0);
            // The expiry arrives as a string and is parsed as a long. A non-numeric value throws
            // NumberFormatException, which is not a JSONException.
            userData.setSubscriptionExpirydate(Long.parseLong(userobject.getString("subscribe_expiry_date")));
            userData.setSubscription_plan(userobject.getString("subscribe_plan"));
        } catch (JSONException jse) {
            Timber.e(jse);
        }

        // This runs after the catch, so it also runs when parsing stopped partway. Billing data is
        // stored only when the subscribed flag ended up true, using whatever plan and expiry were
        // read by then.
        if (userData.isSubscribed()) {
            Utility.setUserBillingData(context, userData.getSubscription_plan(), userData.getSubscriptionExpirydate());
        }
        return userData;
    }

    /**
     * method return the list of the comments represented by one comments object
     *
     * @param object is the main json object received from server
     * @return List<Comments> is the list of comments if any else empty list
     */
    public static List<Comments> getComments(JSONObject object) {
        List<Comments> commentslist = new ArrayList<>();

        try {
            // A missing "comments" key yields an empty list, the same result as an empty array.
            JSONArray array = object.getJSONArray("comments");

            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = (JSONObject) array.get(i);
                Comments comment = new Comments();

                comment.setId(obj.getLong("id"));
                comment.setMedia_id(obj.getLong("media_id"));
                comment.setEmail(obj.getString("email"));
                comment.setName(obj.getString("name"));
                // The content is stored as returned by Utility.getBase64DEcodedString, not as the
                // raw field value.
                comment.setContent(Utility.getBase64DEcodedString(obj.getString("content")));
                comment.setDate(obj.getLong("date"));
                comment.setReplies(obj.getInt("replies"));
                comment.setEdited(obj.getInt("edited"));

                commentslist.add(comment);

            }
        } catch (JSONException je) {
            Timber.e(je);
        }
        return commentslist;
    }

    /**
     * method return the comment represented by one comment object
     *
     * @param object is the main json object received from server
     * @return Comments returns the comment
     */
    public static Comments getComment(JSONObject object) {
        Comments comment = new Comments();

        // Only the nested "comment" object is read. On failure the Comments object keeps the
        // fields set so far.
        try {
            JSONObject obj = object.getJSONObject("comment");

            comment.setId(obj.getLong("id"));
            comment.setMedia_id(obj.getLong("media_id"));
            comment.setEmail(obj.getString("email"));
            comment.setName(obj.getString("name"));
            comment.setContent(Utility.getBase64DEcodedString(obj.getString("content")));
            comment.setDate(obj.getLong("date"));
            comment.setReplies(obj.getInt("replies"));
            comment.setEdited(obj.getInt("edited"));

        } catch (JSONException je) {
            Timber.e(je);
        }
        return comment;
    }

    /**
     * method return the list of the replies represented by one Json object
     *
     * @param object is the main json object received from server
     * @return List<Replies> is the list of replies if any else empty list
     */
    public static List<Replies> getReplies(JSONObject object) {
        List<Replies> replieslist = new ArrayList<>();

        try {
            // Replies are read from the "comments" key, the same key getComments uses.
            JSONArray array = object.getJSONArray("comments");

            for (int i = 0; i < array.length(); i++) {
                JSONObject reply = (JSONObject) array.get(i);

                Replies replies = new Replies();

                replies.setId(reply.getLong("id"));
                replies.setComment_id(reply.getLong("comment_id"));
                replies.setEmail(reply.getString("email"));
                replies.setName(reply.getString("name"));
                replies.setContent(Utility.getBase64DEcodedString(reply.getString("content")));
                replies.setDate(reply.getLong("date"));
                replies.setEdited(reply.getInt("edited"));

                replieslist.add(replies);

            }
        } catch (JSONException je) {
            Timber.e(je);
        }
        return replieslist;
    }

    /**
     * method return the reply represented by one json object
     *
     * @param object is the main json object received from server
     * @return Replies is the reply
     */
    public static Replies getReply(JSONObject object) {
        Replies reply = new Replies();

        try {
            // A single reply is read from the nested "comment" object, the same key getComment
            // uses.
            JSONObject objec = object.getJSONObject("comment");

            reply.setId(objec.getLong("id"));
            reply.setComment_id(objec.getLong("comment_id"));
            reply.setEmail(objec.getString("email"));
            reply.setName(objec.getString("name"));
            reply.setContent(Utility.getBase64DEcodedString(objec.getString("content")));
            reply.setDate(objec.getLong("date"));
            reply.setEdited(objec.getInt("edited"));

        } catch (JSONException je) {
            Timber.e(je);
        }
        return reply;
    }

    /**
     * method return ebook data from arraylist of json array objects
     *
     * @param array is the json array object
     * @return List is @{@link List} containing all ebooks
     */
    public static List<Ebooks> getEbooks(JSONArray array) {
        List<Ebooks> list = new ArrayList<>();

        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = (JSONObject) array.get(i);
                Ebooks ebook = new Ebooks();

                // The JSON keys differ from the setter names: "name" feeds the title, "thumbnail"
                // the cover photo and "url" the file link.
                ebook.setId(object.getLong("id"));
                ebook.setCategory(object.getString("category"));
                ebook.setTitle(object.getString("name"));
                ebook.setCover_photo(object.getString("thumbnail"));
                ebook.setAuthor(object.getString("author"));
                ebook.setPages(object.getInt("pages"));
                ebook.setSize(object.getString("size"));
                ebook.setFile_link(object.getString("url"));
                ebook.setCategory_id(object.getLong("category_id"));
                ebook.setSubcategory_id(object.getInt("sub_category"));
                list.add(ebook);
            }
        } catch (JSONException je) {
            Timber.e(je);
        }
        return list;
    }

    /**
     * method return articles data from arraylist of json array objects
     *
     * @param array is the json array object
     * @return List is @{@link List} containing all articles
     */
    public static List<Articles> getArticles(JSONArray array) {
        List<Articles> list = new ArrayList<>();

        Resources res = App.getContext().getResources();
        res.getStringArray(R.array.search_code_one);
        res.getStringArray(R.array.search_code_two);


        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = (JSONObject) array.get(i);

                Articles articles = new Articles();
                articles.setId(object.getLong("id"));
                articles.setCategory(object.getString("category"));
                articles.setTitle(object.getString("title"));
                articles.setContent(object.getString("content"));
                articles.setSearch_title(object.getString("search_title"));
                articles.setSearch_content(object.getString("search_content"));
                // The publish date is read from the "dateAdded" key as a long.
                articles.setDate_published(object.getLong("dateAdded"));
                articles.setCategory_id(object.getLong("category_id"));
                articles.setSubcategory_id(object.getInt("sub_category"));

                articles.setDownloaded(true);
                list.add(articles);
            }
        } catch (JSONException je) {
            Timber.e(je);
        }
        return list;
    }

    /**
     * method return articles data from a json array string
     *
     * @param json is the json string object
     * @return List is @{@link List} containing all articles
     */
    public static List<Articles> getCategoryArticles(String json) {
        List<Articles> list = new ArrayList<>();

        try {
            // The string must hold a top-level JSON array. Otherwise the constructor throws and an
            // empty list is returned.
            JSONArray array = new JSONArray(json);

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = (JSONObject) array.get(i);

                Articles articles = new Articles();
                articles.setId(object.getLong("id"));
                articles.setCategory(object.getString("category"));
                articles.setTitle(object.getString("title"));
                articles.setContent(object.getString("content"));
                articles.setSearch_title(object.getString("search_title"));
                articles.setSearch_content(object.getString("search_content"));
                articles.setDate_published(object.getLong("dateAdded"));
                articles.setCategory_id(object.getLong("category_id"));
                articles.setSubcategory_id(object.getInt("sub_category"));
                articles.setDownloaded(true);

                list.add(articles);
            }
        } catch (JSONException je) {
            Timber.e(je);
        }
        return list;
    }

    /**
     * method return media data from a json array string
     *
     * @param json is the json string object
     * @return List is @{@link List} containing all medias
     */
    public static List<Media> getCategoryMedia(String json) {
        List<Media> list = new ArrayList<>();

        try {
            // The string must hold a top-level JSON array. A failure here or in any element
            // returns only the media parsed before it.
            JSONArray array = new JSONArray(json);

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = (JSONObject) array.get(i);
                Media media = new Media();

                media.setId(object.getLong("id"));
                media.setCategory(object.getString("category"));
                media.setTitle(object.getString("title"));
                media.setCover_photo(object.getString("cover_photo"));
                media.setDescription(object.getString("description"));
                media.setStream_url(object.getString("stream"));
                media.setDownload_url(object.getString("download"));
                media.setDuration(object.getInt("duration"));
                media.setCan_preview(object.getInt("can_preview") == 0);
                media.setCan_download(object.getInt("can_download") == 0);
                media.setIs_free(object.getInt("is_free") == 0);
                media.setPreview_duration(object.getLong("preview_duration"));
                media.setMedia_type(object.getString("type"));
                media.setVideo_type(object.getString("video_type"));
                media.setComments_count(object.getLong("comments_count"));
                media.setLikes_count(object.getLong("likes_count"));
                media.setViews_count(object.getLong("views_count"));
                media.setUserLiked(object.getBoolean("user_liked"));
                media.setMp3_link(object.getString("mp3_video"));
                media.setSd_link(object.getString("sd_video"));
                media.setHd_link(object.getString("hd_video"));
                media.setCategory_id(object.getLong("category_id"));
                media.setSubcategory_id(object.getLong("sub_category"));
                media.setSubcategory(object.getString("subcategory"));
                media.setSearch_title(object.getString("search_title"));
                media.setSearch_description(object.getString("search_description"));
                media.setHttp(true);

                list.add(media);
            }
        } catch (JSONException je) {
            Timber.e(je);
        }
        return list;
    }

    /**
     * Method to read ebooks from a json array string
     *
     * @param json ebooks json data
     * @return a list of ebooks
     */
    public static List<Ebooks> getCategoryEbooks(String json) {
        List<Ebooks> ebooksList = new ArrayList<>();

        try {
            // The input must be a top-level JSON array; beginArray throws otherwise. Each element
            // is bound by Gson from the Ebooks field declarations, not from the key names
            // getEbooks reads by hand.
            JsonReader reader = new JsonReader(new InputStreamReader(IOUtils.toInputStream(json), StandardCharsets.UTF_8));
            Gson gson = new GsonBuilder().create();
            reader.beginArray();

            while (reader.hasNext()) {
                // Gson reports malformed elements with its own unchecked exceptions, which the
                // IOException handlers do not catch.
                Ebooks ebook = gson.fromJson(reader, Ebooks.class);
                ebooksList.add(ebook);
            }
            reader.close();
        } catch (UnsupportedEncodingException e) {
            Log.e("error", e.getLocalizedMessage());
        } catch (IOException e) {
            Log.e("error", e.getLocalizedMessage());
        }
        return ebooksList;
    }

}
