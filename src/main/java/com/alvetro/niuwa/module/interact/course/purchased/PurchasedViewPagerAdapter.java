/*
 * Pages the purchased courses into tabs, taking the tab count and titles from mTitles and each
 * page's fragment from getItem.
 */
package com.alvetro.niuwa.module.interact.course.purchased;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The purchased-courses tabs: 0 interactive lessons, 1 system courses, 2 picture-book (story) lessons.
 */
public class PurchasedViewPagerAdapter extends FragmentPagerAdapter {

    private final String[] mTitles = {"互动课", "系统课", "绘本课"};

    public PurchasedViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new PurchasedGoodsFragment();
        } else if (position == 1) {
            return new PurchasedSystemGoodsFragment();
        }
        // Every position other than 0 and 1 falls through to the story fragment; with getCount at
        // 3, that is only position 2.
        return new PurchasedStoryGoodsFragment();
    }

    @Override
    public int getCount() {
        return mTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
}
