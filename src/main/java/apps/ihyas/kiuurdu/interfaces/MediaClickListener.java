package apps.ihyas.kiuurdu.interfaces;

import android.view.View;

import apps.ihyas.kiuurdu.pojo.Media;

/**
 * Taps on a video or audio row. The tag names the list the row belongs to (e.g. "video",
 * "bookmarks", "slider"); the options icon hands over its own view to anchor the menu.
 */
public interface MediaClickListener {
    void OnItemClick(Media media, String tag);

    void OnOptionClick(Media media, View view);
}
