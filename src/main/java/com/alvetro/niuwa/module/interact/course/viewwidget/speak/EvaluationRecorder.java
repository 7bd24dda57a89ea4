package com.alvetro.niuwa.module.interact.course.viewwidget.speak;

import com.alvetro.niuwa.logic.network.json.Pronunciation;

/**
 * A speech scorer that records the child and scores the recording against a text.
 */
public interface EvaluationRecorder {
    boolean isRunning();

    void startRecord(String evluateStr, String noramsName, Pronunciation pronunciation);

    void stopRecord();

    void release();

    void setCallBack(VoiceEvaluationWrapper.CallBack callback);

    void removeCallBack();

    String getWavePath();

    String geRecSuffix();
}
