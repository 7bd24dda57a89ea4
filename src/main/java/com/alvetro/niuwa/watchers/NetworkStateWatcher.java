/*
 * Listens for ConnectivityManager.CONNECTIVITY_ACTION and on each broadcast asks NetworkUtil for
 * the current network type, reporting it through NetworkStateListener: wifi calls
 * onWifiConnection, mobile calls onNoneWifiConnection and none calls onConnectionLost. The
 * BroadcastWatcher base gets the filter and receiver from createIntentFilter and createReceiver.
 * The receiver keeps only a weak reference to the watcher and reads its listener each time, so
 * setNetworkListener applies from the next broadcast.
 */
package com.alvetro.niuwa.watchers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.util.NetworkUtil;
import com.alvetro.niuwa.watchers.receiver.BroadcastWatcher;

import java.lang.ref.WeakReference;

/**
 * 网络状态监听器
 */
public class NetworkStateWatcher extends BroadcastWatcher {

    /**
     * Null means broadcasts are logged but not reported.
     */
    private NetworkStateListener networkListener;

    public NetworkStateWatcher(Context context) {
        super(context);
    }

    @Override
    protected IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        return filter;
    }

    @Override
    protected BroadcastReceiver createReceiver() {
        return new InnerRecevier(this);
    }

    public void setNetworkListener(NetworkStateListener listener) {
        this.networkListener = listener;
    }

    public static class InnerRecevier extends BroadcastReceiver {

        private WeakReference<NetworkStateWatcher> watcherRef;

        public InnerRecevier(NetworkStateWatcher watcher) {
            // Weak reference, so a registered receiver does not keep the watcher reachable.
            this.watcherRef = new WeakReference(watcher);
        }

        public void onReceive(Context context, Intent intent) {
            // The type is read from the context when the broadcast is handled, not from the intent
            // extras, so each callback reflects the state at that moment.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Any other value produces no callback.
                switch (NetworkUtil.getNetworkType(context)) {
                    case NetworkUtil.NETWORK_WIFI:
                        JlglLog.logDebug(TAG, "CONNECTIVITY_ACTION, type = NETWORK_STATE_WIFI");
                        // The type is logged even after the watcher is collected; only the
                        // callback is skipped.
                        if (isWatcherAlive()) {
                            if (watcherRef.get().networkListener != null) {
                                watcherRef.get().networkListener.onWifiConnection();
                            }
                        }
                        break;
                    case NetworkUtil.NETWORK_MOBILE:
                        JlglLog.logDebug(TAG, "CONNECTIVITY_ACTION, type = NETWORK_STATE_NONE_WIFI");
                        if (isWatcherAlive()) {
                            if (watcherRef.get().networkListener != null) {
                                watcherRef.get().networkListener.onNoneWifiConnection();
                            }
                        }
                        break;
                    case NetworkUtil.NETWORK_NONE:
                        JlglLog.logDebug(TAG, "CONNECTIVITY_ACTION, type = NETWORK_STATE_NO_CONNECTION");
                        if (isWatcherAlive()) {
                            if (watcherRef.get().networkListener != null) {
                                watcherRef.get().networkListener.onConnectionLost();
                            }
                        }
                        break;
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

    /**
     * 网络状态监听接口
     */
    public interface NetworkStateListener {

        void onWifiConnection();

        /**
         * Called for the mobile network type.
         */
        void onNoneWifiConnection();

        void onConnectionLost();
    }

}
