/*
 * A WorkManager worker that runs one download, read as JSON from its input data, and blocks doWork
 * on a latch until a terminal outcome. That outcome is the file already being present, completion
 * at 100 percent, an error, or the worker being stopped. The worker passes itself as listener to
 * CheckResumeDownload and WriteResponse, and startDownload branches on CheckResumeDownload's
 * status values. The fields latch, call and executorService are shared by every callback. Database
 * writes go through the single-thread executor, and the in-progress preference is cleared on every
 * outcome except a user-initiated stop.
 */
package apps.ihyas.kiuurdu.libs.downloads;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import apps.ihyas.kiuurdu.App;
import apps.ihyas.kiuurdu.R;
import apps.ihyas.kiuurdu.api.ApiClient;
import apps.ihyas.kiuurdu.api.NetworkService;
import apps.ihyas.kiuurdu.db.AppDb;
import apps.ihyas.kiuurdu.db.DataInterfaceDao;
import apps.ihyas.kiuurdu.db.PreferenceSettings;
import apps.ihyas.kiuurdu.interfaces.DownloadStatusListener;
import apps.ihyas.kiuurdu.libs.localmessagemanager.LocalMessageManager;
import apps.ihyas.kiuurdu.pojo.Download;

import com.google.gson.Gson;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class DownloadWorkerCopy extends Worker implements DownloadStatusListener {

    private CountDownLatch latch;
    public static final String DOWNLOAD_ARG = "download_arg";

    private DownloadNotification downloadNotification;
    private DataInterfaceDao dataInterfaceDao;
    private ExecutorService executorService;
    private Call<ResponseBody> call;

    public DownloadWorkerCopy(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            // A count of one means the first countDown from any outcome releases doWork; later
            // countDowns have no effect.
            latch = new CountDownLatch(1);
            dataInterfaceDao = AppDb.getDatabase(App.getContext()).dataDbInterface();
            executorService = Executors.newSingleThreadExecutor();
            Download download = new Gson().fromJson(getInputData().getString(DOWNLOAD_ARG), Download.class);
            downloadNotification = new DownloadNotification();
            init_download_process(download);
            // Keeps the worker thread alive while the asynchronous check, network call and write
            // report back through the listener methods.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Success is returned for every outcome, including errors and interruption; the outcome is
        // recorded through notifications and the stored download status instead.
        return Result.success();
    }

    @Override
    public void onStopped() {
        // Cancelling the in-flight call and nulling it makes progress() skip further intermediate
        // updates, because that branch requires a non-null call.
        if(call != null){
            call.cancel();
            call = null;
        }
        // Releases doWork so the worker can finish after being stopped.
        latch.countDown();
        super.onStopped();
    }

    private void init_download_process(Download download) {
        new CheckResumeDownload(download, this).execute();
        downloadNotification.init_notifications(download);
    }

    @Override
    public void startDownload(final Download downloads, int status) {
        // START_AFRESH starts fresh, ALREADY_DOWNLOADED stops, anything else resumes from the bytes
        // on disk.
        if (status == CheckResumeDownload.ALREADY_DOWNLOADED) { // file already downloaded
            // Runs the database clear on the executor instead of the calling thread.
            executorService.execute(() -> dataInterfaceDao.clearDownloads());
            PreferenceSettings.setDownloadInProgress(false);
            downloadNotification.stopNofication();
            Toast.makeText(App.getContext(), App.getContext().getString(R.string.file_already_downloaded), Toast.LENGTH_SHORT).show();
            latch.countDown();
        } else {
            NetworkService networkService = ApiClient.createHttpService(NetworkService.class);
            if (status == CheckResumeDownload.START_AFRESH) { // fresh download, no range header
                call = networkService.downloadMedia(downloads.getDownload_path(), null);
            } else {
                // The partial file in the temp directory is the source for the resume offset.
                File file = new File(downloads.getTemp_dir());
                // Resumes from the temp file's length, e.g. 2048 bytes on disk sends
                // "bytes=2048-".
                call = networkService.downloadMedia(downloads.getDownload_path(), "bytes=" + file.length() + "-");
            }
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // A non-success HTTP code or an empty body is handled as a download error, the
                    // same as a transport failure.
                    if (response.isSuccessful() && response.body() != null) {
                        Timber.d(response.body().toString());
                        // Hands the response, download and status to WriteResponse with this
                        // worker as its listener.
                        new WriteResponse(DownloadWorkerCopy.this, response, downloads, status).execute();
                    } else {
                        Timber.d("server contact failed");
                        downloadError(downloads);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.e("downloads", String.valueOf(t.getMessage()));
                    downloadError(downloads);
                }

            });
        }
    }

    @Override
    public void progress(Download download) {
        if(call != null && download.getProgress() < 100) { //Null means the current download was cancelled or paused
            // Status 1 is set on each intermediate update, before the notification and the local
            // broadcast.
            download.setStatus(1);
            downloadNotification.sendNotification(download);
            LocalMessageManager.getInstance().send(R.id.download_progess, download);
        }
        else if (download.getProgress() == 100) {
            download.setProgress(100);
            download.setStatus(3);
            downloadNotification.onDownloadCompleteNotification(download);
            executorService.execute(() -> dataInterfaceDao.updateCurrentDownload(download));
            PreferenceSettings.setDownloadInProgress(false);
            // Bytes stay at the temp path until completion, so an interrupted download can resume
            // from that file's length; only here does the file move to its final path.
            new File(download.getTemp_dir()).renameTo(new File(download.getFile_path()));
            LocalMessageManager.getInstance().send(R.id.reload_downloads, download.getMedia_type());
            latch.countDown();
        }
    }

    @Override
    public void downloadError(Download download) {
        // The user-initiated flag separates a pause or cancel from a network failure. A network
        // failure stores status 4; a user stop leaves the stored row alone and resets the flag so
        // the next error counts as a network one.
        if(!PreferenceSettings.getIsUserInitiatedProcess()) {
            Log.e("download error", "Caused by network");
            download.setStatus(4);
            downloadNotification.onDownloadErrorNotification(download);
            executorService.execute(() -> dataInterfaceDao.updateCurrentDownload(download));
            PreferenceSettings.setDownloadInProgress(false);
        } else {
            Log.e("download error", "User cancelled or paused current download");
            PreferenceSettings.setIsUserInitiatedProcess(false);
            downloadNotification.stopNofication();
        }
        // Every error path, user-initiated or not, releases doWork.
        latch.countDown();
    }

}
