/*
 * Shows a blocking download progress bar that the back key, outside touches and cancellation
 * cannot close, so only code dismisses it. getInstance reuses a fragment found under its
 * class-name tag, showIfNotShown adds it once, and setProgress updates the bar while the fragment
 * is added and visible.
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
import com.alvetro.niuwa.common.widget.numberprogress.NumberProgressBar;

public class DownloadProgressDialog extends DialogFragment {
    private static final String TAG = "e";
    private static final String FRAGMENT_TAG = DownloadProgressDialog.class.getCanonicalName();
    private NumberProgressBar progressBar;
    private boolean showing = false;

    public static DownloadProgressDialog getInstance(FragmentManager fragmentManager) {
        Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            return new DownloadProgressDialog();
        } else {
            return (DownloadProgressDialog) fragment;
        }
    }

    public void showIfNotShown(FragmentManager fragmentManager) {
        try {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // showing is set after this check even when the add is skipped because the fragment is
            // already added, and it stays true until onDismiss.
            if (!showing && !isAdded()) {
                ft.add(this, FRAGMENT_TAG);
                ft.commit();
            }
            showing = true;
        } catch (IllegalStateException ise) {
            // Reached before showing is set, so a failed add leaves the flag false and a later
            // call can retry.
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
                    // Consuming the back key keeps it from the dialog's default handling, so back
                    // never closes it.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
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
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.download_progress_dialog_fragment_layout, container);
        progressBar = (NumberProgressBar)view.findViewById(R.id.download_progress);
        // The bar runs from 0 to 100, so setProgress expects a percentage.
        progressBar.setMax(100);
        return view;
    }

    public void setProgress(int progress) {
        // Updates sent before the fragment is added or while it is hidden are dropped, not stored;
        // a value sent before the add commits is not shown later.
        if (isAdded() && !isHidden()) {
            progressBar.setProgress(progress);
        }
    }
}
