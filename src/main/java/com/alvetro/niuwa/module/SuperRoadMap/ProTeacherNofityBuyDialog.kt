/*
 * Wraps one full-screen Dialog that shows the inflated notify-buy layout and can be closed by
 * back, by an outside touch or by its close view. The init block builds and configures the dialog
 * once and registers this object for both cancel and dismiss, though those callbacks do nothing.
 * show and dismiss check the current showing state first and log any exception instead of
 * rethrowing it.
 */
package com.alvetro.niuwa.module.SuperRoadMap

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.alvetro.log.JlglLog
import com.alvetro.niuwa.R

class ProTeacherNofityBuyDialog (context: Context) : DialogInterface.OnCancelListener, DialogInterface.OnDismissListener
{
    // Set in init, so the null checks below only matter if this field is cleared later.
    private var dialog: Dialog? = null

    init {
        dialog = Dialog(context, R.style.FullScreen)
        val mDialog = dialog
        val view = LayoutInflater.from(context).inflate(R.layout.layout_pro_teacher_notify_buy, null)
        val openRightNow = view.findViewById<View>(R.id.open_right_now) as RelativeLayout
        if (mDialog != null) {
            mDialog.setOnCancelListener(this)
        }
        if (mDialog != null) {
            mDialog.setOnDismissListener(this)
        }

        if (mDialog != null) {
            mDialog.setContentView(view)
        }

        if (mDialog != null) {
            mDialog.setCancelable(true)
        }

        if (mDialog != null) {
            mDialog.setCanceledOnTouchOutside(true)
        }

        (view.findViewById<View>(R.id.iv_cancel_dialog) as RelativeLayout).setOnClickListener { dismiss() }
    }

    override fun onDismiss(dialog: DialogInterface?) {
    }

    override fun onCancel(dialog: DialogInterface?) {
    }
    fun show() {
        try {
            if (dialog != null) {
                // Calling show while already showing is a no-op.
                if (!dialog!!.isShowing) {
                    dialog!!.show()
                }
            }
        } catch (e: Exception) {
            // Exceptions are logged with an empty tag and swallowed, so callers never see a
            // failure.
            JlglLog.logError("", e.toString())
        }
    }

    fun dismiss() {
        try {
            if (dialog != null) {
                // Calling dismiss before show, or twice, does nothing.
                if (dialog!!.isShowing) {
                    dialog!!.dismiss()
                }
            }
        } catch (e: Exception) {
            JlglLog.logError("", e.toString())
        }
    }

}
