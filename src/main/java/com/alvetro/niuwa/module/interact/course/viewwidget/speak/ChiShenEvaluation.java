/*
 * Records audio with AIRecorder and streams it to the cloud evaluation engine owned by the
 * ChiShenInstance singleton. startRecord stores the reference text or Pronunciation, fetches the
 * engine and starts recording to a wav file; if the engine is still 0 it reports onInitFailed
 * instead. When recording starts, the recorder callback builds the JSON request and starts an
 * engine session. Each audio chunk is fed to the engine, and stopping the recorder stops the
 * session. Engine JSON messages come back through AIEngineCallBack, which stops the recorder on
 * the first non-volume result and hands the text to mCallBack.onRun.
 */
package com.alvetro.niuwa.module.interact.course.viewwidget.speak;

import android.content.Context;
import android.text.TextUtils;

import com.chivox.AIEngine;
import com.chivox.android.AIRecorder;
import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.json.Pronunciation;
import com.alvetro.niuwa.services.SystemMsgService;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * A helper class provides methods to perform recording and evaluation with Chishen Interface
 */

public class ChiShenEvaluation implements EvaluationRecorder {
    public static final String TAG = ChiShenEvaluation.class
            .getSimpleName();
    public static final String CATEGORY_READ_WORD = "en.word.child";
    public static final String CATEGORY_READ_SENTENCE = "en.sent.child";

    public static final String ERROR_ID_DURATION_OVER_LIMIT = "40092";

    /**
     * Holds the escaped form after getRefText has run.
     */
    private String mEvluateStr; //测评的文本
    private Pronunciation mPronunciation;
    private String userId;
    private long engine = 0;
    private AIRecorder recorder = null;
    private Context mContext;
    private String mWavePath;
    /**
     * Static, shared by all instances; set when the recorder stops and read when a result arrives,
     * only to log the wait.
     */
    private static long waitStartTime;
    private static long waitEndTime;
    public VoiceEvaluationWrapper.CallBack mCallBack;

    public ChiShenEvaluation(Context context) {
        mContext = context;
        userId = UserManager.getInstance().getUserId();
        initChiShenEngine();
    }

    /**
     * Example: for "good morning" with no Pronunciation the request is {"coreType":
     * "en.sent.child", "refText":"good morning", "rank": 100, "attachAudioUrl": 1}. textMode is
     * added whenever a Pronunciation is present, even if plain text is set too.
     */
    private String getRequestString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{\"coreType\": \"" + calculateCategory(mEvluateStr, mPronunciation) + "\", "
                + "\"refText\":" + getRefText()
                + ", \"rank\": 100" + ", \"attachAudioUrl\": 1");
        if (mPronunciation != null) {
            builder.append(",\"textMode\": 1");
        }
        builder.append("}");
        return builder.toString();
    }

    /**
     * 根据测评类型返回说话模式
     */
    private int getSpeakMode() {
        // Only a plain-text single word without a Pronunciation gets the fixed mode 2; sentences
        // and any Pronunciation use MyApplication.speakmode.
        if (mPronunciation != null) {
            return MyApplication.speakmode;
        }

        if (calculateCategory(mEvluateStr).equals(CATEGORY_READ_SENTENCE)) {
            return MyApplication.speakmode;
        } else if (calculateCategory(mEvluateStr).equals(CATEGORY_READ_WORD)) {
            return 2;
        }
        return MyApplication.speakmode;
    }

    /**
     * @return 适用于chishen测试的string
     */
    private String getRefText() {
        // Plain text wins over a Pronunciation; the Pronunciation is serialized as JSON only when
        // the text is empty.
        if (!TextUtils.isEmpty(mEvluateStr)) {
            // Backslashes, double quotes and control characters are escaped so the text can sit
            // inside a JSON string. The escaped form is stored back into mEvluateStr.
            mEvluateStr = mEvluateStr.replace("\\", "\\\\").replace("\"", "\\\"")
                    .replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
            return "\"" + mEvluateStr + "\"";
        } else if (mPronunciation != null) {
            return JsonUtil.toJson(mPronunciation);
        } else {
            return "\"\"";
        }
    }

    /**
     * Plain text is classified by word count. Otherwise a word list of two or more entries is a
     * sentence, and a single entry is classified by its own word. No text and no words falls back
     * to the word category.
     */
    private String calculateCategory(String evluateStr, Pronunciation pronunciation) {
        if (!TextUtils.isEmpty(evluateStr)) {
            return calculateCategory(evluateStr);
        } else if (pronunciation != null && pronunciation.wordlist != null && pronunciation.wordlist.size() > 0) {
            if (pronunciation.wordlist.size() > 1) {
                return CATEGORY_READ_SENTENCE;
            } else {
                return calculateCategory(pronunciation.wordlist.get(0).word);
            }
        } else {
            return CATEGORY_READ_WORD;
        }
    }

    /**
     * Splits on single spaces: "apple" or "apple " gives one part and is a word, while "good
     * morning" or " apple" gives two and is a sentence.
     */
    private String calculateCategory(String refText) {
        if (!TextUtils.isEmpty(refText)) {
            String[] array = refText.split(" ");
            if (array.length > 1) {
                return CATEGORY_READ_SENTENCE;
            } else {
                return CATEGORY_READ_WORD;
            }
        } else {
            return CATEGORY_READ_WORD;
        }
    }

    @Override
    public boolean isRunning() {
        // Always false after release, since the recorder is then null.
        if(recorder != null) {
            return recorder.isRunning();
        }

        return false;
    }

    private void initChiShenEngine() {
        if (recorder == null) {
            recorder = new AIRecorder(mContext);
            JlglLog.logDebug(TAG,"airecorder: " + recorder);
        }
    }

    @Override
    public void startRecord(String evluateStr, String noramsName, Pronunciation pronunciation) {
        mEvluateStr = evluateStr;
        mPronunciation = pronunciation;
        // The engine is created on ChiShenInstance's worker thread, so this may still be 0 if init
        // has not finished or has failed.
        engine = ChiShenInstance.getInstance(mContext).getEngine();
        JlglLog.logInfo(TAG,"engine:" + engine + ",recorder:" + recorder);
        if (engine != 0 && recorder != null) {
            // For example a noramsName of "q1" records to DEFAULT_STORAGE_PATH + "/q1.wav". The
            // path is only updated when recording really starts.
            mWavePath = VoiceEvaluationWrapper.DEFAULT_STORAGE_PATH + "/" + noramsName + ".wav";
            recorder.start(mWavePath, recorderCallback);
        } else {
            SystemMsgService.showMessage("驰声引擎初始化失败engine:" + engine + "recorder:" + recorder);
            if (mCallBack != null)
                mCallBack.onInitFailed();
        }
    }

    AIRecorder.Callback recorderCallback = new AIRecorder.Callback() {
        @Override
        public void onStarted() {
            // The engine session opens only once the recorder reports it has started. The request
            // declares mono 16000 Hz wav with 2 bytes per sample and carries the user id and
            // getRequestString. The start return code is only logged, and onStarted is forwarded
            // whatever it is.
            byte[] errorInfo = new byte[64];
            String param = "{\"coreProvideType\": \"cloud\","
                    + "\"soundIntensityEnable\": 1, \"coreProvideType\": \"cloud\","
                    + "\"app\": {\"userId\": \"" + userId + "\"}, "
                    + "\"audio\": {\"audioType\": \"wav\", \"channel\": 1, \"sampleBytes\": 2, \"sampleRate\": 16000}, "
                    + "\"request\": " + getRequestString() + "}";
            int ret = AIEngine.aiengine_start(engine, param, errorInfo, new AIEngineCallBack(ChiShenEvaluation.this), mContext);
            JlglLog.logDebug(TAG,"engine start: " + ret);
            JlglLog.logDebug(TAG,"engine param: " + param);
            if (mCallBack != null) {
                mCallBack.onStarted();
            }
        }

        @Override
        public void onStopped() {
            // The session is stopped when the recorder stops, and the time is stored so the result
            // delay can be logged.
            AIEngine.aiengine_stop(engine);
            waitStartTime = System.currentTimeMillis();
            JlglLog.logDebug(TAG,"engine stopped");
            if (mCallBack != null)
                mCallBack.onStopped();
        }

        @Override
        public void onError(String err) {
            if (mCallBack != null)
                mCallBack.onError(err);
        }

        @Override
        public void onData(byte[] buffer, int size) {
            // Each chunk goes to the engine first; the energy value below is only logged.
            AIEngine.aiengine_feed(engine, buffer, size);
            long ampCount = 0;
            for (int i = 0; i < buffer.length; i++) {
                ampCount += buffer[i] * buffer[i];
            }
            if (size > 0) {
                // The sum of squared byte values is divided by size using long division before
                // log10, so a sum of 1000 over 100 bytes logs 10. A quotient of 0 logs negative
                // infinity.
                double db = 10 * Math.log10(ampCount / size);
                JlglLog.logDebug(TAG,"volumn" + String.valueOf(db));
            }
            if (mCallBack != null) {
                mCallBack.onData(buffer, size);
            }
        }
    };

    @Override
    public void stopRecord() {
        if (engine != 0 && recorder != null) {
            recorder.stop();
        }
    }

    @Override
    public void release() {
        // Drops the recorder and callback; the engine stays with ChiShenInstance and is not
        // deleted here.
        if (recorder != null) {
            recorder.stop();
            recorder = null;
        }
        if (mCallBack != null) {
            mCallBack = null;
        }
    }

    /**
     * Set a callback.
     *
     * @param callback callback instance
     */
    @Override
    public void setCallBack(VoiceEvaluationWrapper.CallBack callback) {
        mCallBack = callback;
    }

    @Override
    public void removeCallBack() {
        mCallBack = null;
    }

    @Override
    public String getWavePath() {
        return mWavePath;
    }

    @Override
    @NotNull
    public String geRecSuffix() {
        // Matches the ".wav" extension used for mWavePath.
        return ".wav";
    }


    /**
     * Holds the evaluation weakly, so a late engine callback does nothing once it has been
     * collected.
     */
    static class AIEngineCallBack implements AIEngine.aiengine_callback {
        private WeakReference<ChiShenEvaluation> weakReference;

        public AIEngineCallBack(ChiShenEvaluation chishenHelper) {
            weakReference = new WeakReference<>(chishenHelper);
        }

        @Override
        public int run(byte[] id, int msgType, byte[] data, int size) {
            if (msgType == AIEngine.AIENGINE_MESSAGE_TYPE_JSON) {
                if (weakReference == null || weakReference.get() == null) {
                    return 0;
                }
                // Only JSON messages are handled, and the first size bytes are decoded as a
                // string. Text that is not valid JSON is logged in the catch and never forwarded.
                String text = new String(data, 0, size).trim();
                try {
                    new JSONObject(text);
                    if (weakReference.get().recorder != null && weakReference.get().recorder.isRunning()) {
                        // The first non-volume message is taken as the result and stops recording;
                        // sound_intensity messages let recording go on.
                        if (!text.contains("sound_intensity")) // 音量回调不停止录音
                            weakReference.get().recorder.stop();
                    }
                    waitEndTime = System.currentTimeMillis();
                    JlglLog.logDebug(TAG,"wait time for result: " + (waitEndTime - waitStartTime));
                    if (weakReference.get().mCallBack != null)
                        weakReference.get().mCallBack.onRun(text);
                } catch (Exception e) {
                    JlglLog.logError(TAG, e.toString());
                }
            }
            return 0;
        }
    }
}
