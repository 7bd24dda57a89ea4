/*
 * Presenter that reads an order id from the launch Bundle and, on requestServer, fetches that
 * order's detail on the io scheduler and delivers it on the Android main thread. init must run
 * before requestServer, because the request uses the stored id. A payload with data is cached in
 * mOrderDetailData and passed to the view's showData. A failed request or an empty payload makes
 * the view show its error state.
 */
package com.alvetro.niuwa.module.order.presenter;

import android.os.Bundle;

import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.OrderDetailTemplate;
import com.alvetro.niuwa.module.order.contact.OrderDetailContract;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class OrderDetailPresenter extends BasePresenter<OrderDetailContract.View> implements OrderDetailContract.Presenter {

    private static final String TAG = "OrderDetailPresenter";

    private OrderDetailTemplate.DataBean mOrderDetailData;
    private String mOrderId;

    @Override
    public void init(Bundle bundle) {
        // Bundle.getString returns null when the key is absent, so mOrderId becomes null and
        // requestServer sends that null.
        mOrderId = bundle.getString("order_id");
    }

    @Override
    public void requestServer() {
        getSubscription().add(
            ApiClient.getInstance().getApiService().getOrderDetail(mOrderId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber(){
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        getUi().showError();
                    }

                    @Override
                    public void onNext(Object o) {
                        OrderDetailTemplate templete = (OrderDetailTemplate) o;
                        handleDetail(templete);
                    }

                    public void handleDetail(OrderDetailTemplate templete) {
                        // A response without data is handled the same way as a network failure.
                        if (templete == null || templete.getData() == null) {
                            getUi().showError();
                            return;
                        }
                        mOrderDetailData = templete.getData();
                        getUi().showData(templete.getData());
                    }
                })
        );
    }

    public String getOrderId() {
        return mOrderId;
    }
}
