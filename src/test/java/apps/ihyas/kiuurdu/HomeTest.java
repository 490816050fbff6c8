/*
 * Drives MainActivity's Home screen against the stub server and reads its state only through
 * views. It checks each section list's adapter count, whether the content container or the retry
 * panel is visible, and the banner's ViewPager. setUp resets process-wide singletons and keeps the
 * connectivity manager's active network, so online(false) and online(true) can remove and restore
 * it. Each wait goes through TestEnv.idleUntil, which runs the main looper until a condition holds
 * or the time runs out.
 */
package apps.ihyas.kiuurdu;

import static apps.ihyas.kiuurdu.TestEnv.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

import apps.ihyas.kiuurdu.db.PreferenceSettings;

/** Home and its sections, started from MainActivity against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private ConnectivityManager cm;
    private NetworkInfo network;

    @Before
    public void setUp() throws Exception {
        // The reset comes first so this test's activities get their own database and WorkManager.
        // Without it, the offline test could find sections stored by an earlier test and not show
        // the retry panel.
        TestEnv.reset();
        TestEnv.startServer();
        // Both values are taken before any test changes connectivity, so online(true) can put back
        // the very network object the app started with.
        cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        network = cm.getActiveNetworkInfo();
    }

    private void online(boolean on) {
        // A null active network stands for no connection. The network saved in setUp is put back
        // to go online again.
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
    }

    /**
     * Assumes the list exists and already has an adapter; otherwise the call throws, and that
     * error escapes from any idleUntil condition that uses it.
     */
    private static int rows(View home, int id) {
        return ((RecyclerView) home.findViewById(id)).getAdapter().getItemCount();
    }

    private static boolean shown(View home, int id) {
        return home.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The text of view id in the row at position, bound through the row's own adapter. */
    @SuppressWarnings("unchecked")
    private static String text(View home, int list, int position, int id) {
        // Creates and binds a detached holder from the list's own adapter, so any position can be
        // read without layout or scrolling.
        RecyclerView rv = home.findViewById(list);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = rv.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    /**
     * The order matters: startHome compares rows(home) index by index with its counts array.
     */
    private static final int[] LISTS = {R.id.categories, R.id.livestreams, R.id.latest_videos, R.id.latest_audios,
            R.id.trending_videos, R.id.trending_audios, R.id.latest_ebooks, R.id.latest_articles};

    private static int[] rows(View home) {
        return Arrays.stream(LISTS).map(id -> rows(home, id)).toArray();
    }

    private static ViewPager banner(View home) {
        // The pager is the first child of the material_banner group, not the group itself.
        return (ViewPager) ((ViewGroup) home.findViewById(R.id.material_banner)).getChildAt(0);
    }

    /** Starts the app and waits until Home shows the sections of the stub server's data. */
    private static View startHome() throws InterruptedException {
        View home = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.main_container);
        // Entry i is the expected row count of LISTS[i], e.g. 2 categories at index 0 and 6 latest
        // videos at index 2.
        int[] counts = {2, 4, 6, 6, 4, 4, 10, 10};
        // The assertion in finally replaces a bare timeout with the actual counts when they
        // differ. If the counts match but the container or banner condition failed, the timeout
        // error propagates.
        try {
            idleUntil(() -> shown(home, R.id.container) && Arrays.equals(counts, rows(home))
                    && banner(home).getAdapter() != null, 30000);
        } finally {
            assertArrayEquals(counts, rows(home));
        }
        return home;
    }

    /** Every section filled from discover, the banner turns, and a second start offline shows them from Room. */
    @Test
    public void homeShowsEverySectionAndAgainOfflineWithoutARequest() throws Exception {
        View home = startHome();
        assertEquals("Lectures", text(home, R.id.categories, 0, R.id.title));
        ViewPager pager = banner(home);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // Advancing the main looper clock by 5 s runs the banner's delayed turn, moving it from
        // page 0 to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(1, pager.getCurrentItem());

        // The second start is in the same test without reset, so it shares the first start's
        // database while having no network.
        online(false);
        View again = startHome();
        assertEquals(View.GONE, again.findViewById(R.id.info_layout).getVisibility());
        assertEquals(4, banner(again).getAdapter().getCount());
    }

    /** Home's error paths: offline, the server down, then a reply not "ok", show the retry panel; a tap on it fetches once all is back. */
    @Test
    public void offlineOrServerDownShowsTheRetryPanel() throws Exception {
        online(false);
        View home = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.main_container);
        // With no network and an empty database, the retry panel replaces the content.
        idleUntil(() -> shown(home, R.id.info_layout), 10000);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_error),
                ((TextView) home.findViewById(R.id.message)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.container).getVisibility());

        online(true);
        String dataError = RuntimeEnvironment.getApplication().getString(R.string.data_error);
        TextView message = home.findViewById(R.id.message);
        // While this handle is open, every connection goes to a closed port; closing it restores
        // the previous proxy.
        try (AutoCloseable down = TestEnv.serverDown()) {
            // A tap on the panel starts a new fetch; it fails and leaves the panel up with
            // data_error.
            home.findViewById(R.id.info_layout).performClick();
            idleUntil(() -> shown(home, R.id.info_layout) && dataError.contentEquals(message.getText()), 10000);
        }
        // answer() releases the held requests at once, so each fetch gets HTTP 200 with a status
        // other than "ok".
        try (AutoCloseable notOk = new TestEnv.Answers(200, "{\"status\":\"error\"}").answer()) {
            home.findViewById(R.id.info_layout).performClick();
            idleUntil(() -> shown(home, R.id.info_layout) && dataError.contentEquals(message.getText()), 10000);
        }
        // Both handles are closed by now, so requests reach the stub server again and this tap
        // succeeds.
        home.findViewById(R.id.info_layout).performClick();
        idleUntil(() -> shown(home, R.id.container) && rows(home, R.id.latest_videos) == 6, 30000);
        assertEquals(View.GONE, home.findViewById(R.id.info_layout).getVisibility());
    }

    /** The audios section is stored, Home is recreated with only audio sections and the audio categories. */
    @Test
    public void audiosSectionShowsAudioSectionsAndCategories() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View first = controller.get().findViewById(R.id.main_container);
        idleUntil(() -> shown(first, R.id.container) && rows(first, R.id.categories) > 0, 30000);
        assertEquals("Lectures", text(first, R.id.categories, 0, R.id.title));

        MainActivity old = controller.get();
        // Choosing the audios section stores it at once; the check on the next line runs before
        // any idling.
        shadowOf(old).clickMenuItem(R.id.section_audios);
        assertEquals("audios", PreferenceSettings.getAppCurrentSection());
        // The activity is recreated, so the wait needs a new instance whose categories view exists
        // before rows() can be called. Two rows marks the audio categories.
        idleUntil(() -> controller.get() != old && controller.get().findViewById(R.id.categories) != null
                && rows(controller.get().findViewById(R.id.main_container), R.id.categories) == 2, 10000);
        View home = controller.get().findViewById(R.id.main_container);
        assertEquals("Podcasts", text(home, R.id.categories, 0, R.id.title));
        assertEquals("Recitations", text(home, R.id.categories, 1, R.id.title));
        // Sections kept in the audios section.
        for (int id : new int[]{R.id.audios_layout, R.id.trending_audios_layout, R.id.material_banner}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
        // Sections hidden in the audios section.
        for (int id : new int[]{R.id.live_tv_layout, R.id.videos_layout, R.id.trending_videos_layout,
                R.id.ebooks_layout, R.id.articles_layout}) {
            assertEquals(View.GONE, home.findViewById(id).getVisibility());
        }
    }
}
