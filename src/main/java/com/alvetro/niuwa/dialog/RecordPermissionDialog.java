/*
 * Shows a full-screen, non-cancelable notice with one confirm button whose click goes to a
 * RecordPermissionCallBack; the dialog stays open after the click. Cancel and dismiss events are
 * passed on to the caller's listeners through this object. show and dismiss drop any exception
 * silently.
 */
package com.alvetro.niuwa.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.alvetro.niuwa.R;

public class RecordPermissionDialog
    implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, View.OnClickListener {
    private Dialog dialog = null;
    private Context context;

    private DialogInterface.OnDismissListener dismissListener;
    private DialogInterface.OnCancelListener cancelListener;

    /**
     * Public and also set by setListener; read at click time, so a null value makes the confirm
     * button do nothing.
     */
    public RecordPermissionCallBack listener;

    public RecordPermissionDialog(Context context) {
        this.context = context;

        initDialog(context);
    }

    @SuppressLint("InflateParams")
    private void initDialog(Context context) {
        dialog = new Dialog(context, R.style.FullScreenDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.layout_record_permission, null);

        dialog.setOnCancelListener(this);
        dialog.setOnDismissListener(this);

        contentView.findViewById(R.id.confirm_btn).setOnClickListener(this);

        dialog.setContentView(contentView);
        // Only setCancelableAndOutsideTouch(true) lets both the back key and an outside touch
        // close it; setCancelable alone leaves outside touches off.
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
            // Skips the call when already showing or when the context is null; any exception from
            // show is dropped without a log.
            if (dialog != null && !dialog.isShowing() && this.context != null) {
                dialog.show();
            }
        } catch (Exception e) {

        }
    }

    public void dismiss() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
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

    @Override
    public void onClick(View v) {
        // The dialog is not dismissed here; callers close it through dismiss after the callback
        // has run.
        if (v.getId() == R.id.confirm_btn) {
            if (listener != null) {
                listener.onBtnClick();
            }

        }
    }

    /**
     * Returns false when no dialog exists.
     */
    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        }

        return false;
    }

    public void setListener(RecordPermissionCallBack listener) {
        this.listener = listener;
    }

    public interface RecordPermissionCallBack {
        void onBtnClick();
    }

    public void setCancelableAndOutsideTouch(boolean isCancelable) {
        if (dialog != null) {
            dialog.setCancelable(isCancelable);
            dialog.setCanceledOnTouchOutside(isCancelable);
        }
    }

}
