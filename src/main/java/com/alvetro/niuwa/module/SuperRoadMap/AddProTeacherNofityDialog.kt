/*
 * Wraps a full-screen Android Dialog built from an inflated layout, whose add-teacher text view
 * notifies an optional listener and then an optional callback before closing the dialog. Back
 * press or an outside touch cancels it without notifying either. show and dismiss check isShowing
 * first and log any exception instead of throwing.
 */
package com.alvetro.niuwa.module.SuperRoadMap

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.widget.TextView
import com.alvetro.log.JlglLog
import com.alvetro.niuwa.R

class AddProTeacherNofityDialog(context: Context) : DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
    private var mListener: OnAddBtnClickListener? = null
    private var dialog: Dialog? = null
    private var myCallBack : (() -> Unit)? = null

    init {
        dialog = Dialog(context, R.style.FullScreenDialog)
        val view = LayoutInflater.from(context).inflate(R.layout.layout_add_pro_nofity, null)
        dialog?.setOnCancelListener(this)
        dialog?.setOnDismissListener(this)
        dialog?.let {
            it.setContentView(view)
            it.setCancelable(true)
            it.setCanceledOnTouchOutside(true)
        }

        // The non-null assertion throws during construction if the layout has no view with this
        // id.
        var addTeacherTv = view.findViewById<TextView>(R.id.add_teacher)!!
        // Both hooks are read at click time, so setters called after construction still take
        // effect.
        addTeacherTv.setOnClickListener{
            if(mListener != null){
                mListener!!.onAddBtnClick()
            }
            myCallBack?.invoke()
            dismiss()
        }

    }

    /**
     * Registered in init but empty, so closing by any route runs no extra code.
     */
    override fun onDismiss(dialog: DialogInterface?) {

    }

    fun show() {
        try {
            dialog?.apply {
                if (!isShowing) {
                    show()
                }
            }
        } catch (e: Exception) {
            JlglLog.e("", e.toString())
        }
    }

    /**
     * Replaces any earlier callback; only one is kept.
     */
    fun setCallBack(myCallBack : () -> Unit) {
        this.myCallBack = myCallBack
    }

    fun dismiss() {
        try {
            dialog?.apply {
                if (isShowing) {
                    dismiss()
                }
            }
        } catch (e: Exception) {
            JlglLog.e("", e.toString())
        }
    }

    override fun onCancel(dialog: DialogInterface?) {

    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    fun setListener(listener: OnAddBtnClickListener) {
        mListener = listener
    }

    interface OnAddBtnClickListener {
        fun onAddBtnClick()
    }
}
