/*
 * Wraps a platform Dialog built from layout_no_wifi_dialog with confirm and cancel buttons, and
 * relays its events. The dialog is built once in the constructor. Its cancel and dismiss events
 * are passed on to listeners that may be set later. A button click first dismisses the dialog and
 * then calls the NetWorkNotifyListener. show and dismiss catch and log any exception, so a window
 * failure does not reach the caller.
 */
package com.alvetro.niuwa.common.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;

public class NoWifiDialog implements OnCancelListener, OnDismissListener, View.OnClickListener {

    public static final String TAG = "e";

    private Dialog dialog = null;

    private OnCancelListener cancelListener;

    private OnDismissListener dismissListener;

    private Button confirmButton;

    private Button cancelButton;

    private NetWorkNotifyListener callback;

    private Context context;

    /**
     * The context is kept so that show can refuse to run when it is null.
     */
    public NoWifiDialog(Context context) {
        this.context = context;
        createDialog(context);
    }

    @SuppressLint("InflateParams")
    private void createDialog(Context context) {
        dialog = new Dialog(context, R.style.loading_dialog);
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.layout_no_wifi_dialog, null);
        confirmButton = (Button) contentView.findViewById(R.id.confirm);
        confirmButton.setOnClickListener(this);
        cancelButton = (Button) contentView.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
        // The dialog reports to this object, which forwards to whatever listener is set when the
        // event fires, so the setters may be called after construction.
        dialog.setOnCancelListener(this);
        dialog.setOnDismissListener(this);
        dialog.setContentView(contentView);
        // The back key and outside touches cannot close it, so the user must pick a button unless
        // setCancelable(true) is called. The cancel listener only fires once the dialog is
        // cancelable.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    public void setOnCancelListener(OnCancelListener listener) {
        this.cancelListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public void setCancelable(boolean flag) {
        if (this.dialog != null) {
            this.dialog.setCancelable(flag);
        }
    }

    public void show() {
        try {
            // Does nothing if the dialog is already visible, so repeated calls are harmless. A
            // failure while showing is only logged.
            if (this.dialog != null && !this.dialog.isShowing() && this.context != null) {
                this.dialog.show();
            }
        } catch (Exception exception) {
            JlglLog.logInfo(TAG, exception.toString());
        }

    }

    public void dismiss() {
        try {
            if (this.dialog != null && this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
        } catch (Exception exception) {
            JlglLog.logError(TAG, exception.toString());
        }

    }

    @Override
    public void onDismiss(DialogInterface paramDialogInterface) {
        if (this.dismissListener != null)
            this.dismissListener.onDismiss(paramDialogInterface);
    }

    @Override
    public void onCancel(DialogInterface paramDialogInterface) {
        if (this.cancelListener != null)
            this.cancelListener.onCancel(paramDialogInterface);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                // Dismissing before the callback means the callback finds the dialog already
                // closed and may show it again.
                dismiss();
                if (callback != null) {
                    callback.onConfirm();
                }
                break;
            case R.id.cancel:
                dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Receives the user's choice. Both methods run after the dialog has been dismissed.
     */
    public interface NetWorkNotifyListener {

        void onConfirm();

        void onCancel();
    }

    public void setCallback(NetWorkNotifyListener callback) {
        this.callback = callback;
    }
}
