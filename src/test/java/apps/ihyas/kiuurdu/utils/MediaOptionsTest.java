/*
 * Robolectric tests that drive the latest-videos list of MainActivity by tapping rows and picking
 * items from each row's options popup, then check the started intents, dialogs, toasts, bookmarks
 * list, playing queue and downloaded files. setUp starts the test server, resets shared state and
 * waits for six list items before any test touches a row. row() forces a layout so view holders
 * exist, and tapVideo and pickOption act on those views. Asynchronous results are waited for with
 * idleUntil, either directly or through await, which observes LiveData until a condition holds.
 * The download test also listens on LocalMessageManager for reload messages and compares the
 * written files with the served file's bytes.
 */
package apps.ihyas.kiuurdu.utils;

import static apps.ihyas.kiuurdu.TestEnv.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import apps.ihyas.kiuurdu.App;
import apps.ihyas.kiuurdu.MainActivity;
import apps.ihyas.kiuurdu.R;
import apps.ihyas.kiuurdu.TestEnv;
import apps.ihyas.kiuurdu.db.DataViewModel;
import apps.ihyas.kiuurdu.db.PreferenceSettings;
import apps.ihyas.kiuurdu.libs.localmessagemanager.LocalMessageCallback;
import apps.ihyas.kiuurdu.libs.localmessagemanager.LocalMessageManager;
import apps.ihyas.kiuurdu.pojo.Download;
import apps.ihyas.kiuurdu.pojo.Media;
import apps.ihyas.kiuurdu.pojo.Playing_Videos;
import apps.ihyas.kiuurdu.ui.activities.AddPlaylistActivity;

/** From Home's latest videos row: play_media, the options popup of MediaOptions.display, the download worker. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class MediaOptionsTest {
    private static final String FILES = "http://127.0.0.1:8089/files/";
    private MainActivity activity;
    private RecyclerView videos;

    /** Puts the public Download folder under the external storage root, as on a device (FileProvider's external-path). */
    @Before
    public void setUp() throws Exception {
        TestEnv.startServer();
        TestEnv.reset();
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        videos = activity.findViewById(R.id.latest_videos);
        // The list fills asynchronously, so every test starts only after all six items are
        // present, with a 10-second limit.
        idleUntil(() -> videos.getAdapter().getItemCount() == 6, 10000);
    }

    /** The laid-out row of the video at position (ids ascending: 1 free, 2 not free, 3 free). */
    private static View row(RecyclerView rv, int position) {
        // A RecyclerView binds holders only during layout, so without this explicit measure and
        // layout after scrolling, findViewHolderForAdapterPosition would return null.
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1200, 600);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private void tapVideo(int position) {
        row(videos, position).findViewById(R.id.itm_holder).performClick();
    }

    /** Opens the options popup of a video and picks the item (its title shown is returned). */
    private CharSequence pickOption(int position, int itemId) {
        row(videos, position).findViewById(R.id.options).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup.getMenu().findItem(itemId);
        // Fails here if the item is hidden for this media, instead of clicking an item a user
        // could not see.
        assertTrue(item.isVisible());
        // The listener is called directly because the shadowed popup does not dispatch a click by
        // itself.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        // Each call reopens the popup, so the title reflects the state at opening: "bookmark"
        // first, then "remove bookmark" once the media is bookmarked.
        return item.getTitle();
    }

    private static <T> T await(LiveData<T> data, Predicate<T> condition) throws InterruptedException {
        AtomicReference<T> value = new AtomicReference<>();
        // The observer keeps only the latest emitted value, and a null value counts as not yet
        // arrived.
        Observer<T> observer = value::set;
        data.observeForever(observer);
        try {
            idleUntil(() -> value.get() != null && condition.test(value.get()), 10000);
            return value.get();
        } finally {
            // Removing the observer in finally detaches it even when idleUntil times out.
            data.removeObserver(observer);
        }
    }

    private static void subscribe() {
        PreferenceSettings.setIsUserLoggedIn(true);
        PreferenceSettings.setIsUserSubscribed(true);
        // The expiry is set 86,400,000 ms (one day) ahead, so the subscription counts as active
        // for the whole test.
        PreferenceSettings.setUserSubscriptionExpiryDate(System.currentTimeMillis() + 86400000L);
    }

    @Test
    public void tapPlaysTheStreamOrDownloadedFileAfterTheSubscriptionCheck() throws Exception {
        tapVideo(0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("video/*", intent.getType());
        assertEquals(FILES + "video-1.mp4", intent.getDataString());
        // The tap also queues all six videos for playing, and the tapped one comes first.
        List<Playing_Videos> queue = await(new DataViewModel((App) activity.getApplication()).getPlayingVideos(),
                list -> list.size() == 6);
        assertEquals(1, queue.get(0).getId());

        // A file with the media's name in the destination folder makes video 3 count as
        // downloaded, so its tap opens a content URI instead of the stream.
        File downloaded = new File(FileManager.getDestinationFolder("video"), "video-3.mp4");
        Files.write(downloaded.toPath(), new byte[]{1, 2, 3});
        tapVideo(2);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("content", intent.getData().getScheme());
        assertTrue(intent.getDataString().endsWith("/video-3.mp4"));
        // Masking isolates the read-grant bit, so other flags on the intent do not affect the
        // check.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Video 2 is not free and no subscription is set, so no activity starts and the subscribe
        // alert appears instead.
        tapVideo(1);
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.subscribe_alert_media),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void optionsBookmarkUnbookmarkAndAddToPlaylist() throws Exception {
        RecyclerView bookmarks = activity.findViewById(R.id.bookmarks);
        assertEquals(activity.getString(R.string.media_bookmark), pickOption(0, R.id.media_bookmark));
        // The bookmarks list updates asynchronously, so the test waits for its count to change
        // rather than checking it at once.
        idleUntil(() -> bookmarks.getAdapter().getItemCount() == 1, 5000);
        assertEquals("Tafsir of Surah Al-Fatiha", ((TextView) row(bookmarks, 0).findViewById(R.id.title)).getText());
        assertEquals(activity.getString(R.string.media_remove_bookmark), pickOption(0, R.id.media_bookmark));
        idleUntil(() -> bookmarks.getAdapter().getItemCount() == 0, 5000);

        pickOption(0, R.id.media_add_to_playlist);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddPlaylistActivity.class.getName(), intent.getComponent().getClassName());
        // The playlist screen receives the media as a JSON string, which is parsed back to check
        // the id.
        assertEquals(1, new Gson().fromJson(intent.getStringExtra("media"), Media.class).getId());
    }

    @Test
    public void downloadWritesResumesAndRefusesASecondTime() throws Exception {
        // Before subscribe() runs, a download request only shows the hint toast.
        pickOption(0, R.id.media_download);
        assertEquals(activity.getString(R.string.download_media_hint), ShadowToast.getTextOfLatestToast());
        subscribe();
        // This is the expected content of every completed download.
        byte[] server = Files.readAllBytes(new File("stubs/server/files/video.mp4").toPath());
        List<Object> reloads = new ArrayList<>();
        // Collects the payload of each reload_downloads message; the test counts one per completed
        // download.
        LocalMessageCallback listener = message -> {
            if (message.getId() == R.id.reload_downloads) reloads.add(message.getObject());
        };
        LocalMessageManager.getInstance().addListener(listener);
        try {
            File first = new File(FileManager.getDestinationFolder("video"), "video-1.mp4");
            pickOption(0, R.id.media_download);
            idleUntil(() -> reloads.size() == 1, 20000);
            assertArrayEquals(server, Files.readAllBytes(first.toPath()));
            assertEquals("video", reloads.get(0));
            // The test waits until the current download reports status 3, then checks that it
            // belongs to media 1.
            Download current = await(new DataViewModel((App) activity.getApplication()).observeCurrentDownload(),
                    download -> download.getStatus() == 3);
            assertEquals(1, current.getId());
            NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            // The finished download's notification is looked up under id 1.
            Notification done = shadowOf(manager).getNotification(1);
            assertEquals(activity.getString(R.string.download_notification_complete),
                    done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

            // A 1000-byte zero-filled temp file makes the worker resume at offset 1000, so the
            // result is 1000 zero bytes followed by the served bytes from offset 1000 on; the
            // expected array has the same prefix zeroed.
            File temp = new File(FileManager.getTempDestinationFolder(), "video-3.mp4");
            Files.write(temp.toPath(), new byte[1000]);
            pickOption(2, R.id.media_download);
            idleUntil(() -> reloads.size() == 2, 20000);
            byte[] resumed = Files.readAllBytes(new File(FileManager.getDestinationFolder("video"), "video-3.mp4").toPath());
            Arrays.fill(server, 0, 1000, (byte) 0);
            assertArrayEquals(server, resumed);

            // Video 1 is already in the destination folder, so this request only produces the
            // toast, and the reload count stays at 2.
            pickOption(0, R.id.media_download);
            String already = activity.getString(R.string.file_already_downloaded);
            idleUntil(() -> already.equals(ShadowToast.getTextOfLatestToast()), 20000);
            assertEquals(2, reloads.size());
        } finally {
            LocalMessageManager.getInstance().removeListener(listener);
        }
    }
}
