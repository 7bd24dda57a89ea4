/*
 * Runs a sentence-by-sentence speaking exercise: it loops a video clip between two positions,
 * records the learner for each sentence, plays recordings back, uploads them and posts course
 * progress. initContainer fills index-keyed maps of sentence ids, uploaded audio urls and scores,
 * and the view adds local recording paths with addToAudioList. updateMergeAudio uploads each local
 * recording in turn; onSucceed stores the returned key and drives the next step, and the last step
 * posts every url to the server. Video files come from DownloadService through a broadcast
 * receiver registered in the constructor and released in onBackPressed. mIndex, mCourseId and
 * mSubTaskid carry upload state from doUploadAudio to onSucceed, and currentIndex tells the audio
 * listeners which sentence is playing.
 */
package com.alvetro.niuwa.module.speak.presenter;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.SurfaceHolder;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.FileUtils;
import com.alvetro.niuwa.common.util.storage.StorageDirs;
import com.alvetro.niuwa.logic.cache.KeyValueCache;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.QiniuUploader;
import com.alvetro.niuwa.logic.network.request.RequestBodies;
import com.alvetro.niuwa.logic.network.json.CourseProgressTemplate;
import com.alvetro.niuwa.logic.network.json.SpeakModelTemplate;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.CourseEvent;
import com.alvetro.niuwa.module.mediaplayer.SimpleMediaPlayer;
import com.alvetro.niuwa.module.unit.fragment.CourseFinishAnimDlg;
import com.alvetro.niuwa.receivers.DownloadReceiver;
import com.alvetro.niuwa.recorder.audio.AudioRecorder;
import com.alvetro.niuwa.recorder.audio.NamedRecordConfig;
import com.alvetro.niuwa.recorder.audio.RecorderListener;
import com.alvetro.niuwa.services.DownloadService;
import com.alvetro.niuwa.services.SystemMsgService;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import junit.framework.Assert;

import okhttp3.RequestBody;

import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * The presenter is its own upload callback and download listener, so upload results and download
 * broadcasts both arrive on this object.
 */
public class SpeakPresenter implements QiniuUploader.UploadCallback, DownloadReceiver.DownloadTaskListener {

    private static final String TAG = "SpeakPresenter";

    private SpeakView mSpeechView;
    /**
     * Sentence count set by initContainer; isLocalAudioReadyToUpload compares map sizes and walks
     * indexes against it, and it stays 0 until initContainer runs.
     */
    private int totalSentencs;
    private SimpleMediaPlayer videoMediaPlayer;
    private SimpleMediaPlayer audioMediaPlayer;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private int upload_tot;
    private NamedRecordConfig mDefaultRecorderConfig;
    private AudioRecorder audioRecorder;
    /**
     * True only after stopRecord stops an active recording; starting or cancelling a recording
     * sets it back to false.
     */
    boolean recordDone;

    private DownloadReceiver mDownloadReceiver;
    /**
     * rid passed to the most recent downloadVideo call.
     */
    private String cur_rid;
    /**
     * Set by surfaceDestroyed; it makes surfaceCreated re-prepare lastPath at lastPos and keeps
     * that re-prepare from reporting onVideoPlayPrepared to the view; the prepared listener clears
     * it.
     */
    private boolean hasSurfaceDestroyed;
    /**
     * Last video source handed to the player; surfaceDestroyed does nothing while this is empty.
     */
    private String lastPath;
    private boolean playerNeedsPrepare;
    private int playerPosition;

    /**
     * Start and end of the current sentence; posA is a seek target, and posB, though passed in as
     * duration, is compared with the playback position as the sentence's end point.
     */
    private int posA;
    private int posB;

    /**
     * Each player listener forwards to the view only while one is attached; after onDestroy the
     * view is null and events are dropped.
     */
    private SimpleMediaPlayer.OnCompleteListener videoCompleteListener = new SimpleMediaPlayer.OnCompleteListener() {

        @Override
        public void onComplete() {
            if (mSpeechView != null) {
                mSpeechView.onVideoPlayComplete();
            }
        }
    };

    private SimpleMediaPlayer.OnErrorListener videoErrorListener = new SimpleMediaPlayer.OnErrorListener() {
        @Override
        public void onError(int error) {
            if (mSpeechView != null) {
                mSpeechView.onVideoPlayError(error);
            }
        }
    };

    private SimpleMediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener = new SimpleMediaPlayer
            .OnVideoSizeChangedListener() {

        @Override
        public void onVideoSizeChange(int width, int height) {
            if (mSpeechView != null) {
                mSpeechView.onVideoSizeChanged(width, height);
            }
        }
    };

    /**
     * Offset added to posB in onSentenceEnd; with posB = 5000 the sentence counts as ended once
     * playback reaches 4890.
     */
    public static final int ESTIMATED_VALUE = -110;
    /**
     * Sentence whose recording is playing; the audio listeners report it, so both
     * onStartPlayRecord overloads set it before starting the player.
     */
    private int currentIndex;
    /**
     * Sentence index to local recording path; SparseArray keeps keys in ascending order, so upload
     * positions 0..size-1 via keyAt visit sentences in index order even when some indexes have no
     * recording.
     */
    private SparseArray<String> audioLists = new SparseArray<String>();
    /**
     * Sentence index to uploaded audio url or key, filled from each sentence's audiourl in
     * initContainer and overwritten by upload results in onSucceed; only indexes present here are
     * posted to the server.
     */
    private SparseArray<String> qiniuUrls = new SparseArray<String>();
    /**
     * Sentence index to score string, looked up by the same key when the progress body is built.
     */
    private SparseArray<String> mScores = new SparseArray<String>();
    /**
     * Sentence index to the sentence _id sent with each uploaded url.
     */
    private SparseArray<String> index_id_map = new SparseArray<String>();

    private boolean autoPlay = true;

    private SimpleMediaPlayer.OnPreparedListener audioPreparedListener = new SimpleMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared() {
            if (mSpeechView != null) {
                mSpeechView.onRecordPlayPrepared(currentIndex);
            }
        }
    };

    private SimpleMediaPlayer.OnCompleteListener audioCompleteListener = new SimpleMediaPlayer.OnCompleteListener() {

        @Override
        public void onComplete() {
            if (mSpeechView != null) {
                mSpeechView.onRecordPlayComplete(currentIndex);
            }
        }
    };

    private SimpleMediaPlayer.OnErrorListener audioErrorListener = new SimpleMediaPlayer.OnErrorListener() {
        @Override
        public void onError(int error) {
            if (mSpeechView != null) {
                mSpeechView.onRecordPlayError(currentIndex);
            }
        }
    };

    /**
     * Forwards encoder events to the view; on a permission error the view is also asked to cancel
     * the current recording.
     */
    private RecorderListener listener = new RecorderListener() {
        @Override
        public void onEncodeStart() {
            if (mSpeechView != null) {
                mSpeechView.onEncodeStart();
            }
        }

        @Override
        public void onEncodeEnd() {
            if (mSpeechView != null) {
                mSpeechView.onEncodeEnd();
            }
        }

        @Override
        public void onEncodePermissionError() {
            if (mSpeechView != null) {
                mSpeechView.onEncodePermissionError();
                mSpeechView.cancelCurrentAudioRecord();
            }
        }
    };
    /**
     * Bound to the looper of the thread that builds the presenter; timer polls and the finish
     * dialog delay are posted through it so they run on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Set by doUploadAudio and read by onSucceed, whose callback carries only the returned key;
     * mIndex is a position in audioLists, not a sentence index.
     */
    private int mIndex;
    private String mCourseId;
    private String mSubTaskid;

    /**
     * configRecordSetting runs first so mDefaultRecorderConfig is non-null before any record, stop
     * or play call dereferences it; the receiver registered here stays live until onBackPressed
     * unregisters it.
     */
    public SpeakPresenter(SpeakView view) {
        mSpeechView = view;
        configRecordSetting(0);
        audioMediaPlayer = new SimpleMediaPlayer();
        audioRecorder = new AudioRecorder();
        audioRecorder.setSpeakView(view);
        audioRecorder.setListener(listener);
        audioMediaPlayer.setMediaPlayerListener(audioPreparedListener, audioCompleteListener, audioErrorListener);
        initDownloadReceiver();
        videoMediaPlayer = new SimpleMediaPlayer();
        videoMediaPlayer.setMediaPlayerListener(videoPreparedListener, videoCompleteListener, videoErrorListener,
                videoSizeChangedListener);
    }

    /**
     * Ensures the video directory exists and asks DownloadService to fetch the file; Assert throws
     * on a null url, while a failing startService is only logged, so the view then gets no
     * download callback.
     */
    private void startDownloadVideo(String rid, String lrcUrl) {
        JlglLog.logInfo(TAG, "videoUrl = %s", lrcUrl);
        Assert.assertNotNull(lrcUrl);
        String filePath = StorageDirs.getVideoDir(MyApplication.getContext()).getAbsolutePath();
        JlglLog.logInfo(TAG, "filePath = %s", filePath);
        FileUtils.checkAndCreateFile(new File(filePath), true);
        JlglLog.logInfo(TAG, " downloadLrc lrcUrl = %s", lrcUrl);
        Intent i = new Intent(MyApplication.getContext(), DownloadService.class);
        i.setAction(DownloadService.SERVICE_ACTION);
        i.putExtra("type", 6);
        i.putExtra("_id", rid);
        i.putExtra("url", lrcUrl);
        // 3 is the type value every download callback below filters on, so only this download
        // reaches the view.
        i.putExtra("download_type", 3);
        i.putExtra("path", filePath);
        try {
            MyApplication.getContext().startService(i);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Registered on the application context, so it outlives the view and must be released through
     * onBackPressed.
     */
    private void initDownloadReceiver() {
        mDownloadReceiver = new DownloadReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadService.SERVICE_ACTION);
        MyApplication.getContext().registerReceiver(mDownloadReceiver, filter);
    }

    /**
     * unregisterReceiver throws if the receiver is not registered, for example on a second call;
     * that case is logged instead of crashing.
     */
    private void unregisterDownloadReceiver() {
        try {
            MyApplication.getContext().unregisterReceiver(mDownloadReceiver);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Each recording gets a fresh name of user id, current millis and subId, e.g. user "u1", time
     * T and subId 2 give "u1_T_2", so a new take does not reuse an earlier file name.
     */
    private void configRecordSetting(int subId) {
        String bid = UserManager.getInstance().getUserId();
        String endSegment = "_" + System.currentTimeMillis() + "_" + subId;
        mDefaultRecorderConfig = new NamedRecordConfig(bid + endSegment);
    }

    public boolean isVideoPlaying() {
        if (videoMediaPlayer != null) {
            return videoMediaPlayer.isPlaying();
        }
        return false;
    }

    public int getRecordDuration() {
        if (audioMediaPlayer != null) {
            return audioMediaPlayer.getDuration();
        }
        return 0;
    }

    public int getRecordCurrentPos() {
        if (audioMediaPlayer != null) {
            return audioMediaPlayer.getCurrentPos();
        }
        return 0;
    }


    public boolean isRecordPlaying() {
        if (audioMediaPlayer != null) {
            return audioMediaPlayer.isPlaying();
        }

        return false;
    }

    /**
     * The display is attached first so that, after a destroyed surface, re-preparing lastPath at
     * lastPos renders onto the new surface.
     */
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (videoMediaPlayer != null) {
            videoMediaPlayer.setDisplay(surfaceHolder);
        }

        if (hasSurfaceDestroyed) {
            startAndPauseWhilePrepared(lastPath, lastPos);
        }
    }

    /**
     * If starting fails the recorder is stopped and the exception logged, and the view is not told
     * a recording started.
     */
    public void onStartAudioRecord(int subId) {
        try {
            startRecord(subId);
            if (mSpeechView != null) {
                mSpeechView.onAudioRecordStart();
            }
        } catch (Exception e) {
            if (audioRecorder != null) {
                audioRecorder.stopRecording();
            }
            CrashReporter.logException(e);
        }
    }

    /**
     * Returns silently while a recording runs, so a second start keeps the first recording and its
     * config; the start time is stamped after startRecording returns.
     */
    private void startRecord(int subId) throws Exception {
        if (audioRecorder.isRecording()) {
            return;
        }
        recordDone = false;
        configRecordSetting(subId);
        audioRecorder.setConfig(mDefaultRecorderConfig);
        audioRecorder.startRecording();
        long currentTimeMillis = System.currentTimeMillis();
        mDefaultRecorderConfig.setStartTime(currentTimeMillis);
    }

    /**
     * Duration is measured only when a start time was stamped (not -1); the timestamp is reset
     * even when nothing was recording, so a later stop cannot measure from a stale start.
     */
    private void stopRecord(int listIndex) {
        if (audioRecorder != null && audioRecorder.isRecording()) {
            recordDone = true;
            audioRecorder.stopRecording();
            long startTime = mDefaultRecorderConfig.getStartTime();
            if (startTime != -1) {
                long record_duration = System.currentTimeMillis() - startTime;
                mDefaultRecorderConfig.setDuration(record_duration);
            }
            if (mSpeechView != null) {
                mSpeechView.onAudioRecordStop();
            }
        }
        resetRecordTS();
    }

    /**
     * Replaces any earlier path for the same sentence, so only the latest take is uploaded or
     * played.
     */
    public void addToAudioList(int keyIndex, String path) {
        audioLists.put(keyIndex, path);
    }

    private void resetRecordTS() {
        mDefaultRecorderConfig.setStartTime(-1);
    }

    /**
     * The view is told before the recorder stops; no path is stored here, so a cancelled take
     * leaves audioLists unchanged.
     */
    public void cancelAudioRecord(int listIndex) {
        if (audioRecorder != null && audioRecorder.isRecording()) {
            if (mSpeechView != null) {
                mSpeechView.onAudioRecordCancel(listIndex);
            }
            recordDone = false;
            audioRecorder.stopRecording();
        }
        resetRecordTS();
    }


    /**
     * True only when the key maps to a non-empty path; an empty map or missing key gives false.
     */
    public boolean hasLocalAudioSavePath(int key) {
        if (audioLists == null || audioLists.size() == 0) {
            return false;
        }
        boolean b = false;
        try {
            b = TextUtils.isEmpty(audioLists.get(key));
        } catch (Exception e) {
            return false;
        }
        return !b;
    }


    public void onStopAudioRecord(int listIndex) {
        stopRecord(listIndex);
    }

    /**
     * Plays the local recording if one exists, otherwise the uploaded url; with neither, nothing
     * plays and the view gets no start callback, but currentIndex still changes.
     */
    public void onStartPlayRecord(int index) {
        if (mDefaultRecorderConfig == null) {
            return;
        }
        String path = audioLists.get(index);

        currentIndex = index;
        if (!TextUtils.isEmpty(path)) {
            audioMediaPlayer.start(path);
            if (mSpeechView != null) {
                mSpeechView.onRecordPlayStart(index);
            }
        } else {
            String qiniuUrl = qiniuUrls.get(index);
            if (!TextUtils.isEmpty(qiniuUrl)) {
                audioMediaPlayer.start(qiniuUrl);
                if (mSpeechView != null) {
                    mSpeechView.onRecordPlayStart(index);
                }
            }
        }
    }

    /**
     * Tries the given url, then the stored uploaded url for the index; unlike the other overload
     * it never uses a local path.
     */
    public void onStartPlayRecord(String qiniuUrl, int index) {
        currentIndex = index;
        if (!TextUtils.isEmpty(qiniuUrl)) {
            audioMediaPlayer.start(qiniuUrl);
            if (mSpeechView != null) {
                mSpeechView.onRecordPlayStart(index);
            }
        } else {
            String url = qiniuUrls.get(index);
            if (!TextUtils.isEmpty(url)) {
                audioMediaPlayer.start(url);
                if (mSpeechView != null) {
                    mSpeechView.onRecordPlayStart(index);
                }
            }
        }
    }

    /**
     * Stops the player and notifies the view whether or not anything was playing.
     */
    public void onStopPlayRecord(int index) {
        audioMediaPlayer.stop();
        if (mSpeechView != null) {
            mSpeechView.onRecordPlayStop(index);
        }
    }

    /**
     * Seeks to the sentence start and starts the poll that watches for the end position; any
     * exception is logged rather than thrown.
     */
    public void onStartPlayVideo(int start, int duration) {

        try {
            posA = start;
            posB = duration;
            if (videoMediaPlayer != null) {
                videoMediaPlayer.seekTo(posA);
                JlglLog.logInfo(
                        TAG, "&&&,[onStartPlayVideo], posA = %d, posB = %d",
                        posA,
                        posB
                                );
            }
            startRepeatTimer();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Pauses the video without stopping the repeat timer, so polling continues while paused.
     */
    public void onStopPlayVideo(boolean from) {
        if (videoMediaPlayer != null) {
            videoMediaPlayer.pause();
        }
        if (mSpeechView != null) {
            mSpeechView.onVideoPlayPaused();
        }
    }

    public void onResumePlayVideo() {
        if (videoMediaPlayer != null) {
            videoMediaPlayer.resume();
        }
        if (mSpeechView != null) {
            mSpeechView.onVideoPlayResume();
        }
    }

    /**
     * Full teardown: stops polling, asks DownloadService to cancel, releases recorder and both
     * players, unregisters the receiver and clears all index maps; nothing here recreates those
     * objects.
     */
    public void onBackPressed() {
        stopTimer();
        cancelDownload();
        audioRecorder.destroy();
        audioMediaPlayer.onDestroy();
        if (videoMediaPlayer != null) {
            videoMediaPlayer.onDestroy();
        }
        unregisterDownloadReceiver();
        if (qiniuUrls != null) {
            qiniuUrls.clear();
        }
        if (index_id_map != null) {
            index_id_map.clear();
        }
        if (audioLists != null) {
            audioLists.clear();
        }
        if (mScores != null) {
            mScores.clear();
        }
    }

    private void cancelDownload() {
        Intent i = new Intent(MyApplication.getContext(), DownloadService.class);
        i.setAction(DownloadService.SERVICE_ACTION);
        i.putExtra("type", 7);
        try {
            MyApplication.getContext().startService(i);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Only drops the view reference; players and receiver are released in onBackPressed, and late
     * callbacks see a null view and do nothing.
     */
    public void onDestroy() {
        if (mSpeechView != null) {
            mSpeechView = null;
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public boolean isAudioRecording() {
        if (audioRecorder != null) {
            return audioRecorder.isRecording();
        }
        return false;
    }

    public void downloadVideo(String rid, String videoUrl) {
        cur_rid = rid;
        startDownloadVideo(rid, videoUrl);
    }

    /**
     * lastPath is recorded only when the player exists, which surfaceDestroyed and surfaceCreated
     * depend on.
     */
    public void setVideoSource(String path) {
        if (videoMediaPlayer != null) {
            videoMediaPlayer.start(path);
            this.lastPath = path;
        }
    }

    public void startAndPauseWhilePrepared(String path) {
        if (videoMediaPlayer != null) {
            videoMediaPlayer.startAndPauseWhilePrepared(path);
            this.lastPath = path;
        }
    }

    /**
     * Used by surfaceCreated to restore the clip paused at the position saved when the surface
     * went away.
     */
    public void startAndPauseWhilePrepared(String path, int lastPos) {
        if (videoMediaPlayer != null) {
            videoMediaPlayer.startAndPauseWhilePrepared(path, lastPos);
            this.lastPath = path;
        }
    }

    /**
     * The view hears that upload started before the first step, even if checkContinueUpload finds
     * nothing to upload.
     */
    public void updateMergeAudio(String courseid, String subtaskid) {
        if (audioLists == null) {
            return;
        }
        if (mSpeechView != null) {
            mSpeechView.onUpLoadStart();
        }

        // uploads the recordings one after another, starting with the first
        checkContinueUpload(0, courseid, subtaskid);
    }

    /**
     * Keys are list positions; every sentence gets an id entry, but url and score only when
     * non-empty, e.g. three sentences with an audiourl only on the second give qiniuUrls {1: url}.
     * Earlier entries are not cleared first.
     */
    public void initContainer(ArrayList<SpeakModelTemplate.VideoSentence> listSentence) {
        totalSentencs = listSentence.size();
        int index = 0;
        for (SpeakModelTemplate.VideoSentence sentence : listSentence) {
            String url = sentence.audiourl;
            String _id = sentence._id;
            index_id_map.put(index, _id);
            if (!TextUtils.isEmpty(url)) {
                qiniuUrls.put(index, url);
            }
            if (!TextUtils.isEmpty(sentence.score)) {
                putScores(sentence.score, index);
            }
            index++;
        }
    }

    public void putScores(String item, int index) {
        mScores.put(index, item);
    }

    private int lastPos;

    /**
     * The position is read after pausing so the restore in surfaceCreated resumes where playback
     * stopped.
     */
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (TextUtils.isEmpty(lastPath)) {
            return;
        }
        if (videoMediaPlayer != null) {
            try {
                videoMediaPlayer.pause();
            } catch (Exception e) {
                JlglLog.logDebug(TAG, "Error while getPosition");
            }
        }
        if (mSpeechView != null) {
            mSpeechView.onVideoPlayPaused();
        }
        hasSurfaceDestroyed = true;
        lastPos = videoMediaPlayer.getCurrentPos();
    }

    /**
     * With no uploaded urls it needs a local recording for every sentence, e.g. 3 paths for 3
     * sentences; with urls for all sentences it is ready at once; otherwise each index is checked,
     * so total 3, url at 1 and paths at 0 and 2 gives true.
     */
    public boolean isLocalAudioReadyToUpload() {
        if (qiniuUrls.size() == 0) {
            if (audioLists.size() == totalSentencs) {
                return true;
            } else {
                return false;
            }
        } else {
            if (qiniuUrls.size() == totalSentencs) {
                return true;
            }
        }
        // every sentence needs either an uploaded url or a local recording
        int index = 0;
        while (index < totalSentencs) {
            String s = qiniuUrls.get(index);
            if (TextUtils.isEmpty(s) && TextUtils.isEmpty(audioLists.get(index))) {
                return false;
            }
            index++;
        }
        return true;
    }

    /**
     * True when the sentence has a local recording or an uploaded url.
     */
    public boolean validAudioExist(int index) {
        return !TextUtils.isEmpty(audioLists.get(index)) || !TextUtils.isEmpty(qiniuUrls.get(index));
    }

    /**
     * Reports success and finishes the subtask; the error path also calls it right after
     * onUpLoadFailed.
     */
    private void exitSubCourse() {
        if (mSpeechView != null) {
            mSpeechView.onUpLoadSucceed();
            mSpeechView.onFinishSubTask();
        }
    }

    /**
     * Builds the list in ascending key order from qiniuUrls, looking up id and score by the same
     * key, so a sentence without a score sends null. Nothing is sent when no view is attached; the
     * request runs on the io scheduler and results arrive on the main thread.
     */
    private void requestServerIfUploadComplete(final String finalCourseid, final String subtaskid) {
        final String bid = UserManager.getInstance().getCurrentBabyId();
        ArrayList<CourseProgressTemplate.SpeakModel> listqiniuUrls = new ArrayList<>(qiniuUrls.size());
        for (int i = 0; i < qiniuUrls.size(); i++) {
            CourseProgressTemplate.SpeakModel model = new CourseProgressTemplate.SpeakModel();
            int key = qiniuUrls.keyAt(i);
            model._id = index_id_map.get(key);
            model.url = qiniuUrls.get(key);
            model.score = mScores.get(key);
            listqiniuUrls.add(i, model);
        }
        if (mSpeechView != null) {
            mSpeechView.getSubscriptions().add(ApiClient.getInstance().getApiService().postUnitProgress(generateRequestBody(bid,
                    finalCourseid,
                    subtaskid,
                    listqiniuUrls)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber() {

                @Override
                public void onCompleted() {

                }

                @Override
                public void onNext(Object result) {
                    // Raw Subscriber, so the cast assumes the service returns a UnitDataTemplate.
                    UnitDataTemplate template = (UnitDataTemplate) result;
                    handleTemplate(template);
                }

                // On failure the view is told, event 4116 is posted, and the subtask is still
                // exited.
                @Override
                public void onError(Throwable e) {
                    if (mSpeechView != null) {
                        mSpeechView.onUpLoadFailed();
                    }
                    cancelSubCourse();
                    exitSubCourse();
                }

                // With a view the finish dialog is shown; without one exitSubCourse runs but has
                // no view to notify.
                public void handleTemplate(UnitDataTemplate result) {
                    if (mSpeechView == null) {
                        exitSubCourse();
                    } else {
                        if (mSpeechView != null) {
                            showCourseFinishAnimDialog(result, subtaskid);
                        }
                    }
                }
            }));
        }
    }

    private void cancelSubCourse() {
        EventBus.getInstance().post(new CourseEvent(4116));
    }

    /**
     * Serialises the bid, course ids and url list as one CourseProgressTemplate JSON body.
     */
    private RequestBody generateRequestBody(String bid, String courseid, String subtaskid, ArrayList<CourseProgressTemplate
            .SpeakModel> listqiniuUrls) {
        CourseProgressTemplate progressTemplate = new CourseProgressTemplate();
        progressTemplate.bid = bid;
        progressTemplate.courseid = courseid;
        progressTemplate.subtaskid = subtaskid;
        progressTemplate.speakurl = listqiniuUrls;
        String sm_json_str = JsonUtil.toJson(progressTemplate);
        JlglLog.logInfo(TAG, "json = %s", sm_json_str);
        return RequestBodies.createJsonBody(sm_json_str);
    }


    /**
     * Walks audioLists by position. Example with keys {0, 2}: position 0 uploads, reports 0 and
     * waits; onSucceed calls with 1, which uploads key 2 and reports 50; onSucceed calls with 2,
     * which uploads nothing, reports 100 and posts progress. A skipped path recurses straight to
     * the next position, so a skipped last entry still reaches 100.
     */
    private void checkContinueUpload(int uploadIndex, String courseid, String subtaskid) {
        int mChecks = qiniuUrls.size();
        int mAudio = audioLists.size();
        // No local recordings: existing urls are posted at once, or, with none, the subtask exits;
        // that branch then falls through with mAudio 0, where 0/0 as float is NaN and casts to
        // progress 0.
        if (audioLists.size() == 0) {
            if (mChecks > 0) {
                requestServerIfUploadComplete(courseid, subtaskid);
                return;
            } else {
                exitSubCourse();
            }
        } else {
            if (uploadIndex < mAudio) {
                int uploadKey = audioLists.keyAt(uploadIndex);
                JlglLog.logDebug(
                        TAG,
                        "uploadIndex = %d, uploadKey = %d",
                        uploadIndex,
                        uploadKey
                                );
                String audioPath = audioLists.get(uploadKey);
                JlglLog.logDebug(TAG, "audioLists = %s", audioLists.toString());
                // Only a path that is non-empty and can be opened is uploaded; any other path is
                // skipped, and after an upload the next step is driven by onSucceed.
                if (!TextUtils.isEmpty(audioPath) && FileUtils.canOpen(audioPath)) {
                    doUploadAudio(uploadIndex, audioPath, courseid, subtaskid);
                } else {
                    checkContinueUpload(uploadIndex + 1, courseid, subtaskid);
                    return;
                }
            }
        }
        if (mSpeechView != null) {
            // Share of positions handled so far, e.g. position 1 of 3 gives 33 and position 3 of 3
            // gives 100.
            int progress = (int) (((float) uploadIndex / mAudio) * 100);
            mSpeechView.onUpLoadProgress(progress);
            if (progress == 100) {
                requestServerIfUploadComplete(courseid, subtaskid);
            }
        }

    }


    /**
     * Uploads run one at a time, since the next step starts only from onSucceed; the fields saved
     * here let that callback continue the chain.
     */
    private void doUploadAudio(int i, String path, String courseid, String subtaskid) {
        this.mIndex = i;
        this.mCourseId = courseid;
        this.mSubTaskid = subtaskid;
        new QiniuUploader().upload(5, path, this);
    }


    /**
     * All download callbacks act only for type 3, the download_type startDownloadVideo sends.
     */
    @Override
    public void onDownloadTaskAdded(String rid, String url, int type) {
        if (type == 3 && mSpeechView != null) {
            mSpeechView.onStartDownloadVideo();
        }
    }

    @Override
    public void onDownloadTaskComplete(String rid, String url, String filePath, int type, String tag) {
        if (type == 3 && mSpeechView != null) {
            // Caches the downloaded file path under the resource id before telling the view.
            KeyValueCache.getInstance().put(rid, filePath);
            mSpeechView.onDownloadVideoSuccess(filePath);
        }
    }

    @Override
    public void onDownloadTaskStop(String rid, String url, int type) {

    }

    @Override
    public void onDownloadTaskProgress(String rid, String url, int type, long progress) {
        if (type == 3 && mSpeechView != null) {
            mSpeechView.onDownloadVideoProgress((int) progress);
        }
    }

    @Override
    public void onDownloadTaskError(String rid, String url, int type, int errorCode, String errorMsg) {
        if (type == 3 && mSpeechView != null) {
            mSpeechView.onDownloadVideoFailed();
        }
    }

    /**
     * Maps the upload position back to its sentence index and stores the returned key as that
     * sentence's url, replacing any url from initContainer.
     */
    @Override
    public void onSucceed(String key) {

        int k = audioLists.keyAt(mIndex);

        qiniuUrls.put(k, key);


        int index = mIndex + 1;
        checkContinueUpload(index, mCourseId, mSubTaskid);

    }

    @Override
    public void onProgress(int progress) {
    }

    /**
     * The chain stops here; calling updateMergeAudio again restarts at position 0, and since
     * audioLists keeps its paths, earlier recordings are uploaded again.
     */
    @Override
    public void onFailed() {
        JlglLog.logDebug(TAG, "replyWithContent onFailed");
        SystemMsgService.showMessage("录音上传失败");
        if (mSpeechView != null) {
            mSpeechView.onUpLoadFailed();
        }
    }

    /**
     * Shows the finish dialog after 400 ms on the handler; dismissing it exits the subtask and
     * posts event 4114 with the server result and subtask id.
     */
    private void showCourseFinishAnimDialog(final UnitDataTemplate result, final String subTaskId) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHandler.removeCallbacks(this);
                if (mSpeechView != null) {
                    CourseFinishAnimDlg final_dlg = CourseFinishAnimDlg.findOrCreateFragment(mSpeechView
                            .getFragmentMgr());
                    final_dlg.setShowProgress(false);
                    final_dlg.show(mSpeechView.getFragmentMgr());
                    final_dlg.setIDismissListener(new CourseFinishAnimDlg.IDismissListener() {
                        @Override
                        public void onDismiss() {
                            exitSubCourse();
                            EventBus.getInstance().post(new CourseEvent(4114,
                                    result, subTaskId));
                        }
                    });
                }
            }
        }, 400);

    }

    /**
     * Reuses the Timer but replaces its task, so only the newest sentence bounds are polled.
     */
    private void startRepeatTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimerTask != null) {
            // one poll at a time: a second one would start the sentence's recording twice, which stops it
            mTimerTask.cancel();
        }
        mTimerTask = new TimerTask() {

            private void checkSentenceEnd() {
                if (videoMediaPlayer == null) {
                    return;
                }
                // At the sentence end the clip rewinds to posA and pauses, then the view is asked
                // to start recording, so a replay begins at the sentence start.
                if (onSentenceEnd()) {
                    videoMediaPlayer.seekTo(posA);
                    videoMediaPlayer.pause();
                    if (mSpeechView != null) {
                        mSpeechView.onVideoPlayPaused();
                        mSpeechView.onStartVideoRecord();
                    }
                }
            }

            @Override
            public void run() {
                final TimerTask task = this;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cancelling a task does not remove runnables it already posted; this
                        // identity check drops those stale polls.
                        if (mTimerTask == task) {
                            checkSentenceEnd();
                        }
                    }
                });
            }
        };
        // This polls every 55 ms on the Timer's own background thread, and each poll posts
        // checkSentenceEnd to the handler, so it and the view calls it makes run on the main thread.
        mTimer.schedule(mTimerTask, 0, 55);
    }

    // the sentence counts as ended slightly before posB
    private boolean onSentenceEnd() {
        if (videoMediaPlayer == null) {
            return false;
        }
        return videoMediaPlayer.getCurrentPos() >= posB + ESTIMATED_VALUE;
    }

    /**
     * A cancelled Timer cannot schedule again, so it is nulled and startRepeatTimer builds a new
     * one.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * Pauses the video and tells the view; the repeat timer is not stopped here.
     */
    public void checkVideoPlay() {
        if (videoMediaPlayer != null) {
            videoMediaPlayer.pause();
        }
        if (mSpeechView != null) {
            mSpeechView.onVideoCheckPause();
        }
    }


    /**
     * Field initialisers run in source order before the constructor body, so this listener is set
     * although declared after the constructor.
     */
    private SimpleMediaPlayer.OnPreparedListener videoPreparedListener = new SimpleMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared() {
            if (mSpeechView != null && !hasSurfaceDestroyed) {
                mSpeechView.onVideoPlayPrepared();
            }
            // Cleared after every prepare, so only the one re-prepare following a surface loss
            // stays hidden from the view.
            hasSurfaceDestroyed = false;
        }
    };

    public void handleMalFormedVideo() {
    }

    /**
     * The single-argument onSucceed drives the upload chain; this overload does nothing.
     */
    @Override
    public void onSucceed(String url, String key) {

    }
}
