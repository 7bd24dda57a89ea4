/*
 * Lists purchased system courses through a PurchasedSystemGoodsAdapter with arrows enabled. The
 * course type comes from the "typ" argument and defaults to "bundle". On each resume while the
 * user-visible hint is set, it requests page 0 of that type, sending "bundle" as "newacademy".
 * Replies that carry data replace the adapter's rows, and errors are ignored, so the list keeps
 * its previous rows.
 */
package com.alvetro.niuwa.module.interact.course.purchased;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseFragment;
import com.alvetro.niuwa.common.widget.customview.SuperView;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshBase;
import com.alvetro.niuwa.common.widget.pulltorefresh.PullToRefreshListView;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.SystemCourseTemplate;
import com.alvetro.niuwa.module.interact.course.bundle.InteractBundlePurchaseView;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PurchasedSuperFragment extends BaseFragment {
    public static final String FRAGMENT_TAG = PurchasedStoryGoodsFragment.class.getCanonicalName();
    private PullToRefreshListView mListView;
    private View mRootView;
    private PurchasedSystemGoodsAdapter mAdapter;
    private SuperView mSuperView;
    private RelativeLayout mHeadView;
    private TextView mHeadTtl;
    private TextView mValidity;
    private List<SystemCourseTemplate.Data> mCourses;
    private InteractBundlePurchaseView mBundlePurchaseView;
    private TextView mBtnPurchase;

    /**
     * Kept as "bundle" when there are no arguments or the "typ" key is absent.
     */
    private String mType = "bundle";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bndl=getArguments();
        if ( bndl != null){
            // Bundle.getString with a default returns mType when the key is missing or mapped to
            // null.
            mType = bndl.getString("typ", mType);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without a parent, so the container's layout parameters are not applied to the
        // root view.
        mRootView = inflater.inflate(R.layout.fragment_purchased_system_layout, null);
        initView();
        setAdapter();
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initView() {
        mListView = (PullToRefreshListView) mRootView.findViewById(R.id.hot_subject_list);
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mSuperView=  (SuperView) mRootView.findViewById(R.id.super_view);

        mBundlePurchaseView = (InteractBundlePurchaseView) mRootView.findViewById(R.id.bundle_view);

        ((ListView)mListView.getRefreshableView()).setClipToPadding(false);

    }

    private void setAdapter() {
        mAdapter = new PurchasedSystemGoodsAdapter(getContext());
        // With arrows on, each row with a target shows an arrow and routes to that target when
        // clicked.
        mAdapter.setShowArrow(true);
        mListView.setAdapter(mAdapter);

    }

    private void requestServer(final String typ) {
        // Always asks for page 0 of the given type; this screen does no paging.
        Subscription subscription = ApiClient.getInstance().getApiService().getSystemCourses(0, typ)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Object reqObj) {

                        handleTemplate((SystemCourseTemplate) reqObj);
                    }

                    public void handleTemplate(SystemCourseTemplate templete) {
                        // A reply without data leaves the adapter and mCourses untouched.
                        if (templete != null && templete.data != null) {
                            mAdapter.updateData(templete.data);
                            mAdapter.notifyDataSetChanged();

                            mCourses = templete.data;
                        }
                    }
                });
        // Added to the base fragment's subscription set.
        getSubscriptions().add(subscription);
    }

    @Override
    public void onResume() {
        super.onResume();

        // When the hint is off, for example a page a pager is not showing, resuming skips the
        // request. Becoming visible later does not itself trigger one, because setUserVisibleHint
        // only calls super.
        if (getUserVisibleHint()) {
            // For example, "bundle" is sent as "newacademy", and any other type is sent as is.
            String typ = "bundle".equals(mType) ? "newacademy" : mType;
            requestServer(typ);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
