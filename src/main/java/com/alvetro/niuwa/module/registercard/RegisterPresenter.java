/*
 * Loads the check-in record from the server and reacts to login events that decide whether the
 * user must first bind a phone or WeChat. requestServer posts an empty JSON body on an io thread
 * and hands the response to the view's onRequestSuccess on the main thread. addEventObserver
 * reloads on some event codes and opens a binding screen on others, recording in hasBound whether
 * binding is still pending. After a binding screen returns, onMobileBinding reads that flag and
 * exits when it is false.
 */
package com.alvetro.niuwa.module.registercard;

import android.text.TextUtils;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.request.RequestBodies;
import com.alvetro.niuwa.logic.network.json.ClockingRecordTemplete;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.LoginEvent;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RegisterPresenter extends BasePresenter<RegisterView> {

    public static final String TAG = "RegisterPresenter";

    /**
     * Starts true, turns false when a binding screen is opened, and turns back to true when a
     * reload code arrives.
     */
    private boolean hasBound = true;

    public void requestServer() {
        // Errors are only logged, so the fragment keeps its share button and slogan hidden and
        // shows no grid.
        getSubscription().add(ApiClient.getInstance().getApiService().postClockinRecord(RequestBodies.createJsonBody("{}")).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ClockingRecordTemplete>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                JlglLog.log(TAG, e.toString());
            }

            @Override
            public void onNext(ClockingRecordTemplete clockingRecordTemplete) {
                // Skips the update if the view has already gone.
                if (clockingRecordTemplete != null && getUi() != null) {
                    getUi().onRequestSuccess(clockingRecordTemplete);
                }
            }
        }));
    }

    public void addEventObserver() {
        getSubscription().add(EventBus.getInstance().toObservable(LoginEvent.class).subscribe(new Action1<LoginEvent>() {
            @Override
            public void call(LoginEvent loginEvent) {
                JlglLog.log(TAG, "login received, LoginEvent = %s", loginEvent);
                // Codes 4117 and 4146 reload the records. Code 4132 opens phone binding only when
                // the event's URL contains the clock-in record endpoint, and code 4149 opens
                // WeChat binding. Every other code, including the 4144 posted by RegisterFragment,
                // is ignored.
                switch (loginEvent.code) {
                    case 4117:
                        hasBound = true;
                        requestServer();
                        break;
                    case 4132:
                        String url = loginEvent.getUrl();
                        if (!TextUtils.isEmpty(url) && url.contains(ApiClient.BASE_URL + "/api/clockin/record")) {
                            hasBound = false;
                            if (getUi() != null)
                                getUi().goToMobilePage();
                        }
                        break;
                    case 4149:
                        hasBound = false;
                        if (getUi() != null) {
                            getUi().goToWxBind();
                        }
                        break;
                    case 4146:
                        hasBound = true;
                        requestServer();
                    // Case 4146 has no break, so it falls into default, which does nothing.
                    default:
                        break;
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                JlglLog.logError(TAG, "error", throwable);
            }
        }));
    }

    public void onMobileBinding() {
        // Exits only if hasBound is still false, meaning no reload code arrived while the binding
        // screen was open.
        if (!hasBound) {
            getUi().exit();
        }
    }
}
