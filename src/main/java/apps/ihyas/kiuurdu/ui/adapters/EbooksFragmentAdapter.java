package apps.ihyas.kiuurdu.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.ihyas.kiuurdu.R;
import apps.ihyas.kiuurdu.interfaces.EbooksClickListener;
import apps.ihyas.kiuurdu.libs.RotateLoading;
import apps.ihyas.kiuurdu.pojo.Ebooks;
import apps.ihyas.kiuurdu.pojo.Header;
import apps.ihyas.kiuurdu.pojo.Info;
import apps.ihyas.kiuurdu.pojo.Loader;
import apps.ihyas.kiuurdu.ui.viewholders.EbooksViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list of ebooks for the ebooks tab and a category's ebooks: the twin of
 * ArticlesFragmentAdapter, with the same Header, Info and Loader rows.
 */
public class EbooksFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Object> items = new ArrayList<>();

    private final int VIEW_TYPE_MEDIA = 0;
    private final int VIEW_TYPE_HEADER = 1;
    private final int VIEW_TYPE_INFO = 2;
    private final int VIEW_TYPE_LOADER = 3;

    private EbooksClickListener ebooksClickListener;

    public EbooksFragmentAdapter(EbooksClickListener ebooksClickListener) {
        this.ebooksClickListener = ebooksClickListener;
    }

    /**
     * Replaces every row, including any Loader, Header or Info rows left from earlier calls.
     */
    public void setAdapter(List<Ebooks> mediaList) {
        items = new ArrayList<>();
        items.addAll(mediaList);
        notifyDataSetChanged();
    }

    /**
     * Appends after the current last row. Call setLoaded first, so that the ebooks do not land
     * behind a trailing Loader.
     */
    public void setMoreData(List<Ebooks> mediaList) {
        int position = items.size();
        items.addAll(mediaList);
        notifyItemRangeInserted(position, mediaList.size());
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Any object that is not a Header, Info or Loader is an Ebooks row.
        Object o = items.get(position);
        if (o instanceof Header) {
            return VIEW_TYPE_HEADER;
        } else if (o instanceof Info) {
            return VIEW_TYPE_INFO;
        } else if (o instanceof Loader) {
            return VIEW_TYPE_LOADER;
        } else {
            return VIEW_TYPE_MEDIA;
        }
    }

    /**
     * Replaces every row with one Info row showing str, after a Header row unless header is empty.
     * The header must not be null.
     */
    public void setInfo(String str, String header) {
        items = new ArrayList<>();
        if (!header.equalsIgnoreCase(""))
            items.add(new Header(header));
        items.add(new Info(str));
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        RecyclerView.ViewHolder mediaViewHolder = null;
        View view;
        switch (viewType) {
            case VIEW_TYPE_MEDIA:
                view = inflater.inflate(R.layout.ebooks_item, viewGroup, false);
                mediaViewHolder = new EbooksViewHolder(view, ebooksClickListener, false, "");
                break;
            case VIEW_TYPE_INFO:
                view = inflater.inflate(R.layout.info, viewGroup, false);
                mediaViewHolder = new InfoViewHolder(view);
                break;
            case VIEW_TYPE_HEADER:
                view = inflater.inflate(R.layout.media_header, viewGroup, false);
                mediaViewHolder = new HeaderViewHolder(view);
                break;
            case VIEW_TYPE_LOADER:
                view = inflater.inflate(R.layout.loader, viewGroup, false);
                mediaViewHolder = new ViewLoader(view);
                break;
        }
        return mediaViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        switch (viewHolder.getItemViewType()) {
            case VIEW_TYPE_MEDIA:
                ((EbooksViewHolder) viewHolder).bind((Ebooks) items.get(position));
                break;
            case VIEW_TYPE_HEADER:
                ((HeaderViewHolder) viewHolder).bind(((Header) items.get(position)).media_type);
                break;
            case VIEW_TYPE_INFO:
                ((InfoViewHolder) viewHolder).bind((Info) items.get(position));
                break;
            case VIEW_TYPE_LOADER:
                ((ViewLoader) viewHolder).rotateLoading.start();
                break;
        }
    }

    private static class ViewLoader extends RecyclerView.ViewHolder {
        private RotateLoading rotateLoading;

        private ViewLoader(View view) {
            super(view);
            rotateLoading = view.findViewById(R.id.progressBar);
        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        private HeaderViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text);
        }

        private void bind(String header) {
            textView.setText(header);
        }
    }

    private static class InfoViewHolder extends RecyclerView.ViewHolder {
        private TextView message;

        private InfoViewHolder(View itemView) {
            super(itemView);
            message = itemView.findViewById(R.id.message);
        }

        private void bind(Info info) {
            message.setText(info.message);
        }
    }

    /**
     * Removes the trailing Loader row, if there is one.
     */
    public void setLoaded() {
        int index = items.size() - 1;
        if (index >= 0 && items.get(index) instanceof Loader) {
            items.remove(index);
            notifyItemRemoved(index);
        }
    }

    public void setLoader() {
        items.add(new Loader());
        notifyItemInserted(items.size() - 1);
    }
}
