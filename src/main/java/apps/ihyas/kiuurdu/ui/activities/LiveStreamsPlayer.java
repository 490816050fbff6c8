/*
 * onCreate parses the current stream and the stream list from the intent, wires the views and the
 * VideoView's prepared and error listeners, then calls play, which every later stream switch also
 * goes through. play resets the texts, rebuilds the list of other streams and loads the new URL,
 * and the prepared listener hides the loader and starts playback. isFullScreen holds the layout
 * state that the button, Back, enterFullScreen and exitFullScreen share, and videoContainerHeight
 * keeps the normal height to return to.
 */
package apps.ihyas.kiuurdu.ui.activities;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.ihyas.kiuurdu.R;
import apps.ihyas.kiuurdu.interfaces.LiveStreamsClickListener;
import apps.ihyas.kiuurdu.pojo.Livestreams;
import apps.ihyas.kiuurdu.ui.adapters.GridLiveStreamsAdapter;
import apps.ihyas.kiuurdu.utils.FullScreenHelper;
import apps.ihyas.kiuurdu.utils.Utility;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the live stream of extra "livestreams" (JSON) in a VideoView and lists the other streams of
 * extra "playlists" (a JSON list) below it; a tap on one of them switches the stream. The
 * full-screen button hides everything but the video through FullScreenHelper.
 */
public class LiveStreamsPlayer extends AppCompatActivity implements LiveStreamsClickListener, View.OnClickListener {
    private VideoView videoView;
    private ProgressBar videoLoader;
    private FrameLayout videoContainer;
    private TextView streamTitle, streamDescription;
    private GridLiveStreamsAdapter otherStreamsAdapter;
    private FullScreenHelper fullScreenHelper;
    private boolean isFullScreen = false;
    private int videoContainerHeight;

    private Livestreams currentStream;
    private List<Livestreams> streamsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_streams_player);

        Gson gson = new Gson();
        // Must hold a stream as JSON, since play reads its title, id and URL right away.
        currentStream = gson.fromJson(getIntent().getStringExtra("livestreams"), Livestreams.class);
        // A TypeToken keeps the list's element type, which a plain List.class would lose to
        // erasure, so Gson builds Livestreams objects.
        Type type = new TypeToken<List<Livestreams>>() {
        }.getType();
        List<Livestreams> playlists = gson.fromJson(getIntent().getStringExtra("playlists"), type);
        // A missing extra leaves the list empty, so no other streams are shown.
        if (playlists != null) streamsList = playlists;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        videoContainer = findViewById(R.id.video_container);
        videoView = findViewById(R.id.video_view);
        videoLoader = findViewById(R.id.video_loader);
        streamTitle = findViewById(R.id.stream_title);
        streamDescription = findViewById(R.id.stream_description);
        TextView otherStreamsLabel = findViewById(R.id.other_streams_label);
        ImageButton fullScreen = findViewById(R.id.full_screen);
        fullScreen.setOnClickListener(this);

        RecyclerView rv = findViewById(R.id.other_streams);
        rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rv.setItemAnimator(new DefaultItemAnimator());
        otherStreamsAdapter = new GridLiveStreamsAdapter(this);
        rv.setAdapter(otherStreamsAdapter);

        // Everything below the video is hidden while in full screen.
        fullScreenHelper = new FullScreenHelper(this, streamTitle, streamDescription, otherStreamsLabel, rv);
        // Read before any full-screen change, so exitFullScreen can put back the height the layout
        // gave.
        videoContainerHeight = videoContainer.getLayoutParams().height;

        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        // setVideoURI prepares asynchronously; playback starts only here, once the source is
        // ready.
        videoView.setOnPreparedListener(mp -> {
            videoLoader.setVisibility(View.GONE);
            videoView.start();
        });
        videoView.setOnErrorListener((mp, what, extra) -> {
            videoLoader.setVisibility(View.GONE);
            Toast.makeText(LiveStreamsPlayer.this, R.string.player_stream_error, Toast.LENGTH_SHORT).show();
            // Handled here, so the VideoView shows no dialog of its own.
            return true;
        });

        // Called after both listeners are set, so the first stream's prepare and errors reach
        // them.
        play(currentStream);
    }

    /**
     * Starts the stream's URL and lists every other stream of the playlist.
     */
    private void play(Livestreams livestreams) {
        currentStream = livestreams;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(livestreams.getTitle());
        }
        streamTitle.setText(livestreams.getTitle());
        streamDescription.setText(livestreams.getDescription());

        List<Livestreams> others = new ArrayList<>();
        for (Livestreams stream : streamsList) {
            // Filters by id, not position: with streams 1, 2 and 3 and stream 2 playing, the list
            // shows 1 and 3.
            if (stream.getId() != livestreams.getId()) others.add(stream);
        }
        if (others.size() != 0) otherStreamsAdapter.setAdapter(others);
        else otherStreamsAdapter.setEmptyAdapter();

        videoLoader.setVisibility(View.VISIBLE);
        // Stopping first releases the previous stream before the new URL is loaded, so the old one
        // does not keep playing while the new one loads.
        videoView.stopPlayback();
        videoView.setVideoURI(Uri.parse(livestreams.getStream_url()));
        videoView.requestFocus();
    }

    /**
     * A stream from the list passes the same checks as on the screens that opened this player.
     */
    @Override
    public void OnItemClick(Livestreams livestreams) {
        // The subscription check runs first; a blocked user gets no alert and no switch, and only
        // a stream passing both checks is played.
        if (new Utility(this).requiresUserSubscription(livestreams)) {
            new Utility(this).show_play_subscribe_alert("livetv");
        } else if (new Utility(this).isUserBlocked()) {
            return;
        } else {
            play(livestreams);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.full_screen) {
            if (isFullScreen) exitFullScreen();
            else enterFullScreen();
        }
    }

    private void enterFullScreen() {
        isFullScreen = true;
        fullScreenHelper.enterFullScreen();
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        // MATCH_PARENT fills the screen as the views below are hidden; sensor landscape allows
        // either landscape side.
        setVideoContainerHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    private void exitFullScreen() {
        isFullScreen = false;
        fullScreenHelper.exitFullScreen();
        if (getSupportActionBar() != null) getSupportActionBar().show();
        setVideoContainerHeight(videoContainerHeight);
        // UNSPECIFIED hands the orientation back to the system.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    private void setVideoContainerHeight(int height) {
        // The cast requires the container to sit in a LinearLayout; another parent type would
        // throw a ClassCastException here.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoContainer.getLayoutParams();
        params.height = height;
        videoContainer.setLayoutParams(params);
    }

    /**
     * Back leaves full screen first, then the player.
     */
    @Override
    public void onBackPressed() {
        if (isFullScreen) exitFullScreen();
        else super.onBackPressed();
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
    protected void onPause() {
        super.onPause();
        // Pauses so the stream does not keep playing while the player is in the background.
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        // Stops before super.onDestroy so the VideoView's media player is released with the
        // screen.
        videoView.stopPlayback();
        super.onDestroy();
    }
}
