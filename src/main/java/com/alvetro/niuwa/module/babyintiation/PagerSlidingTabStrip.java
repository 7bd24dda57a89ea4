/*
 * Builds one equal-width TextView tab per adapter page inside a horizontally scrolling row.
 * setViewPager needs the pager to already have its adapter. It wires each tab tap to
 * setCurrentItem. It also adds a page listener that recolours the tabs and forwards each event to
 * the listener from setOnPageChangeListener. Tabs are built once per setViewPager call, so that
 * call must be repeated to show a new page count.
 */
package com.alvetro.niuwa.module.babyintiation;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager (title, and an icon when the adapter gives one); the tab of the
 * current page is highlighted and a tap on a tab turns the pager to it.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /** An adapter that gives each tab an icon beside its title. */
    public interface TitleIconTabProvider {
        int getPageIconResId(int position);
    }

    /**
     * The only child of the scroll view; its children follow page order, so child index equals
     * page position, which changeTabStyles relies on.
     */
    private final LinearLayout mTabs;
    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mListener;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the row to the strip's width when the tabs would fit, so the weight-1 tabs
        // share the whole width.
        setFillViewport(true);
        mTabs = new LinearLayout(context);
        addView(mTabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * May be set before or after setViewPager; it is read at each event, and while null nothing is
     * forwarded.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        // Clears any earlier tabs, so a repeated call rebuilds the row instead of appending to it.
        mTabs.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy per loop pass gives each click listener its own page index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(adapter.getPageTitle(i));
            if (adapter instanceof TitleIconTabProvider) {
                // The icon sits left of the title; 0 on the other sides means no drawable there.
                tab.setCompoundDrawablesWithIntrinsicBounds(((TitleIconTabProvider) adapter).getPageIconResId(i), 0, 0, 0);
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the row evenly, for example four pages get a quarter
            // each.
            mTabs.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mListener != null) mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // Restyles before forwarding, so the listener sees the new tab already
                // highlighted.
                changeTabStyles(position);
                if (mListener != null) mListener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mListener != null) mListener.onPageScrollStateChanged(state);
            }
        });
    }

    /** Highlights the tab at {@code selected}. */
    public void changeTabStyles(int selected) {
        // Only selected page changes recolour tabs, so the starting tab stays grey until a page is
        // selected or this is called; an index such as -1 leaves every tab grey.
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            ((TextView) mTabs.getChildAt(i)).setTextColor(i == selected ? Color.parseColor("#FC9126") : Color.DKGRAY);
        }
    }
}
