/*
 * Fetches a list of cards from one of three server endpoints, chosen by the type string, and keeps
 * it as the play list. For the card at the current index it turns the card's audio into a local
 * file, then plays it. Files are looked up in KeyValueCache under the md5 of the audio URL. On a
 * miss or a missing file a download starts, and its listener caches the saved path and plays it if
 * that card is still current. Playback goes through the Handler via two weakly held Runnables, to
 * the SpeakView when one is set and otherwise to SimpleMediaPlayer. registerMediaPlayService
 * creates the player and sends the first request, so it must come before any play call.
 */
package com.alvetro.niuwa.module.flashcard.presenter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.FileUtils;
import com.alvetro.niuwa.common.util.storage.StorageDirs;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.logic.cache.KeyValueCache;
import com.alvetro.niuwa.logic.downloader.listener.DownloadTaskListener;
import com.alvetro.niuwa.logic.downloader.manager.DownloadManager;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.request.ProgressReporter;
import com.alvetro.niuwa.logic.network.request.RequestBodies;
import com.alvetro.niuwa.logic.network.json.CourseProgressTemplate;
import com.alvetro.niuwa.logic.network.json.FlashCardModel;
import com.alvetro.niuwa.logic.network.json.FlashCardTemplate;
import com.alvetro.niuwa.logic.network.json.SpeakCardModelTemplete;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.alvetro.niuwa.module.mediaplayer.SimpleMediaPlayer;
import com.alvetro.niuwa.module.speak.presenter.SpeakView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.RequestBody;

import rx.Subscriber;
import rx.schedulers.Schedulers;

public class FlashCardPresenter {
    private static final String TAG = "FlashCardPresenter";
    /**
     * The static block below assigns these three values. The instance field type reads
     * TYPE_FLASH_CARD at construction, after class initialisation, so every new presenter starts
     * as "flash_card".
     */
    public static String TYPE_FLASH_CARD;
    public static String TYPE_FLASH_CARD_SPEAK;
    public static String TYPE_PARENT_SPEAK;
    private Context mContext;
    /**
     * Each successful server response replaces this list with a new copy; mCurIndex is an index
     * into it.
     */
    private ArrayList<FlashCardModel> mPlayList = new ArrayList<>();
    private int mCurIndex;
    /**
     * PlayInFlowTask checks this flag; when it is false a resolved audio path is dropped instead
     * of played.
     */
    private boolean mPlayWhenReady;
    private Handler mHandler = new Handler();
    /**
     * unRegisterMediaPlayService sets this to true, and both Runnables then return without doing
     * anything.
     */
    private boolean isFinishing = false;
    /**
     * downloadOrPlay sets this. The download listener compares its _id, so a file that finishes
     * after the user has left that card is cached but not played.
     */
    private FlashCardModel mCurrentPlayItem;
    private SimpleMediaPlayer mSimpleMediaPlayer;
    private String type = TYPE_FLASH_CARD;
    private String mCourseId;
    private String mRid;
    private String mSubTaskId;
    /**
     * Keyed by the audio URL that download(FlashCardModel) puts in; onComplete looks entries up by
     * its taskId.
     */
    private Map<String, FlashCardModel> mDownloadingMap = new HashMap<>();
    private DownloadManager mDLManager;
    private SpeakView mSpeakView;
    private FlashCardView mFlashCardView;
    private DownloadTaskListener mDLTaskListener = new DownloadTaskListener() {
        @Override
        public void onMessage(String taskId, String taskDescription) {
            super.onMessage(taskId, taskDescription);
        }

        @Override
        public void onComplete(String taskId, File saveFile) {
            super.onComplete(taskId, saveFile);
            if (TextUtils.isEmpty(taskId)) {
                return;
            }
            // The key is md5(taskId), the same form as downloadOrPlay's md5(url) lookup, so the
            // next visit to this card plays straight from disk.
            KeyValueCache.getInstance().put(StringUtils.md5(taskId), saveFile.getAbsolutePath());
            FlashCardModel item = mDownloadingMap.get(taskId);
            if (item != null) {
                // Only the card that is still current gets played; files for any other card are
                // just cached.
                if (mCurrentPlayItem != null && item._id.equals(mCurrentPlayItem._id)) {
                    if (!TextUtils.isEmpty(saveFile.getAbsolutePath())) {
                        source = saveFile.getAbsolutePath();
                        playInFlow(source);
                    }
                }
            }
        }

        @Override
        public void onError(String taskId) {
            super.onError(taskId);
            JlglLog.logDebug(TAG, "[onError] error = %s", taskId);
            // A failed download is reported to the view as a finished card at the current index.
            if (mFlashCardView != null) {
                mFlashCardView.onFlashCardPlayComplete(mCurIndex);
            }
        }
    };
    /**
     * Last local audio path found, either from the cache or from a finished download.
     */
    private String source;
    private PlayInFlowTask playRun;
    private DownloadPlayTask downloadPlayRun;

    /**
     * DownloadManager is obtained with the application context. downloadPlayRun is built once here
     * and reused by every play(int, boolean) post.
     */
    public FlashCardPresenter(FlashCardView flashCardView, Context context) {
        mFlashCardView = flashCardView;
        mContext = context;
        mDLManager = DownloadManager.getInstance(mContext.getApplicationContext());
        downloadPlayRun = new DownloadPlayTask(this);
        isFinishing = false;
    }

    static {
        TYPE_FLASH_CARD = "flash_card";
        TYPE_FLASH_CARD_SPEAK = "flash_card_speak";
        TYPE_PARENT_SPEAK = "parent_speak";
    }


    /**
     * Copies _id, audio, word, cword, pic and clr from each sentence into a new FlashCardModel.
     * Returns null when the template, its data or its sentences are null; an empty sentence list
     * gives an empty list.
     */
    private ArrayList<FlashCardModel> convertSpeakCardModelTempleteToFlashCard(SpeakCardModelTemplete speakCardModelTemplete) {
        if (speakCardModelTemplete != null && speakCardModelTemplete.data != null) {
            ArrayList<SpeakCardModelTemplete.SpeakSentence> sentences = speakCardModelTemplete.data.sentences;
            if (sentences == null) return null;
            ArrayList<FlashCardModel> cardModels = new ArrayList<FlashCardModel>();
            for (SpeakCardModelTemplete.SpeakSentence item : sentences) {
                FlashCardModel cardModel = new FlashCardModel();
                cardModel._id = item._id;
                cardModel.audio = item.audio;
                cardModel.word = item.word;
                cardModel.cword = item.cword;
                cardModel.pic = item.pic;
                cardModel.clr = item.clr;
                cardModels.add(cardModel);
            }
            return cardModels;
        } else {
            return null;
        }
    }

    public void setRid(String rid) {
        this.mRid = rid;
    }

    /**
     * Buttons stay disabled until a response arrives. The prepare and complete callbacks pass the
     * view whatever mCurIndex is when they fire. Ends with doServerRequest, so setType, setRid,
     * setCourseId and setSubTaskId must be called before this.
     */
    public void registerMediaPlayService() {
        mFlashCardView.enableButton(false);
        mSimpleMediaPlayer = new SimpleMediaPlayer();
        mSimpleMediaPlayer.setMediaPlayerListener(new SimpleMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                mFlashCardView.onPrepared();
                mFlashCardView.onDoScaleAnimation(mCurIndex);
            }
        }, new SimpleMediaPlayer.OnCompleteListener() {
            @Override
            public void onComplete() {
                mFlashCardView.onFlashCardPlayComplete(mCurIndex);
            }
        }, new SimpleMediaPlayer.OnErrorListener() {
            @Override
            public void onError(int what) {

            }
        });
        doServerRequest();
    }

    private void requestFlashCard() {
        if (mFlashCardView == null) {
            return;
        }
        mFlashCardView.enableButton(false);
        // The response is delayed 300 ms and delivered on the main thread. The subscription goes
        // into the view's CompositeSubscription, so the view can cancel it.
        mFlashCardView.getSubscriptions().add(ApiClient.getInstance().getApiService()
                .getAnonymousFlashCards(mRid)
                .delay(300L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the buttons stay disabled and the view shows its network
                        // error.
                        mFlashCardView.enableButton(false);
                        mFlashCardView.onNetworkError();
                    }

                    @Override
                    public void onNext(Object o) {
                        FlashCardTemplate flashCardTemplate = (FlashCardTemplate) o;
                        if (flashCardTemplate != null) {
                            mFlashCardView.enableButton(true);
                            mFlashCardView.onNetworkResponse();
                            // Resets to the first card. The view and mPlayList each get their own
                            // ArrayList copy, so changing one list does not change the other.
                            mCurIndex = 0;
                            mPlayList.clear();
                            mFlashCardView.updateVPData(new ArrayList<>(flashCardTemplate.data.cards));
                            mPlayList = new ArrayList(flashCardTemplate.data.cards);
                        }
                    }
                }));
    }


    private void requestParentSpeak() {
        if (mFlashCardView == null) {
            return;
        }
        String babyId = UserManager.getInstance().getCurrentBabyId();
        // If any id is empty, no request is made and no view callback fires.
        if (TextUtils.isEmpty(babyId) || TextUtils.isEmpty(mRid) || TextUtils.isEmpty(mSubTaskId)) {
            return;
        }
        mFlashCardView.getSubscriptions().add(ApiClient.getInstance().getApiService()
                .getPronounce(mRid, mSubTaskId, babyId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        mFlashCardView.enableButton(false);
                        mFlashCardView.onNetworkError();
                    }

                    @Override
                    public void onNext(Object o) {
                        SpeakCardModelTemplete speakCardModelTemplete = (SpeakCardModelTemplete) o;
                        if (speakCardModelTemplete != null) {
                            // The SpeakView, when set, receives the raw template before it is
                            // converted.
                            if (mSpeakView != null) {
                                mSpeakView.initSpeachVp(speakCardModelTemplete);
                            }
                            mFlashCardView.enableButton(true);
                            mFlashCardView.onNetworkResponse();
                            mCurIndex = 0;
                            mPlayList.clear();
                            final ArrayList<FlashCardModel> cardModels = convertSpeakCardModelTempleteToFlashCard(speakCardModelTemplete);
                            mFlashCardView.onUpdateSpeakCardModelTemplete(speakCardModelTemplete);
                            mFlashCardView.updateVPData(cardModels);
                            // A null conversion still leaves an empty mPlayList, so playNext's
                            // size check holds, but updateVPData receives null in that case.
                            mPlayList = cardModels == null ? new ArrayList<FlashCardModel>() : new ArrayList(cardModels);
                        }
                    }
                }));
    }

    private void requestSpeakFlashCard() {
        if (mFlashCardView == null) {
            return;
        }
        String babyId = UserManager.getInstance().getCurrentBabyId();
        // Same flow as requestParentSpeak, except that it needs mCourseId instead of mSubTaskId
        // and calls getSpeakCard.
        if (TextUtils.isEmpty(babyId) || TextUtils.isEmpty(mRid) || TextUtils.isEmpty(mCourseId)) {
            return;
        }
        mFlashCardView.getSubscriptions().add(ApiClient.getInstance().getApiService()
                .getSpeakCard(mRid, mCourseId, babyId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        mFlashCardView.enableButton(false);
                        mFlashCardView.onNetworkError();
                    }

                    @Override
                    public void onNext(Object o) {
                        SpeakCardModelTemplete speakCardModelTemplete = (SpeakCardModelTemplete) o;
                        if (speakCardModelTemplete != null) {
                            if (mSpeakView != null) {
                                mSpeakView.initSpeachVp(speakCardModelTemplete);
                            }
                            mFlashCardView.enableButton(true);
                            mFlashCardView.onNetworkResponse();
                            mCurIndex = 0;
                            mPlayList.clear();
                            final ArrayList<FlashCardModel> cardModels = convertSpeakCardModelTempleteToFlashCard(speakCardModelTemplete);
                            mFlashCardView.onUpdateSpeakCardModelTemplete(speakCardModelTemplete);
                            mFlashCardView.updateVPData(cardModels);
                            mPlayList = cardModels == null ? new ArrayList<FlashCardModel>() : new ArrayList(cardModels);
                        }
                    }
                }));
    }

    /**
     * Sends the request that matches type; any other type value makes no request.
     */
    public void doServerRequest() {
        if (TYPE_FLASH_CARD.equals(type)) {
            requestFlashCard();
        } else if (TYPE_FLASH_CARD_SPEAK.equals(type)) {
            requestSpeakFlashCard();
        } else if (TYPE_PARENT_SPEAK.equals(type)) {
            requestParentSpeak();
        }
    }

    /**
     * Stops the player and detaches its listeners. It then cancels the current card's download by
     * its audio URL, the same value passed to download. Clearing the view, removing pending posts
     * and setting isFinishing together stop any queued task from playing afterwards.
     */
    public void unRegisterMediaPlayService() {
        if (mSimpleMediaPlayer != null) {
            mSimpleMediaPlayer.stop();
            mSimpleMediaPlayer.setMediaPlayerListener(null, null, null);
        }
        if (mCurrentPlayItem != null) {
            mDLManager.cancel(mCurrentPlayItem.audio);
        }
        mFlashCardView = null;
        mHandler.removeCallbacksAndMessages(null);
        isFinishing = true;
    }

    /**
     * Posts instead of calling directly, so resolving and playing run on a later pass of the
     * Handler's looper.
     */
    public void play(int index, boolean playWhenReady) {
        mPlayWhenReady = playWhenReady;
        mCurIndex = index;
        mHandler.post(downloadPlayRun);
    }

    /**
     * With onLoop the index wraps, for example size 3 and index 2 give 0. Without it the index
     * stops at the last card, so index 2 stays 2. Only the view's page is changed; no audio starts
     * here.
     */
    public void playNext(boolean onLoop) {
        if (mPlayList.size() == 0) return;
        if (onLoop) {
            mCurIndex = (mCurIndex + 1) % mPlayList.size();
            JlglLog.logVerbose(TAG, " mCurIndex = %d, mPlayList.size = %d", mCurIndex, mPlayList.size());
        } else {

            mCurIndex++;
            if (mCurIndex >= mPlayList.size()) {
                mCurIndex = mPlayList.size() - 1;
            }
        }
        mFlashCardView.changeVPView(mCurIndex);
    }

    /**
     * Wraps backward: with size 3, index 0 becomes 2.
     */
    public void playPrev() {
        mCurIndex--;
        if (mCurIndex < 0) {
            mCurIndex = mPlayList.size() - 1;
        }
        JlglLog.logVerbose(TAG, " mCurIndex = %d, mPlayList.size = %d", mCurIndex, mPlayList.size());
        mFlashCardView.changeVPView(mCurIndex);
    }

    private void download(int index) {
        JlglLog.logDebug(TAG, "[download] index = %d", index);
        download(mPlayList.get(index));
    }

    /**
     * Any exception, for example an index outside mPlayList, is caught and sent to CrashReporter
     * instead of thrown.
     */
    private void downloadOrPlay() {
        try {
            mCurrentPlayItem = mPlayList.get(mCurIndex);
            String url = mCurrentPlayItem.audio;
            String key = StringUtils.md5(url);
            source = KeyValueCache.getInstance().get(key);
            // Downloads when the cache has no path, or when the cached file has been deleted.
            // onComplete then overwrites the stale entry.
            if (TextUtils.isEmpty(source)) {
                download(mCurIndex);
            } else {
                File file = new File(source);
                if (!file.exists()) {
                    download(mCurIndex);
                } else {
                    playInFlow(source);
                }
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Reports the given index under fixed resource and category strings.
     */
    public void reportServer(int index) {
        ProgressReporter.getInstance().reportProgress("FakeResourceID", "flashcards", index);
    }

    /**
     * The item is registered before the download starts, so onComplete can find it. Failures, such
     * as a null URL from doDownload, are logged and not rethrown.
     */
    private void download(FlashCardModel item) {
        try {
            mDownloadingMap.put(item.audio, item);
            doDownload(item._id, item.audio);
        } catch (Exception e) {
            CrashReporter.logException(e);
            JlglLog.logErrorWithThrowable(TAG, "Error", e);
        }
    }

    /**
     * Uses whatever mPlayWhenReady was last set to.
     */
    public void play() {
        downloadOrPlay();
    }

    public void play(boolean go) {
        mPlayWhenReady = go;
        downloadOrPlay();
    }

    /**
     * A new task is made for each path. playRun keeps the latest one so doChannelSelectAction can
     * remove it.
     */
    private void playInFlow(String path) {
        playRun = new PlayInFlowTask(this, path);
        mHandler.post(playRun);
    }

    /**
     * Drops every pending post and fetches again; a successful response resets the index to 0.
     */
    public void doChannelSelectAction() {
        if (playRun != null) {
            mHandler.removeCallbacks(playRun);
            mHandler.removeCallbacksAndMessages(null);
        }
        doServerRequest();
    }

    public void sendSubCourseCompleteRequest(String cid, String subTaskId) {
        String bid = UserManager.getInstance().getCurrentBabyId();
        // Nothing is sent when the view is already gone. The callbacks check again because
        // unRegisterMediaPlayService may clear the view before the response arrives.
        if (mFlashCardView != null) {
            mFlashCardView.getSubscriptions().add(ApiClient.getInstance().getApiService()
                    .postUnitProgress(generateRequestBody(bid, cid, subTaskId, null))
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (mFlashCardView != null) {
                                mFlashCardView.onSubCourseReportFailed();
                            }
                        }

                        @Override
                        public void onNext(Object o) {
                            UnitDataTemplate unitDataTemplate = (UnitDataTemplate) o;
                            if (mFlashCardView != null && unitDataTemplate != null) {
                                mFlashCardView.onSubCourseReportSucceed(unitDataTemplate, subTaskId);
                            }
                        }
                    }));
        }
    }


    /**
     * Builds a CourseProgressTemplate, serialises it with JsonUtil, logs the JSON and wraps it as
     * a JSON body. sendSubCourseCompleteRequest passes null for speaklst.
     */
    private RequestBody generateRequestBody(String bid, String cid, String subTaskId, ArrayList<CourseProgressTemplate.SpeakModel> speaklst) {
        CourseProgressTemplate progressTemplate = new CourseProgressTemplate();
        progressTemplate.bid = bid;
        progressTemplate.courseid = cid;
        progressTemplate.subtaskid = subTaskId;
        progressTemplate.speakurl = speaklst;
        String json = JsonUtil.toJson(progressTemplate);
        JlglLog.logInfo(TAG, "json = %s", json);
        return RequestBodies.createJsonBody(json);
    }

    /**
     * A SpeakView takes over playback when set. Otherwise the player starts only while the view
     * reports no channel showing.
     */
    private void play(String path) {
        try {
            if (mSpeakView != null) {
                mSpeakView.playFlashCard(mSimpleMediaPlayer, path);
            } else {
                if (!mFlashCardView.isChannelShowing()) {
                    mSimpleMediaPlayer.start(path);
                }
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Throws on a null URL, which download(FlashCardModel) catches. Makes sure the flash card
     * directory exists before the download starts; the result comes back through mDLTaskListener.
     */
    private void doDownload(String id, String url) throws Exception {
        JlglLog.logVerbose(TAG, "[doDownload]  id = %s, url = %s", id, url);
        if (url == null) {
            throw new Exception("flash audio url is null.");
        }
        File dir = StorageDirs.getFlashCardDir(mContext);
        FileUtils.checkAndCreateFile(dir, true);
        mDLManager.download(url, dir.getAbsolutePath(), mDLTaskListener);
    }

    public void setCourseId(String mCourseId) {
        this.mCourseId = mCourseId;
    }

    public void setSpeakView(SpeakView mSpeakView) {
        this.mSpeakView = mSpeakView;
    }


    public void setType(String type) {
        this.type = type;
    }

    public void setSubTaskId(String mSubTaskId) {
        this.mSubTaskId = mSubTaskId;
    }

    // Holds the presenter weakly so a pending post does not keep it alive.
    static class PlayInFlowTask implements Runnable {
        private WeakReference<FlashCardPresenter> presenter;
        private String path;

        public PlayInFlowTask(FlashCardPresenter presenter, String path) {
            this.presenter = new WeakReference<>(presenter);
            this.path = path;
        }

        @Override
        public void run() {
            // Does nothing once the presenter is collected or finishing. When mPlayWhenReady is
            // false the path is dropped, and a later play call must resolve it again.
            if (presenter.get() == null || presenter.get().isFinishing) return;
            if (presenter.get().mPlayWhenReady) {
                // Removes any other queued posts of this same task before playing.
                presenter.get().mHandler.removeCallbacks(this);
                presenter.get().play(path);
            }
        }
    }

    // Holds the presenter weakly so a pending post does not keep it alive.
    static class DownloadPlayTask implements Runnable {
        private WeakReference<FlashCardPresenter> presenter;

        public DownloadPlayTask(FlashCardPresenter presenter) {
            this.presenter = new WeakReference<>(presenter);
        }

        @Override
        public void run() {
            if (presenter.get() == null || presenter.get().isFinishing) return;
            // Clears duplicate posts of this shared task, so several quick play(int, boolean)
            // calls lead to a single resolve for the latest index.
            presenter.get().mHandler.removeCallbacks(this);
            presenter.get().play();
        }
    }


}
