/*
 * Null-tolerant helpers for RxJava 1 subscriptions.
 */
package com.alvetro.niuwa.common.util;

import rx.subscriptions.CompositeSubscription;
import rx.Subscription;

public class RxUtils {
    public static void unsubscribeQuietly(Subscription subscription) {
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    /**
     * Returns the given composite while it is still live; a null or unsubscribed one is replaced,
     * because an unsubscribed composite unsubscribes anything added to it later.
     */
    public static CompositeSubscription getOrCreateCompositeSubscription(CompositeSubscription compositeSubscription) {
        if (null == compositeSubscription || compositeSubscription.isUnsubscribed()) {
            return new CompositeSubscription();
        }
        return compositeSubscription;
    }
}
