/*
 * Reuses the exit dialog of OnCourseExitFragment with fixed alert and button texts, and fills in
 * its three tracking hooks with AmplitudeTracker events: one when the dialog is created and one
 * for each button.
 */
package com.alvetro.niuwa.module.course.main.fragment;

import android.support.v4.app.FragmentManager;

import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;

import java.util.HashMap;
import java.util.Map;

public class MobilePhoneExitFragment extends OnCourseExitFragment {

    public static final String FRAGMENT_TAG = MobilePhoneExitFragment.class.getCanonicalName();

    /**
     * Looks up an existing instance by this class's own tag before creating a new
     * MobilePhoneExitFragment.
     */
    public static OnCourseExitFragment findOrCreateFragment(FragmentManager fm) {
        OnCourseExitFragment f = (OnCourseExitFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (f == null) {
            f = new MobilePhoneExitFragment();
        }
        return f;
    }

    @Override
    protected void init() {
        // The base class binds the views before calling init, so the inherited fields are non-null
        // here. The confirm button gets the first label and the cancel button the second, while
        // the callbacks still follow the button ids.
        super.init();
        this.mAlertText.setText("输入的号码已经存在，是否去登录？");
        this.mConfirm.setText("取消");
        this.mCancel.setText("登录");
    }

    @Override
    protected void reportPhoneExitAmplitude() {
        AmplitudeTracker.getInstance().logEvent("Moblie Exist Dialog");
    }

    /**
     * Confirm and cancel log the same event name and differ only in the State property, "true" or
     * "false".
     */
    @Override
    protected void reportConfirmAmplitude() {
        Map<String, Object> props = new HashMap<>();
        props.put("State", "true");
        AmplitudeTracker.getInstance().logEventWithProperties("Moblie Exist Click", props);
    }

    @Override
    protected void reportCancelAmplitude() {
        Map<String, Object> props = new HashMap<>();
        props.put("State", "false");
        AmplitudeTracker.getInstance().logEventWithProperties("Moblie Exist Click", props);
    }
}
