package apps.ihyas.kiuurdu.ui;

import static apps.ihyas.kiuurdu.TestEnv.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import apps.ihyas.kiuurdu.MainActivity;
import apps.ihyas.kiuurdu.R;
import apps.ihyas.kiuurdu.TestEnv;
import apps.ihyas.kiuurdu.db.PreferenceSettings;
import apps.ihyas.kiuurdu.pojo.Livestreams;
import apps.ihyas.kiuurdu.pojo.UserData;
import apps.ihyas.kiuurdu.ui.activities.LiveStreamsPlayer;
import apps.ihyas.kiuurdu.ui.activities.SubscriptionActivity;

/** The Live TV tab's grid from fetch_livestreams, its subscription check, and LiveStreamsPlayer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class LiveStreamsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, because the tests below write PreferenceSettings and change the
        // active network and depend on starting from what startServer and reset set up.
        TestEnv.startServer();
        TestEnv.reset();
    }

    /** Opens the Live TV tab of a new MainActivity and waits until its grid has rows. */
    private static RecyclerView liveGrid(MainActivity activity) throws InterruptedException {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_live);
        // A one-element array lets the lambda given to idleUntil hand the found grid back, since a
        // lambda cannot assign a captured local variable.
        RecyclerView[] grid = new RecyclerView[1];
        // The tab is looked up by the tag String.valueOf(R.id.nav_live) and has no view until its
        // transaction runs, so the check returns false until both exist. It passes once the
        // adapter has any item, which also covers the single no-data row of the offline test.
        idleUntil(() -> {
            Fragment tab = activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.nav_live));
            if (tab == null || tab.getView() == null) return false;
            grid[0] = tab.getView().findViewById(R.id.categories);
            return grid[0].getAdapter().getItemCount() > 0;
        }, 10000);
        return grid[0];
    }

    /**
     * Scrolls, then measures and lays out at exactly 1200x2400 pixels so the RecyclerView binds a
     * holder for the position. Without a layout pass there is nothing drawn in the test and
     * findViewHolderForAdapterPosition can return null. PlaylistsTest imports this helper.
     */
    static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1200, 2400);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(RecyclerView rv, int position) {
        // Clicks the row's title view, not its itm_holder, which is what the grid and the player's
        // other_streams list react to in these tests.
        row(rv, position).findViewById(R.id.title).performClick();
    }

    @Test
    public void freeStreamPlaysSwitchesAndGoesFullScreen() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = liveGrid(activity);
        // The server returns four streams; the player later lists the other three.
        assertEquals(4, grid.getAdapter().getItemCount());
        row(grid, 0).findViewById(R.id.itm_holder).performClick();
        // The player's intent carries the picked stream under "livestreams" and all four under
        // "playlists", both as JSON strings.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveStreamsPlayer.class.getName(), intent.getComponent().getClassName());
        assertEquals("Madani Channel", new Gson().fromJson(intent.getStringExtra("livestreams"), Livestreams.class).getTitle());
        assertEquals(4, new Gson().fromJson(intent.getStringExtra("playlists"), Livestreams[].class).length);

        LiveStreamsPlayer player = Robolectric.buildActivity(LiveStreamsPlayer.class, intent).setup().get();
        VideoView video = player.findViewById(R.id.video_view);
        // The player starts on the picked stream, and other_streams leaves that one out: 4 minus 1
        // gives 3.
        assertEquals("http://127.0.0.1:8089/files/live-1.mp4", shadowOf(video).getVideoURIString());
        RecyclerView others = player.findViewById(R.id.other_streams);
        assertEquals(3, others.getAdapter().getItemCount());
        // Tapping the first remaining stream reuses the same VideoView, switching its URI to
        // live-2 and its title to Quran Radio.
        tap(others, 0);
        assertEquals("http://127.0.0.1:8089/files/live-2.mp4", shadowOf(video).getVideoURIString());
        assertEquals("Quran Radio", ((TextView) player.findViewById(R.id.stream_title)).getText().toString());

        // full_screen toggles. The first click hides the title and requests sensor landscape, and
        // the second click shows the title again.
        player.findViewById(R.id.full_screen).performClick();
        assertEquals(View.GONE, player.findViewById(R.id.stream_title).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.getRequestedOrientation());
        player.findViewById(R.id.full_screen).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.stream_title).getVisibility());
    }

    @Test
    public void streamNotFreeNeedsASubscriptionAndBlockedUsersGetNothing() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = liveGrid(activity);
        // Row 2 is not free, so with no subscription no activity starts and an alert with
        // subscribe_alert_livetv appears instead.
        tap(grid, 2);
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.subscribe_alert_livetv),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A condition that is already true with a zero wait gives queued work a chance to run
        // before the started SubscriptionActivity is checked.
        idleUntil(() -> true, 0);
        assertEquals(SubscriptionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Logged in, subscribed and expiring one day from now (86400000 ms) is enough for the same
        // tap on row 2 to start the player.
        PreferenceSettings.setIsUserLoggedIn(true);
        PreferenceSettings.setIsUserSubscribed(true);
        PreferenceSettings.setUserSubscriptionExpiryDate(System.currentTimeMillis() + 86400000L);
        tap(grid, 2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("Urdu News Live", new Gson().fromJson(intent.getStringExtra("livestreams"), Livestreams.class).getTitle());

        // Once the stored user is marked blocked, even free row 0 starts nothing.
        UserData blocked = new UserData();
        blocked.setBlocked(true);
        PreferenceSettings.setUserData(blocked);
        tap(grid, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void offlineOrUnreachableServerShowsTheNoDataRow() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Clearing the active network info makes the app see no connection. The grid still gets
        // one row, the no-data message, and the refresh spinner must have stopped.
        shadowOf(cm).setActiveNetworkInfo(null);
        RecyclerView offline = liveGrid(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertNoDataRow(offline);
        assertFalse(((SwipeRefreshLayout) offline.getParent()).isRefreshing());

        // The network is restored so that the server being down is the only cause of the no-data
        // row. The server is down only inside the try block.
        shadowOf(cm).setActiveNetworkInfo(network);
        try (AutoCloseable down = TestEnv.serverDown()) {
            assertNoDataRow(liveGrid(Robolectric.buildActivity(MainActivity.class).setup().get()));
        }
    }

    private static void assertNoDataRow(RecyclerView grid) {
        // Exactly one row, and its message view shows no_data.
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_data),
                ((TextView) row(grid, 0).findViewById(R.id.message)).getText().toString());
    }
}
