package com.alvetro.niuwa.common.base;

import android.app.Activity;

import rx.subscriptions.CompositeSubscription;

/**
 * A presenter bound to one UI between {@link #onAttachUi} and {@link #onDetachUi}. Requests it
 * starts go into {@link #getSubscription()} and are cancelled when the UI goes away.
 */
public abstract class BasePresenter<U> {

    private U mUi;
    private CompositeSubscription mSubscription;

    public void onAttachUi(U ui, Activity activity) {
        mUi = ui;
    }

    public void onDetachUi(U ui) {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
        mUi = null;
    }

    public U getUi() {
        return mUi;
    }

    public CompositeSubscription getSubscription() {
        if (mSubscription == null || mSubscription.isUnsubscribed()) {
            mSubscription = new CompositeSubscription();
        }
        return mSubscription;
    }
}
