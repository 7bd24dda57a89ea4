/*
 * Runs one speech-recognition pass on a SoeEvaluation recorder and reports exactly one JSON result
 * to mCallBack. startAsr arms the isRunning flag. Success, error, init failure and the optional
 * timeout all race to clear it with compareAndSet, and only the winner emits a result. stopAsr
 * stops recording and, when setOverTime(true) was called, starts a 5-second timer that emits an
 * "ExceedTimeLimit" result if nothing else arrived. releaseRes detaches the callbacks and drops
 * the recorder; getWavePath must not be called after that.
 */
package com.alvetro.niuwa.module.interact.course.viewwidget.speak;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.util.config.AppConfig;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.json.RecordTemplete;
import com.alvetro.niuwa.services.SystemMsgService;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.functions.Action1;
import rx.Observable;
import rx.Subscription;

/**
 * Speech recognition wrapper around SoeEvaluation with an optional timeout.
 */
public class AsrWrapper {
    public static final String TAG = AsrWrapper.class.getSimpleName();
    private SoeEvaluation recorder = null;
    public VoiceEvaluationWrapper.CallBack mCallBack;
    /**
     * Read only in stopAsr, so it must be set before stopAsr to take effect.
     */
    private boolean openOverTime = false; //是否打开超时处理
    public void setOverTime(boolean openOverTime) {
        this.openOverTime = openOverTime;
    }

    /**
     * True from startAsr until the first result is emitted; compareAndSet on it makes result
     * delivery happen at most once per run.
     */
    private volatile AtomicBoolean isRunning = new AtomicBoolean(false); // 录音是否在运行
    /**
     * The pending timeout timer, if any; unsubscribed whenever a result is emitted or resources
     * are released.
     */
    private Subscription subscribe;

    public AsrWrapper() {
        // The field is always null at this point, so every wrapper gets its own SoeEvaluation.
        if (recorder == null) {
            recorder = new SoeEvaluation();
        }
    }

    public void startAsr(String refText) throws Exception {
        recorder.startAsr(refText);
        // Start, stop and data events are passed straight through, while errors and results go
        // through the process methods so only one final result is delivered.
        recorder.setCallBack(new VoiceEvaluationWrapper.CallBack() {
            @Override
            public void onStarted() {
                if (mCallBack != null) {
                    mCallBack.onStarted();
                }
            }

            @Override
            public void onStopped() {
                if (mCallBack != null) {
                    mCallBack.onStopped();
                }
            }

            @Override
            public void onError(String msg) {
                AsrWrapper.this.processError(msg);
            }

            @Override
            public void onRun(String text) {
                JlglLog.logDebug(TAG,text);
                try {
                    RecordTemplete recordTemplete = JsonUtil.fromJson(text, RecordTemplete.class);
                    // Volume-only updates are dropped and do not end the run.
                    if (recordTemplete.isVolumeCallBack()) {
                        return;
                    }
                    if (recordTemplete.isErrorResult()) {
                        processError(recordTemplete.error);
                    } else {
                        processSuccess(recordTemplete);
                    }
                } catch (Exception e) {
                    // Parse failures are printed and delivered as an error result, which closes the run.
                    e.printStackTrace();
                    processError(e.getMessage());
                }

            }

            @Override
            public void onData(byte[] buffer, int size) {
                if (mCallBack != null) {
                    mCallBack.onData(buffer, size);
                }
            }

            @Override
            public void onInitFailed() {
                processError("init failed");
            }
        });
        // Arms the run; any timer left from an earlier run is then cancelled so it cannot end this
        // one.
        isRunning.set(true);
        stopOverTime();
    }

    private void processSuccess(RecordTemplete recordTemplete) {
        // Only the first outcome of a run gets here; later successes still cancel the timer but
        // emit nothing.
        if (isRunning.compareAndSet(true, false)) {
            // A missing refText becomes "" before the result is serialized for the callback.
            if (recordTemplete != null && recordTemplete.refText == null) {
                recordTemplete.refText = "";
            }
            if (mCallBack != null) {
                mCallBack.onRun(JsonUtil.toJson(recordTemplete));
            }
            showDebugResult("识别成功", recordTemplete.getRefTextString());
        }
        stopOverTime();
    }
    private void processError(String data) {
        JlglLog.logDebug(TAG,"processError");
        if (isRunning.compareAndSet(true, false)) {
            // Errors are reported as a normal result built by defaultResult, with the error text
            // in amplitudeError.
            RecordTemplete recordTemplete = defaultResult(data);
            if (mCallBack != null) {
                mCallBack.onRun(JsonUtil.toJson(recordTemplete));
            }
            showDebugResult("识别失败", "");
        }
        stopOverTime();
    }

    private void processOverTime() {
        JlglLog.logDebug(TAG,"processOverTime");
        // The timer lost the race if a result came first, and then nothing is emitted.
        if (isRunning.compareAndSet(true, false)) {
            RecordTemplete recordTemplete = defaultResult("ExceedTimeLimit");
            if (mCallBack != null) {
                mCallBack.onRun(JsonUtil.toJson(recordTemplete));
            }
            showDebugResult("识别超时", "");
        }
        stopOverTime();
    }

    private RecordTemplete defaultResult(String amplitudeError) {
        RecordTemplete recordTemplete = new RecordTemplete();
        recordTemplete.refText = "";
        RecordTemplete.Result result = new RecordTemplete.Result();
        result.wavetime = 1;
        recordTemplete.result = result;
        recordTemplete.amplitudeError = amplitudeError;
        return recordTemplete;
    }

    private void showDebugResult(String head, String result) {
        // Shown only when AppConfig.crashReportEnabled is set.
        if (AppConfig.crashReportEnabled) {
            SystemMsgService.showMessage(head + " :" + result);
        }
    }

    /**
     * Recording is stopped before the timer is considered; if a result already arrived during
     * stopRecord, isRunning is false and no timer starts.
     */
    public void stopAsr() {
        if (recorder != null) {
            recorder.stopRecord();
        }
        if (openOverTime) {
            startOverTime();
        }
    }

    private void startOverTime() {
        if (isRunning.get()) {
            // Fires once after 5000 ms and runs processOverTime on the Android main thread.
            subscribe = Observable.timer(5000L, TimeUnit.MILLISECONDS)
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            processOverTime();
                        }
                    });
        }
    }

    private void stopOverTime() {
        if (subscribe != null) {
            subscribe.unsubscribe();
        }
    }

    /**
     * The callback is removed before stopping, so stopping here emits no stop or result events to
     * the old callback.
     */
    public void releaseRes() {
        if (recorder != null) {
            recorder.removeCallBack();
            recorder.stopRecord();
            recorder = null;
        }
        mCallBack = null;
        stopOverTime();
    }

    public void setCallBack(VoiceEvaluationWrapper.CallBack callBack) {
        this.mCallBack = callBack;
    }

    /**
     * Throws NullPointerException after releaseRes, because the recorder is then null.
     */
    public String getWavePath() {return recorder.getWavePath();}
}
