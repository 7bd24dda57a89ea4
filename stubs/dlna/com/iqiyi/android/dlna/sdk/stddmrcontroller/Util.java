/*
 * Stand-in for the iQiyi DLNA SDK with its CyberGarage UPnP stack (com.iqiyi.android.dlna.sdk,
 * org.cybergarage.upnp; not served by any registry; the in-tree parts are the stddmrcontroller
 * processors): the standard UPnP AV actions the processors send to a TV.
 */
package com.iqiyi.android.dlna.sdk.stddmrcontroller;

import com.iqiyi.android.dlna.sdk.controlpoint.MediaType;

import org.cybergarage.upnp.Device;

import java.util.Locale;

class Util {
    static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** A standard renderer (TV or box) that takes UPnP AV actions. */
    static boolean isStdDmrDevice(Device device) {
        return device != null && device.getDeviceType() != null && device.getDeviceType().contains("MediaRenderer");
    }

    /** A Xiaomi renderer, which gets its own controller. */
    static boolean isMiDmrDevice(Device device) {
        return isStdDmrDevice(device) && device.getFriendlyName() != null
                && device.getFriendlyName().toLowerCase(Locale.ROOT).contains("xiaomi");
    }

    /** Seconds as the UPnP time "H:MM:SS"; "" for a value that is not a number. */
    static String getPositionStringBySecondStr(String seconds) {
        try {
            long s = Math.max(0, Math.round(Double.parseDouble(seconds)));
            return String.format(Locale.ROOT, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        } catch (NumberFormatException e) {
            return "";
        }
    }

    static MediaType getMediaTypeByName(String name) {
        for (MediaType type : MediaType.values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return MediaType.VIDEO;
    }

    /** 0..100; 0 for a value that is not a number. */
    static int getVolumeByStr(String volume) {
        try {
            return Math.max(0, Math.min(100, Integer.parseInt(volume.trim())));
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }
}
