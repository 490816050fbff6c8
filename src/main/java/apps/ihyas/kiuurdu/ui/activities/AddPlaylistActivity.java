/*
 * Lets the user put one media into a playlist. onCreate parses the media from the intent and
 * observes every stored playlist, keeping only those of the media's type in the list. A tapped
 * row, or a new playlist made from the typed name, goes to add_to_playlist, which queues the
 * insert of the link row, shows a toast and closes the screen, so each visit adds the media to one
 * playlist at most.
 */
package apps.ihyas.kiuurdu.ui.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.ihyas.kiuurdu.R;
import apps.ihyas.kiuurdu.db.DataViewModel;
import apps.ihyas.kiuurdu.pojo.Media;
import apps.ihyas.kiuurdu.pojo.Playlist;
import apps.ihyas.kiuurdu.pojo.PlaylistMedias;
import apps.ihyas.kiuurdu.utils.ObjectMapper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds the media of extra "media" (JSON) to a playlist of its type: a tapped one from the list, or
 * a new one created by name.
 */
public class AddPlaylistActivity extends AppCompatActivity implements View.OnClickListener {
    private DataViewModel dataViewModel;
    private Media media;
    private EditText playlistName;
    private TextView noPlaylists;
    private PlaylistsAdapter playlistsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_playlist);

        // Every later step reads this media, so the extra must hold a Media as JSON.
        media = new Gson().fromJson(getIntent().getStringExtra("media"), Media.class);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.add_playlist_title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        playlistName = findViewById(R.id.playlist_name);
        noPlaylists = findViewById(R.id.no_playlists);
        Button createPlaylist = findViewById(R.id.create_playlist);
        createPlaylist.setOnClickListener(this);

        RecyclerView rv = findViewById(R.id.playlists_list);
        rv.setLayoutManager(new LinearLayoutManager(this));
        playlistsAdapter = new PlaylistsAdapter();
        rv.setAdapter(playlistsAdapter);

        // The observer runs with the stored playlists and again each time the table changes, and
        // only while the activity is started.
        dataViewModel = ViewModelProviders.of(this).get(DataViewModel.class);
        dataViewModel.getAllPlaylist().observe(this, playlists -> {
            // A playlist holds one media type, so only those of this media's type are offered.
            List<Playlist> list = new ArrayList<>();
            if (playlists != null) {
                for (Playlist playlist : playlists) {
                    // equalsIgnoreCase lets a media of type "audio" match a playlist of type
                    // "Audio"; a playlist whose type is null never matches.
                    if (media.getMedia_type().equalsIgnoreCase(playlist.getType())) list.add(playlist);
                }
            }
            playlistsAdapter.setAdapter(list);
            // The empty label shows only when no playlist of this type exists, including when
            // playlists is null.
            noPlaylists.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.create_playlist) {
            // Trimmed first, so a name of only spaces counts as empty and nothing is created.
            String name = playlistName.getText().toString().trim();
            if (name.isEmpty()) {
                Toast.makeText(this, R.string.add_playlist_name_required, Toast.LENGTH_SHORT).show();
                return;
            }
            // The id is chosen here, as the insert runs in the background and returns nothing.
            Playlist playlist = new Playlist();
            // The same value goes into the link row in add_to_playlist, which ties the media to
            // the new playlist without waiting for its insert.
            playlist.setId(System.currentTimeMillis());
            playlist.setTitle(name);
            playlist.setType(media.getMedia_type());
            dataViewModel.createPlaylist(playlist);
            add_to_playlist(playlist);
        }
    }

    /**
     * The row is a copy of the media (the two share their columns) with the playlist's id in id
     * and playlist_id and the media's in media_id.
     */
    private void add_to_playlist(Playlist playlist) {
        // Copies the shared columns first; the three ids set after it overwrite whatever the copy
        // put there.
        PlaylistMedias playlistMedias = ObjectMapper.copy(media, new PlaylistMedias());
        playlistMedias.setId(playlist.getId());
        playlistMedias.setPlaylist_id(playlist.getId());
        playlistMedias.setMedia_id(media.getId());
        dataViewModel.addMediaToPlaylist(playlistMedias);
        Toast.makeText(this, getString(R.string.add_playlist_added, playlist.getTitle()), Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One text row a playlist; a tap adds the media to it.
     */
    private class PlaylistsAdapter extends RecyclerView.Adapter<PlaylistsAdapter.PlaylistViewHolder> {
        private List<Playlist> playlists = new ArrayList<>();

        /**
         * The list reference is replaced, not copied, and notifyDataSetChanged redraws every row,
         * as no per-item change is worked out.
         */
        void setAdapter(List<Playlist> playlists) {
            this.playlists = playlists;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public PlaylistViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // simple_list_item_1 holds one TextView with id text1, which the holder looks up.
            View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent,
                    false);
            return new PlaylistViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PlaylistViewHolder holder, int position) {
            Playlist playlist = playlists.get(position);
            holder.title.setText(playlist.getTitle());
            // The listener is set again on each bind, so a recycled row always adds to the
            // playlist it currently shows.
            holder.itemView.setOnClickListener(v -> add_to_playlist(playlist));
        }

        @Override
        public int getItemCount() {
            return playlists.size();
        }

        class PlaylistViewHolder extends RecyclerView.ViewHolder {
            private final TextView title;

            PlaylistViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(android.R.id.text1);
            }
        }
    }
}
