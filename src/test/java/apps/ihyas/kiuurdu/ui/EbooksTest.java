/*
 * Covers the Ebooks tab of MainActivity, PdfDownloadsActivity and OfflinePdfViewerActivity against
 * the stub server. setUp points Robolectric's public external storage directory at the external
 * storage directory before any test copies or checks PDF files. Row helpers lay the list out so
 * view holders exist, menu drives a row's popup through its click listener, and subscribe sets the
 * preference flags that download and share require. Tests check started intents, toasts, log
 * entries and file contents, using book1.pdf from the stub files both as a ready-made download and
 * as the bytes a download must produce.
 */
package apps.ihyas.kiuurdu.ui;

import static apps.ihyas.kiuurdu.TestEnv.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.tfc.webviewer.ui.WebViewerActivity;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import apps.ihyas.kiuurdu.MainActivity;
import apps.ihyas.kiuurdu.R;
import apps.ihyas.kiuurdu.TestEnv;
import apps.ihyas.kiuurdu.db.PreferenceSettings;
import apps.ihyas.kiuurdu.pojo.Ebooks;
import apps.ihyas.kiuurdu.pojo.Pdf;
import apps.ihyas.kiuurdu.ui.activities.OfflinePdfViewerActivity;
import apps.ihyas.kiuurdu.ui.activities.PdfDownloadsActivity;
import apps.ihyas.kiuurdu.utils.FileManager;

/** The Ebooks tab, an ebook's download and the reader of a downloaded PDF, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class EbooksTest {
    /**
     * The file link of ebook 25, the first row of the tab.
     */
    private static final String LINK = "http://127.0.0.1:8089/files/ebook-25.pdf";
    /**
     * LINK is encoded with Uri.encode and appended as the viewer's url parameter.
     */
    private static final String VIEWER = "https://docs.google.com/viewer?embedded=true&url=" + Uri.encode(LINK);
    /**
     * Relative to the working directory; its bytes are what a download must save.
     */
    private static final File BOOK = new File("stubs/server/files/book1.pdf");

    @Before
    public void setUp() throws Exception {
        TestEnv.startServer();
        TestEnv.reset();
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    private static void subscribe() {
        // Logged in and subscribed, with an expiry 86400000 ms, one day, from now.
        PreferenceSettings.setIsUserLoggedIn(true);
        PreferenceSettings.setIsUserSubscribed(true);
        PreferenceSettings.setUserSubscriptionExpiryDate(System.currentTimeMillis() + 86400000L);
    }

    /**
     * Also waits until the first page of 20 rows is in the adapter before returning.
     */
    private static RecyclerView ebooksTab(MainActivity activity) throws InterruptedException {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_ebooks);
        shadowOf(activity.getMainLooper()).idle();
        Fragment tab = activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.nav_ebooks));
        RecyclerView list = tab.requireView().findViewById(R.id.recyclerview);
        idleUntil(() -> list.getAdapter().getItemCount() == 20, 10000);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // Forces measure and layout at 800 by 2800 pixels; without them no view holder is bound
        // and findViewHolderForAdapterPosition returns null.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * A row counts as downloaded when its download_layout is visible.
     */
    private static boolean marked(RecyclerView list, int position) {
        return row(list, position).findViewById(R.id.download_layout).getVisibility() == View.VISIBLE;
    }

    /** Picks an item of the row's options menu. */
    private static void menu(View row, int item) {
        // Clicks the options view to open the popup, then passes the item straight to the popup's
        // listener instead of clicking a shown menu.
        row.findViewById(R.id.options).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    private static Intent chosen(Intent chooser) {
        // Fails unless the intent is a chooser, then returns the intent it wraps.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The first page, the next on scrolling; read online opens the viewer URL in the web viewer and sends the view. */
    @Test
    public void ebooksTabPagesAndReadsOnline() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = ebooksTab(activity);
        // The list is laid out before scrolling; the 4000-pixel scroll must bring the total from
        // 20 to 25.
        row(list, 0);
        list.scrollBy(0, 4000);
        idleUntil(() -> list.getAdapter().getItemCount() == 25, 10000);

        // Reading row 0 online must start the web viewer with VIEWER in its "url" extra.
        row(list, 0).findViewById(R.id.read_online).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(VIEWER, viewer.getStringExtra("url"));
        // The views report for id 25 must then appear in the "update_views" log with "ok".
        idleUntil(() -> ShadowLog.getLogsForTag("update_views").stream()
                .anyMatch(log -> log.msg.contains("\"id\":25") && log.msg.contains("\"ok\"")), 10000);
    }

    /** A refresh while the next page loads drops that page, and paging goes on after it. */
    @Test
    public void refreshWhileTheNextPageLoadsKeepsPaging() throws Exception {
        RecyclerView list = ebooksTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Replies so far: Home's and the first page's.
        idleUntil(() -> ShadowLog.getLogsForTag("response").size() == 2, 10000);
        // The scroll asks for the next page, and the refresh comes before that reply is handled;
        // the two replies bring the count to 4.
        row(list, 0);
        list.scrollBy(0, 4000);
        pullToRefresh(list);
        idleUntil(() -> ShadowLog.getLogsForTag("response").size() == 4, 10000);
        pullToRefresh(list);
        idleUntil(() -> ShadowLog.getLogsForTag("response").size() == 5, 10000);
        // After the refreshes the list holds only the first page, so the next page's reply was not
        // appended.
        assertEquals(20, list.getAdapter().getItemCount());
        row(list, 0);
        list.scrollBy(0, 4000);
        // Paging still works: one more scroll brings the total to 25.
        idleUntil(() -> list.getAdapter().getItemCount() == 25, 10000);
    }

    /** As a user's pull ends: the list's refresh layout calls its listener. */
    private static void pullToRefresh(RecyclerView list) throws Exception {
        // Reads SwipeRefreshLayout's private mListener by reflection and calls onRefresh on the
        // list's parent, which must be the refresh layout.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.getParent())).onRefresh();
    }

    /** A reply with no body that comes after the user left the screen is dropped. */
    @Test
    public void replyAfterLeavingIsDropped() throws Exception {
        // Answers is closed by try-with-resources, even when leaveBeforeReply fails.
        try (TestEnv.Answers failing = new TestEnv.Answers(500, "")) {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            ((BottomNavigationView) main.get().findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_ebooks);
            TestEnv.leaveBeforeReply(failing, main, 2);
        }
    }

    /** Download and share are for subscribers only; a subscriber's download opens PdfDownloadsActivity, share sends the link. */
    @Test
    public void downloadAndShareNeedASubscription() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = ebooksTab(activity);
        // Without a subscription, download and share each show their hint toast.
        menu(row(list, 0), R.id.read_offline);
        assertEquals(activity.getString(R.string.download_ebook_hint), ShadowToast.getTextOfLatestToast());
        menu(row(list, 0), R.id.share);
        assertEquals(activity.getString(R.string.share_ebook_hint), ShadowToast.getTextOfLatestToast());
        // Neither action started an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        subscribe();
        menu(row(list, 0), R.id.read_offline);
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(PdfDownloadsActivity.class.getName(), download.getComponent().getClassName());
        // The ebook is passed as JSON in the "ebooks" extra, carrying LINK.
        assertEquals(LINK, new Gson().fromJson(download.getStringExtra("ebooks"), Ebooks.class).getFile_link());
        menu(row(list, 0), R.id.share);
        // Share sends LINK as the chooser's text.
        assertEquals(LINK, chosen(shadowOf(activity).getNextStartedActivity()).getStringExtra(Intent.EXTRA_TEXT));
    }

    /** A downloaded row is marked, opens offline, shares the file, and is deleted after the dialog. */
    @Test
    public void downloadedRowOpensSharesAndDeletes() throws Exception {
        File file = FileManager.getDestinationFile("ebook-25.pdf");
        // Copying the book to ebook 25's destination path before the tab opens makes row 0
        // downloaded; row 1 has no file.
        FileUtils.copyFile(BOOK, file);
        subscribe();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = ebooksTab(activity);
        assertTrue(marked(list, 0));
        assertFalse(marked(list, 1));

        // A tap on a downloaded title opens the offline viewer with the file's path.
        row(list, 0).findViewById(R.id.title).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(OfflinePdfViewerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(file.getPath(), new Gson().fromJson(open.getStringExtra("pdf"), Pdf.class).getFile_path());

        menu(row(list, 0), R.id.share);
        // Sharing a downloaded file sends a content URI under the app's FileProvider authority
        // instead of the link.
        Uri uri = chosen(shadowOf(activity).getNextStartedActivity()).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("apps.ihyas.kiuurdu.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath(), uri.getPath().endsWith("/ebook-25.pdf"));

        // Delete asks first: the file still exists until the dialog's positive button is pressed.
        menu(row(list, 0), R.id.delete_file);
        assertTrue(file.exists());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An always-true condition with a limit of 0 gives queued main-thread work a pass before
        // the file is checked.
        idleUntil(() -> true, 0);
        assertFalse(file.exists());
        assertFalse(marked(list, 0));

        // Opened and deleted, the row still reads online and downloads from its web link.
        row(list, 0).findViewById(R.id.read_online).performClick();
        // Without the file, read online still uses VIEWER.
        assertEquals(VIEWER, shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        menu(row(list, 0), R.id.read_offline);
        assertEquals(LINK, new Gson().fromJson(shadowOf(activity).getNextStartedActivity().getStringExtra("ebooks"),
                Ebooks.class).getFile_link());
    }

    /** A subscriber's download saves the PDF as FileManager.getDestinationFile(name), shows progress, marks the row. */
    @Test
    public void pdfDownloadSavesTheFileAndMarksTheRow() throws Exception {
        subscribe();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = ebooksTab(main);
        assertFalse(marked(list, 0));
        menu(row(list, 0), R.id.read_offline);
        // The download screen is built from the intent the options menu started.
        PdfDownloadsActivity activity = Robolectric.buildActivity(PdfDownloadsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TextView status = activity.findViewById(R.id.download_status);
        // Waits up to 20000 for the completed status text.
        idleUntil(() -> status.getText().toString().equals(activity.getString(R.string.pdf_downloads_complete)), 20000);

        File file = FileManager.getDestinationFile("ebook-25.pdf");
        // The saved file must equal book1.pdf byte for byte, and the percentage must read 100%.
        assertTrue(FileUtils.contentEquals(BOOK, file));
        assertEquals("100%", ((TextView) activity.findViewById(R.id.download_percentage)).getText().toString());
        // The tab's row, still alive in MainActivity, must switch to the downloaded mark.
        idleUntil(() -> marked(list, 0), 5000);

        View open = activity.findViewById(R.id.open_pdf);
        // Once complete, the open button is visible and opens the saved file's path.
        assertEquals(View.VISIBLE, open.getVisibility());
        open.performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(file.getPath(), new Gson().fromJson(viewer.getStringExtra("pdf"), Pdf.class).getFile_path());
    }

    /** The viewer renders the first page, moves between pages and reopens the same file at the page kept. */
    @Test
    public void offlineViewerRendersPagesAndKeepsThePage() throws Exception {
        File file = FileManager.getDestinationFile("ebook-1.pdf");
        // The viewer reads the file straight from ebook 1's destination path.
        FileUtils.copyFile(BOOK, file);
        Pdf pdf = new Pdf();
        pdf.setTitle(file.getName());
        pdf.setFile_path(file.getPath());
        // The Pdf is passed as JSON in the "pdf" extra, with its title and path.
        Intent intent = new Intent().putExtra("pdf", new Gson().toJson(pdf));

        ActivityController<OfflinePdfViewerActivity> controller =
                Robolectric.buildActivity(OfflinePdfViewerActivity.class, intent).setup();
        OfflinePdfViewerActivity viewer = controller.get();
        TextView page = viewer.findViewById(R.id.page_number);
        // The book has 3 pages; the first renders once the text reads "Page 1 of 3".
        idleUntil(() -> page.getText().toString().equals("Page 1 of 3"), 20000);
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) viewer.findViewById(R.id.pdf_page)).getDrawable();
        // The rendered bitmap is as wide as the display in pixels.
        assertEquals(viewer.getResources().getDisplayMetrics().widthPixels, drawable.getBitmap().getWidth());
        // On the first page, previous is disabled.
        assertFalse(viewer.findViewById(R.id.previous_page).isEnabled());

        viewer.findViewById(R.id.next_page).performClick();
        idleUntil(() -> page.getText().toString().equals("Page 2 of 3"), 20000);
        viewer.findViewById(R.id.next_page).performClick();
        idleUntil(() -> page.getText().toString().equals("Page 3 of 3"), 20000);
        // On the last page, next is disabled.
        assertFalse(viewer.findViewById(R.id.next_page).isEnabled());
        viewer.findViewById(R.id.previous_page).performClick();
        idleUntil(() -> page.getText().toString().equals("Page 2 of 3"), 20000);
        // Back on "Page 2 of 3", the preferences hold the file path and page index 1, so the kept
        // index counts from 0.
        assertEquals(file.getPath(), PreferenceSettings.getLastEbookUrlViewed());
        assertEquals(1, PreferenceSettings.getLastEbookPageViewed());
        // The first viewer is destroyed before a second opens on the same intent.
        controller.pause().stop().destroy();

        OfflinePdfViewerActivity again = Robolectric.buildActivity(OfflinePdfViewerActivity.class, intent).setup().get();
        TextView againPage = again.findViewById(R.id.page_number);
        // The second viewer opens at the kept page, shown as "Page 2 of 3".
        idleUntil(() -> againPage.getText().toString().equals("Page 2 of 3"), 20000);
    }
}
