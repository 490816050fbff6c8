package apps.ihyas.kiuurdu.utils;

import android.widget.ImageView;

import apps.ihyas.kiuurdu.App;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads remote images into image views with Glide, through the application context as
 * CategoriesActivity does: a view-bound request would attach Glide's own fragment to the
 * activity, and CategoriesActivity takes every attached fragment for one of its own. A recycled
 * row's older load is still replaced by into().
 */
public class ImageLoader {

    /**
     * Full image, cropped to fill the view.
     */
    public static void loadImage(ImageView imageView, String url) {
        Glide.with(App.getContext())
                .load(url)
                .apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(imageView);
    }

    /**
     * Small image for a row: a quarter-size version shows first while the full one loads.
     */
    public static void loadThumbnail(ImageView imageView, String url) {
        Glide.with(App.getContext())
                .load(url)
                .thumbnail(0.25f)
                .apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(imageView);
    }
}
