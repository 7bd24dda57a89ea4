/*
 * Runs one speech evaluation at a time through one of two recorder engines, picked in the
 * constructor from a stored A/B value, and hands the listener a scored result as JSON through
 * CallBack.onRun. startRecord installs an inner callback that parses engine output and routes it
 * to processSuccess or processError. stopRecord starts a three-second timer whose expiry goes to
 * processOverTime. All three post to the handler and deliver only if they win the compareAndSet on
 * isRunning, so each start yields at most one result. Errors and timeouts get a made-up score of
 * 50 to 60, built by defaultScore.
 */
package com.alvetro.niuwa.module.interact.course.viewwidget.speak;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.common.util.config.AppConfig;
import com.alvetro.niuwa.common.util.storage.StorageDirs;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.logic.abtest.AbTestManager;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.json.Pronunciation;
import com.alvetro.niuwa.logic.network.json.RecordTemplete;
import com.alvetro.niuwa.services.SystemMsgService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class VoiceEvaluationWrapper {
    public static final String TAG = "VoiceEvaluationWrapper";

    /**
     * Computed once, when the class loads, from the application's recording directory.
     */
    public static final String DEFAULT_STORAGE_PATH = StorageDirs.getRecDir(MyApplication.getInstance()).getAbsolutePath();

    /**
     * Text being evaluated. defaultScore and getDefaultCoreType read it to build the fallback
     * result, so startRecord must have set it before an error or timeout is processed.
     */
    private String mEvaluateStr;
    private EvaluationRecorder mRecorder;

    /**
     * In startRecord the engine gets a translating CallBack whose onRun parses raw engine output.
     * The outer listener's onRun then receives the finished RecordTemplete as JSON.
     */
    public interface CallBack {
        void onStarted();

        void onStopped();

        void onError(String error);

        void onInitFailed();

        void onRun(String vol);

        void onData(byte[] data, int length);
    }

    public CallBack mCallBack;
    /**
     * This is a delivery flag, not the engine's state. startRecord sets it, and it is cleared by
     * cancelRecord or by whichever of success, error or timeout wins compareAndSet first, so later
     * results for the same recording are dropped.
     */
    private volatile AtomicBoolean isRunning = new AtomicBoolean(false);
    /**
     * Bound to the looper of the thread that builds the wrapper. All result delivery is posted
     * here, and removeCallBack empties its queue.
     */
    private Handler mHander = new Handler();
    private Context mContext;
    private Subscription subscribe;

    private String mAbTest;

    public VoiceEvaluationWrapper(Context mContext) {
        super();
        this.mContext = mContext;
        // Only the value "A" selects the first engine type; any other value selects the second.
        mAbTest = AbTestManager.getAbValueAndSave("RecordingProduct81", "A");
        JlglLog.logDebug(TAG, "[abtest] key=%s", mAbTest);
        mRecorder = isTestA()?new SoeEvaluation():new ChiShenEvaluation(mContext);
        showDebugMsg("评测方式："+("A".equals(mAbTest)?"智聆":"驰声"));
    }

    private void showDebugMsg(String msg) {
        if(AppConfig.crashReportEnabled) {
            SystemMsgService.showMessage(msg);
        }
    }

    private void showDebugResult(String msg,int score) {
        if(AppConfig.crashReportEnabled) {

            SystemMsgService.showMessage(msg+" :"+score+"分");
        }
    }

    private boolean isChishen(){
        return !isTestA();
    }

    private boolean isTestA() {
        return "A".equals(mAbTest);
    }

    /**
     * Reports the engine's own state, which can differ from the isRunning delivery flag.
     */
    public boolean isRunning() {
        return mRecorder.isRunning();
    }

    public void startRecord(String evaluateStr, String wavePath, Pronunciation pronunciation) {
        JlglLog.logInfo(TAG, "evaluateStr=%s,pronunciation=%s", evaluateStr, JsonUtil.toJson(pronunciation));
        mEvaluateStr = evaluateStr;
        mRecorder.startRecord(mEvaluateStr, wavePath, pronunciation);
        mRecorder.setCallBack(new CallBack() {
            @Override
            public void onStarted() {
                if(mCallBack!=null){
                    mCallBack.onStarted();
                }
            }

            @Override
            public void onStopped() {
                if(mCallBack!=null){
                    mCallBack.onStopped();
                }
            }

            @Override
            public void onError(String error) {
                processError(error);

            }

            @Override
            public void onRun(String result) {
                JlglLog.logInfo(TAG, result);
                try {
                    final RecordTemplete templete = JsonUtil.fromJson(result, RecordTemplete.class);
                    // Volume updates arrive on the same onRun channel and are ignored here.
                    if (templete.isVolumeCallBack()) {
                        return;
                    }
                    // A result without its body is taken as an error, so listeners get the
                    // default score instead of a result they cannot read.
                    if (templete.isErrorResult() || templete.result == null) {
                        processError(templete.error);
                    } else {
                        // Only the second engine type's result gets amplitudeDetails, copied as
                        // raw JSON text from the unparsed string.
                        if(isChishen()&&templete.result!=null){
                            templete.result.amplitudeDetails = getDetails(result);
                        }
                        processSuccess(templete);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onData(byte[] data, int dataSize) {
                if(mCallBack!=null){
                    mCallBack.onData(data, dataSize);
                }
            }

            @Override
            public void onInitFailed() {
                processError("init failed");
            }
        });
        // The flag is raised only after the engine has started and its callback is set.
        // stopOverTime then cancels any timer left from an earlier recording, which would
        // otherwise win compareAndSet and end this one with a default score.
        isRunning.set(true);
        stopOverTime();
    }


    /**
     * Returns the "details" value under the top-level "result" object as JSON text. It returns
     * null when either key is missing or the string is not valid JSON.
     */
    private String getDetails(String result) {
        try {
            JSONObject jsonObj = new JSONObject(result);
            if (jsonObj.has("result")) {
                JSONObject res = jsonObj.getJSONObject("result");
                if (res != null) {
                    if (res.has("details")) {
                        return res.get("details").toString();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void processSuccess(final RecordTemplete result) {
        JlglLog.logInfo(TAG, "processSuccess");
        mHander.post(new Runnable() {
            @Override
            public void run() {
                // Only the first of success, error or timeout for this recording passes this
                // check; the timer is cancelled either way.
                if (isRunning.compareAndSet(true, false)) {
                    result.amplitudeResult = "Recording Evaluation Result Receive";
                    if (mCallBack != null) {
                        mCallBack.onRun(JsonUtil.toJson(result));
                    }
                    showDebugResult("评分成功",result.processScore(result.result.overall));
                }
                stopOverTime();
            }
        });
    }

    private void processError(final String error) {
        JlglLog.logInfo(TAG, "processError");
        mHander.post(new Runnable() {
            @Override
            public void run() {
                if (isRunning.compareAndSet(true, false)){
                    // Failures are logged as a "Fail To Record" analytics event carrying the
                    // engine's message; timeouts skip this report.
                    reportErrorMessage(error);
                    RecordTemplete result = defaultScore(error);
                    if (mCallBack != null) {
                        mCallBack.onRun(JsonUtil.toJson(result));
                    }
                    showDebugResult("评分失败", result.processScore(result.result.overall));
                }
                stopOverTime();
            }
        });
    }

    private void processOverTime(){
        JlglLog.logDebug(TAG, "processOverTime");
        mHander.post(new Runnable() {
            @Override
            public void run() {
                if (isRunning.compareAndSet(true, false)) {
                    RecordTemplete result = defaultScore("ExceedTimeLimit");
                    if (mCallBack != null) {
                        mCallBack.onRun(JsonUtil.toJson(result));
                    }
                    showDebugResult("评分超时", result.processScore(result.result.overall));
                }
                stopOverTime();
            }
        });
    }

    private void reportErrorMessage(String errorMsg) {
        Map<String ,Object> map = new HashMap<>();
        map.put("Message", errorMsg);
        AmplitudeTracker.getInstance().logEventWithProperties("Fail To Record", map);
    }


    /**
     * Called from stopRecord: if no result arrives within 3000 ms, processOverTime delivers a
     * default score. Nothing is scheduled when the flag is already down, as after cancelRecord or
     * an early result.
     */
    private void startOverTime() {
        if (isRunning.get()) {
            subscribe = Observable.timer(3000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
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

    public void startRecord(String evaluateStr, String wavePath) {
        startRecord(evaluateStr, wavePath, null);
    }

    public void stopRecord() {
        mRecorder.stopRecord();
        startOverTime();
    }

    /**
     * Lowering the flag before stopping means any result the engine still sends is dropped, and
     * the listener gets nothing for this recording.
     */
    public void cancelRecord() {
        isRunning.set(false);
        mRecorder.stopRecord();
    }

    private RecordTemplete defaultScore(String error) {
        RecordTemplete templete = new RecordTemplete();
        RecordTemplete.Result result = new RecordTemplete.Result();
        result.wavetime = 1;
        //默认50-60分
        result.overall = 50 + new Random().nextInt(11);
        result.details = new ArrayList<>();
        if (!TextUtils.isEmpty(mEvaluateStr)) {
            // Each non-empty word the helper extracts becomes one detail entry, so an empty text
            // leaves details as an empty list.
            List<String> sts = StringUtils.extractEnglishWords(mEvaluateStr);
            if (sts != null && sts.size() > 0) {
                for (String s : sts) {
                    if (!TextUtils.isEmpty(s)) {
                        RecordTemplete.Details details = new RecordTemplete.Details();
                        details.charX = s;
                        details.score = result.overall;
                        result.details.add(details);
                    }
                }
            }
        }
        templete.result = result;
        templete.amplitudeDefaultScore = true;
        templete.amplitudeResult = "Recording Evaluation Failure";
        templete.amplitudeError = error;
        templete.params = new RecordTemplete.Params();
        templete.params.request = new RecordTemplete.Request();
        templete.params.request.coreType = getDefaultCoreType();
        return templete;
    }

    @NotNull
    private String getDefaultCoreType() {
        final String type;
        if(TextUtils.isEmpty(mEvaluateStr)){
            type = "en.sent.child";
        }else{
            String[] words = mEvaluateStr.split(" ");
            if(words.length>1){
                type = "en.sent.child";
            }else{
                type = "en.word.child";
            }
        }
        return type;
    }

    /**
     * Swaps the engine when its type doesn't match, releasing the old one first. The new engine
     * gets the outer listener directly, not the translating callback from startRecord. The first
     * type is chosen only when the flag is false and the A/B value isn't "A"; every other case
     * selects the second type.
     */
    private void initRecorder(boolean chishen){
        if ((!chishen)&&!isTestA()) {
            if(mRecorder instanceof ChiShenEvaluation){
                mRecorder.release();
                mRecorder = new SoeEvaluation();
                mRecorder.setCallBack(mCallBack);
                showDebugMsg("评测方式：智聆");
            }
        } else {
            if(mRecorder instanceof SoeEvaluation){
                mRecorder.release();
                mRecorder = new ChiShenEvaluation(mContext);
                mRecorder.setCallBack(mCallBack);
                showDebugMsg("评测方式：驰声");
            }
        }
    }

    public void releaseRes() {
        mRecorder.release();
    }

    public String getRecSuffix(){
        return mRecorder.geRecSuffix();
    }

    public String getWavePath(){
        return mRecorder.getWavePath();
    }

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * Detaches everything that could still reach the listener: the engine's callback, queued
     * result posts and the pending timer. setCallBack must be called again before results reach a
     * listener.
     */
    public void removeCallBack() {
        mCallBack = null;
        mRecorder.removeCallBack();
        mHander.removeCallbacksAndMessages(null);
        stopOverTime();
    }
}
