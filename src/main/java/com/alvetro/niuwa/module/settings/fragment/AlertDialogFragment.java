/*
 * Shows a cancelable alert dialog with one string resource and, if asked, an alert icon.
 * findOrCreateFragment stores the text resource and icon flag in static fields and returns either
 * the fragment already added under the class tag or a new one. show adds it unless it is already
 * showing, and onCreateDialog reads the static fields when it inflates the layout. Because the
 * values are static, every instance shares them and the last findOrCreateFragment call decides
 * what any dialog built afterwards displays.
 */
package com.alvetro.niuwa.module.settings.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DeviceUtil;

public class AlertDialogFragment extends DialogFragment {

    private static final String TAG = "AlertDialogFragment";
    private static final String FRAGMENT_TAG = AlertDialogFragment.class.getCanonicalName();

    private boolean isShowing = false;
    private TextView mAlterText;
    /**
     * Static, so the value is not part of any instance's saved state: it is written by
     * findOrCreateFragment and read by onCreateDialog, and a dialog rebuilt later gets whatever
     * the field holds at that moment.
     */
    private static int mResId;
    private static boolean mDrId;

    public AlertDialogFragment() {}

    public static AlertDialogFragment findOrCreateFragment(FragmentManager fm, int resId, boolean drId) {
        mResId = resId;
        mDrId = drId;
        AlertDialogFragment frag = (AlertDialogFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        return frag == null ? new AlertDialogFragment() : frag;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        isShowing = false;
    }

    public void show(FragmentManager fm) {
        try {
            FragmentTransaction trans = fm.beginTransaction();
            // A commit runs asynchronously, so isAdded stays false until it executes; isShowing
            // covers that gap so two quick calls add only one fragment, and onDismiss clears it
            // again.
            if (!isShowing && !isAdded()) {
                trans.add(this, FRAGMENT_TAG);
                trans.commitAllowingStateLoss();
            }
            isShowing = true;
        } catch (IllegalStateException e) {
            JlglLog.logErrorWithThrowable(TAG, "ise", e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The width is eight ninths of the screen and is multiplied before dividing, so for 1080
        // px it is 8640 / 9 = 960 px; the height wraps the content.
        int dialogWidth = DeviceUtil.getScreenWidth() * 8 / 9;
        int dialogHeight = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog =  super.onCreateDialog(savedInstanceState);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.alert_dialog_layout, null);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        mAlterText = (TextView) dialog.findViewById(R.id.alert_text);
        mAlterText.setText(mResId);
        // The icon image is set only when the flag is true; otherwise the icon view keeps whatever
        // the layout gives it.
        if (mDrId) {
            ImageView imageView = (ImageView) dialog.findViewById(R.id.alert_icon);
            imageView.setImageResource(R.drawable.icon_alert);
        }
        return dialog;
    }
}
