package com.alvetro.niuwa.module.onboading.callback;

import android.support.v4.app.Fragment;

/**
 * What an onboarding step asks of the activity hosting it: go on to the next step, or leave the
 * flow (onOK tells whether the flow reached its end).
 */
public interface IOnBoardingCallBack {

    void switchContent(Fragment to);

    void exitDirectly(boolean onOK);
}
