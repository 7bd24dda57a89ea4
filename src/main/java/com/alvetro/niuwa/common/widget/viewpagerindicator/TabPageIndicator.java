/*
 * Builds a bottom tab bar of icon tabs from an IndicatorAdapter, with no ViewPager attached.
 * setAdapter stores the adapter and refreshTabs builds one tab per item. Selection lives in
 * currentItem and changes only through setCurrentItem, which flips the selected flags and reports
 * onPageSelected to an optional listener. Tab clicks select the tab, report reselection and time
 * the community tab: startTime is set on entering TAB_COMMUNITY, and the elapsed time is sent as
 * an analytics value when a click leaves it. setRedDotVisible toggles a per-tab dot.
 */
package com.alvetro.niuwa.common.widget.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.umeng.analytics.MobclickAgent;

public class TabPageIndicator extends HorizontalScrollView {

    /**
     * Tab indices that match child positions; only TAB_COMMUNITY gets special handling.
     */
    public static final int TAB_HOME = 0;
    public static final int TAB_COMMUNITY = 1;
    public static final int TAB_OTHER = 2;

    private static final String TAG = TabPageIndicator.class.getSimpleName();
    private final IcsLinearLayout tabContainer;
    private Runnable pendingScroll;
    private int tabWidth;
    private ViewPager.OnPageChangeListener externalPageListener;
    private int currentItem;
    private OnTabReselectedListener reselectedListener;
    /**
     * Stays -1 until the community tab is first entered through setCurrentItem.
     */
    private long startTime = -1L;
    private long endTime = -1L;

    /**
     * Notify {@link OnTabReselectedListener} when user clicks on a
     * previously selected tab.
     */
    public static interface OnTabReselectedListener {
        void onTabReselected(int position);
    }

    private IndicatorAdapter adapter;

    private final OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Saved before setCurrentItem overwrites currentItem, for the reselect and
            // leave-community checks.
            final int oldPosition = currentItem;
            final String tag = String.valueOf(v.getTag());
            final int position = Integer.valueOf(tag);
            JlglLog.logDebug(TAG, "onClick, position = %d", position);
            setCurrentItem(position);

            if (oldPosition == position && reselectedListener != null) {
                reselectedListener.onTabReselected(position);
            }

            // Report time spent on the community tab when leaving it
            if (oldPosition == TAB_COMMUNITY && position != TAB_COMMUNITY) {
                endTime = System.currentTimeMillis();
                // Entering at 10000 ms and leaving at 25000 ms reports 15000, cast to int.
                long time = endTime - startTime;
                MobclickAgent.onEventValue(getContext(), "Community Home View", null, (int) time);
            }
        }
    };

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabContainer = new IcsLinearLayout(context, R.attr.vpiTabPageIndicatorStyle);
        addView(tabContainer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    /**
     * Add listener
     * @param listener
     */
    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        reselectedListener = listener;
    }

    /**
     * Set red dot shown or not
     */
    public void setRedDotVisible(final boolean visible, final int position) {
        // Tabs are matched by their tag rather than by child position; a tag that fails to parse
        // is logged and that tab skipped.
        if (tabContainer != null) {
            for (int i = 0; i < tabContainer.getChildCount(); i++) {
                View recommendTab = tabContainer.getChildAt(i);
                Object tag = recommendTab.getTag();
                if (tag != null) {
                    try {
                        int tabIndex = Integer.valueOf(tag.toString());
                        if (tabIndex == position) {
                            View redDotIv = recommendTab.findViewById(R.id.red_dot_iv);
                            if (redDotIv != null) {
                                redDotIv.setVisibility(visible ? View.VISIBLE : View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        JlglLog.logErrorWithThrowable(TAG, "error, tag = %S", e, tag.toString());
                    }
                }
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final boolean lockedExpanded = widthMode == MeasureSpec.EXACTLY;
        setFillViewport(lockedExpanded);

        final int childCount = tabContainer.getChildCount();
        // Same sizing rule as ForumPageIndicator: 40% of the width for more than two tabs, half
        // for two, and -1 otherwise.
        if (childCount > 1 && (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {
            if (childCount > 2) {
                tabWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.4f);
            } else {
                tabWidth = MeasureSpec.getSize(widthMeasureSpec) / 2;
            }
        } else {
            tabWidth = -1;
        }

        final int oldWidth = getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int newWidth = getMeasuredWidth();

        // Reapplying the item marks the selection again and sends the listener another
        // onPageSelected with the same position.
        if (lockedExpanded && oldWidth != newWidth) {
            // Recenter the tab display if we're at a new (scrollable) size.
            setCurrentItem(currentItem);
        }
    }

    /**
     * Scroll to target tab in container
     * @param position target tab position
     */
    private void scrollToTab(final int position) {
        pendingScroll = new Runnable() {
            @Override
            public void run() {
                // The tab is looked up when the runnable runs, so the view at that position after
                // any rebuild is used.
                final View tabView = tabContainer.getChildAt(position);
                final int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
                JlglLog.logDebug(TAG, "animateToTab, position = %d", position);
                smoothScrollTo(scrollPos, 0);
                // Also drops any other queued copy of this runnable, such as one reposted in
                // onAttachedToWindow.
                removeCallbacks(this);
                pendingScroll = null;
            }
        };
        post(pendingScroll);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (pendingScroll != null) {
            post(pendingScroll);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Add tab to tab container
     * @param index tab position
     * @param resId resource id
     */
    private void addTab(int index, int resId) {
        View tabView = LayoutInflater.from(getContext()).inflate(R.layout.bottom_bar_item, null);
        ImageView tabIv = (ImageView) tabView.findViewById(R.id.icon);
        ImageView redDotIv = (ImageView) tabView.findViewById(R.id.red_dot_iv);
        // The red dot starts hidden; only setRedDotVisible shows it.
        redDotIv.setVisibility(View.GONE);

        tabIv.setImageResource(resId);
        tabView.setTag(Integer.valueOf(index));
        tabView.setOnClickListener(onClickListener);
        // Zero width with weight 1 gives every tab an equal share of the bar.
        tabContainer.addView(tabView, new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT, (float) 1));
        tabContainer.setBackgroundColor(getResources().getColor(R.drawable.bottom_bar));
    }

    public void refreshTabs() {
        if (adapter != null) {
            // Does nothing until an adapter is set; a rebuild also hides any red dots that were
            // shown.
            tabContainer.removeAllViews();
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                int resId = adapter != null ? adapter.getIconResId(i) : 0;
                addTab(i, resId);
            }
            // A currentItem of 3 with 2 tabs becomes 1; with 0 tabs it is left alone, and
            // setCurrentItem does nothing.
            if (currentItem >= count && count > 0) {
                currentItem = count - 1;
            }
            setCurrentItem(currentItem);
            requestLayout();
        }
    }

    public void setAdapter(IndicatorAdapter adapter) {
        // Fails only for null, so a null argument keeps the previous adapter and tabs.
        if (adapter instanceof IndicatorAdapter) {
            this.adapter = adapter;
            refreshTabs();
        }
    }

    /**
     * Initialize tab to specific position.
     * @param position
     */
    public void setInitialPosition(int position) {
        // Like any setCurrentItem call, this is ignored while no tabs exist, so call it after
        // setAdapter.
        setCurrentItem(position);
    }

    /**
     * Apply selection state to tab views.
     * @param position
     */
    public void setCurrentItem(int position) {
        // The old tab is deselected before currentItem is overwritten, so exactly one tab stays
        // selected.
        if (tabContainer.getChildCount() > 0) {
            //Reset style for old tab icon.
            tabContainer.getChildAt(currentItem).setSelected(false);
            // The timer starts only on entering the community tab, so reselecting it does not
            // reset the start time.
            if (position == TAB_COMMUNITY && currentItem != TAB_COMMUNITY) {
                startTime = System.currentTimeMillis();
            }
            currentItem = position;
            //Update style for new tab icon.
            tabContainer.getChildAt(currentItem).setSelected(true);
            // The listener receives only onPageSelected; no scroll callbacks come from this class.
            if (externalPageListener != null) {
                externalPageListener.onPageSelected(currentItem);
            }
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        externalPageListener = listener;
    }

}
