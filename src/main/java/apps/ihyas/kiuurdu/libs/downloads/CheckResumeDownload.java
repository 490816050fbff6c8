package apps.ihyas.kiuurdu.libs.downloads;

import android.os.Handler;
import android.os.Looper;

import apps.ihyas.kiuurdu.interfaces.DownloadStatusListener;
import apps.ihyas.kiuurdu.pojo.Download;

import java.io.File;

/**
 * Decides how a download starts: 0 afresh, 1 resuming from the bytes already in its temp file,
 * 2 already downloaded (its destination file exists). The answer reaches the listener's
 * startDownload on the main thread, where the worker may show a toast.
 */
public class CheckResumeDownload {

    public static final int START_AFRESH = 0;
    public static final int RESUME = 1;
    public static final int ALREADY_DOWNLOADED = 2;

    private final Download download;
    private final DownloadStatusListener listener;

    public CheckResumeDownload(Download download, DownloadStatusListener listener) {
        this.download = download;
        this.listener = listener;
    }

    /**
     * Hands the status to the listener after the caller's current work.
     */
    public void execute() {
        final int status = check();
        new Handler(Looper.getMainLooper()).post(() -> listener.startDownload(download, status));
    }

    /**
     * The worker renames the finished temp file (temp_dir) into file_path.
     */
    private int check() {
        if (new File(download.getFile_path()).exists()) return ALREADY_DOWNLOADED;
        File temp = new File(download.getTemp_dir());
        if (temp.exists() && temp.length() > 0) return RESUME;
        return START_AFRESH;
    }
}
