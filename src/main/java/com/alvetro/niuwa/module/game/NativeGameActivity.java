/*
 * Runs a downloaded Cocos2d-x lesson game inside an activity and links it to voice recording,
 * scoring, local storage and progress upload. onCreate reads the intent, requests the package
 * description, shows the download dialog and starts the download. Rendering starts only after an
 * EventBus event of type 4136, once saved section records are reloaded. The public static string
 * methods share static state (current section, score and detail maps, score offset, section count,
 * ticket) that onCreate resets, and they answer the game by evaluating script on the GL thread.
 * Recorder results reach the score maps through a weak-reference handler, and onGameCompleted
 * uploads them as lesson progress.
 */
package com.alvetro.niuwa.module.game;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.dialog.GameResDownloadDialog;
import com.alvetro.niuwa.dialog.RecordPermissionDialog;
import com.alvetro.niuwa.common.util.config.AppConfig;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.FileUtils;
import com.alvetro.niuwa.common.util.PreferenceHelper;
import com.alvetro.niuwa.common.util.RxUtils;
import com.alvetro.niuwa.common.util.storage.StorageDirs;
import com.alvetro.niuwa.common.util.logging.DownloadErrorLogger;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.analytics.EventUtils;
import com.alvetro.niuwa.logic.analytics.SubLessonReporter;
import com.alvetro.niuwa.logic.db.DatabaseManager;
import com.alvetro.niuwa.logic.db.daometa.BabyNativeGame;
import com.alvetro.niuwa.logic.db.daometa.BabyNativeGameRecord;
import com.alvetro.niuwa.logic.db.daometa.BabyNativeGameSubRecord;
import com.alvetro.niuwa.logic.db.daometa.BabyTblTaskRecord;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.permission.PermissionUtilsKt;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.QiniuUploader;
import com.alvetro.niuwa.logic.network.json.BabyInfoTemplete;
import com.alvetro.niuwa.logic.network.json.DetailBeanTemplete;
import com.alvetro.niuwa.logic.network.json.Dialogue;
import com.alvetro.niuwa.logic.network.json.EntranceTestProgress;
import com.alvetro.niuwa.logic.network.json.GameSectionJsonTemplete;
import com.alvetro.niuwa.logic.network.json.GameSpeakSectionJsonTemplete;
import com.alvetro.niuwa.logic.network.json.GameTemplete;
import com.alvetro.niuwa.logic.network.json.LessonProgressTemplate;
import com.alvetro.niuwa.logic.network.json.Lessons;
import com.alvetro.niuwa.logic.network.json.ProgressTemplete;
import com.alvetro.niuwa.logic.network.json.Pronunciation;
import com.alvetro.niuwa.logic.network.json.RecordTemplete;
import com.alvetro.niuwa.logic.network.json.SectionCompleteTemplete;
import com.alvetro.niuwa.logic.network.json.SubSectionTemplate;
import com.alvetro.niuwa.logic.network.json.TblTaskTemplate;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.Event;
import com.alvetro.niuwa.logic.screenshot.ScreenShotMonitor;
import com.alvetro.niuwa.logic.screenshot.ScreenShotPreview;
import com.alvetro.niuwa.logic.share.ShareUrls;
import com.alvetro.niuwa.module.NewRoadMap.SendLessonProgressManager;
import com.alvetro.niuwa.module.interact.course.viewwidget.InteractLessonTypeEnum;
import com.alvetro.niuwa.module.interact.course.viewwidget.loading.PrepareInteractResView;
import com.alvetro.niuwa.module.interact.course.viewwidget.speak.AsrWrapper;
import com.alvetro.niuwa.module.interact.course.viewwidget.speak.VoiceEvaluationWrapper;
import com.alvetro.niuwa.module.mcphonics.detail.Model.McPcSubTaskTicket;
import com.alvetro.niuwa.module.mediaplayer.SimpleMediaPlayer;
import com.alvetro.niuwa.module.test.EntranceReportWebActivity;
import com.alvetro.niuwa.module.test.ui.entrancetest.EntranceTestTemplate;
import com.alvetro.niuwa.services.SystemMsgService;
import com.alvetro.niuwa.watchers.HomeKeyWatcher;
import com.alvetro.niuwa.watchers.ScreenStateWatcher;
import com.yanzhenjie.permission.Action;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class NativeGameActivity extends Cocos2dxActivity implements View.OnClickListener, GameResDownloadDialog.DownloadCallBack, RecordPermissionDialog.RecordPermissionCallBack, QiniuUploader.UploadCallback, GameExitFragment.CallBack, OnGameLoadingListener, PrepareInteractResView.CallBack, VoiceEvaluationWrapper.CallBack, HomeKeyWatcher.HomeKeyListener, ScreenStateWatcher.ScreenStateListener {

    public static final String TAG = "NativeGameActivity";

    /**
     * Message codes for RecordResultHandler. This one carries an evaluation JSON string to
     * processChiShenResult, and MSG_EVLUATE_FAILED is the next code up. Neither equals 0, the what
     * value of plain posted Runnables, so posted work falls through to normal dispatch.
     */
    private static final int MSG_PORCRESS_CHISHEN_RESULT = 0x1000;

    /**
     * Speech recognizer for the AI chat flow. initAsr rebuilds it on each onCreate, and it is
     * static so the static recording methods can start and stop it.
     */
    private static AsrWrapper mAsrWrapper;
    /**
     * stopRecordingForAI sets this and cancelRecordingForAI clears it. The ASR callback forwards a
     * result to the game only while it is true, so a cancelled recording produces no answer.
     */
    private static boolean mNeedSend;

    private static final int MSG_EVLUATE_FAILED = 0x1000 + 1;
    public static final String BASE_PACKAGE_DOWNLOAD_URL = "base_package_download_url";
    /**
     * Evaluating recorder, created in onCreate with this activity as its callback. Its results
     * come back through onRun, onError and onStopped.
     */
    private static VoiceEvaluationWrapper mChiShenRecorder;

    /**
     * The live instance, set in onCreate and cleared in onDestroy. Static bridge methods and the
     * progress callback use it to finish the screen, open dialogs and reach the UI thread.
     */
    private static Activity mActivity;
    /**
     * Plays the loading sound and named raw files. onLoadEnd stops it and onDestroy releases it.
     */
    private static SimpleMediaPlayer mSimpleMediaPlayer;

    /**
     * Last reward dialog shown by the progress callback, kept here so onDestroy can dismiss it.
     */
    private static GuavatarRewardDialog grd;

    private HomeKeyWatcher mHomeKeyWatcher;

    private ScreenStateWatcher mScreenStateWatcher;

    /**
     * Response of the native game request, set in doRequest. getTips and startDownload read its
     * tips from here.
     */
    private static GameTemplete mGameTemplete;

    /**
     * Presenter that plays back recordings. It is created on each onCreate and is paused and
     * resumed along with the activity.
     */
    private static NativeGamePresenter mPresenter;

    private RecordPermissionDialog recordPermissionPopDialog;

    /**
     * Download dialog shared with static code. getDownloadPopDialog creates it, and its view
     * supplies the folder that showGame renders from.
     */
    public static GameResDownloadDialog mDownloadPopDialog;

    /**
     * Created during field initialisation, so it belongs to the thread the activity is built on.
     * It moves recorder results there and drops them once the activity is gone.
     */
    private RecordResultHandler mChishenHandler = new RecordResultHandler(this);

    /**
     * Expected file of the latest evaluation recording, built by startRecording or
     * startRecordingPron and played back by startPlayRecord. onStopped uploads only while this is
     * set.
     */
    private static String mRecordFilePath;

    /**
     * Per-section results keyed by section id. A LinkedHashMap keeps insertion order, so the
     * progress detail list and cleanup follow the order in which sections first completed or were
     * restored.
     */
    private static Map<String, SectionCompleteTemplete> mSectionScoreMap = new LinkedHashMap<>();

    /**
     * Word-level evaluation details per section. processChiShenResult fills it, startShowGame
     * restores it, and the details are attached to the progress entry of the same section.
     */
    private static Map<String, List<RecordTemplete.Details>> mSectionDetails = new LinkedHashMap<>();

    /**
     * Section being recorded or last completed. Recording paths, uploads and saved details are
     * keyed by it.
     */
    private static String mSectionID;

    /**
     * Resource id from the intent extra rid. doRequest fetches the game with it and getGameId
     * returns it.
     */
    protected static String mId;

    /**
     * Ticket passed in the intent. It carries the lesson type, lesson and sub data, receives the
     * section map and count, and travels in the finish and failure broadcasts.
     */
    private static McPcSubTaskTicket mcPcSubTaskTicket;

    /**
     * Section to resume at. startShowGame sets it to the first stored record's section and
     * cleanProgress clears it.
     */
    private static String targetSectionID;

    /**
     * Subscriptions started from static methods. onDestroy unsubscribes them, and onCreate
     * replaces the set when it is already unsubscribed, because an unsubscribed
     * CompositeSubscription cancels anything added to it at once.
     */
    private static CompositeSubscription mStaticSubscriptions = new CompositeSubscription();

    private CompositeSubscription mSubscriptions = new CompositeSubscription();

    /**
     * Lesson id from the intent extra id. It keys the saved section records and the TBL task
     * records.
     */
    private static String mLessonID;

    /**
     * Game type from the intent extra typ. It decides which types skip local storage (dontRecord)
     * and when progress scores are sent as -1.
     */
    private static String mType;

    /**
     * Processed score minus raw overall score of the latest evaluation. The next section
     * completion subtracts it to get the real score, then resets it to 0.
     */
    private static int mScoreOffset;

    /**
     * Completed-section counter, reset in onCreate. It is copied into the ticket and sent in the
     * exit report.
     */
    private static int mSectionCount;

    /**
     * Latest TBL task data sent by the game. It is copied into the ticket and the exit report.
     */
    private static TblTaskTemplate mTblTaskTemplate;

    /**
     * Random value from 0 to 2, picked in onCreate. It chooses the download dialog's loading style
     * and loadingType returns it to the game.
     */
    private static int mLoadingType;

    /**
     * Raw report JSON from reportEntranceTest. It is parsed into the progress sent when an
     * ENTRANCE game completes.
     */
    private static String mEntranceTestReport;

    private int mScore;

    /**
     * Package URL. It starts as the intent extra url and is replaced by the first package in the
     * request response. It is stored after the download starts, so isNeedUpdate can spot a new
     * package next time.
     */
    private String mUrl = "";

    /**
     * File name of the package URL without folder or extension, passed to the download view.
     */
    private String packageName = null;

    /**
     * Guards reportSubLessonViewSuccess. It is static and only ever set to true, so that event is
     * logged at most once while the process lives.
     */
    private static boolean reportViewSuccessed;

    /**
     * False until the first onResume, so the game is only told to resume on later resumes.
     */
    private boolean mHasInit = false;

    /**
     * Absolute path of the app's game storage folder, computed once when the class loads.
     */
    public static final String PATH_PREFIX = StorageDirs.getGameDir(MyApplication.getInstance()).getAbsolutePath();

    /**
     * Handles the result of the lesson progress upload. On success it updates the ticket, then
     * shows a chain of screens: the currency dialog if there is currency and a sub id, then the
     * reward dialog if a guavatar is present, then the finish broadcast and finish(). Each step
     * runs when the previous dialog is dismissed.
     */
    private static SendLessonProgressManager.CallBack mPbCallBack = new SendLessonProgressManager.CallBack() {

        // Shows the currency dialog, whose dismissal moves on to showReward. With no live activity
        // the dialog is skipped and the reward step runs at once.
        private void showCurrencyRewardDialog(String subId, final LessonProgressTemplate json) {
            JlglLog.logInfo(TAG, "showCurrencyRewardDialog[%s]", json);

            if (mActivity != null) {
                CurrencyRewardDialog currencyRewardDialog = CurrencyRewardDialog.newInstance(subId, json.data.currency.num, json.data.currency.reachLimit);
                currencyRewardDialog.setDismissListener(new GuavatarRewardDialog.DismissListener() {
                    @Override
                    public void onDismiss() {
                        showReward(json);
                    }
                });

                currencyRewardDialog.show(mActivity.getFragmentManager(), "CurrencyRewardDialog");
            } else {
                showReward(json);
            }

        }

        // Shows the guavatar reward dialog when the response has one. Without one, or after the
        // dialog closes, the screen finishes through postAndBack.
        private void showReward(final LessonProgressTemplate json) {
            JlglLog.logInfo(TAG, "[showReward]");
            if (json == null || json.data == null || json.data.guavatar == null) {
                postAndBack();
            } else {
                grd = new GuavatarRewardDialog(mActivity);
                grd.setGuavatar(json.data.guavatar, mcPcSubTaskTicket);
                grd.setDismissListener(new GuavatarRewardDialog.DismissListener() {
                    @Override
                    public void onDismiss() {
                        postAndBack();
                    }
                });
                grd.show();
            }
        }


        // setTicket runs first, so the ticket carried by the later broadcast holds the final
        // section data. A response with currency but no sub id skips both dialogs.
        @Override
        public void onSendProgressSuccess(final LessonProgressTemplate json) {
            JlglLog.logInfo(TAG, "[onSendProgressSuccess]");
            setTicket();

            if (json != null && json.data != null) {
                if ( json.data.currency == null) {
                    showReward(json);
                } else {
                    Lessons.SubsBean subBeam = mcPcSubTaskTicket.getSub();
                    if (subBeam == null || TextUtils.isEmpty(subBeam._id)) {
                        postAndBack();
                    } else {
                        showCurrencyRewardDialog(subBeam._id, json);
                    }
                }
            } else {
                postAndBack();
            }
        }

        // Broadcasts ACTION_COURSE_FINISH app-wide with the ticket, then closes the game.
        private void postAndBack() {
            JlglLog.logInfo(TAG, "[postAndBack]");
            Intent intent = new Intent("ACTION_COURSE_FINISH");
            intent.putExtra("mc_pc_sub_task_ticket", mcPcSubTaskTicket);
            MyApplication.getInstance().sendBroadcast(intent);
            mActivity.finish();
        }

        // Replaces the game with the report page in landscape, passing the back icon and display
        // flags as extras.
        @Override
        public void onReceiveEntranceTestReport(EntranceTestTemplate report) {
            JlglLog.logDebug(TAG, "open entrance test report[%d]", report.getReportId());
            Intent intent = new Intent(mActivity, EntranceReportWebActivity.class);
            // Example: report id 42 gives "...exam-report.html?rid=42&source=ExaminationComplete"
            // after BASE_URL.
            String url = String.format(Locale.getDefault(), ShareUrls.BASE_URL + "exam-report.html?rid=%d&source=%s", report.getReportId(), "ExaminationComplete");
            intent.putExtra("key_url", url);
            intent.putExtra("SUSPENSION_BACK_RECOURSE_ID", R.drawable.icon_sublesson_back);
            intent.putExtra("KEY_SHOW_SUSPENSION_", true);
            intent.putExtra("HIDE SUSPENSION SHARE", true);
            intent.putExtra("KEY_LANDSCAPE", true);
            mActivity.startActivity(intent);
            mActivity.finish();
        }

        // Sends ACTION_SEND_PROGRESS_FAIL with the updated ticket as both a global and a local
        // broadcast. It then leaves through goBack, which also sends the exit report.
        @Override
        public void onSendProgressFail() {
            JlglLog.logInfo(TAG, "[onSendProgressFail]");
            setTicket();
            Intent intent = new Intent("ACTION_SEND_PROGRESS_FAIL");
            intent.putExtra("mc_pc_sub_task_ticket", mcPcSubTaskTicket);
            MyApplication.getInstance().sendBroadcast(intent);
            LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent);
            goBack("msg");
        }
    };

    /**
     * onDestroy sets mPbCallBack to null, and onCreate restores it from this constant, so each new
     * screen gets the callback again.
     */
    private static final SendLessonProgressManager.CallBack mDefaultPbCallBack = mPbCallBack;

    /**
     * Copies the section count, last section id and TBL task into the ticket. Without a ticket it
     * does nothing.
     */
    public static void setTicket() {

        JlglLog.logInfo(TAG, "[setTicket]");

        if (null != mcPcSubTaskTicket) {
            mcPcSubTaskTicket.subSectionCount = String.valueOf(mSectionCount);
            mcPcSubTaskTicket.subSection = mSectionID;
            mcPcSubTaskTicket.tblTaskTemplate = mTblTaskTemplate;
        }
    }

    /**
     * Starts an evaluation for the text in the JSON, and does nothing if the JSON fails to parse
     * or has no text. The path is the storage folder, a slash, the section id and the recorder's
     * suffix. For section s3 it ends in /s3 plus that suffix, so later recordings of the same
     * section reuse the name.
     */
    public static void startRecording(String text) {
        JlglLog.logInfo(TAG, "startRecording,text:%s", text);

        GameSectionJsonTemplete gameSectionJsonTemplete = JsonUtil.fromJson(text, GameSectionJsonTemplete.class);
        if (null == gameSectionJsonTemplete || TextUtils.isEmpty(gameSectionJsonTemplete.text)) {
            return;
        }
        mSectionID = gameSectionJsonTemplete.sectionID;
        mRecordFilePath = VoiceEvaluationWrapper.DEFAULT_STORAGE_PATH + "/" + mSectionID + mChiShenRecorder.getRecSuffix();
        JlglLog.logInfo(TAG, "mRecordFilePath,mRecordFilePath:%s", mRecordFilePath);
        mChiShenRecorder.startRecord(gameSectionJsonTemplete.text, mSectionID);
    }

    /**
     * Plays the last evaluation recording through the presenter. The text argument is not read.
     */
    public static void startPlayRecord(String text) {
        JlglLog.logInfo(TAG, "startPlayRecord,mRecordFilePath:%s", mRecordFilePath);
        if (null != mPresenter) {
            mPresenter.startRecord(mRecordFilePath);
        }
    }

    /**
     * Plays the last AI chat recording, using the ASR wrapper's wave path rather than
     * mRecordFilePath.
     */
    public static void startPlayRecordForAI(String text) {
        JlglLog.logInfo(TAG, "startPlayRecord,mRecordFilePath:%s", mRecordFilePath);
        if (null != mPresenter) {
            mPresenter.startRecordForAI(mAsrWrapper.getWavePath());
        }
    }

    /**
     * Works like startRecording but scores a pronunciation instead of a text. The reference text
     * is empty and the pron value from the JSON goes in through createPron. Nothing happens if the
     * JSON has no pron.
     */
    public static void startRecordingPron(String textContent) {
        JlglLog.logInfo(TAG, "startRecordingPron,text:%s", textContent);

        GameSpeakSectionJsonTemplete gameSectionJsonTemplete = JsonUtil.fromJson(textContent, GameSpeakSectionJsonTemplete.class);

        if (null == gameSectionJsonTemplete || CollectionUtils.isEmpty(gameSectionJsonTemplete.pron)) {
            return;
        }

        mSectionID = gameSectionJsonTemplete.sectionID;
        mRecordFilePath = VoiceEvaluationWrapper.DEFAULT_STORAGE_PATH + "/" + mSectionID + mChiShenRecorder.getRecSuffix();
        JlglLog.logInfo(TAG, "mRecordFilePath,mRecordFilePath:%s", mRecordFilePath);
        mChiShenRecorder.startRecord("", mSectionID, createPron(gameSectionJsonTemplete));
    }

    /**
     * Hands a non-empty path to the app's URL router. Empty or null paths are ignored.
     */
    public static void goToLesson(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        UrlRouter.route(MyApplication.getInstance(), path);
    }

    /**
     * Wraps the section's pron in a Pronunciation with one word-list entry. That entry's word is
     * the fixed label pron and its pron list holds the single value.
     */
    private static Pronunciation createPron(GameSpeakSectionJsonTemplete gameSectionJsonTemplete) {
        Pronunciation pronunciation = new Pronunciation();

        pronunciation.wordlist = new ArrayList<>();

        Pronunciation.WordList wordList = new Pronunciation.WordList();

        wordList.word = "pron";
        wordList.pron = new ArrayList<>();
        wordList.pron.add(gameSectionJsonTemplete.pron);
        pronunciation.wordlist.add(wordList);

        return pronunciation;
    }

    /**
     * Stops the evaluating recorder, then tells the game on its GL thread that recording finished.
     * The score arrives later through onRun.
     */
    public static void stopRecording(String text) {
        JlglLog.logInfo(TAG, "[stopRecording]");
        mChiShenRecorder.stopRecord();
        onRecordFinish();
    }

    /**
     * Shows non-empty messages through the system message service.
     */
    public static void showErrorMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            SystemMsgService.showMessage(message);
        }
    }

    /**
     * Writes the game's log line to the download error log. Failures there are printed and not
     * passed on.
     */
    public static void writeLog(String log) {

        JlglLog.logDebug(TAG, "writeLog " + log);
        try {
            DownloadErrorLogger.getInstance().log(TAG, log);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the loading style chosen in onCreate as text: 0, 1 or 2. The key is not read.
     */
    public static String loadingType(String key) {
        return String.valueOf(mLoadingType);
    }

    /**
     * Records a section's final result. The counter rises before parsing, so a payload that fails
     * to parse still counts. realScore is result minus mScoreOffset: a raw 70 processed to 80
     * gives an offset of 10, so a result of 80 is saved with realScore 70. A repeated section id
     * updates the existing entry in place and keeps its position in the map.
     */
    public static void onSectionCompleted(String jsonData) {
        mSectionCount++;
        SectionCompleteTemplete sectionCompleteTemplete = JsonUtil.fromJson(jsonData, SectionCompleteTemplete.class);
        if (null == sectionCompleteTemplete) {
            return;
        }
        mSectionID = sectionCompleteTemplete.sectionID;
        if (!TextUtils.isEmpty(mSectionID)) {
            SectionCompleteTemplete template = mSectionScoreMap.get(mSectionID);
            if (null == template) {
                sectionCompleteTemplete.realScore = sectionCompleteTemplete.result - mScoreOffset;
                mSectionScoreMap.put(mSectionID, sectionCompleteTemplete);
            } else {
                template.realScore = sectionCompleteTemplete.result - mScoreOffset;
                template.sectionID = sectionCompleteTemplete.sectionID;
                template.result = sectionCompleteTemplete.result;
            }
        }
        // Reset even when the section id is empty, so one offset affects at most one completion.
        mScoreOffset = 0;
    }

    /**
     * Keeps the report JSON. onGameCompleted parses it only for ENTRANCE tickets, so this call
     * must come before completion.
     */
    public static void reportEntranceTest(String reportJson) {
        JlglLog.logInfo(TAG, "report entrance test report %s", reportJson);
        mEntranceTestReport = reportJson;
    }

    /**
     * Ends the game on an io thread. It first deletes the locally saved progress, then sends the
     * collected scores. ENTRANCE tickets send the parsed report with the current baby id, and
     * other types send getGameProgressTemplate with the ticket type. Errors are logged and passed
     * to the crash reporter, and the upload result comes back through mPbCallBack.
     */
    public static void onGameCompleted(String key) {

        JlglLog.logInfo(TAG, "onGameCompleted,mSectionScoreMap: %s，type: %s", mSectionScoreMap.size(), mcPcSubTaskTicket.type);
        Subscription subscription = Observable.just(true)
                .observeOn(Schedulers.io())
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return cleanProgressAsync((Boolean) o);
                    }

                    public Boolean cleanProgressAsync(Boolean aBoolean) {
                        cleanProgress("");
                        return true;
                    }
                })
                .observeOn(Schedulers.io())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        sendGameProgress((Boolean) o);
                    }

                    public void sendGameProgress(Boolean aBoolean) {
                        JlglLog.logInfo(TAG, "[onGameCompleted] [call]");

                        // The score map is handed to the ticket before upload, so the ticket sent
                        // in the later broadcasts carries it.
                        if (null != mcPcSubTaskTicket) {
                            mcPcSubTaskTicket.setSectionScoreMap(mSectionScoreMap);
                        }
                        SendLessonProgressManager sendLessonProgressManager = new SendLessonProgressManager();

                        sendLessonProgressManager.setCallBack(mPbCallBack);

                        if ("ENTRANCE".equals(mcPcSubTaskTicket.type)) {
                            EntranceTestProgress progress = JsonUtil.fromJson(mEntranceTestReport, EntranceTestProgress.class);
                            progress.setBid(UserManager.getInstance().getCurrentBabyId());
                            sendLessonProgressManager.sendProgress(progress);
                        } else {
                            if (mcPcSubTaskTicket != null) {
                                sendLessonProgressManager.setLessonType(mcPcSubTaskTicket.type);
                            }
                            sendLessonProgressManager.sendProgress(getGameProgressTemplate());
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        handleCompleteError((Throwable) o);
                    }

                    public void handleCompleteError(Throwable throwable) {
                        JlglLog.logInfo(TAG, "error occurs at onGameCompleted", throwable);
                        CrashReporter.logException(throwable);
                    }
                });

        mStaticSubscriptions.add(subscription);
    }

    /**
     * Section completion variant that also logs a Section Complete tracker event. It reads score,
     * stores it as result as well, and also copies content and skill when updating. The real score
     * uses mScoreOffset as in onSectionCompleted. Without a ticket or sub, the event and the local
     * save are skipped. For SUPER and SC tickets the sub id gets the event suffix.
     */
    public static void onSectionCompletedAmplitude(String jsonData) {

        mSectionCount++;
        JlglLog.logInfo(TAG, "[onSectionCompletedAmplitude],jsonString:%s", jsonData);
        SectionCompleteTemplete sectionCompleteTemplete = JsonUtil.fromJson(jsonData, SectionCompleteTemplete.class);
        if (null == sectionCompleteTemplete) {
            return;
        }
        mSectionID = sectionCompleteTemplete.sectionID;
        if (!TextUtils.isEmpty(mSectionID)) {
            SectionCompleteTemplete template = mSectionScoreMap.get(mSectionID);
            if (null == template) {
                sectionCompleteTemplete.realScore = sectionCompleteTemplete.score - mScoreOffset;
                sectionCompleteTemplete.result = sectionCompleteTemplete.score;
                mSectionScoreMap.put(mSectionID, sectionCompleteTemplete);
            } else {
                template.realScore = sectionCompleteTemplete.score - mScoreOffset;
                template.sectionID = sectionCompleteTemplete.sectionID;
                template.result = sectionCompleteTemplete.score;
                template.content = sectionCompleteTemplete.content;
                template.skill = sectionCompleteTemplete.skill;
            }
        }

        int realScore = sectionCompleteTemplete.score - mScoreOffset;
        mScoreOffset = 0;

        if (null == mcPcSubTaskTicket) {
            return;
        }

        Lessons.SubsBean subsBean = mcPcSubTaskTicket.getSub();

        if (null == subsBean) return;

        Map<String, Object> data = new HashMap<>();
        String subId = subsBean._id;
        data.put("SubLessonID", "SUPER".equals(mcPcSubTaskTicket.type) || "SC".equals(mcPcSubTaskTicket.type) ? EventUtils.addSubSuffix(subId) : subId);
        data.put("SectionID", sectionCompleteTemplete.sectionID);
        if (mcPcSubTaskTicket.getLesson() != null) {
            data.put("Unit", EventUtils.orNA(mcPcSubTaskTicket.getLesson().unit));
        }
        data.put("Type", sectionCompleteTemplete.type);
        data.put("Score", EventUtils.intToString(sectionCompleteTemplete.score));
        data.put("RealScore", EventUtils.intToString(realScore));
        data.put("EndRecording", sectionCompleteTemplete.endRecording);
        data.put("Timeout", sectionCompleteTemplete.timeout);
        data.put("Guide", sectionCompleteTemplete.guide);
        AmplitudeTracker.getInstance().logEventWithProperties("Section Complete", data);

        // Types listed in dontRecord skip local saving. Other types store the section row and its
        // word details, which startShowGame reloads on a later run.
        if (!dontRecord()) {
            SectionCompleteTemplete templete = mSectionScoreMap.get(mSectionID);
            saveRecord(templete);
            List<RecordTemplete.Details> details = mSectionDetails.get(mSectionID);
            saveRecordDetail(mSectionID, details);
        }
    }

    /**
     * Adds a sub-section, which later becomes a dialogue entry in the progress, to its section
     * entry. It then uploads the ASR wave and saves the sub-section JSON. If no entry exists for
     * the sub-section's section id, a new one is created under the current mSectionID.
     */
    public static void onSubSectionCompleted(String bookStoreObject) {
        JlglLog.logInfo(TAG, "[onSubSectionCompleted],jsonString:%s", bookStoreObject);
        SubSectionTemplate sectionTemplate = JsonUtil.fromJson(bookStoreObject, SubSectionTemplate.class);

        if (null == sectionTemplate) {
            return;
        }
        SectionCompleteTemplete sectionCompleteTemplete = mSectionScoreMap.get(sectionTemplate.sectionID);
        if (null == sectionCompleteTemplete) {
            sectionCompleteTemplete = new SectionCompleteTemplete();
            sectionCompleteTemplete.sectionID = mSectionID;
            mSectionScoreMap.put(mSectionID, sectionCompleteTemplete);
        }
        if (null == sectionCompleteTemplete.subs) {
            sectionCompleteTemplete.subs = new ArrayList<>();
        }
        sectionCompleteTemplete.subs.add(sectionTemplate);
        uploadAsrRecord(sectionTemplate);
        saveSubRecord(sectionTemplate, bookStoreObject);
    }

    /**
     * Stores the TBL task reported at task start. It ends up in the ticket and in the exit report.
     */
    public static void onTBLTaskBegin(String bookStoreObject) {
        JlglLog.logInfo(TAG, "[onTBLTaskBegin],jsonString:%s", bookStoreObject);
        mTblTaskTemplate = JsonUtil.fromJson(bookStoreObject, TblTaskTemplate.class);
    }

    /**
     * Stores the final TBL task data, then runs the normal completion path.
     */
    public static void onTBLGameCompleted(String bookStoreObject) {
        JlglLog.logInfo(TAG, "[onTBLGameCompleted(],jsonString:%s", bookStoreObject);
        mTblTaskTemplate = JsonUtil.fromJson(bookStoreObject, TblTaskTemplate.class);
        onGameCompleted("");
    }

    /**
     * Saves a task key and value for the current baby and lesson on an io thread. getCachedTBLTask
     * reads it back.
     */
    public static void cacheTBLTask(String taskId, String task) {
        JlglLog.logInfo(TAG, "[cacheTBLTask],key=%s,value=%s", taskId, task);
        final BabyTblTaskRecord babyTblTaskRecord = new BabyTblTaskRecord();
        babyTblTaskRecord.setLessonId(mLessonID);
        babyTblTaskRecord.setBid(UserManager.getInstance().getCurrentBabyId());
        babyTblTaskRecord.setTaskKey(taskId);
        babyTblTaskRecord.setTaskValue(task);
        Subscription subscription = Observable.just(babyTblTaskRecord)
                .observeOn(Schedulers.io())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        saveTblTask((BabyTblTaskRecord) o);
                    }

                    public void saveTblTask(BabyTblTaskRecord babyTblTaskRecord) {
                        DatabaseManager.getInstance().saveTaskRecord(babyTblTaskRecord);
                    }
                });
        mStaticSubscriptions.add(subscription);
    }

    /**
     * Reads synchronously on the calling thread. Returns an empty string when nothing is stored
     * for this baby, lesson and key.
     */
    public static String getCachedTBLTask(String bookStoreObject) {
        JlglLog.logInfo(TAG, "[getCachedTBLTask]");
        BabyTblTaskRecord babyTblTaskRecord = DatabaseManager.getInstance().getTaskRecord(UserManager.getInstance().getCurrentBabyId(), mLessonID, bookStoreObject);
        if (null == babyTblTaskRecord) {
            return "";
        } else {
            return babyTblTaskRecord.getTaskValue();
        }
    }

    /**
     * Deletes stored progress so the next run starts fresh. Row ids are the baby id joined with a
     * section or sub-section id, and detail ids add a 1-based index. For example, baby b1 and
     * section s2 with three details give b1s21, b1s22 and b1s23, the form saveRecordDetail writes.
     * The lesson's TBL task rows are deleted too.
     */
    public static void cleanProgress(String bookStoreObject) {
        JlglLog.logDebug(TAG, "cleanProgress");
        targetSectionID = null;

        if (mSectionScoreMap != null) {
            List<String> recordKeys = new ArrayList<>();
            List<String> recordDetailKeys = new ArrayList<>();
            List<String> recordSubKeys = new ArrayList<>();
            String bid = UserManager.getInstance().getCurrentBabyId();
            for (Map.Entry<String, SectionCompleteTemplete> entry : mSectionScoreMap.entrySet()) {
                recordKeys.add(bid + entry.getKey());
                List<SubSectionTemplate> subSectionTemplates = entry.getValue().subs;

                if (subSectionTemplates != null) {
                    for (SubSectionTemplate templete : subSectionTemplates) {
                        recordSubKeys.add(bid + templete.subSectionID);
                    }
                }

            }

            for (Map.Entry<String, List<RecordTemplete.Details>> entry : mSectionDetails.entrySet()) {
                for (int i = 0; i < entry.getValue().size(); i++) {
                    recordDetailKeys.add(bid + entry.getKey() + (i + 1));
                }
            }

            DatabaseManager.getInstance().deleteNativeGameRecords(recordKeys);
            DatabaseManager.getInstance().deleteNativeGameDetails(recordDetailKeys);
            DatabaseManager.getInstance().deleteSubRecords(recordSubKeys);
        }

        DatabaseManager.getInstance().deleteTaskRecord(UserManager.getInstance().getCurrentBabyId(), mLessonID);
        JlglLog.logDebug(TAG, "cleanProgress complete");
    }


    /**
     * Section the game should resume at, or an empty string when none was restored.
     */
    public static String targetSectionID(String bookStoreObject) {

        JlglLog.logDebug(TAG, "targetSectionID:" + targetSectionID);
        return !TextUtils.isEmpty(targetSectionID) ? targetSectionID : "";
    }

    /**
     * Builds the section row and writes it on an io thread. Its id is baby id plus section id, so
     * a later save of the same section uses the same id. It needs a ticket, and a null template is
     * ignored.
     */
    private static void saveRecord(SectionCompleteTemplete templete) {
        JlglLog.logInfo(TAG, "[saveRecord]");
        if (null == templete) return;

        BabyNativeGameRecord babyNativeGameRecord = new BabyNativeGameRecord();

        babyNativeGameRecord.setId(UserManager.getInstance().getCurrentBabyId() + templete.sectionID);

        babyNativeGameRecord.setSectionId(templete.sectionID);

        babyNativeGameRecord.setLessonId(mLessonID);

        Lessons.SubsBean sub = mcPcSubTaskTicket.getSub();

        if (sub != null) {
            babyNativeGameRecord.setSubId(sub._id);
        }

        babyNativeGameRecord.setUrl(templete.url);

        babyNativeGameRecord.setRealScore(templete.realScore);
        babyNativeGameRecord.setScore(templete.result);
        babyNativeGameRecord.setSkill(templete.skill);
        babyNativeGameRecord.setContent(templete.content);


        Subscription subscription = Observable.just(babyNativeGameRecord)
                .observeOn(Schedulers.io())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        saveSectionRecordAsync((BabyNativeGameRecord) o);
                    }

                    public void saveSectionRecordAsync(BabyNativeGameRecord babyNativeGameRecord) {
                        DatabaseManager.getInstance().saveNativeGameRecord(babyNativeGameRecord);
                    }
                });

        mStaticSubscriptions.add(subscription);
    }

    /**
     * Saves a sub-section's JSON under baby id plus sub-section id. It is linked to its section by
     * baby id plus section id, the key startShowGame relies on to reload the sub-records with
     * their section.
     */
    private static void saveSubRecord(SubSectionTemplate template, String content) {
        BabyNativeGameSubRecord record = new BabyNativeGameSubRecord();
        String userId = UserManager.getInstance().getCurrentBabyId();
        record.setId(userId + template.subSectionID);
        record.setSectionKey(userId + template.sectionID);
        record.setContent(content);

        Subscription subscription = Observable.just(record).observeOn(Schedulers.io()).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                saveSubSectionRecordAsync((BabyNativeGameSubRecord) o);
            }

            public void saveSubSectionRecordAsync(BabyNativeGameSubRecord babyNativeGameSubRecord) {
                DatabaseManager.getInstance().saveSubRecord(babyNativeGameSubRecord);
            }
        });

        mStaticSubscriptions.add(subscription);

    }


    /**
     * Writes word details numbered from 1 in list order. Null entries are skipped and take no
     * number, and an empty or null list writes nothing.
     */
    private static void saveRecordDetail(final String sectionID, List<RecordTemplete.Details> details) {
        if (null == mSectionDetails) return;


        if (null == details || details.size() == 0) return;

        final String bid = UserManager.getInstance().getCurrentBabyId();

        final List<BabyNativeGame> nativeGameDetails = new ArrayList<>();

        int i = 0;
        for (RecordTemplete.Details d : details) {
            if (null == d) continue;

            BabyNativeGame babyNativeGame = new BabyNativeGame();

            babyNativeGame.setId(bid + sectionID + (++i));

            babyNativeGame.setSectionKey(bid + sectionID);

            babyNativeGame.setCharX(d.charX);

            babyNativeGame.setScore(d.score);

            nativeGameDetails.add(babyNativeGame);
        }

        Subscription subscription = Observable.just(nativeGameDetails)
                .observeOn(Schedulers.io())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        saveRecordDetailsAsync((List<BabyNativeGame>) o);
                    }

                    public void saveRecordDetailsAsync(List<BabyNativeGame> list) {
                        DatabaseManager.getInstance().saveNativeGameDetails(list);
                    }
                });

        mStaticSubscriptions.add(subscription);
    }

    /**
     * Returns the app version name. The key is not read.
     */
    public static String getVersion(String key) {
        JlglLog.logInfo(TAG, "getVersion");
        return DeviceUtil.getAppVersionName();
    }

    /**
     * Returns the current baby's id, birthday and avatar as JSON.
     */
    public static String getBabyData(String key) {
        String bid = UserManager.getInstance().getCurrentBabyId();
        UserManager.getInstance().getBabySex();
        String curBabyAva = UserManager.getInstance().getCurrentBabyAvatar();

        BabyInfoTemplete template = new BabyInfoTemplete();
        template.bid = bid;
        template.birthday = UserManager.getInstance().getBabyBirthday();
        template.headPortrait = curBabyAva;

        String templeteStr = JsonUtil.toJson(template);

        JlglLog.logInfo(TAG, "[getBabyData]:%s", templeteStr);
        return templeteStr;
    }

    /**
     * A stored PREFS_GAME_ENV value always wins. Otherwise the mode follows isDebug, which is
     * AppConfig.crashReportEnabled.
     */
    public static String mode(String key) {
        // For example, with nothing stored and crash reporting enabled the result is dev; with it
        // disabled the result is prod.
        String env = PreferenceHelper.getString("PREFS_GAME_ENV", null);
        JlglLog.logInfo(TAG, "mode,gameEnv:%s", env);

        if (null == env) {
            return isDebug("msg") ? "dev" : "prod";
        } else {
            return env;
        }
    }

    /**
     * Leaves the game, sending the given section id as the exit type in the exit report.
     */
    public static void goBackWithSectionID(String id) {
        JlglLog.logInfo(TAG, "[goBackWithSectionID],sectionID:%s", id);
        sendCourseTaskExitReport(id);
        mActivity.finish();
    }

    /**
     * Builds the progress body: baby, lesson and sub id, then one detail per section in map order.
     * Each detail holds the scores, content, skill, audio URL, word details and the dialogue
     * entries built from sub-sections.
     */
    private static ProgressTemplete getGameProgressTemplate() {
        JlglLog.logInfo(TAG, "[getGameProgressTemplate]");
        ProgressTemplete progressTemplete = new ProgressTemplete();
        progressTemplete.bid = UserManager.getInstance().getCurrentBabyId();
        progressTemplete.lid = mLessonID;
        if (mcPcSubTaskTicket != null && mcPcSubTaskTicket.getSub() != null) {
            progressTemplete.subtaskid = mcPcSubTaskTicket.getSub()._id;
        }

        for (Map.Entry<String, SectionCompleteTemplete> entry : mSectionScoreMap.entrySet()) {
            SectionCompleteTemplete sectionTemplete = entry.getValue();
            DetailBeanTemplete detailBean = new DetailBeanTemplete();
            detailBean.sectionid = sectionTemplete.sectionID;

            // newinteraction games under SUPER tickets send -1 for both scores instead of the
            // stored values.
            if ("newinteraction".equals(mType) && mcPcSubTaskTicket != null && "SUPER".equals(mcPcSubTaskTicket.type)) {
                detailBean.score = -1;
                detailBean.realscore = -1;
            } else {
                detailBean.score = sectionTemplete.result;
                detailBean.realscore = sectionTemplete.realScore;
            }

            detailBean.content = sectionTemplete.content;
            detailBean.skill = sectionTemplete.skill;
            detailBean.url = sectionTemplete.url;
            detailBean.detail = mSectionDetails.get(detailBean.sectionid);

            if (sectionTemplete.subs != null && sectionTemplete.subs.size() > 0) {
                detailBean.dialogue = new ArrayList<>();
                for (SubSectionTemplate subTemplate : sectionTemplete.subs) {
                    Dialogue dialogue = new Dialogue();
                    dialogue.audio = subTemplate.url;
                    dialogue.score = subTemplate.score;
                    dialogue.id = subTemplate.subSectionID;
                    detailBean.dialogue.add(dialogue);
                }
            }

            progressTemplete.detail.add(detailBean);
        }

        return progressTemplete;
    }

    /**
     * Reports the sub-lesson exit with the ticket, exit type and section count. The TBL task id
     * and completed count are null when no task was reported.
     */
    public static void sendCourseTaskExitReport(String exitType) {
        JlglLog.logInfo(TAG, "[sendCourseTaskExitReport]");
        SubLessonReporter reporter = new SubLessonReporter();
        reporter.reportSubLessonExit(mcPcSubTaskTicket, null, null, exitType, String.valueOf(mSectionCount), mTblTaskTemplate == null ? null : mTblTaskTemplate.taskId,
                mTblTaskTemplate == null ? null : String.valueOf(mTblTaskTemplate.taskCompleteCount));
    }

    /**
     * Returns AppConfig.crashReportEnabled, which mode uses to choose dev or prod. The key is not
     * read.
     */
    public static boolean isDebug(String key) {

        JlglLog.logInfo(TAG, "[isDebug],isDebug:%s", AppConfig.crashReportEnabled);

        boolean isDebug = AppConfig.crashReportEnabled;
        return isDebug;
    }

    /**
     * Leaves with a null exit type. The reason is not read.
     */
    public static void goBack(String reason) {
        sendCourseTaskExitReport(null);
        mActivity.finish();
    }

    public static String getGameId(String key) {
        JlglLog.logInfo(TAG, "sub resource Id:%s", mId);
        return mId;
    }

    /**
     * Returns the current baby's avatar, or an empty string when there is none.
     */
    public static String getHeadPortrait(String key) {
        String curBabyAva = UserManager.getInstance().getCurrentBabyAvatar();

        JlglLog.logInfo(TAG, "[getHeadPortrait],curBabyAva:%s", curBabyAva);

        if (TextUtils.isEmpty(curBabyAva)) {
            return "";
        }

        return curBabyAva;
    }

    /**
     * Switches the window background to black on the UI thread, where window changes must run. It
     * is ignored when no activity is live.
     */
    public static void changeWidnwoBgColor(String msg) {
        JlglLog.logInfo(TAG, "[changeWidnwoBgColor],msg:%s", msg);
        if (null != mActivity) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.getWindow().setBackgroundDrawable(mActivity.getResources().getDrawable(R.color.black));
                    JlglLog.logInfo(TAG, "[changeWidnwoBgColor],setBackgroundColor");
                }
            });
        }
    }


    /**
     * Stops the loading sound and logs the view-success event once the game has loaded.
     */
    public static void onLoadEnd(String msg) {
        JlglLog.logInfo(TAG, "[onLoadEnd]");

        if (null != mSimpleMediaPlayer) {
            mSimpleMediaPlayer.stop();
        }

        reportSubLessonViewSuccess();
    }

    /**
     * Needs a successful request. Returns the game-side tips from the response as JSON.
     */
    public static String getTips(String key) {
        JlglLog.logInfo(TAG, "[getTips]");
        return JsonUtil.toJson(mGameTemplete.data.tips.cocosTips);
    }

    /**
     * Logs Sub Lesson View Success with the sub id (suffixed for SUPER and SC), the sub type and
     * the unit. The flag is set before the sub check, so a ticket without a sub also blocks later
     * attempts.
     */
    private static void reportSubLessonViewSuccess() {

        JlglLog.logInfo(TAG, "[reportSubLessonViewSuccess]");
        if (reportViewSuccessed) return;

        if (null == mcPcSubTaskTicket) return;

        reportViewSuccessed = true;

        Map<String, Object> data = new HashMap<>();

        Lessons.SubsBean subsBean = mcPcSubTaskTicket.getSub();

        if (null == subsBean) return;

        String subId = subsBean._id;

        data.put("ID", "SUPER".equals(mcPcSubTaskTicket.type) || "SC".equals(mcPcSubTaskTicket.type) ? EventUtils.addSubSuffix(subId) : subId);

        data.put("Type", subsBean.typ);

        data.put("Unit", EventUtils.orNA(mcPcSubTaskTicket.getLesson().unit));

        AmplitudeTracker.getInstance().logEventWithProperties("Sub Lesson View Success", data);
    }


    /**
     * Forwards a game event with its JSON properties unchanged to the tracker.
     */
    public static void onEvent(String eventNmae, String params) {

        JlglLog.logInfo(TAG, "[onEvent],eventType:%s,eventProperties:%s", eventNmae, params);

        AmplitudeTracker.getInstance().logEventWithJson(eventNmae, params);
    }

    public static void hideDownloadView(String key) {
        JlglLog.logInfo(TAG, "[hideDownloadView]");

        dismissPop();
    }

    /**
     * Dismisses the download dialog only when the dialog and its view both exist.
     */
    public static void dismissPop() {
        if (mDownloadPopDialog != null && mDownloadPopDialog.gameResView != null) {
            if (null != mDownloadPopDialog) {

                mDownloadPopDialog.dismiss();

            }
        }
    }


    /**
     * native_loading plays the bundled loading sound, and download_fail broadcasts
     * ACTION_DOWNLOAD_FAIL. Any other key, such as entrance_test_loading from onLoading, is passed
     * by name to the media player.
     */
    public static void playAudio(final String key) {
        switch (key) {
            case "native_loading": {
                mSimpleMediaPlayer.startRawFile(R.raw.native_loading);
                break;
            }
            case "download_fail": {
                Intent intent = new Intent("ACTION_DOWNLOAD_FAIL");
                MyApplication.getInstance().sendBroadcast(intent);
                break;
            }
            default: {
                mSimpleMediaPlayer.startRawFile(key);
            }
        }
    }


    /**
     * Game types whose section results are not stored locally. They still go into the progress
     * upload.
     */
    private static boolean dontRecord() {
        return "practicechoose".equals(mType)

                || "practicetalk".equals(mType)

                || "assessment".equals(mType)

                || "unitpractice".equals(mType)

                || "unittest".equals(mType);

    }


    /**
     * Calls the game's onRecordFinish on the GL thread, where script evaluation has to run. The AI
     * variant below does the same with onRecordFinishForAI.
     */
    private static void onRecordFinish() {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("onRecordFinish()");
            }
        });
    }

    private static void onRecordFinishForAI() {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("onRecordFinishForAI()");
            }
        });
    }

    /**
     * Checks the audio recording permission. Once the check calls back, it tells the game to query
     * the result. The list passed to the callback is not read.
     */
    public static void judgeIfHasRecordPermission(String text) {
        PermissionUtilsKt.checkPermission(mActivity, mActivity, Manifest.permission.RECORD_AUDIO, new Action() {
            @Override
            public void onAction(Object o) {
                onPermissionResult((List<String>) o);
            }

            public void onPermissionResult(List<String> list) {
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("onGetRecordPermissionResult()");
                    }
                });
            }
        }, null);
    }

    /**
     * Starts an AI chat recording named chatBot plus the current milliseconds, so each recording
     * gets a new name. This overload also sets the current section from the JSON, and returns if
     * the JSON fails to parse.
     */
    public static void startRecordingForAI(String text) throws Exception {
        GameSectionJsonTemplete gameSectionJsonTemplete = JsonUtil.fromJson(text, GameSectionJsonTemplete.class);
        if (null == gameSectionJsonTemplete) {
            return;
        }
        mSectionID = gameSectionJsonTemplete.sectionID;

        String filename = "chatBot" + System.currentTimeMillis();
        JlglLog.logInfo(TAG, "[startRecordingForAI],name=%s ,json=%s", filename, text);
        mAsrWrapper.startAsr(filename);

    }

    public static void startRecordingForAI() throws Exception {
        String filename = "chatBot" + System.currentTimeMillis();
        JlglLog.logInfo(TAG, "[startRecordingForAI],name=%s", filename);
        mAsrWrapper.startAsr(filename);

    }


    /**
     * mNeedSend is set before stopping, so the final ASR result is forwarded. The game is then
     * told that recording finished.
     */
    public static void stopRecordingForAI(String filename) {
        JlglLog.logInfo(TAG, "[startRecordingForAI]");
        mNeedSend = true;
        mAsrWrapper.stopAsr();
        onRecordFinishForAI();
    }

    /**
     * Stops the recognizer without forwarding its result.
     */
    public static void cancelRecordingForAI(String filename) {
        mNeedSend = false;
        mAsrWrapper.stopAsr();
    }

    /**
     * Uploads the latest ASR wave, if there is one, under the current section id. On success the
     * sub-section's url is set and its JSON is saved again under the same id. The other upload
     * callbacks do nothing.
     */
    private static void uploadAsrRecord(final SubSectionTemplate templete) {

        String wavePath = mAsrWrapper.getWavePath();

        if (TextUtils.isEmpty(wavePath)) {
            return;
        }
        QiniuUploader qiniuUploader = new QiniuUploader();

        qiniuUploader.uploadWithExtra(5, wavePath, mSectionID, new QiniuUploader.UploadCallback() {
            @Override
            public void onSucceed(String url, String sectionID) {
                templete.url = url;
                saveSubRecord(templete, JsonUtil.toJson(templete));
            }

            @Override
            public void onSucceed(String url) {

            }

            @Override
            public void onFailed() {

            }

            @Override
            public void onProgress(int progress) {

            }
        });

    }

    // Escapes a value for use inside a double-quoted JavaScript string literal
    private static String escapeForJs(String value) {
        // Null stays null, which string concatenation then prints as the word null.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added for quotes and line breaks are
        // not doubled again. For example, the input a"b becomes a\"b.
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
    }


    /**
     * Replaces the set if it was unsubscribed, so later additions are not cancelled at once.
     */
    public CompositeSubscription getSubscriptions() {
        mSubscriptions = RxUtils.getOrCreateCompositeSubscription(mSubscriptions);
        return mSubscriptions;
    }


    /**
     * Order matters. The presenter and mActivity are set first for the static methods that use
     * them. Static maps and counters are cleared because they survive from an earlier screen.
     * handleIntent runs before doRequest, which needs mId, and mLoadingType is chosen before the
     * request builds the download dialog.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        JlglLog.logInfo(TAG, "{NativeGameActivity},[onCreate]");
        super.onCreate(savedInstanceState);
        mPresenter = new NativeGamePresenter(this);
        mActivity = this;
        mPbCallBack = mDefaultPbCallBack;
        mStaticSubscriptions = RxUtils.getOrCreateCompositeSubscription(mStaticSubscriptions);
        mSectionScoreMap.clear();
        mSectionDetails.clear();
        mSectionCount = 0;
        addEventObserver();
        handleIntent();
        addHomeKeyWatcher();
        mSimpleMediaPlayer = new SimpleMediaPlayer();
        mChiShenRecorder = new VoiceEvaluationWrapper(MyApplication.getInstance());
        mChiShenRecorder.setCallBack(this);
        initAsr();

        mLoadingType = new Random().nextInt(3);

        doRequest();

        registerScreenShot();
    }


    /**
     * Builds the AI chat recognizer. Its result callback drops results while finishing, when no
     * result was asked for, or for volume-only updates. Otherwise it sends the recognized text and
     * the amplitude error to the game.
     */
    private void initAsr() {
        mAsrWrapper = new AsrWrapper();

        mAsrWrapper.setOverTime(true);
        mAsrWrapper.setCallBack(new VoiceEvaluationWrapper.CallBack() {
            @Override
            public void onRun(String content) {
                JlglLog.logDebug(TAG, "[onAsrStopped]");
                if (isFinishing()) return;

                if (!mNeedSend) return;

                RecordTemplete recordTemplete = JsonUtil.fromJson(content, RecordTemplete.class);
                if (recordTemplete.isVolumeCallBack())
                    return;
                JlglLog.logDebug(TAG, "asr result:%s", content);

                String msg = recordTemplete.getRefTextString();
                String amplitude = recordTemplete.getAmplitudeError();

                sendAnswer(msg, amplitude);
            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onData(byte[] cache, int length) {

            }

            @Override
            public void onStopped() {

            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onInitFailed() {

            }
        });
    }

    /**
     * Calls the game's sendAnswer on the GL thread with both values escaped as script strings. For
     * example, msg hi and amplitude ok become sendAnswer("hi","ok").
     */
    private void sendAnswer(final String msg, final String amplitude) {
        JlglLog.logDebug(TAG, "[sendAnswer] msg=%s", msg);
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String eval = "sendAnswer(\"" + escapeForJs(msg) + "\"," + "\"" + escapeForJs(amplitude) + "\")";
                Cocos2dxJavascriptJavaBridge.evalString(eval);
            }
        });
    }

    private void sendError(final String msg) {
        JlglLog.logDebug(TAG, "[recordError]");
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String eval = "onMultyTalkingSceneError(\"录音失败！\")";
                Cocos2dxJavascriptJavaBridge.evalString(eval);
            }
        });
    }

    private ScreenShotMonitor ssReceiver;

    /**
     * Watches for screenshots and shows a preview through the handler. The preview is created on
     * first use and released in onDestroy.
     */
    private void registerScreenShot() {
        ssReceiver = new ScreenShotMonitor(this);
        ssReceiver.setListener(new ScreenShotMonitor.ScreenShotCallback() {
            @Override
            public void onScreenShot(final String path) {
                mChishenHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ssm == null) {
                            ssm = new ScreenShotPreview(NativeGameActivity.this);
                        }
                        ssm.show(path);
                    }
                });
            }
        });
        ssReceiver.startObserving();
    }

    /**
     * Subscribes to app events. An event of type 4136 starts loading and rendering; other types
     * are only logged, and errors are logged too.
     */
    private void addEventObserver() {
        getSubscriptions().add(
                EventBus.getInstance().toObservable(Event.class)
                        .subscribe(new Action1() {
                            @Override
                            public void call(Object o) {
                                onLoginEvent((Event) o);
                            }

                            public void onLoginEvent(Event event) {
                                JlglLog.logInfo(TAG, "login received, gameEvent = %s", event);
                                if (event.type == 4136) {
                                    startShowGame();
                                }
                            }
                        }, new Action1() {
                            @Override
                            public void call(Object o) {
                                onLoginEventError((Throwable) o);
                            }

                            public void onLoginEventError(Throwable throwable) {
                                JlglLog.logErrorWithThrowable(TAG, "error", throwable);
                            }
                        })
        );
    }

    /**
     * On an io thread, reloads the stored section rows for the current baby and sub into the score
     * and detail maps, and parses each sub-record's JSON back into subs. It sets the resume
     * section to the first row's section. showGame then runs on the main thread whether loading
     * succeeded or failed. A ticket without a sub loads nothing.
     */
    private void startShowGame() {
        Subscription subscription = Observable.just(true)
                .observeOn(Schedulers.io())
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return loadSectionRecords((Boolean) o);
                    }

                    public Boolean loadSectionRecords(Boolean aBoolean) {

                        JlglLog.logInfo(TAG, "[startShowGame] call");
                        Lessons.SubsBean subsBean = mcPcSubTaskTicket.getSub();

                        if (null == subsBean) return false;

                        List<BabyNativeGameRecord> records = DatabaseManager.getInstance().getNativeGameRecords(UserManager.getInstance().getCurrentBabyId(), subsBean._id);

                        if (null != records && records.size() > 0) {
                            targetSectionID = records.get(0).getSectionId();
                            for (BabyNativeGameRecord r : records) {
                                SectionCompleteTemplete t = new SectionCompleteTemplete();
                                t.realScore = r.getRealScore();
                                t.sectionID = r.getSectionId();
                                t.result = r.getScore();
                                t.content = r.getContent();
                                t.skill = r.getSkill();
                                t.url = r.getUrl();

                                List<BabyNativeGameSubRecord> subRecords = r.getSubRecords();
                                if (null != subRecords && subRecords.size() > 0) {
                                    t.subs = new ArrayList<>();
                                    for (BabyNativeGameSubRecord babyNativeGameSubRecord : subRecords) {
                                        SubSectionTemplate subSectionTemplate = JsonUtil.fromJson(babyNativeGameSubRecord.getContent(), SubSectionTemplate.class);
                                        if (null != subSectionTemplate) {
                                            t.subs.add(subSectionTemplate);
                                        }
                                    }
                                }

                                mSectionScoreMap.put(r.getSectionId(), t);

                                List<BabyNativeGame> nativeGames = r.getDetails();

                                if (null != nativeGames && nativeGames.size() > 0) {
                                    List<RecordTemplete.Details> details = new ArrayList<>();
                                    for (BabyNativeGame n : nativeGames) {
                                        RecordTemplete.Details detail = new RecordTemplete.Details();
                                        detail.charX = n.getCharX();
                                        detail.score = n.getScore();
                                        details.add(detail);
                                    }
                                    mSectionDetails.put(r.getSectionId(), details);
                                }

                            }
                        }

                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onRecordsLoaded((Boolean) o);
                    }

                    public void onRecordsLoaded(Boolean result) {
                        showGame();
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        onRecordsLoadFailed((Throwable) o);
                    }

                    public void onRecordsLoadFailed(Throwable throwable) {
                        showGame();
                    }
                });

        getSubscriptions().add(subscription);
    }

    /**
     * Points the game path at the download view's save folder before super.startRenderGame() runs.
     * It needs the download dialog and its view.
     */
    private void showGame() {
        mGamePath = mDownloadPopDialog.gameResView.getSaveFileDir().getAbsolutePath();
        JlglLog.logInfo(TAG, "{NativeGameActivity},[showGame],mGamePath:%s", mGamePath);
        JlglLog.logInfo(TAG, "{NativeGameActivity},[startRenderGame],start");
        super.startRenderGame();
        JlglLog.logInfo(TAG, "{NativeGameActivity},[startRenderGame],end");
    }


    /**
     * The dialog is created once per screen and reused. Game type, system UI and the back listener are
     * applied again on every call.
     */
    public GameResDownloadDialog getDownloadPopDialog() {
        JlglLog.logInfo(TAG, "[getDownloadPopDialog] start,isNeedUpdate:%s", isNeedUpdate());
        if (mDownloadPopDialog == null) {
            mDownloadPopDialog = new GameResDownloadDialog(this, getDownloadPopDialogStyle(), mLoadingType);
            mDownloadPopDialog.setProgressBackground(Color.parseColor("#1A000000"));
        }

        mDownloadPopDialog.setGameType(mType);
        JlglLog.logInfo(TAG, "[getDownloadPopDialog] after updateBg mType:%s", mType);

        mDownloadPopDialog.hideSystemUi();
        mDownloadPopDialog.setBackListener(this);
        JlglLog.logInfo(TAG, "[getDownloadPopDialog] mDownloadPopDialog:%s", mDownloadPopDialog);
        return mDownloadPopDialog;
    }


    /**
     * Configures the download view with the package URL, tips, listener and ticket, then starts
     * preparing. isNeedUpdate tells the view whether the cached package is stale.
     * getDownloadPopDialog must have run first.
     */
    public void startDownload() {

        JlglLog.logDebug(TAG, "[startDownload]");
        NativeDownloadGameResView nativeDownloadGameResView = (NativeDownloadGameResView) mDownloadPopDialog.gameResView;
        nativeDownloadGameResView.setLoadingListener(this);
        nativeDownloadGameResView.setType(InteractLessonTypeEnum.MC_PHONICS.code);
        nativeDownloadGameResView.updateUIOnlyShowProgress();
        ArrayList<String> list = new ArrayList<>();
        list.add(mUrl);
        nativeDownloadGameResView.setData(list);

        if (null != mGameTemplete) {
            if (mGameTemplete.hasNativeTips()) {
                nativeDownloadGameResView.showTips(mGameTemplete.data.tips.nativeTips);
            }
        }
        nativeDownloadGameResView.setCallBack(this);
        nativeDownloadGameResView.setMcPcSubTaskTicket(mcPcSubTaskTicket);
        nativeDownloadGameResView.prepareStartGame(isNeedUpdate());
    }

    /**
     * Fixed answers to the download view: never stopped, course paid, fragment visible.
     */
    @Override
    public boolean hasStop() {
        return false;
    }

    @Override
    public boolean hasCoursePay() {
        return true;
    }

    /**
     * Called when the download cannot continue. It broadcasts the failure and goes back.
     */
    @Override
    public void enableInnerContainer() {
        playAudio("download_fail");
        onBackBtnPress();
    }

    @Override
    public boolean isInteractCourseFragmentVisible() {
        return true;
    }


    /**
     * Plays the loading sound once, on the first progress above zero. ENTRANCE tickets get their
     * own sound, and nothing happens without a ticket.
     */
    @Override
    public void onLoading(float progress) {

        JlglLog.logDebug(TAG, "[onLoading]");

        if (null == mcPcSubTaskTicket) return;

        if (progress > 0) {
            if (!hasPlayedLoadingAudio) {
                playAudio("ENTRANCE".equals(mcPcSubTaskTicket.type) ? "entrance_test_loading" : "native_loading");
                hasPlayedLoadingAudio = true;
            }
        }
    }

    private boolean hasPlayedLoadingAudio = false;


    @Override
    protected void onStart() {
        super.onStart();
        JlglLog.logInfo(TAG, "onStart...");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        JlglLog.logInfo(TAG, "onWindowFocusChanged,hasFocus:%s", hasFocus);
    }

    /**
     * The first resume after onCreate is skipped, so only later resumes tell the game to continue.
     */
    @Override
    protected void onResume() {
        super.onResume();
        JlglLog.logInfo(TAG, "[onResume]");
        mPresenter.resumePlayRecord();
        if (mHasInit) {
            resumeGame();
        }
        mHasInit = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        JlglLog.logInfo(TAG, "onPause...");
        mPresenter.pausePlayRecord();
    }

    @Override
    protected void onStop() {
        super.onStop();
        JlglLog.logInfo(TAG, "onStop...");
    }

    /**
     * Starts watching the home key; onDestroy stops the watcher.
     */
    public void addHomeKeyWatcher() {
        mHomeKeyWatcher = new HomeKeyWatcher(this);
        mHomeKeyWatcher.setHomeListener(this);
        mHomeKeyWatcher.startWatch();
    }

    public void stopHomeKeyWatcher() {
        if (null != mHomeKeyWatcher) {
            mHomeKeyWatcher.stopWatch();
        }
    }

    /**
     * A request error is logged and reported to the user, and the activity closes, since no
     * download dialog is shown in that case.
     */
    protected void doRequest() {
        JlglLog.logInfo(TAG, "[doRequest],start");
        getSubscriptions().add(ApiClient.getInstance()
                .getApiService()
                .getNativeGame(mId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GameTemplete>() {
                    @Override
                    public void onCompleted() {
                        JlglLog.logInfo(TAG, "[doRequest],onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        JlglLog.logErrorWithThrowable(TAG, "fail to request native game[%s]", e, mId);
                        SystemMsgService.showMessageResId(R.string.network_error_tips);
                        finish();
                    }

                    @Override
                    public void onNext(GameTemplete gameTemplete) {
                        JlglLog.logInfo(TAG, "[doRequest],onNext,nativetips:%s", null != gameTemplete && gameTemplete.hasNativeTips() ? gameTemplete.data.tips.nativeTips.get(0) : null);
                        // Stored before getPackageSuccess, so startDownload can show the
                        // response's tips.
                        mGameTemplete = gameTemplete;
                        getPackageSuccess(gameTemplete);
                    }
                }));
    }

    /**
     * Uses the first package URL when the response lists any, then shows the dialog and derives
     * packageName. It fills the download view with the package name and lesson unit, then starts
     * the download. A null response or null data stops here.
     */
    protected void getPackageSuccess(GameTemplete json) {
        JlglLog.logInfo(TAG, "[getPackageSuccess]");
        if (null == json || null == json.data) return;
        for (String url : json.data.packages) {
            JlglLog.logInfo(TAG, "[getPackageSuccess],url:%s", url);
        }

        JlglLog.logInfo(TAG, "[getPackageSuccess],before show");

        ArrayList<String> urls = json.data.packages;
        if (!CollectionUtils.isEmpty(urls)) {
            mUrl = urls.get(0);
        }

        JlglLog.logInfo(TAG, "[getPackageSuccess],end show");

        getDownloadPopDialog().show();

        if (!TextUtils.isEmpty(mUrl)) {
            // Takes the text between the last slash and the last dot. For example, a URL ending in
            // /lesson1.zip gives lesson1.
            packageName = mUrl.substring(mUrl.lastIndexOf("/") + 1, mUrl.lastIndexOf("."));
        }

        if (mDownloadPopDialog.gameResView != null) {
            String unit = "";
            if (mcPcSubTaskTicket != null && mcPcSubTaskTicket.getLesson() != null && !TextUtils.isEmpty(mcPcSubTaskTicket.getLesson().unit)) {
                unit = mcPcSubTaskTicket.getLesson().unit;
            }

            mDownloadPopDialog.gameResView.initData(packageName, packageName, packageName, unit);
        }

        checkPermissionResult(true, json);
    }

    /**
     * When result is true, deletes a stale package if the URL changed and starts the download if
     * there is a URL. Otherwise it shows a message and goes back. The URL is stored last, so
     * isNeedUpdate inside startDownload still compares against the previous URL.
     */
    private void checkPermissionResult(boolean result, final GameTemplete json) {
        if (result) {
            checkPackageIfUpdate(json);
            if (!TextUtils.isEmpty(mUrl)) {
                startDownload();
            }
        } else {
            SystemMsgService.showMessage("必须拥有存储权限才能学习课程哦～");
            onBackBtnPress();
        }
        PreferenceHelper.putStringAsync(BASE_PACKAGE_DOWNLOAD_URL, mUrl);
    }

    /**
     * When the URL differs from the stored one, deletes the previously downloaded package file.
     */
    private void checkPackageIfUpdate(GameTemplete json) {
        JlglLog.logInfo(TAG, "[checkPackageIfUpdate],mUrl:%s", mUrl);
        if (TextUtils.isEmpty(mUrl)) return;
        if (isNeedUpdate()) {
            JlglLog.logInfo(TAG, "[checkPackageIfUpdate],start update");
            File downloadSaveFile = getDownloadPopDialog().gameResView.getDownloadSaveFile();
            File saveFileDir = getDownloadPopDialog().gameResView.getSaveFileDir();

            if (downloadSaveFile.exists()) {
                FileUtils.deleteFile(downloadSaveFile.getAbsolutePath());
            }

            JlglLog.logInfo(TAG, "game package has update,downloadSaveFile:%s,saveFileDir:%s", downloadSaveFile, saveFileDir);

            JlglLog.logInfo(TAG, "mUrl:,%s,key:%s,packageName:%s", mUrl, BASE_PACKAGE_DOWNLOAD_URL, packageName);
        }
    }

    /**
     * mUrl may be null here. A URL that differs from the last stored one means the cached
     * package is stale.
     */
    public boolean isNeedUpdate() {
        String lastDownloadUrl = PreferenceHelper.getString(BASE_PACKAGE_DOWNLOAD_URL, "");
        JlglLog.logInfo(TAG, "lastDownloadUrl:%s,mUrl:%s", lastDownloadUrl, mUrl);
        // For example, a stored a with a current b returns true, and equal values return false.
        return !TextUtils.equals(mUrl, lastDownloadUrl);
    }

    /**
     * Reads the launch extras: rid, id, the ticket, typ and url. With no intent these fields keep
     * their values.
     */
    private void handleIntent() {
        if (null == getIntent()) return;
        mId = getIntent().getStringExtra("rid");
        mLessonID = getIntent().getStringExtra("id");
        mcPcSubTaskTicket = (McPcSubTaskTicket) getIntent().getSerializableExtra("mc_pc_sub_task_ticket");
        mType = getIntent().getStringExtra("typ");
        mUrl = getIntent().getStringExtra("url");
        JlglLog.logInfo(TAG, "[handleIntent],mId:%s,mLessonID:%s,mcPcSubTaskTicket:%s,mType:%s,mUrl:%s", mId, mLessonID, mcPcSubTaskTicket, mType, mUrl);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    private void addScreenStateWatcher() {
        mScreenStateWatcher = new ScreenStateWatcher(this);
        mScreenStateWatcher.setScreenListener(this);
        mScreenStateWatcher.startWatch();
    }

    private void stopScreenStateWatcher() {
        if (null != mScreenStateWatcher) {
            mScreenStateWatcher.stopWatch();
        }
    }


    /**
     * Tells the game on its GL thread that playback of the recording has ended.
     */
    public void onPlayRecordComplete() {

        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String eval = "onNewPlayRecordResultEnd()";
                Cocos2dxJavascriptJavaBridge.evalString(eval);
            }
        });

    }

    /**
     * AI chat counterpart of onPlayRecordComplete, calling the game's ForAI function on the GL
     * thread.
     */
    public void onPlayRecordCompleteForAI() {

        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String eval = "onNewPlayRecordResultEndForAI()";
                Cocos2dxJavascriptJavaBridge.evalString(eval);
            }
        });

    }

    private ScreenShotPreview ssm;


    /**
     * Uploads the finished recording, and the result arrives in onSucceed(url, sectionID). The
     * upload is skipped when no recording path or section is set.
     */
    @Override
    public void onStopped() {
        if (!TextUtils.isEmpty(mRecordFilePath) && !TextUtils.isEmpty(mSectionID)) {
            QiniuUploader qiniuUploader = new QiniuUploader();
            qiniuUploader.uploadWithExtra(5, mChiShenRecorder.getWavePath(), mSectionID, this);
        }
    }

    @Override
    public void onData(byte[] cache, int length) {

    }

    @Override
    public void onInitFailed() {

    }

    @Override
    public void onStarted() {

    }


    /**
     * Passes the recorder error to the handler as MSG_EVLUATE_FAILED.
     */
    @Override
    public void onError(String error) {

        JlglLog.logInfo(TAG, "[recordError] result: %s", error);

        if (null != mChishenHandler) {
            Message msg = mChishenHandler.obtainMessage(MSG_EVLUATE_FAILED);
            msg.obj = error;
            mChishenHandler.sendMessage(msg);
        }
    }

    /**
     * Queues the evaluation result for processChiShenResult on the handler's thread. Results are
     * ignored while the activity is finishing.
     */
    @Override
    public void onRun(String content) {
        if (isFinishing()) return;
        Message msg = mChishenHandler.obtainMessage(MSG_PORCRESS_CHISHEN_RESULT);
        msg.obj = content;
        mChishenHandler.sendMessage(msg);
    }


    /**
     * Parses an evaluation result and ignores volume updates. On success it keeps the processed
     * score, offset and details for the section. A result with wavetime 0 pauses the game and
     * shows the record permission dialog instead of sending a score. Error results go to the game
     * through onRecordFailed. Exceptions are logged.
     */
    private void processChiShenResult(final String content) {
        JlglLog.logInfo(TAG, "[processChiShenResult]");

        try {
            RecordTemplete recordTemplete = JsonUtil.fromJson(content, RecordTemplete.class);

            if (recordTemplete.isVolumeCallBack()) {
                return;
            }


            JlglLog.logDebug(TAG, "result:%s", content);
            if (!recordTemplete.isErrorResult()) {
                mScore = recordTemplete.result.overall;

                mScore = recordTemplete.processScore(mScore);

                // For example, a raw 70 processed to 80 gives an offset of 10, which the next
                // section completion subtracts.
                mScoreOffset = mScore - recordTemplete.result.overall;

                List<RecordTemplete.Details> details = recordTemplete.result.details;

                if (null != details) {
                    details = recordTemplete.processDetails(mScoreOffset, details);

                    mSectionDetails.put(mSectionID, details);
                }

                JlglLog.logInfo(TAG, "Score:, %s", mScore);

                if (0 != recordTemplete.result.wavetime) {
                    onRecordResult(mScore, recordTemplete.getAmplitudeStr());
                } else {
                    pauseGame();
                    getRecordPermissionDialog().show();
                }
            } else {
                String errorResult = recordTemplete.error;
                JlglLog.logInfo(TAG, "errorResult:, %s", errorResult);
                onRecordFailed(errorResult);
            }

            // Marks the ticket when the result says a default score was used.
            if (recordTemplete.amplitudeDefaultScore) {
                mcPcSubTaskTicket.defaultScore = true;
            }
        } catch (Exception e) {
            JlglLog.logError(TAG, e.toString());
        }
    }

    private void processFailedRecord(String record) {
    }

    /**
     * Logs a Dev Record Failed event holding the script call, then calls the game's onRecordFailed
     * with the escaped error on the GL thread.
     */
    private void onRecordFailed(final String error) {
        final String eval = "onRecordFailed(\"" + escapeForJs(error) + "\")";

        HashMap<String, Object> data = new HashMap<>();
        data.put("Result", eval);

        AmplitudeTracker.getInstance().logEventWithProperties("Dev Record Failed", data);

        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {

                Cocos2dxJavascriptJavaBridge.evalString(eval);
            }
        });
    }

    /**
     * Same pattern for scores. For example, score 85 and amplitude a1 call
     * onNewRecordResult(85,"a1").
     */
    private void onRecordResult(final int score, final String amplitude) {
        JlglLog.logDebug(TAG, "[onRecordResult] amplitude=%s", amplitude);
        final String eval = "onNewRecordResult(" + score + "," + "\"" + escapeForJs(amplitude) + "\")";

        HashMap<String, Object> data = new HashMap<>();
        data.put("Result", eval);
        AmplitudeTracker.getInstance().logEventWithProperties("Dev Record Result", data);
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(eval);
            }
        });
    }


    /**
     * Created once and reused, with this activity as its listener.
     */
    public RecordPermissionDialog getRecordPermissionDialog() {
        if (null == recordPermissionPopDialog) {
            recordPermissionPopDialog = new RecordPermissionDialog(this);
            recordPermissionPopDialog.setListener(this);
        }

        return recordPermissionPopDialog;
    }

    @Override
    public void onSucceed(String url) {
        JlglLog.logInfo(TAG, "onSucceed,url: %s", url);
    }

    /**
     * Stores the uploaded recording URL in the section's entry, creating the entry when the
     * section is new. The row is saved unless the type is in dontRecord.
     */
    @Override
    public void onSucceed(String url, String sectionID) {

        JlglLog.logInfo(TAG, "onSucceed,url: %s,sectionID:%s", url, sectionID);

        SectionCompleteTemplete sectionCompleteTemplete = mSectionScoreMap.get(sectionID);

        if (sectionCompleteTemplete == null) {
            SectionCompleteTemplete newTemplete = new SectionCompleteTemplete();
            newTemplete.sectionID = sectionID;
            newTemplete.url = url;
            mSectionScoreMap.put(sectionID, newTemplete);
            sectionCompleteTemplete = newTemplete;
        } else {
            sectionCompleteTemplete.sectionID = sectionID;
            sectionCompleteTemplete.url = url;
        }

        if (!dontRecord()) {
            saveRecord(sectionCompleteTemplete);
        }
    }

    @Override
    public void onFailed() {
        JlglLog.logInfo(TAG, "onFailed");
    }

    @Override
    public void onProgress(int progress) {
        JlglLog.logInfo(TAG, "onProgress, progress:%d", progress);
    }


    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        JlglLog.logInfo(TAG, "[onSaveInstanceState]");
    }

    @Override
    public void onSaveInstanceState(Bundle bundle, PersistableBundle persistableBundle) {
        super.onSaveInstanceState(bundle, persistableBundle);
        JlglLog.logInfo(TAG, "[onSaveInstanceState],PersistableBundle");
    }

    /**
     * The watchers stop before super.onDestroy. The recorder, handler queue, progress callback,
     * download dialog, player, both subscription sets, screenshot observer, preview and reward
     * dialog are then released, and mActivity is cleared.
     */
    @Override
    protected void onDestroy() {
        JlglLog.logInfo(TAG, "[onDestroy]");
        stopScreenStateWatcher();
        stopHomeKeyWatcher();
        super.onDestroy();
        JlglLog.logInfo(TAG, "[release]");
        if (mChiShenRecorder != null) {
            mChiShenRecorder.releaseRes();
            mChiShenRecorder.removeCallBack();
        }

        if (null != mActivity) {
            mActivity = null;
        }

        if (null != mChishenHandler) {
            mChishenHandler.removeCallbacksAndMessages(null);
        }

        if (null != mPbCallBack) {
            mPbCallBack = null;
        }

        if (null != mDownloadPopDialog) {
            mDownloadPopDialog.destroy();
            // its view no longer hears the downloads: the next screen builds its own
            mDownloadPopDialog = null;
        }

        if (null != mSimpleMediaPlayer) {
            mSimpleMediaPlayer.stop();
            mSimpleMediaPlayer.onDestroy();
        }

        RxUtils.unsubscribeQuietly(mSubscriptions);
        RxUtils.unsubscribeQuietly(mStaticSubscriptions);

        if (null != ssReceiver) {
            ssReceiver.stopObserving();
        }

        if (null != ssm) {
            ssm.release();
        }

        if (null != grd) {
            grd.dismiss();
        }

        JlglLog.logInfo(TAG, "[destroy finish]");
    }


    /**
     * Holds the activity weakly, so queued results do not keep it alive. dispatchMessage is
     * overridden, so once the activity is collected nothing runs, posted Runnables included.
     */
    static class RecordResultHandler extends Handler {

        private WeakReference<NativeGameActivity> activityRef;

        public RecordResultHandler(NativeGameActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            if (null != activityRef && null != activityRef.get()) {
                switch (msg.what) {
                    // Results are dropped while the activity is finishing.
                    case MSG_PORCRESS_CHISHEN_RESULT: {
                        if (activityRef.get().isFinishing()) return;
                        String content = (String) msg.obj;
                        JlglLog.logInfo(TAG, "dispatchMessage result: %s", content);
                        activityRef.get().processChiShenResult(content);
                    }
                    break;
                    case MSG_EVLUATE_FAILED: {
                        if (null != activityRef.get()) {
                            String errorMsg = (String) msg.obj;
                            activityRef.get().processFailedRecord(errorMsg);
                        }
                    }
                    break;
                    // Other messages, such as posted Runnables with what 0, go to normal dispatch.
                    default:
                        super.dispatchMessage(msg);
                        break;
                }
            }
        }

    }

    @Override
    public void onHomePressed() {

    }

    @Override
    public void onHomeLongPressed() {

    }

    @Override
    public void onScreenOn() {
        JlglLog.logInfo(TAG, "onScreenOn");
    }

    /**
     * Pausing and resuming the game are script calls made on the GL thread.
     */
    protected void pauseGame() {
        JlglLog.logInfo(TAG, "[pauseGame]");
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("pauseCocosGame()");
            }
        });
    }

    protected void resumeGame() {
        JlglLog.logInfo(TAG, "[resumeGame]");
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("resumeCocosGame()");
            }
        });
    }

    @Override
    public void onScreenOff() {
        JlglLog.logInfo(TAG, "onScreenOff");
    }

    private void doOnLeft() {
        if (mChiShenRecorder == null) return;

        JlglLog.logInfo(TAG, "doOnLeft,isRunning:%s", mChiShenRecorder.isRunning());

        if (mChiShenRecorder.isRunning()) {
            stopRecording("msg");
        }
    }

    @Override
    public void exitCurrentSubCourse() {
        JlglLog.logDebug(TAG, "[exitCurrentSubCourse]");
        playAudio("download_fail");

        onBackBtnPress();
    }

    @Override
    public void onBtnClick() {

    }

    @Override
    public void onBackBtnPress() {
        onBackPressed();
    }

    /**
     * Exit in the exit menu closes the screen, while resume and cancel continue the game.
     */
    @Override
    public void onExitClick() {
        finish();
    }

    @Override
    public void onResumeClick() {
        resumeGame();
    }

    @Override
    public void onCancel() {
        resumeGame();
    }

    public int getDownloadPopDialogStyle() {
        return 1003;
    }

    /**
     * While the download dialog exists but is hidden, back asks the game to show its mask instead
     * of leaving. Otherwise, including before the dialog exists and after onDestroy, back works as
     * usual.
     */
    @Override
    public void onBackPressed() {
        if (mDownloadPopDialog != null && !mDownloadPopDialog.isShowing()) {
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("showMask()");
                }
            });
        } else {
            super.onBackPressed();
        }
    }
}
