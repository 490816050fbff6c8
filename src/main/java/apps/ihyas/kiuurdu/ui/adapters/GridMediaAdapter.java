package apps.ihyas.kiuurdu.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.ihyas.kiuurdu.R;
import apps.ihyas.kiuurdu.interfaces.MediaClickListener;
import apps.ihyas.kiuurdu.pojo.Media;
import apps.ihyas.kiuurdu.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A horizontal row of videos or audios on Home. A tap reaches OnItemClick(media, tag) with the tag
 * the adapter was built with, so the listener knows which row was tapped; the options icon
 * reaches OnOptionClick.
 */
public class GridMediaAdapter extends RecyclerView.Adapter<GridMediaAdapter.MediaViewHolder> {

    private List<Media> items = new ArrayList<>();
    private MediaClickListener mediaClickListener;
    private String tag;

    public GridMediaAdapter(MediaClickListener mediaClickListener, String tag) {
        this.mediaClickListener = mediaClickListener;
        this.tag = tag;
    }

    /**
     * Replaces every row. The list is copied, so later changes to it are not shown.
     */
    public void setAdapter(List<Media> mediaList) {
        items = new ArrayList<>(mediaList);
        notifyDataSetChanged();
    }

    public void setEmptyAdapter() {
        items = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.grid_media_item, viewGroup, false);
        return new MediaViewHolder(view, mediaClickListener, tag);
    }

    @Override
    public void onBindViewHolder(MediaViewHolder viewHolder, int position) {
        viewHolder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A media row: title, cover, a duration badge and the options icon. The search list's rows
     * extend it.
     */
    static class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final MediaClickListener mediaClickListener;
        private final String tag;
        final TextView title;
        private final TextView duration;
        private final ImageView thumbnail;
        private Media media;

        MediaViewHolder(View itemView, MediaClickListener mediaClickListener, String tag) {
            super(itemView);
            this.mediaClickListener = mediaClickListener;
            this.tag = tag;
            title = itemView.findViewById(R.id.title);
            duration = itemView.findViewById(R.id.duration);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            itemView.findViewById(R.id.itm_holder).setOnClickListener(this);
            itemView.findViewById(R.id.options).setOnClickListener(this);
        }

        void bind(Media item) {
            media = item;
            title.setText(item.getTitle());
            ImageLoader.loadImage(thumbnail, item.getCover_photo());
            // Durations are in seconds; a media without one (0) shows no badge.
            if (item.getDuration() > 0) {
                duration.setVisibility(View.VISIBLE);
                duration.setText(String.format(Locale.US, "%d:%02d", item.getDuration() / 60,
                        item.getDuration() % 60));
            } else duration.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.options) mediaClickListener.OnOptionClick(media, v);
            else mediaClickListener.OnItemClick(media, tag);
        }
    }
}
