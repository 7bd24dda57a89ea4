/*
 * Stand-in for the iQiyi DLNA SDK with its CyberGarage UPnP stack (com.iqiyi.android.dlna.sdk,
 * org.cybergarage.upnp; not served by any registry; the in-tree parts are the stddmrcontroller
 * processors): casting to TVs. No casting device can be found from this host, so the control
 * point lists no devices and every control request fails.
 */
package org.cybergarage.upnp;

import org.cybergarage.upnp.ssdp.SSDPPacket;

import java.util.HashMap;
import java.util.Map;

/** A UPnP device found on the network. */
public class Device {
    private final String uuid;
    private final String friendlyName;
    private final String deviceType;
    private final SSDPPacket ssdpPacket;
    private final IconList iconList = new IconList();
    private final Map<String, Service> services = new HashMap<>();

    public Device(String uuid, String friendlyName, String deviceType, SSDPPacket ssdpPacket) {
        this.uuid = uuid;
        this.friendlyName = friendlyName;
        this.deviceType = deviceType;
        this.ssdpPacket = ssdpPacket;
    }

    public String getUUID() {
        return uuid;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public SSDPPacket getSSDPPacket() {
        return ssdpPacket;
    }

    public IconList getIconList() {
        return iconList;
    }

    public Service getService(String serviceType) {
        return services.get(serviceType);
    }
}
