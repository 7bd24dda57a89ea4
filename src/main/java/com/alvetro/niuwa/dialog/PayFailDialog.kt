/*
 * Wraps a full-screen payment-failure dialog with a cancel control and two actions, continue
 * paying and chat online. The constructor stretches the window, binds both action TextViews and
 * attaches all three click handlers. Each action tap runs its lambda if one was set through
 * setOnContinuePay or setOnChatOnline; otherwise it calls the matching Listener method. The cancel
 * control only dismisses.
 */
package com.alvetro.niuwa.dialog

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import com.alvetro.niuwa.R

class PayFailDialog(val mActivity: Activity) {
    interface Listener {
        fun continuePay()
        fun chatOnline()
    }

    val mDialog: Dialog = Dialog(mActivity, R.style.FullScreenDialog).apply {
        setContentView(R.layout.layout_payfail)
    }

    lateinit var mContinuePay: TextView
    lateinit var mChatOneline: TextView
    lateinit var mListener: Listener

    /**
     * mListener is lateinit, so setListener (or the button's own setOn... handler) must run before
     * that button is tapped; a tap before that throws UninitializedPropertyAccessException.
     */
    init {
        fullScreenPop()
        // bind views
        mContinuePay = mDialog.findViewById<TextView>(R.id.continue_pay)!!
        mChatOneline = mDialog.findViewById<TextView>(R.id.chat_online)!!
        // bind listeners
        (mDialog.findViewById<View>(R.id.cancel) as RelativeLayout).setOnClickListener{dismiss()}
        mContinuePay.setOnClickListener{
            // A set lambda takes priority over the Listener. For example, after only
            // setOnContinuePay, a tap runs the lambda and mListener is never read.
            if (::mContinuePayListener.isInitialized) mContinuePayListener() else mListener.continuePay()
        }
        mChatOneline.setOnClickListener{
            if (::mChatOnlineListener.isInitialized) mChatOnlineListener() else mListener.chatOnline()
        }
    }

    /**
     * These are declared after init but read only inside the click lambdas, so they are accessed
     * after construction has finished.
     */
    lateinit var mContinuePayListener: () -> Unit
    lateinit var mChatOnlineListener: () -> Unit

    fun setOnContinuePay(continuePayListener: () -> Unit) {
        mContinuePayListener = continuePayListener
    }

    fun setOnChatOnline(chatOnlineListener: () -> Unit) {
        mChatOnlineListener = chatOnlineListener
    }

    fun setListener(listener: Listener) {
        mListener = listener
    }

    fun show() {
        mDialog.show()
    }

    fun dismiss() {
        mDialog.dismiss()
    }

    private fun fullScreenPop() {
        mDialog.window?.let { window ->
            window.decorView.setPadding(0, 0, 0, 0)
            val lp = window.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.MATCH_PARENT
            // The attributes are assigned back so that the window applies the new width and
            // height.
            window.attributes = lp
        }
    }
}
