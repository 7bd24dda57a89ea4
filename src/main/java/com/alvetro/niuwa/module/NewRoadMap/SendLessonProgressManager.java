/*
 * Sends lesson and entrance-test progress to the server and reports the outcome through a
 * CallBack. sendProgress picks an endpoint from lessonType: SUPER, SINGLE and SC reports are first
 * converted to a SuperLessonProgress, any other type sends the ProgressTemplete itself, and
 * entrance tests go to the admission report endpoint. Every send serializes its payload to JSON,
 * runs the request on the io scheduler and delivers results on the Android main thread, adding its
 * subscription to a shared CompositeSubscription. All send methods share mReportCounter, which
 * allows one automatic resend after a failure before onSendProgressFail is called.
 */
package com.alvetro.niuwa.module.NewRoadMap;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.util.RxUtils;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.request.RequestBodies;
import com.alvetro.niuwa.logic.network.json.BaseTemplate;
import com.alvetro.niuwa.logic.network.json.DetailBeanTemplete;
import com.alvetro.niuwa.logic.network.json.EntranceTestProgress;
import com.alvetro.niuwa.logic.network.json.LessonProgressTemplate;
import com.alvetro.niuwa.logic.network.json.ProgressTemplete;
import com.alvetro.niuwa.logic.network.json.SuperLessonProgress;
import com.alvetro.niuwa.module.test.ui.entrancetest.EntranceTestTemplate;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;
import rx.schedulers.Schedulers;

public class SendLessonProgressManager {
    public static final String TAG = "SendLessonProgressManager";

    /**
     * Holds every request this manager starts, so they can be unsubscribed together by whoever
     * takes it from getSubscriptions.
     */
    private CompositeSubscription mSubscriptions = new CompositeSubscription();

    /**
     * Every callback site checks this for null first, so sending without a listener is allowed and
     * outcomes simply go unreported.
     */
    private CallBack mCallBack;

    // Counts send attempts; a failed send is retried only while this is at most 1.
    private int mReportCounter;

    /**
     * Must be set through setLessonType before sendProgress(ProgressTemplete), because a switch on
     * a null String throws NullPointerException; values other than SUPER, SINGLE and SC, compared
     * case-sensitively, fall to the default branch.
     */
    private String lessonType;

    /**
     * Passes the field through RxUtils.getOrCreateCompositeSubscription and stores what it
     * returns, so each send adds to whatever container that call yields rather than to the field
     * as first created.
     */
    public CompositeSubscription getSubscriptions() {
        this.mSubscriptions = RxUtils.getOrCreateCompositeSubscription(mSubscriptions);
        return this.mSubscriptions;
    }

    /**
     * SUPER and SC both end up on postScLessonProgress, SINGLE on postSingleLessonProgress, and
     * every other type on updateLessonProgress with the unconverted template.
     */
    public void sendProgress(final ProgressTemplete mProgress) {
        switch (lessonType) {
            case "SUPER":
                SuperLessonProgress progress = convertToSuperLessonProgress(mProgress);
                sendSuperProgress(progress);
                break;
            case "SINGLE":
                SuperLessonProgress slProgress = convertToSuperLessonProgress(mProgress);
                sendSingleProgress(slProgress);
                break;
            case "SC":
                SuperLessonProgress scSlProgress = convertToSuperLessonProgress(mProgress);
                sendScProgress(scSlProgress);
                break;
            default:
                // The nested detail of each entry is cleared in place, so the caller's own
                // ProgressTemplete is altered and this stripped object is what gets serialized, on
                // the first try and on a resend.
                if (mProgress.detail != null) {
                    for (DetailBeanTemplete d : mProgress.detail) {
                        d.detail = null;
                    }
                }
                setMcPhProgress(mProgress);
                break;
        }
    }

    /**
     * Entrance-test reports skip the lessonType switch, so they work even when no lesson type was
     * set; the server's answer comes back through onReceiveEntranceTestReport rather than
     * onSendProgressSuccess.
     */
    public void sendProgress(final EntranceTestProgress progress) {
        sendEntranceTestProgress(progress);
    }

    /**
     * A null or empty mProgress.detail gives empty units. Each entry's url is sent as the
     * section's audio.
     */
    private SuperLessonProgress convertToSuperLessonProgress(final ProgressTemplete mProgress) {
        // Field names differ between the two models: lid becomes lessonid and subtaskid becomes
        // sublessonid, while bid is copied as is.
        SuperLessonProgress progress = new SuperLessonProgress();
        progress.bid = mProgress.bid;
        progress.lessonid = mProgress.lid;
        progress.sublessonid = mProgress.subtaskid;
        List<SuperLessonProgress.Section> sections = new ArrayList<>();
        for (DetailBeanTemplete d: mProgress.detail != null ? mProgress.detail : new ArrayList<DetailBeanTemplete>()) {
            SuperLessonProgress.Section section = new SuperLessonProgress.Section();
            section.audio = d.url;
            section.realscore = d.realscore;
            section.sectionid = d.sectionid;
            section.score = d.score;
            section.content = d.content;
            section.skill = d.skill;
            // Unlike the default branch of sendProgress, the converted path keeps each entry's
            // nested detail.
            section.detail = d.detail;
            section.dialogue = d.dialogue;
            sections.add(section);
        }
        progress.units = sections;
        progress.lessonid = mProgress.lid;
        return progress;
    }

    /**
     * Retry flow shared by all five send methods: each attempt raises the counter, so a first
     * failure sees 1 and resends, the resend raises it to 2, and a second failure calls
     * onSendProgressFail. The field is never reset, so a later report on the same instance starts
     * at 2 or more and fails without a resend.
     */
    private void sendSingleProgress(final SuperLessonProgress progress) {
        mReportCounter++;
        getSubscriptions().add(ApiClient.getInstance().getApiService().postSingleLessonProgress(generateRequestBody(progress))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LessonProgressTemplate>() {
                    // Success is reported only from onNext, so a response that completes without
                    // emitting an item triggers no callback.
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        JlglLog.logErrorWithThrowable(TAG, "fail to send single lesson Progress", e);
                        if (mReportCounter <= 1) {
                            // The resend reuses the same progress object and adds a fresh
                            // subscription to the composite.
                            sendSingleProgress(progress);
                        } else {
                            if (mCallBack != null) {
                                mCallBack.onSendProgressFail();
                            }
                        }
                    }

                    @Override
                    public void onNext(LessonProgressTemplate lessonProgressTemplate) {
                        JlglLog.logInfo(TAG, "success to send single lesson Progress[%s]", lessonProgressTemplate);
                        if (mCallBack != null) {
                            mCallBack.onSendProgressSuccess(lessonProgressTemplate);
                        }
                    }
                }));
    }

    /**
     * SUPER reports go to the same postScLessonProgress endpoint as SC; only the log messages tell
     * this method and sendScProgress apart.
     */
    private void sendSuperProgress(final SuperLessonProgress progress) {
        mReportCounter++;
        getSubscriptions().add(ApiClient.getInstance().getApiService().postScLessonProgress(generateRequestBody(progress))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LessonProgressTemplate>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        JlglLog.logErrorWithThrowable(TAG, "fail to send super lesson Progress", e);
                        if (mReportCounter <= 1) {
                            sendSuperProgress(progress);
                        } else {
                            if (mCallBack != null) {
                                mCallBack.onSendProgressFail();
                            }
                        }
                    }

                    @Override
                    public void onNext(LessonProgressTemplate lessonProgressTemplate) {
                        JlglLog.logInfo(TAG, "success to send super progress");
                        if (mCallBack != null) {
                            mCallBack.onSendProgressSuccess(lessonProgressTemplate);
                        }
                    }
                }));
    }

    private void sendScProgress(final SuperLessonProgress progress) {
        mReportCounter++;
        getSubscriptions().add(ApiClient.getInstance().getApiService().postScLessonProgress(generateRequestBody(progress))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LessonProgressTemplate>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        JlglLog.logErrorWithThrowable(TAG, "fail to send SC lesson Progress", e);
                        if (mReportCounter <= 1) {
                            sendScProgress(progress);
                        } else {
                            if (mCallBack != null) {
                                mCallBack.onSendProgressFail();
                            }
                        }
                    }

                    @Override
                    public void onNext(LessonProgressTemplate lessonProgressTemplate) {
                        JlglLog.logInfo(TAG, "success to send SC progress");
                        if (mCallBack != null) {
                            mCallBack.onSendProgressSuccess(lessonProgressTemplate);
                        }
                    }
                }));
    }

    /**
     * Same retry pattern as the lesson sends, but the response is a BaseTemplate wrapper and only
     * its data part is handed on.
     */
    private void sendEntranceTestProgress(final EntranceTestProgress progress) {
        mReportCounter++;
        getSubscriptions().add(ApiClient.getInstance().getApiService().postAdmissionReport(generateRequestBody(progress))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseTemplate<EntranceTestTemplate>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        JlglLog.logErrorWithThrowable(TAG, "fail to send entrance test Progress", e);
                        if (mReportCounter <= 1) {
                            sendEntranceTestProgress(progress);
                        } else {
                            if (mCallBack != null) {
                                mCallBack.onSendProgressFail();
                            }
                        }
                    }

                    @Override
                    public void onNext(BaseTemplate<EntranceTestTemplate> entranceTestTemplate) {
                        // The success log sits inside the null check, so with no listener set a
                        // successful entrance report leaves no log line.
                        if (mCallBack != null) {
                            JlglLog.logInfo(TAG, "success to send entrance test progress[%s]", entranceTestTemplate.getData());
                            mCallBack.onReceiveEntranceTestReport(entranceTestTemplate.getData());
                        }
                    }
                }));
    }

    /**
     * Logs the full JSON payload before wrapping it, so the content of every attempt, resends
     * included, lands in the log.
     */
    private RequestBody generateRequestBody(Object obj) {
        String json = JsonUtil.toJson(obj);
        JlglLog.logInfo(TAG, "json = %s", json);
        return RequestBodies.createJsonBody(json);
    }

    /**
     * Posts the template itself to updateLessonProgress, without conversion, for any lessonType
     * other than SUPER, SINGLE or SC.
     */
    private void setMcPhProgress(final ProgressTemplete progressTemplete) {
        mReportCounter++;
        getSubscriptions().add(ApiClient.getInstance().getApiService().updateLessonProgress(generateRequestBody(progressTemplete))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LessonProgressTemplate>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        JlglLog.logErrorWithThrowable(TAG, "fail to send lesson Progress", e);
                        if (mReportCounter <= 1) {
                            setMcPhProgress(progressTemplete);
                        } else {
                            if (mCallBack != null) {
                                mCallBack.onSendProgressFail();
                            }
                        }
                    }

                    @Override
                    public void onNext(LessonProgressTemplate lessonProgressTemplate) {
                        JlglLog.logInfo(TAG, "success to send progress");
                        if (mCallBack != null) {
                            mCallBack.onSendProgressSuccess(lessonProgressTemplate);
                        }
                    }
                }));
    }

    public void setLessonType(String lessonType) {
        this.lessonType = lessonType;
    }

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * Every method is called on the Android main thread because each request observes on
     * AndroidSchedulers.mainThread(); onSendProgressFail comes only after the single resend has
     * also failed.
     */
    public interface CallBack {
        void onSendProgressSuccess(LessonProgressTemplate lessonProgressTemplate);

        void onSendProgressFail();

        void onReceiveEntranceTestReport(EntranceTestTemplate entranceTestTemplate);
    }
}
