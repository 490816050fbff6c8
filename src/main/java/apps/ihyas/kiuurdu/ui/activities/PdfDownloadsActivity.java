package apps.ihyas.kiuurdu.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import apps.ihyas.kiuurdu.R;
import apps.ihyas.kiuurdu.libs.localmessagemanager.LocalMessage;
import apps.ihyas.kiuurdu.libs.localmessagemanager.LocalMessageCallback;
import apps.ihyas.kiuurdu.libs.localmessagemanager.LocalMessageManager;
import apps.ihyas.kiuurdu.pojo.Download;
import apps.ihyas.kiuurdu.pojo.Ebooks;
import apps.ihyas.kiuurdu.pojo.Pdf;
import apps.ihyas.kiuurdu.utils.FileManager;
import apps.ihyas.kiuurdu.utils.ImageLoader;
import apps.ihyas.kiuurdu.utils.MediaOptions;
import apps.ihyas.kiuurdu.utils.Utility;

import com.google.gson.Gson;

import java.io.File;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;

/**
 * Downloads the PDF of extra "ebooks" (JSON) into FileManager.getDestinationFile(file name) through
 * DownloadWorkerCopy. The worker reports progress with download_progess messages; its work ending
 * with the file in place means done, and the open button then leads to the offline viewer.
 * Whether the user may download at all is decided by the screens that start this one.
 */
public class PdfDownloadsActivity extends AppCompatActivity implements LocalMessageCallback, View.OnClickListener {
    private static final String WORK_ID = "work_id";

    private ProgressBar progressBar;
    private TextView percentage, status;
    private Button openPdf;

    private File destination;
    private UUID workId;
    private boolean finished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_downloads);

        Ebooks ebooks = new Gson().fromJson(getIntent().getStringExtra("ebooks"), Ebooks.class);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.pdf_downloads_title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ImageView cover = findViewById(R.id.ebook_cover);
        TextView title = findViewById(R.id.ebook_title);
        TextView author = findViewById(R.id.ebook_author);
        progressBar = findViewById(R.id.download_progress_bar);
        percentage = findViewById(R.id.download_percentage);
        status = findViewById(R.id.download_status);
        openPdf = findViewById(R.id.open_pdf);
        openPdf.setText(R.string.open_now);
        openPdf.setOnClickListener(this);

        ImageLoader.loadImage(cover, ebooks.getCover_photo());
        title.setText(ebooks.getTitle());
        author.setText(ebooks.getAuthor());
        show_progress(0);
        status.setText(R.string.pdf_downloads_waiting);

        // The file is named by the last path segment of the link, as the ebook rows look it up.
        String fileName = FilenameUtils.getName(ebooks.getFile_link());
        destination = FileManager.getDestinationFile(fileName);

        LocalMessageManager.getInstance().addListener(this);

        // A recreated screen follows the work it already started instead of starting another.
        if (savedInstanceState != null && savedInstanceState.getString(WORK_ID) != null) {
            workId = UUID.fromString(savedInstanceState.getString(WORK_ID));
        } else {
            workId = start_download(ebooks, fileName);
        }
        WorkManager.getInstance(getApplicationContext()).getWorkInfoByIdLiveData(workId).observe(this, workInfo -> {
            if (workInfo == null) return;
            if (workInfo.getState().isFinished()) {
                download_finished();
            } else if (workInfo.getState() == WorkInfo.State.RUNNING && !finished) {
                status.setText(R.string.pdf_downloads_in_progress);
            }
        });
    }

    /**
     * The Download's type "ebooks" and its title (the file name) put its target at the same file
     * as FileManager.getDestinationFile(fileName).
     */
    private UUID start_download(Ebooks ebooks, String fileName) {
        return MediaOptions.enqueue_download(this, ebooks.getId(), fileName, "ebooks", ebooks.getFile_link());
    }

    private void show_progress(int progress) {
        progressBar.setProgress(progress);
        percentage.setText(getString(R.string.pdf_downloads_percentage, progress));
    }

    /**
     * The worker ends its work the same way on success and on failure, so the file decides.
     */
    private void download_finished() {
        if (finished) return;
        finished = true;
        if (destination.exists()) {
            show_progress(100);
            status.setText(R.string.pdf_downloads_complete);
            openPdf.setVisibility(View.VISIBLE);
            // The ebook lists redraw, so the row shows its downloaded marker.
            LocalMessageManager.getInstance().send(R.id.reload_ebooks);
        } else {
            status.setText(R.string.pdf_downloads_failed);
        }
    }

    @Override
    public void handleMessage(LocalMessage localMessage) {
        if (localMessage.getId() == R.id.download_progess && !finished) {
            Download download = (Download) localMessage.getObject();
            // Other downloads may run at the same time; only this file's progress is shown.
            if (download != null && destination.getPath().equals(download.getFile_path())) {
                status.setText(R.string.pdf_downloads_in_progress);
                show_progress(download.getProgress());
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.open_pdf) {
            String file_path = destination.getPath();
            Pdf pdf = new Pdf();
            pdf.setId(Utility.generateRandomHexToken(20));
            pdf.setTitle(file_path.substring(file_path.lastIndexOf("/") + 1));
            pdf.setFile_path(file_path);
            pdf.setFile_size(Integer.parseInt(String.valueOf(destination.length())));
            pdf.setLast_modified(destination.lastModified());

            Intent intent = new Intent(this, OfflinePdfViewerActivity.class);
            intent.putExtra("pdf", new Gson().toJson(pdf));
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(WORK_ID, workId.toString());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        LocalMessageManager.getInstance().removeListener(this);
        super.onDestroy();
    }
}
