/*
 * Requests an SMS verification code for a phone number and moves the view to code entry when the
 * request succeeds. On failure it shows the server's message and tells the view. The two request
 * methods send the same querySmsStatus call and handle it the same way. Each captures the number
 * as final so the success callback can pass it on. Three further methods log login-screen
 * analytics events with boolean history flags sent as strings.
 */
package com.alvetro.niuwa.module.onboading.presenter;

import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.http.entity.ServerErrorEntity;
import com.alvetro.niuwa.module.onboading.view.IMobileView;
import com.alvetro.niuwa.services.SystemMsgService;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MobilePhonePresenter extends BasePresenter<IMobileView> {

    private static final String TAG = "MobilePhonePresenter";

    /**
     * User enter phone number and request for validation code
     */
    public void askForVerifyCodeRequest(final String mobilePhone) {
        // Without a view no request is sent and nothing is reported.
        if (getUi() == null) {
            return;
        }
        // Kept in the presenter's subscription set; results are observed on the main thread so
        // view callbacks run there.
        getSubscription().add(ApiClient.getInstance().getApiService()
                .querySmsStatus(mobilePhone)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A parseable server message is shown even if the view has gone; the view always
                // receives an empty string, so it cannot rely on it for text.
                ServerErrorEntity errorEntity = ApiClient.getInstance().toServerErrorEntity(e);
                if (errorEntity != null) {
                    SystemMsgService.showMessage(errorEntity.msg);
                }
                if (getUi() == null) {
                    return;
                }
                getUi().onRequestValidateError("");
            }

            @Override
            public void onNext(Void aVoid) {
                // The call has no body, so onNext firing is itself the success signal.
                onVerifyCodeSent(aVoid);
            }

            private void onVerifyCodeSent(Void aVoid) {
                if (getUi() == null) {
                    return;
                }
                // The same number that was submitted is handed to the code screen.
                getUi().gotoValidateCode(mobilePhone);
            }
        }));
    }

    /**
     * User enter phone number and request for validation code without auth
     */
    public void askForVerifyCodeRequestWithNoAuth(final String mobilePhone) {
        if (getUi() == null) {
            return;
        }
        // Same endpoint, scheduling and callbacks as askForVerifyCodeRequest; nothing in the
        // request differs.
        getSubscription().add(ApiClient.getInstance().getApiService()
                        .querySmsStatus(mobilePhone)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ServerErrorEntity errorEntity = ApiClient.getInstance().toServerErrorEntity(e);
                        if (errorEntity != null) {
                            SystemMsgService.showMessage(errorEntity.msg);
                        }
                        if (getUi() == null) {
                            return;
                        }
                        getUi().onRequestValidateError("");
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        onVerifyCodeSent(aVoid);
                    }

                    private void onVerifyCodeSent(Void aVoid) {
                        if (getUi() == null) {
                            return;
                        }
                        getUi().gotoValidateCode(mobilePhone);
                    }
                }));
    }

    public void reportUserLoginView(boolean historyRecord, String buttonType){
        Map<String, Object> properties = new HashMap<>();
        // Booleans are sent as the strings True and False, as in the other login events.
        properties.put("HistoryRecord", historyRecord ? "True" : "False");
        properties.put("DefaultMethod", buttonType);
        AmplitudeTracker.getInstance().logEventWithProperties("User Login View", properties);
    }

    public void reportUserLoginMethodClick(boolean historyRecord, String buttonType){
        Map<String, Object> properties = new HashMap<>();
        properties.put("HistoryRecord", historyRecord ? "True" : "False");
        // Uses the ButtonType key, where the view event uses DefaultMethod.
        properties.put("ButtonType", buttonType);
        AmplitudeTracker.getInstance().logEventWithProperties("User Login Method Click", properties);
    }
    
    public void reportMobileLoginView(boolean history, String type){
        Map<String, Object> properties = new HashMap<>();
        properties.put("HistoryRecord", history ? "True" : "False");
        // Type is passed through unchanged from the caller.
        properties.put("Type", type);
        AmplitudeTracker.getInstance().logEventWithProperties("Mobile Login View", properties);
    }
}
