/*
 * Creates and shows dialogs from strings or resource ids. The builder helpers return an
 * AlertDialog.Builder that has not been shown, and showDialog displays a cancelable alert with one
 * positive button. The update helpers build a custom two-button dialog that reports the pressed
 * button through DialogCallback. Resource-id variants resolve their strings through the Context
 * and delegate to the string versions.
 */
package com.alvetro.niuwa.common.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.alvetro.niuwa.R;

public class DialogUtil {


    /**
     * A null title or message leaves that part unset, so the dialog omits it.
     */
    public static AlertDialog.Builder createAlertDialogBuilder(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (message != null) {
            builder.setMessage(message);
        }
        if (title != null) {
            builder.setTitle(title);
        }

        return builder;
    }

    /**
     * The message is parsed with Html.fromHtml, so markup such as bold tags shows as styling
     * rather than raw text.
     */
    public static AlertDialog.Builder createHtmlAlertDialogBuilder(Context context, String title, String message, int addingNumber) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (message != null) {
            builder.setMessage(Html.fromHtml(message));
        }
        if (title != null) {
            builder.setTitle(title);
        }

        return builder;
    }

    /**
     * A null view or a title id of 0 or below is left out.
     */
    public static AlertDialog.Builder createViewAlertDialogBuilder(Context context, int titleResId, View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (view != null) {
            builder.setView(view);
        }
        if (titleResId > 0) {
            builder.setTitle(titleResId);
        }

        return builder;
    }

    /**
     * Ids of 0 or below become null, which createAlertDialogBuilder then skips.
     */
    public static AlertDialog.Builder createAlertDialogBuilderRes(Context context, int titleResId, int messageId){
        return createAlertDialogBuilder(context,titleResId > 0 ? context.getResources().getString(titleResId) : null,
                 messageId > 0 ? context.getResources().getString(messageId) : null);

    }

    public static Dialog showMessageDialog(Context activity, String title, String message) {
        return showDialog(activity, title, message, null,  null);
    }

    public static Dialog showMessageDialogRes(Context activity, int title, int message) {
        return showMessageDialog(activity, activity.getString(title), activity.getString(message));
    }


    public static Dialog showDialogWithResIds(Context activity, int titleResId, int messageResId, int positiveButtonResId, DialogInterface.OnDismissListener dismissListener) {
        return showDialog(activity, activity.getString(titleResId), activity.getString(messageResId), activity.getString(positiveButtonResId), dismissListener);
    }

    /**
     * Shows the dialog at once; the positive button has no click listener of its own, and back,
     * that button or a touch outside all close it, after which dismissListener runs if one was
     * given.
     */
    public static Dialog showDialog(Context activity,
                                    String title,
                                    String message,
                                    String positiveButtonText,
                                    DialogInterface.OnDismissListener dismissListener) {
        AlertDialog.Builder builder = createAlertDialogBuilder(activity, title, message);
        builder.setCancelable(true);
        builder.setPositiveButton(positiveButtonText, null);
        Dialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(dismissListener);
        return dialog;
    }

    /**
     * Tells the caller which button of the update dialog was pressed; each method is called only
     * after the dialog has been dismissed.
     */
    public interface DialogCallback {

        void onConfirm();

        void onCancel();
    }

    public static Dialog showUpdateDialogRes(Context activity, @StringRes int titleResId
            , int confirm, int cancel, DialogCallback dialogCallback) {
        return buildUpdateDialog(activity, activity.getString(titleResId), activity.getString(confirm), activity.getString(cancel), dialogCallback);
    }

    public static Dialog showUpdateDialogWithTitle(Context activity, String title
            , int confirm, int cancel, DialogCallback dialogCallback) {
        return buildUpdateDialog(activity, title, activity.getString(confirm), activity.getString(cancel), dialogCallback);
    }

    /**
     * Returns the dialog without showing it, so the caller must call show(); back presses and
     * outside touches are disabled, so only the buttons close it.
     */
    private static Dialog buildUpdateDialog(Context activity, String title
            , String confirm, String cancel, final DialogCallback dl) {
        final Dialog dialog = new Dialog(activity, R.style.FullScreenDialog);
        dialog.getWindow().getAttributes();

        dialog.setContentView(R.layout.update_dialog);
        // Width is 90% of the metrics width, multiplying before dividing so less is lost to
        // integer truncation: a width of 1080 gives 972.
        int mTargetWidth = DeviceUtil.getScreenWidth() * 9 /10;
        dialog.getWindow().setLayout(mTargetWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // set up text
        ((TextView) dialog.findViewById(R.id.alert_text)).setText(title);
        // A null or empty label hides that button instead of showing a blank one; the same rule
        // applies to confirm below.
        if (TextUtils.isEmpty (cancel)) {
            dialog.findViewById(R.id.cancel_btn).setVisibility(View.GONE);
        } else {
            ((Button) dialog.findViewById(R.id.cancel_btn)).setText(cancel);
        }
        if (TextUtils.isEmpty (confirm)) {
            dialog.findViewById(R.id.confirm_btn).setVisibility(View.GONE);
        } else {
            ((Button) dialog.findViewById(R.id.confirm_btn)).setText(confirm);
        }

        // One listener serves both buttons and tells them apart by view id; it dismisses first and
        // then notifies the callback, which may be null.
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.cancel_btn:
                        dialog.dismiss();
                        if (dl != null) {
                            dl.onCancel();
                        }
                        break;
                    case R.id.confirm_btn:
                        dialog.dismiss();
                        if (dl != null) {
                            dl.onConfirm();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // set listeners
        dialog.findViewById(R.id.cancel_btn).setOnClickListener(clickListener);
        dialog.findViewById(R.id.confirm_btn).setOnClickListener(clickListener);

        return dialog;
    }




}
