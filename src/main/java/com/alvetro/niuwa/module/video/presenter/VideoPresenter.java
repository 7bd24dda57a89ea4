/*
 * Drives video playback for one screen. Channel and video lists come from the API through RxJava
 * subscriptions and go into PlayListManager. When the list is ready, the current item's links are
 * resolved through VideoRedirectParser, and the resolved URI goes to either an Android MediaPlayer
 * or a VideoRenderManager for casting. A hand-kept mCurState mirrors the MediaPlayer state
 * machine, so each player call is made only in a state that allows it. Playback runs onPrepared →
 * a size message on ReadyHandler → start and seek, while ProgressHandler polls the position each
 * second on a background thread. prepareMediaPlayer must run before any playback call, because it
 * creates both the player and mHandler.
 */
package com.alvetro.niuwa.module.video.presenter;

import android.accounts.NetworkErrorException;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.common.dialog.DialogCallback;
import com.alvetro.niuwa.common.util.AppInstallChecker;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DateUtils;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.MultiProcessPrefsUtils;
import com.alvetro.niuwa.common.util.NetworkUtil;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.cache.VideoFavStore;
import com.alvetro.niuwa.logic.db.DatabaseManager;
import com.alvetro.niuwa.logic.db.ResourceDbHelper;
import com.alvetro.niuwa.logic.db.daometa.PlayRecord;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.request.RequestBodies;
import com.alvetro.niuwa.logic.network.http.entity.FavDataEntity;
import com.alvetro.niuwa.logic.network.json.CourseProgressTemplate;
import com.alvetro.niuwa.logic.network.json.LessonProgressTemplate;
import com.alvetro.niuwa.logic.network.json.ProgressTemplete;
import com.alvetro.niuwa.logic.network.json.ShareInfoTemplate;
import com.alvetro.niuwa.logic.network.json.SingleVideoData;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.alvetro.niuwa.logic.network.json.VideoChannelTemplate;
import com.alvetro.niuwa.logic.network.json.VideoDataSetsTemplate;
import com.alvetro.niuwa.logic.network.json.VideoMetaDataTemplate;
import com.alvetro.niuwa.logic.play.OnReadyListener;
import com.alvetro.niuwa.logic.play.PlayListManager;
import com.alvetro.niuwa.logic.playtime.VideoPlayTimer;
import com.alvetro.niuwa.logic.share.ShareFacade;
import com.alvetro.niuwa.logic.timelimit.VideoTimeControl;
import com.alvetro.niuwa.logic.share.locker.DownloadLocker;
import com.alvetro.niuwa.logic.share.callback.ShareCallback;
import com.alvetro.niuwa.module.NewRoadMap.SendLessonProgressManager;
import com.alvetro.niuwa.module.mcphonics.detail.Model.McPcSubTaskTicket;
import com.alvetro.niuwa.module.test.ui.entrancetest.EntranceTestTemplate;
import com.alvetro.niuwa.module.video.VideoRenderManager;
import com.alvetro.niuwa.module.video.helper.VideoFailReportHelper;
import com.alvetro.niuwa.module.video.render.listener.IRenderPlayBackListener;
import com.alvetro.niuwa.module.video.render.model.RenderInfo;
import com.alvetro.niuwa.module.videofav.VideoFavDataBaseHelper;
import com.alvetro.niuwa.services.SystemMsgService;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import junit.framework.Assert;

import okhttp3.RequestBody;

import org.joda.time.DateTime;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VideoPresenter extends BasePresenter<VideoView> implements
    MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
    MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
    MediaPlayer.OnVideoSizeChangedListener, OnReadyListener, SendLessonProgressManager.CallBack,
    VideoRedirectParser.IRedirectParseListener, IRenderPlayBackListener {

    /**
     * Turns on the course play-record mode: savePlayRecord, setPlayRecord and deletePlayRecord key
     * a stored position by mRid, and each of them does nothing while this flag is false.
     */
    public void setMcPhCourse(boolean mcPhonics) {
        isMcPhCourse = mcPhonics;
    }

    /**
     * ReadyHandler reads this to decide whether a video prepared after returning from the
     * background should start or stay paused.
     */
    public boolean isLastPaused() {
        return isLastPaused;
    }

    /**
     * When set before the surface comes back, setMediaPlayerDisplay does not call play() and
     * onVideoSizeChanged queues nothing; setPlayResume clears it again.
     */
    public void setLastPaused(boolean lastPaused) {
        isLastPaused = lastPaused;
    }

    /**
     * Used once the user accepts playing on a mobile network. The player is reset to idle and the
     * current channel and rid are selected again from position 0, which goes back through
     * PlayListManager. Whether the dialog shows again depends on the checks in
     * shouldPlayNextWithCheckState.
     */
    public void perform3GContinue() {
        reset(mMediaPlayer);
        doChannelSelectAction(mRid, 0, false, false);
    }

    /**
     * Gives back an empty map when no render manager was created, so onUpdateMirrorIcon can call
     * size() on the result directly.
     */
    public Map<String, RenderInfo> getMirrorRenderInfo() {
        Map<String, RenderInfo> res = new HashMap<>();
        if (null != mRenderManager) {
            res = mRenderManager.getRenders();
        }
        return res;
    }

    /**
     * After switching the target device, casting starts at once with the item's current link
     * (source, not the redirected realUri); with no source yet, only the target changes.
     */
    public void onRenderClicked(RenderInfo renderInfo) {
        if (mRenderManager != null) {
            mRenderManager.onSwitchRender(renderInfo);
            // 选中渲染设备后直接播放
            if (!TextUtils.isEmpty(source)) {
                mRenderManager.startPlay(source);
            }
        }
    }

    /**
     * Downloads the favourites list for the current baby under channel id "1000", the id that
     * changePlayMode maps to PLAY_MODE_FAV, and replaces the local VideoFavStore contents with it.
     * Nothing is requested without a baby id or a view, and a failed request leaves the local
     * favourites as they were.
     */
    public void reqeustVideoFavData() {
        final String babyId = UserManager.getInstance().getCurrentBabyId();
        if (TextUtils.isEmpty(babyId)) {
            return;
        }
        if (getUi() != null) {
            getUi().getSubscriptions()
                .add(ApiClient
                    .getInstance()
                    .getApiService()
                    .getVideoList(babyId, "1000")
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // ignore
                        }

                        @Override
                        public void onNext(Object o) {
                            // The raw Subscriber receives Object, so the value is cast to the type
                            // getVideoList emits; a null template is dropped in saveFavData.
                            saveFavData((VideoDataSetsTemplate) o);
                        }

                        private void saveFavData(
                            final VideoDataSetsTemplate videoDataSetsTemplate) {
                            if (videoDataSetsTemplate == null) {
                                return;
                            }
                            // The whole local list for this baby is replaced, not merged, so items
                            // missing from the server answer are dropped locally.
                            VideoFavStore.getInstance()
                                .replaceAll(videoDataSetsTemplate.data, babyId);
                        }
                    }));
        }
    }

    /**
     * Loads the channel list. A copy is kept in mVideoChannelData for getCurrentChannel and the
     * watch-count logic, and the same list is pushed to the view; errors leave the previous list
     * in place.
     */
    public void requestVideoChannel() {
        if (getUi() != null) {
            getUi().getSubscriptions()
                .add(ApiClient
                    .getInstance()
                    .getApiService()
                    .getVideoChannels()
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // ignore
                        }

                        @Override
                        public void onNext(Object o) {
                            applyChannelData((VideoChannelTemplate) o);
                        }

                        private void applyChannelData(
                            final VideoChannelTemplate videoChannelTemplate) {
                            if (videoChannelTemplate == null) {
                                return;
                            }
                            // A fresh ArrayList is built from the template data, so the field does
                            // not share the template's list object.
                            mVideoChannelData = new ArrayList<>(videoChannelTemplate.data);
                            if (getUi() != null) {
                                getUi()
                                    .updateVideoChannelData(mVideoChannelData);
                            }
                        }
                    }));
        }
    }

    private static final String TAG = "VideoPresenter";

    /**
     * Message ids: MSG_UPDATE_SEEK_BAR and the two cast ids are handled by ProgressHandler on the
     * job thread, MSG_READY_TO_PLAY by ReadyHandler.
     */
    private static final int MSG_UPDATE_SEEK_BAR = 0x1000;
    private static final int MSG_READY_TO_PLAY = 0x1001;

    // 投屏相关
    private static final int MSG_GET_AIRPLAY_PLAY_BACK_INFO = 0x1002;
    private static final int MSG_AIRPLAY_UPDATE_SEEK_BAR = 0x1003;

    private static final String JOB_THREAD_NAME = "JOB_THREAD";
    /**
     * Bundle keys written in onSaveInstanceState and read back in onRestoreInstanceState.
     */
    private static final String KEY_LAS_POS = "KEY_LAS_POS";
    private static final String KEY_PLAY_MODE = "KEY_PLAY_MODE";
    private static final String KEY_LAST_SOURCE = "KEY_LAST_SOURCE";
    private static final String KEY_LAST_PAUSED = "KEY_LAST_PAUSED";

    /**
     * Limit on restarting the same link in onError for errors where neither what nor extra is -1;
     * retryCount is cleared in onPrepared.
     */
    private static final int RETRY_MAX_TIME = 3;

    private MediaPlayer mMediaPlayer;

    /**
     * When true, sendProgressTrackerReport also stores the current item in the recent-play table.
     */
    private boolean mIsWatch;

    /**
     * Background thread whose looper runs ProgressHandler, keeping the one-second position polling
     * and the cast progress requests off the main thread.
     */
    private HandlerThread mJobThread;

    /**
     * Stays null until prepareMediaPlayer; most playback paths call it without a null check, so
     * they depend on that order.
     */
    private ProgressHandler mHandler;
    /**
     * Built in the field initializer with no looper argument, so it runs on the looper of the
     * thread that constructs the presenter; it sequences the wait for prepared and the start of
     * playback.
     */
    private ReadyHandler mPlayHandler = new ReadyHandler(this);

    /**
     * Shared static flag; within this class it is only cleared, when the favourites channel is
     * selected in doChannelSelectAction.
     */
    public static AtomicBoolean CHANNEL_SELECTION_STATE = new AtomicBoolean(false);

    /**
     * True from onPrepared until proceedPlay, savePosWhilePause or a cast disconnect clears it.
     * onCompletion ignores completions while it is false, and ReadyHandler keeps re-posting until
     * it is true.
     */
    private boolean prepared = false;

    // play mode
    private boolean singleLoop = false;

    // state flag
    private static final int STATE_IDLE = 0x1;
    /**
     * Local copy of the MediaPlayer state diagram. MediaPlayer offers no state query, and calling
     * start, pause, seekTo or stop in a wrong state throws IllegalStateException, so the wrappers
     * below check mCurState first.
     */
    private static final int STATE_INITIALIZED = 0x2;
    private static final int STATE_PREPARED = 0x3;
    private static final int STATE_PREPARING = 0x4;
    private static final int STATE_STARTED = 0x5;
    private static final int STATE_PAUSED = 0x6;
    private static final int STATE_STOPPED = 0x7;
    private static final int STATE_PLAYBACK_COMPLETED = 0x8;
    private static final int STATE_ERROR = 0x9;
    private static final int STATE_END = 0x10;

    /**
     * Starts at 0, which matches no STATE_ constant. The reset at the start of proceedPlay is what
     * first moves it to STATE_IDLE and lets setDataSource act; STATE_END after release blocks any
     * further reset.
     */
    int mCurState;

    /**
     * A non-empty mRid means one specific resource is playing. In online mode it turns single loop
     * on, it keeps the channel name from being updated in onReady, and it makes the loop button
     * show off.
     */
    private String mRid;
    private String mChannelId;

    /**
     * Resume point. savePosWhilePause captures both; a cast disconnect sets only last_pos. A
     * last_pos of -1 means there is no pending seek, and ReadyHandler applies the value once and
     * then clears it to -1.
     */
    private String last_source;
    private long last_pos;

    /**
     * Set by savePosWhilePause when playback is paused for leaving the screen. ReadyHandler clears
     * it only if the user had not paused; otherwise it keeps the newly prepared video paused.
     */
    private AtomicBoolean mJumpBackFromHome = new AtomicBoolean(false);

    private ArrayList<VideoChannelTemplate.DataPart> mVideoChannelData =
        new ArrayList<>();

    // 连续播放失败的次数
    private int errorCounter = 0;

    /**
     * Chosen from the channel id in changePlayMode; doChannelSelectAction switches on it to decide
     * what to stop and how to set single loop.
     */
    private static final int PLAY_MODE_ONLINE = 1;
    private static final int PLAY_MODE_FAV = 2;
    private static final int PLAY_MODE_OFFLINE = 3;
    private static final int PLAY_MODE_RNT_PLAY = 4;

    private int mCurPlayMode = PLAY_MODE_ONLINE;

    /**
     * Registers this presenter as the PlayListManager singleton's ready listener and starts the
     * job thread before creating mHandler on its looper; getLooper blocks until the started thread
     * has a looper.
     */
    private void initJobThreadAndAddListener() {
        PlayListManager.getInstance().setOnReadyListener(this);
        mJobThread = new HandlerThread(JOB_THREAD_NAME);
        mJobThread.start();
        mHandler = new ProgressHandler(mJobThread.getLooper(), this);
    }


    /**
     * Entry point once PlayListManager has a playable list. The mobile-network check may stop here
     * with a dialog shown; with no network the player is stopped and the view is told, instead of
     * starting a request.
     */
    @Override
    public void onReady(String channelKey) {
        // 播放列表已经准备就绪
        if (!shouldPlayNextWithCheckState()) {
            return;
        }
        if (NetworkUtil.isNetworkAvailable()) {
            if (getUi() != null && !TextUtils.isEmpty(channelKey) && TextUtils.isEmpty(mRid)) {
                // 只显示第一个换行之后的频道名
                final int index = channelKey.indexOf("\n");
                if (index != -1) {
                    channelKey = channelKey.substring(index + 1);
                }
                getUi().updateChannelName(channelKey);
            }
            play();
        } else {
            stopPlayWhileNoNetworkConnection(mMediaPlayer);
        }
    }

    /**
     * Called on a failed video request and by PlayListManager. Only the no-network case is
     * handled; any other failure leaves the player as it is.
     */
    @Override
    public void onFail() {
        if (!NetworkUtil.isNetworkAvailable()) {
            stopPlayWhileNoNetworkConnection(mMediaPlayer);
        }

    }

    /**
     * Falls back to the default channel: the rid is cleared and channel "0" is set, which also
     * puts the play mode to online through setChannelId before the selection runs again.
     */
    @Override
    public void onPlayListEmpty() {
        resetToInitialState();
    }

    /**
     * PlayListManager asks for data through this callback; the answer comes back through
     * onVideoFetched in the request subscriber.
     */
    @Override
    public void fetchFromServer(String rid, String channelId) {
        requestVideoResource(rid, channelId);
    }

    /**
     * Logged-in users are served per baby, with an empty rid turned into null. Guests use the
     * anonymous endpoint with the rid passed as it is.
     */
    public void requestVideoResource(String rid, String channelId) {
        if (UserManager.getInstance().isLoggedIn()) {
            requestVideo(UserManager.getInstance().getCurrentBabyId(),
                TextUtils.isEmpty(rid) ? null : rid, channelId);
        } else {
            requestVideoAnonymous(rid, channelId);
        }
    }

    /**
     * Returns early without a view or baby id; in that case onFail is not reached, so the view
     * gets no failure callback.
     */
    private void requestVideo(final String bid, final String rid, final String channelId) {
        if (getUi() == null) {
            return;
        }
        if (TextUtils.isEmpty(bid)) {
            return;
        }
        JlglLog.logInfo(TAG, "requestVideo,bid:%s,rid:%s,channelId:%s", bid, rid, channelId);
        getUi().getSubscriptions()
            .add(ApiClient
                .getInstance()
                .getApiService()
                .getVideos(bid, rid, channelId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // A failure first opens the limit dialog if the rid is the one fixed
                        // resource id checked there, then runs the usual no-network handling.
                        showLimitDialogIfRequestRestVideoFailed(rid);
                        onFail();
                    }

                    @Override
                    public void onNext(Object o) {
                        handleVideoMeta((VideoMetaDataTemplate) o);
                    }

                    private void handleVideoMeta(final VideoMetaDataTemplate videoDataTemplate) {
                        if (videoDataTemplate == null || videoDataTemplate.data == null) {
                            return;
                        }
                        JlglLog.logDebug(TAG, "videoDataTemplate = %s", videoDataTemplate);
                        // Hands the fetched list to PlayListManager; a null template or a null
                        // data list is dropped with no callback.
                        PlayListManager.getInstance().onVideoFetched((videoDataTemplate.data));
                    }
                }));
    }

    /**
     * Only a failed request for this one fixed resource id opens the limit dialog. The same id is
     * left out of the timer start in startTimerRunnable.
     */
    protected void showLimitDialogIfRequestRestVideoFailed(String rid) {
        // 特定资源请求失败时弹出视频限制对话框
        if ("b67e0d0aadb2400cbe1bba910f06b730".equals(rid) && getUi() != null) {
            getUi().onShowVideoLimitDialog();
        }
    }

    /**
     * Same flow as requestVideo, but it needs no baby id and is skipped only when there is no
     * view.
     */
    private void requestVideoAnonymous(String rid, String channelId) {
        if (getUi() != null) {
            getUi().getSubscriptions()
                .add(ApiClient
                    .getInstance()
                    .getApiService()
                    .getAnonymousVideos(rid, channelId)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable throwable) {
                            showLimitDialogIfRequestRestVideoFailed(rid);
                            onFail();
                        }

                        @Override
                        public void onNext(Object o) {
                            handleVideoMeta((VideoMetaDataTemplate) o);
                        }

                        private void handleVideoMeta(
                            final VideoMetaDataTemplate videoDataTemplate) {
                            if (videoDataTemplate == null || videoDataTemplate.data == null) {
                                return;
                            }
                            JlglLog.logDebug(TAG, "videoDataTemplate = %s", videoDataTemplate);
                            PlayListManager.getInstance().onVideoFetched(
                                (videoDataTemplate.data));
                        }
                    }));
        }
    }


    /**
     * ****************MediaPlayer callback**************
     */
    // onPrepared 和 onVideoSizeChanged 两者的回调顺序不定
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Preparation success clears retryCount and errorCounter, so failures before this point do
        // not count toward later limits. The player is not started here; ReadyHandler starts it
        // once it sees prepared after a size change.
        JlglLog.logDebug(TAG, "[onPrepared] source = %s", source);
        setCurState(STATE_PREPARED);
        retryCount = 0;
        errorCounter = 0;
        prepared = true;
        startTimerRunnable();
        if (getUi() != null) {
            getUi().pausePlayOnChannelShow();
        }
    }

    /**
     * Starts the view's timer for every item except the fixed resource id that
     * showLimitDialogIfRequestRestVideoFailed also checks; with no current item or view nothing
     * starts.
     */
    private void startTimerRunnable() {
        // 启动计时器
        if (mCurrentPlayItem != null && !"b67e0d0aadb2400cbe1bba910f06b730"
            .equals(mCurrentPlayItem._id) && getUi() != null) {
            getUi().onStartTimer();
        }
    }

    /**
     * Last resolved link result given to proceedPlay.
     */
    private VideoRedirectParser.RedirectResult mLastRedirectResult;

    private void onDurationZero() {
        JlglLog.logWarn(TAG, "onDurationZero");
        if (mLastRedirectResult != null) {
            proceedPlay(mLastRedirectResult);
        }
    }

    /**
     * retryCount counts restarts of the same link in onError. cookies holds the cookie string of
     * the current item's first resource, which is passed to the redirect parser with the link.
     */
    private int retryCount;
    private String cookies;

    /**
     * Every error is sent to analytics with what, extra and the resolved URL; then the controls
     * are disabled, polling stops and the player is reset to idle. Errors with what or extra equal
     * to -1 take the link-fallback path. Those come from onRedirectUrlFailed (-1, -1) and
     * handleMalFormedVideo (what -1), and also from any player error carrying -1.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        JlglLog.logWarn(TAG, "what = %d, extra = %d, source = %s", what, extra, source);
        final Map<String, Object> errorMap = new HashMap<>();
        errorMap.put("extra",extra);
        errorMap.put("what",what);
        errorMap.put("url",realUri);
        AmplitudeTracker.getInstance().logEventWithProperties("MediaPlayer Error",errorMap);
        setCurState(STATE_ERROR);
        if (getUi() != null) {
            getUi().setControllerEnable(false);
        }
        resetProgress();
        reset(mp);
        if (what == -1 || extra == -1) {
            // Moves to the item's next link. Example with three links: a failure at index 1 moves
            // to 2 and that link is resolved; a failure at index 2 makes it 3, which is not below
            // 3, so the item is given up.
            mCurVideoLinkIndex++;
            if (mCurVideoLinkIndex < mVideoLinkLen) {
                // try the fall back
                fetchVideoResAndPlay();
            } else {
                if (getUi() != null) {
                    getUi().onPlayError();
                }
                if (getUi() != null) {
                    getUi().showErrorAlertDialog();
                }
                JlglLog.logInfo(TAG, "onError fail, turn to next.");
                // With the network up, the third given-up item in a row stops playback and shows
                // the network message. The first two move on to the next video. Without a network
                // the player is stopped straight away.
                if (NetworkUtil.isNetworkAvailable()) {
                    errorCounter++;
                    if (errorCounter >= 3) {
                        stopPlayWhileNoNetworkConnection(mp);
                        SystemMsgService.showMessageResId(R.string.rc_network_exception);
                        return true;
                    } else {
                        // passive is true here, so playNext moves on to the next item even in
                        // single-loop mode.
                        playNext(true);
                    }
                } else {
                    stopPlayWhileNoNetworkConnection(mp);
                }
            }
            return true;
        }
        // Other errors restart the same link by resolving it again, at most RETRY_MAX_TIME times.
        // An empty source clears the counter instead. Past the limit nothing more happens and the
        // player stays reset.
        if (retryCount < RETRY_MAX_TIME) {
            JlglLog.logDebug(TAG, "retry time = %d", retryCount);

            JlglLog.logDebug(TAG, "source = %s", source);
            if (TextUtils.isEmpty(source)) {
                retryCount = 0;
            } else {
                start(source, cookies);
                retryCount++;
            }
        }
        // Returning true marks the error as handled, so MediaPlayer does not call onCompletion
        // afterward.
        return true;
    }


    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        JlglLog.logVerbose(TAG, "[onInfo] what, extra = %d, %d", what, extra);
        // Rendering start marks the first drawn frame, so the loading spinner is hidden only then.
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && getUi() != null) {
            getUi().hideLoadingProgress();
        }
        // 视频无法正常播放时切换链接或播放下一个
        if (extra == 35) {
            // An info extra value of 35, with any what, is handled as an unplayable video and goes
            // into the link-fallback path of onError.
            handleMalFormedVideo();
        }
        return true;
    }

    // 未prepared时的completed回调需要过滤
    @Override
    public void onCompletion(MediaPlayer mp) {
        // The state becomes PLAYBACK_COMPLETED even for a completion that is ignored because
        // preparation never finished.
        final String msg = " >>> prepared = " + prepared + " ";
        JlglLog.logDebug(TAG, "onCompletion" + msg);
        setCurState(STATE_PLAYBACK_COMPLETED);
        if (!prepared) {
            return;
        }
        // The watch counter in analytics is raised before the network check, so it counts even
        // when playback then stops for lack of a network.
        AmplitudeTracker.getInstance().incrementUserProperty("Watch");
        if (!NetworkUtil.isNetworkAvailable()) {
            stopPlayWhileNoNetworkConnection(mMediaPlayer);
            return;
        }
        // 统计播放行为
        if (mCurrentPlayItem != null && getUi() != null && !getUi().isFromPratise()) {
            // Watch Play is logged only outside practice. Watch Complete is logged outside
            // practice and also for practice that is not a lesson, keyed by mRid.
            final Map<String, Object> playComplete = new HashMap<>();
            playComplete.put("ID", mCurrentPlayItem._id + " | " + mCurrentPlayItem.meta.ttl);
            playComplete.put("Title", mCurrentPlayItem.meta.ttl);
            AmplitudeTracker.getInstance().logEventWithProperties("Watch Play", playComplete);
        }
        if (getUi() != null && (!getUi().isFromPratise() || getUi().isNotLesson())) {
            Map<String, Object> compMap = new HashMap<>();
            compMap.put("ID", mRid);
            AmplitudeTracker.getInstance().logEventWithProperties("Watch Complete", compMap);
        }

        // 观看数量已经达到限制时停止继续播放
        if (isVideoLimitReached() && getUi() != null && !getUi().isFromPratise()) {
            // When the viewing limit is reached, is not overridden and this is not practice, only
            // the dialog is shown and the list does not move on.
            if (getUi() != null) {
                getUi().onShowVideoLimitDialog();
            }
        } else {
            // Otherwise the watch time is reported and every queued job-thread message is dropped.
            // The view then gets the first say: only when onPlayComplete returns false does the
            // presenter reset and call playNext(false), which replays the same item in single-loop
            // mode.
            sendProgressTrackerReport();
            mHandler.removeCallbacksAndMessages(null);
            if (getUi() != null && !getUi().onPlayComplete()) {
                reset(mMediaPlayer);
                playNext(false);
            }
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Forwards the size to ReadyHandler as MSG_READY_TO_PLAY, with width in arg1 and height in
        // arg2; this message, not onPrepared, is what starts playback. While isLastPaused is set
        // nothing is queued, so the video stays unstarted.
        JlglLog.logDebug(TAG, "[onVideoSizeChanged] width, height = %d, %d", width, height);
        if(isLastPaused){
            return;
        }
        final Message msg = mPlayHandler.obtainMessage(MSG_READY_TO_PLAY);
        msg.arg1 = width;
        msg.arg2 = height;
        msg.sendToTarget();
    }

    /**
     * Calls MediaPlayer.stop directly, without the state check in stop(), and reports the
     * IllegalStateException that states without a stop step throw. The view is then set to paused,
     * with controls on and the no-network notice shown.
     */
    private void stopPlayWhileNoNetworkConnection(final MediaPlayer mp) {
        try {
            mp.stop();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        if (getUi() != null) {
            getUi().hideLoadingProgress();
            getUi().setControllerEnable(true);
        }
        if (getUi() != null) {
            getUi().onPlayPause();
            getUi().onNetworkUnavailable();
        }
    }

    private void setCurState(final int curState) {
        mCurState = curState;
    }

    /**
     * After this mCurState is STATE_END, which makes reset leave the released player alone and
     * makes isMediaPlayerReleased return true.
     */
    private void release(final MediaPlayer mp) {
        setCurState(STATE_END);
        mp.release();
    }

    /**
     * Acts only in STATE_IDLE, so callers must reset first. In any other state it returns without
     * error, and the following prepareAsync also skips because the state is not INITIALIZED.
     */
    private void setDataSource(final MediaPlayer mp, final String source) throws IOException {
        if (mCurState == STATE_IDLE) {
            JlglLog.logDebug(TAG, "[setDataSource]... url = %s", source);
            final Uri uri = Uri.parse(source);
            // http and https links go through the Context overload so the device headers are sent;
            // any other string, such as a file path, uses the plain path overload.
            if (uri != null && ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))) {
                // 网络地址带上请求头
                mp.setDataSource(MyApplication.getContext(), uri, DeviceUtil.getHeaders());
            } else {
                mp.setDataSource(source);
            }
            setCurState(STATE_INITIALIZED);
        }
    }

    /**
     * Allowed from INITIALIZED or STOPPED, as MediaPlayer requires; mCurState is left unchanged
     * until onPrepared sets STATE_PREPARED.
     */
    private void prepareAsync(final MediaPlayer mp) {
        if (mCurState == STATE_INITIALIZED || mCurState == STATE_STOPPED) {
            JlglLog.logDebug(TAG, "[prepareAsync]...");
            mp.prepareAsync();
        }
    }

    /**
     * Returns false in the error state without calling the player, and turns an exception from
     * isPlaying into false.
     */
    private boolean isPlaying() {
        if (mCurState == STATE_PREPARING || mCurState == STATE_ERROR) {
            return false;
        }
        try {
            return mMediaPlayer.isPlaying();
        } catch (Exception e) {
            JlglLog.logVerbose(TAG, "Error", e);
            return false;
        }
    }

    /**
     * Returns 0 in states that have no known duration, and when the call throws; ProgressHandler
     * passes that 0 on to the view.
     */
    private int getDuration() {
        if (mCurState == STATE_IDLE || mCurState == STATE_PREPARING || mCurState == STATE_ERROR
            || mCurState == STATE_INITIALIZED) {
            return 0;
        }
        try {
            return mMediaPlayer.getDuration();
        } catch (Exception e) {
            JlglLog.logDebug(TAG, "Error", e);
        }
        return 0;
    }

    /**
     * Returns 0 before preparation and after errors; ProgressHandler treats a 0 position as still
     * loading and keeps the spinner.
     */
    private int getPosition() {
        if (mCurState == STATE_ERROR || mCurState == STATE_PREPARING || mCurState == STATE_IDLE) {
            return 0;
        }
        try {
            return mMediaPlayer.getCurrentPosition();
        } catch (Exception e) {
            JlglLog.logDebug(TAG, "Error", e);
        }
        return 0;
    }

    /**
     * Stops only from states in which MediaPlayer allows stop, and records STATE_STOPPED so
     * prepareAsync can be called again later.
     */
    private void stop() {
        if (mCurState == STATE_PREPARED || mCurState == STATE_STARTED || mCurState == STATE_STOPPED
            || mCurState == STATE_PAUSED || mCurState == STATE_PLAYBACK_COMPLETED) {
            mMediaPlayer.stop();
            setCurState(STATE_STOPPED);
        }
    }

    /**
     * Pausing is done only from STARTED, PAUSED or PLAYBACK_COMPLETED, the states where
     * MediaPlayer accepts pause; in any other state the call is skipped.
     */
    private void pause() {
        if (mCurState == STATE_STARTED || mCurState == STATE_PAUSED || mCurState == STATE_PLAYBACK_COMPLETED) {
            mMediaPlayer.pause();
            setCurState(STATE_PAUSED);
        }
    }

    // 确定是prepared以后调用
    // 点击切换等待的时候 可能不处于prepared的状态
    public void playRightNow(final MediaPlayer mediaPlayer) {
        // In any other state the start is skipped with no error. An IllegalStateException from
        // start is treated as a malformed video, which moves to the next link or item.
        JlglLog.logDebug(TAG, " [playRightNow] mCurState = %d", mCurState);
        if (mCurState == STATE_PREPARED || mCurState == STATE_STARTED || mCurState == STATE_PAUSED
            || mCurState == STATE_PLAYBACK_COMPLETED) {
            try {
                mediaPlayer.start();
                setCurState(STATE_STARTED);
            } catch (IllegalStateException e) {
                // 切换到下一个链接，都失败时播放下一个视频
                handleMalFormedVideo();
                JlglLog.logDebug(TAG, "IllegalStateException", e);
            }
        }
    }

    /**
     * Seeks only in states where MediaPlayer accepts seekTo; in other states the request is
     * dropped, not queued, and exceptions are only logged.
     */
    private void strictSeekTo(final int pos) {
        if (mCurState == STATE_PREPARED || mCurState == STATE_STARTED || mCurState == STATE_PAUSED
            || mCurState == STATE_PLAYBACK_COMPLETED) {
            try {
                mMediaPlayer.seekTo(pos);
            } catch (Exception e) {
                JlglLog.logDebug(TAG, "Error", e);
            }
        }
    }

    /**
     * Stops the local position polling, whose handler re-posts MSG_UPDATE_SEEK_BAR every second.
     */
    private void resetProgress() {
        if (mHandler.hasMessages(MSG_UPDATE_SEEK_BAR)) {
            mHandler.removeMessages(MSG_UPDATE_SEEK_BAR);
        }
    }

    /**
     * Returns the player to IDLE from any state except after release. mCurState is set before the
     * call, so a failing reset is reported while the field already says IDLE.
     */
    private void reset(final MediaPlayer mp) {
        JlglLog.logDebug(TAG, "[reset]...");
        if (mCurState != STATE_END) {
            setCurState(STATE_IDLE);
            try {
                mp.reset();
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
    }

    /**
     * Used when the list is empty: the rid is cleared and channel "0" is selected from position 0.
     */
    private void resetToInitialState() {
        setRid(null);
        setChannelId("0");
        doChannelSelectAction(mRid, 0, false, false);
    }

    /**
     * Removes every queued message and callback first, so no pending poll runs after the looper
     * quits; mJobThread is then set to null.
     */
    private void quitJobThread() {
        mHandler.removeCallbacksAndMessages(null);

        try {
            if (mJobThread != null) {
                mJobThread.quit();
                mJobThread = null;
            }
        } catch (Exception e) {
            JlglLog.logDebug(TAG, "Error.", e);
        }
    }

    /**
     * Acts as a toggle. While casting, it stops the remote playback and cancels both cast polling
     * messages; otherwise it opens the device chooser.
     */
    public void onClickMirrorRenderBtn() {
        if (mRenderManager != null && mRenderManager.isPlaying()) {
            mRenderManager.stopPlay();
            if (mHandler.hasMessages(MSG_GET_AIRPLAY_PLAY_BACK_INFO)) {
                mHandler.removeMessages(MSG_GET_AIRPLAY_PLAY_BACK_INFO);
            }
            if (mHandler.hasMessages(MSG_AIRPLAY_UPDATE_SEEK_BAR)) {
                mHandler.removeMessages(MSG_AIRPLAY_UPDATE_SEEK_BAR);
            }
        } else {
            if (getUi() != null) {
                getUi().showRenderChooser();
            }
        }
    }

    public boolean isRenderPlaying() {
        return mRenderManager != null && mRenderManager.isPlaying();
    }

    // 投屏管理
    private VideoRenderManager mRenderManager;

    /**
     * Number of progress reports in a row with an unchanged cast position, read by
     * isAirplayComplete.
     */
    int mAirPlayPosRemainsIdle = 0;
    /**
     * Last cast position and duration seen. mRenderPos also becomes last_pos when the cast
     * disconnects, and it is set to -1 after a detected completion.
     */
    private int mRenderPos;
    private int mRenderDur;
    /**
     * Set once a cast completion has been acted on, so later reports with the same position do not
     * move on again; it is cleared 5 s after the next successful cast start.
     */
    private boolean mAriplayProgressOneShotFlag;

    public void setRid(final String mRid) {
        this.mRid = mRid;
    }

    /**
     * Also recomputes mCurPlayMode, so the mode always follows the last channel id set.
     */
    public void setChannelId(final String channelId) {
        mChannelId = channelId;
        changePlayMode(channelId);
    }

    /**
     * Creates the player and routes all five MediaPlayer callbacks to this presenter, then creates
     * the job thread and mHandler. It must run before any other playback method, since most of
     * them use both.
     */
    public void prepareMediaPlayer() {
        // prepare
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Holds a partial wake lock while the player plays, so the CPU keeps running with the
        // screen off; Android requires the WAKE_LOCK permission for this call.
        mMediaPlayer.setWakeMode(MyApplication.getContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mMediaPlayer.setOnInfoListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnVideoSizeChangedListener(this);
        //在子线程中初始化定时器等内容
        initJobThreadAndAddListener();
    }

    /**
     * Redirected URL that was actually given to the player. It is sent with each error report and
     * cleared when the item changes.
     */
    private String realUri;

    /**
     * Called when a surface is ready. With a saved last_source it restores that source and resumes
     * through play(), which resolves the item again; ReadyHandler then seeks to last_pos. Without
     * one it starts a fresh channel selection, first restoring the last channel when no rid is
     * set.
     */
    public void setMediaPlayerDisplay(final SurfaceHolder holder, boolean hasFocus) {
        mMediaPlayer.setDisplay(holder);
        JlglLog.logDebug(TAG, "[setMediaPlayerDisplay] last_source = %s, hasFocus = %b",
            last_source, hasFocus);
        if (!shouldPlayNextWithCheckState()) {
            return;
        }

        if (!TextUtils.isEmpty(last_source)) {
            if (hasFocus) {
                // 返回时使用暂停前的 last_source
                source = last_source;
                // Cleared so that a later surface callback starts a new selection instead of
                // resuming the same source again.
                last_source = "";
                if (DeviceUtil.isKeyguardLocked()) {
                    // 锁屏时保持暂停
                    pause();
                } else {
                    if (!isLastPaused) {
                        play();
                    }
                }
            }
        } else {
            if (TextUtils.isEmpty(mRid)) {
                // 恢复默认频道
                final String channel = PlayListManager.getInstance()
                    .getLastChannelId();
                if (!TextUtils.isEmpty(channel)) {
                    setChannelId(channel);
                }
            }
            // The fourth argument asks for the server cache only when a specific rid is being
            // played.
            doChannelSelectAction(mRid, 0, false, !TextUtils.isEmpty
                (mRid));
        }
    }

    /**
     * Example: "-1" gives offline, "1000" favourites, "-2" PLAY_MODE_RNT_PLAY, and any other
     * value, including null and "0", gives online.
     */
    private void changePlayMode(final String channelId) {
        if ("-1".equals(channelId)) {
            mCurPlayMode = PLAY_MODE_OFFLINE;
        } else if ("1000".equals(channelId)) {
            mCurPlayMode = PLAY_MODE_FAV;
        } else if("-2".equals(channelId)){
            mCurPlayMode = PLAY_MODE_RNT_PLAY;
        }else {
            mCurPlayMode = PLAY_MODE_ONLINE;
        }
    }

    /**
     * Item taken from PlayListManager in play(); the title, favourite, share, analytics and
     * watch-time paths read its _id and meta.
     */
    private SingleVideoData mCurrentPlayItem;

    private String source;
    /**
     * mCurVideoLinkIndex points into the first resource's links array and mVideoLinkLen is that
     * array's length. onError advances the index, and the redirect callbacks compare it with the
     * length to spot the first and last link.
     */
    private int mCurVideoLinkIndex;
    private int mVideoLinkLen;


    /**
     * Favourites playback skips the viewing-limit check. Otherwise a reached limit disables the
     * controls and resets the list to favourites instead of playing, and a null current item moves
     * on through playNext().
     */
    private void play() {
        JlglLog.logVerbose(TAG, "[play]...");
        if (PlayListManager.getInstance().isFavoritesPlaying()) {
            mCurrentPlayItem = PlayListManager.getInstance().getCurrentVideo();
            start();
        } else {
            if (!onVideoLimitReachCheck()) {
                mCurrentPlayItem = PlayListManager.getInstance().getCurrentVideo();
                if (mCurrentPlayItem == null) {
                    playNext();
                } else {
                    start();
                }
            }
        }
    }

    /**
     * Shows the title and artist and refreshes the favourite icon before the first link is tried.
     * An empty links array shows the removed-resource message instead of playing.
     */
    private void start() {
        if (getUi() != null) {
            getUi().updateTitleAndArtist(mCurrentPlayItem.meta.ttl, mCurrentPlayItem.meta.art);
        }
        updateFavIcon();
        mCurVideoLinkIndex = 0;
        // Only res.get(0) is read here and in fetchVideoResAndPlay, so fallback covers the links
        // of the first resource only.
        mVideoLinkLen = mCurrentPlayItem.res.get(0).links.length;
        if (mVideoLinkLen == 0) {
            onLinksEmpty();
            return;
        }

        if (mCurVideoLinkIndex < mVideoLinkLen) {
            fetchVideoResAndPlay();
        }
    }

    /**
     * Reads the link at mCurVideoLinkIndex and the first resource's cookie, then starts resolving
     * that link.
     */
    private void fetchVideoResAndPlay() {
        if (mCurrentPlayItem != null) {
            source = mCurrentPlayItem.res.get(0).links[mCurVideoLinkIndex];
            cookies = mCurrentPlayItem.res.get(0).cookie;
            JlglLog.logVerbose(TAG, "[play]...source = %s", source);
            // An empty link at the current index does not move on to the next one; it only turns
            // the controls back on.
            if (TextUtils.isEmpty(source)) {
                if (getUi() != null) {
                    getUi().setControllerEnable(true);
                }
            } else {
                start(source, cookies);
            }
        }
    }

    /**
     * Shows a resource-unavailable message, rewinds, stops polling and resets the player, then
     * puts the cover back over the surface with the controls enabled.
     */
    private void onLinksEmpty() {
        JlglLog.logWarn(TAG, "onLinksEmpty");
        SystemMsgService.showMessage("资源已下架，暂时无法播放");
        seekTo(0);
        resetProgress();
        reset(mMediaPlayer);
        if (getUi() != null) {
            getUi().showSurfaceCover(true);
            getUi().hideLoadingProgress();
            getUi().setControllerEnable(true);
        }
    }

    /**
     * Link resolution runs in VideoRedirectParser. This method only measures how long starting it
     * takes and reports any exception; the result arrives through onRedirectUrlSucceed or
     * onRedirectUrlFailed.
     */
    private void start(String source, String cookies) {
        final long start = System.currentTimeMillis();
        try {
            parseRedirectUrl(source, cookies);
            JlglLog.logDebug(TAG, " parseRedirectUrl consume time = %d",
                System.currentTimeMillis() - start);
        } catch (Exception e) {
            CrashReporter.logException(e);
            JlglLog.logDebug(TAG, "Error.", e);
        }
    }

    public void updateFavIcon() {
        // 收藏按钮状态更新
        if (mCurrentPlayItem == null || getUi() == null) {
            return;
        }
        getUi().updateFavImg(mCurrentPlayItem._id);
    }

    /**
     * Returns false, after showing the dialog, only when playing on mobile data is not enabled,
     * the NONE_WIFI_NOTIFY_ENABLE preference (default true) is on, the connection is mobile and a
     * view exists. Every other case returns true, including Wi-Fi and no network.
     */
    private boolean shouldPlayNextWithCheckState() {
        int networkState = NetworkUtil.getNetworkType(MyApplication.getContext());
        boolean can3GPlay = MyApplication.VideoPlayNoneWifiEnable;
        boolean mobileNetNotifyFlag = MultiProcessPrefsUtils.Companion.getInstance().getBoolean
            ("NONE_WIFI_NOTIFY_ENABLE", true);
        if (!can3GPlay && mobileNetNotifyFlag) {
            // check network state  2g/3g/4g
            if (networkState == NetworkUtil.NETWORK_MOBILE && getUi() != null) {
                getUi().show3GNetStateDialog();
                return false;
            }
        }
        return true;
    }

    /**
     * Skip asked for by the user or a cast completion. It reports the watch time, moves on even in
     * single-loop mode, and drops any queued ready-to-play message so the old item cannot start.
     */
    public void playNext() {
        sendProgressTrackerReport();
        playNext(true);
        mPlayHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Clears the resume point so a channel change never seeks the new item to the old position.
     */
    private void resetRecord() {
        last_source = "";
        last_pos = -1L;
    }

    /**
     * With an empty list it only shows a message. passive=true, or single loop off, moves the list
     * on for mChannelId; passive=false with single loop on replays the current item through
     * play().
     */
    public void playNext(final boolean passive) {
        if (PlayListManager.getInstance().getCount() == 0) {
            SystemMsgService.showMessageResId(R.string.no_available_resource);
            if (getUi() != null) {
                getUi().hideLoadingProgress();
            }
            return;
        }
        realUri = null;
        JlglLog.logDebug(TAG, "[playNext]");
        resetProgress();
        if (passive || !singleLoop) {
            // The spinner is shown only when a render manager exists and renders locally.
            if (mRenderManager != null && mRenderManager.getPlayingMode() == VideoRenderManager.RENDER_LOCAL) {
                if (getUi() != null) {
                    getUi().showLoadingProgress();
                }
            }
            reset(mMediaPlayer);
            PlayListManager.getInstance().playNext(mChannelId);
        } else {
            // 单曲循环
            play();
        }
    }

    /**
     * An override in VideoTimeControl turns the limit off completely.
     */
    private boolean isVideoLimitReached() {
        if (VideoTimeControl.getInstance().isOverride()) {
            return false;
        }
        return VideoTimeControl.getInstance().isLimitReached();
    }

    /**
     * Returns true when playback must not start. As a side effect it disables the controls and
     * resets the list to favourites, which play() then plays without this check.
     */
    private boolean onVideoLimitReachCheck() {
        if (VideoTimeControl.getInstance().isOverride()) {
            return false;
        }
        boolean reach = isVideoLimitReached();
        JlglLog.logVerbose(TAG, "[onVideoLimitReachCheck] reached = %b", reach);
        if (reach) {
            if (getUi() != null) {
                getUi().setControllerEnable(false);
            }
            PlayListManager.getInstance().resetToFavorites();
            return true;
        }
        return false;
    }

    public void playPrev() {
        sendProgressTrackerReport();
        playPrev(true);
        mPlayHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Called only with forward=true, so the single-loop branch is not taken from here. At index 0
     * the view is told it is already at the first item; there is no wrap-around.
     */
    private void playPrev(final boolean forward) {
        if (PlayListManager.getInstance().getCount() == 0) {
            SystemMsgService.showMessageResId(R.string.no_available_resource);
            if (getUi() != null) {
                getUi().hideLoadingProgress();
            }
            return;
        }
        if (forward || !singleLoop) {
            realUri = null;
            // check if we have a previous
            if (PlayListManager.getInstance().getCurrentIndex() == 0) {
                // Nothing is reset in this case, so the current video keeps playing.
                if (getUi() != null) {
                    getUi().onAlreadySwitchToFirst();
                }
            } else {
                resetProgress();
                reset(mMediaPlayer);
                if (getUi() != null) {
                    getUi().showLoadingProgress();
                }
                PlayListManager.getInstance().playPrevious();
            }
        } else {
            // 单曲循环
            play();
        }
    }

    /**
     * JSON body holding the resource id and baby id, shared by the fav and unfav requests.
     */
    private RequestBody generateBody(final String resid, final String bid) {
        final FavDataEntity favDataEntity = new FavDataEntity(resid, bid);
        return RequestBodies.createJsonBody(JsonUtil.toJson(favDataEntity));
    }

    /**
     * Removes the current item's id locally first; when the favourites channel "1000" is playing
     * it is also taken out of the live list. The icon is updated, then the server is told. Server
     * errors are ignored and the local removal is kept.
     */
    public void confirmUnFavThisVideo(String resid) {
        VideoFavStore.getInstance().remove(mCurrentPlayItem._id);

        // 如果正在播放的是喜欢频道那么应该立马更新UI
        if ("1000".equals(mChannelId)) {
            PlayListManager.getInstance().removeFromCurrent(mCurrentPlayItem._id);
        }
        updateFavIcon();
        final String bid = UserManager.getInstance().getCurrentBabyId();
        if (getUi() != null) {
            getUi().getSubscriptions()
                .add(ApiClient
                    .getInstance()
                    .getApiService()
                    .unfavVideo(generateBody(mCurrentPlayItem._id, bid))
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // ignore
                        }

                        @Override
                        public void onNext(Object o) {
                            handleFavResult((Void) o);
                        }

                        private void handleFavResult(final Void unused) {

                        }
                    }));
        }
    }

    /**
     * Logs the share-dialog event, then builds the share text from the baby's nickname and the
     * video title and passes image, text, artist and id to the view.
     */
    public void doShareThisVideo() {
        if (mCurrentPlayItem == null || getUi() == null) {
            return;
        }
        final Map<String, Object> shareMap = new HashMap<>();
        shareMap.put("ID", mCurrentPlayItem._id);
        shareMap.put("Title", mCurrentPlayItem.meta.ttl);
        AmplitudeTracker.getInstance().logEventWithProperties("Watch Share Dialog", shareMap);
        String shareText =
            "我和" + UserManager.getInstance().getBabyNickname() + "在「小熊乐园」看了「"
                + mCurrentPlayItem.meta.ttl
                + "」短片！";
        getUi().doShareAction(mCurrentPlayItem.meta.img, shareText,
            mCurrentPlayItem.meta.art, mCurrentPlayItem._id);
    }

    /**
     * Play/pause toggle. While casting it is handed to the render manager; otherwise the local
     * player is paused or resumed.
     */
    public void onPlay() {
        if (!isRenderPlaying()) {
            if (isPlaying()) {
                setPlayPause();
            } else {
                setPlayResume();
            }
        } else {
            mRenderManager.pauseOrStart();
        }
    }

    /**
     * Does nothing unless the player reports playing. Pausing also pauses the watch timer and
     * stops progress polling.
     */
    public void setPlayPause() {
        if (isPlaying()) {
            pause();
            if (getUi() != null) {
                getUi().onPlayPause();
            }
            VideoPlayTimer.getInstance().pause();
            resetProgress();
        }
    }

    /**
     * Clears isLastPaused, starts the player if its state allows, restarts the watch timer and
     * starts the one-second progress loop.
     */
    public void setPlayResume() {
        isLastPaused = false;
        playRightNow(mMediaPlayer);
        if (getUi() != null) {
            getUi().onPlayResume();
            getUi().onStartTimer();
        }
        recordTrackerStart();
        mHandler.sendEmptyMessage(MSG_UPDATE_SEEK_BAR);
    }

    /**
     * While casting, the remote device seeks and the pending cast progress request is dropped;
     * onRenderPlaySeekSucceed starts it again. Locally, the watch timer restarts before the seek
     * if playing.
     */
    public void seekTo(final int pos) {
        if (mRenderManager != null && mRenderManager.isPlaying()) {
            mRenderManager.seekToPos(pos);
            if (mHandler.hasMessages(MSG_GET_AIRPLAY_PLAY_BACK_INFO)) {
                mHandler.removeMessages(MSG_GET_AIRPLAY_PLAY_BACK_INFO);
            }
        } else {
            // reset record tracker if necessary
            if (isPlaying()) {
                recordTrackerStart();
            }
            strictSeekTo(pos);
        }
    }

    /**
     * Flips single loop and confirms the new mode with a message.
     */
    public void changeLoopStrategy() {
        singleLoop = !singleLoop;
        if (getUi() != null) {
            // The button shows off whenever a specific rid is set, even though singleLoop itself
            // has flipped.
            getUi().updateLoopBtn(!TextUtils.isEmpty(mRid) ? false : singleLoop);
        }
        SystemMsgService.showMessage(singleLoop ? "已切换到单曲循环模式" : "已切换到列表循环模式");
    }

    public void doChannelSelect() {
        if (getUi() != null) {
            getUi().gotoChannelSelect();
        }
    }

    public void doSearchAction() {
        if (getUi() != null) {
            getUi().onSearchAction();
        }
    }

    public void onDestroy() {
        PlayListManager.getInstance().removeDefaultChannel();
    }

    public void resetMediaPlayerStatus() {
        if (mMediaPlayer != null) {
            reset(mMediaPlayer);
        }
    }

    /**
     * Teardown order: cancel any link resolution, stop the job thread and its messages, remove the
     * player callbacks before release so no late event reaches the presenter, then release the
     * playlist and the render manager.
     */
    public void destroyMediaPlayer() {

        if (parser != null) {
            parser.cancel(true);
        }

        quitJobThread();

        if (mMediaPlayer != null) {
            mMediaPlayer.setOnInfoListener(null);
            mMediaPlayer.setOnCompletionListener(null);
            mMediaPlayer.setOnPreparedListener(null);
            mMediaPlayer.setOnErrorListener(null);
            mMediaPlayer.setOnVideoSizeChangedListener(null);
            release(mMediaPlayer);

        }
        PlayListManager.getInstance().release();
        if (mRenderManager != null) {
            mRenderManager.stopPlay();
            mRenderManager.performExit();
            mRenderManager = null;
        }
    }

    /**
     * Starts the watch timer under "Community" when a specific rid is playing and under "Tools"
     * otherwise; with no current item nothing starts.
     */
    private void recordTrackerStart() {
        if (mCurrentPlayItem != null) {
            if (!TextUtils.isEmpty(mRid)) {
                VideoPlayTimer.getInstance()
                    .start(mCurrentPlayItem.meta.ttl, "Community",
                        mCurrentPlayItem._id);

            } else {
                VideoPlayTimer.getInstance()
                    .start(mCurrentPlayItem.meta.ttl, "Tools", mCurrentPlayItem._id);
            }
        }
    }

    /**
     * If the item is not a favourite, the share popup opens when either of the two checked sharing
     * apps is installed, and the item is added as a favourite in both cases. If it is already a
     * favourite, the view is asked to confirm before confirmUnFavThisVideo runs.
     */
    public void clickFavThisVideo() {
        if (mCurrentPlayItem == null) {
            return;
        }
        final String videoId = mCurrentPlayItem._id;
        if (!VideoFavStore.getInstance().isFav(videoId)) {
            // fav
            if (AppInstallChecker.getInstance().isWeChatInstalled()
                || AppInstallChecker.getInstance().isWeiboInstalled()) {
                if (getUi() != null) {
                    getUi().showPop(mCurrentPlayItem);
                }
            }
            performFavVideo();
        } else {
            // unfav dialog
            if (getUi() != null) {
                getUi().onClickUnFavThisVideo(mCurrentPlayItem._id);
            }
        }
    }

    private void doViralShar() {
        DownloadLocker.getInstance().setShareListener(new DialogCallback() {
            @Override
            public void onResult(final Object data) {
                if (data != null && data instanceof ShareInfoTemplate) {
                    final ShareInfoTemplate template = (ShareInfoTemplate) data;
                    if (template.data.extra instanceof SingleVideoData) {
                        final SingleVideoData singleVideoData = (SingleVideoData) template
                            .data.extra;
                        // 延迟后再发起分享
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ShareFacade.share(singleVideoData.meta.ttl, singleVideoData.meta
                                        .art,
                                    singleVideoData.meta.img, singleVideoData._id,
                                    2,
                                    2);
                            }
                        }, 500);
                    }
                }
            }

            @Override
            public void onFinish() {

            }

        });
        DownloadLocker.getInstance().setCallback(new ShareCallback() {
            @Override
            public void onSuccess() {
                performFavVideo();
            }

            @Override
            public void onFailure() {
                performFavVideo();
            }
        });
        if (getUi() != null) {
            DownloadLocker.getInstance().showFavDialog(mCurrentPlayItem, 2,
                getUi().getThisFragmentManager());
        }
    }

    /**
     * Adds the item locally and updates the icon before the request, so the view shows the
     * favourite at once; the server answer and errors are ignored.
     */
    private void performFavVideo() {
        VideoFavStore.getInstance().addToFav(mCurrentPlayItem);
        updateFavIcon();
        if (getUi() != null) {
            getUi().onClickFavThisVideo();
            final String bid = UserManager.getInstance().getCurrentBabyId();
            getUi()
                .getSubscriptions()
                .add(ApiClient
                    .getInstance()
                    .getApiService()
                    .favVideo(generateBody(mCurrentPlayItem._id, bid))
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // ignore
                        }

                        @Override
                        public void onNext(Object o) {
                            handleFavResult((Void) o);
                        }

                        private void handleFavResult(final Void result) {

                        }
                    }));
        }
    }

    /**
     * Stops the watch timer for the current item and, when mIsWatch is set, adds it to recent
     * plays; with no current item nothing is reported.
     */
    public void sendProgressTrackerReport() {
        if (mCurrentPlayItem == null) {
            return;
        }
        VideoPlayTimer.getInstance().stop(mCurrentPlayItem._id);
        if (mIsWatch) {
            ResourceDbHelper.addVideoRecentPlay(mCurrentPlayItem);
        }
    }

    /**
     * Posts unit progress with no speak data. The spinner is hidden and shown again around the
     * request; on failure only onSubCourseReportFailed is called and the spinner is left to the
     * view.
     */
    public void sendPractiseProgressReport(String courseId, final String subtaskId) {
        final String bid = UserManager.getInstance().getCurrentBabyId();
        if (getUi() != null) {
            getUi().hideLoadingProgress();
            // Shown again right after the hide, so it stays visible until a non-null result hides
            // it.
            getUi().showLoadingProgress();
            getUi().getSubscriptions()
                .add(ApiClient
                    .getInstance()
                    .getApiService()
                    .postUnitProgress(generateRequestBody(bid, courseId, subtaskId, null))
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable throwable) {
                            if (getUi() != null) {
                                getUi().onSubCourseReportFailed();
                            }
                        }

                        @Override
                        public void onNext(Object o) {
                            handleUnitData((UnitDataTemplate) o);
                        }

                        private void handleUnitData(final UnitDataTemplate unitData) {
                            if (getUi() != null && unitData != null) {
                                getUi().hideLoadingProgress();
                                getUi().onSubCourseReportSucceed(unitData, subtaskId);
                            }
                        }
                    }));
        }
    }

    /**
     * Builds the course progress JSON from baby, course and subtask ids plus optional speak data,
     * and logs it before wrapping it as a request body.
     */
    private RequestBody generateRequestBody(String bid, String courseId, String subCourseId,
                                           ArrayList<CourseProgressTemplate.SpeakModel> speakModels) {
        final CourseProgressTemplate progressTemplate = new CourseProgressTemplate();
        progressTemplate.bid = bid;
        progressTemplate.courseid = courseId;
        progressTemplate.subtaskid = subCourseId;
        progressTemplate.speakurl = speakModels;
        final String json = JsonUtil.toJson(progressTemplate);
        JlglLog.logInfo(TAG, "json = %s", json);
        return RequestBodies.createJsonBody(json);
    }

    /**
     * manual=false, so single loop is worked out again from the rid in online, favourites and
     * recent-play modes.
     */
    public void doChannelSelectAction(String rid, int lastPlayPosition, boolean switchLoop,
                                      boolean useServerCache) {
        doChannelSelectAction(rid, lastPlayPosition, switchLoop, useServerCache, false);
    }


    /**
     * Shared path for every channel change. It clears the resume point and then acts by play mode:
     * online sets single loop to whether rid is set, drops queued progress messages, shows the
     * spinner and stops the player. Favourites and recent-play modes turn single loop off, offline
     * changes nothing, and manual keeps the user's loop choice. PlayListManager then selects the
     * channel.
     */
    public void doChannelSelectAction(String rid, int lastPlayPosition, boolean switchLoop,
                                      boolean useServerCache, boolean manual) {
        JlglLog.logVerbose(TAG, "[doChannelSelectAction] rid = %s", rid);
        resetRecord();
        switch (mCurPlayMode) {
            case PLAY_MODE_ONLINE:
                if (!manual) {
                    singleLoop = !TextUtils.isEmpty(rid);
                }
                // Removes the progress loop and any cast polling on the job thread before the
                // player is stopped.
                mHandler.removeCallbacksAndMessages(null);
                if (getUi() != null) {
                    getUi().showLoadingProgress();
                }
                // 切换频道时停止当前播放
                stop();
                break;
            case PLAY_MODE_OFFLINE:
                break;
            case PLAY_MODE_RNT_PLAY:
                if(!manual){
                    singleLoop = false;
                }
                break;
            case PLAY_MODE_FAV:
                if (!manual) {
                    singleLoop = false;
                }
                CHANNEL_SELECTION_STATE.set(false);
                break;
            default:
                break;
        }
        PlayListManager.getInstance().selectChannel(rid, mChannelId, switchLoop, lastPlayPosition,
            useServerCache);
        if (getUi() != null) {
            // The loop button shows singleLoop only for channel playback; with a rid it always
            // shows off.
            getUi().updateLoopBtn(TextUtils.isEmpty(rid) ? singleLoop : false);
        }
    }

    /**
     * Current link resolver, replaced on each parseRedirectUrl and cancelled in
     * destroyMediaPlayer.
     */
    VideoRedirectParser parser;

    private void parseRedirectUrl(final String url, final String cookie) throws
        NetworkErrorException, IOException {
        Assert.assertNotNull(url);
        JlglLog.logDebug(TAG, "parseRedirectUrl url = %s", url);
        // A resolution still running is cancelled before a new one starts; the new parser gets the
        // link index and count.
        if (parser != null) {
            parser.cancel(true);
        }
        parser = new VideoRedirectParser(this, mCurVideoLinkIndex, mVideoLinkLen);
        parser.execute(url, cookie);
    }

    // 暂停时记录播放源和位置，以便返回后续播
    public void savePosWhilePause() {
        // Captures source and position, pauses and marks the jump-back flag. last_pos stays -1
        // only if getPosition throws. prepared is cleared so a later ready message waits for a
        // fresh onPrepared.
        if (mMediaPlayer != null) {
            resetProgress();
            long pos = -1L;
            try {
                pos = getPosition();
            } catch (Exception e) {
                JlglLog.logDebug(TAG, "Error while getPosition");
            }
            last_source = source;
            last_pos = pos;
            try {
                setPlayPause();
            } catch (Exception e) {
                JlglLog.logDebug(TAG, "Error while getPosition");
            }
            // ReadyHandler reads this flag when the video is prepared again, together with
            // isLastPaused, to choose between resuming and staying paused.
            mJumpBackFromHome.set(true);
            prepared = false;
        }
    }

    public boolean isInPlaybackState() {
        return mMediaPlayer != null && isPlaying();
    }

    // for video foreground restore
    public void onSaveInstanceState(final Bundle outState) {
        // Only the resume point, play mode and paused flag are kept here; the playlist saves its
        // own state into the same bundle.
        outState.putLong(KEY_LAS_POS, last_pos);
        outState.putInt(KEY_PLAY_MODE, mCurPlayMode);
        outState.putString(KEY_LAST_SOURCE, last_source);
        outState.putBoolean(KEY_LAST_PAUSED, isLastPaused);
        PlayListManager.getInstance().saveState(outState);
    }

    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        last_pos = savedInstanceState.getLong(KEY_LAS_POS, 0L);
        // A missing mode restores as 0, which matches no PLAY_MODE constant, so
        // doChannelSelectAction takes its default branch; a missing position restores as 0, not
        // -1, so ReadyHandler seeks to 0.
        mCurPlayMode = savedInstanceState.getInt(KEY_PLAY_MODE, 0);
        last_source = savedInstanceState.getString(KEY_LAST_SOURCE, "");
        isLastPaused = savedInstanceState.getBoolean(KEY_LAST_PAUSED,false);
        PlayListManager.getInstance().restoreState(savedInstanceState);
    }


    // 播放错误就尝试下一个链接或下一个视频
    public void handleMalFormedVideo() {
        // Goes through onError with what -1, the link-fallback branch; with no source set yet
        // nothing happens.
        JlglLog.logVerbose(TAG, "[handleMalFormedVideo]");
        if (!TextUtils.isEmpty(source)) {
            onError(mMediaPlayer, -1, MediaPlayer.MEDIA_ERROR_MALFORMED);
        }
    }

    public boolean isMediaPlayerReleased() {
        return mCurState == STATE_END;
    }

    /**
     * Restarts local polling only when no cast is playing; a null mHandler before
     * prepareMediaPlayer is allowed for.
     */
    public void resumeUpdateProgress() {
        if (mHandler != null && (mRenderManager == null || !mRenderManager.isPlaying())) {
            mHandler.obtainMessage(MSG_UPDATE_SEEK_BAR).sendToTarget();
        }
    }

    public void pauseUpdateProgress() {
        resetProgress();
    }

    public boolean isCurrentItemFavored() {
        if (mCurrentPlayItem != null) {
            return VideoFavStore.getInstance().isFav(mCurrentPlayItem._id);
        }
        return false;
    }

    /**
     * Runs on the job thread. MSG_UPDATE_SEEK_BAR reads position and duration, reports them, saves
     * a play record and posts itself again every 1000 ms. MSG_GET_AIRPLAY_PLAY_BACK_INFO asks the
     * render manager for progress on the same one-second loop. MSG_AIRPLAY_UPDATE_SEEK_BAR passes
     * a cast position and duration to the view.
     */
    private static class ProgressHandler extends Handler {
        // 弱引用持有presenter，避免泄漏
        private final WeakReference<VideoPresenter> presenterRef;

        public ProgressHandler(final Looper looper, final VideoPresenter presenter) {
            super(looper);
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(final Message msg) {
            // Once the presenter has been collected, no message is handled and the self-posting
            // loops end because nothing posts them again.
            if (presenterRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case MSG_AIRPLAY_UPDATE_SEEK_BAR: {
                    if (presenterRef.get().getUi() != null) {
                        presenterRef.get().getUi().onProgressUpdate(msg.arg1, msg.arg2);
                    }
                    break;
                }

                 case MSG_GET_AIRPLAY_PLAY_BACK_INFO: {
                     if (presenterRef.get().mRenderManager != null) {
                        // 请求同步投屏进度
                        presenterRef.get().mRenderManager.getPlayBackInfo();
                    }
                    // Posted again before returning, so the cast progress request repeats every
                    // second until stopGettingRenderPlayingProgress, a seek or a mirror stop
                    // removes it.
                    presenterRef.get().mHandler.sendEmptyMessageDelayed
                        (MSG_GET_AIRPLAY_PLAY_BACK_INFO,
                            1000);
                    break;
                }
                case MSG_UPDATE_SEEK_BAR: {
                    int pos = presenterRef.get().getPosition();
                    // A non-zero position means frames are playing, so the spinner is hidden; at 0
                    // it stays up.
                    if (0 != pos && presenterRef.get().getUi() != null) {
                        presenterRef.get().getUi().hideLoadingProgress();
                    }

                    int dur = presenterRef.get().getDuration();
                    JlglLog.logInfo(TAG, "pos, duration = %d, %d", pos,
                        dur);
                    if (presenterRef.get().getUi() != null) {
                        presenterRef.get().getUi().onProgressUpdate(pos, dur);
                    }
                    // Called every second; savePlayRecord writes only in the course mode and only
                    // for positive positions.
                    presenterRef.get().savePlayRecord(pos);
                    presenterRef.get().mHandler.sendEmptyMessageDelayed(MSG_UPDATE_SEEK_BAR, 1000);
                    break;
                }
                default:
            }
        }
    }

    /**
     * Handles MSG_READY_TO_PLAY. Until prepared is true it posts itself again every 100 ms with
     * the newest size. Once prepared it either keeps the video paused or starts it, then applies
     * any resume point and starts progress polling. In both cases it lifts the cover and enables
     * the controls.
     */
    private static class ReadyHandler extends Handler {
        // same as above progress handler
        private final WeakReference<VideoPresenter> presenterRef;

        /**
         * No looper is passed, so the handler binds to the looper of the constructing thread.
         */
        public ReadyHandler(final VideoPresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(final Message msg) {
            if (presenterRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case MSG_READY_TO_PLAY: {
                    if (presenterRef.get().prepared) {
                        JlglLog.logDebug(TAG, " do prepared");
                        // 判断是否需要直接从播放跳转到暂停状态
                        if (presenterRef.get().mMediaPlayer != null) {
                            // A return from the background resumes only if the user had not
                            // paused; in that case the flag is cleared here and the start branch
                            // below runs.
                            if (presenterRef.get().mJumpBackFromHome.get()
                                && !presenterRef.get().isLastPaused() ) {
                                presenterRef.get().mJumpBackFromHome.set(false);
                            }
                        }
                        // Still set means the user had paused. savePosWhilePause captures the
                        // position again and keeps the player paused, which also clears prepared
                        // once more.
                        if (presenterRef.get().mJumpBackFromHome.get()) {
                            presenterRef.get().savePosWhilePause();
                            if (presenterRef.get().getUi() != null) {
                                presenterRef.get().getUi().onPlayPause();
                            }
                            VideoPlayTimer.getInstance().pause();
                            presenterRef.get().resetProgress();
                        } else {
                            presenterRef.get().playRightNow(presenterRef.get().mMediaPlayer);
                            presenterRef.get().recordTrackerStart();
                            // 从上次记录的位置续播
                            if (presenterRef.get().playRecord != null) {
                                // The stored play data is milliseconds as text. Example: "95000"
                                // seeks to 95000 and the toast is given 95 seconds to format. The
                                // record is used once and then cleared.
                                int time = Integer.parseInt(presenterRef.get().playRecord.getPlayData());
                                presenterRef.get().seekTo(time);
                                if (presenterRef.get().getUi() != null) {
                                    presenterRef.get().getUi().showToast("上次学习到" + DateUtils.formatDurationCompact(time / 1000) + ",为您续播");
                                }
                                presenterRef.get().playRecord = null;
                            }

                            // last_pos is applied after the play record, so a resume point from a
                            // pause or a cast disconnect wins over the stored one; -1 means none.
                            if (presenterRef.get().last_pos != -1L) {
                                presenterRef.get().seekTo((int) presenterRef.get().last_pos);
                                JlglLog.logDebug(TAG, "seekTo: %d", presenterRef.get().last_pos);
                                presenterRef.get().last_pos = -1L;
                            }
                            // Starts the one-second local progress loop now that the player has
                            // been started.
                            presenterRef.get().mHandler.sendEmptyMessage(MSG_UPDATE_SEEK_BAR);
                            final int width = msg.arg1;
                            final int height = msg.arg2;
                            if (presenterRef.get().getUi() != null) {
                                presenterRef.get().getUi().onPrepareAdjustVideoSize(width, height);
                                presenterRef.get().getUi().onPlayResume();
                            }
                        }
                        if (presenterRef.get().getUi() != null) {
                            presenterRef.get().getUi().showSurfaceCover(false);
                        }
                        if (presenterRef.get().getUi() != null) {
                            presenterRef.get().getUi().setControllerEnable(true);
                        }
                        if (presenterRef.get().getUi() != null) {
                            presenterRef.get().getUi().onPlayPrepared(0L);
                        }
                    } else {
                        JlglLog.logDebug(TAG, "send ready to play");
                        // Not prepared yet: any queued copy is dropped and a new message with the
                        // same width and height is posted in 100 ms, so at most one retry waits at
                        // a time.
                        presenterRef.get().mPlayHandler.removeMessages(MSG_READY_TO_PLAY);
                        final int width = msg.arg1;
                        final int height = msg.arg2;
                        final Message newMsg = presenterRef.get().mPlayHandler
                            .obtainMessage(MSG_READY_TO_PLAY);
                        newMsg.arg1 = width;
                        newMsg.arg2 = height;
                        presenterRef.get().mPlayHandler.sendMessageDelayed(newMsg, 100);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Success at index 0 clears the first-link failure counter. Success at the last index clears
     * the all-link counter; for 3 links that is index 2, since 2 >= 3 - 1, and for a single link
     * index 0 clears both.
     */
    @Override
    public void onRedirectUrlSucceed(VideoRedirectParser.RedirectResult result) {
        JlglLog.logVerbose(TAG, "[onRedirectUrlSucceed] mCurVideoLinkIndex = %d", mCurVideoLinkIndex);
        if (mCurVideoLinkIndex == 0) {
            VideoFailReportHelper.getInstance().resetFirstFailCounter();
        }
        // The same last-link test as onRedirectUrlFailed, so the two counters are kept in step.
        if (mCurVideoLinkIndex >= mVideoLinkLen - 1) {
            VideoFailReportHelper.getInstance().resetAllFailCounter();
        }
        proceedPlay(result);
    }

    /**
     * Keeps the result, resets the player and progress and clears prepared, then sends the URI to
     * the cast device or to the local player. Any exception, including a state refusal, turns the
     * controls back on and is logged.
     */
    private void proceedPlay(VideoRedirectParser.RedirectResult result) {
        try {
            mLastRedirectResult = result;
            Assert.assertNotNull(mLastRedirectResult);
            Assert.assertNotNull(mMediaPlayer);
            reset(mMediaPlayer);
            resetProgress();
            prepared = false;
            // Any render mode other than RENDER_LOCAL casts the URI. Otherwise setDataSource and
            // prepareAsync run, and onPrepared and onVideoSizeChanged take over.
            if (mRenderManager != null && mRenderManager.getPlayingMode() != VideoRenderManager.RENDER_LOCAL) {
                // 投屏播放
                mRenderManager.startPlay(result.uri);
            } else {
                setDataSource(mMediaPlayer, result.uri);
                realUri = result != null ? result
                        .uri : "";
                JlglLog.logDebug(TAG, " prepareAsync url = %s", result.uri);
                prepareAsync(mMediaPlayer);
            }
        } catch (Exception e) {
            if (getUi() != null) {
                getUi().setControllerEnable(true);
            }
            JlglLog.logError(TAG, "Error while setDataSource url = %s", mLastRedirectResult.uri, e);
        }
    }

    /**
     * Reports a failure of the preferred link at index 0 and of the last link; for a single link
     * both reports go out. It then enters onError with -1/-1 to try the next link or give up the
     * item.
     */
    @Override
    public void onRedirectUrlFailed(VideoRedirectParser.RedirectResult result) {
        JlglLog.logVerbose(TAG, "[onRedirectUrlFailed] mCurVideoLinkIndex = %d", mCurVideoLinkIndex);
        if (mCurVideoLinkIndex == 0) {
            VideoFailReportHelper.getInstance()
                .increaseFirstFailCounter(mCurrentPlayItem != null ? mCurrentPlayItem._id : null);
            VideoFailReportHelper.getInstance().reportPreferedLinkRedirectFail(result.uri,
                result.rspCode);
        }
        // For 3 links this is true only at index 2, which is when the whole item has failed.
        if (mCurVideoLinkIndex >= mVideoLinkLen - 1) {
            VideoFailReportHelper.getInstance()
                .increaseAllFailCounter(mCurrentPlayItem != null ? mCurrentPlayItem._id : null);
            VideoFailReportHelper.getInstance().reportFallBackLinkRedirectFail(
                mCurrentPlayItem != null ? mCurrentPlayItem._id : null, result.rspCode);
        }
        // turn to error
        onError(mMediaPlayer, -1, -1);
    }

    public void stopGettingRenderPlayingProgress() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_GET_AIRPLAY_PLAY_BACK_INFO);
        }
    }

    public void setIsWatch(boolean isWatch) {
        mIsWatch = isWatch;
    }

    public void playResetLink() {
        PlayListManager.getInstance().resetToFavorites();
    }

    public void initRenderManager() {
        mRenderManager = new VideoRenderManager();
        mRenderManager.setIRenderPlayBackListener(this);
        mRenderManager.init();
    }

    /**
     * Starts cast progress polling at once and clears the one-shot completion flag 5 s later, so a
     * completion can be detected for the new cast item.
     */
    @Override
    public void onRenderPlaySucceed() {
        getUi().onPlayResumeOnUi();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAriplayProgressOneShotFlag = false;
                // just a chance for airplay Video completion detection
                // in case the position does not increase for 5s.
            }
        }, 5000);

        JlglLog.logDebug(TAG, " [onRenderpPlaySucceed]");
        mHandler.sendEmptyMessage(MSG_GET_AIRPLAY_PLAY_BACK_INFO);
    }

    @Override
    public void onRenderPlayFailed() {
        JlglLog.logDebug(TAG, " [onRenderPlayFailed]");
    }


    @Override
    public void onRenderPlayStart() {
        if (getUi() != null) {
            getUi().onRenderPlayStart();
        }
    }

    @Override
    public void onRenderPlayConnected() {
        if (getUi() != null) {
            getUi().onRenderPlayConntected();
        }
    }

    @Override
    public void onRenderPlayDisConnected() {
        // 断开后从投屏的进度继续
        last_pos = mRenderPos;
        // Clearing prepared makes ReadyHandler wait for a fresh local preparation, after which
        // last_pos seeks to the cast position. After a detected completion mRenderPos is -1, which
        // also means no seek.
        prepared = false;
        if (getUi() != null) {
            getUi().onRenderPlayDisConntected();
        }
    }


    @Override
    public void onRenderPlayStop() {
        if (getUi() != null) {
            getUi().onRenderPlayStop();
        }
    }

    /**
     * After a remote seek, local polling stops and cast progress polling starts again.
     */
    @Override
    public void onRenderPlaySeekSucceed() {
        if (mHandler.hasMessages(MSG_UPDATE_SEEK_BAR)) {
            mHandler.removeMessages(MSG_UPDATE_SEEK_BAR);
        }
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_GET_AIRPLAY_PLAY_BACK_INFO);
        }
    }

    /**
     * Both flags passed to the view say whether any render device is known.
     */
    @Override
    public void onUpdateMirrorIcon() {
        if (getUi() != null) {
            final Map<String, RenderInfo> infos = getMirrorRenderInfo();
            getUi().onUpdateRenderIcon(infos.size() > 0, infos.size() > 0);
        }
    }

    /**
     * Acts only while casting. Local polling stops, the cast position reaches the view through the
     * job thread, and a completion is detected at most once per cast start. In practice it reports
     * progress when the view has course ids; otherwise it shows a message and skips to the next
     * video.
     */
    @Override
    public void onUpdatePlayProgress(int pos, int duration) {
        if (mRenderManager != null && mRenderManager.getPlayingMode() != VideoRenderManager.RENDER_LOCAL) {
            if (mHandler.hasMessages(MSG_UPDATE_SEEK_BAR)) {
                mHandler.removeMessages(MSG_UPDATE_SEEK_BAR);
            }
            final Message msg = mHandler.obtainMessage
                (MSG_AIRPLAY_UPDATE_SEEK_BAR);
            msg.arg1 = pos;
            msg.arg2 = duration;
            msg.sendToTarget();
            JlglLog.logDebug(TAG, "pos: %d ,dur: %d", pos, duration);
            // Polling stops before acting, so no further report arrives until the next cast start
            // calls onRenderPlaySucceed.
            if (isRenderPlaying() && isRenderComplete(pos, duration)) {
                if (!mAriplayProgressOneShotFlag) {
                    JlglLog.logDebug(TAG, "Video reflection play Complete.");
                    // stop getting current pos info until next play started.
                    stopGettingRenderPlayingProgress();
                    if (getUi() != null && getUi().isFromPratise()) {
                        // 练习中播放完成后上报进度
                        String[] needInfos = getUi().getCourseIds();
                        // needInfos[0] is the course id and needInfos[1] the subtask id; a report
                        // goes out if either of them is non-empty.
                        if (needInfos != null && (!TextUtils.isEmpty(needInfos[0])
                            || !TextUtils.isEmpty(needInfos[1]))) {
                            sendPractiseProgressReport(needInfos[0], needInfos[1]);
                        }
                    } else {
                        JlglLog.logDebug(TAG, "play next invoked.");
                        SystemMsgService.showMessageResId(R.string.render_switch_to_next);
                        playNext();
                    }
                    // Set after acting, so later reports do not trigger a second report or skip.
                    mAriplayProgressOneShotFlag = true;
                }
            }
        }
    }

    @Override
    public void onRenderPauseOrStart(boolean paused) {
        if (paused) {
            if (getUi() != null) {
                getUi().onPlayPauseOnUi();
            }
        } else {
            if (getUi() != null) {
                getUi().onPlayResumeOnUi();
            }
        }
    }

    /**
     * Each render mode has its own completion test; modes other than AirPlay and the DLNA one use
     * the AirPlay test without the zero-duration guard.
     */
    private boolean isRenderComplete(final int pos, final int duration) {
        boolean res = false;
        final int playingMode = mRenderManager.getPlayingMode();
        switch (playingMode) {
            case VideoRenderManager.RENDER_AIRPLAY:
                res = isAirplayComplete(pos, duration);
                // With duration 0 any position of 0 or more would count as complete at once, so a
                // zero duration never counts for AirPlay.
                if (res && duration == 0) {
                    res = false;
                }
                break;
            case VideoRenderManager.RENDER_IQIYIDLNA:
                res = isIqiyiDlnaComplete(pos, duration);
                break;
            default:
                res = isAirplayComplete(pos, duration);
                break;
        }
        return res;
    }

    /**
     * Completion shows as a report of 0/0 right after a real report within 5 s of the end.
     * Example: a report of 118000 of 120000 ms followed by 0/0 gives 118000 > 115000, so it is
     * complete and both stored values reset to 0.
     */
    private boolean isIqiyiDlnaComplete(final int pos, final int dur) {
        boolean res = false;
        if (pos == 0 && dur == 0 && mRenderPos > 0 && mRenderPos > mRenderDur - 5000) {
            res = true;
            mRenderPos = 0;
            mRenderDur = 0;
        } else {
            mRenderPos = pos;
            mRenderDur = dur;
        }

        return res;
    }

    /**
     * Complete when the position reaches the duration, or when it is within 1 s of the end and
     * unchanged for more than four reports in a row. Example: duration 60000 and pos stuck at
     * 59500; the first report sets mRenderPos, the next five raise the count to 5, and 59500 >=
     * 59000 then counts.
     */
    private boolean isAirplayComplete(final int pos, final int duration) {
        boolean res = false;
        if (pos == mRenderPos) {
            mAirPlayPosRemainsIdle++;
        } else {
            mAirPlayPosRemainsIdle = 0;
            mRenderPos = pos;
        }

        // On completion mRenderPos becomes -1 and the idle count resets, so the next item starts
        // counting from scratch.
        if (pos >= duration) {
            res = true;
        } else if (pos >= duration - 1000 && mAirPlayPosRemainsIdle > 4) {
            res = true;
        }
        if (res) {
            mRenderPos = -1;
            mAirPlayPosRemainsIdle = 0;
        }

        return res;
    }

    /**
     * 视频播放完毕上报
     */
    public void onComplete() {
        // Deletes the course play record, then updates the watch record when the current item's
        // channel is marked extend and is not one of the excluded ids.
        deletePlayRecord();
        final VideoChannelTemplate.DataPart dataPart = getCurrentChannel();
        if (dataPart != null && dataPart.extend) {
            // 收藏、离线、最近播放等频道不统计
            if (shouldRecordAccordingToChannelId(dataPart.channel)) {
                reCordUserWatchCount(dataPart);
            }
        }
    }

    /**
     * Example: "1000", "-1", "-2" and "0" give false; any other id gives true, null included.
     */
    private boolean shouldRecordAccordingToChannelId(String channelId) {
        return !"1000".equals(channelId) && !"-1".equals(channelId) && !"-2".equals(channelId) &&
                !"0".equals(channelId);
    }

    /**
     * 对需要统计收视的频道的视频进行收视统计
     */
    private void reCordUserWatchCount(final VideoChannelTemplate.DataPart channelPart) {
        // Skipped without the channel list, a current item, a channel or a view.
        if (CollectionUtils.isEmpty(mVideoChannelData) || mCurrentPlayItem == null ||
                channelPart == null) {
            return;
        }
        if (getUi() != null) {
            final String bid = UserManager.getInstance().getCurrentBabyId();
            final String channelId = channelPart.channel;
            // The day key is local midnight in epoch seconds from Joda-Time; the count stored for
            // baby, channel and day is read and passed back to updateData.
            final String ts = String.valueOf(new DateTime().withTimeAtStartOfDay().getMillis() /
                    1000);
            JlglLog.logInfo(TAG, "ts-->" + ts);
            final VideoFavDataBaseHelper sHelper =
                    VideoFavDataBaseHelper.getDatabaseHelper(getUi().getContext());
            String times = String.valueOf(sHelper.selectCountByBidAndChannelIDAndTS(bid,
                    channelId, ts));
            JlglLog.logInfo(TAG, "bid-->" + bid + ",channelId-->" + channelId + ",ts-->" + ts +
                    ",count-->" + times);
            sHelper.updateData(bid, channelId, times, ts);
        }
    }

    /**
     * Linear search by the current item's channel id; returns null when channels are not loaded,
     * there is no current item or nothing matches.
     */
    public VideoChannelTemplate.DataPart getCurrentChannel() {
        if (CollectionUtils.isEmpty(mVideoChannelData) || mCurrentPlayItem == null) {
            return null;
        }
        for (VideoChannelTemplate.DataPart dataPart : mVideoChannelData) {
            if (dataPart.channel.equals(mCurrentPlayItem.channel)) {
                return dataPart;
            }
        }
        return null;
    }

    /**
     * Builds the lesson progress payload and sends it through a new SendLessonProgressManager per
     * call, with this presenter receiving onSendProgressSuccess or onSendProgressFail.
     */
    public void sendMcPcProgress(McPcSubTaskTicket ticket, String subkeid) {
        ProgressTemplete progressTemplete = new ProgressTemplete();
        progressTemplete.bid = UserManager.getInstance().getCurrentBabyId();
        progressTemplete.lid = ticket.lesson._id;
        progressTemplete.subtaskid = subkeid;
        SendLessonProgressManager sendLessonProgressManager = new SendLessonProgressManager();
        sendLessonProgressManager.setCallBack(this);
        sendLessonProgressManager.setLessonType(ticket.type);
        sendLessonProgressManager.sendProgress(progressTemplete);
    }

    @Override
    public void onSendProgressSuccess(LessonProgressTemplate lessonProgressTemplate) {
        if (getUi() != null) {
            getUi().onSendProgressSuccess(lessonProgressTemplate);
        }
    }

    @Override
    public void onSendProgressFail() {
        if (getUi() != null) {
            getUi().onSendProgressFail();
        }
    }

    public void actionPlayFromStart() {
        seekTo(0);
    }

    /**
     * Writes the position in milliseconds keyed by mRid in the course mode; 0 is skipped, so the
     * loading state before frames never overwrites a saved position.
     */
    private void savePlayRecord(int time) {
        if (isMcPhCourse) {
            if (time > 0) {
                DatabaseManager.getInstance().savePlayRecord(new PlayRecord(mRid, String.valueOf(time)));
            }
        }
    }

    private PlayRecord playRecord;

    /**
     * Loads the saved record for mRid; ReadyHandler seeks to it at the next start and then clears
     * it.
     */
    public void setPlayRecord() {
        if (isMcPhCourse) {
            playRecord = DatabaseManager.getInstance().getPlayRecord(mRid);
        }
    }

    /**
     * Removes the stored position for mRid in the course mode, so a finished video starts from the
     * beginning next time.
     */
    private void deletePlayRecord() {
        if (isMcPhCourse) {
            DatabaseManager.getInstance().deletePlayRecord(mRid);
        }
    }

    public void onPlayFromRender() {
    }


    private boolean isMcPhCourse;

    private boolean isLastPaused;

    @Override
    public void onReceiveEntranceTestReport(EntranceTestTemplate entranceTestTemplate) {
    }
}
