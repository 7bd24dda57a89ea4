/*
 * Runs the audio player screen by tying together a media player service proxy, the shared
 * PlaybackManager queue, two broadcast receivers (playback and downloads) and the AudioView that
 * draws everything. The constructor starts a background HandlerThread and registers both
 * receivers. registerMediaPlayService then binds the service, and onServiceConnected loads a
 * channel through doChannelSelectAction. From there, queue readiness leads to play(), the
 * service's onPrepared starts sound, and onComplete or onError advance through the queue. A
 * self-reposting message on the job thread pushes position updates to the view once a second, and
 * lyric loading runs on that thread too. Teardown is split: unRegisterAll ends the thread and the
 * download receiver, and unRegisterService ends the playback receiver and the service.
 */
package com.alvetro.niuwa.module.audio.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.dialog.DialogCallback;
import com.alvetro.niuwa.common.util.AppInstallChecker;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.FileUtils;
import com.alvetro.niuwa.common.util.MultiProcessPrefsUtils;
import com.alvetro.niuwa.common.util.NetworkUtil;
import com.alvetro.niuwa.common.util.storage.StorageDirs;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.common.widget.lyric.LyricLine;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.cache.FavoriteAudioCache;
import com.alvetro.niuwa.logic.cache.KeyValueCache;
import com.alvetro.niuwa.logic.cache.ResourceRecordStore;
import com.alvetro.niuwa.logic.db.ResourceDbHelper;
import com.alvetro.niuwa.logic.db.table.OfflineResTable;
import com.alvetro.niuwa.logic.share.locker.DownloadLocker;
import com.alvetro.niuwa.logic.share.callback.ShareCallback;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.request.RequestBodies;
import com.alvetro.niuwa.logic.network.http.entity.FavDataEntity;
import com.alvetro.niuwa.logic.network.json.AbstractResData;
import com.alvetro.niuwa.logic.network.json.AudioChannelTemplate;
import com.alvetro.niuwa.logic.network.json.AudioDataSetsTemplate;
import com.alvetro.niuwa.logic.network.json.AudioDataTemplate;
import com.alvetro.niuwa.logic.network.json.CourseProgressTemplate;
import com.alvetro.niuwa.logic.network.json.ShareInfoTemplate;
import com.alvetro.niuwa.logic.network.json.SingleAudioData;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.alvetro.niuwa.logic.play.OnReadyListener;
import com.alvetro.niuwa.logic.play.PlaybackManager;
import com.alvetro.niuwa.logic.share.ShareFacade;
import com.alvetro.niuwa.logic.playtime.AudioPlayTimer;
import com.alvetro.niuwa.module.audio.DefaultLrcParser;
import com.alvetro.niuwa.module.audio.DefaultTxtLrcParser;
import com.alvetro.niuwa.module.audio.MediaPlayerService;
import com.alvetro.niuwa.module.audio.MediaPlayerServiceProxy;
import com.alvetro.niuwa.module.audio.PlayBackReceiver;
import com.alvetro.niuwa.receivers.DownloadReceiver;
import com.alvetro.niuwa.services.DownloadService;
import com.alvetro.niuwa.services.SystemMsgService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import junit.framework.Assert;

import okhttp3.RequestBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AudioPresenter implements OnReadyListener, MediaPlayerServiceProxy.ServiceConnectionListener
        , PlayBackReceiver.PlayBackInterface, DownloadReceiver.DownloadTaskListener {
    /**
     * Message codes for PlaybackHandler. They step by one from 4096, so the three values (4096,
     * 4097, 4098) stay distinct.
     */
    private static final int MSG_UPDATE_PROGRESS = 4096;
    private static final int MSG_RESET_PROGRESS = MSG_UPDATE_PROGRESS + 1;
    private static final int MSG_LOAD_LYRIC = MSG_RESET_PROGRESS + 1;
    /**
     * Play modes set only by changePlayMode from the channel id, and by onRestoreInstanceState.
     */
    private static final int PLAY_MODE_ONLINE = 1;
    private static final int PLAY_MODE_FAV = 2;
    private static final int PLAY_MODE_OFFLINE = 3;
    private static final int PLAY_MODE_RNT_PLAYLIST = 4;

    /**
     * ARGB hex colour handed to the view for channel select and search when no item is current.
     */
    private static final String DEFAULT_BG_COLOR = "#FF2FCA89";
    /**
     * Bundle key shared by onSaveInstanceState and onRestoreInstanceState. Both must use the same
     * key for the mode to survive recreation.
     */
    private static final String KEY_PLAY_MODE = "KEY_PLAY_MODE";
    /**
     * isLrcFile compares the lyric URL's suffix against these two values, ignoring case.
     */
    private static final String LRC_SUFFIX = "lrc";
    private static final String TXT_SUFFIX = "txt";

    private static final String JOB_THREAD_NAME = "JOB_THREAD";
    private static final String TAG = AudioPresenter.class.getSimpleName();
    private static final String SONG_PLAY_VIEW = "SongPlayView";
    /**
     * Limit on failed starts counted by errorCounter in tryPlayOnline. On the third failure,
     * playback pauses instead of skipping again.
     */
    private static final int RETRY_MAX_TIME = 3;

    private Context mContext;
    private PlaybackHandler mHandler;
    private HandlerThread mJobThread;
    private MediaPlayerServiceProxy mProxy;
    /**
     * Starts as online and changes whenever setChannelId runs.
     */
    private int mCurPlayMode = PLAY_MODE_ONLINE;
    /**
     * A non-empty mRid means one resource is being played rather than a channel. In that case
     * doChannelSelectAction turns on singleLoop in online mode, play() always autostarts, the play
     * timer gets source "Community", and the loop button is shown off.
     */
    private String mRid, mChannel;
    /**
     * When true, an automatic advance (onComplete leading to playNext(false)) replays the current
     * item instead of moving the queue. It is toggled by changeLoopStrategy and reset by
     * doChannelSelectAction unless keepCurrentLoopState is set.
     */
    private boolean singleLoop = false;
    private DownloadReceiver mDownloadReceiver;
    /**
     * Static, so it is shared by every presenter instance. This class only clears it, when a
     * favourites channel is selected.
     */
    public static AtomicBoolean CHANNEL_SELECTION_STATE = new AtomicBoolean(false);
    private boolean mIsFirstPlay = false;

    private PlayBackReceiver mPlayBackReceiver;
    private AudioView mAudioView;
    /**
     * mCurrentPlayItem is replaced in play() from PlaybackManager.getCurrentItem(). Nearly every
     * action and report reads it. mNextPlayItem only feeds the second cover image.
     */
    private SingleAudioData mCurrentPlayItem, mNextPlayItem;
    /**
     * Counts successful starts in onPrepared and is reported once by sendPlayerExit.
     */
    private int mPlayCount;

    /**
     * The job thread must be started before getLooper(), because getLooper() waits for the
     * thread's looper. The handler therefore runs every message off the main thread. Both
     * receivers registered here stay registered until unRegisterAll (downloads) and
     * unRegisterService (playback) are called.
     */
    public AudioPresenter(Context context, AudioView view) {
        mContext = context;

        mJobThread = new HandlerThread(JOB_THREAD_NAME);
        mJobThread.start();
        mHandler = new PlaybackHandler(mJobThread.getLooper(), this);
        initDownloadReceiver();

        mPlayBackReceiver = new PlayBackReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(MediaPlayerService.ACTION_NAME);
        // Receives MediaPlayerService.ACTION_NAME broadcasts. These reach this class through
        // PlayBackReceiver's PlayBackInterface.
        mContext.registerReceiver(mPlayBackReceiver, filter);
        mAudioView = view;
    }

    /**
     * Player failure. The progress display is zeroed before the failure is classified, so the view
     * never shows a stale position. The return value comes from onErrorLogic, which always returns
     * false.
     */
    @Override
    public boolean onError(String source, int what, int extra) {
        JlglLog.logError(TAG, "[onError] source, what, extra = %s, %d, %d", source, what, extra);
        resetProgress();
        return onErrorLogic(source);
    }

    /**
     * The prepared source starts right away through playRightNow. The view then gets the duration,
     * and the progress loop is started. errorCounter is cleared here, so tryPlayOnline counts only
     * failures since the last successful start.
     */
    @Override
    public void onPrepared() {
        JlglLog.logVerbose(TAG, "[onPrepared]");
        if (mAudioView != null) {
            mAudioView.dismissLoadingProgress();
        }

        mProxy.playRightNow();
        mAudioView.onPlayResume();

        if (mAudioView != null) {
            mAudioView.enableButtons(true);
        }
        mAudioView.onPlayPrepared(mProxy.getDuration());
        // Begins the once-a-second progress loop in PlaybackHandler. It keeps reposting until
        // removeMessages or removeCallbacksAndMessages stops it.
        mHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);

        recordTrackerStart();

        if (mAudioView != null) {
            mAudioView.pausePlayOnChannelShow();
        }

        // mPlayCount feeds the "Player Exit" event.
        ++mPlayCount;
        errorCounter = 0;
    }

    /**
     * Natural end of an item. sendProgressTrackerReport has to run before any advance, because it
     * records mCurrentPlayItem, which play() replaces with the next item.
     */
    @Override
    public void onComplete() {
        JlglLog.logVerbose(TAG, "[onComplete]");
        mAudioView.onPlayPause();
        //播放完成的统计
        sendProgressTrackerReport();

        // Practice playback sends no listen events. The extra "Song Complete" event is sent only
        // when the view reports it came from the road map.
        if (mCurrentPlayItem != null && mAudioView != null && !mAudioView.isFromPractise()) {
            Map<String, Object> eventData = new HashMap<>();
            eventData.put("ID", mCurrentPlayItem._id);
            eventData.put("Title", mCurrentPlayItem.meta.ttl);

            AmplitudeTracker.getInstance().logEventWithProperties("Listen Play", eventData);
            AmplitudeTracker.getInstance().logEventWithProperties("Listen complete", eventData);

            if (mAudioView.isFromRoadMap()) {
                // The same map is reused, so it is cleared first. That way "Song Complete" carries
                // only Channel and Name, not ID and Title.
                eventData.clear();
                eventData.put("Channel", mChannel);
                eventData.put("Name", mCurrentPlayItem.meta.ttl);
                AmplitudeTracker.getInstance().logEventWithProperties("Song Complete", eventData);
            }
        }

        // The view can take over completion by returning true. Otherwise the queue advances with
        // manual = false, which lets singleLoop replay the same item.
        if (!mAudioView.onPlayComplete()) {
            playNext(false);
        }
    }

    /**
     * Called when the queue has content. The channel name is shown only during channel playback
     * (empty mRid). Playing waits on the network and offline checks in
     * shouldPlayNextWithCheckState, which may show a dialog and return false instead.
     */
    @Override
    public void onReady(String name) {
        JlglLog.logDebug(TAG, "[onReady]...");
        if (mAudioView != null && !TextUtils.isEmpty(name) && TextUtils.isEmpty(mRid)) {
            mAudioView.updateChannelName(name);
        }

        if (shouldPlayNextWithCheckState()) {
            play();
        }
    }

    /**
     * A failed audio request lands here. Buttons are re-enabled here because playNext disabled
     * them before asking the queue for the next item.
     */
    @Override
    public void onFail() {
        SystemMsgService.showMessage("网络不给力，请稍后再试");

        if (mAudioView != null) {
            mAudioView.enableButtons(true);
        }
    }

    /**
     * An empty playlist falls back to channel "0" in online mode, reloaded without a query.
     */
    @Override
    public void onPlayListEmpty() {
        resetToInitialState();
    }

    /**
     * Request from the queue to load data; it is passed on to requestAudioResource.
     */
    @Override
    public void fetchFromServer(String rid, String channelId) {
        requestAudioResource(rid, channelId);
    }

    /**
     * Counts failed starts; onPrepared resets it to zero.
     */
    private int errorCounter = 0;

    /**
     * errorCounter counts failures since the last successful start. On the third failure (RETRY_MAX_TIME) playback
     * pauses with a network message instead of skipping again. The check reads res.get(0), so res
     * must hold at least one entry.
     */
    private void tryPlayOnline(SingleAudioData data) {
        // Example: a downloaded file fails to open, so onErrorLogic calls this method, and a
        // non-empty link makes the else branch stream from the network instead.
        if (data == null || TextUtils.isEmpty(data.res.get(0).link)) {
            errorCounter++;
            if (errorCounter >= RETRY_MAX_TIME) {
                pausePlay();
                SystemMsgService.showMessageResId(R.string.rc_network_exception);
            } else {
                // playNext() records the current item and asks the queue for the next. If that
                // item also fails, this method runs again and the count rises, so three failures
                // in a row end in a pause.
                playNext();
            }
        } else {
            // Stores the item's text in the crash report before streaming, so a later crash is
            // attached to this item.
            CrashReporter.logMessage(Log.DEBUG, TAG, mCurrentPlayItem.toString());
            CrashReporter.setString("NPE_AUDIO_ITEM", mCurrentPlayItem.toString());
            play(data.res.get(0).link, data.meta.ttl, data.meta.art);
        }
    }

    private boolean onErrorLogic(String source) {
        JlglLog.logVerbose(TAG, "[onErrorLogic]");
        AudioPlayTimer.getInstance().reset();

        if ("INVALID_LOCAL".equals(source) || (!TextUtils.isEmpty(source) && !source.startsWith("http"))) {
            JlglLog.logVerbose(TAG, "[onErrorLogic] INVALID_LOCAL ");
            if (mCurPlayMode == PLAY_MODE_OFFLINE) {
                JlglLog.logDebug(TAG, " set download status = CommonSets.DOWNLOAD_STATUS.DOWNLOAD_FAILED");
                // Stores download status 4 (failed) for the item, so performDownload accepts the
                // next download click again.
                ResourceRecordStore.getInstance().updateDownloadStatus(mCurrentPlayItem._id, 4);
            }
            tryPlayOnline(mCurrentPlayItem);
        } else {
            JlglLog.logVerbose(TAG, "[onErrorLogic] INVALID_LOCAL ");
            // In offline mode, an item that failed to play is dropped from the queue before moving
            // on.
            if (mCurPlayMode == PLAY_MODE_OFFLINE && mCurrentPlayItem != null) {
                PlaybackManager.getInstance().removeById(mCurrentPlayItem._id);
            }
            // The queue advances when the network is up, or in offline mode where no network is
            // needed. Otherwise the player stops and the view is put into the paused,
            // network-unavailable state.
            if (NetworkUtil.isNetworkAvailable() || mCurPlayMode == PLAY_MODE_OFFLINE) {
                playNext();
            } else {
                mProxy.stop();
                if (mAudioView != null) {
                    mAudioView.dismissLoadingProgress();
                }
                mAudioView.onPlayPause();
                if (mAudioView != null) {
                    mAudioView.enableButtons(true);
                }
                mAudioView.onNetworkUnavailable();
            }
            mAudioView.onPlayError();
        }

        // Always false, whichever branch ran; onError passes this value back to the player.
        return false;
    }

    /**
     * Read by play(), doChannelSelectAction, recordTrackerStart and the loop button. Set it before
     * loading a channel.
     */
    public void setRid(String id) {
        mRid = id;
    }

    /**
     * Also recomputes mCurPlayMode, so any later doChannelSelectAction applies the loop rules for
     * the new channel.
     */
    public void setChannelId(String channelId) {
        mChannel = channelId;
        changePlayMode(mChannel);
    }

    /**
     * Maps channel ids to modes: "-1" is offline, "1000" favourites, "-2" PLAY_MODE_RNT_PLAYLIST,
     * and anything else online. For example, "0" or null both give online, since TextUtils.equals
     * accepts null.
     */
    private void changePlayMode(String channel) {
        if (TextUtils.equals(channel, "-1")) {
            mCurPlayMode = PLAY_MODE_OFFLINE;
        } else if (TextUtils.equals(channel, "1000")) {
            mCurPlayMode = PLAY_MODE_FAV;
        } else if (TextUtils.equals(channel, "-2")) {
            mCurPlayMode = PLAY_MODE_RNT_PLAYLIST;
        } else {
            mCurPlayMode = PLAY_MODE_ONLINE;
        }
    }

    public boolean isCurPLayModeOffline() {
        return mCurPlayMode == PLAY_MODE_OFFLINE;
    }

    /**
     * Built by acquirePowerLock and released by releasePowerLock.
     */
    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;

    /**
     * Each call creates and acquires a new screen-bright lock, keeping only the latest reference.
     * ON_AFTER_RELEASE keeps the screen on briefly after release.
     */
    public void acquirePowerLock() {
        mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);
        mWakeLock.acquire();
    }

    /**
     * Does nothing if acquirePowerLock was never called.
     */
    public void releasePowerLock() {
        if (mWakeLock != null) {
            mWakeLock.release();
        }
    }

    /**
     * 全屏查看歌词
     */
    public void toggleLyricFullScreen() {
        // Only logs a "Lyrics View" event with channel and item id; the full-screen view itself is
        // handled elsewhere.
        if (mCurrentPlayItem != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("Channel", mChannel);
            data.put("ID", mCurrentPlayItem._id);
            AmplitudeTracker.getInstance().logEventWithProperties("Lyrics View", data);
        }
    }

    /**
     * Skips null rows and rows whose resource is not an audio item, then reports through the audio
     * overload.
     */
    private void reportDownloadEvent(OfflineResTable resTable, String source, String result) {
        if (resTable == null || !(resTable.getResource() instanceof SingleAudioData)) {
            return;
        }
        reportDownloadEvent((SingleAudioData) resTable.getResource(), source, result);
    }

    /**
     * A result of "Click" (any case) logs the click event. Any other result, such as "Success" or
     * "Fail", logs the result event with a Result property.
     */
    private void reportDownloadEvent(SingleAudioData audioData, String source, String result) {
        Map<String, Object> data = new HashMap<>();
        data.put("Source", source);
        data.put("ID", audioData._id);
        data.put("Title", audioData.meta.ttl);
        if ("Click".equalsIgnoreCase(result)) {
            AmplitudeTracker.getInstance().logEventWithProperties("Song Download Click", data);
        } else {
            data.put("Result", result);
            AmplitudeTracker.getInstance().logEventWithProperties("Song Download Result", data);
        }
    }

    /**
     * Public entry for delete reporting. The parameter shadows the field, and non-audio resources
     * are ignored. Source is always SONG_PLAY_VIEW.
     */
    public void reportDeleteEvent(AbstractResData mCurrentPlayItem, String result) {
        if(!(mCurrentPlayItem instanceof  SingleAudioData)){
            return;
        }
        reportDeleteEvent((SingleAudioData) mCurrentPlayItem, result);
    }
    /**
     * Same split as reportDownloadEvent: "Click" logs a click event, and anything else logs a
     * result event.
     */
    private void reportDeleteEvent(SingleAudioData audioData, String result) {
        Map<String, Object> data = new HashMap<>();
        data.put("Source", SONG_PLAY_VIEW);
        data.put("ID", audioData._id);
        data.put("Title", audioData.meta.ttl);
        if ("Click".equalsIgnoreCase(result)) {
            AmplitudeTracker.getInstance().logEventWithProperties("Song Delete Click", data);
        } else {
            data.put("Result", result);
            AmplitudeTracker.getInstance().logEventWithProperties("Song Delete Result", data);
        }
    }

    /**
     * Ignored until registerMediaPlayService has created the proxy.
     */
    public void seekTo(int progress) {
        if (mProxy != null) {
            mProxy.seek(progress);
        }
    }

    /**
     * Creates the proxy, attaches this presenter as both listeners, then starts and binds the
     * service. onServiceConnected follows once binding completes.
     */
    public void registerMediaPlayService() {
        JlglLog.logInfo(TAG, "[registerMediaPlayService]...");
        mProxy = new MediaPlayerServiceProxy();
        mProxy.setMediaPlayerListener(this);
        mProxy.setConnectionListener(this);
        mProxy.startAndBindService();
    }

    /**
     * Order matters: the job thread's messages are dropped before the queue is released.
     * mAudioView is then nulled, so later network callbacks skip their view work.
     * unRegisterService must still be called for the playback receiver and the service.
     */
    public void unRegisterAll() {
        JlglLog.logInfo(TAG, "[unRegisterAll]...");
        quitJobThread();
        unregisterReceiver();
        PlaybackManager.getInstance().release();
        mAudioView = null;
    }

    /**
     * Unregisters the playback receiver registered in the constructor. A second call would make
     * unregisterReceiver throw.
     */
    public void unRegisterService() {
        mContext.unregisterReceiver(mPlayBackReceiver);
        unRegisterMediaPlayService();
    }

    /**
     * Listeners are cleared before stopService, so no player or connection callback reaches this
     * presenter while the service shuts down.
     */
    private void unRegisterMediaPlayService() {
        JlglLog.logInfo(TAG, "[unRegisterMediaPlayService]...");

        mProxy.setMediaPlayerListener(null);
        mProxy.setConnectionListener(null);
        mProxy.stopService();
    }

    /**
     * Removes all pending messages, including the progress loop, then quits the looper; an
     * exception is only logged.
     */
    private void quitJobThread() {
        mHandler.removeCallbacksAndMessages(null);
        try {
            mJobThread.quit();
        } catch (Exception ignored) {
            JlglLog.logErrorWithThrowable(TAG, "Error.", ignored);
        }
    }

    /**
     * Picks one of four requests. Logged-in users use the current baby id, anonymous users do not.
     * An empty rid loads a whole channel's set, and a non-empty rid loads a single item.
     */
    private void requestAudioResource(String rid, String channelId) {
        JlglLog.logVerbose(TAG, "[requestAudioResource] rid = %s, channelId = %s", rid, channelId);
        if (UserManager.getInstance().isLoggedIn()) {
            String uid = UserManager.getInstance().getCurrentBabyId();
            if (TextUtils.isEmpty(rid)) {
                requestAudios(uid, channelId);
            } else {
                requestAudio(uid, rid, channelId);
            }
        } else {
            if (TextUtils.isEmpty(rid)) {
                requestAudiosAnonymous(channelId);
            } else {
                requestAudioAnonymous(rid, channelId);
            }
        }
    }

    /**
     * Needs the view, because its subscription list owns the request, and a non-empty child id;
     * otherwise nothing is sent. A null body or null data is dropped without calling onFail. Only
     * a transport error calls onFail.
     */
    private void requestAudio(final String childId, String rid, String channelId) {
        if (mAudioView != null) {
            if (TextUtils.isEmpty(childId)) {
                return;
            }
            mAudioView.getSubscriptions().add(ApiClient.getInstance().getApiService()
                    .getAudios(childId, rid, channelId)
                    .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<AudioDataTemplate>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            JlglLog.logWarnWithThrowable(TAG, "onError", e);
                            onFail();
                        }

                        @Override
                        public void onNext(AudioDataTemplate audioDataTemplate) {
                            handleAudioData(audioDataTemplate);
                        }

                        private void handleAudioData(AudioDataTemplate audioDataTemplate) {
                            if (audioDataTemplate != null && audioDataTemplate.data != null) {
                                JlglLog.logDebug(TAG, "audioDataTemplate = %s", audioDataTemplate);
                                PlaybackManager.getInstance().loadAudioData(audioDataTemplate.data);
                            }
                        }
                    }));
        }
    }

    /**
     * Anonymous single-item request. It has no child id check; results go to
     * PlaybackManager.loadAudioData.
     */
    private void requestAudioAnonymous(String rid, String channelId) {
        if (mAudioView != null) {
            mAudioView.getSubscriptions().add(ApiClient.getInstance().getApiService()
                    .getAnonymousAudioItem(rid, channelId)
                    .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<AudioDataTemplate>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            JlglLog.logWarnWithThrowable(TAG, "onError", e);
                            onFail();
                        }

                        @Override
                        public void onNext(AudioDataTemplate audioDataTemplate) {
                            handleAudioData(audioDataTemplate);
                        }

                        private void handleAudioData(AudioDataTemplate audioDataTemplate) {
                            if (audioDataTemplate != null && audioDataTemplate.data != null) {
                                JlglLog.logDebug(TAG, "audioDataTemplate = %s", audioDataTemplate);
                                PlaybackManager.getInstance().loadAudioData(audioDataTemplate.data);
                            }
                        }
                    }));
        }
    }

    /**
     * Logged-in channel request. Sets go to PlaybackManager.loadAudioDataSets, and errors call
     * onFail.
     */
    private void requestAudios(final String childId, String channelId) {
        if (mAudioView != null) {
            if (TextUtils.isEmpty(childId)) {
                return;
            }
            mAudioView.getSubscriptions().add(ApiClient.getInstance().getApiService()
                    .getAudioSets(childId, channelId)
                    .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<AudioDataSetsTemplate>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            JlglLog.logWarnWithThrowable(TAG, "onError", e);
                            onFail();
                        }

                        @Override
                        public void onNext(AudioDataSetsTemplate audioDataSetsTemplate) {
                            handleAudioDataSets(audioDataSetsTemplate);
                        }

                        private void handleAudioDataSets(AudioDataSetsTemplate audioDataSetsTemplate) {
                            JlglLog.logDebug(TAG, "audioDataSTemplate = %s", audioDataSetsTemplate);
                            if (audioDataSetsTemplate != null && audioDataSetsTemplate.data != null) {
                                JlglLog.logDebug(TAG, "audioDataTemplate = %s", audioDataSetsTemplate);
                                PlaybackManager.getInstance().loadAudioDataSets(audioDataSetsTemplate.data);
                            }
                        }
                    }));
        }
    }

    /**
     * Anonymous channel request; otherwise handled like requestAudios.
     */
    private void requestAudiosAnonymous(String channelId) {
        if (mAudioView != null) {
            mAudioView.getSubscriptions().add(ApiClient.getInstance().getApiService()
                    .getAnonymousAudios(channelId)
                    .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<AudioDataSetsTemplate>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            JlglLog.logWarnWithThrowable(TAG, "onError", e);
                            onFail();
                        }

                        @Override
                        public void onNext(AudioDataSetsTemplate audioDataSetsTemplate) {
                            handleAudioDataSets(audioDataSetsTemplate);
                        }

                        private void handleAudioDataSets(AudioDataSetsTemplate audioDataSetsTemplate) {
                            JlglLog.logDebug(TAG, "audioDataSTemplate = %s", audioDataSetsTemplate);
                            if (audioDataSetsTemplate != null && audioDataSetsTemplate.data != null) {
                                JlglLog.logDebug(TAG, "audioDataTemplate = %s", audioDataSetsTemplate);
                                PlaybackManager.getInstance().loadAudioDataSets(audioDataSetsTemplate.data);
                            }
                        }
                    }));
        }
    }

    /**
     * Only the download receiver; the playback receiver is removed in unRegisterService.
     */
    private void unregisterReceiver() {
        mContext.unregisterReceiver(mDownloadReceiver);
    }

    /**
     * Runs on the job thread. The weak reference means queued messages do not keep the presenter
     * alive, and they are dropped once it is collected. Overriding dispatchMessage instead of
     * handleMessage means only msg.what is used, and posted Runnables would not run.
     */
    static class PlaybackHandler extends Handler {
        private WeakReference<AudioPresenter> presenterRef;

        public PlaybackHandler(Looper looper, AudioPresenter presenter) {
            super(looper);
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void dispatchMessage(Message msg) {
            if (presenterRef.get() != null) {
                switch (msg.what) {
                    // Reads position and duration from the proxy and posts them to the view. It
                    // then reposts itself after 1000 ms, repeating until resetProgress, pause,
                    // playNext or quitJobThread removes it.
                    case MSG_UPDATE_PROGRESS:
                        int current = presenterRef.get().mProxy.getPosition();
                        int total = presenterRef.get().mProxy.getDuration();
                        if (presenterRef.get().mAudioView != null) {
                            presenterRef.get().mAudioView.onProgressUpdate(current, total);
                        }
                        presenterRef.get().mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1000);
                        break;
                    case MSG_RESET_PROGRESS:
                        // Zeroes the view's progress (0 of 0) after an error or a switch of item.
                        presenterRef.get().mAudioView.onProgressUpdate(0, 0);
                        break;
                    case MSG_LOAD_LYRIC:
                        // Loads lyrics for the first res entry. play() sets mLrcPath and lrcmod
                        // before sending this message, so loadLrc and the parser can rely on them.
                        presenterRef.get().loadLrc(presenterRef.get().mCurrentPlayItem.res.get(0).mLrcPath, presenterRef.get().mCurrentPlayItem.res.get(0).lrc, presenterRef.get().mCurrentPlayItem);
                        break;
                }
            }
        }
    }

    // **********************************************************
    // Implement ServiceConnectionListener
    @Override
    public void onServiceConnected() {
        // The queue's ready listener is set first, so loads triggered below report back here.
        // Channel playback outside the road map resumes the last saved channel id. A non-empty
        // mRid queries the server for that single item.
        JlglLog.logInfo(TAG, "[onServiceConnected]");
        PlaybackManager.getInstance().setReadyListener(this);
        if ((mAudioView == null || !mAudioView.isFromRoadMap()) && TextUtils.isEmpty(mRid)) {
            String lastChannel = PlaybackManager.getInstance().getLastChannelId();
            if (!TextUtils.isEmpty(lastChannel)) {
                setChannelId(lastChannel);
            }
        }

        if (shouldPlayNextWithCheckState()) {
            doChannelSelectAction(mRid, 0, !TextUtils.isEmpty(mRid));
        }
    }

    /**
     * Two checks, both skipped for the offline channel "-1". Example: not on Wi-Fi, the offline
     * prompt not cancelled, channel "0", and two songs downloaded gives the switch-to-offline
     * dialog and false. On mobile with nothing downloaded, the default "NONE_WIFI_NOTIFY_ENABLE" =
     * true gives the mobile-data dialog unless AudioPlayNoneWifiEnable is set.
     */
    private boolean shouldPlayNextWithCheckState() {
        int networkType = NetworkUtil.getNetworkType(MyApplication.getContext());
        if (!MyApplication.AudioPlayChangeToOfflineCancelled
                && networkType != NetworkUtil.NETWORK_WIFI) {
            int count = ResourceDbHelper.countAudioDownloaded();
            if (!"-1".equals(mChannel) && count > 0 && mAudioView != null) {
                mAudioView.showChangeToOfflineDialog();
                return false;
            }
        }

        boolean notify2GEnabled = MultiProcessPrefsUtils.Companion.getInstance().getBoolean("NONE_WIFI_NOTIFY_ENABLE", true);

        if (MyApplication.AudioPlayNoneWifiEnable == false && notify2GEnabled
                && networkType == NetworkUtil.NETWORK_MOBILE
                && !"-1".equals(mChannel)
                && mAudioView != null) {
            mAudioView.show3GNetStateDialog();
            return false;
        }
        return true;
    }

    /**
     * Called after the mobile-data dialog is accepted. It resets the player and reloads the
     * current rid or channel without a query and without rechecking shouldPlayNextWithCheckState.
     */
    public void perform3GContinue() {
        mProxy.reset();
        doChannelSelectAction(mRid, 0, false);
    }

    /**
     * Passes the offline switch straight to the view.
     */
    public void launchOfflineMode() {
        mAudioView.launchOfflineMode();
    }

    /**
     * Only logs. The proxy and listeners stay as they are until unRegisterService.
     */
    @Override
    public void onServiceDisconnected() {
        JlglLog.logInfo(TAG, "[onServiceDisconnected]");
    }

    // **********************************************************
    private void play() {

        // Takes the queue's current item. If there is none, the channel is loaded again. The
        // source is the local path cached under the item's _id, falling back to the stream link.
        // An empty source goes through onErrorLogic's remote branch. After that, the view, the
        // icons, the lyric mode and a lyric-load message are set up, and then playback starts.
        JlglLog.logDebug(TAG, "[play]...");
        if (mAudioView != null) {
            mAudioView.showLoadingProgress();
        }
        mCurrentPlayItem = PlaybackManager.getInstance().getCurrentItem();
        if (mCurrentPlayItem == null) {
            doChannelSelectAction(mRid, 0, !TextUtils.isEmpty(mRid));
            return;
        }

        // KeyValueCache maps _id to a downloaded file path, written by onDownloadTaskComplete.
        // Once an item is downloaded, later plays use the file instead of the link.
        mCurrentPlayItem.res.get(0).mAudioPath = KeyValueCache.getInstance().get(mCurrentPlayItem._id);
        String source = mCurrentPlayItem.res.get(0).mAudioPath == null
                ? mCurrentPlayItem.res.get(0).link : mCurrentPlayItem.res.get(0).mAudioPath;
        if (TextUtils.isEmpty(source)) {
            JlglLog.logDebug(TAG, "source is empty");
            resetProgress();
            onErrorLogic(source);
            return;
        }
        mNextPlayItem = PlaybackManager.getInstance().getNextItem();
        JlglLog.logDebug(TAG, "[play]... mCurrentPlayItem = %s", mCurrentPlayItem == null ? null : mCurrentPlayItem.toString());

        String bgUrl = mCurrentPlayItem == null ? "" : mCurrentPlayItem.meta.clr;
        if (mAudioView != null) {
            mAudioView.updateBackGround(bgUrl);
            JlglLog.logDebug(TAG, "[play]... title = %s, art = %s", mCurrentPlayItem.meta.ttl, mCurrentPlayItem.meta.art);
            mAudioView.updateTitleAndArtist(mCurrentPlayItem.meta.ttl, mCurrentPlayItem.meta.art);
            mAudioView.updateCdCover(mCurrentPlayItem == null ? "" : mCurrentPlayItem.meta.img, mNextPlayItem == null ? "" : mNextPlayItem.meta.img);
        }
        updateFavIcon();
        updateDownloadIcon();

        // The lyric cache key is the md5 of the lyric URL, the same key onDownloadTaskComplete
        // writes after a lyric download.
        String musicLrc = mCurrentPlayItem.res.get(0).lrc;
        if (!TextUtils.isEmpty(musicLrc)) {
            mCurrentPlayItem.res.get(0).mLrcPath = KeyValueCache.getInstance().get(StringUtils.md5(musicLrc));
        }

        // lrcmod: 0 = no lyric, 1 = lrc file, 2 = txt file
        boolean isLrcFile = isLrcFile(mCurrentPlayItem.res.get(0).lrc);
        if (TextUtils.isEmpty(mCurrentPlayItem.res.get(0).lrc)) {
            mCurrentPlayItem.res.get(0).lrcmod = 0;
        } else {
            if (isLrcFile) {
                mCurrentPlayItem.res.get(0).lrcmod = 1;
            } else {
                mCurrentPlayItem.res.get(0).lrcmod = 2;
            }
        }

        if (mAudioView != null) {
            mAudioView.updateMoreLyricBtn(mCurrentPlayItem.res.get(0).lrcmod);
        }
        // Sent only after lrcmod and mLrcPath are set, because the handler reads both on the job
        // thread.
        mHandler.sendEmptyMessage(MSG_LOAD_LYRIC);

        sendMobEvent(mCurrentPlayItem);
        play(source, mCurrentPlayItem.meta.ttl, mCurrentPlayItem.meta.art);
    }

    /**
     * Autostart is forced when there is no view, during practice, or for a single rid. Otherwise
     * the flag depends on mIsFirstPlay, which is cleared after every call.
     */
    private void play(String source, String title, String artist) {
        mProxy.setAudioPlayDataSource(source, title, artist);
        if (mAudioView == null || mAudioView.isFromPractise() || mRid != null) {
            mProxy.start(true);
        } else {
            mProxy.start(!mIsFirstPlay);
        }
        mIsFirstPlay = false;
    }

    /**
     * Sends a "Skip" analytics event with the title each time play() starts an item.
     */
    private void sendMobEvent(SingleAudioData currentPlayItem) {
        Map<String, String> params = new HashMap<>();
        params.put("Source", "Audio");
        params.put("Media_name", currentPlayItem.meta.ttl);
        MobclickAgent.onEvent(mContext, "Skip", params);
    }

    /**
     * Sent only for road-map sessions, with the number of starts counted in onPrepared.
     */
    public void sendPlayerExit() {
        if (mAudioView != null && mAudioView.isFromRoadMap()) {
            Map<String, Object> data = new HashMap<>();
            data.put("Count", mPlayCount);
            data.put("Channel", mChannel);
            AmplitudeTracker.getInstance().logEventWithProperties("Player Exit", data);
        }
    }

    /**
     * Call this before mCurrentPlayItem changes. It adds the item to recent plays (except in
     * practice) and stops the play timer under the item's id.
     */
    public void sendProgressTrackerReport() {
        if (mCurrentPlayItem != null) {
            if (mAudioView != null && !mAudioView.isFromPractise()) {
                ResourceDbHelper.addAudioRecentPlay(mCurrentPlayItem);
            }

            AudioPlayTimer.getInstance().stop(mCurrentPlayItem._id);
        }
    }

    /**
     * Restarts the loading indicator, then posts the unit progress with no speak URLs. The view's
     * success handler gets the returned unit data and the same sid. Failure only tells the view,
     * without dismissing the indicator here.
     */
    public void sendPractiseProgressReport(String cid, String sid) {
        String bid = UserManager.getInstance().getCurrentBabyId();
        if (mAudioView != null) {
            mAudioView.dismissLoadingProgress();
            mAudioView.showLoadingProgress();
            mAudioView.getSubscriptions().add(ApiClient.getInstance().getApiService()
                    .postUnitProgress(generateRequestBody(bid, cid, sid, null))
                    .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<UnitDataTemplate>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (mAudioView != null) {
                                mAudioView.onSubCourseReportFailed();
                            }
                        }

                        @Override
                        public void onNext(UnitDataTemplate unitDataTemplate) {
                            handleUnitData(unitDataTemplate);
                        }

                        private void handleUnitData(UnitDataTemplate unitDataTemplate) {
                            if (mAudioView != null && unitDataTemplate != null) {
                                mAudioView.dismissLoadingProgress();
                                mAudioView.onSubCourseReportSucceed(unitDataTemplate, sid);
                            }
                        }
                    }));
        }
    }

    /**
     * Serialises a CourseProgressTemplate to JSON and wraps it as a JSON request body. The
     * speakurl argument may be null.
     */
    private RequestBody generateRequestBody(String bid, String courseid, String subtaskid, ArrayList<CourseProgressTemplate.SpeakModel> speakurl) {
        CourseProgressTemplate template = new CourseProgressTemplate();
        template.bid = bid;
        template.courseid = courseid;
        template.subtaskid = subtaskid;
        template.speakurl = speakurl;

        String content = JsonUtil.toJson(template);
        JlglLog.logInfo(TAG, "json = %s", content);
        return RequestBodies.createJsonBody(content);
    }

    /**
     * Flips singleLoop and applies it to the proxy if one exists. The loop button is shown on only
     * for channel playback. A toast names the new mode.
     */
    public void changeLoopStrategy() {
        singleLoop = !singleLoop;
        if (mProxy != null) {
            mProxy.setLooping(singleLoop);
        }
        if (mAudioView != null) {
            mAudioView.updateLoopBtn(TextUtils.isEmpty(mRid) ? singleLoop : false);
        }
        SystemMsgService.showMessage(singleLoop ? "已切换到单曲循环模式" : "已切换到列表循环模式");
    }

    /**
     * Delegates to ResourceDbHelper.resetDownloadingStatus; nothing else in this class is touched.
     */
    public void changeOfflineStatus() {
        ResourceDbHelper.resetDownloadingStatus();
    }

    /**
     * Saves the play mode here and the queue's own state through PlaybackManager.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_PLAY_MODE, mCurPlayMode);
        PlaybackManager.getInstance().saveState(outState);
    }

    /**
     * A missing key gives 0, which matches none of the mode constants. doChannelSelectAction then
     * leaves singleLoop alone and isCurPLayModeOffline returns false.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        mCurPlayMode = savedInstanceState.getInt(KEY_PLAY_MODE, 0);
        PlaybackManager.getInstance().restoreState(savedInstanceState);
    }

    /**
     * Only lrcmod 1, a timed lyric file, follows playback progress; plain text lyrics do not
     * scroll.
     */
    public void onProgressChangedUpdateLyric(int progress) {
        if (mCurrentPlayItem != null && mCurrentPlayItem.res.get(0).lrcmod == 1
                && mAudioView != null) {
            mAudioView.updateLyricView(progress);
        }
    }

    /**
     * Uses the text after the last dot. "a/b.LRC" gives true, while "a/b.txt", "song." (dot at the
     * end) and "noext" all give false.
     */
    private boolean isLrcFile(String musicLrc) {
        if (TextUtils.isEmpty(musicLrc)) {
            return false;
        }
        int indexOfDot = musicLrc.lastIndexOf(".");
        int end = musicLrc.length();
        if (indexOfDot == -1 || indexOfDot >= (end - 1)) {
            return false;
        }
        String suffix = musicLrc.substring(indexOfDot + 1, end);
        if (suffix.equalsIgnoreCase(LRC_SUFFIX)) {
            return true;
        } else if (suffix.equalsIgnoreCase(TXT_SUFFIX)) {
            return false;
        } else {
            return false;
        }
    }

    /**
     * Manual skip: the current item is recorded first, then playNext(true) ignores singleLoop.
     */
    public void playNext() {
        //手动切换下一首
        sendProgressTrackerReport();

        playNext(true);
    }

    /**
     * setChannelId("0") also switches the mode to online before the reload.
     */
    private void resetToInitialState() {
        setRid(null);
        setChannelId("0");
        doChannelSelectAction(mRid, 0, false);
    }

    /**
     * Clears every pending handler message, including the progress loop and any lyric load, before
     * switching. An empty list only shows a message. An automatic advance with singleLoop calls
     * play() again on the same current item. Otherwise buttons are disabled until onPrepared or
     * onFail re-enables them, and the queue moves to the next item in mChannel.
     */
    public void playNext(boolean manual) {
        mHandler.removeCallbacksAndMessages(null);
        if (PlaybackManager.getInstance().getPlayListSize() == 0) {
            SystemMsgService.showMessageResId(R.string.no_available_resource);
            if (mAudioView != null) {
                mAudioView.dismissLoadingProgress();
            }
            return;
        }
        resetProgress();

        if (!manual && singleLoop) {
            play();
        } else {
            if (mAudioView != null) {
                mAudioView.enableButtons(false);
            }
            PlaybackManager.getInstance().loadNextByChannel(mChannel);
        }
    }

    /**
     * The pending update is removed first, so the loop stops, and then the reset to 0 of 0 is
     * queued.
     */
    private void resetProgress() {
        mHandler.removeMessages(MSG_UPDATE_PROGRESS);
        mHandler.sendEmptyMessage(MSG_RESET_PROGRESS);
    }

    /**
     * The manual path: it always moves back in the queue unless already at the first item.
     */
    public void playPrev() {
        playPrev(true);
    }

    /**
     * At index 0 the view is told it is already at the first item, and nothing else changes.
     * Otherwise the item is recorded, progress is zeroed, and the queue moves back. The view
     * clears its lyric display, since the old lines no longer apply.
     */
    private void playPrev(boolean manual) {
        mHandler.removeCallbacksAndMessages(null);
        if (PlaybackManager.getInstance().getPlayListSize() == 0) {
            SystemMsgService.showMessageResId(R.string.no_available_resource);
            if (mAudioView != null) {
                mAudioView.dismissLoadingProgress();
            }
        } else if (!manual && singleLoop) {
            sendProgressTrackerReport();
            play();
            resetProgress();
        } else {
            if (PlaybackManager.getInstance().getCurrentIndex() == 0) {
                if (mAudioView != null) {
                    mAudioView.onAlreadySwitchToFirst();
                }
            } else {
                sendProgressTrackerReport();
                resetProgress();
                PlaybackManager.getInstance().moveToPrevious();
                if (mAudioView != null) {
                    mAudioView.onResetLyricView();
                }
            }
        }
    }

    /**
     * Toggle. Resuming restarts the play timer and the progress loop. Pausing pauses the timer and
     * stops the loop so the view stops updating.
     */
    public void onPlay() {
        if (!mProxy.isPlaying()) {
            mProxy.resume();
            recordTrackerStart();
            mAudioView.onPlayResume();
            mHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
        } else {
            mProxy.pause();
            AudioPlayTimer.getInstance().pause();
            mAudioView.onPlayPause();
            if (mHandler.hasMessages(MSG_UPDATE_PROGRESS)) {
                mHandler.removeMessages(MSG_UPDATE_PROGRESS);
            }
        }
    }

    /**
     * The timer source is "Community" for a single rid and "Tool" for channel playback. Nothing is
     * recorded without a current item.
     */
    private void recordTrackerStart() {
        if (mCurrentPlayItem != null) {
            if (!TextUtils.isEmpty(mRid)) {
                AudioPlayTimer.getInstance().start(mCurrentPlayItem.meta.ttl, "Community", mCurrentPlayItem._id);
            } else {
                AudioPlayTimer.getInstance().start(mCurrentPlayItem.meta.ttl, "Tool", mCurrentPlayItem._id);
            }
        }
    }

    /**
     * Does nothing if already playing, so calling it twice does not start a second progress loop.
     */
    public void resumePlay() {
        if (!mProxy.isPlaying()) {
            mProxy.resume();
            recordTrackerStart();
            mAudioView.onPlayResume();
            mHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
        }
    }

    /**
     * The view is set to paused even when nothing was playing, so its state always ends as paused.
     */
    public void pausePlay() {
        if (mProxy.isPlaying()) {
            mProxy.pause();
            AudioPlayTimer.getInstance().pause();
            mAudioView.onPlayPause();
            if (mHandler.hasMessages(MSG_UPDATE_PROGRESS)) {
                mHandler.removeMessages(MSG_UPDATE_PROGRESS);
            }
        }
        mAudioView.onPlayPause();
    }

    /**
     * Stops the player only. The progress loop and the play timer are left as they are.
     */
    public void stopPlay() {
        mProxy.stop();
    }

    /**
     * 点击下载此条音频
     */
    public void clickDownloadThisSong() {
        // Sets up the DownloadLocker callbacks before the check. checkDownloadLocker returning
        // true downloads at once. Otherwise the download starts when the locker reports onFailure
        // or delivers a share result.
        if (mCurrentPlayItem != null && mContext != null) {
            DownloadLocker.getInstance().setCallback(new ShareCallback() {
                @Override
                public void onSuccess() {
                    //nothing to do
                }

                @Override
                public void onFailure() {
                    performDownload();
                }
            });
            DownloadLocker.getInstance().setShareListener(new DialogCallback() {
                @Override
                public void onResult(Object result) {
                    if (result != null && result instanceof ShareInfoTemplate) {
                        ShareInfoTemplate shareData = (ShareInfoTemplate) result;
                        if (shareData.data.extra instanceof SingleAudioData) {
                            final SingleAudioData story = (SingleAudioData) shareData.data.extra;
                            // new Handler() binds to the calling thread's looper. Sharing is
                            // posted 500 ms after the result while the download starts
                            // immediately.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ShareFacade.share(story.meta.ttl,
                                            story.meta.art,
                                            story.meta.img,
                                            story._id,
                                            1,
                                            3);
                                }
                            }, 500);
                        }
                    }
                    // Runs for every share result, even one that is not share data. The locker is
                    // locked and the download begins.
                    DownloadLocker.getInstance().lock();
                    performDownload();
                }

                @Override
                public void onFinish() {

                }
            });
            if (DownloadLocker.getInstance().checkDownloadLocker(mCurrentPlayItem, mAudioView.getThisFragmentManager())) {
                performDownload();
            }
        }
    }

    /**
     * Reads the stored status for the current item, not its in-memory field, so state saved by the
     * download callbacks decides the branch.
     */
    private void performDownload() {
        // Only statuses 0 and 4 start a new download. The item is set to 1 (4 without network, so a
        // later click retries) and saved before the service is asked, so a repeated click reports
        // it as already queued. Status 3 offers deletion instead.
        int downloadStatus = ResourceRecordStore.getInstance().getDownloadStatus(mCurrentPlayItem._id);

        // download status: 0 none, 1 waiting, 2 downloading, 3 complete, 4 failed
        switch (downloadStatus) {
            case 0:
            case 4:
                // Example: clicking with no network saves status 4 and shows the failure toast
                // from downloadMusic. A click after the network returns hits case 4 and queues the
                // download.
                mCurrentPlayItem.downloadStatus = NetworkUtil.isNetworkAvailable() ? 1 : 4;
                ResourceRecordStore.getInstance().saveOrUpdate(mCurrentPlayItem);
                downloadMusic(mCurrentPlayItem);
                SystemMsgService.showMessage("已加入下载队列");
                break;
            case 1:
            case 2:
                SystemMsgService.showMessage("已加入下载队列");
                break;
            case 3:
                if (mAudioView != null) {
                    mAudioView.showDownloadDeleteDialog(mCurrentPlayItem._id);
                }
                reportDeleteEvent(mCurrentPlayItem, "Click");
                break;
            default:
                break;
        }
    }

    /**
     * 点击收藏此条音频
     */
    public void clickFavThisSong() {
        // Not yet a favourite: a pop-up is shown when isWeChatInstalled or isWeiboInstalled is
        // true, and the item is added either way. Already a favourite: the view is asked to
        // confirm, and confirmUnFavThisSong does the removal.
        if (mCurrentPlayItem != null) {
            if (!FavoriteAudioCache.getInstance().isFavorite(mCurrentPlayItem._id)) {
                if (AppInstallChecker.getInstance().isWeChatInstalled()
                        || AppInstallChecker.getInstance().isWeiboInstalled()) {
                    if (mAudioView != null) {
                        mAudioView.showPopFragment(mCurrentPlayItem);
                    }
                }
                performFavAudio();
            } else {
                if (mAudioView != null) {
                    mAudioView.onClickUnFavThisSong(mCurrentPlayItem._id);
                }
            }
        }
    }

    /**
     * The local cache is updated before the server call, so the icon changes immediately. Server
     * errors are not handled here, and the local favourite stays either way.
     */
    private void performFavAudio() {
        FavoriteAudioCache.getInstance().addToFav(mCurrentPlayItem);
        updateFavIcon();
        if (mAudioView != null) {
            mAudioView.onClickFavThisSong();
            String resId = mCurrentPlayItem._id;
            String babyId = UserManager.getInstance().getCurrentBabyId();
            mAudioView.getSubscriptions().add(ApiClient.getInstance().getApiService()
                    .favAudio(generateBody(resId, babyId))
                    .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Void>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(Void aVoid) {
                            handleVoid(aVoid);
                        }

                        private void handleVoid(Void aVoid) {
                            // nothing to do
                        }
                    }));
        }
    }

    /**
     * Body shared by the fav and unfav requests: a FavDataEntity of resource id and baby id,
     * serialised to JSON.
     */
    private RequestBody generateBody(String resId, String babyId) {
        FavDataEntity favDataEntity = new FavDataEntity(resId, babyId);
        String content = JsonUtil.toJson(favDataEntity);
        return RequestBodies.createJsonBody(content);
    }

    /**
     * 确认取消收藏此条音频
     */
    public void confirmUnFavThisSong(String id) {
        // Removes the favourite locally first. Inside the favourites channel "1000", it also
        // removes the item from the playing queue. The server call follows, and its result is not
        // used.
        FavoriteAudioCache.getInstance().removeFavorite(id);
        if (TextUtils.equals(mChannel, "1000")) {
            PlaybackManager.getInstance().removeById(id);
        }
        updateFavIcon();

        if (mAudioView != null) {
            String resId = id;
            String babyId = UserManager.getInstance().getCurrentBabyId();
            mAudioView.getSubscriptions().add(ApiClient.getInstance().getApiService()
                    .unfavAudio(generateBody(resId, babyId))
                    .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Void>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(Void aVoid) {
                            handleVoid(aVoid);
                        }

                        private void handleVoid(Void aVoid) {
                            // nothing to do
                        }
                    }));
        }
    }

    /**
     * Without a baby on the account the icon always shows not favourite, whatever the cache holds.
     */
    public void updateFavIcon() {
        if (mCurrentPlayItem != null) {
            if (UserManager.getInstance().hasBaby()) {
                boolean isFav = FavoriteAudioCache.getInstance().isFavorite(mCurrentPlayItem._id);
                if (mAudioView != null) {
                    mAudioView.updateFavIcon(isFav);
                }
            } else {
                if (mAudioView != null) {
                    mAudioView.updateFavIcon(false);
                }
            }
        }
    }

    /**
     * Reads the cache directly, without the baby check that updateFavIcon applies.
     */
    public boolean isCurrentItemFavored() {
        if (mCurrentPlayItem != null) {
            return FavoriteAudioCache.getInstance().isFavorite(mCurrentPlayItem._id);
        }
        return false;
    }

    /**
     * Refreshes the icon only when the id matches the current item.
     */
    private void updateFavIconById(String resId) {
        if (mCurrentPlayItem != null && mCurrentPlayItem._id.equals(resId)) {
            updateFavIcon();
        }
    }

    /**
     * Shows the stored download status for the current item.
     */
    public void updateDownloadIcon() {
        if (mCurrentPlayItem != null) {
            int currentDownloadStatus = ResourceRecordStore.getInstance().getDownloadStatus(mCurrentPlayItem._id);
            if (mAudioView != null) {
                mAudioView.updateDownloadIcon(currentDownloadStatus);
            }
        }
    }

    /**
     * Download callbacks report any resource. Only a match with the current item changes the icon,
     * and the given status is used without reading the store.
     */
    private void updateDownloadIconById(String resId, int downloadStatus) {
        if (mCurrentPlayItem != null && mCurrentPlayItem._id.equals(resId)) {
            if (mAudioView != null) {
                mAudioView.updateDownloadIcon(downloadStatus);
            }
        }
    }

    /**
     * 分享当前歌曲
     */
    public void doShareThisSong() {
        // Logs a share-dialog event, then has the view share the cover, a message built from the
        // child's nickname and the song title, the artist and the id.
        if (mCurrentPlayItem != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("ID", mCurrentPlayItem._id);
            data.put("Title", mCurrentPlayItem.meta.ttl);
            AmplitudeTracker.getInstance().logEventWithProperties("Listen Share Dialog", data);
            if (mAudioView != null) {
                String shareMsg = "我和" + UserManager.getInstance().getBabyNickname() + "在「学习乐园」听了「" +
                        mCurrentPlayItem.meta.ttl + "」歌曲!";
                mAudioView.doShareAction(mCurrentPlayItem.meta.img,
                        shareMsg, mCurrentPlayItem.meta.art, mCurrentPlayItem._id);
            }
        }
    }

    /**
     * Passes the current item's colour, or DEFAULT_BG_COLOR when nothing is playing, so the next
     * screen matches.
     */
    public void doChannelSelect() {
        if (mAudioView != null) {
            mAudioView.gotoChannelSelect(mCurrentPlayItem == null ? DEFAULT_BG_COLOR : mCurrentPlayItem.meta.clr);
        }
    }

    /**
     * Same colour choice as doChannelSelect.
     */
    public void doSearch() {
        if (mAudioView != null) {
            mAudioView.onSearchAction(mCurrentPlayItem == null ? DEFAULT_BG_COLOR : mCurrentPlayItem.meta.clr);
        }
    }

    /**
     * Resets the loop mode by passing keepCurrentLoopState = false.
     */
    public void doChannelSelectAction(String rid, int action, boolean performQuery) {
        doChannelSelectAction(rid, action, performQuery, false);
    }

    /**
     * Sets singleLoop for the current mode unless asked to keep it. Online mode loops a single rid
     * and not a channel; the other modes turn looping off. The queue then loads the rid or
     * channel. Example: online with rid "abc" gives singleLoop true, but the loop button still
     * shows off because rid is non-empty.
     */
    public void doChannelSelectAction(String rid, int action, boolean performQuery, boolean keepCurrentLoopState) {
        JlglLog.logVerbose(TAG, "[doChannelSelectAction] rid = %s", rid);
        switch (mCurPlayMode) {
            case PLAY_MODE_ONLINE:
                if (!keepCurrentLoopState) {
                    if (!TextUtils.isEmpty(rid)) {
                        singleLoop = true;
                    } else {
                        singleLoop = false;
                    }
                }
                if (mAudioView != null) {
                    mAudioView.updateTitle(rid);
                }
                break;
            case PLAY_MODE_FAV:
                if (!keepCurrentLoopState) {
                    singleLoop = false;
                }
                CHANNEL_SELECTION_STATE.set(false);
                break;
            case PLAY_MODE_OFFLINE:
                if (!keepCurrentLoopState) {
                    singleLoop = false;
                }

                break;
            case PLAY_MODE_RNT_PLAYLIST:
                if (!keepCurrentLoopState) {
                    singleLoop = false;
                }
                break;
        }
        PlaybackManager.getInstance().loadChannel(rid, mChannel, action, performQuery);

        if (mAudioView != null) {
            mAudioView.updateLoopBtn(TextUtils.isEmpty(rid) ? singleLoop : false);
        }
    }

    /**
     * Runs on the job thread. An empty lyric URL tells the view loading failed. A cached file is
     * parsed now. Otherwise a download starts, and onDownloadTaskComplete finishes the work later.
     */
    private void loadLrc(String filePath, String lrcUrl, SingleAudioData mCurrentPlayItem) {
        JlglLog.logInfo(TAG, " lrcUrl = %s", lrcUrl);

        if (TextUtils.isEmpty(lrcUrl)) {
            mAudioView.onLyricLoadFailed();
            return;
        }

        if (FileUtils.exists(filePath)) {
            notifyDownloadLyricSucceed(lrcUrl, filePath);
        } else {
            downloadLrc(mCurrentPlayItem._id, lrcUrl);
        }
    }

    /**
     * download_type 0 marks a lyric file, the value the onDownloadTask callbacks switch on. junit
     * Assert throws on a null URL, but loadLrc never passes an empty one.
     */
    private void downloadLrc(String _id, String songLyricUrl) {
        JlglLog.logInfo(TAG, "songUrl = %s", songLyricUrl);
        Assert.assertNotNull(songLyricUrl);
        String filePath = StorageDirs.getLrcDir(mContext).getAbsolutePath();
        JlglLog.logInfo(TAG, "filePath = %s", filePath);

        // The lyric directory is created before the service is asked to write into it.
        FileUtils.checkAndCreateFile(new File(filePath), true);
        JlglLog.logInfo(TAG, " downloadLrc lrcUrl = %s", songLyricUrl);
        Intent intent = new Intent(mContext, DownloadService.class);
        intent.setAction(DownloadService.SERVICE_ACTION);
        intent.putExtra("type", 6);
        intent.putExtra("_id", _id);
        intent.putExtra("url", songLyricUrl);
        intent.putExtra("download_type", 0);
        intent.putExtra("path", filePath);
        // A failure to start the service is only reported to the crash log, so lyrics simply stay
        // unloaded.
        try {
            mContext.startService(intent);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Registered in the constructor and removed in unregisterReceiver; it listens for
     * DownloadService.SERVICE_ACTION broadcasts.
     */
    private void initDownloadReceiver() {
        mDownloadReceiver = new DownloadReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadService.SERVICE_ACTION);
        mContext.registerReceiver(mDownloadReceiver, filter);
    }

    /**
     * Only song downloads change state: the record keyed by the url argument becomes 1 (waiting),
     * and the icon updates if it matches the current item.
     */
    @Override
    public void onDownloadTaskAdded(String url, String path, int downloadType) {
        // download type 1 is a song, 0 a lyric file
        if (downloadType == 1) {
            ResourceRecordStore.getInstance().updateDownloadStatus(url, 1);
            updateDownloadIconById(url, 1);
        }
    }

    /**
     * For lyrics (0), the nonce-free URL's md5 is cached against the file, the key play() reads on
     * the next play. Lyrics are shown now only for the current item. For songs (1), the status
     * becomes 3 and _id maps to the file, so play() uses it from then on.
     */
    @Override
    public void onDownloadTaskComplete(String id, String url, String path, int downloadType, String source) {

        switch (downloadType) {
            case 0:
                url = StringUtils.removeAllNonce(url);
                KeyValueCache.getInstance().put(StringUtils.md5(url), path);
                if (mCurrentPlayItem != null && id.equals(mCurrentPlayItem._id) && !TextUtils.isEmpty(path)) {
                    notifyDownloadLyricSucceed(url, path);
                }
                break;
            case 1:
                JlglLog.logDebug(TAG, " [onDownloadTaskComplete]  url= %s", url);
                OfflineResTable resTable = ResourceRecordStore.getInstance().updateDownloadStatus(id, 3);
                KeyValueCache.getInstance().put(id, path);
                updateDownloadIconById(id, 3);

                reportDownloadEvent(resTable, source, "Success");
                break;
        }
    }

    /**
     * Progress is ignored; the icon changes only on add, complete and error.
     */
    @Override
    public void onDownloadTaskProgress(String uuid, String url, int downloadType, long process) {

    }

    /**
     * A lyric error tells the view only if it matches the current item. A song error stores status
     * 4 under the url argument, so performDownload accepts a retry, and reports "Fail".
     */
    @Override
    public void onDownloadTaskError(String url, String path, int downloadType, int errorType, String source) {
        switch (downloadType) {
            case 0:
                notifyDownloadLyricFailed(url);
                break;
            case 1:
                OfflineResTable resTable = ResourceRecordStore.getInstance().updateDownloadStatus(url, 4);
                updateDownloadIconById(url, 4);

                reportDownloadEvent(resTable, source, "Fail");
                break;
        }
    }

    /**
     * Stops are ignored; the stored status stays as it was.
     */
    @Override
    public void onDownloadTaskStop(String url, String path, int downloadType) {

    }

    /**
     * lrcmod picks the parser, 1 for timed LRC and 2 for plain text. An empty or null parse
     * removes the cached path for the URL, so the next play() finds no cached lyric file and
     * downloads again.
     */
    private void notifyDownloadLyricSucceed(String songLyricUrl, String filePath) {

        List<LyricLine> lyricLines = null;
        if (mCurrentPlayItem.res.get(0).lrcmod == 1) {
            lyricLines = DefaultLrcParser.getInstance().getLrcRows(filePath);
        } else if (mCurrentPlayItem.res.get(0).lrcmod == 2) {
            lyricLines = DefaultTxtLrcParser.getInstance().getLrcRows(filePath);
        }
        if (lyricLines == null || lyricLines.size() == 0) {
            KeyValueCache.getInstance().remove(StringUtils.md5(songLyricUrl));
        } else {
            if (mCurrentPlayItem.res.get(0).lrcmod == 1) {
                mAudioView.onLyricLoadComplete(lyricLines);
            } else if (mCurrentPlayItem.res.get(0).lrcmod == 2) {
                mAudioView.onLyricTxtLoadComplete(lyricLines);
            }
        }
    }

    /**
     * Matches the reported url against the current item's _id. The view hears of a failure only
     * for the item on screen.
     */
    private void notifyDownloadLyricFailed(String url) {
        if (mCurrentPlayItem != null && url.equals(mCurrentPlayItem._id)) {
            mAudioView.onLyricLoadFailed();
        }
    }

    /**
     * Same intent layout as downloadLrc, but with download_type 1 for a song and a remark naming
     * the source view. The source later returns in completion and error callbacks for reporting.
     */
    private void downloadMusic(String _id, String link) {
        JlglLog.logInfo(TAG, "songUrl = %s", link);
        Assert.assertNotNull(link);
        String filePath = StorageDirs.getAudioDir(mContext).getAbsolutePath();
        JlglLog.logInfo(TAG, "filePath = %s", filePath);
        FileUtils.checkAndCreateFile(new File(filePath), true);
        JlglLog.logInfo(TAG, "downloadMusic songUrl = %s", link);
        Intent intent = new Intent(mContext, DownloadService.class);
        intent.setAction(DownloadService.SERVICE_ACTION);
        intent.putExtra("type", 6);
        intent.putExtra("_id", _id);
        intent.putExtra("url", link);
        intent.putExtra("path", filePath);
        intent.putExtra("remark", SONG_PLAY_VIEW);
        intent.putExtra("download_type", 1);
        try {
            mContext.startService(intent);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * The download click is reported even when no network is available and nothing was sent to the
     * service. Without network the caller has stored status 4 (failed), so a later click queues it again.
     */
    private void downloadMusic(SingleAudioData mCurrentPlayItem) {
        // Downloads the first res entry's link.
        if (!NetworkUtil.isNetworkAvailable()) {
            SystemMsgService.showMessage("下载失败，请检查网络");
        } else {
            downloadMusic(mCurrentPlayItem._id, mCurrentPlayItem.res.get(0).link);
        }
        reportDownloadEvent(mCurrentPlayItem, SONG_PLAY_VIEW, "Click");
    }

    /**
     * Loads the channel list for the view. Errors are ignored and null data is skipped.
     */
    public void requestAudioChannel() {
        if (mAudioView != null) {
            mAudioView.getSubscriptions().add(ApiClient.getInstance().getApiService()
                    .getAudioChannels()
                    .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<AudioChannelTemplate>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(AudioChannelTemplate audioChannelTemplate) {
                            handleAudioChannels(audioChannelTemplate);
                        }

                        private void handleAudioChannels(AudioChannelTemplate audioChannelTemplate) {
                            if (audioChannelTemplate != null && audioChannelTemplate.data != null) {
                                if (mAudioView != null) {
                                    mAudioView.updateAudioChannelData(audioChannelTemplate.data);
                                }
                            }
                        }
                    }));
        }
    }

    /**
     * Needs a child id, which is captured as final so the reply replaces the favourites cache for
     * the same child. The cache is replaced only when the reply's code is 0, and errors are
     * ignored.
     */
    public void requestAudioFav() {
        if (mAudioView != null) {
            final String childId = UserManager.getInstance().getCurrentBabyId();
            if (TextUtils.isEmpty(childId)) {
                return;
            }
            mAudioView.getSubscriptions().add(ApiClient.getInstance().getApiService()
                    .getAudioList(childId, "1000")
                    .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<AudioDataSetsTemplate>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(AudioDataSetsTemplate audioDataSetsTemplate) {
                            handleFavSets(audioDataSetsTemplate);
                        }

                        private void handleFavSets(AudioDataSetsTemplate audioDataSetsTemplate) {
                            if (audioDataSetsTemplate != null && audioDataSetsTemplate.code == 0) {
                                FavoriteAudioCache.getInstance().replaceAll(audioDataSetsTemplate.data, childId);
                            }
                        }
                    }));
        }
    }
}
