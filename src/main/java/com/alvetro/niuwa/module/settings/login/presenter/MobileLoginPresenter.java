/*
 * Presenter for the mobile login screen that only sends analytics: reportMobileLoginView logs one
 * Mobile Login View event with string properties.
 */
package com.alvetro.niuwa.module.settings.login.presenter;

import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.module.settings.login.view.MobileLoginView;

import java.util.HashMap;
import java.util.Map;

public class MobileLoginPresenter extends BasePresenter<MobileLoginView> {

    public MobileLoginPresenter() {
    }

    public void reportMobileLoginView(boolean recorded, String loginType) {
        Map<String, Object> params = new HashMap<>();
        // The boolean becomes a string; for example, true and Password give HistoryRecord True and
        // Type Password.
        params.put("HistoryRecord", recorded ? "True" : "False");
        params.put("Type", loginType);
        AmplitudeTracker.getInstance().logEventWithProperties("Mobile Login View", params);
    }
}
