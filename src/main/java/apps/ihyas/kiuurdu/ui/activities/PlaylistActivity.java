/*
 * Shows the media of one playlist in a two-column grid and handles their taps and menu actions.
 * The playlist comes from the intent's JSON. The view model's playlist filter is set to its id
 * before its media list is observed. Each emission is mapped to plain Media and either fills the
 * adapter or shows the empty message. Bookmarks are observed into a local list that the toggle and
 * the menu check. MediaOptions gets this activity as its listener, so the menu's choices come back
 * to the callbacks below.
 */
package apps.ihyas.kiuurdu.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.ihyas.kiuurdu.R;
import apps.ihyas.kiuurdu.db.DataViewModel;
import apps.ihyas.kiuurdu.interfaces.MediaClickListener;
import apps.ihyas.kiuurdu.interfaces.MediaOptionsListener;
import apps.ihyas.kiuurdu.pojo.Bookmarks;
import apps.ihyas.kiuurdu.pojo.Media;
import apps.ihyas.kiuurdu.pojo.Playlist;
import apps.ihyas.kiuurdu.pojo.PlaylistMedias;
import apps.ihyas.kiuurdu.ui.adapters.GridMediaAdapter;
import apps.ihyas.kiuurdu.utils.MediaOptions;
import apps.ihyas.kiuurdu.utils.ObjectMapper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the media of the playlist of extra "playlist" (JSON), newest first. A tap plays the media
 * with the playlist as its queue; the options icon offers the media options of a playlist screen,
 * removing from this playlist among them.
 */
public class PlaylistActivity extends AppCompatActivity implements MediaClickListener, MediaOptionsListener {
    private DataViewModel dataViewModel;
    private MediaOptions mediaOptions;
    private GridMediaAdapter gridMediaAdapter;
    private TextView emptyMessage;
    private Playlist playlist;
    /**
     * Replaced on every emission of the playlist media, so the play queue given on a tap is
     * exactly what the grid shows.
     */
    private List<Media> mediaList = new ArrayList<>();
    /**
     * Kept current by the bookmarks observer. Until the first emission it is empty, so
     * isBookmarked answers false and a tap on bookmark would add.
     */
    private List<Bookmarks> bookmarksList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist);

        playlist = new Gson().fromJson(getIntent().getStringExtra("playlist"), Playlist.class);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(playlist.getTitle());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        emptyMessage = findViewById(R.id.playlist_empty);
        RecyclerView rv = findViewById(R.id.playlist_media);
        rv.setLayoutManager(new GridLayoutManager(this, 2));
        rv.setItemAnimator(new DefaultItemAnimator());
        gridMediaAdapter = new GridMediaAdapter(this, "playlist");
        rv.setAdapter(gridMediaAdapter);

        mediaOptions = new MediaOptions(this, this);
        dataViewModel = ViewModelProviders.of(this).get(DataViewModel.class);
        dataViewModel.getBookmarks().observe(this, bookmarks -> {
            // A null emission becomes an empty list, so the loop in isBookmarked never meets null.
            this.bookmarksList = bookmarks != null ? bookmarks : new ArrayList<>();
        });
        // Set before getPlaylistsMedia is observed, so the list observed is this playlist's.
        dataViewModel.setPlaylistMediaFilterId(playlist.getId());
        dataViewModel.getPlaylistsMedia().observe(this, playlistMedias -> {
            mediaList = map_media(playlistMedias);
            // An empty result, for example after the last media is removed here, clears the
            // adapter and shows the empty message instead of leaving old rows.
            if (mediaList.size() != 0) {
                gridMediaAdapter.setAdapter(mediaList);
                emptyMessage.setVisibility(View.GONE);
            } else {
                gridMediaAdapter.setEmptyAdapter();
                emptyMessage.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * A playlist row carries the media's columns, so it is copied back into a Media, whose id is
     * the row's media_id (the row's own id is the playlist's).
     */
    private List<Media> map_media(List<PlaylistMedias> playlistMedias) {
        List<Media> list = new ArrayList<>();
        // A null list gives an empty result, which the observer shows as the empty state.
        if (playlistMedias == null) return list;
        for (PlaylistMedias item : playlistMedias) {
            Media media = ObjectMapper.copy(item, new Media());
            // Without this, every item would carry the playlist's id, so bookmark checks and
            // removal would match the wrong media.
            media.setId(item.getMedia_id());
            list.add(media);
        }
        return list;
    }

    @Override
    public void OnItemClick(Media media, String tag) {
        // The whole mapped list is handed over as the queue, with the tapped media as the one to
        // start.
        mediaOptions.play_media(dataViewModel, mediaList, media);
    }

    @Override
    public void OnOptionClick(Media media, View view) {
        mediaOptions.display(view, media);
    }

    @Override
    public boolean isBookmarked(Media media) {
        // Linear scan comparing each bookmark's id with the media's id, which for these items is
        // the media_id set in map_media.
        for (Bookmarks bookmarks : bookmarksList) {
            if (bookmarks.getId() == media.getId()) return true;
        }
        return false;
    }

    /**
     * Toggles: a media already bookmarked is removed, otherwise it is added.
     */
    @Override
    public void bookmark(Media media) {
        if (!isBookmarked(media)) {
            dataViewModel.bookmarkMedia(ObjectMapper.mapBoomarkFromMedia(media));
            Toast.makeText(this, R.string.media_bookmarked, Toast.LENGTH_SHORT).show();
        } else {
            dataViewModel.removeMediaFromBookmarks(media.getId());
            Toast.makeText(this, R.string.media_unbookmarked, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void addToPlaylist(Media media) {
        Intent intent = new Intent(this, AddPlaylistActivity.class);
        intent.putExtra("media", new Gson().toJson(media));
        startActivity(intent);
    }

    /**
     * Only this playlist's row goes: the same media stays in other playlists.
     */
    @Override
    public void removeFromPlaylist(Media media) {
        // Keyed by both the media id and this playlist's id.
        dataViewModel.deletePlaylistMedia(media.getId(), playlist.getId());
        Toast.makeText(this, R.string.media_removed_from_playlist, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean isDownloads() {
        return false;
    }

    @Override
    public boolean isPlaylistActivity() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen rather than building a new parent screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
