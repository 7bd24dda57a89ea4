/*
 * Wraps the AIRecorder so a caller can record to a named WAV file and get recorder events through
 * its own CallBack. The constructor creates the recorder. startRecordByChiShen builds the file
 * path and starts recording. The AIRecorder events arrive in recorderCallback, which passes each
 * one on to mCallBack if one is set. releaseRes stops the recorder and drops it, so any start or
 * stop call after it does nothing.
 */
package com.alvetro.niuwa.module.interact.course.viewwidget.speak;

import android.content.Context;

import com.chivox.android.AIRecorder;
import com.alvetro.log.JlglLog;

public class CommonRecorderWraper {
    public static final String TAG = CommonRecorderWraper.class.getSimpleName();
    private AIRecorder recorder = null;
    private Context mContext;
    public CallBack mCallBack;
    private String mWavePath;

    public CommonRecorderWraper(Context context) {
        mContext = context;
        if(recorder == null)
            recorder = new AIRecorder(mContext);
    }

    /**
     * Each event is forwarded only while mCallBack is non-null, so events that arrive after
     * releaseRes has cleared the listener are silently dropped.
     */
    AIRecorder.Callback recorderCallback = new AIRecorder.Callback() {
        @Override
        public void onData(byte[] data, int size) {
            if(mCallBack != null)
                mCallBack.onRecData(data, size);
        }

        @Override
        public void onError() {
            if(mCallBack != null)
                mCallBack.onRecError();
        }

        @Override
        public void onStarted() {
            JlglLog.debug(TAG, "onStarted");
            if (mCallBack != null)
                mCallBack.onRecStarted();
        }

        @Override
        public void onStopped() {
            JlglLog.debug(TAG, "engine stopped");
            if (mCallBack != null)
                mCallBack.onRecStopped();
        }
    };

    public interface CallBack {
        void onRecStopped();
        void onRecError();
        void onRecData(byte[] data, int size);
        void onRecStarted();

    }

    /**
     * The path is the storage directory plus the name plus ".wav", e.g. "abc" becomes
     * DEFAULT_STORAGE_PATH + "/abc.wav". It is kept in mWavePath so getWavePath can report it, and
     * the call does nothing once the recorder has been released.
     */
    public void startRecordByChiShen(String saveFileName) {
        if(recorder != null) {
            mWavePath = VoiceEvaluationWrapper.DEFAULT_STORAGE_PATH + "/" + saveFileName + ".wav";
            recorder.start(mWavePath, recorderCallback);
        }
    }

    public void stopRecordByChiShen() {
        if(recorder != null)
            recorder.stop();
    }

    /**
     * After this the recorder field is null, so later start or stop calls are no-ops, and the
     * listener is detached so no further events reach it.
     */
    public void releaseRes() {
        if(recorder != null) {
            recorder.stop();
            recorder = null;
        }
        if(mCallBack != null)
            mCallBack = null;

    }

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * Returns null until the first start; after that it returns the path of the most recent start.
     */
    public String getWavePath() {
        return mWavePath;
    }
}
