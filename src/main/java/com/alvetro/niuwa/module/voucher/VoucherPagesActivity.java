/*
 * Shows the coupon tabs: the pager gets a VoucherPagesAdapter over the support fragment manager,
 * and the tab strip is bound to that pager.
 */
package com.alvetro.niuwa.module.voucher;

import android.os.Bundle;
import android.view.View;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.widget.NoPreloadViewPager;
import com.alvetro.niuwa.module.babyintiation.PagerSlidingTabStrip;

/**
 * The user's coupons in three tabs (available, expired, used), each a VoucherListFragment.
 */
public class VoucherPagesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_pager);
        findViewById(R.id.back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabStrip);
        NoPreloadViewPager viewPager = (NoPreloadViewPager) findViewById(R.id.viewpager);
        // The pager's adapter is set before setViewPager, so the strip binds to a pager that
        // already has its pages.
        viewPager.setAdapter(new VoucherPagesAdapter(getSupportFragmentManager()));
        tabStrip.setViewPager(viewPager);
        // Styles the tab strip for tab 0, the pager's starting page.
        tabStrip.changeTabStyles(0);
    }
}
