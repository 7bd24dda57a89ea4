/*
 * Coordinates recording, playback, scoring and upload for a list of spoken sentences, each
 * addressed by its position index. initContainer fills the section ids, any existing remote audio
 * URLs and the scores; recordings go through AudioRecorder, and their local paths are registered
 * with addToAudioList. updateMergeAudio walks the local recordings in ascending key order,
 * uploading one readable file at a time. QiniuUploader's onSucceed stores the returned URL under
 * the same index and moves to the next, and after the last one every URL is submitted with its
 * scores. mIndex, mCourseId and mSubTaskid carry the current upload between doUploadAudio and
 * onSucceed, so only one upload chain may run at a time.
 */
package com.alvetro.niuwa.module.speak.presenter;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.FileUtils;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.QiniuUploader;
import com.alvetro.niuwa.logic.network.request.RequestBodies;
import com.alvetro.niuwa.logic.network.json.DetailBeanTemplete;
import com.alvetro.niuwa.logic.network.json.LessonProgressTemplate;
import com.alvetro.niuwa.logic.network.json.ProgressTemplete;
import com.alvetro.niuwa.logic.network.json.SectionCompleteTemplete;
import com.alvetro.niuwa.logic.network.json.SpeakModelTemplate;
import com.alvetro.niuwa.module.mediaplayer.SimpleMediaPlayer;
import com.alvetro.niuwa.module.unit.fragment.CourseFinishAnimDlg;
import com.alvetro.niuwa.recorder.audio.AudioRecorder;
import com.alvetro.niuwa.recorder.audio.NamedRecordConfig;
import com.alvetro.niuwa.recorder.audio.RecorderListener;
import com.alvetro.niuwa.services.DownloadService;
import com.alvetro.niuwa.services.SystemMsgService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.RequestBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class ParentSpeakPresenter implements QiniuUploader.UploadCallback {
    public static final int ESTIMATED_VALUE = -110;
    private static final String TAG = ParentSpeakPresenter.class.getSimpleName();
    /**
     * Set to the sentence count in initContainer.
     */
    private int totalSentencs;

    /**
     * Sentence index to local recording path, filled by addToAudioList; SparseArray keeps keys
     * sorted, so uploads proceed in ascending index order.
     */
    private SparseArray<String> audioLists = new SparseArray<>();
    /**
     * Sentence index to remote audio URL, prefilled from the sentences and overwritten by each
     * successful upload; its keys decide which sentences are submitted.
     */
    private SparseArray<String> qiniuUrls = new SparseArray<>();
    /**
     * 每作答一个问题获取一次评分
     * key:index,value:score
     */
    private SparseArray<String> mScores = new SparseArray<>();
    /**
     * Kept alongside mScores; a missing or empty entry is submitted as 0.
     */
    private SparseArray<String> mRealScores = new SparseArray<>();
    /**
     * True after a recording is stopped, false after one is started or cancelled.
     */
    boolean recordDone;
    /**
     * Index last passed to onStartPlayRecord, reported by every player callback.
     */
    private int currentIndex;
    private AudioRecorder audioRecorder;
    private SimpleMediaPlayer audioMediaPlayer;

    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Replaced for each new recording; a start time of -1 means no timed recording is in progress.
     */
    private NamedRecordConfig mDefaultRecorderConfig;
    private SpeakView mSpeechView;
    /**
     * Position in audioLists (not the key) of the upload in progress; onSucceed turns it back into
     * a key.
     */
    private int mIndex;
    private String mCourseId;
    private String mSubTaskid;
    /**
     * Sentence index to section id, used as the sectionID/sectionid of every submitted entry.
     */
    private SparseArray<String> index_id_map = new SparseArray<>();
    /**
     * Bound to the looper of the thread that builds the presenter; only used to delay the finish
     * dialog.
     */
    private Handler mHandler = new Handler();

    public ParentSpeakPresenter(SpeakView speechView) {
        this.mSpeechView = speechView;
        // Creates a config up front so resetRecordTS and onStartPlayRecord have one before any
        // recording starts.
        configRecordSetting(0);
        audioMediaPlayer = new SimpleMediaPlayer();
        audioRecorder = new AudioRecorder();
        audioRecorder.setSpeakView(speechView);
        audioRecorder.setListener(listener);
        audioMediaPlayer.setMediaPlayerListener(audioPreparedListener, audioCompleteListener, audioErrorListener);
    }

    /**
     * Builds a fresh recording name of user id, current milliseconds and index, e.g.
     * "<uid>_<millis>_2" for index 2, so repeated takes of one sentence get different names.
     */
    private void configRecordSetting(int index) {
        String uid = UserManager.getInstance().getUserId();
        StringBuilder sb = new StringBuilder();
        sb.append("_").append(System.currentTimeMillis()).append("_").append(index);
        mDefaultRecorderConfig = new NamedRecordConfig(uid + sb.toString());
    }

    /**
     * The three player listeners forward to the view with currentIndex, so they describe the
     * recording most recently started.
     */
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
        public void onError(int status) {
            if (mSpeechView != null) {
                mSpeechView.onRecordPlayError(currentIndex);
            }
        }
    };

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
     * If starting throws, the recorder is stopped and the exception reported, and the view never
     * gets onAudioRecordStart.
     */
    public void onStartAudioRecord(int index) {
        try {
            startRecord(index);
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
     * Does nothing while a recording is running, so a second start keeps the current config
     * instead of replacing it.
     */
    private void startRecord(int index) throws Exception {
        if (!audioRecorder.isRecording()) {
            recordDone = false;
            configRecordSetting(index);
            audioRecorder.setConfig(mDefaultRecorderConfig);
            audioRecorder.startRecording();
            long currentTime = System.currentTimeMillis();
            // Start time is taken after startRecording returns, so setup time is not counted in
            // the duration.
            mDefaultRecorderConfig.setStartTime(currentTime);
        }
    }

    /**
     * The index is not used; the recording is identified by the current config.
     */
    private void stopRecord(int index) {
        if (audioRecorder != null && audioRecorder.isRecording()) {
            recordDone = true;
            audioRecorder.stopRecording();

            long startTime = mDefaultRecorderConfig.getStartTime();
            // Duration is stop time minus start time, e.g. started at 1000 and stopped at 4500
            // gives 3500 ms; skipped when the start was already reset to -1.
            if (startTime != -1L) {
                long duration = System.currentTimeMillis() - startTime;
                mDefaultRecorderConfig.setDuration(duration);
            }

            if (mSpeechView != null) {
                mSpeechView.onAudioRecordStop();
            }
        }

        // Runs even when nothing was recording, so a later stop cannot compute a duration from a
        // stale start.
        resetRecordTS();
    }

    /**
     * A second call for the same index replaces the earlier path.
     */
    public void addToAudioList(int id, String localAudioPath) {
        audioLists.put(id, localAudioPath);
    }

    private void resetRecordTS() {
        mDefaultRecorderConfig.setStartTime(-1L);
    }

    /**
     * The view is told before the recorder stops; no path is added or removed, so an earlier take
     * for this index stays playable and uploadable.
     */
    public void cancelAudioRecord(int index) {
        if (audioRecorder != null && audioRecorder.isRecording()) {
            if (mSpeechView != null) {
                mSpeechView.onAudioRecordCancel(index);
            }
            recordDone = false;
            audioRecorder.stopRecording();
        }

        resetRecordTS();
    }

    /**
     * An empty path counts as absent.
     */
    public boolean hasLocalAudioSavePath(int index) {
        if (audioLists == null || audioLists.size() == 0) return false;
        try {
            String localAudioSavePath = audioLists.get(index);
            return !TextUtils.isEmpty(localAudioSavePath);
        } catch (Exception e) {
            return false;
        }
    }

    public void onStopAudioRecord(int index) {
        stopRecord(index);
    }

    /**
     * Prefers the local recording and falls back to the remote URL; if neither exists nothing
     * plays and the view is not told, though currentIndex still changes.
     */
    public void onStartPlayRecord(int index) {
        if (mDefaultRecorderConfig == null) return;
        String localPath = audioLists.get(index);
        currentIndex = index;
        if (!TextUtils.isEmpty(localPath)) {
            audioMediaPlayer.start(localPath);
            if (mSpeechView != null) {
                mSpeechView.onRecordPlayStart(index);
            }
        } else {
            String qiniuPath = qiniuUrls.get(index);
            if (!TextUtils.isEmpty(qiniuPath)) {
                audioMediaPlayer.start(qiniuPath);
                if (mSpeechView != null) {
                    mSpeechView.onRecordPlayStart(index);
                }
            }
        }
    }

    /**
     * The given URL takes priority over the stored remote URL for the index.
     */
    public void onStartPlayRecord(String url, int index) {
        currentIndex = index;
        if (!TextUtils.isEmpty(url)) {
            audioMediaPlayer.start(url);
            if (mSpeechView != null) {
                mSpeechView.onRecordPlayStart(index);
            }
        } else {
            String qiniuPath = qiniuUrls.get(index);
            if (!TextUtils.isEmpty(qiniuPath)) {
                audioMediaPlayer.start(qiniuPath);
                if (mSpeechView != null) {
                    mSpeechView.onRecordPlayStart(index);
                }
            }
        }
    }

    /**
     * Stops and notifies the view whether or not anything was playing.
     */
    public void onStopPlayRecord(int index) {
        audioMediaPlayer.stop();
        if (mSpeechView != null) {
            mSpeechView.onRecordPlayStop(index);
        }
    }

    public void onPause() {
    }

    public void onStopPlayVideo(boolean flag) {
        if (mSpeechView != null) {
            mSpeechView.onVideoPlayPaused();
        }
    }

    public void onResumePlayVideo() {
        if (mSpeechView != null) {
            mSpeechView.onVideoPlayResume();
        }
    }

    /**
     * Releases the recorder and player and clears all index maps; nothing here recreates them, so
     * the presenter cannot record or play afterwards.
     */
    public void onBackPressed() {
        stopTimer();
        cancelDownload();
        audioRecorder.destroy();
        audioMediaPlayer.onDestroy();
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
        if (mRealScores != null) {
            mRealScores.clear();
        }
    }

    /**
     * Sends DownloadService its action with a "type" extra; a failure to start the service is
     * reported, not thrown.
     */
    private void cancelDownload() {
        Intent intent = new Intent(MyApplication.getContext(), DownloadService.class);
        intent.setAction(DownloadService.SERVICE_ACTION);
        intent.putExtra("type", 7);
        try {
            MyApplication.getContext().startService(intent);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    public void onResume() {
    }

    /**
     * After this, the view is dropped, and later async results reach no view because each use
     * checks for null.
     */
    public void onDestroy() {
        if (mSpeechView != null) {
            mSpeechView = null;
        }
    }

    public boolean isAudioRecording() {
        if (audioRecorder != null) {
            return audioRecorder.isRecording();
        }
        return false;
    }

    public boolean validAudioExist(int i) {
        return false;
    }

    /**
     * A permission error also asks the view to cancel the recording in progress.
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
     * Starts the upload chain at position 0; a retry after a failure also begins at 0 and uploads
     * every readable file again.
     */
    public void updateMergeAudio(String couserid, String subTaskid) {
        if (audioLists != null) {
            if (mSpeechView != null) {
                mSpeechView.onUpLoadStart();
            }
            checkContinueUpload(0, couserid, subTaskid);
        }
    }

    /**
     * i is the list position and becomes the index key; every sentence gets a section id, but URLs
     * and scores are stored only when non-empty. Entries from an earlier call stay unless
     * overwritten.
     */
    public void initContainer(ArrayList<SpeakModelTemplate.VideoSentence> sentences) {
        totalSentencs = sentences.size();
        int i = 0;
        for (SpeakModelTemplate.VideoSentence sentence : sentences) {
            String url = sentence.audiourl;
            String sectionid = sentence._id;

            index_id_map.put(i, sectionid);
            if (!TextUtils.isEmpty(url)) {
                qiniuUrls.put(i, url);
            }
            String score = sentence.score;
            if (!TextUtils.isEmpty(score)) {
                // The same score is stored as both the score and the real score.
                putScores(score, i);
                putRealScores(score, i);
            }
            i++;
        }
    }

    /**
     * put the score of the sentence at the given index
     */
    public void putScores(String score, int index) {
        mScores.put(index, score);
    }

    public void putRealScores(String score, int index) {
        mRealScores.put(index, score);
    }

    public SparseArray<String> getScores() {
        return mScores;
    }

    private void exitSubCourse() {
        if (mSpeechView != null) {
            mSpeechView.onUpLoadSucceed();
            mSpeechView.onFinishSubTask();
        }
    }

    /**
     * One entry per index that has a remote URL, keyed by section id in ascending index order.
     * result needs a numeric score at every such index, while realScore falls back to 0; a
     * duplicate section id replaces the value but keeps its first position.
     */
    public Map<String, SectionCompleteTemplete> getSectionCompleteTemplete() {
        Map<String, SectionCompleteTemplete> tempAnsweredLists = new LinkedHashMap<>();
        for (int i = 0; i < qiniuUrls.size(); i++) {
            SectionCompleteTemplete sct = new SectionCompleteTemplete();
            int index = qiniuUrls.keyAt(i);
            String sectionId = index_id_map.get(index);
            sct.sectionID = sectionId;
            sct.url = qiniuUrls.get(index);
            sct.result = Integer.parseInt(mScores.get(index));
            sct.realScore = TextUtils.isEmpty(mRealScores.get(index)) ? 0 : Integer.parseInt(mRealScores.get(index));
            tempAnsweredLists.put(sectionId, sct);
        }
        return tempAnsweredLists;
    }

    /**
     * Builds one detail per remote URL with missing scores as 0, then submits only if a view
     * exists, adding the subscription to the view's container. Errors report upload failure; a
     * result shows the finish dialog.
     */
    private void requestServerIfUploadComplete(String couserid, String subTaskid) {
        String usid = UserManager.getInstance().getCurrentBabyId();
        ArrayList<DetailBeanTemplete> detailBeanList = new ArrayList<>(qiniuUrls.size());
        for (int i = 0; i < qiniuUrls.size(); i++) {
            DetailBeanTemplete detailBeanTemplete = new DetailBeanTemplete();
            int index = qiniuUrls.keyAt(i);
            detailBeanTemplete.sectionid = index_id_map.get(index);
            detailBeanTemplete.url = qiniuUrls.get(index);
            detailBeanTemplete.score = TextUtils.isEmpty(mScores.get(index)) ? 0 : Integer.parseInt(mScores.get(index));
            detailBeanTemplete.realscore = TextUtils.isEmpty(mRealScores.get(index)) ? 0 : Integer.parseInt(mRealScores.get(index));
            detailBeanList.add(i, detailBeanTemplete);
        }
        if (mSpeechView != null) {
            mSpeechView.getSubscriptions().add(ApiClient.getInstance().getApiService().submitProgress(generateRequestBody(usid, couserid, subTaskid, detailBeanList))
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (mSpeechView != null) {
                                mSpeechView.onUpLoadFailed();
                            }
                            cancelSubCourse();
                        }

                        @Override
                        public void onNext(Object o) {
                            handleProgressResult((LessonProgressTemplate) o);
                        }

                        // The returned progress is not inspected; success alone leads to the
                        // finish dialog.
                        public void handleProgressResult(LessonProgressTemplate lpt) {
                            if (mSpeechView == null) {
                                exitSubCourse();
                                return;
                            }
                            if (mSpeechView != null) {
                                showCourseFinishAnimDialog();
                            }
                        }

                    }));
        }
    }

    /**
     * Wraps the current baby id, course id, sub-task id and details in a logged JSON request body.
     */
    private RequestBody generateRequestBody(String usid, String lid, String subtaskid, ArrayList<DetailBeanTemplete> detailBeanList) {
        ProgressTemplete pt = new ProgressTemplete();
        pt.bid = usid;
        pt.lid = lid;
        pt.subtaskid = subtaskid;
        pt.detail = detailBeanList;
        String json = JsonUtil.toJson(pt);
        JlglLog.logInfo(TAG, "json = %s", json);

        return RequestBodies.createJsonBody(json);
    }

    /**
     * uploadIndex is a position in audioLists; unreadable or empty paths are skipped by recursing
     * with the next position. Each call either starts one upload, whose onSucceed calls back with
     * the next position, or reaches the end and submits.
     */
    private void checkContinueUpload(int uploadIndex, String couserid, String subTaskid) {
        int qiniuUrlSize = qiniuUrls.size();
        int localAudioSize = audioLists.size();
        // With no local recordings, already-present remote URLs are submitted directly.
        if (localAudioSize == 0) {
            if (qiniuUrlSize > 0) { // 音频上传完成
                requestServerIfUploadComplete(couserid, subTaskid);
                return;
            } else {
                exitSubCourse();
            }
        } else if (uploadIndex < localAudioSize) {
            int uploadKey = audioLists.keyAt(uploadIndex);
            JlglLog.logDebug(TAG, "uploadIndex = %d, uploadKey = %d", uploadIndex, uploadKey);

            String localAudioPath = audioLists.get(uploadKey);
            JlglLog.logDebug(TAG, "audioLists = %s", audioLists.toString());
            if (!TextUtils.isEmpty(localAudioPath) && FileUtils.canOpen(localAudioPath)) {
                doUploadAudio(uploadIndex, localAudioPath, couserid, subTaskid);
            } else {
                checkContinueUpload(uploadIndex + 1, couserid, subTaskid);
                return;
            }
        }

        if (mSpeechView != null) {
            // E.g. with 3 recordings: position 0 gives 0, 1 gives 33, 2 gives 66, and position 3
            // starts no upload and gives 100, which triggers submission.
            int progress = (int) ((uploadIndex / (float) localAudioSize) * 100);
            mSpeechView.onUpLoadProgress(progress);

            if (progress == 100) {
                requestServerIfUploadComplete(couserid, subTaskid);
            }
        }
    }

    /**
     * Stores the chain state that onSucceed needs, then starts the upload with this presenter as
     * callback.
     */
    private void doUploadAudio(int index, String localAudioPath, String couserid, String subTaskId) {
        this.mIndex = index;
        this.mCourseId = couserid;
        this.mSubTaskid = subTaskId;

        QiniuUploader qiniu_uploader = new QiniuUploader();
        qiniu_uploader.upload(5, localAudioPath, this);
    }

    @Override
    public void onSucceed(String domain) {
        // Maps the position back to its sentence key, e.g. keys {1, 4} with mIndex 1 gives key 4;
        // the new URL replaces any prefilled one.
        int key = audioLists.keyAt(mIndex);
        qiniuUrls.put(key, domain);
        int nextUploadIndex = mIndex + 1;
        checkContinueUpload(nextUploadIndex, mCourseId, mSubTaskid);
    }

    @Override
    public void onSucceed(String domain, String token) {

    }

    /**
     * The chain stops here: no next position is requested, a message is shown and the view is
     * told.
     */
    @Override
    public void onFailed() {
        JlglLog.logDebug(TAG, "replyWithContent onFailed");
        SystemMsgService.showMessage("录音上传失败");
        if (mSpeechView != null) {
            mSpeechView.onUpLoadFailed();
        }
    }

    @Override
    public void onProgress(int progress) {

    }

    private void cancelSubCourse() {
    }

    /**
     * Shows the finish dialog after 400 ms; dismissing it reports upload success and ends the
     * sub-task. Nothing shows if the view is gone by then.
     */
    private void showCourseFinishAnimDialog() {
        mHandler.postDelayed(new Runnable() {
            public void run() {
                mHandler.removeCallbacks(this);
                if (mSpeechView != null) {
                    CourseFinishAnimDlg dlg = CourseFinishAnimDlg.findOrCreateFragment(mSpeechView.getFragmentMgr());
                    dlg.setShowProgress(false);
                    dlg.show(mSpeechView.getFragmentMgr());
                    dlg.setIDismissListener(new CourseFinishAnimDlg.IDismissListener() {
                        @Override
                        public void onDismiss() {
                            exitSubCourse();
                        }
                    });
                }
            }
        }, 400L);
    }

    /**
     * Cancels both and clears the fields so a repeated call is harmless.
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
}
