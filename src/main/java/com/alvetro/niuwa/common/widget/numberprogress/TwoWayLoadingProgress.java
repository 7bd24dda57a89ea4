/*
 * Paints a background strip and two front strips that grow inward from the left and right edges,
 * all centred vertically. Colour and progress setters redraw. Height setters request a new layout
 * because onMeasure takes the view's height from the two bar heights. Until colours and heights
 * are set they stay 0, so nothing shows.
 */
package com.alvetro.niuwa.common.widget.numberprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A thin bar whose front fills from both ends towards the middle as the progress grows: the
 * time-out bar of a lesson widget.
 */
public class TwoWayLoadingProgress extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mLeftBarColor;
    private int mRightBarColor;
    private int mBgBarColor;
    private int mBgBarHeight;
    private int mFrontBarHeight;
    private int mMax = 100;
    private int mProgress;

    public TwoWayLoadingProgress(Context context) {
        super(context);
    }

    public void setLeftBarColor(int color) { mLeftBarColor = color; invalidate(); }

    public void setRightBarColor(int color) { mRightBarColor = color; invalidate(); }

    public void setBgBarColor(int color) { mBgBarColor = color; invalidate(); }

    public void setBgBarHeight(int height) { mBgBarHeight = height; requestLayout(); }

    public void setFrontBarHeight(int height) { mFrontBarHeight = height; requestLayout(); }

    public void setMax(int max) { mMax = max; invalidate(); }

    public void setProgress(int progress) {
        // Clamped to 0..mMax using the max in force at the time of this call.
        mProgress = Math.max(0, Math.min(progress, mMax));
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height ignores heightMeasureSpec and is the taller of the two bars; width takes the
        // usual default from the spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                Math.max(mBgBarHeight, mFrontBarHeight));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        mPaint.setColor(mBgBarColor);
        canvas.drawRect(0, (h - mBgBarHeight) / 2f, w, (h + mBgBarHeight) / 2f, mPaint);
        // Length of each front strip. For width 400 and progress 25 of 100 each side covers 50 px,
        // and at full progress the two strips meet in the middle. A max of 0 draws no front.
        float half = mMax == 0 ? 0 : w / 2f * mProgress / mMax;
        float top = (h - mFrontBarHeight) / 2f;
        float bottom = (h + mFrontBarHeight) / 2f;
        mPaint.setColor(mLeftBarColor);
        canvas.drawRect(0, top, half, bottom, mPaint);
        mPaint.setColor(mRightBarColor);
        canvas.drawRect(w - half, top, w, bottom, mPaint);
    }
}
