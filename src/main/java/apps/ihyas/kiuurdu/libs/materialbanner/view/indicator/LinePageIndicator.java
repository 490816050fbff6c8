/*
 * Draws a centred row of equal short lines, one per page of a ViewPager, with the current page's
 * line in the selected paint and the others in the unselected paint. setViewPager registers this
 * view as the pager's page-change listener and reads the pager's current page. From then on,
 * onPageSelected keeps currentPage in step and redraws. The page count is read from the pager's
 * adapter on every measure and draw, so it is not stored here; with no pager or no adapter the
 * count is 0 and nothing is drawn.
 */
package apps.ihyas.kiuurdu.libs.materialbanner.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Page indicator drawn as a centred row of short lines, one per page; the current page's line has
 * the selected colour.
 */
public class LinePageIndicator extends View implements ViewPager.OnPageChangeListener {
    /**
     * Sizes are in dp and are multiplied by the screen density before use, so the lines keep the
     * same physical size on any screen.
     */
    private static final int LINE_WIDTH_DP = 16;
    private static final int GAP_DP = 4;
    private static final int STROKE_WIDTH_DP = 3;
    private static final int PADDING_DP = 8;

    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private ViewPager viewPager;
    private int currentPage;

    public LinePageIndicator(Context context) {
        this(context, null);
    }

    public LinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        selectedPaint.setStrokeWidth(STROKE_WIDTH_DP * density);
        unselectedPaint.setStrokeWidth(STROKE_WIDTH_DP * density);
        selectedPaint.setColor(Color.WHITE);
        unselectedPaint.setColor(Color.LTGRAY);
    }

    public void setSelectedColor(int color) {
        selectedPaint.setColor(color);
        invalidate();
    }

    public void setUnselectedColor(int color) {
        unselectedPaint.setColor(color);
        invalidate();
    }

    /**
     * Follows this pager's pages from now on, starting at its current page.
     */
    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) this.viewPager.removeOnPageChangeListener(this);
        this.viewPager = viewPager;
        // Removing the listener first means a second call with the same pager does not register
        // this view twice, which would deliver each page change twice.
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        // The page count may have changed with the pager's adapter.
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        if (viewPager == null) return 0;
        PagerAdapter adapter = viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // The width is the lines plus the gaps between them; Math.max keeps the gap term at zero
        // when there are no pages. With 3 pages at density 2 this is 3*32 + 2*8 = 112 px, plus the
        // left and right padding.
        int width = (int) (count * LINE_WIDTH_DP * density + Math.max(0, count - 1) * GAP_DP * density)
                + getPaddingLeft() + getPaddingRight();
        int height = (int) ((STROKE_WIDTH_DP + 2 * PADDING_DP) * density) + getPaddingTop() + getPaddingBottom();
        // resolveSize uses the spec's size under EXACTLY and caps the wanted size at the spec's
        // size under AT_MOST.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) return;

        float lineWidth = LINE_WIDTH_DP * density;
        float gap = GAP_DP * density;
        float total = count * lineWidth + (count - 1) * gap;
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // The row is centred in the space between the paddings: with the 112 px row above and 300
        // px of content width, the first line starts 94 px after the left padding.
        float x = getPaddingLeft() + (contentWidth - total) / 2f;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        for (int i = 0; i < count; i++) {
            canvas.drawLine(x, y, x + lineWidth, y, i == currentPage ? selectedPaint : unselectedPaint);
            x += lineWidth + gap;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
