/*
 * Wraps a full-screen Dialog that shows a pay-result text and an icon, and relays the dialog's
 * cancel and dismiss events to listeners the caller sets. The dialog starts non-cancelable. The
 * icon's visibility is decided at show time from the current text: one fixed message hides it and
 * any other text shows it. Show and dismiss skip when the dialog is already in the wanted state,
 * and they swallow exceptions.
 */
package com.alvetro.niuwa.module.interact.course.detail.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;

public class ConfirmPayResultDialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
    public static final String TAG = "ConfirmPayResultDialog";
    private TextView mPayResultDesc;
    private ImageView mIcon;
    private Dialog dialog = null;
    private Context mContext = null;
    private DialogInterface.OnCancelListener mOnCancelListener;
    private DialogInterface.OnDismissListener mOnDismissListener;

    public ConfirmPayResultDialog(Context context) {
        mContext = context;
        init(context);
    }

    @SuppressLint("InflateParams")
    private void init(Context context) {
        // The dialog registers this object rather than the caller's listeners. Listeners set after
        // construction therefore still take effect through onCancel and onDismiss.
        dialog = new Dialog(context, R.style.FullScreenDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_confirm_pay_result, null);
        mPayResultDesc = (TextView) view.findViewById(R.id.pay_result_desc);
        mIcon = (ImageView) view.findViewById(R.id.icon);
        dialog.setOnCancelListener(this);
        dialog.setOnDismissListener(this);
        dialog.setContentView(view);
        // The back key and outside touches start disabled. enableCancel toggles both, while
        // setCancelable toggles only the back key.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    public void enableCancel(boolean enableSet) {
        if (dialog != null) {
            dialog.setCancelable(enableSet);
            dialog.setCanceledOnTouchOutside(enableSet);
        }
    }

    public void showIcon() {
        if (mIcon != null)
            mIcon.setVisibility(View.VISIBLE);
    }

    public void hideIcon() {
        if (mIcon != null)
            mIcon.setVisibility(View.GONE);
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        mOnCancelListener = listener;
    }

    public void setOnDismisslListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    public void setCancelable(boolean nenableSet) {
        if (dialog != null)
            dialog.setCancelable(nenableSet);
    }

    public void show() {
        try {
            // Skips when already showing or when there is no context, so repeated show calls do
            // not stack.
            if (dialog != null && !dialog.isShowing() && mContext != null) {
                // The text is compared after trimming, so surrounding spaces still match the fixed
                // message. Any other text, including empty, shows the icon, and this overrides
                // earlier showIcon or hideIcon calls.
                String txt = mPayResultDesc.getText().toString().trim();
                if (txt.equals("\u6b63\u5728\u786e\u8ba4\u8d2d\u4e70\u7ed3\u679c,\u8bf7\u8010\u5fc3\u7b49\u5f85"))
                    mIcon.setVisibility(View.GONE);
                else
                    mIcon.setVisibility(View.VISIBLE);
                dialog.show();
            }
        } catch (Exception ex) {
            JlglLog.logError("", ex.toString());
        }
    }

    public void dismiss() {
        try {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        } catch (Exception ex) {

        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (mOnDismissListener != null)
            mOnDismissListener.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (mOnCancelListener != null)
            mOnCancelListener.onCancel(dialog);
    }

    /**
     * Makes the icon visible immediately, but show decides again from the text.
     */
    public void setPayResultDesc(String result) {
        if (mPayResultDesc != null)
            mPayResultDesc.setText(result);
        if (mIcon != null) {
            mIcon.setVisibility(View.VISIBLE);
        }
    }


}
