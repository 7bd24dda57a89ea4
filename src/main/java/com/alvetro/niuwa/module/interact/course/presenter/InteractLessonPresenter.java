/*
 * Runs an interactive video lesson as a state machine over widgets from a lesson template. Each
 * widget plays an opening clip, a looping interaction video with a timeout countdown, a result
 * clip chosen by the answer, a transition step and an ending; the jump table then picks the next
 * widget. MediaPlayer's completion callback moves each step forward. PlayHandler messages poll
 * until data, UI and foreground are ready, wait for preparation, tick the countdown and deliver
 * results. Playback begins once setMediaPlayer gets a surface; the template comes from
 * requestLessonContent and may wait on a replay choice.
 */
package com.alvetro.niuwa.module.interact.course.presenter;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.common.util.IoUtils;
import com.alvetro.niuwa.common.util.storage.StorageDirs;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.db.DatabaseManager;
import com.alvetro.niuwa.logic.db.daometa.PlayRecord;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.http.entity.InteractWidget;
import com.alvetro.niuwa.logic.network.http.entity.InteractWidgetBase;
import com.alvetro.niuwa.logic.network.http.entity.SpeakWidget;
import com.alvetro.niuwa.logic.network.json.InteractLessonTemplate;
import com.alvetro.niuwa.module.interact.course.InteractResult;
import com.alvetro.niuwa.module.interact.course.view.InteractView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 主逻辑
 */
public class InteractLessonPresenter extends BasePresenter<InteractView>
        implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener {

    private static final String TAG = InteractLessonPresenter.class.getSimpleName();
    /**
     * Scale of the countdown bar: progress runs from 0 to PROGRESS_MAX, and reaching it counts as
     * a timeout in MSG_UPDATE_PROGRESS.
     */
    private static final int PROGRESS_MAX = 1000;

    /**
     * Which clip of the current widget is playing; onCompletion switches on it to pick the next
     * step, and it is saved across configuration changes.
     */
    private PlayingState mCurPlayingState = PlayingState.OPENING;
    /**
     * 原数据
     */
    private InteractLessonTemplate mData;
    /**
     * 播放器
     */
    private MediaPlayer mMediaPlayer;
    /**
     * 字典
     */
    private HashMap<String, ? super InteractWidgetBase> widgetDict;
    /**
     * 跳转字典
     */
    private HashMap<String, HashMap<String, String>> mJumpDict;
    /**
     * 当前widget id
     */
    private String mCurWidgetId = null;
    /**
     * 播放是否暂停
     */
    private boolean isPaused;
    /**
     * 前台背后台标记
     */
    private boolean isForeGround = false;
    /**
     * 播放源是否有更新标记（视频size回调）
     */
    private boolean hasUpdateSource;
    /**
     * 互动时长
     */
    private long mInteractDur;
    /**
     * Every timed step goes through this one handler, so releaseMediaPlayer can cancel all pending
     * polls, ticks and delayed steps at once.
     */
    private PlayHandler mPlayHandler = new PlayHandler(this);
    /**
     * 当前路径
     */
    private String mCurSource;
    /**
     * 出错重试次数
     */
    private int counter = 0;
    /**
     * Gate for MSG_START_PLAY and MSG_PLAY_OPENING: false while the template is loading or while
     * the replay dialog waits for a choice.
     */
    private boolean isDataReady = false;
    /**
     * Set by onPrepared and cleared when a new source is set or on error; MSG_READY_TO_PLAY waits
     * for it before starting playback.
     */
    private boolean isPrepared;
    /**
     * 出错重试最大次数
     */
    private static final int VIDEO_MAX_RETRY_COUNT = 3;
    /**
     * position 播放进度
     */
    private int mLastPos;
    /**
     * Interaction limit in the same units as mInteractDur, which grows by 100 per 100 ms tick;
     * copied from the widget each time the interaction video starts. With 0 the bar stays at 0 and
     * ifTimeOut is true at once.
     */
    private long maxInteractDuration = 0;
    /**
     * 互动结果
     */
    private InteractResult mInteractResult;

    private static final String ARG_DATA = "ARG_DATA";
    private static final String KEY_PLAY_STATE = "PLAY_STATE";
    private static final String KEY_CURRENT_ID = "CURRENT_ID";
    private static final String KEY_CURRENT_SOURCE = "CURRENT_SOURCE";
    private static final String KEY_INTERACT_RESULT = "INTERACT_RESULT";
    private static final String ARG_DATA_READY = "ARG_DATA_READY";
    private static final int MSG_READY_TO_PLAY = 0x1000;
    private static final int MSG_TRANSITION_CHECKER = 0x1001;
    private static final int MSG_UPDATE_PROGRESS = 0x1002;
    private static final int MSG_START_PLAY = 0x1003;
    private static final int MSG_PLAY_OPENING = 0x1004;
    private static final int MSG_ON_GAIN_RESULT = 0x1005;
    private static final int MSG_ON_EXIT = 0x1006;
    private static final int MSG_DELAY_SEEK_NEXT_WIDGET = 0x1007;

    /**
     * Evaluated once at class load; media files are resolved as PATH_PREFIX, then mFolderName,
     * then the relative source.
     */
    public static final String PATH_PREFIX = StorageDirs.getInteractDir(MyApplication.getContext()).getAbsolutePath();
    private String mFolderName;
    /**
     * Blocks repeated results for non-speak widgets; reset when an opening clip completes.
     */
    private boolean hasGainResult = false;
    /**
     * Last result id delivered through the handler; isTimeOut compares it with timeout.
     */
    private String mCurrentJumpId;
    private PlayRecord mPlayRecord;
    /**
     * When false, play records are neither saved nor deleted.
     */
    private boolean isReplay;
    private static int STEP_MAX_RETRY_COUNT = 2;


    /**
     * Must be set before any clip plays, since setVideoSource builds every file path from it.
     */
    public void setFolderName(String folderName) {
        mFolderName = folderName;
    }

    /**
     * The release, seek and reset wrappers skip a null player and swallow any exception, so
     * callers can use them in any player state.
     */
    private void releaseMp() {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
            }
        } catch (Exception ignore) {

        }
    }

    private void seekToPos(int pos) {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.seekTo(pos);
            }
        } catch (Exception ignore) {

        }
    }

    private void resetMp() {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.reset();
            }
        } catch (Exception ignore) {

        }
    }

    private void stopMp() {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
            }
        } catch (IllegalStateException ignore) {

        }
    }

    /**
     * Releases the player but keeps the reference, and drops every pending handler message,
     * including delayed result and next-widget steps.
     */
    public void releaseMediaPlayer() {
        releaseMp();
        if (mPlayHandler != null) {
            mPlayHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Builds a new player bound to the holder, with this presenter as every listener, then posts
     * MSG_START_PLAY, which polls until the lesson can start.
     */
    public void setMediaPlayer(SurfaceHolder holder) {
        JlglLog.logVerbose(TAG, "[setMediaPlayer]");
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setDisplay(holder);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnVideoSizeChangedListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnInfoListener(this);
        stopAndResetMp();
        mPlayHandler.sendEmptyMessage(MSG_START_PLAY);
    }

    /**
     * Leaves the player idle so a new data source can be set; a failed stop is ignored.
     */
    public void stopAndResetMp() {
        JlglLog.logVerbose(TAG, "Reset mp & set mp source");
        stopMp();
        resetMp();
    }

    public String getCurWidgetId() {
        return mCurWidgetId;
    }

    /**
     * 获取当前idget item
     * @return
     */
    private InteractWidgetBase getWidgetItem () {

        // Returns null for an empty or missing dictionary, an empty current id or an id not in the
        // dictionary; the cast is needed because the map is declared with a wildcard.
        if (isValidBoundary()) {
            return (InteractWidgetBase) widgetDict.get(mCurWidgetId);
        }
        return null;
    }

    /**
     *  是否不越界
     * @return
     */
    private boolean isValidBoundary() {
        return widgetDict != null && widgetDict.size() > 0
                && !TextUtils.isEmpty(mCurWidgetId)
                && widgetDict.containsKey(mCurWidgetId);
    }

    /**
     * Each startPlay method sets its state first, then either plays the widget's clip or, when the
     * widget or clip is missing, calls onCompletion at once so the state machine skips that step.
     */
    public void startPlayOpening() {
        JlglLog.logVerbose(TAG, "[startPlayOpening]");
        setCurPlayingState(PlayingState.OPENING);
        InteractWidgetBase item = getWidgetItem();
        if (item != null && !TextUtils.isEmpty(item.openingSrc)) {
            setVideoSource(item.openingSrc);
        } else {
            onCompletion(mMediaPlayer);
        }
    }

    public void startPlayVideoAndShowLayer() {
        JlglLog.logVerbose(TAG, "[startPlayVideoAndShowLayer]");
        setCurPlayingState(PlayingState.VIDEO_INTERACT);
        InteractWidgetBase item = getWidgetItem();
        if (item != null) {
            // Reset before the check so a widget without an interaction video leaves no old limit
            // behind.
            maxInteractDuration = 0;
            if (!TextUtils.isEmpty(item.videoSrc)) {
                /**
                 * 互动最大时长需要单独拿出来
                 */
                maxInteractDuration = item.interactMaxDur;
                setVideoSource(item.videoSrc);
            } else {
                onCompletion(mMediaPlayer);
            }
        } else {
            onCompletion(mMediaPlayer);
        }
    }

    public void startPlayTransition() {
        JlglLog.logVerbose(TAG, "[startPlayTransition]");
        setCurPlayingState(PlayingState.TRANSITION);
        InteractWidgetBase item = getWidgetItem();
        // Both branches call onCompletion, so no clip plays here and the step moves straight on to
        // hiding the transition and playing the ending.
        if (item != null && item.transition) {
            onCompletion(mMediaPlayer);
        } else {
            onCompletion(mMediaPlayer);
        }
    }

    public void startPlayEnding() {
        JlglLog.logVerbose(TAG, "[startPlayEnding]");
        setCurPlayingState(PlayingState.ENDING);
        InteractWidgetBase item = getWidgetItem();
        if (item != null && !TextUtils.isEmpty(item.endingSrc)) {
            setVideoSource(item.endingSrc);
        } else {
            onCompletion(mMediaPlayer);
        }
    }

    public InteractWidgetBase getCurrentWidgetModel() {
        return getWidgetItem();
    }

    /**
     * Stores the result so the ending step can look up the next widget, then plays the matching
     * result clip.
     */
    public void onInteractSuccess(String jumpId) {
        InteractResult result = new InteractResult(jumpId);
        setInteractResult(result);
        onInteractResult(result);
    }

    private void setInteractResult(InteractResult result) {
        this.mInteractResult = result;
    }

    private String seekNextWidgetId() {
        // Reads the current widget's row of the jump table, keyed by result name; for a row {a:
        // w2, timeout: w3} and result a this gives w2. Needs a stored result and a row for the
        // current id.
        return mJumpDict.get(mCurWidgetId).get(mInteractResult.getName());
    }

    /**
     * The record saved is the looked-up id even when the timeout entry is used. If the result
     * leads back to the current widget, the timeout entry is taken: on w1 with row {a: w1,
     * timeout: w3} and result a, play moves to w3; an empty timeout entry leaves the id empty and
     * nothing starts.
     */
    private void seekNextWidget() {
        String jumpID = seekNextWidgetId();
        if (!TextUtils.isEmpty(jumpID)) {
            savePlayRecord(jumpID);
            if (!jumpID.equals(mCurWidgetId)) {
                mCurWidgetId = jumpID;
                startPlayOpening();
            } else {
                String timeoutId = mJumpDict.get(mCurWidgetId).get("timeout");
                mCurWidgetId = timeoutId;
                if (!TextUtils.isEmpty(mCurWidgetId)) {
                    startPlayOpening();
                }
            }
        }
    }

    /**
     * Timeouts use the result name timeout, which keys both the result clip and the jump table
     * entry.
     */
    public void onInteractTimeOut() {
        InteractResult result = new InteractResult("timeout");
        setInteractResult(result);
        onInteractResult(result);
    }

    private void onInteractResult(InteractResult result) {
        setCurPlayingState(PlayingState.INTERACT_RESULT);
        InteractWidgetBase item = getWidgetItem();
        if (item != null) {
            // Result clips are keyed by result name; a missing clip skips straight to the
            // transition step through onCompletion.
            String resultSrc = item.resultSrc.get(result.getName());
            if (!TextUtils.isEmpty(resultSrc)) {
                setVideoSource(resultSrc);
            } else {
                onCompletion(mMediaPlayer);
            }
        } else {
            onCompletion(mMediaPlayer);
        }
    }

    public void showInteractLayer(InteractWidgetBase model) {
        JlglLog.logVerbose(TAG, "[showInteractLayer] %s", model.widgetType);
        if (getUi() != null) {
            getUi().showInteractView(model);
        }
    }

    /**
     * Marks a new source so the next size callback starts it, clears isPrepared, resets the player
     * and opens the file for asynchronous preparation; playback starts later in MSG_READY_TO_PLAY.
     * Open and state errors are only logged, leaving the player idle.
     */
    public void setVideoSource(String path) {
        hasUpdateSource = true;
        isPrepared = false;
        mCurSource = path;
        JlglLog.logVerbose(TAG, "[setVideoSource] %s", path);
        stopAndResetMp();
        File file = new File(PATH_PREFIX + File.separator + mFolderName + File.separator + path);
        FileInputStream fis = null;
        try {
            if (mMediaPlayer != null) {
                fis = new FileInputStream(file);
                mMediaPlayer.setDataSource(fis.getFD());
                mMediaPlayer.prepareAsync();
            }
        } catch (FileNotFoundException ex) {
            JlglLog.logWarnWithThrowable(TAG, "FileNotFoundException", ex);
        } catch (IOException ex) {
            JlglLog.logWarnWithThrowable(TAG, "IOException", ex);
        } catch (IllegalStateException ex) {
            JlglLog.logWarnWithThrowable(TAG, "IllegalStateException", ex);
        } finally {
            // The player takes the descriptor during setDataSource, so the stream can be closed
            // once that call returns.
            IoUtils.closeQuietly(fis);
        }
    }

    /**
     * Needs an attached UI. Pausing clears mLastPos, dropping any position saved in the
     * background; resuming seeks only when a saved position remains, such as one saved by
     * setAsBackGround while already paused.
     */
    public void actionStartOrPause() {
        if (!isPaused) {
            isPaused = true;
            getUi().setBtnPlay(isPaused);
            pauseMp();
            mLastPos = 0;
        } else {
            isPaused = false;
            getUi().setBtnPlay(isPaused);
            startMp();
            if (mLastPos > 0) {
                seekTo(mLastPos);
                mLastPos = 0;
            }
        }
    }

    /**
     * 恢复成播放状态
     */
    public void restPause() {
        // Only clears the flag and the button; the player is not started here.
        isPaused = false;
        getUi().setBtnPlay(isPaused);
    }

    /**
     * Restarts playback unless the user paused, and restarts the countdown ticks if an interaction
     * is showing.
     */
    public void setAsForeGround() {
        JlglLog.logInfo(TAG, "[setAsForeGround].");
        isForeGround = true;
        if (!isPaused) {
            startMp();
        }
        resumeProgress();
    }

    /**
     * Also resets the interaction counter to 0, so a countdown starts over on return; the position
     * is kept in mLastPos.
     */
    public void setAsBackGround() {
        JlglLog.logInfo(TAG, "[setAsBackGround].");
        isForeGround = false;
        pauseMp();
        pauseProgressWhileBackGround();
        savePos();
    }

    private void savePos() {
        try {
            if (mMediaPlayer != null) {
                mLastPos = mMediaPlayer.getCurrentPosition();
                JlglLog.logDebug(TAG, "savePos:" + mLastPos);
            }
        } catch (IllegalStateException ignore) {

        }
    }

    private void resumeProgress() {
        if (mPlayHandler != null) {
            if (mPlayHandler.hasMessages(MSG_UPDATE_PROGRESS)) {
                mPlayHandler.removeMessages(MSG_UPDATE_PROGRESS);
            }
            // Ticks run only during the interaction video; any pending tick is removed first so
            // two tick chains never run at once.
            if (getCurPlayingState() == PlayingState.VIDEO_INTERACT) {
                mPlayHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
            }
        }
    }

    /**
     * 后台逻辑
     */
    private void pauseProgressWhileBackGround() {
        mInteractDur = 0;
        if (mPlayHandler != null && mPlayHandler.hasMessages(MSG_UPDATE_PROGRESS)) {
            mPlayHandler.removeMessages(MSG_UPDATE_PROGRESS);
        }
    }

    /**
     * Skips the current clip by forcing the completion path, with the play button shown as
     * playing.
     */
    public void debugJump() {
        restPause();
        onCompletion(mMediaPlayer);
    }

    /**
     * 是否是本课的结尾
     *
     * @return
     */
    private boolean isLessonEnding() {
        // The lesson ends at an ending clip only when a result exists and the jump table has no
        // entry for it; the result check comes first so the lookup never runs without one.
        return mInteractResult != null && getCurPlayingState() == PlayingState.ENDING && TextUtils.isEmpty(seekNextWidgetId());
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        JlglLog.logVerbose(TAG, "[onCompletion]");
        // The lesson ends, and its play record is deleted, when the widget is invalid, the
        // presenter is in the background or the last ending finished; this branch needs a UI,
        // otherwise the state switch runs.
        if ((!isValidBoundary() || !isForeGround || isLessonEnding()) && getUi() != null) {
            deletePlayRecord();
            getUi().onEndOfLesson();
        } else {
            PlayingState state = getCurPlayingState();
            switch (state) {
                case OPENING:
                    // A new widget may accept a result again.
                    hasGainResult = false;
                    startPlayVideoAndShowLayer();
                    break;
                case VIDEO_INTERACT:
                    // The interaction video loops until the counter reaches the limit; clearing
                    // hasUpdateSource stops the loop's size callback from posting
                    // MSG_READY_TO_PLAY and restarting the counter.
                    if (!ifTimeOut()) {
                        JlglLog.logVerbose(TAG, "seek to interact video head.");
                        hasUpdateSource = false;
                        seekToPos(0);
                        startMp();
                    } else {
                        if (getUi() != null) {
                            getUi().onGainResult("timeout");
                        }
                    }
                    break;
                case INTERACT_RESULT:
                    if (getUi() != null) {
                        getUi().removeMaskAllView();
                    }
                    startPlayTransition();
                    break;
                case TRANSITION:
                    if (getUi() != null) {
                        getUi().hideTransition();
                    }
                    startPlayEnding();
                    break;
                case ENDING:

                    // The next widget is looked up 300 ms later through
                    // MSG_DELAY_SEEK_NEXT_WIDGET.
                    if (mPlayHandler != null) {
                        mPlayHandler.sendEmptyMessageDelayed(MSG_DELAY_SEEK_NEXT_WIDGET, 300);
                    }
                    break;

            }
        }
    }

    private long getInteractDur() {
        // Adds 100 and returns the new total; it is called once per 100 ms tick, so the value
        // tracks elapsed milliseconds of the interaction.
        return mInteractDur += 100;
    }

    /**
     * 是否超时
     *
     * @return
     */
    private boolean ifTimeOut() {
        JlglLog.logVerbose(TAG, "maxInteractDuration = %d, mInteractDur = %d", maxInteractDuration, mInteractDur);
        // With a limit of 0 this is true at once, so the first completion of the video reports a
        // timeout.
        return mInteractDur >= maxInteractDuration;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        JlglLog.logWarn(TAG, "[onError] what = %d, extra = %d", what, extra);
        // Clearing isPrepared holds back any pending MSG_READY_TO_PLAY until the retried source is
        // prepared again.
        isPrepared = false;
        // The counter is checked before it is incremented, so counts 0, 1 and 2 each retry the
        // same source: three retries in all. onPrepared resets it to 0. A retry returns true to
        // mark the error as handled; once retries run out, false lets MediaPlayer call onCompletion.
        if (counter++ < VIDEO_MAX_RETRY_COUNT) {
            setVideoSource(mCurSource);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        JlglLog.logVerbose(TAG, "[onInfo] what = %d, extra = %d", what, extra);
        // Returning false leaves info events unhandled; they are only logged.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        JlglLog.logVerbose(TAG, "[onPrepared]");
        // Preparation alone starts nothing; MSG_READY_TO_PLAY, posted from the size callback,
        // starts the player once this flag is set.
        isPrepared = true;
        counter = 0;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (hasUpdateSource == false) { // 设置mediaplayer显示，这里会onVideoSizeChanged回调，不处理
            return;
        }

        JlglLog.logVerbose(TAG, "[onVideoSizeChanged] width = %d, height = %d", width, height);
        // Keeps a single pending start message, carrying the latest width and height in arg1 and
        // arg2.
        if (mPlayHandler.hasMessages(MSG_READY_TO_PLAY)) {
            mPlayHandler.removeMessages(MSG_READY_TO_PLAY);
        }
        Message msg;
        msg = mPlayHandler.obtainMessage(MSG_READY_TO_PLAY);
        msg.arg1 = width;
        msg.arg2 = height;
        msg.sendToTarget();
    }
    /**
     * 按上次的播放状态继续播放
     */
    public void startPlayInLstState() {
        JlglLog.logDebug(TAG, "[startPlayInLstState]. mCurSource = %s", mCurSource);
        // Nothing happens until the template is ready. VIDEO_INTERACT restarts the interaction
        // video, which reloads the widget's limit; other states replay mCurSource from its start.
        if (isDataReady) {
            if (mCurPlayingState == PlayingState.VIDEO_INTERACT) {
                startPlayVideoAndShowLayer();
            } else {
                setVideoSource(mCurSource);
            }
        }
    }

    private void onPlayPrepared() {
        JlglLog.logDebug(TAG, "[onPlayPrepared]");
        // Starting and then pausing keeps a user pause in effect across a change of source.
        startMp();
        if (isPaused) {
            pauseMp();
        }
    }

    public PlayingState getCurPlayingState() {
        return mCurPlayingState;
    }

    public void setCurPlayingState(PlayingState curPlayingState) {
        mCurPlayingState = curPlayingState;
    }

    public void startTransitionHideWatcher() {
        // After 5 s without removeTransitionHideWatcher, MSG_TRANSITION_CHECKER hides the
        // transition and reports a timeout to the UI.
        mPlayHandler.sendEmptyMessageDelayed(MSG_TRANSITION_CHECKER, 5 * 1000);
    }

    public void removeTransitionHideWatcher() {
        if (mPlayHandler.hasMessages(MSG_TRANSITION_CHECKER)) {
            mPlayHandler.removeMessages(MSG_TRANSITION_CHECKER);
        }
    }

    public void pausePlay() {
        // Pauses only a playing player, leaving isPaused and mLastPos as they are.
        if (isMpPlaying()) {
            pauseMp();
        }
    }

    private void seekTo(int pos) {
        JlglLog.logDebug(TAG, "seekTo:" + pos);
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.seekTo(pos);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Start and pause skip a null player and ignore IllegalStateException, as when the player is
     * idle or still preparing.
     */
    private void startMp() {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.start();
            }
        } catch (IllegalStateException ignore) {

        }
    }

    private void pauseMp() {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.pause();
            }
        } catch (IllegalStateException ignore) {

        }

    }

    private boolean isMpPlaying() {
        try {
            // Any exception, such as a call on a released player, counts as not playing.
            return mMediaPlayer != null && mMediaPlayer.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Only pauses; the lesson state itself is kept through onSaveInstanceState.
     */
    public void saveStateWhileDestroy() {
        pausePlay();
    }

    /**
     * Without a current baby id nothing is requested. The request runs on the io scheduler,
     * results arrive on the main thread, and the subscription joins the base presenter's
     * composite.
     */
    public void requestLessonContent(String lessonId) {
        String babyId = UserManager.getInstance().getCurrentBabyId();
        if (TextUtils.isEmpty(babyId)) {
            return;
        }
        getSubscription().add(ApiClient.getInstance().getApiService().getInteraction(lessonId,babyId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).unsubscribeOn(Schedulers.io())
                .subscribe(getSubscriber()));
    }

    private Subscriber<InteractLessonTemplate> getSubscriber() {
        return new Subscriber<InteractLessonTemplate>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                JlglLog.logInfo(TAG, "requestLessonContent onError-->");
                // A failed request posts MSG_ON_EXIT after 1 s, which asks the UI to handle the
                // script error.
                mPlayHandler.sendEmptyMessageDelayed(MSG_ON_EXIT, 1000);
            }

            @Override
            public void onNext(InteractLessonTemplate temp) {
                onTemplateLoaded(temp);
            }
        };
    }

    private void onTemplateLoaded(InteractLessonTemplate template) {
        if (template != null) {
            // Applies a template only while data is not ready, and needs an attached UI. With a
            // saved play record the replay dialog shows and isDataReady stays false, so
            // MSG_START_PLAY keeps waiting until actionPlayFromStart or actionPlayFromRecord sets
            // it.
            if (!isDataReady) {
                mData = template;
                widgetDict = mData.data.widgetDict;
                // 处理跳转表
                mJumpDict = mData.data.jumpDict;
                // 来显示第一个widget
                mCurWidgetId = mData.data.widgetEntryId;
                mPlayRecord = DatabaseManager.getInstance().getPlayRecord(getUi().getCourseId());
                if (mPlayRecord != null) {
                    getUi().showReplayDialog();
                } else {
                    isDataReady = true;
                }
            }
            if (getUi() != null) {
                getUi().dismissLoadingProgress();
            }
        }
    }

    public void onRquestInteractScripitError() {
        if (getUi() != null) {
            getUi().onRequestIteractLessonScriptError();
        }
    }

    /**
     * 配置发生改变 保存当前页数据
     * @param outState
     */
    public void onSaveInstanceState(Bundle outState) {
        // Saves template, readiness, state, current widget, current source and last result, so a
        // restored presenter can resume through startPlayInLstState.
        if (outState != null) {
            outState.putSerializable(ARG_DATA, mData);
            outState.putBoolean(ARG_DATA_READY, isDataReady);
            outState.putSerializable(KEY_PLAY_STATE, mCurPlayingState);
            outState.putString(KEY_CURRENT_ID,mCurWidgetId);
            outState.putString(KEY_CURRENT_SOURCE,mCurSource);
            outState.putSerializable(KEY_INTERACT_RESULT,mInteractResult);
        }
    }

    public void onRestoreInstanceState(Bundle state) {
        if (state != null) {
            mData = (InteractLessonTemplate) state.getSerializable(ARG_DATA);
            // Without template data the UI is told to release its resources and exit.
            if (mData == null || mData.data == null) {
                //数据结构发生变化 或 数据异常
                if (getUi() != null) {
                    getUi().releaseResAndExit();
                }
            } else {
                widgetDict = mData.data.widgetDict;
                // 处理跳转表
                mJumpDict = mData.data.jumpDict;
                // 来显示第一个widget
                mCurWidgetId = mData.data.widgetEntryId;
                isDataReady = state.getBoolean(ARG_DATA_READY);
                mCurPlayingState = (PlayingState) state.getSerializable(KEY_PLAY_STATE);
                // Overwrites the entry id set above with the saved widget id.
                mCurWidgetId= state.getString(KEY_CURRENT_ID);
                mCurSource = state.getString(KEY_CURRENT_SOURCE);
                mInteractResult = (InteractResult) state.getSerializable(KEY_INTERACT_RESULT);
            }
        }
    }

    public rx.subscriptions.CompositeSubscription getSubscriptions() {
        return getSubscription();
    }

    private static class PlayHandler extends Handler {
        /**
         * Held weakly so delayed messages do not keep the presenter alive; handleMessage returns
         * once it is gone.
         */
        private final WeakReference<InteractLessonPresenter> presenterRef;

        public PlayHandler(InteractLessonPresenter presenter) {
            this.presenterRef = new WeakReference<>(presenter);
        }

        private void showScoreView() {
            if (presenterRef.get().getUi() != null) {
                presenterRef.get().getUi().showScoreView();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            if (presenterRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case MSG_READY_TO_PLAY: {
                    JlglLog.logInfo(TAG, "[MSG_READY_TO_PLAY],isPrepared:%s", presenterRef.get().isPrepared);
                    // Starts only when prepared and in the foreground; otherwise the message is
                    // posted again every 100 ms with the same size.
                    if (presenterRef.get().isPrepared && presenterRef.get().isForeGround) {
                        int width = msg.arg1;
                        int height = msg.arg2;
                        if (presenterRef.get().getUi() != null) {
                            presenterRef.get().getUi().onPrepareAdjustVideoSize(width, height);
                        }
                        presenterRef.get().onPlayPrepared();
                    } else {
                        presenterRef.get().mPlayHandler.removeMessages(MSG_READY_TO_PLAY);
                        int width = msg.arg1;
                        int height = msg.arg2;
                        Message tmp = presenterRef.get().mPlayHandler.obtainMessage(MSG_READY_TO_PLAY);
                        tmp.arg1 = width;
                        tmp.arg2 = height;
                        presenterRef.get().mPlayHandler.sendMessageDelayed(tmp, 100);
                    }

                    // Runs on every delivery, including the waiting re-posts: in the interaction
                    // state it shows the layer, resets the counter to 0 and restarts the tick
                    // chain; in other states it stops the ticks, and for a result clip shows the
                    // score view.
                    PlayingState state = presenterRef.get().getCurPlayingState();
                    if (state == PlayingState.VIDEO_INTERACT) {
                        InteractWidgetBase model = presenterRef.get().getWidgetItem();
                        if (model != null) {
                            presenterRef.get().showInteractLayer(model);
                        }
                        presenterRef.get().mInteractDur = 0;

                        if (this.hasMessages(MSG_UPDATE_PROGRESS)) {
                            this.removeMessages(MSG_UPDATE_PROGRESS);
                        }
                        this.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                    } else {
                        presenterRef.get().mInteractDur = 0;
                        removeMessages(MSG_UPDATE_PROGRESS);
                        if (state == PlayingState.INTERACT_RESULT) {
                            showScoreView();
                        }
                    }
                }
                break;
                case MSG_TRANSITION_CHECKER:
                    JlglLog.logVerbose(TAG, "Message MSG_TRANSITION_CHECKER. this = %s", this);
                    if (presenterRef.get().getUi() != null) {
                        presenterRef.get().getUi().hideTransition();
                        presenterRef.get().getUi().onGainResult("timeout");
                    }
                    break;
                case MSG_UPDATE_PROGRESS:
                    if (presenterRef.get().getUi() != null) {
                        long finalMax = presenterRef.get().maxInteractDuration;
                        long dur = presenterRef.get().getInteractDur();
                        int progress = 0;
                        if (finalMax != 0) { // 避免除以零
                            // For example, limit 8000 and dur 2000 give 1000 * 0.25 = 250; at dur
                            // 8000 the value reaches 1000 and the timeout is reported instead of
                            // another tick.
                            progress = (int) (PROGRESS_MAX * ((float) dur / finalMax));
                        }
                        presenterRef.get().getUi().updateTimeOutProgress(progress);
                        if (progress >= PROGRESS_MAX) {
                            if (presenterRef.get().getUi() != null) {
                                presenterRef.get().getUi().onGainResult("timeout");
                            }
                        } else {
                            sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 100);
                        }
                    }
                    break;
                case MSG_START_PLAY:
                    JlglLog.logVerbose(TAG, "Message START_PLAY.");
                    // Polls every 200 ms until data is ready, a UI is attached and the presenter
                    // is in the foreground.
                    if (!presenterRef.get().isDataReady || presenterRef.get().getUi() == null || !presenterRef.get().isForeGround) {
                        JlglLog.logVerbose(TAG, "Data is not ready.");
                        this.removeMessages(MSG_START_PLAY);
                        this.sendEmptyMessageDelayed(MSG_START_PLAY, 200);
                        return;
                    }
                    // A fresh lesson plays the opening; any other saved state resumes through
                    // startPlayInLstState.
                    if (presenterRef.get().getCurPlayingState() == PlayingState.OPENING) {
                        this.sendEmptyMessage(MSG_PLAY_OPENING);
                    } else {
                        presenterRef.get().startPlayInLstState();
                    }
                    break;
                case MSG_PLAY_OPENING:
                    JlglLog.logVerbose(TAG, "Message START_PLAY_OPENING.");
                    if (!presenterRef.get().isDataReady) {
                        this.removeMessages(MSG_PLAY_OPENING);
                        this.sendEmptyMessageDelayed(MSG_PLAY_OPENING, 200);
                        return;
                    }
                    presenterRef.get().startPlayOpening();
                    break;
                case MSG_ON_GAIN_RESULT:
                    // obj holds the result id set by sendGainResultMsg.
                    String id = String.valueOf(msg.obj);
                    presenterRef.get().gainResult(id);
                    if (presenterRef.get().getUi() != null) {
                        presenterRef.get().getUi().removeMaskAllView();
                    }
                    break;
                case MSG_ON_EXIT:
                    presenterRef.get().onRquestInteractScripitError();
                    break;
                case MSG_DELAY_SEEK_NEXT_WIDGET:
                    presenterRef.get().seekNextWidget();
                    break;
            }
        }

    }

    /**
     * Analytics are reported on every call. Speak widgets pass every result on; other widgets pass
     * only the first until hasGainResult is reset. Each result is handled 100 ms later on the
     * handler.
     */
    public void onGainResult(String jumpId) {
        JlglLog.logDebug(TAG, "[onGainResult] jumpId = %s, hasGainResult = %b", jumpId, hasGainResult);
        if (mPlayHandler == null) {
            return;
        }
        reportResultAmplitude(jumpId);

        if (isCurrentSpeak()) {
            sendGainResultMsg(jumpId);
        } else {
            if (!hasGainResult) {
                hasGainResult = true;
                sendGainResultMsg(jumpId);
            }
        }
    }

    public boolean isCurrentSpeak() {
        if (getWidgetItem() == null) {
            return false;
        }
        return getWidgetItem() instanceof SpeakWidget;
    }

    private void sendGainResultMsg(String jumpId) {
        Message msg = mPlayHandler.obtainMessage(MSG_ON_GAIN_RESULT);
        msg.obj = jumpId;
        mPlayHandler.sendMessageDelayed(msg, 100);
    }

    private void reportResultAmplitude(String result) {
        InteractWidgetBase widget = getWidgetItem();
        if (widget == null) {
            return;
        }
        String placeType = null;
        String placeResult = null;
        switch (widget.widgetType) {
            case "speak":
                placeType = "speak";
                // Score rounded down to tens by integer division, for example 87 / 10 * 10 = 80.
                placeResult = String.valueOf(getUi().getScoreNum() / 10 * 10);
                break;
            case "tap": {
                placeType = "tap";
                // A tap widget without a list of correct answers counts as success; otherwise only
                // the first answer is compared, and an empty first answer also counts as success.
                if (!(widget instanceof InteractWidget) || ((InteractWidget) widget).correctAnswers == null || ((InteractWidget) widget).correctAnswers.size() == 0) {
                    placeResult = "success";
                    break;
                }
                String correctResult = ((InteractWidget) widget).correctAnswers.get(0);
                if (TextUtils.isEmpty(correctResult) || correctResult.equals(result) ) {
                    placeResult = "success";
                } else {
                    placeResult = "wrong-option";
                }
            }
            break;
            case "drag": {
                placeType = "drag";
                placeResult = "success";
                break;
            }
        }
        // A timeout overrides the outcome; a widget type outside the three cases reports a null
        // type and result.
        reportInteractionSituation(placeType, "timeout".equals(result) ? "time-out" : placeResult);
    }

    /**
     * 离开互动
     */
    public void reportInteractionLeaveAmplitude() {
        if (null != getUi()) {
            Map<String, Object> props = new HashMap<String, Object>();
            props.put("ID", getUi().getCourseId());
            props.put("leave-block", getCurWidgetId());
            AmplitudeTracker.getInstance().logEventWithProperties("Interaction-leave", props);
        }
    }

    /**
     * 互动情况
     *
     * @param placeType
     * @param result
     */
    private void reportInteractionSituation(String placeType, String result) {
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("ID", getUi().getCourseId());
        props.put("Type", placeType);
        props.put("block", getCurWidgetId());
        props.put("Result", result);
        AmplitudeTracker.getInstance().logEventWithProperties("Interaction-situation", props);
    }

    public boolean isTimeOut() {
        // True when the last delivered result was a timeout.
        return "timeout".equals(mCurrentJumpId);
    }

    private void gainResult(String id) {
        // Records the id and plays the result; a timeout also removes the transition and notifies
        // the interaction layer.
        mCurrentJumpId = id;
        onInteractSuccess(id);
        if ("timeout".equals(id) && getUi() != null) {
            getUi().removeTransition();
            getUi().notifyInteractLayerTimeOut();
        }
    }

    public void onRetrySpeakBtnClick() {
        JlglLog.logInfo(TAG, "onRetrySpeakBtnClick-->");
        InteractWidgetBase base = getWidgetItem();
        // Restarts the interaction video, and so its limit, only for speak widgets.
        if (base != null && base.isSpeakWidget()) {
            startPlayVideoAndShowLayer();
        }
    }

    /**
     * Unlike releaseMediaPlayer, clears the reference so later wrapper calls do nothing, but
     * leaves handler messages pending.
     */
    public void destoryMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * 是重复进入互动 如果是首次进入 那么不用存续播放记录 也不可重复播放
     * @param replay
     */
    public void setReplay(boolean replay) {
        isReplay = replay;
    }


    public void actionPlayFromStart() {
        // Drops the saved record, restarts from the entry widget and lets MSG_START_PLAY proceed;
        // needs a loaded template.
        deletePlayRecord();
        mCurWidgetId = mData.data.widgetEntryId;
        isDataReady = true;
    }

    public void actionPlayFromRecord() {
        // Resumes at the widget id saved by savePlayRecord; needs the record found in
        // onTemplateLoaded and an attached UI.
        mCurWidgetId = mPlayRecord.getPlayData();
        isDataReady = true;
        getUi().toastReplay();
    }

    public void setHasGainResult(boolean hasGainResult) {
        this.hasGainResult = hasGainResult;
    }

    private void savePlayRecord(String jumpId) {
        // Only replays save records; the stored value is the next widget's id, keyed by course id.
        if (!isReplay || getUi() == null) {
            return;
        }
        DatabaseManager.getInstance().savePlayRecord(new PlayRecord(getUi().getCourseId(),String.valueOf(jumpId)));
    }

    private void deletePlayRecord() {
        // Also limited to replays; runs when a lesson ends and when playing from the start.
        if (!isReplay || getUi() == null) {
            return;
        }
        DatabaseManager.getInstance().deletePlayRecord(getUi().getCourseId());
    }


}
