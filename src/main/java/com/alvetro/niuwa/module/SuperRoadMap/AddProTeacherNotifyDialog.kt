/*
 * Builds a full-screen, cancelable dialog from a layout that holds an add-teacher button and a
 * close icon, and keeps the add button pulsing with a scale animation. Tapping the add button
 * calls the registered listener, then the callback if set, and then closes the dialog; the close
 * icon only closes it. showWithAnim restarts the pulse before showing, and dismissWidthAnim
 * cancels it before dismissing, so the animation follows the dialog's visibility. show and dismiss
 * log any exception instead of throwing it.
 */
package com.alvetro.niuwa.module.SuperRoadMap

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.alvetro.log.JlglLog
import com.alvetro.niuwa.R
import com.alvetro.niuwa.common.util.ViewAnimUtils
import com.nineoldandroids.animation.AnimatorSet

/**
 * Registers itself as the dialog's cancel and dismiss listener, though both handlers are empty.
 */
class AddProTeacherNotifyDialog(context: Activity) : DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

    private var dialog: Dialog? = null

    private var mListener: OnAddBtnClickListener? = null

    /**
     * Optional no-argument callback run after the listener on an add-button tap; setCallBack
     * replaces any earlier one.
     */
    private var myCallBack:(() -> Unit)? = null

    lateinit var addTeacher: TextView

    lateinit var mAnimationSet: AnimatorSet

    init {
        dialog = Dialog(context, R.style.FullScreen)
        val view = LayoutInflater.from(context).inflate(R.layout.layout_add_pro_nofity, null)
        dialog?.setOnCancelListener(this)
        dialog?.setOnDismissListener(this)
        dialog?.setContentView(view)
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
        addTeacher = view.findViewById<TextView>(R.id.add_teacher)!!
        val addTeacherClose = view.findViewById<ImageView>(R.id.add_teacher_close)!!
        // The pulse starts at construction, before the dialog is shown, scaling the button to 1.05
        // over 2000 ms.
        mAnimationSet = ViewAnimUtils.startScaleAnimation(addTeacher, 1.05f, 2000L)
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        addTeacher.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The listener runs before the callback, and both run before the dialog closes.
                mListener?.onAddBtnClick()
                myCallBack?.invoke()
                dismissWidthAnim()
            }
        })
        addTeacherClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismissWidthAnim()
            }
        })
    }

    fun show() {
        try {
            if (dialog != null) {
                // A dialog that is already visible is not shown again, so repeated calls do
                // nothing.
                if (!dialog?.isShowing!!) {
                    // Marks the window not focusable while it is being shown, then clears the
                    // flag so the dialog can take key input such as back press.
                    dialog?.window?.setFlags(WindowManager.LayoutParams. FLAG_NOT_FOCUSABLE,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                    dialog?.show()
                    dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                }
            }

        } catch (e: Exception) {
            JlglLog.logError("", e.toString())
        }
    }

    fun setCallBack(myCallBack:()-> Unit){
        this.myCallBack = myCallBack
    }

    fun dismiss() {
        try {
            if (dialog != null) {
                // The dialog is dismissed only while it is showing, so repeated calls do nothing.
                if (dialog?.isShowing!!) {
                    dialog?.dismiss()
                }
            }

        } catch (e: Exception) {
            JlglLog.logError("", e.toString())
        }
    }

    override fun onCancel(dialogInterface: DialogInterface?) {
    }

    override fun onDismiss(dialogInterface: DialogInterface?) {
    }

    fun setListener(listener: OnAddBtnClickListener) {
        this.mListener = listener
    }

    interface OnAddBtnClickListener {
        fun onAddBtnClick()
    }

    private fun cancelAnimation() {
        mAnimationSet?.cancel()
    }

    fun showWithAnim() {
        cancelAnimation()
        // A new set replaces the cancelled one, so each show starts the pulse again.
        mAnimationSet = ViewAnimUtils.startScaleAnimation(addTeacher, 1.05f, 2000L)
        show()
    }

    fun dismissWidthAnim() {
        cancelAnimation()
        dismiss()
    }
}
