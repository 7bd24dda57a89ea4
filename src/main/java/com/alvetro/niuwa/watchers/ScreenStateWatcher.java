/*
 * Reports screen on and off broadcasts to a ScreenStateListener: ACTION_SCREEN_OFF calls
 * onScreenOff and ACTION_SCREEN_ON calls onScreenOn. The BroadcastWatcher base takes the filter
 * for both actions and the receiver from createIntentFilter and createReceiver. The receiver holds
 * the watcher weakly and reads the listener on every broadcast, so setScreenListener applies from
 * the next event and null stops callbacks.
 */
package com.alvetro.niuwa.watchers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.watchers.receiver.BroadcastWatcher;

import java.lang.ref.WeakReference;

public class ScreenStateWatcher extends BroadcastWatcher {


    /**
     * Read by the receiver on every broadcast; null means no callback.
     */
    private ScreenStateListener screenListener;

    public ScreenStateWatcher(Context context) {
        super(context);
    }



    public void setScreenListener(ScreenStateListener listener) {
        JlglLog.logVerbose(TAG,"[setScreenStateListener] listener = %s", listener);
        this.screenListener = listener;
    }

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();
    }

    @Override
    protected IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        return filter;
    }

    @Override
    protected BroadcastReceiver createReceiver() {
        return new InnerRecevier(this);
    }

    public static class InnerRecevier extends BroadcastReceiver {

        /**
         * Weak, so the registered receiver does not keep the watcher reachable.
         */
        private WeakReference<ScreenStateWatcher> watcherRef;

        public InnerRecevier(ScreenStateWatcher watcher) {
            this.watcherRef = new WeakReference<>(watcher);
        }

        public void onReceive(Context context, Intent intent) {

            // Broadcasts arriving after the watcher is collected are dropped before logging.
            if (watcherRef == null || watcherRef.get() == null) {
                return;
            }
            String action = intent.getAction();
            JlglLog.logVerbose(TAG, "[onReceive] action = %s", action);
            // Comparing from the constant side means a null action matches neither branch.
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                //屏幕关闭相应操作
                JlglLog.logVerbose(TAG, "[onReceive] ACTION_SCREEN_OFF");
                if (isWatcherAlive()) {
                    if (watcherRef.get().screenListener != null) {
                        watcherRef.get().screenListener.onScreenOff();
                    }
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                //屏幕打开相应操作
                JlglLog.logVerbose(TAG, "[onReceive] ACTION_SCREEN_ON");
                if (isWatcherAlive()) {
                    if (watcherRef.get().screenListener != null) {
                        watcherRef.get().screenListener.onScreenOn();
                    }
                }
            }
        }

        /**
         * False once the watcher has been garbage-collected.
         */
        private boolean isWatcherAlive() {
            return watcherRef != null && watcherRef.get() != null;
        }
    }


}
