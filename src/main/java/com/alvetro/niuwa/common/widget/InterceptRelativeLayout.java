package com.alvetro.niuwa.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * While a guide shows over the home screen, vertical drags are kept from its children so that the
 * list under the guide stays put; a gesture that starts on the guided target is left alone.
 */
public class InterceptRelativeLayout extends RelativeLayout {

    private final int mTouchSlop;
    private boolean mConsumeVerticalMove;
    private Rect mTargetRect;
    private float mDownY;
    private boolean mDownOnTarget;

    public InterceptRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setConsumeVerticalMove(boolean consume) {
        mConsumeVerticalMove = consume;
    }

    public void setTargetRect(Rect rect) {
        mTargetRect = rect;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mConsumeVerticalMove) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDownOnTarget = mTargetRect != null && mTargetRect.contains((int) ev.getRawX(), (int) ev.getRawY());
                return false;
            case MotionEvent.ACTION_MOVE:
                return !mDownOnTarget && Math.abs(ev.getY() - mDownY) > mTouchSlop;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mConsumeVerticalMove || super.onTouchEvent(event);
    }
}
