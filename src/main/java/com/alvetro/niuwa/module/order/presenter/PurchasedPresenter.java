/*
 * Presenter for a tabbed purchase screen that reads a product parameter and a url from the launch
 * Intent and decides which web page the view loads. Selecting a tab records its position and logs
 * an analytics event for positions 0 to 2; position 1 also runs requestServer. requestServer does
 * one of three things: it passes the intent's url straight to the view, shows an error page when
 * the network is down, or asks the server for a url based on productParam and loads the url it
 * returns.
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

public class PurchasedPresenter extends BasePresenter<OrderContract.View> implements OrderContract.Presenter{

    /**
     * Intent extra keys read by init; callers store the product parameter and the url under these
     * names.
     */
    public static final String KEY_PARAM_A = "KEY_PARAM_A";
    public static final String KEY_PARAM_URL = "KEY_PARAM_URL";

    private static final String TAG = "PurchasedPresenter";

    private String productParam;
    private String url;
    private int mCurrentPos;

    @Override
    public void init(Intent intent, CompositeSubscription subscription) {
        productParam = intent.getStringExtra(KEY_PARAM_A);
        url = intent.getStringExtra(KEY_PARAM_URL);
    }

    @Override
    public void onPageSelected(int position) {
        this.mCurrentPos = position;
        // Only position 1 triggers a load, and it does so on every selection of that tab, not only
        // the first.
        if (mCurrentPos == 1) {
            requestServer();
        }
        reportToAmplitude(position);
    }

    private void reportToAmplitude(int position) {
        // Positions other than 0, 1 and 2 log nothing.
        if (position == 0) {
            AmplitudeTracker.getInstance().logEvent("Lesson Purchase List View");

        } else if (position == 1) {
            AmplitudeTracker.getInstance().logEvent("My Store View");

        } else if (position == 2) {
            AmplitudeTracker.getInstance().logEvent("Order List View");

        }
    }

    public int getCurrentPos() {
        return mCurrentPos;
    }

    @Override
    public void requestServer() {
        // With "-relay-" the url from the intent is loaded directly, with no network check and no
        // request. A null productParam skips this branch and is sent to getEsUrl.
        if (productParam != null && productParam.equals("-relay-")) {
            getUi().loadYzH5Fragment(url);
            return;
        }

        if (!NetworkUtil.isNetworkAvailable()) {
            getUi().loadYzH5ErrorPage();
            return;
        }

        getSubscription().add(
                ApiClient.getInstance().getApiService().getEsUrl(productParam)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber(){
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                // A request failure ends on the same error page as an unavailable
                                // network.
                                getUi().loadYzH5ErrorPage();
                            }

                            @Override
                            public void onNext(Object o) {
                                YzData templete = (YzData) o;
                                handleYzData(templete);
                            }

                            public void handleYzData(YzData templete) {
                                // A null response loads nothing and shows no error page.
                                if (templete != null) {
                                    getUi().loadYzH5Fragment(templete.data.url);
                                }
                            }
                        })
        );
    }
}
