package apps.ihyas.kiuurdu.libs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import apps.ihyas.kiuurdu.R;

/**
 * Spinning loader: an open ring in the accent colour that turns while started. Nothing is drawn
 * while stopped; callers still set the view's visibility themselves.
 */
public class RotateLoading extends View {
    private static final int DEFAULT_SIZE_DP = 48;
    private static final int ARC_WIDTH_DP = 4;
    private static final float SWEEP_ANGLE = 270f;
    /**
     * Degrees turned per frame.
     */
    private static final float STEP = 10f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float degree;
    private boolean isStart = false;

    public RotateLoading(Context context) {
        super(context);
        init();
    }

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RotateLoading(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(dp(ARC_WIDTH_DP));
        paint.setColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
    }

    private float dp(int value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content gives the default size; exact sizes from the layout are kept.
        int size = (int) dp(DEFAULT_SIZE_DP);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The ring is centred in the smaller side, inset by the stroke so it is not clipped.
        float inset = paint.getStrokeWidth();
        float side = Math.min(w, h);
        float left = (w - side) / 2f + inset;
        float top = (h - side) / 2f + inset;
        oval.set(left, top, left + side - 2 * inset, top + side - 2 * inset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isStart) return;
        canvas.drawArc(oval, degree, SWEEP_ANGLE, false, paint);
        degree = (degree + STEP) % 360;
        // Each frame asks for the next one until stop() is called.
        postInvalidateOnAnimation();
    }

    public void start() {
        isStart = true;
        invalidate();
    }

    public void stop() {
        isStart = false;
        invalidate();
    }
}
