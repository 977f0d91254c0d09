// Stand-in for autoimageslider's SliderView (com.github.smarteist:autoimageslider, not served): a ViewPager over
// the adapter's pages that, while auto cycling, moves on one page every scroll time, wrapping at the end.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

public class SliderView extends FrameLayout {
    public static final int AUTO_CYCLE_DIRECTION_RIGHT = 0;
    public static final int AUTO_CYCLE_DIRECTION_LEFT = 1;

    private final ViewPager pager;
    private int direction = AUTO_CYCLE_DIRECTION_RIGHT;
    private long scrollTimeMs = 2000;
    private boolean autoCycle;
    private boolean cycling;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
            if (count > 1) {
                int step = direction == AUTO_CYCLE_DIRECTION_LEFT ? count - 1 : 1;
                pager.setCurrentItem((pager.getCurrentItem() + step) % count, true);
            }
            postDelayed(this, scrollTimeMs);
        }
    };

    public SliderView(Context context) {
        this(context, null);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setId(generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setSliderAdapter(SliderViewAdapter<?> adapter) {
        pager.setAdapter(adapter);
    }

    public void setAutoCycleDirection(int direction) {
        this.direction = direction;
    }

    public void setScrollTimeInSec(int seconds) {
        scrollTimeMs = seconds * 1000L;
    }

    public void setAutoCycle(boolean autoCycle) {
        this.autoCycle = autoCycle;
        if (!autoCycle) stopCycling();
    }

    public void startAutoCycle() {
        if (!autoCycle) return;
        stopCycling();
        cycling = true;
        if (isAttachedToWindow()) postDelayed(next, scrollTimeMs);
    }

    private void stopCycling() {
        cycling = false;
        removeCallbacks(next);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(next);
        if (cycling) postDelayed(next, scrollTimeMs);
    }
}
