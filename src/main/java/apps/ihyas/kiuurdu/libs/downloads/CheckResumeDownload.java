package apps.ihyas.kiuurdu.libs.downloads;

import android.os.Handler;
import android.os.Looper;

import apps.ihyas.kiuurdu.interfaces.DownloadStatusListener;
import apps.ihyas.kiuurdu.pojo.Download;
import apps.ihyas.kiuurdu.utils.FileManager;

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
     * Returns the status at once and hands it to the listener after the caller's current work.
     */
    public int execute() {
        final int status = check();
        new Handler(Looper.getMainLooper()).post(() -> listener.startDownload(download, status));
        return status;
    }

    private int check() {
        if (destinationFile(download).exists()) return ALREADY_DOWNLOADED;
        File temp = tempFile(download);
        if (temp.exists() && temp.length() > 0) return RESUME;
        return START_AFRESH;
    }

    /**
     * The file the worker renames the finished temp file into: the download's file_path, else
     * FileManager's destination for it.
     */
    static File destinationFile(Download download) {
        if (download.getFile_path() != null) return new File(download.getFile_path());
        return FileManager.getDestinationFile(download);
    }

    /**
     * The file being written: the download's temp_dir, else FileManager's temp file for it.
     */
    static File tempFile(Download download) {
        if (download.getTemp_dir() != null) return new File(download.getTemp_dir());
        return FileManager.getTempFileStorage(download);
    }
}
