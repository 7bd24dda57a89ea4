package com.alvetro.niuwa.common.util;

import rx.subscriptions.CompositeSubscription;

/** Rx subscription holders. */
public final class SubscriptionUtil {

    private SubscriptionUtil() {
    }

    /** The given holder while it still takes subscriptions, else a new one. */
    public static CompositeSubscription renew(CompositeSubscription subscriptions) {
        return subscriptions == null || subscriptions.isUnsubscribed() ? new CompositeSubscription() : subscriptions;
    }
}
