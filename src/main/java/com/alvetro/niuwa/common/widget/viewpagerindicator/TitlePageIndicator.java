/*
 * A horizontal LinearLayout with one equally weighted TextView per page title of the attached
 * ViewPager. It draws an optional footer line and an underline under the current title.
 * setViewPager listens both to page changes and to the adapter's data changes. Both lead to
 * notifyDataSetChanged or refreshColors, which rebuild the title views or recolour them from the
 * pager's current item. The underline uses the bounds of the child at the current item's index, so
 * child index and page index must match.
 */
package com.alvetro.niuwa.common.widget.viewpagerindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of the pager's page titles; the current page's title takes the selected colour and is
 * underlined. Tapping a title selects its page.
 */
public class TitlePageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    private int mTextColor = 0xFF999999;
    private int mSelectedColor = 0xFF000000;
    /**
     * One paint for the footer line and the underline, so both share a colour; a new Paint draws
     * black until setFooterColor.
     */
    private final Paint mFooterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 0 by default, so no footer line is drawn until a height is set.
     */
    private float mFooterLineHeight;
    /**
     * Raw pixels, not scaled by density.
     */
    private float mFooterIndicatorHeight = 4;
    private boolean mScrollEnable = true;
    /**
     * Rebuilds the titles whenever the adapter reports a data change.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    public TitlePageIndicator(Context context) {
        this(context, null);
    }

    public TitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // ViewGroups skip their own onDraw by default; turning that off lets the footer and
        // underline draw.
        setWillNotDraw(false);
    }

    public void setTextColor(int color) {
        mTextColor = color;
        refreshColors();
    }

    public void setSelectedColor(int color) {
        mSelectedColor = color;
        refreshColors();
    }

    public void setFooterColor(int color) {
        mFooterPaint.setColor(color);
        invalidate();
    }

    public void setFooterLineHeight(float height) {
        mFooterLineHeight = height;
        invalidate();
    }

    public void setFooterIndicatorHeight(float height) {
        mFooterIndicatorHeight = height;
        invalidate();
    }

    /** Whether a swipe on the indicator may move the pager. */
    public void setScrollEnable(boolean enable) {
        mScrollEnable = enable;
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        // The observer is registered on the adapter the pager holds at this call.
        if (viewPager.getAdapter() != null) {
            viewPager.getAdapter().registerDataSetObserver(mObserver);
        }
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        // Throws away every title view and its click listener before building new ones from the
        // adapter.
        removeAllViews();
        PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int page = i;
            TextView title = new TextView(getContext());
            title.setGravity(Gravity.CENTER);
            // Padding in raw pixels.
            title.setPadding(16, 8, 16, 8);
            title.setText(adapter.getPageTitle(i));
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each title holds its own page number, so a tap selects that page.
                    mViewPager.setCurrentItem(page);
                }
            });
            // Width 0 with weight 1 gives every title an equal share of the row.
            addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        refreshColors();
    }

    private void refreshColors() {
        // -1 without a pager, so no title gets the selected colour.
        int current = mViewPager == null ? -1 : mViewPager.getCurrentItem();
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == current ? mSelectedColor : mTextColor);
        }
        // Redraw so the underline follows the newly selected title.
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With scrolling off, move events are taken from the titles, which receive a cancel, so a
        // drag cannot end as a click; downs and ups pass, so taps still reach the titles.
        return !mScrollEnable && ev.getAction() == MotionEvent.ACTION_MOVE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int bottom = getHeight();
        if (mFooterLineHeight > 0) {
            // The footer line runs the full width along the bottom edge.
            canvas.drawRect(0, bottom - mFooterLineHeight, getWidth(), bottom, mFooterPaint);
        }
        int current = mViewPager == null ? -1 : mViewPager.getCurrentItem();
        if (current >= 0 && current < getChildCount()) {
            View title = getChildAt(current);
            // The underline spans the current title's left to right edge and is drawn over the
            // footer line.
            canvas.drawRect(title.getLeft(), bottom - mFooterIndicatorHeight, title.getRight(), bottom, mFooterPaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Titles recolour on selection only; onPageScrolled does nothing, so the underline jumps
        // instead of sliding.
        refreshColors();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
