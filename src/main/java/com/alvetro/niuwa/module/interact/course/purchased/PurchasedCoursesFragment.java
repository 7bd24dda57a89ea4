/*
 * Embeds the purchased-courses tab pager inside another screen: a tab strip drives a
 * NoPreloadViewPager whose pages come from PurchasedViewPagerAdapter on the child fragment
 * manager. The starting tab comes from the "purchased_goods_index" argument, read in onCreate,
 * which the lifecycle runs before onCreateView builds the views. Page selections go to
 * onPageSelected, which logs an Amplitude event for each lesson tab.
 */
package com.alvetro.niuwa.module.interact.course.purchased;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseFragment;
import com.alvetro.niuwa.common.widget.NoPreloadViewPager;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.module.babyintiation.PagerSlidingTabStrip;

public class PurchasedCoursesFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener,
        PurchasedGoodsView {
    private NoPreloadViewPager mViewPager;
    private PurchasedViewPagerAdapter mAdapter;
    private PagerSlidingTabStrip mTabStrip;
    private View mRootView;
    /**
     * Tab to open first; stays 0 when there are no arguments or no index in them.
     */
    private int curPagerIndex = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_purchased_courses, null);
        initView();
        return mRootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(null != bundle) {
            curPagerIndex = bundle.getInt("purchased_goods_index", 0);
        }
    }

    private void initView() {
        mTabStrip = (PagerSlidingTabStrip) mRootView.findViewById(R.id.courses_pager_head);
        mViewPager = (NoPreloadViewPager) mRootView.findViewById(R.id.interact_view_pager);
        mAdapter = new PurchasedViewPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        mTabStrip.setViewPager(mViewPager);
        // The starting tab is styled and selected directly, then passed to onPageSelected by hand,
        // because this fragment becomes the page listener only on the next line.
        mTabStrip.changeTabStyles(curPagerIndex);
        mViewPager.setCurrentItem(curPagerIndex);
        onPageSelected(curPagerIndex);
        mTabStrip.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Positions 0, 1 and 2 each log their own event name; any other position logs nothing.
        if(position == 0) {
            AmplitudeTracker.getInstance().logEvent("Interactive Lesson");
        }else if (position == 1) {
            AmplitudeTracker.getInstance().logEvent("System Lesson");
        }else if (position == 2) {
            AmplitudeTracker.getInstance().logEvent("WML Lesson");
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
