/*
 * Turns single-finger gestures on a horizontal LinearLayout into pan callbacks through a
 * GestureDetector. onDown resets the drag flag and reports the touch start. onScroll reports the
 * total horizontal offset since the down event and marks the touch as a drag, and onFling reports
 * the horizontal velocity. When a drag ends without a fling, onTouchEvent sends onPanFinished(0)
 * itself. setListener must be called before touches arrive, since each callback uses mListener
 * directly.
 */
package com.alvetro.niuwa.module.story.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A linearlayout specialized for available single touch pan interaction.
 */
public class HorizontalPanView extends LinearLayout implements GestureDetector.OnGestureListener {

    public interface PanListener {
        void onPanChanged(float delta);

        void onPanFinished(float velocity);

        void onTap(MotionEvent e);

        void onTouchStarted();
    }

    private GestureDetector mGestureDetector;
    PanListener mListener;
    private boolean mTouchIsDrag;
    /**
     * When true, onInterceptTouchEvent claims the touch, so children receive none of the gesture
     * and the pan callbacks run instead.
     */
    private boolean mInterceptTouchMode;

    public HorizontalPanView(Context context) {
        super(context);
        setUp();
    }

    public HorizontalPanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    public HorizontalPanView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setUp();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mInterceptTouchMode || super.onInterceptTouchEvent(ev);
    }

    private void setUp() {
        setOrientation(HORIZONTAL);
        mGestureDetector = new GestureDetector(getContext(), this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = mGestureDetector.onTouchEvent(event);
        // GestureDetector returns false on ACTION_UP unless a tap or fling consumed it. A drag
        // ended that way yields onPanFinished(0), and the up event is still reported as handled.
        if (!result && event.getAction() == MotionEvent.ACTION_UP) {
            if (mTouchIsDrag) {
                mListener.onPanFinished(0);
            }
            result = true;
        }
        return result;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        mTouchIsDrag = false;
        mListener.onTouchStarted();
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        mListener.onTap(e);
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // e1 is the down event, so dx is cumulative and is positive for leftward motion: a finger
        // that moved from x=300 to x=220 gives dx = 80.
        float dx = e1 != null && e2 != null ? (e1.getX() - e2.getX()) : 0;
        mListener.onPanChanged(dx);
        mTouchIsDrag = true;
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        mListener.onPanFinished(velocityX);
        return true;
    }

    public void setListener(PanListener listener) {
        mListener = listener;
    }

    public void setInterceptTouchMode(boolean intercept) {
        mInterceptTouchMode = intercept;
    }

}
