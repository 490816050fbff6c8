package apps.ihyas.kiuurdu.interfaces;

import apps.ihyas.kiuurdu.pojo.Download;

/**
 * Steps of one file download, reported by the resume check and the response writer.
 */
public interface DownloadStatusListener {
    /**
     * Status 0 starts fresh, 2 means the file is already downloaded, anything else resumes from
     * the bytes already on disk.
     */
    void startDownload(Download download, int status);

    /**
     * Called while writing; a progress of 100 completes the download.
     */
    void progress(Download download);

    void downloadError(Download download);
}
