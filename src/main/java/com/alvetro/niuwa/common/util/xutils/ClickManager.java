package com.alvetro.niuwa.common.util.xutils;

import android.os.SystemClock;
import android.view.View;

import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subscriptions.Subscriptions;

/**
 * Drops taps that follow the last accepted one too closely. Each instance guards one action.
 */
public class ClickManager {

    private static final long FAST_CLICK_INTERVAL = 500;
    private static final long FAST_DOUBLE_CLICK_INTERVAL = 1000;

    private long mLastClickTime;
    private boolean mClicked;

    /**
     * True when this tap comes less than {@code intervalMs} after the last accepted one; such a
     * tap is dropped and does not restart the interval.
     */
    public boolean isFastClick(long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        if (mClicked && now - mLastClickTime < intervalMs) {
            return true;
        }
        mClicked = true;
        mLastClickTime = now;
        return false;
    }

    public boolean isFastClick() {
        return isFastClick(FAST_CLICK_INTERVAL);
    }

    public boolean isFastDoubleClick(long intervalMs) {
        return isFastClick(intervalMs);
    }

    public boolean isFastDoubleClick() {
        return isFastClick(FAST_DOUBLE_CLICK_INTERVAL);
    }

    /**
     * Runs {@code action} on taps of {@code view}, dropping fast repeats; unsubscribing removes
     * the listener.
     */
    public static Subscription bindClick(final View view, final Action1<Void> action) {
        final ClickManager guard = new ClickManager();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!guard.isFastClick()) {
                    action.call(null);
                }
            }
        });
        return Subscriptions.create(new Action0() {
            @Override
            public void call() {
                view.setOnClickListener(null);
            }
        });
    }
}
