/*
 * Stand-in for the iQiyi DLNA SDK with its CyberGarage UPnP stack (com.iqiyi.android.dlna.sdk,
 * org.cybergarage.upnp; not served by any registry; the in-tree parts are the stddmrcontroller
 * processors): the standard UPnP AV actions the processors send to a TV.
 */
package com.iqiyi.android.dlna.sdk.stddmrcontroller.data;

import com.iqiyi.android.dlna.sdk.stddmrcontroller.enums.ACTION;
import com.iqiyi.android.dlna.sdk.stddmrcontroller.enums.ACTION_ARGUMENT;

import java.util.Hashtable;

/** An action and its argument values. */
public class ActionContent {
    private final ACTION action;
    private final Hashtable<ACTION_ARGUMENT, String> argumentValues = new Hashtable<>();

    public ActionContent(ACTION action) {
        this.action = action;
    }

    public ActionContent put(ACTION_ARGUMENT argument, String value) {
        argumentValues.put(argument, value);
        return this;
    }

    public ACTION getAction() {
        return action;
    }

    public Hashtable<ACTION_ARGUMENT, String> getArgumentValues() {
        return argumentValues;
    }
}
