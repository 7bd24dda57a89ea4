/*
 * A native game screen for Guavatar. It logs a "Guavatar Entry" event when created, with a State
 * property only when the intent has a non-empty status extra. When destroyed, it ends the
 * Cocos2d-x process after the normal teardown, and its killProcess only logs a line.
 */
package com.alvetro.niuwa.module.game;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;

public class SuperGuavatarActivity extends NativeGameActivity {

    public static String GUAVATAR_AMPLITUDE_STATUS = "guavatar_status";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Logged before super.onCreate, so the entry is recorded even if the rest of creation
        // fails.
        reportStatus();
        super.onCreate(savedInstanceState);
    }

    public void reportStatus() {
        String status = getIntent().getStringExtra(GUAVATAR_AMPLITUDE_STATUS);

        Map<String, Object> properties = new HashMap<>();

        if (!TextUtils.isEmpty(status)) {
            properties.put("State", status);
        }

        AmplitudeTracker.getInstance().logEventWithProperties("Guavatar Entry", properties);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy, so the superclass cleanup finishes before the process is
        // ended.
        Cocos2dxHelper.terminateProcess();
    }

    @Override
    protected void killProcess() {
        // Replaces the inherited behaviour with only a log line; the process ends from onDestroy
        // instead.
        JlglLog.logInfo(TAG, "if guvatar delay kill process");
    }

}
