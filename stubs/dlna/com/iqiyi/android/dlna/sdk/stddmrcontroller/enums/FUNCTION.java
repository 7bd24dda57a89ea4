/*
 * Stand-in for the iQiyi DLNA SDK with its CyberGarage UPnP stack (com.iqiyi.android.dlna.sdk,
 * org.cybergarage.upnp; not served by any registry; the in-tree parts are the stddmrcontroller
 * processors): the standard UPnP AV actions the processors send to a TV.
 * A function is what a caller asks for in JSON: {"Flavor":"DLNA","Content":{"Action":"SEEK",
 * "Position":"30"}}; each function names the Content keys it reads.
 */
package com.iqiyi.android.dlna.sdk.stddmrcontroller.enums;

import org.json.JSONObject;

import java.util.Vector;

public enum FUNCTION {
    PLAY,
    PAUSE,
    STOP,
    GETPOSITION,
    GETTRANSPORTSTATE,
    GETMEDIADURATION,
    GETVOLUME,
    GETMEDIAURI,
    SEEK("Position"),
    PUSHURL("Url", "Title", "MediaType"),
    PLAYMEDIA("Url", "Title", "MediaType"),
    SETVOLUME("Volume");

    private final String[] argumentKeys;

    FUNCTION(String... argumentKeys) {
        this.argumentKeys = argumentKeys;
    }

    /** The function's argument values in order, or null when one is missing. */
    public static Vector<String> getArgumentValues(FUNCTION function, JSONObject content) {
        Vector<String> values = new Vector<>();
        for (String key : function.argumentKeys) {
            if (content == null || !content.has(key)) {
                return null;
            }
            values.add(content.optString(key));
        }
        return values;
    }
}
