/*
 * Shows a blocking loading indicator that touches and cancellation cannot close, while the back
 * key is passed on to the hosting activity. getInstance reuses a fragment found under its
 * class-name tag, showIfNotShown adds it once and marks it showing, and onDismiss clears the flag
 * so it can be shown again.
 */
package com.alvetro.niuwa.common.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;

public class ProgressDialog extends DialogFragment {
    private static final String TAG = "h";
    private static final String FRAGMENT_TAG = ProgressDialog.class.getCanonicalName();
    private boolean showing = false;

    public static ProgressDialog getInstance(FragmentManager fragmentManager) {
        Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            return new ProgressDialog();
        } else {
            return (ProgressDialog) fragment;
        }
    }

    /**
     * A null FragmentManager returns at once without changing showing.
     */
    public void showIfNotShown(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return;
        }
        try {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (!showing && !isAdded()) {
                ft.add(this, FRAGMENT_TAG);
                ft.commit();
            }
            // Set whether or not the add ran, so a call while already added still marks it
            // showing; a thrown IllegalStateException skips this line.
            showing = true;
        } catch (IllegalStateException ise) {
            JlglLog.logErrorWithThrowable(TAG, "ise", ise);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        showing = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // The back key is consumed here and forwarded to the activity's onBackPressed,
                    // so the activity decides what back means while this dialog is up; with no
                    // activity, nothing happens.
                    if (keyCode == KeyEvent.KEYCODE_BACK){
                        if (getActivity() != null) {
                            getActivity().onBackPressed();
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Neither back-cancel nor outside touches close the dialog, so closing it is left to code.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.progress_dialog_fragment_layout, container);
        return view;
    }
}
