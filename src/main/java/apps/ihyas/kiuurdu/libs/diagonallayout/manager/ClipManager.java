/*
 * Declares the hooks a clipping layout uses to build its mask path, paint and shadow outline.
 */
package apps.ihyas.kiuurdu.libs.diagonallayout.manager;

import android.graphics.Paint;
import android.graphics.Path;

public interface ClipManager {

    void setupClipLayout(int width, int height);
    Path createMask(int width, int height);
    Paint getPaint();
    boolean requiresBitmap();
    Path getShadowConvexPath();


}
