/*
 * Shows a dialog that either sends the user to the system Settings screen or cancels, then
 * dismisses itself and notifies an optional callback. getInstance reuses a fragment found under
 * its class-name tag, and showIfNotShown adds it at most once, using the addPending flag that
 * onDismiss clears. Unlike the other dialogs here, the back key and outside touches can cancel it,
 * and in that case no callback runs.
 */
package com.alvetro.niuwa.common.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;

public class PermissionSettingDialog extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "i";
    private static final String FRAGMENT_TAG = PermissionSettingDialog.class.getCanonicalName();
    private View contentView;
    private OnPermissionClickListener callback;
    /**
     * Prevents a second add when showIfNotShown is called again before the first commit has run.
     */
    private boolean addPending;

    public static PermissionSettingDialog getInstance(FragmentManager fragmentManager) {
        Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            return new PermissionSettingDialog();
        } else {
            return (PermissionSettingDialog) fragment;
        }
    }

    public void showIfNotShown(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return;
        }
        try {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // Guarded by isAdded, which turns true once the commit executes, and by a pending flag
            // kept until the dialog is dismissed.
            if (!isAdded() && !addPending) {
                ft.add(this, FRAGMENT_TAG);
                ft.commit();
                addPending = true;
            }
        } catch (IllegalStateException ise) {
            // On IllegalStateException addPending is not set, so a later call can retry the add.
            JlglLog.logErrorWithThrowable(TAG, "ise", ise);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.dialog_setting_permission, container);
        // Listeners are bound right after inflation, because contentView is only set here.
        bindClickListeners();
        return contentView;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    private void bindClickListeners() {
        TextView cancel = (TextView) contentView.findViewById(R.id.cancel_btn);
        cancel.setOnClickListener(this);
        contentView.findViewById(R.id.go_setting).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel takes only the shared steps below: dismissal and the callback.
        if (id == R.id.cancel_btn) {

        } else if (id == R.id.go_setting) {
            // ACTION_SETTINGS opens the general system Settings screen, not this app's own details
            // page.
            Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
            startActivity(intent);
        }
        // dismissAllowingStateLoss does not throw if the click arrives after the activity saved
        // its state; the callback runs after dismissal is requested, whichever button was pressed.
        dismissAllowingStateLoss();
        if (callback != null) {
            callback.onClick();
        }
    }

    public void setCallback(OnPermissionClickListener callback) {
        this.callback = callback;
    }

    public interface OnPermissionClickListener {
        void onClick();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing addPending lets a later showIfNotShown show the same instance again.
        addPending = false;
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            try {
                Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG);
                if (fragment != null) {
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    if (fragmentTransaction != null) {
                        fragmentTransaction.remove(fragment);
                    }
                }
            } catch (Exception e) {

            }
        }
    }
}
