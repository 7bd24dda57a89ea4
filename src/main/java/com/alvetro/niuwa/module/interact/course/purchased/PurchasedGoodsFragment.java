/*
 * Lists purchased courses of one type, taken from the "typ" argument and defaulting to "ixbundle",
 * in a two-column grid inside a pull-to-refresh list, with an InteractBundlePurchaseView beside
 * it. Each onResume calls autoRefresh, which after 500 ms shows the refresh indicator and asks the
 * presenter for page 0 and for the bundle; results come back through the PurchasedGoodsFragmentUI
 * callbacks. Scrolling to rest on the last row requests page + 1. mCourses mirrors the adapter's
 * list in order and resolves grid clicks; empty and error states are shown by the SuperView.
 */
package com.alvetro.niuwa.module.interact.course.purchased;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpFragment;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.widget.customview.ErrorPageListener;
import com.alvetro.niuwa.common.widget.customview.OnEmptyViewClickListener;
import com.alvetro.niuwa.common.widget.customview.SuperView;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshBase;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshListView;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.network.json.CourseEntranceTemplete;
import com.alvetro.niuwa.logic.network.json.InteractPaidTemplate;
import com.alvetro.niuwa.logic.network.json.IxBundle;
import com.alvetro.niuwa.module.interact.course.bundle.InteractBundlePurchaseView;
import com.alvetro.niuwa.module.qualitycourse.InteractActivity;
import com.alvetro.niuwa.module.qualitycourse.adapter.GridViewWithHeaderBaseAdapter;
import com.alvetro.niuwa.services.SystemMsgService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PurchasedGoodsFragment extends BaseMvpFragment<PurchasedGoodsFragmentPresenter, PurchasedGoodsFragmentUI>
        implements PullToRefreshBase.OnRefreshListener, PurchasedGoodsFragmentUI, GridViewWithHeaderBaseAdapter.GridItemClickListener {
    public static String TAG = "PurchasedGoodsFragment";
    /**
     * findOrCreateFragment looks the fragment up under this tag, so it is found only if the caller
     * added it with this tag.
     */
    public static final String FRAGMENT_TAG = PurchasedGoodsFragment.class.getCanonicalName();
    private View mRootView;
    private PullToRefreshListView mListView;
    private SuperView mSuperView;
    private InteractBundlePurchaseView mBundleView;
    private PurchasedGoodsAdapter mPurchasedGoodsAdapter;
    /**
     * Ignores grid clicks that isFastClick reports as too quick.
     */
    ClickManager mClickManager = new ClickManager();
    private String mType = "ixbundle";
    /**
     * Last page loaded: reset to 0 by a successful refresh, raised by 1 by each successful
     * load-more, and the next load-more asks for page + 1. A failed load-more leaves it, so the
     * next idle scroll retries the same page.
     */
    private int page = 0;
    /**
     * Null until the first refresh returns data; a refresh replaces it and a load-more appends the
     * same items the adapter appends, keeping both lists index-aligned for onGridItemClicked.
     */
    private ArrayList<InteractPaidTemplate.Course> mCourses;

    /**
     * Returns the fragment already registered under FRAGMENT_TAG, or else a new instance without
     * arguments that the caller still has to add.
     */
    public static PurchasedGoodsFragment findOrCreateFragment(FragmentManager fm) {
        PurchasedGoodsFragment fragment = (PurchasedGoodsFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            JlglLog.logDebug(TAG, "[findOrCreateFragment] create new fragment");
            fragment = new PurchasedGoodsFragment();
        }
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(null != bundle) {
            mType = bundle.getString("typ", mType);
        }
        // The type must reach the presenter before any request; onCreate runs before onCreateView
        // and onResume, where requests start.
        getPresenter().setType(mType);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_purchased_goods_layout, null);
        // initView must run first, because setAdapter and setViewListener use the views it looks
        // up.
        initView();
        setAdapter();
        setViewListener();
        return mRootView;
    }

    private void setAdapter() {
        mPurchasedGoodsAdapter = new PurchasedGoodsAdapter(getActivity());
        mPurchasedGoodsAdapter.setOnGridClickListener(this);
        mListView.setAdapter(mPurchasedGoodsAdapter);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        autoRefresh();
    }

    public void autoRefresh() {
        JlglLog.logDebug(TAG, "[InteractCourseFragment] autoRefresh");
        if (mListView == null) {
            return;
        }

        // Closes an indicator still showing from an earlier refresh before starting a new one.
        if (mListView.isRefreshing()) {
            mListView.onRefreshComplete();
        }

        // The Handler is created on the main thread here, so the indicator and both requests start
        // on it 500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mListView.setRefreshing(true);
                getPresenter().refreshNew();
                // List and bundle are requested separately and may answer in either order.
                getPresenter().requestShowBundle();
            }
        }, 500);
    }

    private void setViewListener() {
        mListView.setOnRefreshListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_FLING) {
                    ImageLoader.getInstance().pause();
                } else {
                    ImageLoader.getInstance().resume();
                }

                // load the next page once scrolling stops at the last item
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Example: with 20 rows, a list coming to rest with row 19 visible requests
                    // the next page; isLoadingMore stops a second request while one is in flight.
                    if (view.getLastVisiblePosition() == view.getCount() - 1 && mListView != null && !getPresenter().isLoadingMore) {
                        getPresenter().loadMore(page + 1);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        mSuperView.setOnErrorClickListener(new ErrorPageListener() {
            @Override
            public void onRefreshButtonClick() {
                autoRefresh();
            }

            @Override
            public void onErrorPageBackBtnClick() {
            }
        });
        mSuperView.setOnEmptyViewClickListener(new OnEmptyViewClickListener() {
            @Override
            public void onEmptyViewClick() {
                goInteract();
            }
        });
    }

    /**
     * Opens InteractActivity with a fixed category (cat "7" and a fixed title) under the
     * "course_cat" extra; any exception is logged and swallowed.
     */
    private void goInteract() {
        try {
            Intent intent = new Intent(getContext(), InteractActivity.class);
            Bundle bundle = new Bundle();
            CourseEntranceTemplete.CourseCat cat = new CourseEntranceTemplete.CourseCat();
            cat.ttl = "\u4e92\u52a8\u8bfe\u7a0b";
            cat.cat = "7";
            bundle.putSerializable("course_cat", cat);
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (Exception ex) {
            JlglLog.logInfo(TAG, ex.toString());
        }
    }

    private void initView() {
        mListView = (PullToRefreshListView) mRootView.findViewById(R.id.hot_subject_list);
        ((ListView) mListView.getRefreshableView()).setClipToPadding(false);
        // The user cannot pull to refresh; the indicator is driven from code through setRefreshing
        // and onRefreshComplete.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mSuperView = (SuperView) mRootView.findViewById(R.id.superview);
        mBundleView = (InteractBundlePurchaseView) mRootView.findViewById(R.id.interact_bundle_container);
    }

    @Override
    protected PurchasedGoodsFragmentPresenter createPresenter() {
        return new PurchasedGoodsFragmentPresenter();
    }

    @Override
    protected PurchasedGoodsFragmentUI getUi() {
        return this;
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        getPresenter().refreshNew();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getPresenter().onDestroy();
    }

    @Override
    public void onRefreshNewSuccess(InteractPaidTemplate data) {
        if (mListView != null) {
            mListView.onRefreshComplete();
        }
        // A missing or empty response hides the list and shows the empty page; the adapter's
        // contents stay as they were.
        if (data == null || data.data == null || !data.data.hasData()) {
            if (mListView != null) {
                mListView.setVisibility(View.GONE);
            }
            mSuperView.showEmptyPage();
        } else {
            if (mListView != null) {
                mListView.setVisibility(View.VISIBLE);
            }
            // Copies the list, and the adapter makes its own copy too, so later appends go to each
            // list separately.
            mCourses = new ArrayList<InteractPaidTemplate.Course>(data.data.list);
            mPurchasedGoodsAdapter.updateDataSet(mCourses, true);
            mPurchasedGoodsAdapter.notifyDataSetChanged();
            showErrorView();
            page = 0;
        }
    }

    @Override
    public void showBundle(IxBundle data) {
        mBundleView.show(data);
        ((ListView) mListView.getRefreshableView()).setPadding(0, 0, 0, data != null ? mBundleView.getMeasuredHeight() : 0);
    }

    @Override
    public void onRefreshNewFailed() {
        if (mListView != null) {
            mListView.onRefreshComplete();
        }
        // The error page appears only if nothing is listed; otherwise the old items stay visible.
        showErrorView();
    }

    @Override
    public void onLoadMoreSuccess(InteractPaidTemplate data) {
        if (data != null && data.data != null) {
            mCourses.addAll(data.data.list);
            mPurchasedGoodsAdapter.updateDataSet(data.data.list, false);
            mPurchasedGoodsAdapter.notifyDataSetChanged();
            page += 1;
        }
    }

    private void showErrorView() {
        if (mPurchasedGoodsAdapter.getCount() == 0) {
            mListView.setVisibility(View.GONE);
            mSuperView.showErrorPage();
        }
    }

    @Override
    public void onLoadMoreFailed() {
        // Only a message is shown; the list, mCourses and page are unchanged.
        SystemMsgService.showMessage(getResources().getString(R.string.network_error_tips));
    }

    @Override
    public void onGridItemClicked(View view, int position, long id) {
        if (!mClickManager.isFastClick()) {
            // position indexes mCourses, which holds the same items in the same order as the
            // adapter; only a non-empty tgt is routed.
            InteractPaidTemplate.Course data = mCourses.get(position);
            if (data != null && !TextUtils.isEmpty(data.tgt)) {
                UrlRouter.route(getContext(), data.tgt);
            }
        }
    }
}
