/*
 * Drives the Articles tab of MainActivity and ArticleActivity, the reader, in Robolectric against
 * the stub server started in setUp. setOnline switches connectivity by setting the
 * ConnectivityManager's active network to null and back, keeping the first real NetworkInfo so it
 * can be restored. Helpers select the tab, force a layout so the RecyclerView binds rows, read
 * stored articles from Room on an executor, and fetch the HTML last loaded into a reader page's
 * WebView. Tests click rows, check the intents those clicks start, and then build the started
 * activities themselves from those intents.
 */
package apps.ihyas.kiuurdu.ui;

import static apps.ihyas.kiuurdu.TestEnv.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import apps.ihyas.kiuurdu.MainActivity;
import apps.ihyas.kiuurdu.R;
import apps.ihyas.kiuurdu.TestEnv;
import apps.ihyas.kiuurdu.db.AppDb;
import apps.ihyas.kiuurdu.db.PreferenceSettings;
import apps.ihyas.kiuurdu.pojo.Articles;
import apps.ihyas.kiuurdu.ui.activities.ArticleActivity;
import apps.ihyas.kiuurdu.ui.fragments.ArticleViewerFragment;

/** The Articles tab and the reader, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class ArticlesTest {
    /**
     * The network that was active at first; null until setOnline first runs.
     */
    private NetworkInfo network;

    @Before
    public void setUp() throws Exception {
        TestEnv.startServer();
        TestEnv.reset();
    }

    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Captured only on the first call, before anything set the network to null, so later calls
        // never record the offline state as the one to restore.
        if (network == null) network = cm.getActiveNetworkInfo();
        // Offline is simulated by having no active network at all.
        shadowOf(cm).setActiveNetworkInfo(online ? network : null);
    }

    /**
     * Selects the Articles item, runs the main looper so the fragment transaction completes, and
     * finds the tab by a tag equal to the menu item id as a string.
     */
    private static RecyclerView articlesTab(MainActivity activity) {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_articles);
        shadowOf(activity.getMainLooper()).idle();
        Fragment tab = activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.nav_articles));
        return tab.requireView().findViewById(R.id.recyclerview);
    }

    /**
     * Runs articlesTablesSearch with a LIKE pattern on a new single-thread executor and waits for
     * it; any failure is rethrown as AssertionError so the helper can be called inside idleUntil
     * lambdas, which cannot throw checked exceptions.
     */
    private static List<Articles> stored(String title) {
        try {
            return Executors.newSingleThreadExecutor().submit(() -> AppDb.getDatabase(RuntimeEnvironment.getApplication())
                    .dataDbInterface().articlesTablesSearch(title)).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Scrolls to the position, then measures and lays out the list at 800 by 2800 pixels, because
     * without a layout pass no view holder is bound and findViewHolderForAdapterPosition returns
     * null.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The page of the reader showing the article: its HTML is in the page's WebView. */
    private static WebView page(ArticleActivity activity, long id) {
        // Matches the fragment whose "article" argument, a JSON string, contains "id":<id>
        // followed by a comma, so asking for id 2 does not match an article with id 24. Fragments
        // without a view are skipped.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ArticleViewerFragment && f.getView() != null
                    && f.requireArguments().getString("article").contains("\"id\":" + id + ",")) {
                return f.requireView().findViewById(R.id.webview);
            }
        }
        throw new AssertionError("no page for article " + id);
    }

    private static String html(WebView webView) {
        // Gives an empty string when nothing was loaded, so contains checks fail with an assertion
        // instead of throwing.
        return shadowOf(webView).getLastLoadDataWithBaseURL() == null ? ""
                : shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    /** The first page, the next on scrolling, stored in Room and listed from it offline; share sends plain text. */
    @Test
    public void articlesTabPagesStoresAndShares() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = articlesTab(activity);
        // The first page fills 20 rows; after a layout, scrolling by 4000 pixels triggers the next
        // page, bringing the total to 26, and all 26 must also reach Room.
        idleUntil(() -> list.getAdapter().getItemCount() == 20, 10000);
        row(list, 0);
        list.scrollBy(0, 4000);
        idleUntil(() -> list.getAdapter().getItemCount() == 26, 10000);
        idleUntil(() -> stored("").size() == 26, 5000);

        // Sharing the first row must start a chooser wrapping a share intent whose subject is the
        // title and whose text starts with the article's first line.
        row(list, 0).findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("The old lamp", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("An old lamp lit the whole street.", share.getStringExtra(Intent.EXTRA_TEXT).split("\n")[0]);

        setOnline(false);
        // A new MainActivity built with no network must still list 20 rows.
        RecyclerView offline = articlesTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        idleUntil(() -> offline.getAdapter().getItemCount() == 20, 5000);
    }

    /** A reply with no body that comes after the user left the screen is dropped. */
    @Test
    public void replyAfterLeavingIsDropped() throws Exception {
        // Answers is closed by try-with-resources, even when leaveBeforeReply fails.
        try (TestEnv.Answers failing = new TestEnv.Answers(500, "")) {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            ((BottomNavigationView) main.get().findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_articles);
            TestEnv.leaveBeforeReply(failing, main, 2);
        }
    }

    /** A tap opens the reader at that article, its stored content renders through ArticleHtml, a swipe shows the next. */
    @Test
    public void tapOpensTheReaderAtThatArticle() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = articlesTab(main);
        idleUntil(() -> list.getAdapter().getItemCount() == 20, 10000);
        // Clicks the title of the third row, position 2, which must start ArticleActivity.
        row(list, 2).findViewById(R.id.title).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), intent.getComponent().getClassName());

        setOnline(false);
        // The reader is built offline, so the content it renders must already be stored; nothing
        // can be fetched.
        ArticleActivity reader = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
        ViewPager pager = reader.findViewById(R.id.article_pager);
        @SuppressWarnings("unchecked")
        List<Articles> shown = PreferenceSettings.getCurrentArticleList();
        Articles tapped = shown.get(pager.getCurrentItem());
        // Position 2 holds article 24, and the page after it holds article 23.
        assertEquals(24, tapped.getId());
        assertEquals(tapped.getTitle(), reader.getTitle().toString());
        WebView webView = page(reader, 24);
        assertTrue(html(webView).contains(tapped.getContent()));
        assertEquals(View.VISIBLE, webView.getVisibility());

        // Moving one page on must update both the activity title and the new page's HTML.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        shadowOf(reader.getMainLooper()).idle();
        Articles next = shown.get(pager.getCurrentItem());
        assertEquals(23, next.getId());
        assertEquals(next.getTitle(), reader.getTitle().toString());
        assertTrue(html(page(reader, 23)).contains(next.getContent()));
    }

    /** An article not yet downloaded shows the error panel offline; the panel retries, fetches, stores and renders. */
    @Test
    public void notDownloadedArticleIsFetchedStoredAndRetried() throws Exception {
        Articles article = new Articles();
        article.setId(3);
        article.setTitle("not downloaded");
        // Empty content makes the reader treat the article as not downloaded.
        article.setContent("");
        PreferenceSettings.setCurrentArticleList(Collections.singletonList(article));
        setOnline(false);
        // The intent carries only the position; the article itself comes from the list set in
        // PreferenceSettings.
        ArticleActivity reader = Robolectric.buildActivity(ArticleActivity.class,
                new Intent().putExtra("position", 0)).setup().get();
        WebView webView = page(reader, 3);
        // The error panel is found in the WebView's parent, so it belongs to the same page.
        View panel = ((View) webView.getParent()).findViewById(R.id.info_layout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("", html(webView));

        // Back online, a click on the panel must fetch the article, show the WebView and hide the
        // panel.
        setOnline(true);
        panel.performClick();
        idleUntil(() -> webView.getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(html(webView).contains("A daily walk strengthens the heart."));
        // The fetched article must then be stored, found by its title, with its downloaded flag
        // set and the fetched content.
        idleUntil(() -> stored("not downloaded").size() == 1, 5000);
        assertTrue(stored("not downloaded").get(0).isDownloaded());
        assertTrue(stored("not downloaded").get(0).getContent().contains("A daily walk strengthens the heart."));
    }
}
