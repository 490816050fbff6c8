/*
 * Fills a banner page with a media's cover image, center-cropped to fill the page. createView
 * builds and keeps the image view, and updateUI loads into that same view and binds its tap, so
 * createView must run before updateUI.
 */
package apps.ihyas.kiuurdu.ui.viewholders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import apps.ihyas.kiuurdu.interfaces.MediaClickListener;
import apps.ihyas.kiuurdu.libs.materialbanner.holder.Holder;
import apps.ihyas.kiuurdu.pojo.Media;
import apps.ihyas.kiuurdu.utils.ImageLoader;

/**
 * One page of the home banner: the media's cover image. A tap reaches the listener's OnItemClick
 * with the "slider" tag.
 */
public class ImageHolderView implements Holder<Media> {
    private final MediaClickListener mediaClickListener;
    /**
     * Set only by createView and reused by each updateUI; it stays null until createView runs.
     */
    private ImageView imageView;

    public ImageHolderView(MediaClickListener mediaClickListener) {
        this.mediaClickListener = mediaClickListener;
    }

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void updateUI(Context context, int position, Media data) {
        ImageLoader.loadImage(imageView, data.getCover_photo());
        // Each update replaces the click listener, so a reused view reports the media it now
        // shows.
        imageView.setOnClickListener(v -> mediaClickListener.OnItemClick(data, "slider"));
    }
}
