/*
 * Shows a centred confirm-or-cancel dialog and routes each choice to an OnExitCallback. That
 * callback is either the host activity, when it implements the interface, or one passed to
 * setCallback. Subclasses customise the dialog through protected hooks: init runs after the alert
 * text and both buttons are bound, and the three report methods run when the dialog is created and
 * when each button is pressed. Confirm also posts a CourseEvent on the app EventBus before calling
 * back, and both buttons close the dialog.
 */
package com.alvetro.niuwa.module.course.main.fragment;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.CourseEvent;

public class OnCourseExitFragment extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "OnCourseExitFragment";

    /**
     * Returns the fragment already added under this class's tag, or a new one if none is found.
     */
    public static OnCourseExitFragment findOrCreateFragment(FragmentManager fragmentManager) {
        OnCourseExitFragment fragment = (OnCourseExitFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment==null) {
            fragment = new OnCourseExitFragment();
        }
        return fragment;
    }

    private static final String FRAGMENT_TAG = OnCourseExitFragment.class.getCanonicalName();

    /**
     * Adds the fragment only when it is not yet added. commitAllowingStateLoss lets the
     * transaction run after the host has saved its state, and an IllegalStateException is logged
     * rather than thrown.
     */
    public void show(FragmentManager fragmentManager) {
        try {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (!isAdded()) {
                fragmentTransaction.add(this, FRAGMENT_TAG);
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (IllegalStateException e) {
            JlglLog.logErrorWithThrowable(TAG, "ise", e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called on each creation, including when the framework recreates the fragment, so the
        // tracking event can repeat.
        reportPhoneExitAmplitude();
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);
    }

    protected TextView mAlertText;

    protected Button mConfirm;

    protected Button mCancel;

    private View mRoot;

    protected void reportPhoneExitAmplitude(){}

    protected void reportConfirmAmplitude(){}

    protected void reportCancelAmplitude(){}

    @Override
    public void onStart() {
        super.onStart();
        int width;
        // In landscape the screen height is used, and in any other requested orientation the
        // screen width. Example of the integer arithmetic: a value of 1080 gives 1080 * 4 / 5 =
        // 864.
        if (getActivity() != null && getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            width = DeviceUtil.getScreenHeight() * 4 / 5;
        } else {
            width = DeviceUtil.getScreenWidth() * 4 / 5;
        }
        int height = LayoutParams.WRAP_CONTENT;

        getDialog().getWindow().setLayout(width, height);
        getDialog().getWindow().setGravity(Gravity.CENTER);
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.exit_course_notify_layout, container);
        initView();
        // initView must come first so that an overriding init can use mAlertText, mConfirm and
        // mCancel.
        init();
        mRoot.findViewById(R.id.cancel).setOnClickListener(this);
        mRoot.findViewById(R.id.confirm).setOnClickListener(this);
        return mRoot;
    }

    protected void init() {
    }

    private void initView() {
        mAlertText = (TextView) mRoot.findViewById(R.id.alert_text);
        mConfirm = (Button) mRoot.findViewById(R.id.confirm);
        mCancel = (Button) mRoot.findViewById(R.id.cancel);
    }
    
    private void cancelSubCourse() {
        // Posts a CourseEvent with code 4116. This happens only on the confirm path.
        EventBus.getInstance().post(new CourseEvent(4116));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                // The order is tracking, then the EventBus post, then the callback, then
                // dismissal. A null callback skips only the callback step.
                reportConfirmAmplitude();
                cancelSubCourse();
                if (mCallback != null) {
                    mCallback.confirmExit();
                }
                dismissAllowingStateLoss();
                break;
            case R.id.cancel:
                reportCancelAmplitude();
                if (mCallback != null) {
                    mCallback.cancel();
                }
                dismissAllowingStateLoss();
                break;
        }
    }

    private OnExitCallback mCallback;

    @Override
    public void onAttach(Activity activity) {
        // An activity that implements OnExitCallback replaces any callback set earlier through
        // setCallback.
        if (activity instanceof OnExitCallback) {
            mCallback = (OnExitCallback) activity;
        }
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the dialog keeps no reference to a detached activity. If the next activity
        // does not implement the interface, setCallback must be called again.
        mCallback = null;
    }

    public void setCallback(OnExitCallback callback) {
        this.mCallback = callback;
    }

    public interface OnExitCallback {
        void confirmExit();

        void cancel();
    }

}
