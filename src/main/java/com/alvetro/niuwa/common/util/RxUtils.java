package com.alvetro.niuwa.common.util;

import rx.h.b;
import rx.m;

public class RxUtils {
    /**
     * A null subscription is ignored.
     */
    public static void unsubscribeQuietly(m subscription) {
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    /**
     * Returns a new instance when the given one is null or already unsubscribed. Callers must
     * store the result.
     */
    public static b getOrCreateCompositeSubscription(b compositeSubscription) {
        if (null == compositeSubscription || compositeSubscription.isUnsubscribed()) {
            return new b();
        }
        return compositeSubscription;
    }
}
