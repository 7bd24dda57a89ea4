/*
 * A helper owned by its caller: the constructor takes the caller's CompositeSubscription, and
 * onResult adds the TV sign-in request to it. onResult pulls the "result" string from the
 * scanner's intent and ignores a null intent or an empty code. It then sends the code to
 * getTvLogin on the io scheduler and reports done or failed with a message on the main thread.
 */
package com.alvetro.niuwa.module.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.TVLoginModel;
import com.alvetro.niuwa.services.SystemMsgService;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * What the mine tab does with a code the scanner returns (its "result" extra): a TV's sign-in
 * code signs the TV in with this account.
 */
public class ScanResult {

    private static final String TAG = ScanResult.class.getSimpleName();

    /**
     * The caller's collection, so unsubscribing it there also cancels a pending sign-in.
     */
    private final CompositeSubscription mSubscriptions;

    public ScanResult(Activity activity, CompositeSubscription subscriptions) {
        mSubscriptions = subscriptions;
    }

    public void onResult(Intent data) {
        Bundle extras = data == null ? null : data.getExtras();
        String code = extras == null ? null : extras.getString("result");
        // A null intent, missing extras or an empty code all end here without any message.
        if (TextUtils.isEmpty(code)) {
            return;
        }
        mSubscriptions.add(ApiClient.getInstance().getApiService().getTvLogin(code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TVLoginModel>() {
                    @Override
                    public void call(TVLoginModel model) {
                        // The returned model is not read, so any successful answer counts as
                        // signed in.
                        SystemMsgService.showMessageResId(R.string.tv_login_done);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The cause is logged before the generic failure message is shown.
                        JlglLog.logWarnWithThrowable(TAG, "tv login failed", throwable);
                        SystemMsgService.showMessageResId(R.string.tv_login_failed);
                    }
                }));
    }
}
