/*
 * Shows the devices tied to the account and lets the user remove the current device or another
 * one. onCreate asks the presenter for the list. requestDevicesCallBack then shows the remaining
 * removal count and rebuilds the rows through fullOfExtraDevice, which stores each device's
 * DevicesBean in the tag of its remove button. A click reads that tag, logs an analytics event and
 * opens a GenericNotifyFragment whose confirm callback asks the presenter to delete the device.
 * onRemoveDeviceSuccess then reloads the list unless the response code is 430.
 */
package com.alvetro.niuwa.module.devicemangement

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alvetro.niuwa.R
import com.alvetro.niuwa.common.base.BaseMvpActivity
import com.alvetro.niuwa.common.util.DeviceUtil
import com.alvetro.niuwa.common.util.GenericNotifyFragment
import com.alvetro.niuwa.common.util.PreferenceHelper
import com.alvetro.niuwa.common.widget.EnhanceTextView
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker
import com.alvetro.niuwa.logic.network.json.BaseTemplate
import com.alvetro.niuwa.logic.network.json.DevicesTemplete

class DeviceManagementActivity : BaseMvpActivity<DeviceMangementPresenter, DeviceMangementView>(), DeviceMangementView {

    /**
     * Replaced by a new instance on every generateNotifyFragment call; being lateinit, it must not
     * be read before the first removal click.
     */
    private lateinit var mGenericNotifyFragment: GenericNotifyFragment

    override fun requestDevicesCallBack(devicesTemplete: DevicesTemplete) {
        val numText = findViewById<EnhanceTextView>(R.id.num)!!
        numText.text = devicesTemplete.data?.remainRemoveChance.toString()
        fullOfExtraDevice(devicesTemplete)
    }

    /**
     * A code of 430 returns without refreshing, while any other code, or a null template, reloads
     * the list with false, where onCreate passes true.
     */
    override fun onRemoveDeviceSuccess(template: BaseTemplate<DeviceBean>?) {
        if (template?.code == 430){
            return
        }
        presenter.requestDevices(false)
    }

    override fun getUi(): DeviceMangementView {
        return this
    }

    override fun createPresenter(): DeviceMangementPresenter {
        return DeviceMangementPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_devicemangement)

        presenter.requestDevices(true)
        findViewById<ImageView>(R.id.back_btn)!!.setOnClickListener {
            finish()
        }

        // Writes true under the PREFS_SETTING_MANAGEMENT key without waiting for the write to
        // finish.
        PreferenceHelper.putBooleanAsync("PREFS_SETTING_MANAGEMENT", true)
        val currentDeviceNameText = findViewById<TextView>(R.id.current_device_name)!!
        currentDeviceNameText.text = DeviceUtil.getDeviceName()
        // The tag is set only when fullOfExtraDevice finds the entry whose id matches this device,
        // so before that the safe cast yields null and the click does nothing.
        findViewById<TextView>(R.id.remove_current_device_btn)!!.throttleClick {

            val bean = findViewById<TextView>(R.id.remove_current_device_btn)!!.tag as? DevicesTemplete.Data.DevicesBean
                ?: return@throttleClick
            reportRemoveDeviceClick(bean)
            // Marks the bean as this device before dialog style 3 opens; the other-device path
            // sets it false and uses style 4.
            bean.isCurrent = true
            generateNotifyFragment(3, bean)
        }
        /**
         * 获取当前设备的信息，默认不能点击，直到成功返回结果在监听事件
         */
        findViewById<TextView>(R.id.remove_current_device_btn)!!.isClickable = false
    }


    private fun reportRemoveDeviceClick(bean: DevicesTemplete.Data.DevicesBean) {
        val map = HashMap<String, Any>()
        map["DeviceType"] = bean.deviceType
        AmplitudeTracker.getInstance().logEventWithProperties("Remove Device Click", map)
    }

    /**
     * Clears the container first, so repeated callbacks replace rows instead of stacking them.
     * With at most one device, a placeholder row with its button and divider hidden is added
     * first; after that, each device whose id differs from DeviceUtil.getDeviceId() gets its own
     * row.
     */
    private fun fullOfExtraDevice(templete: DevicesTemplete) {
        val extraContainer = findViewById<LinearLayout>(R.id.extra_device_item_container)!!
        extraContainer.removeAllViews()
        findViewById<TextView>(R.id.extra_device_txt)!!.visibility = View.GONE
        if (templete.data.devices.size <= 1) {
            findViewById<TextView>(R.id.extra_device_txt)!!.visibility = View.VISIBLE
            val view = layoutInflater.inflate(R.layout.view_device_item, null)
            view.findViewById<TextView>(R.id.device_name_txt)!!.text = "无其他设备"
            view.findViewById<TextView>(R.id.remove_device_btn)!!.visibility = View.INVISIBLE
            view.findViewById<View>(R.id.bottom_divider)!!.visibility = View.INVISIBLE
            extraContainer.addView(view)
        }
        // The current-device button becomes clickable only once a list has arrived, lifting the
        // default that onCreate sets.
        val currentDeviceNameText = findViewById<TextView>(R.id.remove_current_device_btn)!!
        currentDeviceNameText.isClickable = true
        templete.data.devices.forEach {
            if (it.id == DeviceUtil.getDeviceId()) {
                findViewById<TextView>(R.id.remove_current_device_btn)!!.isEnabled = true
                findViewById<TextView>(R.id.current_device_name)!!.text = it.deviceType
                findViewById<TextView>(R.id.remove_current_device_btn)!!.tag = it
                // When no removals remain, the button is disabled and drawn with shape_disable;
                // otherwise it stays enabled with the tag set.
                if (templete.data?.remainRemoveChance == 0) {
                    findViewById<TextView>(R.id.remove_current_device_btn)!!.isEnabled = false
                    findViewById<TextView>(R.id.remove_current_device_btn)!!.setBackgroundResource(R.drawable.shape_disable)
                }
            } else {
                findViewById<TextView>(R.id.extra_device_txt)!!.visibility = View.VISIBLE
                val view = layoutInflater.inflate(R.layout.view_device_item, null)
                findViewById<LinearLayout>(R.id.extra_device_item_container)!!.addView(view)
                view.findViewById<TextView>(R.id.device_name_txt)!!.text = it.deviceType
                val removeDeviceBtn = view.findViewById<TextView>(R.id.remove_device_btn)!!
                removeDeviceBtn.isEnabled = true
                if (templete.data?.remainRemoveChance == 0) {
                    removeDeviceBtn.isEnabled = false
                    removeDeviceBtn.setBackgroundResource(R.drawable.shape_disable)
                }
                removeDeviceBtn.tag = it
                removeDeviceBtn.throttleClick {
                    // This check reads the list captured when the row was built, so the zero-count
                    // rule holds even though the click arrives later.
                    if (templete?.data?.remainRemoveChance == 0) {
                        return@throttleClick
                    }
                    val bean = removeDeviceBtn.tag as DevicesTemplete.Data.DevicesBean
                    bean.isCurrent = false
                    reportRemoveDeviceClick(bean)
                    generateNotifyFragment(4, bean)
                }
            }
        }
    }


    /**
     * Builds a fresh fragment for each click, puts the style in its arguments and adds it to
     * root_container on the back stack, so Back removes it. Confirming calls
     * presenter.deleteDevice with the captured bean, and cancelling does nothing.
     */
    private fun generateNotifyFragment(style: Int, deviceBean: DevicesTemplete.Data.DevicesBean) {
        mGenericNotifyFragment = GenericNotifyFragment()
        val args = Bundle()
        args.putInt("style", style)

        if (mGenericNotifyFragment.isAdded) {
            val arguments = mGenericNotifyFragment.arguments
            if (arguments != null) {
                arguments.clear()
                arguments.putAll(args)
            }
        } else {
            mGenericNotifyFragment.arguments = args
        }

        val transaction = supportFragmentManager.beginTransaction()
        if (mGenericNotifyFragment.isAdded) {
            transaction.show(mGenericNotifyFragment)
        } else {
            transaction.add(R.id.root_container, mGenericNotifyFragment, "GenericNotifyFragment")
            transaction.addToBackStack("GenericNotifyFragment")
        }

        mGenericNotifyFragment.setCallBack(object : GenericNotifyFragment.CallBack {

            override fun onConfirm() {
                presenter.deleteDevice(deviceBean)
            }

            override fun onCancel() {
            }
        })


        // Lets the commit go through even after the activity state has been saved, at the cost of
        // losing the change if that state is later restored.
        transaction.commitAllowingStateLoss()
    }
}
