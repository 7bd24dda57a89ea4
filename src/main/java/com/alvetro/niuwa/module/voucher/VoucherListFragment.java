/*
 * Lists one kind of coupon for the current baby. onCreateView builds a bare ListView with an empty
 * adapter. onViewCreated reads the status argument, fetches the first page of that status off the
 * main thread and fills the adapter when the answer has data.
 */
package com.alvetro.niuwa.module.voucher;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alvetro.niuwa.common.base.BaseFragment;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.CouponListTemplate;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * One tab of the coupon list: the current baby's coupons with the "status" argument
 * (available, expired or consumed), first page.
 */
public class VoucherListFragment extends BaseFragment {

    private VoucherListAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The list is built in code with no layout, so it has no empty or error view and stays
        // blank until data arrives.
        ListView listView = new ListView(getActivity());
        mAdapter = new VoucherListAdapter(getActivity());
        listView.setAdapter(mAdapter);
        return listView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments, or without a "status" key, the tab shows available coupons.
        String status = getArguments() != null ? getArguments().getString("status", "available") : "available";
        // Only page 1 is requested, and the subscription joins the fragment's subscriptions.
        getSubscriptions().add(ApiClient.getInstance().getApiService()
                .getCouponList(status, 1, UserManager.getInstance().getCurrentBabyId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CouponListTemplate>() {
                    @Override
                    public void onCompleted() {
                    }

                    // A failed request changes nothing, so the list stays empty with no message.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(CouponListTemplate template) {
                        // An answer without data leaves the list as it is. With data, the data is
                        // passed to the adapter with the flag true and the list is redrawn.
                        if (template.hasData()) {
                            mAdapter.updateDataSet(template.data, true);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }));
    }
}
