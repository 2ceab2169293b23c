/*
 * Reports a refresh from the touch-end hooks instead of from SwipeRefreshLayout's own callback.
 */
package com.simform.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Stand-in for SSPullToRefreshLayout (com.simform.refresh), written for this project: androidx's
 * SwipeRefreshLayout does the pull and the refreshing indicator. Like it, the layout holds one
 * child, the content that is pulled. The refresh listener is called as soon as a pull is released
 * far enough (SwipeRefreshLayout itself waits for its spinner animation to end).
 */
public class SSPullToRefreshLayout extends SwipeRefreshLayout {
    private OnRefreshListener listener;

    public SSPullToRefreshLayout(Context context) {
        super(context);
    }

    public SSPullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        // The listener is kept from super, so only notifyIfPulled calls it.
        this.listener = listener;
    }

    // A pull ends in one of these two: a direct drag, or a drag handed on by a scrolling child.

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean was = isRefreshing();
        boolean handled = super.onTouchEvent(event);
        notifyIfPulled(was);
        return handled;
    }

    @Override
    public void onStopNestedScroll(View target) {
        boolean was = isRefreshing();
        super.onStopNestedScroll(target);
        notifyIfPulled(was);
    }

    private void notifyIfPulled(boolean wasRefreshing) {
        if (!wasRefreshing && isRefreshing() && listener != null) listener.onRefresh();
    }
}
