/*
 * Fills a two-column grid with either Livestreams items or one Info message, both held in a single
 * Object list. The item's class picks the view type: Info rows inflate the info layout into an
 * InfoViewHolder, and all others inflate livestreams_item into a LiveStreamsViewHolder.
 * getSpanCount gives each position's width in columns, so a message fills the row while streams
 * sit two abreast. setAdapter and setInfo each replace the whole list and redraw.
 */
package apps.ihyas.kiuurdu.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.ihyas.kiuurdu.R;
import apps.ihyas.kiuurdu.interfaces.LiveStreamsClickListener;
import apps.ihyas.kiuurdu.pojo.Info;
import apps.ihyas.kiuurdu.pojo.Livestreams;
import apps.ihyas.kiuurdu.ui.viewholders.LiveStreamsViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-column grid of the live streams tab. It holds either the streams or a single Info row,
 * which spans both columns.
 */
public class LivestreamsFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType and checked again in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int VIEW_TYPE_STREAM = 0;
    private static final int VIEW_TYPE_INFO = 1;
    /**
     * Columns a full-width Info row takes.
     */
    private static final int SPAN_COUNT = 2;

    /**
     * Holds only Livestreams or Info objects; any other class would be treated as a stream and
     * fail its cast when bound.
     */
    private List<Object> items = new ArrayList<>();
    private LiveStreamsClickListener liveStreamsClickListener;

    public LivestreamsFragmentAdapter(LiveStreamsClickListener liveStreamsClickListener) {
        this.liveStreamsClickListener = liveStreamsClickListener;
    }

    /**
     * Replaces every row, including an Info row left from setInfo.
     */
    public void setAdapter(List<Livestreams> livestreamsList) {
        // The copy holds only streams, so any earlier Info message is gone.
        items = new ArrayList<>(livestreamsList);
        notifyDataSetChanged();
    }

    /**
     * Replaces every row with one Info row showing message.
     */
    public void setInfo(String message) {
        items = new ArrayList<>();
        items.add(new Info(message));
        notifyDataSetChanged();
    }

    /**
     * Columns taken by the row at position in the grid of two: an Info row takes both.
     */
    public int getSpanCount(int position) {
        // For example, with items [Info] position 0 gives 2, while with two streams each position
        // gives 1.
        return getItemViewType(position) == VIEW_TYPE_INFO ? SPAN_COUNT : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not an Info counts as a stream.
        return items.get(position) instanceof Info ? VIEW_TYPE_INFO : VIEW_TYPE_STREAM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        if (viewType == VIEW_TYPE_INFO) {
            return new InfoViewHolder(inflater.inflate(R.layout.info, viewGroup, false));
        }
        View view = inflater.inflate(R.layout.livestreams_item, viewGroup, false);
        return new LiveStreamsViewHolder(view, liveStreamsClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The holder's view type was fixed when it was created for this type, so each cast matches
        // its holder.
        if (viewHolder.getItemViewType() == VIEW_TYPE_INFO) {
            ((InfoViewHolder) viewHolder).message.setText(((Info) items.get(position)).message);
        } else {
            ((LiveStreamsViewHolder) viewHolder).bind((Livestreams) items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Only shows the message text; it has no click handling.
     */
    private static class InfoViewHolder extends RecyclerView.ViewHolder {
        private TextView message;

        private InfoViewHolder(View itemView) {
            super(itemView);
            message = itemView.findViewById(R.id.message);
        }
    }
}
