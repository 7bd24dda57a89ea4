/*
 * View contract for an onboarding screen: callbacks for going home, guest-creation results,
 * failure and exit, plus a CompositeSubscription to hold requests.
 */
package com.alvetro.niuwa.module.onboading.view;

import com.alvetro.niuwa.common.base.BaseView;

import rx.subscriptions.CompositeSubscription;

public interface IBabyNickView extends BaseView {
    void goHome();
    void generateGuestSucceed();
    void generateGuestFailed();

    void onNoShanYan();
    void onFailed();
    void exit();
    void reportShanRegiserFail();
    CompositeSubscription getSubscriptions();
}
