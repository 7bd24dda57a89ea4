/*
 * Gives each dialog fragment one lazily made CompositeSubscription, unsubscribed in onDestroy.
 */
package com.alvetro.niuwa.common.base;

import android.support.v4.app.DialogFragment;

import rx.subscriptions.CompositeSubscription;

/**
 * The app's dialog fragments. Subscriptions added to {@link #getSubscriptions()} end with the
 * fragment.
 */
public class BaseV4Fragment extends DialogFragment {

    private CompositeSubscription mSubscriptions;

    public CompositeSubscription getSubscriptions() {
        // An unsubscribed composite is replaced, because RxJava cancels anything added to it
        // immediately.
        if (mSubscriptions == null || mSubscriptions.isUnsubscribed()) {
            mSubscriptions = new CompositeSubscription();
        }
        return mSubscriptions;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when getSubscriptions was never called.
        if (mSubscriptions != null) {
            mSubscriptions.unsubscribe();
        }
    }
}
