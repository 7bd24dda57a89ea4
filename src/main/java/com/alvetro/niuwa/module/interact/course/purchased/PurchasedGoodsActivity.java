/*
 * Standalone activity version of the purchased-courses tab pager: a tab strip over a
 * NoPreloadViewPager filled by PurchasedViewPagerAdapter through the activity's support fragment
 * manager. The starting tab comes from the "purchased_goods_index" intent extra, defaulting to 0.
 * Its presenter adds no logic, its page callbacks do nothing, and both the back icon and the
 * system back button close it.
 */
package com.alvetro.niuwa.module.interact.course.purchased;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpActivity;
import com.alvetro.niuwa.common.widget.NoPreloadViewPager;
import com.alvetro.niuwa.module.babyintiation.PagerSlidingTabStrip;

public class PurchasedGoodsActivity extends BaseMvpActivity<PurchasedGoodsPresenter, PurchasedGoodsView>
        implements ViewPager.OnPageChangeListener, View.OnClickListener, PurchasedGoodsView {
    private ImageView mBackIcon;
    private NoPreloadViewPager mViewPager;
    private PagerSlidingTabStrip mTabStrip;
    private int curPagerIndex = 0;

    @Override
    protected PurchasedGoodsPresenter createPresenter() {
        return new PurchasedGoodsPresenter();
    }

    @Override
    protected PurchasedGoodsView getUi() {
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before setContentView and initView, since initView styles and selects this tab.
        curPagerIndex = getIntent().getIntExtra("purchased_goods_index", 0);
        setContentView(R.layout.activity_tab_pager);
        initView();
    }

    private void initView() {
        mBackIcon = (ImageView) findViewById(R.id.back_icon);
        mBackIcon.setOnClickListener(this);
        mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.courses_pager_head);
        mViewPager = (NoPreloadViewPager) findViewById(R.id.interact_view_pager);
        mViewPager.setAdapter(new PurchasedViewPagerAdapter(getSupportFragmentManager()));
        mTabStrip.setViewPager(mViewPager);
        mTabStrip.changeTabStyles(curPagerIndex);
        mViewPager.setCurrentItem(curPagerIndex);
        // The activity becomes the strip's page listener, but its page callbacks are empty.
        mTabStrip.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onClick(View v) {
        // Only the back icon is handled; clicks from any other view fall through.
        switch (v.getId()) {
            case R.id.back_icon:
                finish();
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
