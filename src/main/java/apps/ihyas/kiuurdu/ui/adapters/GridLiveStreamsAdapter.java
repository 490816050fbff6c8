/*
 * Shows live streams in a RecyclerView from a private list. setAdapter copies the given list and
 * setEmptyAdapter installs a fresh empty one, and both redraw every row. onCreateViewHolder
 * inflates grid_livestreams_item into a LiveStreamsViewHolder that carries the click listener, and
 * onBindViewHolder passes it the Livestreams at each position.
 */
package apps.ihyas.kiuurdu.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import apps.ihyas.kiuurdu.R;
import apps.ihyas.kiuurdu.interfaces.LiveStreamsClickListener;
import apps.ihyas.kiuurdu.pojo.Livestreams;
import apps.ihyas.kiuurdu.ui.viewholders.LiveStreamsViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Home's horizontal live TV row. A tap reaches LiveStreamsClickListener.OnItemClick.
 */
public class GridLiveStreamsAdapter extends RecyclerView.Adapter<LiveStreamsViewHolder> {

    /**
     * Empty until setAdapter is called, so the row starts with no items; it is replaced as a
     * whole, never edited in place.
     */
    private List<Livestreams> items = new ArrayList<>();
    private LiveStreamsClickListener liveStreamsClickListener;

    public GridLiveStreamsAdapter(LiveStreamsClickListener liveStreamsClickListener) {
        this.liveStreamsClickListener = liveStreamsClickListener;
    }

    /**
     * Replaces every row. The list is copied, so later changes to it are not shown.
     */
    public void setAdapter(List<Livestreams> livestreamsList) {
        items = new ArrayList<>(livestreamsList);
        notifyDataSetChanged();
    }

    /**
     * A new empty list rather than clearing the current one, then a full redraw.
     */
    public void setEmptyAdapter() {
        items = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public LiveStreamsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.grid_livestreams_item, viewGroup,
                false);
        // Every holder shares the one listener passed to the constructor.
        return new LiveStreamsViewHolder(view, liveStreamsClickListener);
    }

    @Override
    public void onBindViewHolder(LiveStreamsViewHolder viewHolder, int position) {
        // Reuses the holder for whichever stream now sits at this position.
        viewHolder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
