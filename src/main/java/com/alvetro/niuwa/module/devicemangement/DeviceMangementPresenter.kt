/*
 * Loads the account's device list and deletes single devices through the shared API service, then
 * hands each result to the attached view and logs an analytics event. Both calls do their network
 * work on the io scheduler and deliver results on the Android main thread, so the view callbacks
 * run on the UI thread. Each request's subscription is added to the inherited `subscription`
 * holder rather than kept by the caller.
 */
package com.alvetro.niuwa.module.devicemangement

import com.alvetro.log.JlglLog
import com.alvetro.niuwa.common.base.BasePresenter
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker
import com.alvetro.niuwa.logic.network.ApiClient
import com.alvetro.niuwa.logic.network.json.BaseTemplate
import com.alvetro.niuwa.logic.network.json.DevicesTemplete
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class DeviceMangementPresenter : BasePresenter<DeviceMangementView>() {

    companion object {
        const val TAG = "DeviceMangementPresenter"
    }

    /**
     * Only success reaches the view through onRemoveDeviceSuccess, so on a failed delete the view
     * gets no callback at all.
     */
    fun deleteDevice(deviceBean: DevicesTemplete.Data.DevicesBean) {
        subscription.add(ApiClient.getInstance().apiService.deleteDevice(deviceBean.id)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ deviceBeanBaseTemplate: BaseTemplate<DeviceBean> ->
                    ui.onRemoveDeviceSuccess(deviceBeanBaseTemplate)
                    val map = HashMap<String, Any>()
                    // The device type comes from the argument passed in, not from the server
                    // response, so it is known even if the response body is empty.
                    map["DeviceType"] = deviceBean.deviceType
                    AmplitudeTracker.getInstance().logEventWithProperties("Remove Device Success", map)
                }, {
                    // errors are ignored
                }))
    }

    /**
     * The device list is always passed to the view, and the analytics event is only logged when
     * isNeedReportAmplitude is true.
     */
    fun requestDevices(isNeedReportAmplitude: Boolean) {
        subscription.add(ApiClient.getInstance().apiService.devices
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<DevicesTemplete>() {
                    override fun onCompleted() {}

                    // On failure the view is not told, so it keeps whatever list it last showed.
                    override fun onError(e: Throwable) {
                        JlglLog.logError(TAG, "requestDevices onError")
                    }

                    override fun onNext(devicesTemplete: DevicesTemplete) {
                        ui.requestDevicesCallBack(devicesTemplete)
                        if (isNeedReportAmplitude) {
                            val map = HashMap<String, Any>()
                            // The count is the size of the list returned, e.g. 3 devices give
                            // DeviceNum = 3.
                            map["DeviceNum"] = devicesTemplete.data.devices.size
                            AmplitudeTracker.getInstance().logEventWithProperties("Device Management View", map)
                        }
                    }
                }))
    }
}
