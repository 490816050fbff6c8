/*
 * Toggles an activity between immersive full screen and normal display, hiding or showing the
 * system bars on the window's decor view together with the views given at construction.
 */
package apps.ihyas.kiuurdu.utils;

import android.app.Activity;
import android.view.View;

public class FullScreenHelper {
    private Activity context;
    private View[] views;

    public FullScreenHelper(Activity context, View... views) {
        this.context = context;
        this.views = views;
    }

    public void enterFullScreen() {
        hideSystemUi(context.getWindow().getDecorView());

        for (View view : views) {
            view.setVisibility(View.GONE);
            view.invalidate();
        }
    }

    public void exitFullScreen() {
        showSystemUi(context.getWindow().getDecorView());

        for (View view : views) {
            view.setVisibility(View.VISIBLE);
            view.invalidate();
        }
    }

    /**
     * Immersive sticky lets a swipe show the bars briefly before they hide again; the layout flags
     * lay content out as if the bars were absent, so it does not shift when they hide.
     */
    private void hideSystemUi(View decorView){
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                                                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
    }

    /**
     * Setting only LAYOUT_STABLE clears every hide flag, so both bars return.
     */
    private void showSystemUi(View decorView){
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
