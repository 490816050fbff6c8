package apps.ihyas.kiuurdu.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import apps.ihyas.kiuurdu.R;

/**
 * Makes tiles showing the first letter of a title on a coloured background, for rows that have no
 * image. The colour is picked from the title's hash, so a title always gets the same tile colour.
 */
public class LetterTileProvider {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bounds = new Rect();
    private final int[] colors;
    private final int tileSize;

    public LetterTileProvider(Context context) {
        Resources res = context.getResources();
        TypedArray array = res.obtainTypedArray(R.array.letter_tile_colors);
        colors = new int[array.length()];
        for (int i = 0; i < colors.length; i++) colors[i] = array.getColor(i, Color.GRAY);
        array.recycle();
        tileSize = res.getDimensionPixelSize(R.dimen.letter_tile_size);

        textPaint.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * A square tile.
     */
    public Bitmap getLetterTile(String displayName) {
        return makeTile(displayName, false);
    }

    /**
     * The same tile cut to a circle, the corners left transparent.
     */
    public Bitmap getCircularLetterTile(String displayName) {
        return makeTile(displayName, true);
    }

    private Bitmap makeTile(String displayName, boolean circular) {
        String name = displayName == null ? "" : displayName.trim();
        Bitmap bitmap = Bitmap.createBitmap(tileSize, tileSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        backgroundPaint.setColor(pickColor(name));
        if (circular) {
            canvas.drawCircle(tileSize / 2f, tileSize / 2f, tileSize / 2f, backgroundPaint);
        } else {
            canvas.drawRect(0, 0, tileSize, tileSize, backgroundPaint);
        }

        if (!name.isEmpty()) {
            // The first character, whole even when it is a surrogate pair.
            String letter = name.substring(0, Character.charCount(name.codePointAt(0))).toUpperCase();
            textPaint.setTextSize(tileSize * 0.5f);
            textPaint.getTextBounds(letter, 0, letter.length(), bounds);
            canvas.drawText(letter, tileSize / 2f, tileSize / 2f + bounds.height() / 2f, textPaint);
        }
        return bitmap;
    }

    private int pickColor(String key) {
        return colors[Math.abs(key.hashCode() % colors.length)];
    }
}
