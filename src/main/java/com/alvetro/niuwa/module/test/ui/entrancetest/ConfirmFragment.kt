/*
 * Shows a full-screen confirmation dialog that the user can only leave through its two buttons. It
 * logs one Amplitude view event each time its view is created, and one click event per button
 * press carrying a ButtonType property. After logging, each click is forwarded to the
 * OnConfirmListener passed to setConfirmListener. With no listener set, clicks are only logged.
 */
package com.alvetro.niuwa.module.test.ui.entrancetest

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alvetro.niuwa.R
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker

class ConfirmFragment: DialogFragment() {

    /**
     * Held only in this instance field; while null, button presses are logged but trigger nothing
     * else.
     */
    private var confirmListener: OnConfirmListener? = null

    companion object {

        const val TAG = "ConfirmFragment"

        /**
         * Values sent as the ButtonType property of the click event, chosen by
         * reportEntranceDialogClick.
         */
        private const val CONFIRM = "Continue"
        private const val CANCEL = "GiveUp"

        @JvmStatic
        fun newInstance() = ConfirmFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NORMAL, R.style.FullScreenDialog)
    }

    fun setConfirmListener(listener: OnConfirmListener) {
        confirmListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_confirm, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // isCancelable blocks dismissal by the back button and setCanceledOnTouchOutside blocks
        // dismissal by tapping outside, so the dialog only closes through what the listener does.
        isCancelable = false
        dialog.setCanceledOnTouchOutside(false)

        // Runs on every view creation, so a recreated dialog logs the view event again.
        reportEntranceDialogView()

        getView()!!.findViewById<TextView>(R.id.cancel)!!.setOnClickListener {
            // Logging comes before the listener call, so the click is recorded even if the
            // listener dismisses the dialog.
            reportEntranceDialogClick(false)
            confirmListener?.onCancel()
        }
        getView()!!.findViewById<TextView>(R.id.confirm)!!.setOnClickListener {
            reportEntranceDialogClick(true)
            confirmListener?.onConfirm()
        }
    }

    private fun reportEntranceDialogView() {
        AmplitudeTracker.getInstance().logEvent("Entrance Examination Age Confirm Dialog")
    }

    private fun reportEntranceDialogClick(isConfirm: Boolean) {
        val properties = hashMapOf<String, Any>()
        properties["ButtonType"] = if (isConfirm) CONFIRM else CANCEL
        AmplitudeTracker.getInstance().logEventWithProperties("Entrance Examination Age Confirm Dialog Click", properties)
    }
}
