/*
 * Shows a full-screen purchase notice dialog that cannot be cancelled, with an unlock button, a
 * close button and an optional countdown label. The constructor inflates the layout and sizes the
 * background. It also wires both buttons so each one dismisses the dialog before calling the
 * matching ConfirmListener method. show() displays the dialog, restarts a pulse on the unlock
 * button and reveals the close button two seconds later. showCountDown() can be called repeatedly
 * to refresh the remaining-time text.
 */
package com.alvetro.niuwa.module.NewRoadMap

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.alvetro.niuwa.R
import com.alvetro.niuwa.common.util.AnimationHelper
import com.alvetro.niuwa.common.util.DensityUtils
import com.alvetro.niuwa.common.util.DeviceUtil
import com.nineoldandroids.animation.AnimatorSet
import java.text.DecimalFormat
import java.util.concurrent.TimeUnit

class RoadmapPurchaseNoticeDialog(val context: Context, val l: ConfirmListener){
    val mDialog = Dialog(context, R.style.FullScreen)
    val view: View = LayoutInflater.from(context).inflate(R.layout.layout_roadmap_buy_notice, null)
    var anim: AnimatorSet? = null
    /**
     * Pads each time part to at least two digits, so 5 prints as 05; values above 99 keep all
     * their digits.
     */
    var mFormatter: DecimalFormat = DecimalFormat("00")

    interface ConfirmListener{
        fun onConfirm()
        fun onCancel()
    }
    init {
        // Background fills the screen height minus a margin and keeps its 1.59 aspect ratio
        view.findViewById<ImageView>(R.id.bg)!!.apply {
            val params = layoutParams
            // For example, a 1920 px screen where 50 dp is 150 px gives a height of 1770 and a
            // width of 2814.
            params.height = (DeviceUtil.getRealHeight() - DensityUtils.dp2px(50f)).toInt()
            params.width = (params.height * 1.59).toInt()
        }

        mDialog.setContentView(view)
        mDialog.setCancelable(false)
        mDialog.setCanceledOnTouchOutside(false)

        mDialog.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT)

        // Keeps the dialog window from taking input focus.
        mDialog.window?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )

        // Dismissing first cancels the pulse animation before the listener runs.
        view.findViewById<TextView>(R.id.unlock_now)!!.setOnClickListener {
            dismiss()
            l.onConfirm()
        }
        view.findViewById<ImageView>(R.id.close)!!.setOnClickListener {
            dismiss()
            l.onCancel()
        }
    }

    fun show() {
        mDialog.show()
        // Cancels any pulse left from an earlier show, so repeated calls never run two animations
        // at once.
        anim?.cancel()
        anim = AnimationHelper.createScalePulse(view.findViewById<TextView>(R.id.unlock_now), 1.2f, 2000)
        // The close button only appears after a delay
        val close = view.findViewById<ImageView>(R.id.close)!!
        close.visibility = View.INVISIBLE
        view.postDelayed( {
            view.findViewById<ImageView>(R.id.close)!!.visibility = View.VISIBLE
        }, 2000)
    }

    fun isShowing(): Boolean {
        return mDialog.isShowing
    }

    fun dismiss() {
        anim?.cancel()
        mDialog?.dismiss()
    }

    fun showCountDown(mills: Long) {
        // Splits the total by removing each whole unit in turn, so 3,723,000 ms gives 01:02:03.
        // Zero or negative input hides the label, and INVISIBLE still keeps its layout space.
        if (mills > 0){
            view.findViewById<TextView>(R.id.count_down_text)!!.visibility = View.VISIBLE
            val hour = TimeUnit.MILLISECONDS.toHours(mills)
            val millis = mills - TimeUnit.HOURS.toMillis(hour)
            val min = TimeUnit.MILLISECONDS.toMinutes(millis)
            val mills = millis - TimeUnit.MINUTES.toMillis(min)
            val sec = TimeUnit.MILLISECONDS.toSeconds(mills)
            val hourStr = mFormatter.format(hour)
            val miniStr = mFormatter.format(min)
            val secStr = mFormatter.format(sec)
            view.findViewById<TextView>(R.id.count_down_text)!!.setText("距特惠结束还剩$hourStr:$miniStr:$secStr")
        }else{
            view.findViewById<TextView>(R.id.count_down_text)!!.visibility = View.INVISIBLE
        }
    }
}
