/*
 * Shows a full-screen dialog with confirm and cancel views and reports the user's choice to a
 * ConfirmListener. Each click handler dismisses the dialog before it calls the listener, so the
 * callback runs with the dialog already closed.
 */
package com.alvetro.niuwa.module.pingplusplus

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.alvetro.niuwa.R
import com.alvetro.niuwa.common.widget.showOnFullScreen

class PurchaseCancelConfirmDialog(val context: Context,
                                  val listener: ConfirmListener) {
    val mDialog: Dialog = Dialog(context, R.style.FullScreenTransDialog)

    init {
        mDialog.setContentView(R.layout.dialog_cancel_purchase_confirm)
        mDialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    init {
        // The !! throws if the layout has no view with this id.
        mDialog.findViewById<TextView>(R.id.confirm)!!.setOnClickListener {
            dismiss()
            listener.onConfirm()
        }
        mDialog.findViewById<TextView>(R.id.cancel)!!.setOnClickListener {
            dismiss()
            listener.onCancel()
        }

    }

    fun show() {
        // Because of the isShowing guard, a second call while the dialog is visible does nothing.
        if (!mDialog.isShowing) {
            mDialog.showOnFullScreen()
        }
    }

    fun dismiss() {
        mDialog.dismiss()
    }

    interface ConfirmListener {

        fun onConfirm()

        fun onCancel()
    }

}
