/*
 * Walks one playlist flow through the UI. A Home video's options menu opens AddPlaylistActivity,
 * which either creates a named playlist or adds to an existing one, and Home's playlists row
 * updates its title and media count. Opening the playlist starts PlaylistActivity, whose rows play
 * through an ACTION_VIEW intent and whose options menu removes a media from that playlist while a
 * second playlist holding the same media keeps its count. Rows are bound with LiveStreamsTest.row,
 * and counts are polled with idleUntil because they change after the click returns.
 */
package apps.ihyas.kiuurdu.ui;

import static apps.ihyas.kiuurdu.TestEnv.idleUntil;
import static apps.ihyas.kiuurdu.ui.LiveStreamsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import apps.ihyas.kiuurdu.MainActivity;
import apps.ihyas.kiuurdu.R;
import apps.ihyas.kiuurdu.TestEnv;
import apps.ihyas.kiuurdu.ui.activities.AddPlaylistActivity;
import apps.ihyas.kiuurdu.ui.activities.PlaylistActivity;

/**
 * Home's options -> AddPlaylistActivity -> Home's playlists row -> PlaylistActivity, which plays its media
 * and removes one from this playlist only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class PlaylistsTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts with the stub server running and TestEnv reset, since playlists
        // created here would otherwise be in place for the next test.
        TestEnv.startServer();
        TestEnv.reset();
    }

    /** Picks "add to playlist" in the options of a Home video and opens the screen it starts. */
    private static AddPlaylistActivity addToPlaylist(MainActivity activity, RecyclerView videos, int position) {
        row(videos, position).findViewById(R.id.options).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // From Home, remove-from-playlist is hidden. The add item is fired through the shadow's
        // listener because the popup gets no real touch in the test.
        assertFalse(popup.getMenu().findItem(R.id.media_remove_from_playlist).isVisible());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.media_add_to_playlist));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(AddPlaylistActivity.class, intent).setup().get();
    }

    @Test
    public void mediaAddedToANewPlaylistShowsInHomeAndPlaysFromIt() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView videos = activity.findViewById(R.id.latest_videos);
        // Home lists six latest videos from the server before any of them is used.
        idleUntil(() -> videos.getAdapter().getItemCount() == 6, 10000);

        AddPlaylistActivity add = addToPlaylist(activity, videos, 0);
        ((EditText) add.findViewById(R.id.playlist_name)).setText("Friday");
        add.findViewById(R.id.create_playlist).performClick();
        // Creating the playlist finishes AddPlaylistActivity right away.
        assertTrue(add.isFinishing());

        RecyclerView playlists = activity.findViewById(R.id.playlists);
        // The new playlist appears as one row. Its count is polled separately because it can fill
        // in after the row itself does.
        idleUntil(() -> playlists.getAdapter().getItemCount() == 1, 5000);
        TextView count = row(playlists, 0).findViewById(R.id.media_count);
        idleUntil(() -> "1".equals(count.getText().toString()), 5000);
        assertEquals("Friday", ((TextView) row(playlists, 0).findViewById(R.id.title)).getText().toString());

        // A second add shows the one existing playlist, and clicking it adds video 2 there instead
        // of creating a new playlist, so the count goes to 2.
        AddPlaylistActivity second = addToPlaylist(activity, videos, 2);
        RecyclerView existing = second.findViewById(R.id.playlists_list);
        idleUntil(() -> existing.getAdapter().getItemCount() == 1, 5000);
        row(existing, 0).performClick();
        idleUntil(() -> "2".equals(((TextView) row(playlists, 0).findViewById(R.id.media_count)).getText().toString()), 5000);

        row(playlists, 0).findViewById(R.id.itm_holder).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        PlaylistActivity playlist = Robolectric.buildActivity(PlaylistActivity.class, intent).setup().get();
        RecyclerView media = playlist.findViewById(R.id.playlist_media);
        idleUntil(() -> media.getAdapter().getItemCount() == 2, 5000);
        // The media row at position 1 plays by starting an ACTION_VIEW intent whose data is that
        // file's URL on the stub server.
        View first = row(media, 1);
        assertEquals("Tafsir of Surah Al-Fatiha", ((TextView) first.findViewById(R.id.title)).getText().toString());
        first.findViewById(R.id.itm_holder).performClick();
        Intent play = shadowOf(playlist).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("http://127.0.0.1:8089/files/video-1.mp4", play.getDataString());

        // Video 0 also goes into a second playlist, Saturday, so the removal below can be shown to
        // touch one playlist only.
        AddPlaylistActivity other = addToPlaylist(activity, videos, 0);
        ((EditText) other.findViewById(R.id.playlist_name)).setText("Saturday");
        other.findViewById(R.id.create_playlist).performClick();
        idleUntil(() -> playlists.getAdapter().getItemCount() == 2, 5000);

        // The view kept in first is reused. Inside a playlist the menu hides add and shows
        // bookmark, and remove drops the media from Friday only: the media list goes to 1, and
        // both playlists end with count 1 (Friday 2 to 1, Saturday 1).
        first.findViewById(R.id.options).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu options = popup.getMenu();
        assertFalse(options.findItem(R.id.media_add_to_playlist).isVisible());
        assertTrue(options.findItem(R.id.media_bookmark).isVisible());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(options.findItem(R.id.media_remove_from_playlist));
        idleUntil(() -> media.getAdapter().getItemCount() == 1, 5000);
        assertEquals("Saturday", ((TextView) row(playlists, 1).findViewById(R.id.title)).getText().toString());
        idleUntil(() -> "1".equals(((TextView) row(playlists, 0).findViewById(R.id.media_count)).getText().toString())
                && "1".equals(((TextView) row(playlists, 1).findViewById(R.id.media_count)).getText().toString()), 5000);
    }
}
