/*
 * Runs MainActivity with native graphics on a 400x1400 dp xhdpi screen against the stub server. It
 * waits until either the content container or the retry panel is visible, then draws the decor
 * view into a PNG and prints every visible, non-empty text.
 */
package apps.ihyas.kiuurdu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (tools/start.sh runs it with -Dtest=StartApp; it is not part of the test suite): starts
 * MainActivity against the stub server, saves a screenshot to target/screenshots/main.png and prints the text shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1400dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        TestEnv.startServer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        // Either outcome ends the wait, so a screenshot is taken even when loading fails. The null
        // checks cover views that are not inflated yet.
        TestEnv.idleUntil(() -> decor.findViewById(R.id.container) != null
                && decor.findViewById(R.id.container).getVisibility() == View.VISIBLE
                || decor.findViewById(R.id.info_layout) != null
                && decor.findViewById(R.id.info_layout).getVisibility() == View.VISIBLE, 30000);
        // Idle, a real 1.5 s sleep, then idle again: background threads get wall-clock time to
        // post results, and the second idle runs what they posted.
        TestEnv.idleUntil(() -> true, 0);
        Thread.sleep(1500);
        TestEnv.idleUntil(() -> true, 0);
        // Measuring and laying out at exactly the decor's size before drawing makes the bitmap
        // match the window.
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/main.png");
        // Creates target/screenshots if it does not exist yet.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
        printTexts(decor);
    }

    private static void printTexts(View view) {
        // An INVISIBLE or GONE view ends the walk for its whole subtree, so text inside hidden
        // parents is never printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
