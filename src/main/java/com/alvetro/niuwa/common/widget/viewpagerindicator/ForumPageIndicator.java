/*
 * Shows a horizontally scrolling tab strip that stays in step with a ViewPager. setViewPager makes
 * this view the pager's page-change listener and calls notifyDataSetChanged, which rebuilds one
 * inflated tab per page, taking titles and badge counts from the adapter when it is an
 * IndicatorAdapter. setCurrentItem marks the matching tab selected, moves the pager and posts a
 * scroll that centers the tab. onPageSelected sends swipes back through that same path, and every
 * pager callback is also passed on to an optional external listener. setViewPager or bind must run
 * before setCurrentItem, which throws while no pager is bound.
 */
package com.alvetro.niuwa.common.widget.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.module.forum.page.ForumPageFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class ForumPageIndicator extends HorizontalScrollView implements PageIndicator {

    private static final String TAG = ForumPageIndicator.class.getSimpleName();

    public interface OnForumTabReselectedListener {
        void onTabReselected(int position);
    }

    /**
     * The centering scroll most recently posted, kept so a newer request can cancel it and so it
     * can be removed on detach and reposted on attach; it is reset to null once it runs.
     */
    private Runnable pendingScroll;
    private int tabWidth;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private final IcsLinearLayout tabContainer;
    private ViewPager viewPager;
    /**
     * The last position given to setCurrentItem; notifyDataSetChanged clamps it to the page count,
     * and onMeasure reapplies it after a resize.
     */
    private int currentItem;
    private OnForumTabReselectedListener reselectedListener;
    private ForumPageFragment.OnForumTabSelectedListener forumTabSelectedListener;
    /**
     * Set through setmCurrentIndex; addTab never shows a badge on the tab with this index, so it
     * only takes effect if set before the tabs are rebuilt.
     */
    private int currentIndex;

    private final OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A click always hides this tab's badge, whatever its count was.
            v.findViewById(R.id.badge_iv).setVisibility(View.GONE);
            // Read before the pager is moved, so the comparison below can tell when the already
            // selected tab is clicked again.
            int lastSelectedIndex = viewPager.getCurrentItem();
            String tag = String.valueOf(v.getTag());
            // The tag is the Integer index set in addTab; converting it to a String and back gives
            // the same number.
            int position = Integer.valueOf(tag);
            if(forumTabSelectedListener != null) {
                forumTabSelectedListener.onTabSelected(position);
            }
            // When the page actually changes, the pager calls back into onPageSelected, which
            // updates tab selection and scroll.
            viewPager.setCurrentItem(position);
            if (lastSelectedIndex == position && reselectedListener != null) {
                reselectedListener.onTabReselected(position);
            }
            // The event carries the tab title under "Room_name" only when an IndicatorAdapter is
            // present; otherwise an empty map is sent.
            Map<String, String> eventMap = new HashMap<String, String>();
            if(adapter!=null){
                eventMap.put("Room_name", adapter.getResStr(position));
            }
            MobclickAgent.onEvent(MyApplication.getContext(),"Room Clicks", eventMap);
        }
    };

    private IndicatorAdapter adapter;

    public ForumPageIndicator(Context context) {
        this(context, null);
    }

    public ForumPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // The container uses WRAP_CONTENT width so it can grow wider than the viewport and let the
        // scroll view scroll.
        tabContainer = new IcsLinearLayout(context, R.attr.vpiTabPageIndicatorStyle);
        addView(tabContainer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnTabReselectedListener(OnForumTabReselectedListener listener) {
        reselectedListener = listener;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An EXACTLY width makes the container fill the viewport, so a few weighted tabs stretch
        // across it; other modes let it wrap its content.
        final boolean lockedExpanded = widthMode == MeasureSpec.EXACTLY;
        setFillViewport(lockedExpanded);

        final int childCount = tabContainer.getChildCount();
        // For a 1000 px width, three or more tabs give 400, two tabs give 500, and one tab or an
        // UNSPECIFIED width gives -1.
        if (childCount > 1 && (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {
            if (childCount > 2) {
                tabWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.4f);
            } else {
                tabWidth = MeasureSpec.getSize(widthMeasureSpec) / 2;
            }
        } else {
            tabWidth = -1;
        }

        // The width is compared before and after super.onMeasure so the selection is reapplied,
        // and the tab recentered, only when the size changes in exact mode.
        final int oldWidth = getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int newWidth = getMeasuredWidth();

        if (lockedExpanded && oldWidth != newWidth) {
            // Recenter the tab display if we're at a new (scrollable) size.
            setCurrentItem(currentItem);
        }
    }

    private void scrollToTab(int position) {
        // The tab view is captured at call time, so the posted scroll centers this view even if it
        // runs later.
        final View tabView = tabContainer.getChildAt(position);
        // Cancelling the earlier request means only the latest target is scrolled to.
        if(pendingScroll != null) {
            removeCallbacks(pendingScroll);
        }
        pendingScroll = new Runnable() {
            @Override
            public void run() {
                // Centers the tab. For a tab at left 600 with width 200 in a 1000 px strip: 600 -
                // (1000 - 200) / 2 = 200. The scroll is posted so it runs after layout, when
                // getLeft and getWidth are current.
                final int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
                smoothScrollTo(scrollPos, 0);
                pendingScroll = null;
            }
        };

        post(pendingScroll);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reposts a scroll that was removed on detach or requested while detached.
        if (pendingScroll != null) {
            post(pendingScroll);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (pendingScroll != null) {
            removeCallbacks(pendingScroll);
        }
    }

    private void addTab(int index, String info, int cnt) {
        View tabView = LayoutInflater.from(getContext()).inflate(R.layout.forum_tab_item_layout, null);
        TextView tabTv = (TextView) tabView.findViewById(R.id.forum_tab_tv);
        tabTv.setText(info);
        ImageView badgeIv = (ImageView) tabView.findViewById(R.id.badge_iv);
        badgeIv.setVisibility(View.GONE);
        // Any positive count shows the badge (both 5 and 150 do), zero or a negative count hides
        // it, and the tab at currentIndex never shows one.
        if(index != currentIndex) {
            if (cnt > 0 && cnt <= 99) {
                badgeIv.setVisibility(View.VISIBLE);
            } else if (cnt > 99) {
                badgeIv.setVisibility(View.VISIBLE);
            } else {
                badgeIv.setVisibility(View.GONE);
            }
        } else {
            badgeIv.setVisibility(View.GONE);
        }
        tabView.setOnClickListener(onClickListener);
        tabView.setTag(Integer.valueOf(index));
        // Weight 1 lets tabs share extra width when the container fills the viewport.
        tabContainer.addView(tabView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT,
                (float) 1));
        tabContainer.setBackgroundColor(getResources().getColor(R.color.color_bottom_bar));
    }


    @Override
    public void onPageScrollStateChanged(int arg0) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(arg0);
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(arg0, arg1, arg2);
        }
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
        // The external listener gets each selection after the tabs have been updated.
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Rebinding the same pager does nothing; a previous pager has its listener cleared so it
        // stops driving this indicator.
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(null);
        }
        // Throws before any field changes when the pager has no adapter.
        final PagerAdapter adapter = view.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager = view;
        // This replaces any listener already on the pager; outside code should listen through this
        // class's setOnPageChangeListener instead.
        view.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void setmCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilds every tab from scratch and needs a bound pager.
        tabContainer.removeAllViews();
        PagerAdapter pagerAdapter = viewPager.getAdapter();
        if(pagerAdapter instanceof IndicatorAdapter) {
            adapter = (IndicatorAdapter)pagerAdapter;
        } else {
            adapter = null;
        }
        final int count = pagerAdapter.getCount();
        for (int i = 0; i < count; i++) {
            int cnt = 0;
            String resStr = "";
            if (adapter != null) {
                resStr = adapter.getResStr(i);
                cnt = adapter.getCnt(i);
                JlglLog.logDebug(TAG, "i, cnt = %d, %d", i, cnt);
            }
            addTab(i, resStr, cnt);
        }
        // For example, a currentItem of 4 with 3 pages becomes 2; with 0 pages it becomes -1 and
        // no tab is selected.
        if (currentItem >= count) {
            currentItem = count - 1;
        }
        setCurrentItem(currentItem);
        requestLayout();
    }

    @Override
    public void bind(ViewPager viewPager, int initialPosition) {
        setViewPager(viewPager);
        // Overrides whatever position notifyDataSetChanged restored.
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {

        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        currentItem = item;
        viewPager.setCurrentItem(item);

        final int tabCount = tabContainer.getChildCount();
        // Only the tab at index item is marked selected and scrolled to; an out-of-range item
        // leaves every tab unselected.
        for (int i = 0; i < tabCount; i++) {
            final View child = tabContainer.getChildAt(i);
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

    public void setOnForumTabSelectedListener(ForumPageFragment.OnForumTabSelectedListener listener){
        this.forumTabSelectedListener = listener;
    }
}
