/*
 * Supplies OrderActivity's pager with its two tabs, taking titles from mTitles and pages from
 * getItem.
 */
package com.alvetro.niuwa.module.order.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alvetro.niuwa.module.order.fragment.OrderListFragment;
import com.alvetro.niuwa.module.youzan.fragment.YzH5Fragment;

/**
 * OrderActivity's two tabs: 0 the shop web page (opened from the order pages), 1 the order list.
 */
public class OrderAdapter extends FragmentPagerAdapter {

    private final String[] mTitles = {"呱店", "订单"};

    public OrderAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // The shop page gets a fresh argument Bundle with KEY_FROM_ORDER set, so YzH5Fragment can
        // tell it was opened from the orders screen. FragmentPagerAdapter calls getItem only when
        // it has no fragment for that position yet.
        if (position == 0) {
            Fragment fragment = new YzH5Fragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean(YzH5Fragment.KEY_FROM_ORDER, true);
            fragment.setArguments(bundle);
            return fragment;
        }
        return new OrderListFragment();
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
