/*
 * Stand-in for the iQiyi DLNA SDK with its CyberGarage UPnP stack (com.iqiyi.android.dlna.sdk,
 * org.cybergarage.upnp; not served by any registry; the in-tree parts are the stddmrcontroller
 * processors): casting to TVs. No casting device can be found from this host, so the control
 * point lists no devices and every control request fails.
 */
package com.iqiyi.android.dlna.sdk.controlpoint;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.device.DeviceChangeListener;

import java.util.ArrayList;
import java.util.List;

/** Finds casting devices and sends them messages; none is found here. */
public class MediaControlPoint {
    private final DeviceList devices = new DeviceList();
    private final List<DeviceChangeListener> listeners = new ArrayList<>();
    private Device currentDevice;

    public void setMaxDelayTolerateTime(long millis) {
    }

    public void setOpenRealTimeFunction(boolean open) {
    }

    public void setReceiveNotifyMessageListener(NotifyMessageListener listener) {
    }

    public void addDeviceChangeListener(DeviceChangeListener listener) {
        listeners.add(listener);
    }

    /** Starts the search; no device answers. */
    public boolean start() {
        return true;
    }

    public boolean stop() {
        devices.clear();
        currentDevice = null;
        return true;
    }

    public DeviceList getDeviceList() {
        return devices;
    }

    public void setCurrentDevice(Device device, boolean keepAlive) {
        currentDevice = device;
    }

    public Device getCurrentDevice() {
        return currentDevice;
    }

    /** Null: no device answered. */
    public String sendMessage(String message, boolean needReply) {
        return null;
    }

    public boolean sendMessage(byte keyCode) {
        return false;
    }
}
