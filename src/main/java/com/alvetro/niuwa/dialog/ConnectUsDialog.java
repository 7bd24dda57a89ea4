/*
 * Wraps a full-screen platform Dialog that shows the connect-us layout. No views inside it are
 * wired, so the user closes it with the back key or by touching outside. The dialog registers this
 * object as its cancel and dismiss listener. Those two callbacks pass each event on to whichever
 * caller listener is set when the event fires. show and dismiss check the showing state first and
 * catch any exception, so repeated or late calls log instead of throwing.
 */
package com.alvetro.niuwa.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;

public class ConnectUsDialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

    public static final String TAG = "b";

    private Dialog dialog = null;
    private Context context;

    private DialogInterface.OnDismissListener dismissListener;
    private DialogInterface.OnCancelListener cancelListener;


    public ConnectUsDialog(Context context) {
        this.context = context;
        initDialog(context);
    }

    @SuppressLint("InflateParams")
    private void initDialog(Context context) {
        // Built once in the constructor; every later method works on this single Dialog instance.
        dialog = new Dialog(context, R.style.FullScreenDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.layout_connect_us, null);
        // Registering this object instead of the caller's listeners means setOnCancelListener and
        // setOnDismissListener still take effect when called after show.
        dialog.setOnCancelListener(this);
        dialog.setOnDismissListener(this);
        dialog.setContentView(contentView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    public void setCancelable(boolean isCancelable) {
        if (dialog != null) {
            dialog.setCancelable(isCancelable);
        }
    }

    public void show() {
        try {
            // Skips the call when already showing, so calling show twice does not request the
            // window a second time.
            if (dialog != null && !dialog.isShowing() && this.context != null) {
                dialog.show();
            }
        } catch (Exception e) {
            JlglLog.logInfo(TAG, e.toString());
        }
    }

    public void dismiss() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            JlglLog.logError(TAG, e.toString());
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A null listener drops the event; a later setter call is seen because the field is read
        // at event time.
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (this.cancelListener != null) {
            this.cancelListener.onCancel(dialog);
        }
    }

}
