package apps.ihyas.kiuurdu.libs.materialbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import apps.ihyas.kiuurdu.libs.materialbanner.holder.Holder;
import apps.ihyas.kiuurdu.libs.materialbanner.holder.ViewHolderCreator;
import apps.ihyas.kiuurdu.libs.materialbanner.view.indicator.LinePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner of pages in a ViewPager, with an optional page indicator along its bottom, either over
 * the pages (inside) or below them. Pages are made by a {@link ViewHolderCreator} from a list of
 * items, and {@link #startTurning(long)} moves to the next page by itself, back to the first after
 * the last.
 */
public class MaterialBanner extends RelativeLayout {
    private final ViewPager viewPager;
    private LinePageIndicator indicator;
    private boolean indicatorInside = true;
    private long turningTime;

    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adapter.getCount(), true);
            }
            // View.postDelayed: once the banner leaves the window the task waits in the view's
            // queue and no longer runs.
            postDelayed(this, turningTime);
        }
    };

    public MaterialBanner(Context context) {
        this(context, null);
    }

    public MaterialBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Replaces the pages: one page per item, each holder made by the creator with the listener.
     * Shows the first page.
     */
    public <T, L> MaterialBanner setPages(ViewHolderCreator<T, L> holderCreator, List<T> data, L listener) {
        viewPager.setAdapter(new BannerPagerAdapter<>(holderCreator, new ArrayList<>(data), listener));
        if (indicator != null) indicator.setViewPager(viewPager);
        return this;
    }

    /**
     * Puts the indicator along the bottom of the banner and follows the pages with it.
     */
    public MaterialBanner setIndicator(LinePageIndicator indicator) {
        if (this.indicator != null && this.indicator != indicator) removeView(this.indicator);
        this.indicator = indicator;
        if (indicator.getId() == View.NO_ID) indicator.setId(View.generateViewId());
        if (indicator.getParent() != this) {
            if (indicator.getParent() != null) ((ViewGroup) indicator.getParent()).removeView(indicator);
            addView(indicator);
        }
        indicator.setViewPager(viewPager);
        placeIndicator();
        return this;
    }

    /**
     * Inside draws the indicator over the bottom of the pages; outside keeps the pages above it.
     */
    public MaterialBanner setIndicatorInside(boolean inside) {
        this.indicatorInside = inside;
        placeIndicator();
        return this;
    }

    private void placeIndicator() {
        if (indicator == null) return;
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        indicatorParams.addRule(ALIGN_PARENT_BOTTOM);
        indicator.setLayoutParams(indicatorParams);

        LayoutParams pagerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (!indicatorInside) pagerParams.addRule(ABOVE, indicator.getId());
        viewPager.setLayoutParams(pagerParams);
    }

    /**
     * Moves to the next page every turningTime ms. Calling it again restarts the wait.
     */
    public MaterialBanner startTurning(long turningTime) {
        removeCallbacks(turnTask);
        this.turningTime = turningTime;
        postDelayed(turnTask, turningTime);
        return this;
    }

    private static class BannerPagerAdapter<T, L> extends PagerAdapter {
        private final ViewHolderCreator<T, L> holderCreator;
        private final List<T> data;
        private final L listener;

        BannerPagerAdapter(ViewHolderCreator<T, L> holderCreator, List<T> data, L listener) {
            this.holderCreator = holderCreator;
            this.data = data;
            this.listener = listener;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Holder<T> holder = holderCreator.createHolder(listener);
            View view = holder.createView(container.getContext());
            container.addView(view);
            holder.updateUI(container.getContext(), position, data.get(position));
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
