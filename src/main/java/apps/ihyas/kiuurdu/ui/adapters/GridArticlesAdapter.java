package apps.ihyas.kiuurdu.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import apps.ihyas.kiuurdu.R;
import apps.ihyas.kiuurdu.interfaces.ArticlesClickListener;
import apps.ihyas.kiuurdu.pojo.Articles;
import apps.ihyas.kiuurdu.ui.viewholders.ArticlesViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Home's horizontal articles row. A tap reaches ArticlesClickListener.OnItemClick, the share icon shareArticle.
 */
public class GridArticlesAdapter extends RecyclerView.Adapter<ArticlesViewHolder> {

    private List<Articles> items = new ArrayList<>();
    private ArticlesClickListener articlesClickListener;

    public GridArticlesAdapter(ArticlesClickListener articlesClickListener) {
        this.articlesClickListener = articlesClickListener;
    }

    /**
     * Replaces every row. The list is copied, so later changes to it are not shown.
     */
    public void setAdapter(List<Articles> articlesList) {
        items = new ArrayList<>(articlesList);
        notifyDataSetChanged();
    }

    public void setEmptyAdapter() {
        items = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public ArticlesViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.grid_articles_item, viewGroup,
                false);
        return new ArticlesViewHolder(view, articlesClickListener, false, "");
    }

    @Override
    public void onBindViewHolder(ArticlesViewHolder viewHolder, int position) {
        viewHolder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
