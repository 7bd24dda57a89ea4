/*
 * Reads the active network from ConnectivityManager and reduces it to connected or not, or to one
 * of three type codes.
 */
package com.alvetro.niuwa.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alvetro.niuwa.MyApplication;

/**
 * The state of the network the device is on.
 */
public class NetworkUtil {

    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;

    /**
     * Uses the application context, so it needs no activity. It returns false when there is no
     * active network.
     */
    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork(MyApplication.getContext());
        return info != null && info.isConnected();
    }

    /**
     * {@link #NETWORK_NONE} without a connection, {@link #NETWORK_WIFI} on Wi-Fi, else
     * {@link #NETWORK_MOBILE}.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Any connected type other than Wi-Fi, such as Ethernet, counts as NETWORK_MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null without a default network; a missing service is treated the
        // same way.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
