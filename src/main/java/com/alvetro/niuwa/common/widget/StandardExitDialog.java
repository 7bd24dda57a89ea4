/*
 * A confirm-or-cancel dialog fragment in full-screen style, with a title, a message and two
 * buttons whose texts come from optional arguments. getInstance and showIfAbsent reuse and
 * register one instance per FragmentManager under the class's canonical name. onCreate reads the
 * arguments and records a screen dimension; onStart sets the window to four fifths of it and
 * centres it. onCreateView inflates the layout, fills in the texts and binds the clicks. Either
 * button runs an overridable hook, then the weakly held Callback, then dismisses the dialog.
 */
package com.alvetro.niuwa.common.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DeviceUtil;

import java.lang.ref.WeakReference;

public class StandardExitDialog extends DialogFragment implements View.OnClickListener {

    private static final String TAG = "h";

    private static final String FRAGMENT_TAG = StandardExitDialog.class.getCanonicalName();

    /**
     * Read in onStart, so a change made after the dialog has started takes effect only on the next
     * onStart.
     */
    private Boolean cancelable = true;
    /**
     * When true, a back press or an outside touch behaves like tapping the cancel button.
     */
    private boolean cancelOnDismiss;
    private View rootView;
    private String title;
    private TextView titleText;
    private String message;
    protected TextView messageText;
    private String confirmText;
    protected Button confirmButton;
    private String cancelText;
    protected Button cancelButton;

    /**
     * The dialog holds the callback only weakly; once it has been collected, clicks still dismiss
     * the dialog but notify no one.
     */
    private WeakReference<Callback> listener;

    /**
     * Set in onCreate from the screen height when the activity requests landscape and from the
     * screen width otherwise; onStart uses four fifths of it as the window width.
     */
    private int screenWidth;

    public static StandardExitDialog getInstance(FragmentManager fm) {
        Fragment fragment = fm.findFragmentByTag(FRAGMENT_TAG);
        StandardExitDialog dialog = (StandardExitDialog) fragment;
        if (dialog == null) {
            dialog = new StandardExitDialog();
        }

        return dialog;
    }

    public void showIfAbsent(FragmentManager fm) {
        try {
            FragmentTransaction transaction = fm.beginTransaction();
            if (!isAdded()) {
                transaction.add(this, FRAGMENT_TAG);
                transaction.commit();
            }
        } catch (IllegalStateException ise) {
            JlglLog.logErrorWithThrowable(TAG, "ise", ise);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prepareState();
        readArguments();
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);
        // Compares the requested orientation with SCREEN_ORIENTATION_LANDSCAPE only, so any other
        // requested value takes the screen-width branch.
        if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            screenWidth = DeviceUtil.getScreenHeight();
        } else {
            screenWidth = DeviceUtil.getScreenWidth();
        }
    }

    /**
     * Without a bundle all four texts stay null, and populateViews keeps the layout's own texts;
     * the keys must match exactly, including "CANCLE_TEXT".
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        title = bundle.getString("ALERT_TITLE_TEXT");
        message = bundle.getString("ALERT_TEXT");
        confirmText = bundle.getString("CONFIRM_TEXT");
        cancelText = bundle.getString("CANCLE_TEXT");
    }

    @Override
    public void onStart() {
        super.onStart();
        int width = screenWidth;
        if (getActivity() != null && getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // Integer arithmetic multiplying before dividing, for example 1080 * 4 / 5 = 864
            // pixels.
            width = screenWidth * 4 / 5;
        } else {
            width = screenWidth * 4 / 5;
        }
        JlglLog.logDebug(TAG, "width: " + width);
        // The width is fixed while the height follows the content.
        getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setGravity(Gravity.CENTER);
        getDialog().setCanceledOnTouchOutside(cancelable);
        // With cancelOnDismiss, back or an outside touch behaves like tapping the cancel button:
        // onCancelClicked, the callback's onCancel and the dismiss all run.
        getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelOnDismiss && cancelButton != null) {
                    cancelButton.performClick();
                }
            }
        });
    }

    public void setCanceledOnTouchOutside(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setCancelOnDismiss(boolean cancelOnDismiss) {
        this.cancelOnDismiss = cancelOnDismiss;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_standardexitfragment, container);
        findViews();
        populateViews();
        bindClickListeners();
        return rootView;
    }

    /**
     * A null or empty value leaves that view's layout text in place.
     */
    private void populateViews() {
        if (!TextUtils.isEmpty(message)) {
            messageText.setText(message);
        }

        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }

        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }

        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
    }

    /**
     * Protected so a subclass can bind the buttons differently.
     */
    protected void bindClickListeners() {
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void findViews() {
        titleText = (TextView) rootView.findViewById(R.id.title);
        messageText = (TextView) rootView.findViewById(R.id.alert_text);
        confirmButton = (Button) rootView.findViewById(R.id.confirm_button);
        cancelButton = (Button) rootView.findViewById(R.id.cancel_button);
    }

    /**
     * For each button the order is: subclass hook, then callback, then dismiss.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_button:
                onConfirmClicked();
                if (listener != null && listener.get() != null) {
                    listener.get().onConfirm();
                }
                dismissAllowingStateLoss();
                break;
            case R.id.cancel_button:
                onCancelClicked();
                if (listener != null && listener.get() != null) {
                    listener.get().onCancel();
                }
                dismissAllowingStateLoss();
                break;

            default:
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Each call replaces the previous callback; the caller must keep its own strong reference, or
     * the callback may be collected before a click.
     */
    public void setCallback(Callback callback) {
        listener = new WeakReference<Callback>(callback);
    }

    private void prepareState() {
    }

    /**
     * Empty hooks for subclasses, run before the callback is notified.
     */
    protected void onConfirmClicked() {
    }

    protected void onCancelClicked() {
    }

    public interface Callback {
        void onConfirm();

        void onCancel();
    }
}
