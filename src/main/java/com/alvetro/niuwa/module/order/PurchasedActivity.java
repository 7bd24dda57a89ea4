/*
 * Shows the purchased-goods list as tabs in a NoPreloadViewPager driven by PurchasedAdapter, with
 * PurchasedPresenter deciding what each selected page loads. The presenter is created through
 * createPresenter, then given the intent and subscriptions in onCreate before any view exists. The
 * starting tab comes from the "purchased_goods_index" extra, default 0, and is reported to the
 * presenter as a page selection. The presenter then calls back through loadYzH5Fragment or
 * loadYzH5ErrorPage, which locate the YzH5Fragment in the fragment manager and load a URL into it.
 */
package com.alvetro.niuwa.module.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpActivity;
import com.alvetro.niuwa.common.widget.NoPreloadViewPager;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.module.babyintiation.PagerSlidingTabStrip;
import com.alvetro.niuwa.module.order.adapter.PurchasedAdapter;
import com.alvetro.niuwa.module.order.contact.OrderContract;
import com.alvetro.niuwa.module.order.presenter.PurchasedPresenter;
import com.alvetro.niuwa.module.youzan.fragment.YzH5Fragment;

import java.util.List;

public class PurchasedActivity extends BaseMvpActivity<PurchasedPresenter, OrderContract.View> implements ViewPager.OnPageChangeListener, OrderContract.View {
    private static final String TAG = PurchasedPresenter.class.getSimpleName();
    private PagerSlidingTabStrip mTabStrip;
    private NoPreloadViewPager mViewPager;
    private PurchasedAdapter mAdapter;
    private int curPagerIndex = 0;

    /**
     * Puts the navigation title and URL under "KEY_PARAM_A" and "KEY_PARAM_URL", for the presenter
     * to read in init.
     */
    public static Intent makeIntent(Context context, String navTitle, String url) {
        Intent intent = new Intent(context, PurchasedActivity.class);
        intent.putExtra("KEY_PARAM_A", navTitle);
        intent.putExtra("KEY_PARAM_URL", url);
        return intent;
    }

    @Override
    protected PurchasedPresenter createPresenter() {
        return new PurchasedPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before initView, because initView's onPageSelected call forwards to the presenter,
        // which must already have the intent.
        getPresenter().init(getIntent(), getSubscriptions());
        // Tab index to open first; 0 is used when the extra is absent.
        curPagerIndex = getIntent().getIntExtra("purchased_goods_index", 0);
        initView();
        initData();
        report();
    }

    private void report() {
        AmplitudeTracker.getInstance().logEvent("Purchase List View");
    }

    private void initView() {
        setContentView(R.layout.activity_purchased);
        findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.order_tab_layout);
        mViewPager = (NoPreloadViewPager) findViewById(R.id.order_view_pager);
        mViewPager.setCanScroll(false);
        mAdapter = new PurchasedAdapter(getSupportFragmentManager(), 0);
        mViewPager.setAdapter(mAdapter);
        mTabStrip.setViewPager(mViewPager);
        // The strip's style and the pager are both set to curPagerIndex so the highlighted tab
        // matches the shown page.
        mTabStrip.changeTabStyles(curPagerIndex);
        mViewPager.setCurrentItem(curPagerIndex);
        mTabStrip.setOnPageChangeListener(this);
        // The listener is attached only after setCurrentItem, so no callback reports the initial
        // page. The initial page, curPagerIndex, is reported to the presenter explicitly.
        onPageSelected(curPagerIndex);
    }

    private void initData() {
    }

    @Override
    protected OrderContract.View getUi() {
        return this;
    }

    @Override
    public void onPageSelected(int position) {
        // Every page change, including the initial one, goes only to the presenter, which decides
        // what to load.
        getPresenter().onPageSelected(position);
    }

    @Override
    public void loadYzH5Fragment(String url) {
        YzH5Fragment refreshFragment = getYzH5Fragment();
        // Nothing is loaded when no YzH5Fragment is in the fragment manager yet; loading errors
        // are logged, not thrown.
        if (refreshFragment != null) {
            try {
                refreshFragment.setSignUrl(url);
                refreshFragment.loadPage(url);
            } catch (Exception e) {
                JlglLog.logErrorWithThrowable(TAG, "error", e);
            }
        }
    }

    @Override
    public void loadYzH5ErrorPage() {
        YzH5Fragment refreshFragment = getYzH5Fragment();
        // Unlike loadYzH5Fragment, this also requires the fragment to be added before loading the
        // bundled error page.
        if (refreshFragment != null && refreshFragment.isAdded()) {
            try {
                refreshFragment.setSignUrl("file:///android_asset/local_error.html");
                refreshFragment.loadPage("file:///android_asset/local_error.html");
            } catch (Exception e) {
                JlglLog.logErrorWithThrowable(TAG, "error", e);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only page 0 passes back presses to the web fragment; any other page finishes right away.
        if (getPresenter().getCurrentPos() != 0) {
            finish();
            return;
        }
        YzH5Fragment yzH5Fragment = getYzH5Fragment();
        if (yzH5Fragment != null) {
            // The web fragment's onBackPressed reports whether it handled the press; when it
            // returns false, the activity closes.
            if (!yzH5Fragment.onBackPressed()){
                finish();
            }
        }else {
            finish();
        }
    }

    private YzH5Fragment getYzH5Fragment() {
        // Returns the first YzH5Fragment in the manager's list, or null when none is present or
        // the list is null.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof YzH5Fragment) {
                    return (YzH5Fragment) fragment;
                }
            }
        }
        return null;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

}
