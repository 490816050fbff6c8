package apps.ihyas.kiuurdu.ui.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import apps.ihyas.kiuurdu.R;
import apps.ihyas.kiuurdu.db.PreferenceSettings;
import apps.ihyas.kiuurdu.pojo.Pdf;

import com.google.gson.Gson;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the downloaded PDF of extra "pdf" (JSON) one page at a time, rendered with pdfbox-android
 * on a worker thread. The file and the page shown last are kept in PreferenceSettings, and the same
 * file opens again at that page.
 */
public class OfflinePdfViewerActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView pageView;
    private ProgressBar loader;
    private TextView pageNumber;
    private Button previous, next;

    private Pdf pdf;
    // Only touched on the executor's single thread.
    private PDDocument document;
    private PDFRenderer renderer;
    private ExecutorService executorService;

    private int pageCount = 0;
    private int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_pdf_viewer);

        pdf = new Gson().fromJson(getIntent().getStringExtra("pdf"), Pdf.class);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(pdf.getTitle());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        pageView = findViewById(R.id.pdf_page);
        loader = findViewById(R.id.pdf_loader);
        pageNumber = findViewById(R.id.page_number);
        previous = findViewById(R.id.previous_page);
        next = findViewById(R.id.next_page);
        previous.setOnClickListener(this);
        next.setOnClickListener(this);

        // The same file reopens at the page it was left on.
        if (pdf.getFile_path().equals(PreferenceSettings.getLastEbookUrlViewed())) {
            currentPage = PreferenceSettings.getLastEbookPageViewed();
        }
        PreferenceSettings.setLastEbookUrlViewed(pdf.getFile_path());

        PDFBoxResourceLoader.init(getApplicationContext());
        // One thread, so the document is opened before any page is rendered from it.
        executorService = Executors.newSingleThreadExecutor();
        executorService.execute(this::open_document);
    }

    private void open_document() {
        try {
            document = PDDocument.load(new File(pdf.getFile_path()));
            renderer = new PDFRenderer(document);
            pageCount = document.getNumberOfPages();
            if (currentPage >= pageCount) currentPage = 0;
            render_page(currentPage);
        } catch (IOException e) {
            Log.e("pdf", "Could not open " + pdf.getFile_path(), e);
            runOnUiThread(this::open_failed);
        }
    }

    /**
     * Renders on the executor at the screen's width and posts the bitmap back to the main thread.
     */
    private void render_page(int page) {
        try {
            float pageWidth = document.getPage(page).getMediaBox().getWidth();
            float scale = getResources().getDisplayMetrics().widthPixels / pageWidth;
            Bitmap bitmap = renderer.renderImage(page, scale);
            runOnUiThread(() -> show_page(page, bitmap));
        } catch (IOException e) {
            Log.e("pdf", "Could not render page " + page, e);
            runOnUiThread(this::open_failed);
        }
    }

    private void show_page(int page, Bitmap bitmap) {
        if (isFinishing() || isDestroyed()) return;
        currentPage = page;
        PreferenceSettings.setLastEbookPageViewed(page);
        pageView.setImageBitmap(bitmap);
        loader.setVisibility(View.GONE);
        pageNumber.setText(getString(R.string.pdf_viewer_page, page + 1, pageCount));
        previous.setEnabled(page > 0);
        next.setEnabled(page < pageCount - 1);
    }

    private void open_failed() {
        if (isFinishing() || isDestroyed()) return;
        loader.setVisibility(View.GONE);
        Toast.makeText(this, R.string.pdf_viewer_open_failed, Toast.LENGTH_SHORT).show();
    }

    private void go_to_page(int page) {
        if (page < 0 || page >= pageCount) return;
        // Both buttons stay off until the page is shown, so taps do not queue up renders.
        previous.setEnabled(false);
        next.setEnabled(false);
        loader.setVisibility(View.VISIBLE);
        executorService.execute(() -> render_page(page));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.previous_page) {
            go_to_page(currentPage - 1);
        } else if (id == R.id.next_page) {
            go_to_page(currentPage + 1);
        }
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
        // Closed on the executor, after any render still queued.
        executorService.execute(() -> {
            try {
                if (document != null) document.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        executorService.shutdown();
        super.onDestroy();
    }
}
