/*
 * Sends a request that sets a new password, with only the password filled in the request entity. A
 * server error shows its message and calls onCreateFailed, but only while a view is attached. A
 * non-null response with a view attached tells the view of success and posts LoginEvent 4102. It
 * then updates the stored user info and posts LoginEvent 2457.
 */
package com.alvetro.niuwa.module.onboading.presenter;

import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.http.entity.ServerErrorEntity;
import com.alvetro.niuwa.logic.network.http.entity.UserEntity;
import com.alvetro.niuwa.logic.network.json.UserInfoTemplate;
import com.alvetro.niuwa.logic.network.request.RequestBodies;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.LoginEvent;
import com.alvetro.niuwa.module.onboading.view.IPsdCreationView;
import com.alvetro.niuwa.services.SystemMsgService;

import okhttp3.RequestBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Sets the account password and, on success, stores the updated user info (not the password).
 */
public class PsdCreationPresenter extends BasePresenter<IPsdCreationView> {
    public void createPassword(final String mobilePhone, final String verifyCode,
                               final String password) {
        // Every other entity field is null; the phone number and verify code parameters are not
        // placed in the body.
        UserEntity userEntity = new UserEntity(null, null, password, null, null, null);
        RequestBody jsonBody = RequestBodies
                .createJsonBody(JsonUtil.toJson(userEntity));

        // The body is serialized before this check, so that work happens even when the method
        // returns here.
        if (getUi() == null) {
            return;
        }
        getUi().getSubscriptions().add(ApiClient.getInstance().getApiService()
                .createPassword(jsonBody)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserInfoTemplate>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // With no view, failures are dropped silently, server message included.
                if (getUi() != null) {
                    ServerErrorEntity errorEntity = ApiClient.getInstance().toServerErrorEntity(e);
                    if (errorEntity != null) {
                        SystemMsgService.showMessage(errorEntity.msg);
                    }
                    getUi().onCreateFailed();
                }
            }

            @Override
            public void onNext(UserInfoTemplate userInfoTemplate) {
                onPasswordCreated(userInfoTemplate);
            }

            private void onPasswordCreated(UserInfoTemplate userInfoTemplate) {
                // A null response ends here with neither success nor failure reported.
                if (userInfoTemplate == null) {
                    return;
                }
                // All side effects depend on a view being attached: the view hears of success
                // first, then 4102 is posted before the user update and 2457 after it.
                if (getUi() != null) {
                    getUi().onCreateSucceed();
                    EventBus.getInstance().post(new LoginEvent(4102));
                    UserManager.getInstance().updateUserInfo(userInfoTemplate);
                    EventBus.getInstance().post(new LoginEvent(2457));
                }
            }
        }));
    }
}
