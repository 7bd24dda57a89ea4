/*
 * Shows one tab per page of a bound ViewPager in a horizontally scrolling row and keeps the
 * selected tab and the pager in step. setViewPager makes this view the pager's page-change
 * listener and rebuilds the tabs from its adapter. Every selection goes through setCurrentItem,
 * which moves the pager, marks the matching tab selected and posts a scroll that centres it. Tab
 * clicks select a page, report reselection and log an analytics event, and pager callbacks are
 * passed on to the listener given to setOnPageChangeListener. A pager must be bound before
 * notifyDataSetChanged or setCurrentItem is called.
 */
package com.alvetro.niuwa.common.widget.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * This widget implements the dynamic action bar tab behavior that can change
 * across different configurations or circumstances.
 */
public class ClassPageTabIndicator extends HorizontalScrollView implements PageIndicator {
    private static final String TAG = "ClassPageTabIndicator";

    public interface OnTabReselectedListener {
        void onTabReselected(int position);
    }


    private int currentIndex;


    /**
     * Holds the pending centring scroll, if any; it is cleared once it runs and kept while
     * detached, so a requested scroll still happens after reattaching.
     */
    private Runnable scrollRunnable;

    /**
     * Holds the tab views in page order, so child i is the tab for page i.
     */
    private final IcsLinearLayout tabContainer;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private OnTabReselectedListener reselectedListener;

    /**
     * Last requested page, kept across tab rebuilds and remeasures so the same tab can be selected
     * and recentred.
     */
    private int selectedIndex;
    private int tabWidth;

    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tapped tab's badge is hidden on every click, whether or not the page changes.
            view.findViewById(R.id.badge_iv).setVisibility(View.GONE);
            // Read before changing page so that a tap on the tab already showing can be reported
            // as a reselection.
            int oldSelected = viewPager.getCurrentItem();
            // The tag is the Integer page index set in addTab, converted back through its string
            // form.
            int cindex = Integer.valueOf(String.valueOf(view.getTag()));
            ClassPageTabIndicator.this.viewPager.setCurrentItem(cindex);
            if (oldSelected == cindex && reselectedListener != null) {
                reselectedListener.onTabReselected(cindex);
            }
            Map<String, String> mobParamsMap = new HashMap<String, String>();
            // The room name is added only when the adapter supplies titles; otherwise the event is
            // sent with an empty map.
            if (null != resAdapter) {
                String pictureSetName = resAdapter.getResStr(cindex);
                mobParamsMap.put("Room_name", pictureSetName);
            }
            MobclickAgent.onEvent(MyApplication.getContext(), "Room Clicks", mobParamsMap);

        }
    };

    public ClassPageTabIndicator(Context context) {
        this(context, null);
    }

    public ClassPageTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabContainer = new IcsLinearLayout(context, R.attr.vpiTabPageIndicatorStyle);
        addView(tabContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        reselectedListener = listener;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an exact width the scroll view stretches the container to fill it, and the weight-1
        // tabs share the spare space.
        final boolean lockedExpanded = widthMode == MeasureSpec.EXACTLY;
        setFillViewport(lockedExpanded);
        final int childCount = tabContainer.getChildCount();
        // With a known width, three or more tabs get 40% of it and exactly two get half; for
        // example 1000 px with 3 tabs gives 400. In every other case tabWidth is -1.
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
        if (lockedExpanded && oldWidth != newWidth) {
            // Recenter the tab display if we're at a new (scrollable) size.
            setCurrentItem(selectedIndex);
        }
    }

    private void scrollToTab(int tabIndex) {
        final View tabView = tabContainer.getChildAt(tabIndex);
        // Only the newest scroll request survives; an earlier one that is still queued is
        // cancelled.
        if (scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
        }
        scrollRunnable = new Runnable() {
            @Override
            public void run() {
                // Centres the tab by taking its left edge minus half the spare width; for example
                // left 600, view 400 and tab 100 give 600 - 150 = 450.
                final int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
                smoothScrollTo(scrollPos, 0);
                scrollRunnable = null;
            }
        };
        // Posted rather than run now so that positions are read after the next layout pass.
        post(scrollRunnable);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrollRunnable != null) {
            // A scroll cancelled by detaching is queued again once the view is back in a window.
            post(scrollRunnable);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
        }
    }

    private void addTab(int index, String name, int itemCnt) {
        Context context = getContext();
        // Inflated without a parent, so the weighted params passed to addView decide the tab's
        // size.
        View tabView = LayoutInflater.from(context).inflate(
                R.layout.class_tab_item_layout, null);
        TextView textView = (TextView) tabView.findViewById(R.id.class_tab_tv);
        textView.setGravity(Gravity.CENTER);
        textView.setText(name);

        tabView.setOnClickListener(tabClickListener);
        tabView.setTag(index);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1);
        tabContainer.addView(tabView, llp);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The indicator is brought in step before the outside listener hears of the change.
        setCurrentItem(position);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void setViewPager(ViewPager view) {
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            // Only one pager at a time drives this indicator; the old one stops sending page
            // events here.
            viewPager.setOnPageChangeListener(null);
        }
        // A pager without an adapter is rejected before any state changes.
        final PagerAdapter adapter = view.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager = view;
        // This replaces any listener already on the pager, so other code must register through
        // setOnPageChangeListener to keep getting page events.
        view.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public  void setmCurrentIndex(int position) {
        currentIndex = position;
    }

    private IndicatorAdapter resAdapter;

    @Override
    public void notifyDataSetChanged() {
        // Tabs are rebuilt from scratch on every call.
        tabContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter instanceof IndicatorAdapter) {
            resAdapter = (IndicatorAdapter) adapter;
        } else {
            resAdapter = null;
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // A plain PagerAdapter gives empty titles; titles and counts come only from an
            // IndicatorAdapter.
            String title = "";
            int cnt = 0;
            if (resAdapter != null) {
                title = resAdapter.getResStr(i);
                cnt = resAdapter.getCnt(i);
                JlglLog.logDebug(TAG,"i, cnt = %d, %d",i,cnt);
            }
            addTab(i, title, cnt);
        }
        // Keeps the selection in range after pages are removed; for example index 5 with 3 pages
        // becomes 2, and with no pages it becomes 0.
        if (selectedIndex >= count) {
            selectedIndex = Math.max(count - 1, 0);
        }
        setCurrentItem(selectedIndex);
        requestLayout();
    }

    @Override
    public void bindViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        // Replaces the selection that setViewPager restored through notifyDataSetChanged.
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        selectedIndex = item;
        // If the page changes, the pager reports it through onPageSelected, which calls this
        // method again with the same item.
        viewPager.setCurrentItem(item);

        final int tabCount = tabContainer.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            final View child = tabContainer.getChildAt(i);
            // An item outside the tab range selects no tab and starts no scroll.
            final boolean isSelected = (i == item);
            child.setSelected(isSelected);
            if (isSelected) {
                scrollToTab(item);
            }
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

}
