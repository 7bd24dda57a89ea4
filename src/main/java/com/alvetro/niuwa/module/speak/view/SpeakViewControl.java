/*
 * Keeps the SpeakViewUI it was built with, the callback passed to setInteractListener, and a
 * detached flag that onDetach sets. getCurrentSaveAudioFilePath returns an empty string.
 */
package com.alvetro.niuwa.module.speak.view;

import android.content.Context;

import com.alvetro.log.JlglLog;

public class SpeakViewControl {
    public static final String TAG = "SpeakViewControl";
    private final SpeakViewUI mSpeakViewUI;
    private SpeakViewWidget.CallBack mCallBack;

    private float mScoreFloat;
    private int mScoreInt;
    private Context mContext;

    private static final int MAX_RECORD_DUR = 60000;
    private long mRecDuration = MAX_RECORD_DUR;
    /**
     * Package-private; set once by onDetach, and nothing here resets it.
     */
    boolean isDetached = false;

    public SpeakViewControl(Context context, SpeakViewUI speakUI) {
        mContext = context;
        mSpeakViewUI = speakUI;
    }

    public void setInteractListener(SpeakViewWidget.CallBack callBack) {
        mCallBack = callBack;
    }

    public void onDetach() {
        JlglLog.logDebug(TAG, "[onDetach]");
        isDetached = true;
    }

    /**
     * Returns an empty string, which ParentSpeakWidget passes to the callback when the avatar is
     * tapped.
     */
    public String getCurrentSaveAudioFilePath() {
        return "";
    }
}
