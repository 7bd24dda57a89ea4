/*
 * Stand-in for the iQiyi DLNA SDK with its CyberGarage UPnP stack (com.iqiyi.android.dlna.sdk,
 * org.cybergarage.upnp; not served by any registry; the in-tree parts are the stddmrcontroller
 * processors): casting to TVs. No casting device can be found from this host, so the control
 * point lists no devices and every control request fails.
 */
package org.cybergarage.upnp;

import com.iqiyi.android.dlna.sdk.stddmrcontroller.enums.RESULT_DESCRIPTION;

import java.util.HashMap;
import java.util.Map;

/** One action of a device service, with its argument values. */
public class Action {
    private final Map<String, String> arguments = new HashMap<>();

    public void setArgumentValue(String name, String value) {
        arguments.put(name, value);
    }

    public String getArgumentValue(String name) {
        return arguments.get(name);
    }

    /** Sends the action to the device; no device can be reached from here. */
    public boolean postControlAction() {
        return false;
    }

    public RESULT_DESCRIPTION getPostActionFailedReason() {
        return RESULT_DESCRIPTION.FAIL_NO_TARGET_DEVICE;
    }
}
