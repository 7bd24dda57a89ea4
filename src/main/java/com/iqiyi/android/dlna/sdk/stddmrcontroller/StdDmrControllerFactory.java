/*
 * Picks a controller for a device, returning null when neither device check matches.
 */
package com.iqiyi.android.dlna.sdk.stddmrcontroller;

import org.cybergarage.upnp.Device;

/**
 * 获得StdDmrController对象的工厂类
 * 
 */
public class StdDmrControllerFactory {

    /**
     * 根据传入的Device,返回其在UPNP<br>
     * 服务控制端对象<br>
     * (注意:该方法只返回标准DMR控制对象)
     *
     * @param device 目标设备
     * @return 其在UPNP/服务控制对象 或 null(该设备不适合返回UPNP/服务控制对象)
     */
    public static StdDmrController getStdDmrControllerByDevice(Device device) {

        // The Mi check runs first, so a device that passes both checks gets a MiDmrController.
        if(Util.isMiDmrDevice(device)) {
            return new MiDmrController(device);
        }

        if(Util.isStdDmrDevice(device)) {
            return new StdDmrController(device);
        }

        return null;
    }
}
