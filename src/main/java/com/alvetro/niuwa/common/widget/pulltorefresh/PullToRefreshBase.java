/*
 * A vertical LinearLayout: a hidden progress bar header sits above a child view built by the
 * subclass. Touch handling looks for a downward drag that begins while isReadyForPull reports the
 * top. The intercept step takes over the gesture once it passes a third of the pull distance.
 * onTouchEvent starts the refresh on release if the full distance was covered. setRefreshing shows
 * the header and can run the listener; onRefreshComplete hides it again. Only PULL_FROM_START and
 * BOTH turn pulling on here.
 */
package com.alvetro.niuwa.common.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * A scrolling view that the user pulls down, at its top, to refresh it: the listener runs and a
 * progress bar shows until {@link #onRefreshComplete()}.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Built inside the base constructor through createRefreshableView, which runs before the
     * subclass's own field initialisers.
     */
    private final T mRefreshableView;
    private final ProgressBar mHeader;
    /**
     * Six touch slops; with a slop of 8 px a release after 48 px refreshes, and the gesture is
     * taken after 16 px.
     */
    private final int mPullDistance;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mListener;
    private boolean mRefreshing;
    /**
     * -1 means no pull is being tracked; a down sets it only while the view is ready for a pull.
     */
    private float mDownY = -1;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mHeader = new ProgressBar(context);
        mHeader.setVisibility(GONE);
        addView(mHeader, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPullDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 6;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the view shows its first row at the top, so a pull down means refresh. */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public Mode getMode() {
        return mMode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mListener = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public void setRefreshing() {
        setRefreshing(true);
    }

    /** Shows the refreshing state and, when asked, runs the listener as a pull would. */
    public void setRefreshing(boolean doScroll) {
        // Guards against re-entry, so a second pull or call during a refresh does not run the
        // listener again.
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        mHeader.setVisibility(VISIBLE);
        // With doScroll false only the header is shown; the listener is not called.
        if (doScroll && mListener != null) {
            mListener.onRefresh(this);
        }
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        mHeader.setVisibility(GONE);
    }

    private boolean pullsFromStart() {
        return mMode == Mode.PULL_FROM_START || mMode == Mode.BOTH;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing, or when pulling from the start is off, every gesture stays with the
        // child.
        if (!pullsFromStart() || mRefreshing) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = isReadyForPull() ? ev.getY() : -1;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && mDownY >= 0) {
            // Returning true takes the rest of the gesture from the child; later events arrive in
            // onTouchEvent.
            return ev.getY() - mDownY > mPullDistance / 3f;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // A cancel clears the tracked start without refreshing; only an up that has travelled
            // the full distance counts.
            boolean pulled = mDownY >= 0 && ev.getY() - mDownY > mPullDistance;
            mDownY = -1;
            if (pulled && ev.getAction() == MotionEvent.ACTION_UP) {
                setRefreshing(true);
            }
        }
        // Consumes every event so the layout keeps receiving the gesture it intercepted.
        return true;
    }
}
