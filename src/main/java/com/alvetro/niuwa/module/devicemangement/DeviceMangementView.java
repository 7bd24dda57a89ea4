package com.alvetro.niuwa.module.devicemangement;

import com.alvetro.niuwa.logic.network.json.BaseTemplate;
import com.alvetro.niuwa.logic.network.json.DevicesTemplete;

/**
 * The device-management screen as its presenter sees it.
 */
public interface DeviceMangementView {

    void requestDevicesCallBack(DevicesTemplete devicesTemplete);

    void onRemoveDeviceSuccess(BaseTemplate<DeviceBean> template);
}
