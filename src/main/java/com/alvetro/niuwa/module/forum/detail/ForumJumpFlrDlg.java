/*
 * Shows a full-width dialog anchored at the bottom, where the user types a floor number; the hint
 * shows the total set through setTotalFlr. Tapping the confirm button parses the text and calls
 * SortListener.onJumpFlr, and every click handled by mOnClickListener then dismisses the dialog.
 * show() adds the fragment under a fixed tag, guarded by isShowing, which onDismiss clears, so
 * repeated taps do not add it twice. Focusing the input requests the soft keyboard.
 */
package com.alvetro.niuwa.module.forum.detail;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.module.forum.detail.listener.SortListener;

public class ForumJumpFlrDlg extends DialogFragment {

    private static final String TAG = ForumJumpFlrDlg.class.getSimpleName();
    private static final String FRAGMENT_TAG = ForumJumpFlrDlg.class.getCanonicalName();

    /**
     * Returns the instance registered under FRAGMENT_TAG if the manager has one, otherwise a new
     * instance that is not yet added; call the setters on the result before show.
     */
    public static ForumJumpFlrDlg findOrCreateFragment(FragmentManager fragmentManager) {
        ForumJumpFlrDlg videoTabDialogFragment = (ForumJumpFlrDlg) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (videoTabDialogFragment == null) {
            videoTabDialogFragment = new ForumJumpFlrDlg();
        }
        return videoTabDialogFragment;
    }

    private SortListener listener;
    /**
     * Read only when the view is created, so setTotalFlr must come before the view is built for
     * the value to reach the hint.
     */
    private int totalFlr;
    private EditText jumpEditText;

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        isShowing = false;
    }

    public void setTotalFlr(int totalFlr) {
        this.totalFlr = totalFlr;
    }

    public void setListener(SortListener listener) {
        this.listener = listener;
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.reply_btn: {
                    if (listener != null) {
                        String content = jumpEditText.getText().toString();
                        try {
                            // Integer.valueOf accepts an optional sign, so "12" gives 12 and "-3"
                            // gives -3. Empty text, letters or a value beyond int range throw, and
                            // the floor is then reported as 0.
                            int flr = Integer.valueOf(content);
                            listener.onJumpFlr(flr);
                        }catch (Exception e) {
                            listener.onJumpFlr(0);
                        }
                    }
                }
                break;
                default:
                    break;
            }
            // Runs for every click routed here, even when no listener is set.
            dismissAllowingStateLoss();
        }
    };

    private boolean isShowing = false;

    /**
     * isShowing is set even when nothing is added, so a second call made before the first
     * transaction executes, while isAdded is still false, does not add the fragment again. An
     * IllegalStateException from the transaction is logged and the dialog is not shown.
     */
    public void show(FragmentManager fragmentManager) {
        try {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            if (!isShowing && !isAdded()) {
                    fragmentTransaction.add(this, FRAGMENT_TAG);
                    fragmentTransaction.commitAllowingStateLoss();
            }
            isShowing = true;
        } catch (IllegalStateException e) {
            JlglLog.logErrorWithThrowable(TAG, "ise", e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.FullScreenBottomUpTransDialogStyle);
    }

    /**
     * Sizing happens in onStart because the dialog window exists only after onCreateDialog; the
     * width is the full screen width and the height wraps the content.
     */
    @Override
    public void onStart() {
        super.onStart();
        int width = DeviceUtil.getScreenWidth();
        getDialog().getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        getDialog().setCanceledOnTouchOutside(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().getAttributes().windowAnimations = R.style.FullScreenBottomUpTransDialogStyle;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.forum_jump_flr_dlg_layout, container);

        View replyBtn = root.findViewById(R.id.reply_btn);
        replyBtn.setOnClickListener(mOnClickListener);
        jumpEditText = (EditText) root.findViewById(R.id.flr_et);
        jumpEditText.setFocusableInTouchMode(true);
        jumpEditText.setHint("楼层数 (" + "共" + this.totalFlr + "楼)");
        // The keyboard request fires both when focus is gained and when it is lost. It is posted
        // so it runs after the current event, and it is skipped once the fragment is detached from
        // its activity.
        jumpEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                jumpEditText.post(new Runnable() {

                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(jumpEditText, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                });
            }
        });

        return root;
    }
}
