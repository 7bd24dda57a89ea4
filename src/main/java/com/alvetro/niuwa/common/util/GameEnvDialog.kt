/*
 * Shows a full-screen, cancelable dialog for viewing and editing the text stored under the
 * preference key "PREFS_GAME_ENV". The constructor builds the dialog and fills the field from the
 * stored value. It also sets the confirm button to save non-empty input synchronously and then
 * close the dialog. show() opens the dialog and raises the soft keyboard. show() and dismiss()
 * both check isShowing first and log exceptions instead of throwing them.
 */
package com.alvetro.niuwa.common.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.alvetro.log.JlglLog
import com.alvetro.niuwa.R

class GameEnvDialog(val context: Activity) : DialogInterface.OnCancelListener,
    DialogInterface.OnDismissListener {
    lateinit var editText: EditText
    lateinit var confirm: TextView
    private var myCallBack: (() -> Unit)? = null
    private var mListener: OnAddBtnClickListener? = null

    private var dialog: Dialog? = null

    /**
     * Everything is built here, so editText and confirm are set before any public method can run.
     */
    init {
        dialog = Dialog(context, R.style.FullScreenDialog)
        val view = LayoutInflater.from(context).inflate(R.layout.layout_game_env, null)
        dialog?.setOnCancelListener(this)
        dialog?.setOnDismissListener(this)
        dialog?.setContentView(view)
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
        confirm = view.findViewById<View>(R.id.confirm) as TextView
        editText = view.findViewById<View>(R.id.edit_txt) as EditText
        val env = PreferenceHelper.getString("PREFS_GAME_ENV", null)
        // A null or empty stored value leaves the field blank. Otherwise the cursor goes after the
        // last character, so a 5-character value puts it at position 5.
        if (!TextUtils.isEmpty(env)) {
            editText.setText(env)
            editText.setSelection(env!!.length)
        }

        confirm.setOnClickListener {
            val env = editText.text.toString()
            // Confirming with empty text keeps the stored value as it was, but the dialog still
            // closes.
            if (!TextUtils.isEmpty(env)) {
                PreferenceHelper.putStringSync("PREFS_GAME_ENV", env)
            }
            dismiss()
        }


    }

    fun show() {
        try {
            dialog?.let {
                // This check stops a repeated show() from calling show and requesting the keyboard
                // again.
                if (!it.isShowing) {
                    it.show()
                    showKeyBoard()
                }
            }
        } catch (e: Exception) {
            JlglLog.logError("", e.toString())
        }
    }

    override fun onCancel(di: DialogInterface?) {
    }

    override fun onDismiss(di: DialogInterface?) {
    }

    fun showKeyBoard() {
        // This asks for the keyboard in two ways: through the window's soft-input mode and
        // directly through InputMethodManager for editText.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.showSoftInput(editText, 0)
        manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    fun setCallBack(myCallBack: () -> Unit) {
        this.myCallBack = myCallBack
    }

    fun dismiss() {
        try {
            dialog?.let {
                // The dialog is dismissed only while it is visible, so calling this when it is
                // already closed does nothing.
                if (it.isShowing) {
                    it.dismiss()
                }
            }
        } catch (e: Exception) {
            JlglLog.logError("", e.toString())
        }
    }

    fun setListener(listener: OnAddBtnClickListener) {
        this.mListener = listener
    }

    interface OnAddBtnClickListener {
        fun onAddBtnClick()
    }
}
