/*
 * Supplies the three pages of a tabbed purchases screen to a pager: courses, a shop web page and
 * the order list. The same adapter gives the tab strip each page's title and icon. Each getItem
 * call builds a new fragment, and only the shop page gets arguments, a FROM_ORDER flag set to
 * true.
 */
package com.alvetro.niuwa.module.order.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.alvetro.niuwa.module.babyintiation.PagerSlidingTabStrip;
import com.alvetro.niuwa.module.interact.course.purchased.PurchasedCoursesFragment;
import com.alvetro.niuwa.module.order.fragment.OrderListFragment;
import com.alvetro.niuwa.module.youzan.fragment.YzH5Fragment;

public class PurchasedAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.TitleIconTabProvider {

    /**
     * The array length sets the page count, and its order must match the branches in getItem.
     */
    private final String[] mTitles = {"课程" , "呱店", "订单"};
    /**
     * The array is never filled, so the tab strip receives 0 as the icon for every page.
     */
    private int[] mTitleIcons = new int[3];
    private int mIndex;

    public PurchasedAdapter(FragmentManager fm, int index) {
        super(fm);
        this.mIndex = index;
    }
    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // Positions 0 and 1 have their own branches; any other position, including 2, yields the
        // order list.
        if(position == 0){
            fragment = new PurchasedCoursesFragment();

        }else if(position == 1){
            fragment = new YzH5Fragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("FROM_ORDER", true);
            fragment.setArguments(bundle);
        } else{
            fragment = new OrderListFragment();
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return mTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }

    @Override
    public int getPageIconResId(int position) {
        return mTitleIcons[position];
    }

    /**
     * Because the superclass is not called, the fragment manager keeps each page's fragment
     * attached after it leaves the pager.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        // pages are intentionally never destroyed
    }

}
