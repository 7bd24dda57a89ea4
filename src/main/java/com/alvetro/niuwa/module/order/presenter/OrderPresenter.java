/*
 * Holds the state behind the order screen: the param and url from the launch intent, and the
 * selected tab index. requestServer takes one of three paths and calls back the view with either a
 * URL to load or the error page. onPageSelected records the tab and logs a page-view event through
 * AmplitudeTracker. init must run before requestServer, which reads the fields init fills.
 */
package com.alvetro.niuwa.module.order.presenter;

import android.content.Intent;

import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.common.util.NetworkUtil;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.YzData;
import com.alvetro.niuwa.module.order.contact.OrderContract;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class OrderPresenter extends BasePresenter<OrderContract.View> implements OrderContract.Presenter {

    public static final String KEY_PARAM_A = "KEY_PARAM_A";
    public static final String KEY_PARAM_URL = "KEY_PARAM_URL";

    private static final String TAG = OrderPresenter.class.getSimpleName();
    private String param;
    private String url;
    private int mCurrentPos;

    @Override
    public void init(Intent intent, CompositeSubscription CompositeSub) {
        // Either extra may be null. A null param skips the relay branch, so requestServer goes on
        // to the network check and the request.
        param = intent.getStringExtra(KEY_PARAM_A);
        url = intent.getStringExtra(KEY_PARAM_URL);
    }

    @Override
    public void onPageSelected(int pos) {
        mCurrentPos = pos;
        reportToAmplitude(pos);
    }

    private void reportToAmplitude(int position) {
        // Only tabs 0 and 1 log an event; for example, selecting 1 logs "Order List View". Any
        // other index is stored but not reported.
        if (position == 0) {
            AmplitudeTracker.getInstance().logEvent("My Store View");
        } else if (position == 1) {
            AmplitudeTracker.getInstance().logEvent("Order List View");
        }
    }

    /**
     * Read by OrderActivity.onBackPressed. It stays 0 until a page is selected.
     */
    public int getCurrentPos() {
        return mCurrentPos;
    }

    @Override
    public void requestServer() {
        // "-relay-" means the URL from the intent is loaded directly, with no network request and
        // no network check.
        if (param != null && param.equals("-relay-")) {
            getUi().loadYzH5Fragment(url);
        } else if(!NetworkUtil.isNetworkAvailable()){
            getUi().loadYzH5ErrorPage();
        } else{
            // The request runs on the io scheduler and results arrive on the main thread. Any error shows
            // the error page.
            getSubscription().add(ApiClient.getInstance().getApiService().getEsUrl(param)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber(){
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            getUi().loadYzH5ErrorPage();
                        }

                        @Override
                        public void onNext(Object o) {
                            // The raw item is cast to YzData. A null item leads to no call on the
                            // view, not to the error page.
                            YzData yzData = (YzData) o;
                            showYzData(yzData);
                        }

                        public void showYzData(YzData yzData) {
                            if(yzData != null) {
                                getUi().loadYzH5Fragment(yzData.data.url);
                            }
                        }
                    }));
        }
    }
}
