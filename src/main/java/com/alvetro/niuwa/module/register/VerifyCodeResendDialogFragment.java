/*
 * A bottom-anchored, full-width dialog that offers to resend the verification code or cancel. It
 * gets the phone number from its arguments, set by findOrCreateFragment, and calls back the host
 * activity through HandleVerifyCodeResend, so the host must implement that interface. Both buttons
 * dismiss the dialog after acting.
 */
package com.alvetro.niuwa.module.register;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DeviceUtil;

public class VerifyCodeResendDialogFragment extends DialogFragment {
    public static final String TAG = "VerifyCodeResendDialogFragment";
    private static final String FRAGMENT_TAG = VerifyCodeResendDialogFragment.class.getCanonicalName();

    public static String KEY_PHONE = "KEY_PHONE";
    View mResendBtn;
    View mCancelBtn;
    HandleVerifyCodeResend mResendInterface;

    String mPhone;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throws ClassCastException if the host activity does not implement
        // HandleVerifyCodeResend.
        mResendInterface = (HandleVerifyCodeResend) activity;
    }

    public static VerifyCodeResendDialogFragment findOrCreateFragment(FragmentManager fm, String phone) {
        // Returns the fragment already registered under FRAGMENT_TAG when there is one, keeping
        // its original arguments; otherwise it creates one holding the phone number.
        VerifyCodeResendDialogFragment dialogFragment = (VerifyCodeResendDialogFragment) fm.findFragmentByTag(FRAGMENT_TAG);

        if (dialogFragment == null) {
            dialogFragment = new VerifyCodeResendDialogFragment();
            Bundle args = new Bundle();
            args.putString(VerifyCodeResendDialogFragment.KEY_PHONE, phone);
            dialogFragment.setArguments(args);
        }

        return dialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenDialog);
        // Requires arguments, so the fragment should be built through findOrCreateFragment; a
        // fragment with no arguments fails here.
        mPhone = getArguments().getString(KEY_PHONE);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs after super.onStart has shown the dialog, then stretches its window to screen width
        // and pins it to the bottom edge.
        int width = DeviceUtil.getScreenWidth();
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }

        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // Sets the enter and exit animation style of the dialog window.
        dialog.getWindow().getAttributes().windowAnimations = R.style.FullScreenBottomUpTransDialogStyle;

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_verify_code_resend, container, false);

        mResendBtn = v.findViewById(R.id.resend);
        mCancelBtn = v.findViewById(R.id.cancel);

        mResendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host's resend() sends the request; the dialog then closes whatever the
                // request's outcome.
                mResendInterface.resend();

                if (VerifyCodeResendDialogFragment.this.isAdded()) {
                    // dismissAllowingStateLoss lets the dismissal proceed even after the host has
                    // saved its state.
                    VerifyCodeResendDialogFragment.this.dismissAllowingStateLoss();
                }
            }
        });

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VerifyCodeResendDialogFragment.this.isAdded()) {
                    VerifyCodeResendDialogFragment.this.dismissAllowingStateLoss();
                }
            }
        });

        return v;
    }

    public interface HandleVerifyCodeResend {
        void resend();
    }
}
