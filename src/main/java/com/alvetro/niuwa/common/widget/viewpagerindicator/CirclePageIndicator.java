/*
 * Draws one dot per adapter page of the attached ViewPager, filling the dot of the current page.
 * It registers itself as the pager's page change listener. On a page selection it moves the filled
 * dot and redraws. It passes every pager callback on to the listener set through
 * setOnPageChangeListener. The page count is read from the adapter on each draw.
 */
package com.alvetro.niuwa.common.widget.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/** One dot per page of a pager, the current page's dot filled. */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint mStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * On re-attach this is removed from the previous pager, so events from the old pager stop
     * moving the dot.
     */
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrent;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStroke.setStyle(Paint.Style.STROKE);
        mStroke.setColor(0xFF999999);
        mFill.setColor(0xFF666666);
    }

    public void setFillColor(int color) {
        mFill.setColor(color);
        invalidate();
    }

    public void setViewPager(ViewPager viewPager, int initialPosition) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        // Taken as given; it is not checked against the pager's current item or page count.
        mCurrent = initialPosition;
        invalidate();
    }

    /** Hears the pager's page changes through the indicator. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // No pager or no adapter means zero dots.
        int count = mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
        // The radius is a quarter of the height, at least 2 px, and dot centres sit 3r apart,
        // leaving a gap of r between dots.
        float r = Math.max(2f, getHeight() / 4f);
        // Centres the row: for width 200, height 16 and three pages, r is 4, start is 100 - 2 * 6
        // = 88, and the dots fall at 88, 100 and 112.
        float start = getWidth() / 2f - (count - 1) * r * 1.5f;
        for (int i = 0; i < count; i++) {
            float x = start + i * r * 3;
            canvas.drawCircle(x, getHeight() / 2f, r, i == mCurrent ? mFill : mStroke);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The filled dot jumps on selection; scroll offsets do not move it.
        mCurrent = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
