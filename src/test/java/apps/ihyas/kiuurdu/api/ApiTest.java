/*
 * Sends real requests through the app's Retrofit services to the stub server. The client from
 * StringApiClient.createHttpServiceWithToken returns a JSON string, which JsonParser turns into
 * Ebooks and SubCategories for one category page by page. The service from
 * ApiClient.createHttpService downloads a media file, whole and with a byte range.
 */
package apps.ihyas.kiuurdu.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import apps.ihyas.kiuurdu.TestEnv;
import apps.ihyas.kiuurdu.pojo.Ebooks;
import apps.ihyas.kiuurdu.pojo.SubCategories;
import apps.ihyas.kiuurdu.utils.JsonParser;

import okhttp3.ResponseBody;
import retrofit2.Response;

/** A request through the app's clients to the stub server, and its answer through JsonParser. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    @Before
    public void setUp() throws Exception {
        // Returns at once when something already listens on the port, so repeated setUp calls
        // start the server only once.
        TestEnv.startServer();
    }

    /** Category 5 holds 22 ebooks: page 0 gives 20 and the sub-categories, page 1 the last 2; a ranged download gives the tail. */
    @Test
    public void categoryEbooksPagesAndRangedDownload() throws Exception {
        NetworkService service = StringApiClient.createHttpServiceWithToken(NetworkService.class, RuntimeEnvironment.getApplication());
        // The request body is a JSON string naming category, sub-category and zero-based page.
        JSONObject first = new JSONObject(service.fetch_category_ebooks("{\"category\":5,\"sub\":0,\"page\":0}").execute().body());
        List<Ebooks> ebooks = JsonParser.getEbooks(first.getJSONArray("ebooks"));
        assertEquals(20, ebooks.size());
        assertEquals(5, ebooks.get(0).getCategory_id());
        assertFalse(first.getBoolean("isLastPage"));
        // The second argument is the parent category id given to each parsed sub-category.
        List<SubCategories> subs = JsonParser.getSubCategories(first.getJSONArray("subcategories"), 5);
        assertEquals(3, subs.size());
        assertEquals(301, subs.get(0).getId());

        JSONObject second = new JSONObject(service.fetch_category_ebooks("{\"category\":5,\"sub\":0,\"page\":1}").execute().body());
        assertEquals(2, JsonParser.getEbooks(second.getJSONArray("ebooks")).size());
        assertTrue(second.getBoolean("isLastPage"));

        NetworkService files = ApiClient.createHttpService(NetworkService.class);
        String url = ebooks.get(0).getFile_link();
        // A null range asks for the whole file, which is the reference for the ranged read.
        byte[] whole = files.downloadMedia(url, null).execute().body().bytes();
        // "bytes=100-" is an open range from offset 100 to the end. It must come back as 206, with
        // a body equal to whole[100..]: for a 1000-byte file, that is the last 900 bytes.
        Response<ResponseBody> tail = files.downloadMedia(url, "bytes=100-").execute();
        assertEquals(206, tail.code());
        assertArrayEquals(Arrays.copyOfRange(whole, 100, whole.length), tail.body().bytes());
    }
}
