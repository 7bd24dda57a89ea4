/*
 * A FrameLayout that watches gestures in onInterceptTouchEvent without taking them. On a down it
 * records y. On an up it compares the travel with four touch slops and asks the first child
 * whether it can scroll further. A downward release at the child's top calls onRefresh; an upward
 * one at its end calls onLoadMore. The busy flag blocks further requests until finishRefresh or
 * finishLoadMore clears it.
 */
package com.alvetro.niuwa.common.widget.pulltorefresh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds one scrolling child; pulling down while the child is at its top asks the listener to
 * refresh, pulling up at its end (when enabled) to load more. The owner calls finishRefresh /
 * finishLoadMore when the data is in.
 */
public class PullToRefreshLayout extends FrameLayout {

    public interface OnPullListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private OnPullListener listener;
    private boolean pullUpEnable = true;
    private boolean pullDownEnable = true;
    /**
     * Shared by refresh and load-more, so only one request runs at a time.
     */
    private boolean busy;
    private float downY;
    private final int touchSlop;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Four slops; with an 8 px slop a pull must travel more than 32 px.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    public void setOnPullListener(OnPullListener listener) {
        this.listener = listener;
    }

    public void setPullUpEnable(boolean enable) {
        pullUpEnable = enable;
    }

    public void setPullDownEnable(boolean enable) {
        pullDownEnable = enable;
    }

    public void startRefresh() {
        if (!busy && listener != null) {
            busy = true;
            listener.onRefresh(this);
        }
    }

    /**
     * Clears busy so the next gesture or startRefresh can ask again.
     */
    public void finishRefresh(int result) {
        busy = false;
    }

    public void finishLoadMore(int result) {
        busy = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP && getChildCount() > 0 && !busy && listener != null) {
            float dy = ev.getY() - downY;
            // canScrollVertically(-1) false means the child is at its top; only the first child is
            // checked.
            if (pullDownEnable && dy > touchSlop && !getChildAt(0).canScrollVertically(-1)) {
                startRefresh();
            } else if (pullUpEnable && -dy > touchSlop && !getChildAt(0).canScrollVertically(1)) {
                busy = true;
                listener.onLoadMore(this);
            }
        }
        // The FrameLayout default does not intercept, so the events keep going to the child.
        return super.onInterceptTouchEvent(ev);
    }
}
