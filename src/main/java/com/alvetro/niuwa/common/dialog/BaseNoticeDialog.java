/*
 * Provides a notice dialog with one message and confirm and cancel buttons, as a DialogFragment
 * that subclasses reuse by supplying the message string and their own showDialog. Callers set the
 * click, cancel and outside-touch options before the dialog is shown: the click listener is bound
 * in onCreateView, and the cancel listener and outside-touch flag are applied in onStart.
 * Subclasses set the showing flag when they add the fragment, and onDismiss clears it.
 */
package com.alvetro.niuwa.common.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DeviceUtil;

public abstract class BaseNoticeDialog extends DialogFragment {
    protected TextView messageText;
    protected TextView confirmButton;
    protected TextView cancelButton;
    private View.OnClickListener buttonClickListener;
    private DialogInterface.OnCancelListener cancelListener;
    /**
     * Guards subclasses against adding the same fragment twice before the first add commits.
     */
    protected boolean showing = false;
    protected boolean cancelableOnTouchOutside = true;

    public void setCancelableOnTouchOutside(boolean cancelableOnTouchOutside) {
        this.cancelableOnTouchOutside = cancelableOnTouchOutside;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        showing = false;
    }

    public boolean isShowing() {
        return showing;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only an explicit portrait request takes 90% of screen width; any other requested
        // orientation takes 80% of screen height. For example, a 1080-pixel width gives 972, and a
        // 1080-pixel height gives 864.
        int width = getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? 9 * DeviceUtil.getScreenWidth() / 10 : 4 * DeviceUtil.getScreenHeight() / 5;
        getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setGravity(Gravity.CENTER);

        // Applied on each start, so a changed flag or listener takes effect the next time the
        // dialog starts.
        getDialog().setCanceledOnTouchOutside(cancelableOnTouchOutside);
        getDialog().setOnCancelListener(cancelListener);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.windowAnimations = R.style.FullScreenDialog;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_none_wifi_notify, container);
        messageText = (TextView) view.findViewById(R.id.alert_text);
        messageText.setText(getMessageResId());

        confirmButton = (TextView) view.findViewById(R.id.play_btn);
        confirmButton.setText(getConfirmTextResId());

        cancelButton = (TextView) view.findViewById(R.id.cancel_btn);
        cancelButton.setText(getCancelTextResId());

        // Both buttons share one listener, which tells them apart by view id; with none set, this
        // class gives the buttons no click handler.
        if (buttonClickListener != null){
            view.findViewById(R.id.play_btn).setOnClickListener(buttonClickListener);
            view.findViewById(R.id.cancel_btn).setOnClickListener(buttonClickListener);
        }
        return view;
    }

    public void setButtonClickListener(View.OnClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    public void setCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public abstract void showDialog(FragmentManager fragmentManager);

    protected abstract int getMessageResId();

    protected int getConfirmTextResId() {
        return R.string.confirm;
    }

    protected int getCancelTextResId() {
        return R.string.cancel;
    }
}
