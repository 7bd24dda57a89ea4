/*
 * Runs one speaking exercise behind an ISpeakView, using only the first item's sentence and
 * pronunciation. It starts and stops a VoiceEvaluationWrapper recorder and receives its callbacks.
 * Each final result is turned into a score and a next-widget id for the InteractListener, and the
 * recorded wave file is uploaded; on upload success the score is reported with the file id. The
 * timeOut and stopped flags are read by the view to refuse restarts, while isDetached and
 * isFocused make later recorder callbacks do nothing. Results are posted to a Handler bound to the
 * constructing thread, and detach or any focus change clears what is still queued. setFolderName
 * and setInteractListener should be called before startRecord.
 */
package com.alvetro.niuwa.module.interact.course.viewwidget.speak;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.FileUtils;
import com.alvetro.niuwa.common.widget.NoticeDialogFragment;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.QiniuUploader;
import com.alvetro.niuwa.logic.network.http.entity.InteractSpeakItem;
import com.alvetro.niuwa.logic.network.http.entity.SpeakWidget;
import com.alvetro.niuwa.logic.network.json.Pronunciation;
import com.alvetro.niuwa.logic.network.json.RecordTemplete;
import com.alvetro.niuwa.logic.sound.SoundPlayer;
import com.alvetro.niuwa.module.interact.course.viewwidget.InteractListener;
import com.alvetro.niuwa.module.speak.model.Result;
import com.alvetro.niuwa.module.speak.util.XmlResultParser;
import com.alvetro.niuwa.services.SystemMsgService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SpeakViewCtrlr implements QiniuUploader.UploadCallback, VoiceEvaluationWrapper.CallBack {
    public static final String TAG = SpeakViewCtrlr.class.getSimpleName();
    /**
     * 60000 ms, that is 60 seconds.
     */
    private static final int MAX_RECORD_DUR = 60000;
    boolean isDetached = false;
    private ArrayList<InteractSpeakItem> mItems;
    private Context mContext;
    private String mRecSentence;
    private String mLanguage;
    private Pronunciation mPronunciation;
    private long mRecDuration = MAX_RECORD_DUR;
    private ISpeakView mSpeakView;
    private SpeakWidget mSpeakWidget;
    /**
     * Built with the application context so the recorder does not hold the Activity.
     */
    private final VoiceEvaluationWrapper mChiShenRecorder;
    private InteractListener mInteractListener;
    private String mFolderName;
    private boolean timeOut = false;
    private boolean stopped = false;
    /**
     * Last score passed to checkResultList; it is read again when the upload succeeds.
     */
    private float mTotalScore;
    private int mResultCount;
    /**
     * Maps score band keys "0" to "4" to the next widget id; it may be null.
     */
    private HashMap<String, String> mPossibleResultMap;
    private SoundPlayer mSoundPoolWrapper;
    private final int mTappingSoundId;
    private Handler mHandler;
    private boolean isFocused = true;
    private InteractSpeakItem mCurrentSpeakItem;

    public SpeakViewCtrlr(Context context, ISpeakView speakView, SpeakWidget data) {
        mContext = context;
        mSpeakView = speakView;
        mSpeakWidget = data;

        mChiShenRecorder = new VoiceEvaluationWrapper(mContext.getApplicationContext());
        mChiShenRecorder.setCallBack(this);

        mResultCount = mSpeakWidget.resultCount;
        mPossibleResultMap = mSpeakWidget.resultMapping;
        mItems = mSpeakWidget.items;
        // The widget's item list must hold at least one element, since get(0) throws on an empty
        // list; later items are not read.
        mRecSentence = mItems.get(0).content;
        mLanguage = mItems.get(0).language;
        mPronunciation = mItems.get(0).pronunciation;

        mSoundPoolWrapper = new SoundPlayer(mContext);
        mTappingSoundId = mSoundPoolWrapper.loadSound(R.raw.tapping);

        // A no-argument Handler binds to the calling thread's looper, so posted results run on the
        // thread that built this controller.
        mHandler = new Handler();
    }

    public void setFolderName(String name) {
        mFolderName = name;
    }

    public void startRecord() {
        JlglLog.logDebug(TAG, "[startRecord]");
        if (mChiShenRecorder != null) {
            // The folder name is read at this moment, so a later setFolderName does not affect a
            // recording already started.
            mChiShenRecorder.startRecord(mRecSentence, mFolderName, mPronunciation);
            // The flags are cleared only after the recorder has been asked to start, so the view
            // can stop and restart it.
            timeOut = false;
            stopped = false;
        }
    }

    public boolean isTimeOut() {
        return timeOut;
    }

    public boolean hasStopped() {
        return stopped;
    }

    /**
     * Unlike stopRecord, this marks timeOut, which blocks any restart from the view, and it skips
     * onStopInteract.
     */
    public void stopRecordWhenTimeout() {
        timeOut = true;
        stopChiShenRecord();
        stopped = true;
        if (mInteractListener != null) {
            mInteractListener.resetShowSpeakFlag(false);
        }
    }

    private void stopChiShenRecord() {
        if (mChiShenRecorder != null) {
            mChiShenRecorder.stopRecord();
        }
        if (mSpeakView != null) {
            // Resets the view's volume display to zero intensity.
            mSpeakView.changeVolumeIcon(0);
        }
    }

    public void stopRecord() {
        JlglLog.logDebug(TAG, "[stopRecord]");
        stopChiShenRecord();
        stopped = true;
        if (mInteractListener != null) {
            mInteractListener.onStopInteract();
            mInteractListener.resetShowSpeakFlag(false);
        }
    }

    //解析需要获取的数据
    private float parseResultGetScore(String result) {
        // Empty input, a result the parser cannot read, or a rejected result all score 0.
        if (TextUtils.isEmpty(result)) {
            return 0f;
        }
        XmlResultParser resultParser = new XmlResultParser();
        Result parsedResult = resultParser.parse(result);
        if (parsedResult != null && !parsedResult.is_rejected) {
            return parsedResult.total_score;
        }
        return 0f;
    }

    private void checkResultList(float score) {
        mTotalScore = score;
        // Without a mapping the listener gets -1 and "default", whatever the score.
        if (mPossibleResultMap == null) {
            if (mInteractListener != null) {
                mInteractListener.onScoreAnswer(-1, "default");
            }
            return;
        }
        String nextWidgetId = getJumpIdByScore(mTotalScore);
        JlglLog.logInfo(TAG, "evaluatorResult, mTotalScore = %f", mTotalScore);
        if (mInteractListener != null) {
            // The float is truncated, so 79.6 is reported as 79; a missing id for the band becomes
            // "default".
            mInteractListener.onScoreAnswer((int) mTotalScore, TextUtils.isEmpty(nextWidgetId) ? "default" : nextWidgetId);
        }
    }

    private void doUploadAudio(String path) {
        new QiniuUploader().upload(5, path, this);
    }

    /**
     * Reverse lookup: returns the first key whose value equals targetId, or null if there is none;
     * with duplicate values, HashMap iteration order decides which key comes back.
     */
    private String getMatchedResultJumpId(String targetId) {
        Set<Map.Entry<String, String>> entries = mPossibleResultMap.entrySet();
        if (entries != null) {
            for (Map.Entry<String, String> entry : entries) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (value != null && value.equals(targetId)) {
                    return key;
                }
            }
        }
        return null;
    }

    private String getJumpIdByScore(float score) {
        try {
            if (mPossibleResultMap == null) {
                return "";
            }
            // Bands are half-open on 10-point steps: 59.9 gives "0", 60 gives "1", 85 gives "3",
            // and 90 or more, or NaN, falls to "4"; a key missing from the map yields null.
            if (score < 60) {
                return mPossibleResultMap.get("0");
            } else if (score >= 60 && score < 70) {
                return mPossibleResultMap.get("1");
            } else if (score >= 70 && score < 80) {
                return mPossibleResultMap.get("2");
            } else if (score >= 80 && score < 90) {
                return mPossibleResultMap.get("3");
            } else {
                return mPossibleResultMap.get("4");
            }
        } catch (Exception e) {
            JlglLog.logError(TAG, e.toString());
            return "";
        }
    }

    public void setInteractListener(InteractListener interactListener) {
        mInteractListener = interactListener;
    }

    public void onDetach() {
        JlglLog.logDebug(TAG, "[onDetach]");
        // The flag is set first so that recorder callbacks arriving afterwards return early, and
        // clearing the Handler drops results that are already queued.
        isDetached = true;
        mHandler.removeCallbacksAndMessages(null);
        stopChiShenRecord();
    }

    public void onWindowChanged(boolean hasFocus) {
        // Any focus change discards queued results. On focus loss the recorder stops but stopped
        // stays false, so the view can record again once focus returns.
        mHandler.removeCallbacksAndMessages(null);
        isFocused = hasFocus;
        if (!hasFocus) {
            JlglLog.logDebug(TAG, "Focused ==> stopRecord");
            stopChiShenRecord();
            if (mInteractListener != null) {
                mInteractListener.resetShowSpeakFlag(false);
            }
        }
    }

    @Override
    public void onSucceed(String fileId) {
        if (mInteractListener != null && mSpeakWidget != null) {
            // Sends the truncated score as text, for example 87.4 becomes "87", along with the
            // widget's type, its id and the uploaded file id.
            mInteractListener.reportInteractScoreToServer(mSpeakWidget.widgetType, mSpeakWidget.id, fileId, "" + (int) mTotalScore);
        }
    }

    @Override
    public void onSucceed(String fileId, String sourcePath) {

    }

    @Override
    public void onFailed() {

    }

    @Override
    public void onProgress(int percent) {

    }

    public void playTapingMusic() {
        if (mSoundPoolWrapper != null) {
            mSoundPoolWrapper.playSound(mTappingSoundId);
        }
    }

    public void releaseMediaPlayer() {
        if (mSoundPoolWrapper != null) {
            mSoundPoolWrapper.release();
        }
    }

    @Override
    public void onStarted() {
        if (isDetached) {
            return;
        }
    }

    @Override
    public void onData(final byte[] data, final int size) {
    }

    @Override
    public void onError(String error) {
        if (mContext != null) {
            // Only shows the failure message; no score is sent to the listener.
            SystemMsgService.showMessage(mContext.getResources().getString(R.string.record_failed));
        }
    }

    @Override
    public void onStopped() {

    }

    @Override
    public void onRun(final String result) {
        JlglLog.logDebug(TAG, "onRun");
        // Results are handled only when the context is a FragmentActivity and the controller is
        // still attached; otherwise they are dropped.
        if (isDetached) {
            return;
        }
        if (mContext instanceof FragmentActivity) {
            final FragmentActivity activity = (FragmentActivity) mContext;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked when the post runs, not when it was queued, so results that arrive
                    // while the window is unfocused are ignored.
                    if (!isFocused) {
                        return;
                    }
                    final RecordTemplete recordTemplete = JsonUtil.fromJson(result, RecordTemplete.class);
                    JlglLog.logDebug(TAG, "result-->" + result);
                    // Volume callbacks only refresh the icon; everything else is treated as a
                    // final evaluation.
                    if (recordTemplete.isVolumeCallBack()) {
                        if (mSpeakView != null) {
                            mSpeakView.changeVolumeIcon(recordTemplete.sound_intensity);
                        }
                    } else {
                        if (!recordTemplete.isErrorResult()) {
                            // A valid result is scored through processScore and reported, then the
                            // wave file is uploaded if it can be opened; the upload callback
                            // reports the score again with the file id.
                            int score = recordTemplete.processScore(recordTemplete.result.overall);
                            JlglLog.logDebug(TAG, "result,result:%s,score:%s", result, score);
                            checkResultList(score);
                            if (FileUtils.canOpen(mChiShenRecorder.getWavePath())) {
                                doUploadAudio(mChiShenRecorder.getWavePath());
                            }
                        } else {
                            JlglLog.logDebug(TAG, "result,error-->" + recordTemplete.errId);
                            // This error id opens the notice dialog once and then reports a score
                            // of 0.
                            if ("40092".equals(recordTemplete.errId)) {
                                NoticeDialogFragment noticeDialogFragment = NoticeDialogFragment.findOrCreate(activity.getSupportFragmentManager());
                                noticeDialogFragment.showIfNotAdded(activity.getSupportFragmentManager());
                                checkResultList(0F);
                            } else {
                                // An error mentioning "concurrency is full" shows a fixed busy
                                // message and logs an analytics event; any other error shows its
                                // raw text. Both cases report 0, so the listener always gets an
                                // answer.
                                if (!TextUtils.isEmpty(recordTemplete.error) && recordTemplete.error.contains("concurrency is full")) {
                                    SystemMsgService.showMessage("语音系统忙碌，请再次尝试重新连接！：）");
                                    AmplitudeTracker.getInstance().logEvent("chivox concurrency error");
                                } else {
                                    SystemMsgService.showMessage(recordTemplete.error);
                                }
                                checkResultList(0f);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onInitFailed() {
        if (isDetached) {
            return;
        }
        if (mContext instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) mContext;
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            // Shows the init-failure dialog only if it is not already added, then reports a score
            // of 0 so the exercise can move on.
            NoticeDialogFragment.create(fragmentManager, R.layout.layout_chishen_init, 0.4).showIfNotAdded(fragmentManager);

            checkResultList(0F);
        }
    }
}
