package apps.ihyas.kiuurdu.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import apps.ihyas.kiuurdu.R;
import apps.ihyas.kiuurdu.db.DataViewModel;
import apps.ihyas.kiuurdu.db.PreferenceSettings;
import apps.ihyas.kiuurdu.interfaces.MediaOptionsListener;
import apps.ihyas.kiuurdu.libs.downloads.DownloadWorkerCopy;
import apps.ihyas.kiuurdu.pojo.Download;
import apps.ihyas.kiuurdu.pojo.Media;
import apps.ihyas.kiuurdu.pojo.Playing_Audios;
import apps.ihyas.kiuurdu.pojo.Playing_Videos;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;

/**
 * What can be done with one video or audio: play it (after the subscription check) and the
 * options menu of its row. The listener is the screen that owns the bookmarks and playlists; the
 * one-argument form is for playing only.
 */
public class MediaOptions {

    private final Activity activity;
    private final MediaOptionsListener listener;

    public MediaOptions(Activity activity, MediaOptionsListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public MediaOptions(Activity activity) {
        this(activity, null);
    }

    /**
     * A media that is not free needs a valid subscription, else the subscribe alert shows; a
     * blocked user gets nothing. Otherwise the queue (its items of the media's type) replaces the
     * playing table of that type, the tapped media newest, and the device's player is asked to
     * play the downloaded file when there is one, else the stream.
     */
    public void play_media(DataViewModel dataViewModel, List<Media> queue, Media media) {
        Utility utility = new Utility(activity);
        if (utility.requiresUserSubscription(media)) {
            utility.show_play_subscribe_alert(media.getMedia_type());
            return;
        }
        if (utility.isUserBlocked()) return;

        boolean isAudio = isAudio(media);
        record_queue(dataViewModel, queue, media, isAudio);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        String mimeType = isAudio ? "audio/*" : "video/*";
        String downloaded = FileManager.getDownloadedMediaStreamPath(media);
        if (!downloaded.equalsIgnoreCase("")) {
            intent.setDataAndType(getFileUri(new File(downloaded)), mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.parse(media.getStream_url()), mimeType);
        }

        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.no_media_player, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Timestamps keep the order when read newest first: the tapped media, then the queue as given.
     */
    private void record_queue(DataViewModel dataViewModel, List<Media> queue, Media media, boolean isAudio) {
        List<Media> items = new ArrayList<>();
        items.add(media);
        for (Media item : queue) {
            if (item.getId() != media.getId() && isAudio(item) == isAudio) items.add(item);
        }

        long now = System.currentTimeMillis();
        if (isAudio) {
            List<Playing_Audios> audios = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                Playing_Audios audio = ObjectMapper.copy(items.get(i), new Playing_Audios());
                audio.setLast_timestamp(now - i);
                audios.add(audio);
            }
            dataViewModel.clearPlayingAudios();
            dataViewModel.insertPlayingAudios(audios);
        } else {
            List<Playing_Videos> videos = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                Playing_Videos video = ObjectMapper.copy(items.get(i), new Playing_Videos());
                video.setLast_timestamp(now - i);
                videos.add(video);
            }
            dataViewModel.clearPlayingVideos();
            dataViewModel.insertPlayingVideos(videos);
        }
    }

    /**
     * The options menu of a media row. Downloaded files (isDownloads) offer only sharing, and a
     * playlist's own screen offers removing from that playlist instead of adding to a playlist.
     */
    public void display(View view, Media media) {
        PopupMenu popupMenu = new PopupMenu(activity, view);
        popupMenu.inflate(R.menu.media_options_menu);
        Menu menu = popupMenu.getMenu();

        boolean isDownloads = listener.isDownloads();
        menu.findItem(R.id.media_bookmark).setVisible(!isDownloads);
        menu.findItem(R.id.media_download).setVisible(!isDownloads);
        menu.findItem(R.id.media_add_to_playlist).setVisible(!isDownloads && !listener.isPlaylistActivity());
        menu.findItem(R.id.media_remove_from_playlist).setVisible(!isDownloads && listener.isPlaylistActivity());
        if (!isDownloads && listener.isBookmarked(media)) {
            menu.findItem(R.id.media_bookmark).setTitle(R.string.media_remove_bookmark);
        }

        popupMenu.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            if (id == R.id.media_bookmark) {
                listener.bookmark(media);
            } else if (id == R.id.media_add_to_playlist) {
                listener.addToPlaylist(media);
            } else if (id == R.id.media_remove_from_playlist) {
                listener.removeFromPlaylist(media);
            } else if (id == R.id.media_download) {
                download(media);
            } else if (id == R.id.media_share) {
                share(media);
            }
            return true;
        });
        popupMenu.show();
    }

    /**
     * For subscribers only, as ebook downloads. The file keeps the name of its url, which is how
     * FileManager.getDownloadedMediaStreamPath finds it later.
     */
    private void download(Media media) {
        if (!Utility.isUserSubscribed()) {
            Toast.makeText(activity, R.string.download_media_hint, Toast.LENGTH_SHORT).show();
            return;
        }

        String url = media.getDownload_url() == null || media.getDownload_url().equalsIgnoreCase("")
                ? media.getStream_url() : media.getDownload_url();
        enqueue_download(activity, media.getId(), FilenameUtils.getName(url), media.getMedia_type(), url);
        Toast.makeText(activity, R.string.download_started, Toast.LENGTH_SHORT).show();
    }

    /**
     * Enqueues DownloadWorkerCopy for one file, the Download as JSON under DOWNLOAD_ARG. Its type
     * and title put the target at FileManager.getDestinationFile(download).
     */
    public static UUID enqueue_download(Context context, long id, String title, String type, String url) {
        Download download = new Download();
        download.setId(id);
        download.setTitle(title);
        download.setMedia_type(type);
        download.setDownload_path(url);
        download.setFile_path(FileManager.getDestinationFile(download).getPath());
        download.setTemp_dir(FileManager.getTempFileStorage(download).getPath());
        download.setProgress(0);
        download.setStatus(0);
        download.setLast_timestamp(System.currentTimeMillis());

        Data data = new Data.Builder()
                .putString(DownloadWorkerCopy.DOWNLOAD_ARG, new Gson().toJson(download))
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(DownloadWorkerCopy.class)
                .setInputData(data)
                .build();
        PreferenceSettings.setDownloadInProgress(true);
        WorkManager.getInstance(context).enqueue(request);
        return request.getId();
    }

    /**
     * For subscribers only, as ebook sharing: a streamed media shares its link, a downloaded one
     * its file.
     */
    private void share(Media media) {
        if (!Utility.isUserSubscribed()) {
            Toast.makeText(activity, R.string.share_media_hint, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, media.getTitle());
        if (media.isHttp()) {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, media.getTitle() + "\n" + media.getStream_url());
        } else {
            intent.setType(isAudio(media) ? "audio/*" : "video/*");
            intent.putExtra(Intent.EXTRA_STREAM, getFileUri(new File(media.getStream_url())));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_via)));
    }

    private Uri getFileUri(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    private boolean isAudio(Media media) {
        return activity.getString(R.string.audio).equalsIgnoreCase(media.getMedia_type());
    }
}
