/*
 * Callbacks StudyCoursePresenter uses to report roadmap loads, refreshes and errors.
 */
package com.alvetro.niuwa.module.babyintiation;

import com.alvetro.niuwa.common.widget.customview.SuperView;
import com.alvetro.niuwa.logic.network.json.BabyIntiationTemplete;

import rx.subscriptions.CompositeSubscription;

public interface StudyCourseUi {
    void onSuccess(BabyIntiationTemplete.Data data, boolean fromCache);

    void onError();

    SuperView getSuperView();

    /**
     * The presenter adds every request here, so the implementer controls cancellation.
     */
    CompositeSubscription getSubscriptions();


    void refreshSuccess(BabyIntiationTemplete.Data data);

    void onRefreshCompleted();

}
