package com.alvetro.niuwa.rongim.util;

import android.content.Context;
import android.location.LocationManager;

/**
 * Location checks for the chat's location sharing.
 */
public class LocationUtil {

    /** Whether the GPS provider is switched on. */
    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
