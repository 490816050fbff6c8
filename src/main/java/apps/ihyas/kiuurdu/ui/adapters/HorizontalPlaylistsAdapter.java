package apps.ihyas.kiuurdu.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.ihyas.kiuurdu.R;
import apps.ihyas.kiuurdu.pojo.Playlist;

import java.util.ArrayList;
import java.util.List;

/**
 * Home's horizontal row of the user's playlists. The cover and the media count come from the
 * listener, which reads the playlist's media from the database.
 */
public class HorizontalPlaylistsAdapter extends RecyclerView.Adapter<HorizontalPlaylistsAdapter.PlaylistViewHolder> {

    private List<Playlist> items = new ArrayList<>();
    private PlaylistListener playlistListener;

    public interface PlaylistListener {
        void playListOnClick(Playlist playlist);

        /**
         * Sets the playlist's cover, that of one of its media, on coverImage.
         */
        void setThumbnail(ImageView coverImage, Playlist playlist);

        /**
         * Sets the playlist's media count on textView.
         */
        void setPlaylistSize(TextView textView, Playlist playlist);
    }

    public HorizontalPlaylistsAdapter(PlaylistListener playlistListener) {
        this.playlistListener = playlistListener;
    }

    /**
     * Replaces every row. The list is copied, so later changes to it are not shown.
     */
    public void setAdapter(List<Playlist> playlists) {
        items = new ArrayList<>(playlists);
        notifyDataSetChanged();
    }

    public void setEmptyAdapter() {
        items = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.playlist_item, viewGroup, false);
        return new PlaylistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PlaylistViewHolder viewHolder, int position) {
        viewHolder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class PlaylistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView title, media_count;
        private ImageView thumbnail;
        private Playlist playlist;

        PlaylistViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            media_count = itemView.findViewById(R.id.media_count);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            itemView.findViewById(R.id.itm_holder).setOnClickListener(this);
        }

        void bind(Playlist item) {
            playlist = item;
            title.setText(item.getTitle());
            // A recycled row is cleared first: a playlist without media leaves the cover unset.
            thumbnail.setImageDrawable(null);
            media_count.setText("");
            playlistListener.setThumbnail(thumbnail, item);
            playlistListener.setPlaylistSize(media_count, item);
        }

        @Override
        public void onClick(View v) {
            playlistListener.playListOnClick(playlist);
        }
    }
}
