/*
 * Opens CategoriesActivity with a Categories object passed as JSON in the "category" extra, and
 * checks the header, the type-specific content fragment, the sub-category chips, paging and the
 * download menu. open builds the activity and waits until the list has the expected number of rows
 * and at least one chip exists. Room queries go through db, on one executor shared by the class,
 * so they run one at a time off the main thread. Offline cases set the active network to null and
 * open a new activity, expecting rows and chips that earlier online steps stored.
 */
package apps.ihyas.kiuurdu.ui;

import static apps.ihyas.kiuurdu.TestEnv.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import apps.ihyas.kiuurdu.MainActivity;
import apps.ihyas.kiuurdu.R;
import apps.ihyas.kiuurdu.TestEnv;
import apps.ihyas.kiuurdu.db.AppDb;
import apps.ihyas.kiuurdu.db.DataInterfaceDao;
import apps.ihyas.kiuurdu.db.PreferenceSettings;
import apps.ihyas.kiuurdu.pojo.Categories;
import apps.ihyas.kiuurdu.ui.activities.CategoriesActivity;
import apps.ihyas.kiuurdu.ui.fragments.CategoriesArticleFragment;
import apps.ihyas.kiuurdu.ui.fragments.CategoriesEbooksFragment;
import apps.ihyas.kiuurdu.ui.fragments.CategoriesMediaFragment;

/** Opening a category and downloading a whole category, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {
    /**
     * Shared by every test in the class, so queries run in the order they are submitted.
     */
    private static final ExecutorService DB = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        TestEnv.startServer();
    }

    /** Runs a query off the main thread, as Room requires. */
    private static <T> T db(Callable<T> query) {
        // Checked exceptions become AssertionError so db can be called inside idleUntil lambdas.
        try {
            return DB.submit(query).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static DataInterfaceDao dao() {
        return AppDb.getDatabase(RuntimeEnvironment.getApplication()).dataDbInterface();
    }

    private static RecyclerView list(CategoriesActivity activity) {
        // The list is searched inside the container, so only the content fragment's RecyclerView
        // is found.
        return activity.findViewById(R.id.container).findViewById(R.id.recyclerview);
    }

    private static int rows(CategoriesActivity activity) {
        return list(activity).getAdapter().getItemCount();
    }

    private static ChipGroup chips(CategoriesActivity activity) {
        return activity.findViewById(R.id.chip_group);
    }

    /**
     * Matches a chip by its exact text; a missing title fails with that title in the message.
     */
    private static Chip chip(CategoriesActivity activity, String title) {
        ChipGroup group = chips(activity);
        for (int i = 0; i < group.getChildCount(); i++) {
            Chip chip = (Chip) group.getChildAt(i);
            if (chip.getText().toString().equals(title)) return chip;
        }
        throw new AssertionError("no chip " + title);
    }

    /** Scrolls the list down to its end, as a user does to see the next page. */
    private static void scrollDown(CategoriesActivity activity) {
        // Lays the list out at 400 by 800 pixels so it has a size, then scrolls by 100000 pixels
        // so the scroll reaches the last row whatever the row count.
        RecyclerView rv = list(activity);
        rv.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 400, 800);
        rv.scrollBy(0, 100000);
    }

    private static Fragment content(CategoriesActivity activity) {
        // The fragment now in the container, used to check which fragment the category's type
        // selected.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Serializes the category with Gson into the "category" extra, the same extra the Home row's
     * intent carries.
     */
    private static Intent intent(long id, String title, String type, int count) {
        Categories category = new Categories();
        category.setId(id);
        category.setTitle(title);
        category.setType(type);
        category.setMedia_count(count);
        return new Intent(RuntimeEnvironment.getApplication(), CategoriesActivity.class)
                .putExtra("category", new Gson().toJson(category));
    }

    private static CategoriesActivity open(Intent intent, int rows) throws InterruptedException {
        CategoriesActivity activity = Robolectric.buildActivity(CategoriesActivity.class, intent).setup().get();
        // Both a row count and at least one chip are required, with a limit of 30000, so callers
        // can inspect chips at once.
        idleUntil(() -> rows(activity) == rows && chips(activity).getChildCount() > 0, 30000);
        return activity;
    }

    /**
     * A tap in Home's row opens the category with its header, chips and first page; scrolling loads the
     * last page and then no more; a chip shows its sub-category; offline the rows and chips come from Room.
     */
    @Test
    public void articleCategoryFromHomePagesFiltersAndWorksOffline() throws Exception {
        // With the section set to "articles", the test expects Home's categories row to hold two
        // items.
        PreferenceSettings.setAppCurrentSection("articles");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView row = main.findViewById(R.id.categories);
        idleUntil(() -> row.getAdapter().getItemCount() == 2, 30000);
        // A layout pass is needed before the first view holder exists to be clicked.
        row.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        row.layout(0, 0, 1000, 600);
        row.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itm_holder).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoriesActivity.class.getName(), intent.getComponent().getClassName());
        // The tapped category is id 7, which the DAO queries below use.
        assertEquals(7, new Gson().fromJson(intent.getStringExtra("category"), Categories.class).getId());

        CategoriesActivity activity = open(intent, 20);
        assertEquals("Columns", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // The count line is the media count, 22, followed by the localized word for articles.
        assertEquals("22 " + activity.getString(R.string.articles),
                ((TextView) activity.findViewById(R.id.media_count)).getText().toString());
        assertTrue(content(activity) instanceof CategoriesArticleFragment);
        // Category 7 has three chips, among them "Education" and "Health".
        assertEquals(3, chips(activity).getChildCount());

        // The first scroll loads the last 2 rows, 20 to 22; the second scroll adds none because
        // the total is 22.
        scrollDown(activity);
        idleUntil(() -> rows(activity) == 22, 30000);
        scrollDown(activity);
        assertEquals(22, rows(activity));

        // The Education sub-category alone holds 8 rows.
        chip(activity, "Education").performClick();
        idleUntil(() -> rows(activity) == 8, 30000);
        // Sub-categories 401, 402 and 403 of category 7 must together hold all 22 stored articles,
        // so every article was stored with its sub-category.
        idleUntil(() -> db(() -> dao().getAllArticlesByTypeAndCategoryandSub(7, 401).size()
                + dao().getAllArticlesByTypeAndCategoryandSub(7, 402).size()
                + dao().getAllArticlesByTypeAndCategoryandSub(7, 403).size()) == 22, 10000);
        // With no active network, the next activity opens offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Offline all 22 stored rows come back, not just the 20 of the first online page.
        CategoriesActivity offline = open(intent, 22);
        assertEquals(3, chips(offline).getChildCount());
        chip(offline, "Health").performClick();
        // Health lists 7 of the stored rows.
        idleUntil(() -> rows(offline) == 7, 10000);
    }

    /** By type: books get the ebooks fragment and its paging, videos the media fragment and its chips. */
    @Test
    public void booksAndVideosGetTheirFragments() throws Exception {
        // Books category 5 also shows 20 rows first and 22 after a scroll.
        CategoriesActivity books = open(intent(5, "Urdu Literature", "books", 22), 20);
        assertTrue(content(books) instanceof CategoriesEbooksFragment);
        scrollDown(books);
        idleUntil(() -> rows(books) == 22, 30000);

        // The videos category shows all 4 rows at once, and its count line uses the word for
        // videos.
        CategoriesActivity videos = open(intent(1, "Lectures", "videos", 4), 4);
        assertTrue(content(videos) instanceof CategoriesMediaFragment);
        assertEquals("4 " + videos.getString(R.string.videos),
                ((TextView) videos.findViewById(R.id.media_count)).getText().toString());
        // The Tafsir chip narrows the videos to 2.
        chip(videos, "Tafsir").performClick();
        idleUntil(() -> rows(videos) == 2, 30000);
    }

    /** A category's list is filled again when its view is made anew while its fragment stays. */
    @Test
    public void listIsFilledAgainWhenItsViewIsRemade() throws Exception {
        // One category of each type, paired by index with the size of its first page.
        Intent[] categories = {intent(7, "Columns", "articles", 22), intent(5, "Urdu Literature", "books", 22),
                intent(1, "Lectures", "videos", 4)};
        int[] firstPages = {20, 20, 4};
        for (int i = 0; i < categories.length; i++) {
            CategoriesActivity activity = open(categories[i], firstPages[i]);
            FragmentManager fragments = activity.getSupportFragmentManager();
            Fragment shown = content(activity);
            // Detaching and attaching recreates the fragment's view while keeping the fragment;
            // commitNow applies each step before the next starts.
            fragments.beginTransaction().detach(shown).commitNow();
            fragments.beginTransaction().attach(shown).commitNow();
            // Copied into a local because the lambda needs an effectively final value and i
            // changes each pass.
            int rows = firstPages[i];
            idleUntil(() -> rows(activity) == rows, 30000);
        }
    }

    /** A reply with no body that comes after the user left the category is dropped, for articles and books. */
    @Test
    public void replyAfterLeavingIsDropped() throws Exception {
        // Each pass opens and closes its own Answers, for the articles and then the books
        // category.
        for (Intent category : new Intent[]{intent(7, "Columns", "articles", 22), intent(5, "Urdu Literature", "books", 22)}) {
            try (TestEnv.Answers failing = new TestEnv.Answers(500, "")) {
                TestEnv.leaveBeforeReply(failing, Robolectric.buildActivity(CategoriesActivity.class, category).setup(), 1);
            }
        }
    }

    /** A download that ends after the user left the category is stored, with no dialog on the gone screen. */
    @Test
    public void downloadEndingAfterLeavingIsStoredWithoutADialog() throws Exception {
        // The controller is kept so the activity can be destroyed while the download is under way.
        ActivityController<CategoriesActivity> controller =
                Robolectric.buildActivity(CategoriesActivity.class, intent(7, "Columns", "articles", 22)).setup();
        CategoriesActivity activity = controller.get();
        idleUntil(() -> rows(activity) == 20, 30000);
        // Within this block the test waits for one request, destroys the activity, and only then
        // calls answer, so the reply arrives after leaving.
        try (TestEnv.Answers answers = new TestEnv.Answers(200, "[]")) {
            activity.onOptionsItemSelected(((Toolbar) activity.findViewById(R.id.anim_toolbar)).getMenu()
                    .findItem(R.id.download_article));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idleUntil(() -> answers.requests.get() == 1, 10000);
            // The dialog showing when the activity is left; no newer dialog may appear after it.
            Dialog started = ShadowDialog.getLatestDialog();
            controller.pause().stop().destroy();
            answers.answer();
            // Category 7 must be marked downloaded in Room although its activity is gone.
            idleUntil(() -> db(() -> dao().getCategory(7) != null && dao().getCategory(7).isDownloaded()), 10000);
            // The sleep and one more idleUntil with an always-true condition give a late dialog
            // time to be posted and run before the check.
            Thread.sleep(200);
            idleUntil(() -> true, 0);
            assertSame(started, ShadowDialog.getLatestDialog());
        }
    }

    /**
     * The download menu stores the whole category, marks it downloaded, and rebuilds the list from Room;
     * offline, a chip lists its sub-category's downloaded articles.
     */
    @Test
    public void downloadStoresTheCategoryAndRebuildsFromRoom() throws Exception {
        CategoriesActivity activity = open(intent(7, "Columns", "articles", 22), 20);
        MenuItem item = ((Toolbar) activity.findViewById(R.id.anim_toolbar)).getMenu().findItem(R.id.download_article);
        // Before the download, the menu shows the green download icon.
        assertEquals(R.drawable.icons_download_green, shadowOf(item.getIcon()).getCreatedFromResId());
        activity.onOptionsItemSelected(item);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Waits for both the success message in the latest dialog and the downloaded flag in Room.
        idleUntil(() -> {
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            return message != null && message.getText().toString().equals(activity.getString(R.string.download_success_hint))
                    && db(() -> dao().getCategory(7) != null && dao().getCategory(7).isDownloaded());
        }, 30000);
        // The icon switches to the downloaded one, while the list still holds the 20 online rows
        // until the dialog is confirmed.
        assertEquals(R.drawable.downloaded_icon_png, shadowOf(item.getIcon()).getCreatedFromResId());
        assertEquals(20, rows(activity));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the success dialog rebuilds the list from Room with all 22 articles.
        idleUntil(() -> rows(activity) == 22, 10000);

        // Offline, the downloaded articles keep their sub-categories.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Offline, the 22 downloaded rows come back and Health still lists 7 of them.
        CategoriesActivity offline = open(intent(7, "Columns", "articles", 22), 22);
        chip(offline, "Health").performClick();
        idleUntil(() -> rows(offline) == 7, 10000);
    }
}
