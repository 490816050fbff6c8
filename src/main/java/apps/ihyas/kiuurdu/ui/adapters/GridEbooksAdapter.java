/*
 * Shows ebook items in a RecyclerView from a private list. setAdapter or setEmptyAdapter swaps the
 * whole list and redraws every row. onCreateViewHolder inflates grid_ebooks_item into an
 * EbooksViewHolder that holds the click listener, and onBindViewHolder hands that holder the
 * Ebooks at each position.
 */
package apps.ihyas.kiuurdu.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import apps.ihyas.kiuurdu.R;
import apps.ihyas.kiuurdu.interfaces.EbooksClickListener;
import apps.ihyas.kiuurdu.pojo.Ebooks;
import apps.ihyas.kiuurdu.ui.viewholders.EbooksViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Home's horizontal ebooks row. Taps and the options menu reach EbooksClickListener.
 */
public class GridEbooksAdapter extends RecyclerView.Adapter<EbooksViewHolder> {

    /**
     * Starts empty, so the row count is 0 until setAdapter runs. The list is only ever replaced,
     * never edited in place.
     */
    private List<Ebooks> items = new ArrayList<>();
    private EbooksClickListener ebooksClickListener;

    public GridEbooksAdapter(EbooksClickListener ebooksClickListener) {
        this.ebooksClickListener = ebooksClickListener;
    }

    /**
     * Replaces every row. The list is copied, so later changes to it are not shown.
     */
    public void setAdapter(List<Ebooks> ebooksList) {
        items = new ArrayList<>(ebooksList);
        notifyDataSetChanged();
    }

    /**
     * Clears the row with a fresh list rather than clearing the old one, and redraws it.
     */
    public void setEmptyAdapter() {
        items = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public EbooksViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.grid_ebooks_item, viewGroup,
                false);
        // The search list passes true and its query to this holder; this row passes false and no
        // query.
        return new EbooksViewHolder(view, ebooksClickListener, false, "");
    }

    @Override
    public void onBindViewHolder(EbooksViewHolder viewHolder, int position) {
        // position is always below items.size(), since getItemCount reports that size.
        viewHolder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
