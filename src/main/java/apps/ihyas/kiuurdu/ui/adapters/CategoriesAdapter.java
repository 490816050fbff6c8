package apps.ihyas.kiuurdu.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import apps.ihyas.kiuurdu.R;
import apps.ihyas.kiuurdu.interfaces.CategoriesClickListener;
import apps.ihyas.kiuurdu.pojo.Categories;
import apps.ihyas.kiuurdu.ui.viewholders.CategoriesViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Home's horizontal row of categories. A tap reaches CategoriesClickListener.OnItemClick.
 */
public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesViewHolder> {

    private List<Categories> items = new ArrayList<>();
    private CategoriesClickListener categoriesClickListener;

    public CategoriesAdapter(CategoriesClickListener categoriesClickListener) {
        this.categoriesClickListener = categoriesClickListener;
    }

    /**
     * Replaces every row. The list is copied, so later changes to it are not shown.
     */
    public void setAdapter(List<Categories> categoriesList) {
        items = new ArrayList<>(categoriesList);
        notifyDataSetChanged();
    }

    public void setEmptyAdapter() {
        items = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public CategoriesViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.categories_item, viewGroup, false);
        return new CategoriesViewHolder(view, categoriesClickListener);
    }

    @Override
    public void onBindViewHolder(CategoriesViewHolder viewHolder, int position) {
        viewHolder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
