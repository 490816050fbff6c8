/*
 * Feeds a RecyclerView one mixed list of article rows, an optional header, an info message and a
 * trailing loading spinner. The kind of each row comes from the runtime class of its element in
 * items. getItemViewType maps that class to a constant, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder casts the element back. setAdapter and setInfo replace the whole
 * list, while setMoreData, setLoader and setLoaded work on its end. Because setLoaded only removes
 * a loader that is the last element, it has to run before new articles are appended.
 */
package apps.ihyas.kiuurdu.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.ihyas.kiuurdu.R;
import apps.ihyas.kiuurdu.interfaces.ArticlesClickListener;
import apps.ihyas.kiuurdu.libs.RotateLoading;
import apps.ihyas.kiuurdu.pojo.Articles;
import apps.ihyas.kiuurdu.pojo.Header;
import apps.ihyas.kiuurdu.pojo.Info;
import apps.ihyas.kiuurdu.pojo.Loader;
import apps.ihyas.kiuurdu.ui.viewholders.ArticlesViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ArticlesFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds Articles, Header, Info and Loader objects in display order, so a position indexes
     * straight into this list.
     */
    private List<Object> items = new ArrayList<>();

    private final int VIEW_TYPE_MEDIA = 0;
    private final int VIEW_TYPE_HEADER = 1;
    private final int VIEW_TYPE_INFO = 2;
    private final int VIEW_TYPE_LOADER = 3;
    private boolean isSearch = false;

    private ArticlesClickListener articlesClickListener;

    public ArticlesFragmentAdapter(ArticlesClickListener articlesClickListener) {
        this.articlesClickListener = articlesClickListener;
    }

    /**
     * The flag is read only when an article holder is created, so existing or recycled holders
     * keep the value they were built with.
     */
    public void setIsSearch(boolean isSearch) {
        this.isSearch = isSearch;
    }

    /**
     * Copies the given articles into a fresh list and redraws everything, dropping any header,
     * info or loader rows.
     */
    public void setAdapter(List<Articles> mediaList) {
        items=new ArrayList<>();
        items.addAll(mediaList);
        notifyDataSetChanged();
    }

    /**
     * The old size is the index of the first new row: with 10 rows and 5 new articles, rows 10 to
     * 14 are reported as inserted.
     */
    public void setMoreData(List<Articles> mediaList) {
        int position=items.size();
        items.addAll(mediaList);
        notifyItemRangeInserted(position,mediaList.size());
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        Object o = items.get(position);
        if (o instanceof Header) {
            return VIEW_TYPE_HEADER;
        }  if (o instanceof Info) {
            return VIEW_TYPE_INFO;
        } else if (o instanceof Loader) {
            return VIEW_TYPE_LOADER;
        } else {
            return VIEW_TYPE_MEDIA;
        }
    }

    /**
     * An empty header string skips the header row, so the list becomes either [Info] or [Header,
     * Info]; header must be non-null or equalsIgnoreCase throws.
     */
    public void setInfo(String str,String header){
        items=new ArrayList<>();
        if(!header.equalsIgnoreCase(""))
            items.add(new Header(header));
        items.add(new Info(str));
        notifyDataSetChanged();
        notifyItemInserted(items.size()-1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        RecyclerView.ViewHolder mediaViewHolder = null;
        View view;
        switch (viewType) {
            case VIEW_TYPE_MEDIA:
                view = inflater.inflate(R.layout.articles_item, viewGroup, false);
                // The holder receives the click listener and the current isSearch value at
                // creation time.
                mediaViewHolder = new ArticlesViewHolder(view, articlesClickListener,isSearch,"");
                mediaViewHolder.itemView.setClickable(true);
                break;
            case VIEW_TYPE_INFO:
                view = inflater.inflate(R.layout.info, viewGroup, false);
                 mediaViewHolder = new InfoViewHolder(view);
                break;
            case VIEW_TYPE_HEADER:
                view=inflater.inflate(R.layout.media_header,viewGroup,false);
                mediaViewHolder=new HeaderViewHolder(view);
                break;
            case VIEW_TYPE_LOADER:
                view = inflater.inflate(R.layout.loader, viewGroup, false);
                // Returns at once, unlike the other cases, which fall through to the shared return
                // below.
                return new ViewLoader(view);
        }
        return mediaViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The holder's type was produced by getItemViewType for the same element, so the matching
        // cast on items.get(position) holds.
        switch (viewHolder.getItemViewType()) {
            case VIEW_TYPE_MEDIA:
                ((ArticlesViewHolder) viewHolder).bind((Articles) items.get(position));
                break;
            case VIEW_TYPE_HEADER:
                ((HeaderViewHolder)viewHolder).bind(((Header)items.get(position)).media_type);
                break;
            case VIEW_TYPE_INFO:
                ((InfoViewHolder)viewHolder).bind((Info) items.get(position));
                break;
            case VIEW_TYPE_LOADER:
                ((ViewLoader) viewHolder).rotateLoading.start();
                break;
        }
    }

    public class ViewLoader extends RecyclerView.ViewHolder {
        private RotateLoading rotateLoading;

        ViewLoader(View view) {
            super(view);
            rotateLoading = view.findViewById(R.id.progressBar);
        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder{
        private ImageView imageView;
        private TextView textView;


        private HeaderViewHolder(View itemView) {
            super(itemView);
            // The icon view is looked up, but bind only sets the text.
            imageView=itemView.findViewById(R.id.icon);
            textView=itemView.findViewById(R.id.text);
        }

        /**
         * Receives the media_type string of the Header element.
         */
        private void bind(String type){
            textView.setText(type);
        }
    }

    private static class InfoViewHolder extends RecyclerView.ViewHolder {

        private TextView message;

        private InfoViewHolder(View itemView) {
            super(itemView);
            message=itemView.findViewById(R.id.message);
        }

        private void bind(Info info){
            message.setText(info.message);
        }
    }

    public void setLoaded() {//removes the trailing loader row, if present
        // The list must be non-empty, since an index of -1 makes get throw.
        int index = items.size() - 1;
        if (items.get(index) instanceof Loader) {
            items.remove(index);
            notifyItemRemoved(index);
        }
    }

    /**
     * Each call appends another loader, and setLoaded removes just one of them from the end.
     */
    public void setLoader() {
        items.add(new Loader());
        notifyItemInserted(items.size() - 1);
    }
}
