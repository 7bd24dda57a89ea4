/*
 * View driven by VerificationCodePresenter: it receives extracted SMS codes plus voice-SMS and
 * verification outcomes, and supplies its Activity for SMS listening and a CompositeSubscription
 * for requests.
 */
package com.alvetro.niuwa.module.onboading.view;

import android.app.Activity;

import com.alvetro.niuwa.common.base.BaseView;

import rx.subscriptions.CompositeSubscription;

public interface IVerifyCodeView extends BaseView {
    void updateCodeEditText(String code);
    void requestVoiceSmsSuccess();
    void requestVoiceSmsWithNoAuthSuccess();
    void onVerificationCodeCorrect();
    void onVerificationCodeError();
    Activity getActivityRef();
    CompositeSubscription getSubscriptions();
}
