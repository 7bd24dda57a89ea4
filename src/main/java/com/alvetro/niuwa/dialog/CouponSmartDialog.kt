/*
 * Shows a centred, fixed-size coupon dialog whose image and button label come from a
 * CouponSmartTemplate.Data. All view setup happens while mDialog is built, so the dialog is ready
 * as soon as the object exists. show logs an analytics event before displaying it. A button tap
 * logs a click event, routes to the data's target URL and then closes the dialog.
 */
package com.alvetro.niuwa.dialog

import android.app.Activity
import android.app.Dialog
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.alvetro.niuwa.R
import com.alvetro.niuwa.common.util.DensityUtils
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker
import com.alvetro.niuwa.logic.deeplink.UrlRouter
import com.alvetro.niuwa.logic.network.json.CouponSmartTemplate

class CouponSmartDialog(val mActivity: Activity, val mConponSmart: CouponSmartTemplate.Data) {

    val mDialog: Dialog = Dialog(mActivity, R.style.FullScreenDialog).apply {
        setContentView(R.layout.layout_coupon_smart_dialog)
        window?.setGravity(Gravity.CENTER)
        // The window is 300 by 380 dp, converted to pixels for the device's screen density.
        window?.setLayout(DensityUtils.dp2px(300f), DensityUtils.dp2px(380f))
        Glide.with(mActivity).load(mConponSmart.img).dontAnimate().into(findViewById<View>(R.id.image) as ImageView?)
        val button = findViewById<TextView>(R.id.button)!!
        button.text = mConponSmart.button
        findViewById<TextView>(R.id.button)!!.setOnClickListener {
            AmplitudeTracker.getInstance().logEvent("Intelligent Coupon Dialog Click")
            // falls back to the coupon list when no target is given
            val url = if (TextUtils.isEmpty(mConponSmart.target))
                "JLGL://coupon-list"
            else
                mConponSmart.target
            // Routing uses mActivity as the context and runs before the dialog is dismissed.
            UrlRouter.route(mActivity, url)
            // Inside apply, a bare dismiss() would resolve to Dialog.dismiss; the qualified this
            // calls the wrapper's dismiss, which closes mDialog.
            this@CouponSmartDialog.dismiss()
        }
    }

    fun show() {
        AmplitudeTracker.getInstance().logEvent("Intelligent Coupon Dialog")
        mDialog.show()
    }

    fun dismiss() {
        mDialog.dismiss()
    }
}
