/*
 * Keeps a row of dots in step with a ViewPager. setViewPager moves the single pageChangeListener
 * from the old pager to the new one and builds the dots. After that, each page selection updates
 * the dots before it reaches the outside listener. setViewPager2 only rebuilds the dots, for when
 * the pager's adapter changes its page count.
 */
package com.weldario.app.note.view.springindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.weldario.mark.app.R;

/**
 * A row of dots, one per page of a ViewPager; the dot of the current page is drawn selected. Page
 * changes are passed on to the listener set with setOnPageChangeListener.
 */
public class SpringIndicator extends LinearLayout {
    /**
     * Kept so the next setViewPager can detach the listener from this pager.
     */
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;

    /**
     * One fixed instance, so removeOnPageChangeListener can find and remove the one that was
     * added.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (listener != null) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Dots are updated before the outside listener is called, so it sees the new
            // selection.
            selectDot(position);
            if (listener != null) {
                listener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (listener != null) {
                listener.onPageScrollStateChanged(state);
            }
        }
    };

    public SpringIndicator(Context context) {
        this(context, null);
    }

    public SpringIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Follows this pager from now on; its page changes reach the listener.
     */
    public void setViewPager(ViewPager viewPager) {
        // Without this, the old pager would keep moving the dots.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(pageChangeListener);
        setViewPager2(viewPager);
    }

    /**
     * The pager's pages changed: the dots are made again, the current one selected.
     */
    public void setViewPager2(ViewPager viewPager) {
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // A pager with no adapter gets no dots.
        int count = adapter == null ? 0 : adapter.getCount();
        // Dots are 8 dp; at density 2.0 that is 16 px, with 8 px margins on each side, so 32 px
        // per dot.
        int size = (int) (getResources().getDisplayMetrics().density * 8);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            dot.setBackgroundResource(R.drawable.indicator_dot);
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(size / 2, 0, size / 2, 0);
            addView(dot, lp);
        }
        selectDot(viewPager.getCurrentItem());
    }

    private void selectDot(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // A position outside 0..count-1 leaves every dot unselected.
            getChildAt(i).setSelected(i == position);
        }
    }
}
