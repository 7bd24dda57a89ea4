/*
 * A dismissible notice dialog that shows one fixed inflated layout at 8/9 of the screen width and
 * 300 dp tall. Callers get an instance from findOrCreateFragment and then call show.
 * findOrCreateFragment reuses an instance already registered under the class's canonical name. In
 * show, the isShowing flag (cleared in onDismiss) and isAdded keep a second add transaction from
 * being committed while one is pending or visible. It closes through the close image, a tap
 * outside, or cancel.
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

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DensityUtils;
import com.alvetro.niuwa.common.util.DeviceUtil;

public class SimpleNotifyDialgFragment extends DialogFragment implements View.OnClickListener {
    private static final String TAG = SimpleNotifyDialgFragment.class.getSimpleName();
    private static final String FRAGMENT_TAG = SimpleNotifyDialgFragment.class.getCanonicalName();
    /**
     * Set as soon as show runs, before the asynchronous commit executes, so a second show in the
     * same frame does not add again; only onDismiss resets it.
     */
    private boolean isShowing = false;

    /**
     * Looks up by the same tag that show adds with, so an existing instance is reused rather than
     * duplicated; otherwise a new, unshown instance is returned.
     */
    public static SimpleNotifyDialgFragment findOrCreateFragment(FragmentManager fragmentManager) {
        SimpleNotifyDialgFragment fragment = (SimpleNotifyDialgFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);

        return null == fragment ? new SimpleNotifyDialgFragment() : fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        isShowing = false;
    }

    public void show(FragmentManager fragmentManager) {
        try {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // isAdded stays false until the commit actually executes, which is why the flag is
            // checked as well.
            if (!isShowing && !isAdded()) {
                ft.add(this, FRAGMENT_TAG);
                // Allowing state loss lets the commit run after onSaveInstanceState without
                // throwing, at the cost of the add not surviving a restore.
                ft.commitAllowingStateLoss();
            }
            isShowing = true;
        } catch (IllegalStateException ex) {
            JlglLog.logErrorWithThrowable(TAG, "ise", ex);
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

        // Sizing happens in onStart because the dialog window exists only after onCreateDialog.
        // Multiplication runs before integer division, so a 1080 px screen gives 1080*8/9 = 960
        // px.
        int width = DeviceUtil.getScreenWidth() * 8 / 9;
        int height = DensityUtils.dp2px(300.0F);
        getDialog().getWindow().setLayout(width, height);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Inflated with no root, so the layout params come from the setContentView call below.
        View content = LayoutInflater.from(getActivity()).inflate(R.layout.wechat_subscribe_layout, null);
        dialog.setContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        content.findViewById(R.id.message_close_img).setOnClickListener(this);

        return dialog;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The close image is the only view wired to this listener.
        if (id == R.id.message_close_img) {
            dismiss();
        }
    }
}
