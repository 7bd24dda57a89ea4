/*
 * Hosts a tabbed pager whose pages come from OrderAdapter, and passes tab changes, back presses
 * and page loads between the screen and OrderPresenter. onCreate gives the launch intent to the
 * presenter before building the views, then asks it to fetch data. The presenter answers through
 * loadYzH5Fragment or loadYzH5ErrorPage. Both find the first YzH5Fragment in the fragment manager
 * and point it at a URL. The current page index is held by the presenter, and it decides whether
 * back goes to the web fragment or closes the screen.
 */
package com.alvetro.niuwa.module.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpActivity;
import com.alvetro.niuwa.common.widget.NoPreloadViewPager;
import com.alvetro.niuwa.module.babyintiation.PagerSlidingTabStrip;
import com.alvetro.niuwa.module.order.adapter.OrderAdapter;
import com.alvetro.niuwa.module.order.contact.OrderContract;
import com.alvetro.niuwa.module.order.presenter.OrderPresenter;
import com.alvetro.niuwa.module.youzan.fragment.YzH5Fragment;

import java.util.List;

public class OrderActivity extends BaseMvpActivity<OrderPresenter, OrderContract.View>
        implements ViewPager.OnPageChangeListener, OrderContract.View {

    private static final String TAG = OrderPresenter.class.getSimpleName();

    private PagerSlidingTabStrip mTabStrip;
    private NoPreloadViewPager mViewPager;

    /**
     * Puts in the two extras that OrderPresenter.init reads. Passing "-relay-" as param makes the
     * presenter load url directly.
     */
    public static Intent makeIntent(Context context, String param, String url) {
        Intent intent = new Intent(context, OrderActivity.class);
        intent.putExtra(OrderPresenter.KEY_PARAM_A, param);
        intent.putExtra(OrderPresenter.KEY_PARAM_URL, url);
        return intent;
    }

    @Override
    protected OrderPresenter createPresenter() {
        return new OrderPresenter();
    }

    @Override
    protected OrderContract.View getUi() {
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must come before initData, because requestServer reads the param and url that init
        // stores.
        getPresenter().init(getIntent(), getSubscriptions());
        initView();
        initData();
    }

    private void initView(){
        setContentView(R.layout.activity_tab_pager);
        ImageView backIv = (ImageView) findViewById(R.id.back_icon);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabStrip);
        mViewPager = (NoPreloadViewPager) findViewById(R.id.viewpager);
        mViewPager.setAdapter(new OrderAdapter(getSupportFragmentManager()));
        mTabStrip.setViewPager(mViewPager);
        mTabStrip.changeTabStyles(0);
        mTabStrip.setOnPageChangeListener(this);
        // Called directly so the presenter records tab 0 as current and logs its view event as
        // soon as the screen opens.
        onPageSelected(0);
    }

    private void initData() {
        getPresenter().requestServer();
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // do nothing
    }

    @Override
    public void onPageSelected(int position) {
        getPresenter().onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // do nothing
    }

    @Override
    public void loadYzH5Fragment(String url) {
        // Sets both the sign URL and the loaded page to the same url. It does nothing when no
        // YzH5Fragment is present, and any exception from loading is swallowed.
        YzH5Fragment yzFragment = getYzH5Fragment();
        if (yzFragment != null) {
            try {
                yzFragment.setSignUrl(url);
                yzFragment.loadPage(url);
            }catch (Exception e){
                //忽略加载异常，防止崩溃
            }
        }
    }

    @Override
    public void loadYzH5ErrorPage() {
        YzH5Fragment yzFragment = getYzH5Fragment();
        // Unlike loadYzH5Fragment, this also requires isAdded(). The page is a bundled asset, so
        // it shows without a network.
        if (yzFragment != null && yzFragment.isAdded()) {
            try {
                yzFragment.setSignUrl("file:///android_asset/local_error.html");
                yzFragment.loadPage("file:///android_asset/local_error.html");
            }catch (Exception e){
                //忽略加载异常，防止崩溃
            }
        }
    }

    /**
     * Returns the first YzH5Fragment among the manager's fragments, or null when the list is null
     * or holds none.
     */
    private YzH5Fragment getYzH5Fragment() {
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


    // 处理有赞web页面的后退逻辑
    @Override
    public void onBackPressed() {
        // Only on tab 0 is back offered to the web fragment. If that fragment's onBackPressed
        // returns false, the activity closes. On any other tab, or when no fragment is found, back
        // closes the activity at once.
        if (getPresenter().getCurrentPos() != 0) {
            finish();
        } else {
            YzH5Fragment yzFragment = getYzH5Fragment();
            if (yzFragment != null) {
                if (!yzFragment.onBackPressed()) {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

}
