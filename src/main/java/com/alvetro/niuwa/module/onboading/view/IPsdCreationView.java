/*
 * View contract receiving success or failure of a creation request and supplying a
 * CompositeSubscription for it.
 */
package com.alvetro.niuwa.module.onboading.view;

import com.alvetro.niuwa.common.base.BaseView;

import rx.subscriptions.CompositeSubscription;

public interface IPsdCreationView extends BaseView {
    void onCreateSucceed();

    void onCreateFailed();
    CompositeSubscription getSubscriptions();
}
