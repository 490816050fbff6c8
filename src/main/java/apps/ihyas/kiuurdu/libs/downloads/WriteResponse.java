package apps.ihyas.kiuurdu.libs.downloads;

import android.util.Log;

import apps.ihyas.kiuurdu.interfaces.DownloadStatusListener;
import apps.ihyas.kiuurdu.pojo.Download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Writes a download's response body into its temp file on a background thread, appending when
 * resuming, and reports the progress to the listener on that thread: rising values below 100
 * while writing, then 100 once the whole body is written. A failed read or write reports
 * downloadError instead.
 */
public class WriteResponse {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Pattern CONTENT_RANGE = Pattern.compile("bytes (\\d+)-\\d+/(\\d+|\\*)");

    private final DownloadStatusListener listener;
    private final Response<ResponseBody> response;
    private final Download download;
    private final int status;

    public WriteResponse(DownloadStatusListener listener, Response<ResponseBody> response, Download download, int status) {
        this.listener = listener;
        this.response = response;
        this.download = download;
        this.status = status;
    }

    public void execute() {
        EXECUTOR.execute(this::write);
    }

    private void write() {
        File temp = new File(download.getTemp_dir());
        if (temp.getParentFile() != null) temp.getParentFile().mkdirs();
        ResponseBody body = response.body();
        // Appends only when resuming and the server answered with the part that follows the bytes
        // already on disk; any other answer (a whole file, or a range from elsewhere) is written
        // afresh.
        boolean append = status == CheckResumeDownload.RESUME && temp.exists()
                && response.code() == HttpURLConnection.HTTP_PARTIAL && rangeStart() == temp.length();
        long written = append ? temp.length() : 0;
        long contentLength = body.contentLength();
        long total = contentLength < 0 ? -1 : written + contentLength;

        try (InputStream input = body.byteStream(); OutputStream output = new FileOutputStream(temp, append)) {
            byte[] buffer = new byte[8192];
            int lastProgress = -1;
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
                written += read;
                if (total > 0) {
                    // Held below 100 until the body is fully written.
                    int progress = (int) Math.min(99, written * 100 / total);
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        download.setProgress(progress);
                        listener.progress(download);
                    }
                }
            }
            output.flush();
        } catch (IOException e) {
            Log.e("downloads", String.valueOf(e.getMessage()));
            listener.downloadError(download);
            return;
        }

        download.setProgress(100);
        listener.progress(download);
    }

    /**
     * The first byte of a partial answer, from its Content-Range header; -1 when absent.
     */
    private long rangeStart() {
        String range = response.headers().get("Content-Range");
        if (range == null) return -1;
        Matcher matcher = CONTENT_RANGE.matcher(range.trim());
        return matcher.matches() ? Long.parseLong(matcher.group(1)) : -1;
    }
}
