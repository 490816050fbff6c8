package apps.ihyas.kiuurdu.libs.pullrefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh container for the app's lists, on top of androidx SwipeRefreshLayout
 * (setOnRefreshListener, setRefreshing and setColorSchemeColors come from there).
 */
public class PullRefreshLayout extends SwipeRefreshLayout {

    public PullRefreshLayout(Context context) {
        super(context);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Uses the app's one refresh style: the default-sized material ring on a white disc. The ring
     * takes its colours from setColorSchemeColors.
     */
    public void setRefreshStyle() {
        setSize(SwipeRefreshLayout.DEFAULT);
        setProgressBackgroundColorSchemeColor(Color.WHITE);
    }
}
