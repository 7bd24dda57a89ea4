/*
 * Shows a modal, fixed-width skip-course dialog whose host activity must implement SkipCallback
 * and receives the user's choice. Callers get the instance through findOrCreateFragment, can set
 * the message with setContent before or after the view exists, then call show, which adds the
 * fragment under FRAGMENT_TAG. The isShowing flag is set by show and cleared in onDismiss so that
 * repeated show calls add the fragment only once. Both buttons dismiss the dialog and then call
 * back into the activity. The back key is passed on to the activity's onBackPressed instead of
 * closing the dialog.
 */
package com.alvetro.niuwa.module.write.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DensityUtils;

import java.lang.ref.WeakReference;

/**
 * 跳过课程对话框
 */
public class SkipDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final String TAG = SkipDialogFragment.class.getSimpleName();

    /**
     * The same tag is used to look the fragment up and to add it, so findOrCreateFragment returns
     * the instance that show attached.
     */
    private static final String FRAGMENT_TAG = SkipDialogFragment.class.getCanonicalName();

    /**
     * Held weakly so the dialog does not keep its host activity reachable, and every use checks
     * for a cleared reference.
     */
    private WeakReference<SkipCallback> mSkipCallback;

    private String mContent;

    private TextView mSkipInfo;

    /**
     * Set as soon as show is requested, before the asynchronous commit makes isAdded true, so a
     * second quick show call adds nothing.
     */
    private boolean isShowing = false;

    /**
     * Returns the fragment already registered with this manager if there is one, otherwise a fresh
     * instance that is not yet added.
     */
    public static SkipDialogFragment findOrCreateFragment(FragmentManager fragmentManager) {
        SkipDialogFragment fragment = (SkipDialogFragment) fragmentManager.findFragmentByTag
                (FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new SkipDialogFragment();
        }
        return fragment;
    }

    public void show(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return;
        }
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Both checks are needed: isAdded alone stays false until the scheduled commit runs,
            // and isShowing alone would stay set after the fragment was dismissed and removed.
            if (!isShowing && !isAdded()) {
                transaction.add(this, FRAGMENT_TAG);
                // Allowing state loss lets the dialog be requested even after the activity saved
                // its state; an IllegalStateException is still logged and swallowed.
                transaction.commitAllowingStateLoss();
            }
            isShowing = true;
        } catch (IllegalStateException ise) {
            JlglLog.logErrorWithThrowable(TAG, "ise", ise);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing the flag lets the same instance be shown again later.
        isShowing = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FullScreenDialog);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement SkipCallback fails at attach time with a
        // RuntimeException, so the callback is available whenever the activity is alive.
        if (activity instanceof SkipCallback) {
            mSkipCallback = new WeakReference<>((SkipCallback) activity);
        } else {
            throw new RuntimeException("No SkipCallback found.");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // 280 dp is turned into pixels for the current screen density, and the height follows
            // the content.
            int width = DensityUtils.dp2px(280.0F);
            // set the dialog size here
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    // Only the back key is consumed (returns true) and handed to the activity; all
                    // other keys return false and keep their normal handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (getActivity() != null) {
                            getActivity().onBackPressed();
                        }
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Together with the key listener above, the dialog can only be closed by one of its two
        // buttons or by the activity's back handling.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
    Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.skip_dialog_fragment_layout, container);
        mSkipInfo = (TextView) root.findViewById(R.id.skip_infos);
        // Null or empty content falls back to the default skip message string.
        mSkipInfo.setText(TextUtils.isEmpty(mContent)? getActivity().getString(R.string.skip_sub_course_info) : mContent);
        root.findViewById(R.id.skip_btn).setOnClickListener(this);
        root.findViewById(R.id.skip_cancel_btn).setOnClickListener(this);
        return root;
    }

    /**
     * Stores the text for onCreateView and, if the view already exists, updates it at once;
     * returns this so calls can be chained before show.
     */
    public SkipDialogFragment setContent(String content) {
        this.mContent = content;
        if (mSkipInfo != null) {
            mSkipInfo.setText(TextUtils.isEmpty(content) ? mSkipInfo.getResources().getString(R.string.skip_sub_course_info) : content);
        }
        return this;
    }

    /**
     * Clears any custom text so the default resource message is shown.
     */
    public SkipDialogFragment setDefaultContent() {
        return setContent("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skip_btn: // 跳过该课程
                // The dialog is dismissed before the callback runs, so the activity handles the
                // choice with the dialog already closing.
                dismissAllowingStateLoss();
                // Nothing is called back if the activity has been collected.
                if (mSkipCallback != null && mSkipCallback.get() != null) {
                    mSkipCallback.get().doSkipCourse();
                }
                break;
            case R.id.skip_cancel_btn: // 继续学习课程
                dismissAllowingStateLoss();
                if (mSkipCallback != null && mSkipCallback.get() != null) {
                    mSkipCallback.get().proceedCourse();
                }
                break;
            default:
                break;
        }
    }
}
