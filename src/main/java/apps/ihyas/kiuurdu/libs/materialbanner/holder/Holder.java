package apps.ihyas.kiuurdu.libs.materialbanner.holder;

import android.content.Context;
import android.view.View;

/**
 * One banner page: makes the page's view once, then fills it with the item at a position.
 */
public interface Holder<T> {
    View createView(Context context);

    void updateUI(Context context, int position, T data);
}
