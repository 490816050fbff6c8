/*
 * Text view that draws its text in a font loaded once from the app's assets and shared by all
 * instances.
 */
package apps.ihyas.kiuurdu.ui.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class RobotoRegularTextView extends AppCompatTextView {
	/**
	 * Null until the first instance built outside the layout editor loads it; later instances
	 * reuse it.
	 */
	private static Typeface typeface;

	public RobotoRegularTextView(Context context) {
		super(context);
		// Layout-editor previews return early and skip the asset load, keeping the default font.
		if (isInEditMode()) {
			return;
		}
		setTypeface();
	}

	public RobotoRegularTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (isInEditMode()) {
			return;
		}
		setTypeface();
	}

	public RobotoRegularTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (isInEditMode()) {
			return;
		}
		setTypeface();
	}
	private void setTypeface() {
		if (typeface == null) {
			typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
		}
		setTypeface(typeface);
	}
}
