/*
 * Pages forward on a main-looper Handler timer, which keeps running through touches and has no
 * call that stops it.
 */
package pl.pzienowicz.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Stand-in for AutoScrollViewPager (pl.pzienowicz.autoscrollviewpager), written for this project: a
 * ViewPager that, once started, turns to the next page in the set direction every interval.
 */
public class AutoScrollViewPager extends ViewPager {
    public enum Direction { LEFT, RIGHT }

    /** TO_PARENT: a swipe past the first or last page goes to the parent view. */
    public enum SlideBorderMode { NONE, TO_PARENT }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable step = this::scrollOnce;
    private long interval = 1500;
    private Direction direction = Direction.RIGHT;
    private boolean cycle, borderAnimation = true, running;
    private SlideBorderMode slideBorderMode = SlideBorderMode.NONE;
    private float downX;

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    /** Whether the last page is followed by the first (or the first by the last). */
    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    /** Whether that jump from one end to the other is animated. */
    public void setBorderAnimation(boolean borderAnimation) {
        this.borderAnimation = borderAnimation;
    }

    public void setSlideBorderMode(SlideBorderMode mode) {
        slideBorderMode = mode;
    }

    public void startAutoScroll() {
        running = true;
        handler.removeCallbacks(step);
        handler.postDelayed(step, interval);
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        if (count > 1) {
            int next = getCurrentItem() + (direction == Direction.RIGHT ? 1 : -1);
            if (next >= 0 && next < count) {
                setCurrentItem(next, true);
            } else if (cycle) {
                setCurrentItem(next < 0 ? count - 1 : 0, borderAnimation);
            } else {
                // Without cycle, reaching an end stops paging until startAutoScroll is called
                // again.
                running = false;
                return;
            }
        }
        handler.postDelayed(step, interval);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reattaching a pager that was still running restarts its timer, because
        // onDetachedFromWindow only removed the pending step.
        if (running) startAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(step);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && slideBorderMode == SlideBorderMode.TO_PARENT
                && getParent() != null && getAdapter() != null) {
            // Runs after the pager's own handling, which keeps the parent from intercepting.
            float dx = ev.getX() - downX;
            int item = getCurrentItem(), last = getAdapter().getCount() - 1;
            if (dx > 0 && item == 0 || dx < 0 && item >= last) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return handled;
    }
}
