/*
 * Full-screen dialog that shows an optional progress ring and closes itself 3000 ms after its view
 * is created, then notifies a listener once. The show method adds the fragment only once. A flag
 * that is cleared on dismiss also blocks repeat adds before the commit has run. The window is
 * created unfocusable, and focus is given back in onStart only after the immersive flags have been
 * applied. The back key is forwarded to the host activity, and the dialog is never cancelled by
 * the user. Pending timers are cleared in onDestroy.
 */
package com.alvetro.niuwa.module.unit.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.widget.circleprogressbar.CircleProgressBar;

public class CourseFinishAnimDlg extends DialogFragment {

    private static final String TAG = CourseFinishAnimDlg.class.getSimpleName();
    private static final String FRAGMENT_TAG = CourseFinishAnimDlg.class.getCanonicalName();

    public interface IDismissListener {
        void onDismiss();
    }

    private CircleProgressBar mProgressBar;
    private final Handler mHandler = new Handler();
    /**
     * Set as soon as an add is requested, because isAdded() stays false until the commit executes,
     * so two quick calls would otherwise add the fragment twice.
     */
    private boolean isShowing = false;
    /**
     * Read only in onCreateView, so setShowProgress must be called before the view is created to
     * have any effect.
     */
    private boolean showProgress = true;

    public static CourseFinishAnimDlg findOrCreateFragment(FragmentManager fm) {
        CourseFinishAnimDlg fragment = (CourseFinishAnimDlg) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new CourseFinishAnimDlg();
        }
        return fragment;
    }

    public void show(FragmentManager fm) {
        if (fm == null) {
            return;
        }
        try {
            FragmentTransaction transaction = fm.beginTransaction();
            if (!isShowing && !isAdded()) {
                transaction.add(this, FRAGMENT_TAG);
                // The state-loss commit lets show be called after the host has saved its state. An
                // IllegalStateException from the transaction is logged rather than thrown.
                transaction.commitAllowingStateLoss();
            }
            isShowing = true;
        } catch (IllegalStateException ise) {
            JlglLog.logErrorWithThrowable(TAG, "ise", ise);
        }
    }

    private IDismissListener mIDismissListener;

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        isShowing = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        Window win = dialog.getWindow();
        if (win == null) {
            return;
        }
        win.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Consumes the back key and hands it to the activity, so the back press acts on the screen
        // behind while the dialog stays up until its timer fires.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                    return true;
                }
                return false;
            }
        });
        if (DeviceUtil.isImmersive(getActivity())) {
            DeviceUtil.setImmersiveFlags(dialog.getWindow());
        }
        // Undoes the unfocusable flag set in onCreateDialog, after the immersive flags have been
        // copied onto the window.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            // The window starts unfocusable so that showing it does not take focus before onStart
            // has set the immersive flags.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        dialog.setCancelable(false);
        // Keep the dialog open when touching outside of it
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.coure_finish_anim_dlg_layout, container);
        mProgressBar = (CircleProgressBar) root.findViewById(R.id.loading_progress);
        mProgressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        // Example: with the view created at time t, the dialog dismisses at t + 3000 ms. The
        // listener runs once and is then set to null, so a second firing cannot call it again.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHandler.removeCallbacks(this);
                dismissAllowingStateLoss();
                if (mIDismissListener != null) {
                    mIDismissListener.onDismiss();
                    mIDismissListener = null;
                }

            }
        }, 3000);

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending auto-dismiss, so it cannot run against a destroyed fragment.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void setIDismissListener(IDismissListener iDismissListener) {
        this.mIDismissListener = iDismissListener;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }
}
