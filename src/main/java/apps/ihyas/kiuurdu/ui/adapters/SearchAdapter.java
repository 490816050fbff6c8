package apps.ihyas.kiuurdu.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.ihyas.kiuurdu.R;
import apps.ihyas.kiuurdu.interfaces.ArticlesClickListener;
import apps.ihyas.kiuurdu.interfaces.EbooksClickListener;
import apps.ihyas.kiuurdu.interfaces.MediaClickListener;
import apps.ihyas.kiuurdu.libs.RotateLoading;
import apps.ihyas.kiuurdu.pojo.Articles;
import apps.ihyas.kiuurdu.pojo.Ebooks;
import apps.ihyas.kiuurdu.pojo.Loader;
import apps.ihyas.kiuurdu.pojo.Media;
import apps.ihyas.kiuurdu.ui.viewholders.ArticlesViewHolder;
import apps.ihyas.kiuurdu.ui.viewholders.EbooksViewHolder;
import apps.ihyas.kiuurdu.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Search results: Media, Ebooks and Articles rows in one list, the query highlighted in each, and
 * a Loader row while more results are fetched. When the user scrolls to the end, the
 * OnLoadMoreListener is called once, and again only after setLoaded or setAdapter.
 */
public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_MEDIA = 0;
    private static final int VIEW_TYPE_EBOOKS = 1;
    private static final int VIEW_TYPE_ARTICLES = 2;
    private static final int VIEW_TYPE_LOADER = 3;

    private List<Object> items = new ArrayList<>();
    private String query = "";
    private boolean isLoading = false;
    private OnLoadMoreListener onLoadMoreListener;

    private MediaClickListener mediaClickListener;
    private EbooksClickListener ebooksClickListener;
    private ArticlesClickListener articlesClickListener;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Watches recyclerView's scrolling for the end of the list.
     */
    public SearchAdapter(RecyclerView recyclerView, MediaClickListener mediaClickListener,
                         EbooksClickListener ebooksClickListener, ArticlesClickListener articlesClickListener) {
        this.mediaClickListener = mediaClickListener;
        this.ebooksClickListener = ebooksClickListener;
        this.articlesClickListener = articlesClickListener;

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Only a downward scroll by the user asks for more; layout passes (dy 0) do not,
                // so an empty last page does not set off another request by itself.
                if (dy <= 0 || isLoading || onLoadMoreListener == null || items.isEmpty()) return;
                if (!view.canScrollVertically(1)) {
                    isLoading = true;
                    // Posted, so the listener may add the Loader row outside the scroll callback.
                    view.post(() -> onLoadMoreListener.onLoadMore());
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * The query highlighted in the media rows; ebooks and articles rows highlight the stored
     * search query themselves.
     */
    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * Replaces every row with a copy of data and lets the end of the list ask for more again.
     */
    public void setAdapter(List<Object> data) {
        items = new ArrayList<>(data);
        isLoading = false;
        notifyDataSetChanged();
    }

    /**
     * Appends data after the current last row.
     */
    public void setMoreAdapter(List<Object> data) {
        int position = items.size();
        items.addAll(data);
        notifyItemRangeInserted(position, data.size());
    }

    public void setLoader() {
        items.add(new Loader());
        notifyItemInserted(items.size() - 1);
    }

    /**
     * Removes the trailing Loader row, if there is one.
     */
    public void removeLoader() {
        int index = items.size() - 1;
        if (index >= 0 && items.get(index) instanceof Loader) {
            items.remove(index);
            notifyItemRemoved(index);
        }
    }

    /**
     * Marks the current load as finished, so reaching the end asks for more again.
     */
    public void setLoaded() {
        isLoading = false;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object o = items.get(position);
        if (o instanceof Media) {
            return VIEW_TYPE_MEDIA;
        } else if (o instanceof Ebooks) {
            return VIEW_TYPE_EBOOKS;
        } else if (o instanceof Articles) {
            return VIEW_TYPE_ARTICLES;
        } else {
            return VIEW_TYPE_LOADER;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        switch (viewType) {
            case VIEW_TYPE_MEDIA:
                return new MediaViewHolder(inflater.inflate(R.layout.media_item, viewGroup, false));
            case VIEW_TYPE_EBOOKS:
                return new EbooksViewHolder(inflater.inflate(R.layout.ebooks_item, viewGroup, false),
                        ebooksClickListener, true, query);
            case VIEW_TYPE_ARTICLES:
                return new ArticlesViewHolder(inflater.inflate(R.layout.articles_item, viewGroup, false),
                        articlesClickListener, true, query);
            default:
                return new ViewLoader(inflater.inflate(R.layout.loader, viewGroup, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        switch (viewHolder.getItemViewType()) {
            case VIEW_TYPE_MEDIA:
                ((MediaViewHolder) viewHolder).bind((Media) items.get(position));
                break;
            case VIEW_TYPE_EBOOKS:
                ((EbooksViewHolder) viewHolder).bind((Ebooks) items.get(position));
                break;
            case VIEW_TYPE_ARTICLES:
                ((ArticlesViewHolder) viewHolder).bind((Articles) items.get(position));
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

    /**
     * A media row of the list, with its type and the query highlighted in its title.
     */
    private class MediaViewHolder extends GridMediaAdapter.MediaViewHolder {
        private final TextView media_type;

        private MediaViewHolder(View itemView) {
            super(itemView, mediaClickListener, "search");
            media_type = itemView.findViewById(R.id.media_type);
        }

        @Override
        void bind(Media item) {
            super.bind(item);
            Utility.setHighLightedText(title, query);
            media_type.setText(item.getMedia_type());
        }
    }
}
