package apps.ihyas.kiuurdu.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The app's API. Every endpoint takes its JSON request body as a string and answers the JSON
 * text, which the callers parse themselves.
 */
public interface NetworkService {

    /** Home sections: slider, categories, live streams, latest and trending media, ebooks, articles. */
    @POST("discover")
    Call<String> discover(@Body String body);

    /** One page of articles: {"page"}. */
    @POST("fetch_articles")
    Call<String> fetch_articles(@Body String body);

    /** One page of a category's articles: {"category", "sub", "page"}; page 0 adds "subcategories". */
    @POST("fetch_category_articles")
    Call<String> fetch_category_articles(@Body String body);

    /** One page of a category's ebooks: {"category", "sub", "page"}; page 0 adds "subcategories". */
    @POST("fetch_category_ebooks")
    Call<String> fetch_category_ebooks(@Body String body);

    /** One page of a category's videos or audios: {"category", "sub", "page"}; page 0 adds "subcategories". */
    @POST("fetch_category_media")
    Call<String> fetch_category_media(@Body String body);

    /** One page of ebooks: {"page"}. */
    @POST("fetch_ebooks")
    Call<String> fetch_ebooks(@Body String body);

    /** All live streams. */
    @POST("fetch_livestreams")
    Call<String> fetch_livestreams(@Body String body);

    /** The content of one article: {"id"}. */
    @POST("get_article_content")
    Call<String> get_article_content(@Body String body);

    /** Every item of a category as a JSON array: {"cat_id", "type"}. */
    @POST("download_articles")
    Call<String> download_articles(@Body String body);

    /** Search with per-type offsets: {"query", "video_offset", "audio_offset", "ebooks_offset", "articles_offset", "sort_query"}. */
    @POST("search")
    Call<String> search(@Body String body);

    /** Counts one view of an ebook or article: {"id", "type"}. */
    @POST("update_views")
    Call<String> update_views(@Body String body);

    /**
     * Downloads a file from an absolute url; a non-null range such as "bytes=2048-" resumes it.
     * Streamed, so the body is read as it arrives.
     */
    @Streaming
    @GET
    Call<ResponseBody> downloadMedia(@Url String url, @Header("Range") String range);
}
