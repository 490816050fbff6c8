package apps.ihyas.kiuurdu.libs.downloads;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import apps.ihyas.kiuurdu.App;
import apps.ihyas.kiuurdu.R;
import apps.ihyas.kiuurdu.pojo.Download;

/**
 * The notifications of one download: its progress, then complete or failed. They share one id,
 * taken from the download, so each replaces the last. init_notifications only prepares the
 * channel and the builder; nothing shows until the first progress. The writer reports from its own
 * thread, so the members are synchronized.
 */
public class DownloadNotification {

    public static final String CHANNEL_ID = "downloads";

    private final Context context;
    private final NotificationManagerCompat notificationManager;
    private NotificationCompat.Builder builder;
    private int notificationId;

    public DownloadNotification() {
        context = App.getContext();
        notificationManager = NotificationManagerCompat.from(context);
    }

    public synchronized void init_notifications(Download download) {
        // Channels exist from API 26; creating one again with the same id changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.download_notification_channel), NotificationManager.IMPORTANCE_LOW);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        notificationId = (int) download.getId();
        builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(download.getTitle())
                .setContentText(context.getString(R.string.download_notification_running))
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setProgress(100, 0, false);
    }

    public synchronized void sendNotification(Download download) {
        // Progress may arrive from the writer's thread before init_notifications has run.
        if (builder == null) init_notifications(download);
        builder.setProgress(100, download.getProgress(), false)
                .setContentText(context.getString(R.string.download_notification_progress, download.getProgress()));
        notificationManager.notify(notificationId, builder.build());
    }

    public synchronized void onDownloadCompleteNotification(Download download) {
        if (builder == null) init_notifications(download);
        builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentText(context.getString(R.string.download_notification_complete))
                .setProgress(0, 0, false)
                .setOngoing(false)
                .setAutoCancel(true);
        notificationManager.notify(notificationId, builder.build());
    }

    public synchronized void onDownloadErrorNotification(Download download) {
        if (builder == null) init_notifications(download);
        builder.setSmallIcon(android.R.drawable.stat_notify_error)
                .setContentText(context.getString(R.string.download_notification_failed))
                .setProgress(0, 0, false)
                .setOngoing(false)
                .setAutoCancel(true);
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * Removes this download's notification.
     */
    public synchronized void stopNofication() {
        notificationManager.cancel(notificationId);
    }
}
