/*
 * Exercises SearchActivity, opened from MainActivity's search action. A query submitted in its
 * SearchView fills one list where view type 0 is a video or audio row, 1 an ebook and 2 an
 * article. Matches are highlighted, further pages load on scroll, and chips filter by type. open
 * builds the activity and keeps its list; submit sets and submits the query; only and mediaRow are
 * conditions that idleUntil polls. Other tests drop a failing reply after the screen is left, and
 * search rows stored in Room when no network is active.
 */
package apps.ihyas.kiuurdu.ui;

import static apps.ihyas.kiuurdu.TestEnv.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import apps.ihyas.kiuurdu.MainActivity;
import apps.ihyas.kiuurdu.R;
import apps.ihyas.kiuurdu.TestEnv;
import apps.ihyas.kiuurdu.db.AppDb;
import apps.ihyas.kiuurdu.db.DataInterfaceDao;
import apps.ihyas.kiuurdu.db.PreferenceSettings;
import apps.ihyas.kiuurdu.pojo.Articles;
import apps.ihyas.kiuurdu.pojo.Ebooks;
import apps.ihyas.kiuurdu.pojo.Media;
import apps.ihyas.kiuurdu.ui.activities.ArticleActivity;
import apps.ihyas.kiuurdu.ui.activities.SearchActivity;

/** Search from MainActivity's action, online against the stub server and offline through Room. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class SearchTest {
    /**
     * Set by open or assigned directly by a test; the helpers below read them, so one of these
     * must happen before any helper is used.
     */
    private SearchActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestEnv.startServer();
        TestEnv.reset();
    }

    private void open(Intent intent) {
        activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.recyclerview);
    }

    private void submit(String query) {
        ((SearchView) activity.findViewById(R.id.search_view)).setQuery(query, true);
    }

    private void chip(int index) {
        ((ViewGroup) activity.findViewById(R.id.chip_group)).getChildAt(index).performClick();
    }

    /**
     * True only when the list is visible and holds exactly count rows, all of viewType. For
     * example, only(20, 1) after the ebook chip means a full first page of 20 ebooks and nothing
     * else.
     */
    private boolean only(int count, int viewType) {
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        if (adapter.getItemCount() != count || list.getVisibility() != View.VISIBLE) return false;
        for (int i = 0; i < count; i++) if (adapter.getItemViewType(i) != viewType) return false;
        return true;
    }

    private boolean mediaRow(String type) {
        // Also needs position 0 to be bound, so it stays false until layout has run, not just
        // until the adapter fills.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        return only(1, 0) && row != null
                && type.equals(((TextView) row.itemView.findViewById(R.id.media_type)).getText().toString());
    }

    private TextView title(int position) {
        // Reads the title of a row that is already bound; callers wait for its holder first.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title);
    }

    /** Query "a": 5 videos, 5 audios, 22 ebooks, 18 articles on the server, 20 of a type per page. */
    @Test
    public void searchListsHighlightsPagesFiltersAndOpensAnArticle() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_search);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        open(intent);

        submit("a");
        // Submitting also stores the query in PreferenceSettings.
        assertEquals("a", PreferenceSettings.get_search_query());
        // 48 = 5 videos + 5 audios + the first 20 of 22 ebooks + all 18 articles.
        idleUntil(() -> list.getAdapter().getItemCount() == 48 && list.findViewHolderForAdapterPosition(0) != null, 15000);
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // Rows follow type order: positions 0 to 9 are media, 10 to 29 ebooks, 30 to 47 articles.
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(1, adapter.getItemViewType(10));
        assertEquals(2, adapter.getItemViewType(30));
        // A matched title comes back as Spanned with at least one ForegroundColorSpan.
        CharSequence text = title(0).getText();
        assertTrue(text instanceof Spanned
                && ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class).length > 0);

        // A next page that fails takes its loading row away, and is asked for again.
        int errors = ShadowLog.getLogsForTag("error").size();
        // The error log count is taken first; scrolling to the end with the server down fails the
        // next page, and the wait ends when a new "error" log appears. The count back at 48 shows
        // the loading row was removed.
        try (AutoCloseable down = TestEnv.serverDown()) {
            list.scrollBy(0, 1000000);
            idleUntil(() -> ShadowLog.getLogsForTag("error").size() > errors, 15000);
        }
        assertEquals(48, adapter.getItemCount());
        // Scrolling away and back to the end asks again. The last 2 ebooks are appended, giving 50
        // with an ebook at 49, and each type's offset then equals its total: 5, 5, 22, 18.
        list.scrollBy(0, -1000);
        list.scrollBy(0, 1000000);
        idleUntil(() -> adapter.getItemCount() == 50 && adapter.getItemViewType(49) == 1, 15000);
        assertEquals(Arrays.asList(5, 5, 22, 18), Arrays.asList(PreferenceSettings.get_video_search_offset(),
                PreferenceSettings.get_audio_search_offset(), PreferenceSettings.get_ebook_search_offset(),
                PreferenceSettings.get_article_search_offset()));

        // The two ebooks were appended after position 47, so 47 still holds the last article.
        idleUntil(() -> list.findViewHolderForAdapterPosition(47) != null, 5000);
        TextView article = title(47);
        article.performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), reader.getComponent().getClassName());
        // Opening an article stores all 18 found articles as the current list and passes an index
        // into it as "position", which must land on the clicked title.
        List<Articles> stored = PreferenceSettings.getCurrentArticleList();
        assertEquals(18, stored.size());
        assertEquals(article.getText().toString(), stored.get(reader.getIntExtra("position", -1)).getTitle());

        chip(3);
        // Chip 3 leaves only the first 20 ebooks.
        idleUntil(() -> only(20, 1), 15000);

        // A query with no match shows info_layout with the no_data message.
        submit("zzqx");
        View info = activity.findViewById(R.id.info_layout);
        idleUntil(() -> info.getVisibility() == View.VISIBLE, 15000);
        assertEquals(activity.getString(R.string.no_data), ((TextView) activity.findViewById(R.id.message)).getText().toString());
    }

    /** A reply with no body that comes after the user left the screen is dropped. */
    @Test
    public void replyAfterLeavingIsDropped() throws Exception {
        // Replies are status 500 with an empty body only inside this try block.
        try (TestEnv.Answers failing = new TestEnv.Answers(500, "")) {
            ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class).setup();
            activity = search.get();
            submit("a");
            TestEnv.leaveBeforeReply(failing, search, 1);
        }
    }

    /** Offline, the query and each type's chip find the rows stored in Room. */
    @Test
    public void offlineSearchFindsStoredRowsOfEachType() throws Exception {
        DataInterfaceDao dao = AppDb.getDatabase(RuntimeEnvironment.getApplication()).dataDbInterface();
        // The rows are inserted on a separate thread and get() waits for it, because Room by
        // default refuses database work on the main thread.
        Executors.newSingleThreadExecutor().submit(() -> {
            dao.insertAllMedia(Arrays.asList(media(1, "video"), media(2, "audio")));
            Ebooks ebook = new Ebooks();
            ebook.setId(3);
            ebook.setTitle("Surah guide");
            ebook.setFile_link("guide.pdf");
            dao.insertAllEbooks(Arrays.asList(ebook));
            Articles article = new Articles();
            article.setId(4);
            article.setTitle("Reading Surah daily");
            article.setContent("text");
            dao.insertArticle(article);
        }).get();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the search reads Room. "surah" matches all four stored titles,
        // so the match ignores case.
        shadowOf(cm).setActiveNetworkInfo(null);
        open(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));

        submit("surah");
        idleUntil(() -> list.getAdapter().getItemCount() == 4, 10000);
        // Chips 1 to 4 narrow the list to video, audio, ebook and article, one row each.
        chip(1);
        idleUntil(() -> mediaRow("video"), 10000);
        chip(2);
        idleUntil(() -> mediaRow("audio"), 10000);
        chip(3);
        idleUntil(() -> only(1, 1), 10000);
        chip(4);
        idleUntil(() -> only(1, 2), 10000);
    }

    private static Media media(long id, String type) {
        Media media = new Media();
        media.setId(id);
        media.setMedia_type(type);
        // Titles such as "Surah video 1" make each media row match the query.
        media.setTitle("Surah " + type + " " + id);
        return media;
    }
}
