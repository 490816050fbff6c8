/*
 * Shows one category in a row: the constructor finds the views and sends clicks from the whole row
 * and the thumbnail here. bind stores the category and fills title, media count and thumbnail, and
 * onClick passes that category to the CategoriesClickListener.
 */
package apps.ihyas.kiuurdu.ui.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.ihyas.kiuurdu.R;
import apps.ihyas.kiuurdu.interfaces.CategoriesClickListener;
import apps.ihyas.kiuurdu.pojo.Categories;
import apps.ihyas.kiuurdu.utils.ImageLoader;

public class CategoriesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private TextView title, media_count;
    private ImageView thumbnail;

    private Categories categories;
    private CategoriesClickListener categoriesClickListener;

    public CategoriesViewHolder(final View itemView, CategoriesClickListener categoriesClickListener) {
        super(itemView);

        // The row container is needed only to register clicks, so it stays a local variable and is
        // not kept as a field.
        LinearLayout holder =  itemView.findViewById(R.id.itm_holder);

        title = itemView.findViewById(R.id.title);
        thumbnail = itemView.findViewById(R.id.thumbnail);
        media_count = itemView.findViewById(R.id.media_count);

        // handle item clicks
        this.categoriesClickListener = categoriesClickListener;
        holder.setOnClickListener(this);
        thumbnail.setOnClickListener(this);
    }

    public void bind(final Categories item) {
        categories = item;
        title.setText(item.getTitle());
        // The count is converted to a String because TextView.setText with an int would treat the
        // number as a string resource id.
        media_count.setText(String.valueOf(item.getMedia_count()));
        ImageLoader.loadImage(thumbnail, item.getThumbnail());
    }

    @Override
    public void onClick(View v) {
        // Each id listed here opens the bound category; clicks from any other id are ignored.
        switch (v.getId()) {
            case R.id.itm_holder:
            case R.id.play:
            case R.id.thumbnail:
                categoriesClickListener.OnItemClick(categories);
                break;
        }
    }
}
