/*
 * Broadcast receiver that turns connectivity change broadcasts into three listener callbacks: no
 * network, Wi-Fi, or mobile data. The listener is supplied from outside and may be absent. Each
 * callback is guarded, so without a listener a broadcast does nothing.
 */
package com.alvetro.niuwa.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.alvetro.niuwa.common.util.NetworkUtil;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private static final String TAG = NetworkChangeReceiver.class.getSimpleName();

    private NetworkStateChangeListener listener;

    public static interface NetworkStateChangeListener {
        public void onWifiState();

        public void onNoneWifiState();

        public void onNetworkConnectionLose();
    }

    /**
     * Only one listener is held. A later call replaces the earlier listener, and passing null
     * silences the receiver.
     */
    public void setNetworkStateChangeListener(NetworkStateChangeListener mNetworkStateChangeListener) {
        this.listener = mNetworkStateChangeListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        {
            // Only connectivity change broadcasts are handled, and intents with any other action
            // pass through untouched.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                int nType = NetworkUtil.getNetworkType(context);
                // A type value other than the three handled constants falls to default and
                // notifies no one.
                switch (nType) {
                    case NetworkUtil.NETWORK_NONE: // 无网络
                        if (listener != null) {
                            listener.onNetworkConnectionLose();
                        }
                        break;
                    case NetworkUtil.NETWORK_WIFI: // WiFi
                        if (listener != null) {
                            listener.onWifiState();
                        }
                        break;
                    case NetworkUtil.NETWORK_MOBILE: // 非WiFi网络
                        if (listener != null) {
                            listener.onNoneWifiState();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
