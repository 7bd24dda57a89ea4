/*
 * Stand-in for the iQiyi DLNA SDK with its CyberGarage UPnP stack (com.iqiyi.android.dlna.sdk,
 * org.cybergarage.upnp; not served by any registry; the in-tree parts are the stddmrcontroller
 * processors): casting to TVs. No casting device can be found from this host, so the control
 * point lists no devices and every control request fails.
 */
package org.cybergarage.upnp;

public class Icon {
    private final String url;

    public Icon(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }
}
