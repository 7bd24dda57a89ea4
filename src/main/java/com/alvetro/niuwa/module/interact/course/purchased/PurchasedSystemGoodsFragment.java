/*
 * Shows the user's purchased system courses in a list with pull-to-refresh turned off, with an
 * optional membership header on top and bottom padding that keeps rows clear of a bundle purchase
 * bar. onCreate picks the course type from the arguments, and onCreateView builds the list, its
 * adapter and, for members, the header filled from cached membership values. Once the page is both
 * resumed and visible, three independent requests run: membership, courses and the show-bundle
 * offer. Each result is delivered on the main thread and updates the header, the adapter or the
 * list padding. mCourses stays null until a course response with data arrives, and that null is
 * what lets a later visibility change request again.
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
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.ShowBundleTemplate;
import com.alvetro.niuwa.logic.network.json.SystemCourseTemplate;
import com.alvetro.niuwa.logic.network.json.UserInfoTemplate;
import com.alvetro.niuwa.module.NewRoadMap.BuyUtil;
import com.alvetro.niuwa.module.interact.course.bundle.InteractBundlePurchaseView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PurchasedSystemGoodsFragment extends BaseFragment {

    public static final String FRAGMENT_TAG = PurchasedStoryGoodsFragment.class.getCanonicalName();

    private PullToRefreshListView mListView;
    private SuperView mSuperView;
    private PurchasedSystemGoodsAdapter mAdapter;
    /**
     * Default type; the course request sends "newacademy" in its place, while any other type from
     * the arguments is sent as given.
     */
    private String mType = "bundle";
    private InteractBundlePurchaseView mBundlePurchaseView;
    private RelativeLayout mHeadView;
    private TextView mHeadTtl;
    private TextView mValidity;
    private TextView mBtnPurchase;
    /**
     * Null until the first course response carrying data, so it records whether the list has ever
     * been filled.
     */
    private List<SystemCourseTemplate.Data> mCourses;
    private View mRootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();

        // Without arguments, or without a "typ" key, mType stays "bundle".
        if (data != null) {
            mType = data.getString("typ", mType);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the layout params written on the root element are not
        // applied.
        mRootView = inflater.inflate(R.layout.fragment_purchased_system_layout, null);
        initView();
        setAdapter();
        initMembership();
        return mRootView;
    }

    /**
     * Members get a header built once and then reused across calls; for non-members any header
     * built earlier is taken off the list.
     */
    private void initMembership() {
        if (UserManager.getInstance().isMember()) {
            if (mHeadView == null) {
                mHeadView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.purchase_systems_head, null);
                mHeadTtl = (TextView) mHeadView.findViewById(R.id.title);
                mValidity = (TextView) mHeadView.findViewById(R.id.validity);
                mBtnPurchase = (TextView) mHeadView.findViewById(R.id.btn_purchase);
                mBtnPurchase.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goRenewal();
                    }
                });
            }

            // The header is added only while the list has at most one header and the head view has
            // no parent, so calling this again does not attach it twice.
            if (((ListView) mListView.getRefreshableView()).getHeaderViewsCount() <= 1 && mHeadView.getParent() == null) {
                ((ListView) mListView.getRefreshableView()).addHeaderView(mHeadView);
            }
            // Fills the header from the membership values UserManager already holds, so it shows
            // something before requestMemberShip's answer overwrites it.
            refreshMembership(UserManager.getInstance().getMembershipStatus(), UserManager.getInstance().getMembershipDuets());
        } else {
            if (mHeadView != null) {
                ((ListView) mListView.getRefreshableView()).removeHeaderView(mHeadView);
            }
        }
    }

    /**
     * Maps a status string to the header texts. Only "valid" shows the duets text; "expired" and
     * "empty" clear it, and any other status, null included, blanks all three views.
     */
    private void refreshMembership(String status, String duets) {
        // No header exists for a user who was not a member when the view was built, so a
        // membership answer then changes nothing on screen.
        if (mHeadView == null) {
            return;
        }

        if ("valid".equals(status)) {
            mHeadTtl.setText(R.string.membership_valid);
            mBtnPurchase.setText(R.string.membership_renewal);
            mValidity.setText(duets);
        } else if ("expired".equals(status)) {
            mHeadTtl.setText(R.string.membership_expired_vip);
            mBtnPurchase.setText(R.string.membership_renewal);
            mValidity.setText("");
        } else if ("empty".equals(status)) {
            mHeadTtl.setText(R.string.membership_empty);
            mBtnPurchase.setText(R.string.membership_open);
            mValidity.setText("");
        } else {
            mHeadTtl.setText("");
            mBtnPurchase.setText("");
            mValidity.setText("");
        }
    }

    private void goRenewal() {
        BuyUtil.goMemberRenewal(getContext());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initView() {

        mListView = (PullToRefreshListView) mRootView.findViewById(R.id.hot_subject_list);
        // With pulling disabled, the list reloads only through onResume or through the page
        // becoming visible.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mSuperView = (SuperView) mRootView.findViewById(R.id.superview);
        mBundlePurchaseView = (InteractBundlePurchaseView) mRootView.findViewById(R.id.view_bundle_purchase);


        ListView listView = mListView.getRefreshableView();
        // Rows may draw into the bottom padding that handleBundle sets, so they stay visible
        // behind the purchase bar while the last row can still scroll above it.
        listView.setClipToPadding(false);
    }

    private void setAdapter() {
        mAdapter = new PurchasedSystemGoodsAdapter(getContext());
        mAdapter.setShowArrow(true);
        mListView.setAdapter(mAdapter);
    }

    /**
     * onError and onCompleted do nothing, so a failed request leaves the list as it was and
     * mCourses still null, and the next time the page is shown it asks again.
     */
    private void requestServer(String type) {
        getSubscriptions().add(ApiClient.getInstance().getApiService().getSystemCourses(0, type)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SystemCourseTemplate>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(SystemCourseTemplate s) {
                        handleCourses(s);
                    }

                    public void handleCourses(SystemCourseTemplate vm) {
                        // A response with no data leaves the adapter and mCourses untouched.
                        if (vm != null && vm.data != null) {
                            mAdapter.updateData(vm.data);
                            mAdapter.updateMember();
                            mAdapter.notifyDataSetChanged();
                            // Set only after the adapter holds the same list, so a non-null
                            // mCourses always means rows have been handed to the adapter.
                            mCourses = vm.data;
                        }
                    }
                }));
    }

    private void requestShowBundle() {
        getSubscriptions().add(ApiClient.getInstance().getApiService()
                .getShowBundle(UserManager.getInstance().getCurrentBabyId(), "")
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ShowBundleTemplate>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ShowBundleTemplate s) {
                        handleBundle(s);
                    }

                    public void handleBundle(ShowBundleTemplate vm) {
                        mBundlePurchaseView.show(vm == null ? null : vm.data);
                        // True only when both the response and its data exist; otherwise the
                        // bottom padding goes back to 0.
                        boolean hasBundle = vm != null && vm.data != null;
                        // keep the last list items above the bundle purchase bar
                        ((ListView) mListView.getRefreshableView()).setPadding(0, 0, 0,
                                hasBundle ? mBundlePurchaseView.getMeasuredHeight() : 0);
                    }
                }));
    }

    private void requestMemberShip() {
        String uid = UserManager.getInstance().getUserId();
        getSubscriptions().add(ApiClient.getInstance().getApiService()
                .getUser(uid)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .timeout(3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserInfoTemplate>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(UserInfoTemplate s) {
                        handleMembership(s);
                    }

                    public void handleMembership(UserInfoTemplate vm) {
                        // All three levels must be present before the header and the adapter's
                        // member state change.
                        if (vm != null && vm.data != null && vm.data.membership != null) {
                            refreshMembership(vm.data.membership.status, vm.data.membership.duets);
                            mAdapter.updateMember();
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pages that are resumed while hidden skip the requests here; setUserVisibleHint sends
        // them once the page is shown.
        if (this.getUserVisibleHint()) {
            requestMemberShip();
            requestServer("bundle".equals(mType) ? "newacademy" : mType);
            requestShowBundle();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A page built and resumed while hidden (a plain pager) asks, as onResume does, once shown with no list yet.
        if (isVisibleToUser && isResumed() && mCourses == null) {
            requestMemberShip();
            requestServer("bundle".equals(mType) ? "newacademy" : mType);
            requestShowBundle();
        }
        // Handles a page shown again with courses loaded but no row views. For example, with 5
        // courses, 1 header and no footer, a child count of 1 gives 1 - 1 - 0 = 0, so a new layout
        // pass is requested to lay the rows out.
        if (isVisibleToUser && mCourses != null && mListView.getRefreshableView() != null) {
            ListView listView = mListView.getRefreshableView();
            if (mCourses.size() > 0 && listView.getChildCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount() == 0) {
                mRootView.requestLayout();
            }
        }
    }
}
