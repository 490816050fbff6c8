package apps.ihyas.kiuurdu.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads remote images into image views with Glide. Loads are tied to the view, so Glide drops
 * them when the view's screen goes away, and a recycled row's older load is replaced.
 */
public class ImageLoader {

    /**
     * Full image, cropped to fill the view.
     */
    public static void loadImage(ImageView imageView, String url) {
        Glide.with(imageView)
                .load(url)
                .apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(imageView);
    }

    /**
     * Small image for a row: a quarter-size version shows first while the full one loads.
     */
    public static void loadThumbnail(ImageView imageView, String url) {
        Glide.with(imageView)
                .load(url)
                .thumbnail(0.25f)
                .apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(imageView);
    }
}
