/*
 * Supplies three coupon tabs, each a new VoucherListFragment whose status argument follows the
 * title order: available, expired, consumed. Any other position falls back to available. Tab icons
 * come from mTitleIcons, whose entries stay 0.
 */
package com.alvetro.niuwa.module.voucher;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.alvetro.niuwa.module.babyintiation.PagerSlidingTabStrip;

public class VoucherPagesAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.TitleIconTabProvider{
    private final String[] mTitles = {"未使用", "已过期", "已使用"};
    private int[] mTitleIcons = new int[3];

    public VoucherPagesAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        Bundle bundle = new Bundle();
        if (position == 0) {
            fragment = new VoucherListFragment();
            bundle.putString("status", "available");
        } else if (position == 1) {
            fragment = new VoucherListFragment();
            bundle.putString("status", "expired");
        } else if (position == 2) {
            fragment = new VoucherListFragment();
            bundle.putString("status", "consumed");
        } else {
            fragment = new VoucherListFragment();
            bundle.putString("status", "available");
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        // The title array sets the page count, which keeps getPageTitle and getPageIconResId in
        // bounds for the positions the pager asks for.
        return mTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }

    @Override
    public int getPageIconResId(int index) {
        return mTitleIcons[index];
    }

    /**
     * Without a call to super, pages that scroll away are not detached and keep their fragments.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
