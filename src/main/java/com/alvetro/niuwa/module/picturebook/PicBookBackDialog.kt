/*
 * Shows a full-screen dialog with cancel, confirm and restart buttons. Each button first dismisses
 * the dialog and then notifies the CallBack, if one is set. The constructor inflates the layout
 * and wires the buttons. It also sizes the window to match the parent and applies immersive flags,
 * all before the first show. setCallBack can be called at any time before a tap. With no callback
 * set, a tap only dismisses the dialog. Both show and dismiss check isShowing and swallow any
 * exception.
 */
package com.alvetro.niuwa.module.picturebook

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import com.alvetro.niuwa.R

class PicBookBackDialog(context: Context) {
    private var mCallBack: CallBack? = null
    private val dialog: Dialog
    private var mContext: Context? = null

    init {
        mContext = context
        val view = LayoutInflater.from(context).inflate(R.layout.layout_picbook_back_dialog, null)
        view.findViewById<LinearLayout>(R.id.cancel)!!.setOnClickListener {
            dismiss()
            mCallBack?.onCancelClick()
        }
        view.findViewById<LinearLayout>(R.id.confirm)!!.setOnClickListener {
            dismiss()
            mCallBack?.onConfirmClick()
        }
        view.findViewById<LinearLayout>(R.id.restart)!!.setOnClickListener {
            dismiss()
            mCallBack?.onRestart()
        }
        dialog = Dialog(context, R.style.FullScreen)
        dialog.setContentView(view)
        // The back key and outside taps cannot close the dialog, so only the three buttons dismiss
        // it.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        fullScreenPoP()
        hideVirtualBtn()
    }

    fun setCallBack(callBack: CallBack) {
        mCallBack = callBack
    }

    private fun fullScreenPoP() {
        val window = dialog.getWindow()
        if (window != null) {
            val decorView = window.decorView
            decorView.setPadding(0, 0, 0, 0)
            val lp = window.attributes
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT
            window.attributes = lp
        }
    }

    fun hideVirtualBtn() {
        val window = dialog.window
        window!!.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        val decorView = window.decorView
        // Hides the navigation and status bars; IMMERSIVE keeps them hidden until the user swipes
        // in from an edge.
        val uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        decorView.systemUiVisibility = uiOptions
    }

    fun show() {
        try {
            val window = dialog.window
            // The not-focusable flag is set only around the show call and cleared right after, so
            // the shown dialog ends up focusable.
            window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            if (!dialog.isShowing && mContext != null) {
                dialog.show()
            }
            dialog.window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        } catch (ignored: Exception) {
        }

    }

    fun isShowing(): Boolean {
        return dialog.isShowing
    }

    /**
     * Does nothing when the dialog is already hidden; any exception from dismiss is ignored.
     */
    fun dismiss() {
        try {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        } catch (ignored: Exception) {
        }

    }

    interface CallBack {
        fun onConfirmClick()
        fun onCancelClick()
        fun onRestart()
    }
}
