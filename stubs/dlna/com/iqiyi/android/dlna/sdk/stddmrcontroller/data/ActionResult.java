/*
 * Stand-in for the iQiyi DLNA SDK with its CyberGarage UPnP stack (com.iqiyi.android.dlna.sdk,
 * org.cybergarage.upnp; not served by any registry; the in-tree parts are the stddmrcontroller
 * processors): the standard UPnP AV actions the processors send to a TV.
 */
package com.iqiyi.android.dlna.sdk.stddmrcontroller.data;

import com.iqiyi.android.dlna.sdk.stddmrcontroller.enums.RESULT_DESCRIPTION;

/** How an action went: success, the answered value (or what failed), and why. */
public class ActionResult {
    private final boolean success;
    private final String value;
    private final RESULT_DESCRIPTION description;

    public ActionResult(boolean success, String value, RESULT_DESCRIPTION description) {
        this.success = success;
        this.value = value;
        this.description = description;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getValue() {
        return value;
    }

    public RESULT_DESCRIPTION getDescription() {
        return description;
    }
}
