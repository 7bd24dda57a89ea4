/*
 * Runs the compose screen for a new forum post or a reply. It records one audio clip, plays it
 * back, and then submits text, an optional image and the clip. Recording state lives in
 * mDefaultRecorderConfig, which holds the clip's file, start time and duration, and in the
 * recordDone flag. stopAudioRecord sets that flag only after a recording that was running. Sending
 * always follows the same chain: upload the image if there is one, then upload the audio if
 * recordDone is set, then send the JSON request. Each step continues in the previous step's
 * success callback. Results and UI changes go to ForumReplyView, and request subscriptions are
 * added to the view's CompositeSubscription.
 */
package com.alvetro.niuwa.module.forum.reply.presenter;

import android.text.TextUtils;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.BitmapUtils;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.FileUtils;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.QiniuUploader;
import com.alvetro.niuwa.logic.network.request.RequestBodies;
import com.alvetro.niuwa.logic.network.json.ForumCreatorTemplate;
import com.alvetro.niuwa.logic.network.json.ForumNewlyCreateTemplate;
import com.alvetro.niuwa.module.mediaplayer.SimpleMediaPlayer;
import com.alvetro.niuwa.recorder.audio.AudioRecorder;
import com.alvetro.niuwa.recorder.audio.NamedRecordConfig;
import com.alvetro.niuwa.recorder.audio.RecorderListener;
import com.alvetro.niuwa.services.SystemMsgService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ForumReplyPresenter {

    private static final String TAG = "ForumReplyPresenter";

    /**
     * Recorder whose listener forwards encoding start, end and permission errors to the view's
     * progress indicator.
     */
    private AudioRecorder audioRecorder;

    private SimpleMediaPlayer simpleMediaPlayer;

    private ForumReplyView mForumReplyView;

    /**
     * True only after stopRecord has stopped an active recording. It is cleared by startRecord and
     * cancelAudioRecord. It decides whether the send chain uploads audio and whether the delete
     * dialog is offered.
     */
    private boolean recordDone = false;

    /**
     * Config for the current clip. It is replaced at construction and on every new recording, so
     * starting again drops the reference to the previous clip's file.
     */
    private NamedRecordConfig mDefaultRecorderConfig;

    /**
     * Player callbacks only forward to the view and check it for null first.
     */
    private SimpleMediaPlayer.OnPreparedListener preparedListener = new SimpleMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared() {
            if (null != mForumReplyView) {
                mForumReplyView.onAudioPlayStart();
            }
        }
    };

    private SimpleMediaPlayer.OnCompleteListener completeListener = new SimpleMediaPlayer.OnCompleteListener() {
        @Override
        public void onComplete() {
            if (null != mForumReplyView) {
                mForumReplyView.onAudioPlayComplete();
            }
        }
    };

    private SimpleMediaPlayer.OnErrorListener errorListener = new SimpleMediaPlayer.OnErrorListener() {
        @Override
        public void onError(int i) {
            if (null != mForumReplyView) {
                mForumReplyView.onAudioPlayError();
            }
        }
    };

    private RecorderListener listener = new RecorderListener() {
        @Override
        public void onEncodeStart() {
            if (null != mForumReplyView) {
                mForumReplyView.showProgress();
            }
        }

        @Override
        public void onEncodeEnd() {
            if (null != mForumReplyView) {
                mForumReplyView.dismissProgress();
            }
        }

        // On a permission failure the progress is closed and the recording UI cancelled. The
        // failure message is shown even when no view is attached.
        @Override
        public void onEncodePermissionError() {
            if (null != mForumReplyView) {
                mForumReplyView.dismissProgress();
                mForumReplyView.onAudioRecordCancel();
            }
            SystemMsgService.showMessageResId(R.string.record_failed);
        }
    };

    /**
     * configRecordSetting runs first so mDefaultRecorderConfig is non-null before any getter is
     * called. getAudioRecordLen and resetRecordTS use it without a null check.
     */
    public ForumReplyPresenter(ForumReplyView forumReplyView) {
        this.mForumReplyView = forumReplyView;
        configRecordSetting();
        simpleMediaPlayer = new SimpleMediaPlayer();
        audioRecorder = new AudioRecorder();
        audioRecorder.setListener(listener);
        simpleMediaPlayer.setMediaPlayerListener(preparedListener, completeListener, errorListener);
    }

    /*** 录音回复 ***/
    public void onClickAudioRecord() {
        if (null != mForumReplyView) {
            mForumReplyView.onShowAudioRecordView();
        }
    }

    /**
     * Elapsed milliseconds of the running recording, for example start 10000 and now 13500 give
     * 3500. It returns 0 once the start time has been reset to -1.
     */
    public long getCurrentAudioLen() {
        long cur = 0;
        if (null != mDefaultRecorderConfig) {
            long start = mDefaultRecorderConfig.getStartTime();
            if (start != -1) {
                cur = System.currentTimeMillis() - start;
            }
        }
        return cur;
    }

    /**
     * Duration in milliseconds written by stopRecord for the last finished recording.
     */
    public long getAudioRecordLen() {
        return mDefaultRecorderConfig.getDuration();
    }

    public boolean isAudioRecording() {
        return audioRecorder != null && audioRecorder.isRecording();
    }

    /**
     * If starting fails, the recorder is stopped and the exception is reported. The view is not
     * told that recording started.
     */
    public void startAudioRecord() {
        try {
            startRecord();
            if (null != mForumReplyView) {
                mForumReplyView.onAudioRecordStart();
            }
        } catch (Exception e) {
            if (audioRecorder != null) {
                audioRecorder.stopRecording();
            }
            CrashReporter.logException(e);
        }
    }

    /**
     * The view is told first, then the recorder is stopped and the duration is saved.
     */
    public void stopAudioRecord() {
        if (null != mForumReplyView) {
            mForumReplyView.onAudioRecordEnd();
        }
        stopRecord();
    }

    /**
     * Plays the current clip's mp3 file and tells the view before playback starts.
     */
    public void playAudioRecord() {
        if (mDefaultRecorderConfig != null) {
            String fileName = mDefaultRecorderConfig.getMp3File().getAbsolutePath();
            if (!TextUtils.isEmpty(fileName)) {
                if (null != mForumReplyView) {
                    mForumReplyView.onAudioRecordPlayStart();
                }
                simpleMediaPlayer.start(fileName);
            }
        }
    }

    /**
     * Unlike cancelAudioRecordPlay, this also tells the view that playback stopped.
     */
    public void stopPlayAudioRecord() {
        if (null != mForumReplyView) {
            mForumReplyView.onAudioRecordPlayStop();
        }
        simpleMediaPlayer.stop();
    }

    public void cancelAudioRecordPlay() {
        simpleMediaPlayer.stop();
    }

    /**
     * Only asks the view for the confirmation dialog, and only when a finished recording exists.
     */
    public void deleteCurrentAudioRecord() {
        if (recordDone) {
            if (null != mForumReplyView) {
                mForumReplyView.onShowDeleteAudioDialog();
            }
        }
    }

    /**
     * Local image path of the last sendPost. The post success handler deletes this file.
     */
    private String localPath;

    /***  发社区贴  **/
    public void sendPost(final String title, final String content, final String imagePath, final int sectionId, final ArrayList<ForumCreatorTemplate.TagPart> tags) {
        localPath = imagePath;
        Map<String, String> param = new HashMap<>();
        param.put("Author", UserManager.getInstance().getUserId());
        if (!TextUtils.isEmpty(imagePath)) {
            param.put("wImage", "true");
            MobclickAgent.onEvent(MyApplication.getContext(), "Post", param);
            JlglLog.logDebug(TAG, "postMyForum mPicturePath = %s", imagePath);
            // 先上传图片
            new QiniuUploader().upload(3, imagePath, new QiniuUploader.DefaultCallback() {
                @Override
                public void onSucceed(String url) {
                    JlglLog.logDebug(TAG, "postMyForum onSucceed url = %s", url);
                    uploadAudioRecordPost(title, content, sectionId, imagePath, url, tags);
                }

                @Override
                public void onFailed() {
                    SystemMsgService.showMessage("上传图片失败");
                    if (null != mForumReplyView) {
                        mForumReplyView.onReplyFailed();
                    }
                }

                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onSucceed(String url, String key) {
                }
            });
        } else {
            param.put("wImage", "false");
            MobclickAgent.onEvent(MyApplication.getContext(), "Post", param);
            uploadAudioRecordPost(title, content, sectionId, "", "", tags);
        }
    }

    /**
     * Releases the recorder and the player; the presenter is not usable afterwards.
     */
    public void onDestroy() {
        audioRecorder.destroy();
        simpleMediaPlayer.onDestroy();
    }

    public boolean isAudioRecordPlaying() {
        return simpleMediaPlayer.isPlaying();
    }

    public boolean isRecordDone() {
        return recordDone;
    }

    /**
     * Clearing recordDone makes the next send skip the audio upload. The start time is reset so
     * getCurrentAudioLen reads 0 again.
     */
    public void cancelAudioRecord() {
        if (null != mForumReplyView) {
            mForumReplyView.onAudioRecordCancel();
        }
        recordDone = false;
        audioRecorder.stopRecording();
        resetRecordTS();
    }

    /**
     * 回复
     * @param postId
     * @param replyToId
     * @param content
     * @param imagePath
     */
    public void replyWithContent(final String postId, final String replyToId, final String content, final String imagePath) {
        Map<String, String> param = new HashMap<>();
        param.put("tWhom", TextUtils.isEmpty(replyToId) ? "Poster" : "Others");
        param.put("Author", UserManager.getInstance().getUserId());
        if (!TextUtils.isEmpty(imagePath)) {
            param.put("wImage", "true");
            JlglLog.logDebug(TAG, "replyWithContent mImgPath = %s", imagePath);
            MobclickAgent.onEvent(MyApplication.getContext(), "Reply", param);
            // 先上传图片
            new QiniuUploader().upload(3, imagePath, new QiniuUploader.DefaultCallback() {
                @Override
                public void onSucceed(String url) {
                    JlglLog.logDebug(TAG, "replyWithContent onSucceed url = %s", url);
                    uploadAudioRecord(postId, replyToId, content, imagePath, url);
                }

                @Override
                public void onFailed() {
                    JlglLog.logDebug(TAG, "replyWithContent onFailed");
                    SystemMsgService.showMessage("图片上传失败");
                    if (null != mForumReplyView) {
                        mForumReplyView.dismissProgress();
                    }
                }

                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onSucceed(String url, String key) {
                }
            });
        } else {
            param.put("wImage", "false");
            MobclickAgent.onEvent(MyApplication.getContext(), "Reply", param);
            uploadAudioRecord(postId, replyToId, content, null, null);
        }
    }

    private RequestBody generatePostBody(String title, String content, String imageUrl, String audioUrl, int subjectId, int width, int height, int lengthSec, ArrayList<ForumCreatorTemplate.TagPart> tags) {
        String postBody = JsonUtil.toJson(ForumCreatorTemplate.generatePost(title, content, imageUrl, audioUrl, subjectId, width, height, lengthSec, tags));
        return RequestBodies.createJsonBody(postBody);
    }

    /**
     * The request is made only while a view is attached. It runs on the io scheduler and delivers
     * on the main thread. The subscription goes into the view's CompositeSubscription so the view
     * can unsubscribe it.
     */
    private void requestPostForum(String title, String content, String imageUrl, String audioUrl, int subjectId, int width, int height, int lengthSec, ArrayList<ForumCreatorTemplate.TagPart> tags) {
        if (null != mForumReplyView) {
            Subscription subscription = ApiClient.getInstance().getApiService().
                    putForumPost(generatePostBody(title, content, imageUrl, audioUrl, subjectId, width, height, lengthSec, tags)).
                    subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                    subscribe(postSub());
            mForumReplyView.getSubscriptions().add(subscription);
        }
    }

    /**
     * After a successful post, the local image file and the recorded mp3 are deleted. The reply
     * subscriber below does not delete either file.
     */
    private Subscriber postSub() {
        return new Subscriber<ForumNewlyCreateTemplate>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (null != mForumReplyView) {
                    mForumReplyView.onReplyFailed();
                }
            }

            @Override
            public void onNext(ForumNewlyCreateTemplate post) {
                handleSuccess(post);
            }

            void handleSuccess(ForumNewlyCreateTemplate post) {
                if (null != mForumReplyView) {
                    mForumReplyView.onReplySuccess(post);
                }
                FileUtils.deleteFile(localPath);
                if (mDefaultRecorderConfig != null && mDefaultRecorderConfig.getMp3File() != null) {
                    FileUtils.deleteFile(mDefaultRecorderConfig.getMp3File().getAbsolutePath());
                }
            }
        };
    }

    private RequestBody generateReplyBody(String postId, String replyToId, String content, String imageUrl, String audioUrl, int width, int height, int lengthSec) {
        String replyBody = JsonUtil.toJson(ForumCreatorTemplate.generateReply(postId, replyToId, content, imageUrl, audioUrl, width, height, lengthSec));
        return RequestBodies.createJsonBody(replyBody);
    }

    private void requestReplyForum(String postId, String replyToId, String content, String imageUrl, String audioUrl, int width, int height, int lengthSec) {
        if (null != mForumReplyView) {
            Subscription subscription = ApiClient.getInstance().getApiService().
                    replyForum(generateReplyBody(postId, replyToId, content, imageUrl, audioUrl, width, height, lengthSec)).
                    subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                    subscribe(replySub());
            mForumReplyView.getSubscriptions().add(subscription);
        }
    }

    /**
     * Reports a successful reply or a failure to the view.
     */
    private Subscriber replySub() {
        return new Subscriber<ForumNewlyCreateTemplate>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (null != mForumReplyView) {
                    mForumReplyView.onReplyFailed();
                }
            }

            @Override
            public void onNext(ForumNewlyCreateTemplate forumNewlyCreateTemplate) {
                handleSuccess(forumNewlyCreateTemplate);
            }

            void handleSuccess(ForumNewlyCreateTemplate forumNewlyCreateTemplate) {
                if (null != mForumReplyView) {
                    mForumReplyView.onReplySuccess(forumNewlyCreateTemplate);
                }
            }
        };
    }

    /**
     * Audio is uploaded first only when a finished recording has a non-empty file path. Otherwise
     * the post is sent at once with no audio URL and a length of 0. Image width and height come
     * from the local image path.
     */
    private void uploadAudioRecordPost(final String title, final String content, final int sectionId, final String imagePath, final String imageUrl, final ArrayList<ForumCreatorTemplate.TagPart> tags) {
        if (isRecordDone()) {
            String fileName = mDefaultRecorderConfig.getMp3File().getAbsolutePath();
            JlglLog.logDebug(TAG, "audioPath = %s", fileName);
            if (!TextUtils.isEmpty(fileName)) {
                uploadAudioRecordPost(title, content, sectionId, fileName, imagePath, imageUrl, tags);
            } else {
                int[] imgSizes = BitmapUtils.getImageSize(imagePath);
                requestPostForum(title, content, imageUrl, null, sectionId, imgSizes[0], imgSizes[1], 0, tags);
            }
        } else {
            int[] imgSizes = BitmapUtils.getImageSize(imagePath);
            requestPostForum(title, content, imageUrl, null, sectionId, imgSizes[0], imgSizes[1], 0, tags);
        }
    }

    /**
     * Audio-first step of posting; the image URL is already known and is passed through unchanged.
     */
    private void uploadAudioRecordPost(final String title, final String content, final int sectionId, final String audioPath, final String imagePath, final String imageUrl, final ArrayList<ForumCreatorTemplate.TagPart> tags) {
        new QiniuUploader().upload(5, audioPath, new QiniuUploader.DefaultCallback() {
            @Override
            public void onSucceed(final String audioUrl) {
                int[] imgSizes = BitmapUtils.getImageSize(imagePath);
                // Milliseconds are truncated to whole seconds, for example 12750 becomes 12.
                final int lengthSec = (int) (mDefaultRecorderConfig.getDuration() / 1000);
                // 上传论坛贴
                requestPostForum(title, content, imageUrl, audioUrl, sectionId, imgSizes[0], imgSizes[1], lengthSec, tags);
            }

            @Override
            public void onFailed() {
                JlglLog.logDebug(TAG, "replyWithContent onFailed");
                SystemMsgService.showMessage("录音上传失败");
                if (null != mForumReplyView) {
                    mForumReplyView.onReplyFailed();
                }
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSucceed(String url, String key) {
            }
        });
    }

    /**
     * Builds a fresh config named from the user id and the current milliseconds, for example
     * "42_123456", so each recording gets its own name.
     */
    private void configRecordSetting() {
        String nameRoot = UserManager.getInstance().getUserId();
        long currentTime = System.currentTimeMillis();
        String name = nameRoot + "_" + currentTime;
        mDefaultRecorderConfig = new NamedRecordConfig(name);
    }

    /**
     * The start time is set only after startRecording returns, so a failed start leaves it unset.
     * getCurrentAudioLen measures from the moment recording actually began.
     */
    private void startRecord() throws Exception {
        recordDone = false;
        configRecordSetting();
        audioRecorder.setConfig(mDefaultRecorderConfig);
        audioRecorder.startRecording();
        long cur = System.currentTimeMillis();
        mDefaultRecorderConfig.setStartTime(cur);
    }

    /**
     * Does nothing to the recording unless one is running, for example start 1000 and stop 8500
     * save 7500 ms. The start time is reset in either case.
     */
    private void stopRecord() {
        if (audioRecorder != null && audioRecorder.isRecording()) {
            recordDone = true;
            audioRecorder.stopRecording();
            long start = mDefaultRecorderConfig.getStartTime();
            if (start != -1L) {
                long end = System.currentTimeMillis();
                long total = end - start;
                mDefaultRecorderConfig.setDuration(total);
            }
        }
        resetRecordTS();
    }

    /**
     * -1 is the "not recording" value that getCurrentAudioLen and stopRecord check.
     */
    private void resetRecordTS() {
        mDefaultRecorderConfig.setStartTime(-1L);
    }

    /**
     * Reply counterpart of uploadAudioRecordPost. The six-argument overload it calls takes the
     * audio path before the content.
     */
    private void uploadAudioRecord(final String postId, final String replyToId, final String content, final String imagePath, final String imageUrl) {
        if (isRecordDone()) {
            String fileName = mDefaultRecorderConfig.getMp3File().getAbsolutePath();
            JlglLog.logDebug(TAG, "audioPath = %s", fileName);
            if (!TextUtils.isEmpty(fileName)) {
                uploadAudioRecord(postId, replyToId, fileName, content, imagePath, imageUrl);
            } else {
                int[] imgSizes = BitmapUtils.getImageSize(imagePath);
                requestReplyForum(postId, replyToId, content, imageUrl, null, imgSizes[0], imgSizes[1], 0);
            }
        } else {
            int[] imgSizes = BitmapUtils.getImageSize(imagePath);
            requestReplyForum(postId, replyToId, content, imageUrl, null, imgSizes[0], imgSizes[1], 0);
        }
    }

    private void uploadAudioRecord(final String postId, final String replyToId, final String audioPath, final String content, final String imagePath, final String imageUrl) {
        new QiniuUploader().upload(5, audioPath, new QiniuUploader.DefaultCallback() {
            @Override
            public void onSucceed(final String audioUrl) {
                int[] imgSizes = BitmapUtils.getImageSize(imagePath);
                // Same truncation to whole seconds as for posts.
                final int lengthSec = (int) (mDefaultRecorderConfig.getDuration() / 1000);
                requestReplyForum(postId, replyToId, content, imageUrl, audioUrl, imgSizes[0], imgSizes[1], lengthSec);
            }

            @Override
            public void onFailed() {
                JlglLog.logDebug(TAG, "replyWithContent onFailed");
                SystemMsgService.showMessage("录音上传失败");
                if (null != mForumReplyView) {
                    mForumReplyView.onReplyFailed();
                }
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSucceed(String url, String key) {
            }
        });
    }
}
