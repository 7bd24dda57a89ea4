/*
 * Shows a non-cancelable loading dialog with a progress layout. Cancel and dismiss events from the
 * platform dialog pass through two private forwarder fields. Each forwarder calls whichever caller
 * listener is set at event time, so listeners can be set before or after show. show and dismiss
 * check the showing state and catch any exception.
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

public class LoadingDialog {

    public static final String TAG = "f";

    private Dialog dialog = null;
    private Context context;

    private DialogInterface.OnDismissListener dismissListener;
    private DialogInterface.OnCancelListener cancelListener;

    public LoadingDialog(Context context) {
        this.context = context;
        initDialog(context);
    }

    @SuppressLint("InflateParams")
    private void initDialog(Context context) {
        dialog = new Dialog(context, R.style.loading_dialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.layout_loadingprogress, null);

        // The forwarders are field initializers, which Java runs before the constructor body, so
        // they are already assigned when the constructor calls initDialog.
        dialog.setOnCancelListener(cancelForwarder);
        dialog.setOnDismissListener(dismissForwarder);
        dialog.setContentView(contentView);
        // Back and outside touches do nothing here. setCancelable(true) enables only the back key;
        // touching outside stays off.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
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
            // Skips the call when already showing or when the context is null; exceptions from
            // show are logged, not rethrown.
            if (dialog != null && !dialog.isShowing() && context != null) {
                dialog.show();
            }
        } catch (Exception e) {
            JlglLog.logInfo(TAG, e.toString());
        }
    }

    public void dismiss() {
        try {
            if (dialog != null && dialog.isShowing()) {
                // The forwarders stay attached while dismissing, so closing through this method
                // reaches dismissListener, and later cancels or dismisses on this instance report too.
                dialog.setOnCancelListener(cancelForwarder);
                dialog.setOnDismissListener(dismissForwarder);
                dialog.dismiss();
            }
        } catch (Exception e) {
            JlglLog.logError(TAG, e.toString());
        }
    }

    /**
     * Reads cancelListener when the cancel happens, not when it is registered, so a later
     * setOnCancelListener call takes effect; null drops the event.
     */
    private DialogInterface.OnCancelListener cancelForwarder = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (cancelListener != null) {
                cancelListener.onCancel(dialog);
            }
        }
    };

    /**
     * Same pattern for dismissals; dismissListener is read at dismiss time and a null value drops
     * the event.
     */
    private DialogInterface.OnDismissListener dismissForwarder = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (dismissListener != null) {
                dismissListener.onDismiss(dialog);
            }
        }
    };

}
