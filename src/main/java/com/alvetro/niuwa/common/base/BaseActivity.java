package com.alvetro.niuwa.common.base;

import android.support.v7.app.AppCompatActivity;

import rx.subscriptions.CompositeSubscription;

/**
 * The app's activities. Subscriptions added to {@link #getSubscriptions()} end with the activity.
 */
public class BaseActivity extends AppCompatActivity {

    private CompositeSubscription mSubscriptions;

    public CompositeSubscription getSubscriptions() {
        if (mSubscriptions == null || mSubscriptions.isUnsubscribed()) {
            mSubscriptions = new CompositeSubscription();
        }
        return mSubscriptions;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSubscriptions != null) {
            mSubscriptions.unsubscribe();
        }
    }
}
