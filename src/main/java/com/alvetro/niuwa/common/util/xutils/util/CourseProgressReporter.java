/*
 * Collects a learner's per-screen answers for one course subtask into a CourseProgressTemplate and
 * posts it to the unit-progress endpoint. The constructor fills the template's bid from
 * UserManager's current baby id, plus the given course and subtask ids. recordAnswer then appends
 * interaction or speak entries to the template's lists. loadUnitData serialises the whole template
 * to JSON, sends it on an IO thread, and reports the parsed UnitDataTemplate or the failure to the
 * registered ProgressCallback on the main thread.
 */
package com.alvetro.niuwa.common.util.xutils.util;

import android.content.Context;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.dialog.LoadingDialog;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.request.RequestBodies;
import com.alvetro.niuwa.logic.network.json.CourseProgressTemplate;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;

import okhttp3.RequestBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CourseProgressReporter {
    public static final String TAG = "k";

    /**
     * Optional listener; both the success and failure paths check it for null, so results are
     * dropped silently when none is set.
     */
    private ProgressCallback callback;
    /**
     * Request payload that every setter and record method writes into; answers pile up in its
     * lists, and nothing here clears them after a post, so a second loadUnitData sends them again.
     */
    private CourseProgressTemplate progressTemplate = new CourseProgressTemplate();
    private LoadingDialog helper;
    private Context context;
    /**
     * Owned by the caller; each request is added to it, so unsubscribing or clearing the composite
     * cancels an in-flight post along with its callbacks.
     */
    private rx.subscriptions.CompositeSubscription subscription;

    public interface ProgressCallback {
        void reportSuccess(UnitDataTemplate data);
        void reportFail();
    }

    /**
     * The baby id is read once, at construction; a later change of current baby is not picked up
     * unless setBid is called again.
     */
    public CourseProgressReporter(Context context, String courseId, String subtaskId, rx.subscriptions.CompositeSubscription subscription) {
        this.context = context;
        setBid(UserManager.getInstance().getCurrentBabyId());
        setCourseId(courseId);
        setSubtaskId(subtaskId);
        this.subscription = subscription;
    }

    public CourseProgressTemplate getProgressTemplate() {
        return progressTemplate;
    }

    /**
     * Replaces the whole payload, including its ids and answer lists; setBid, setCourseId and
     * setSubtaskId write to whichever template is current, so call them after this.
     */
    public void setProgressTemplate(CourseProgressTemplate progressTemplate) {
        this.progressTemplate = progressTemplate;
    }

    public void loadUnitData() {
        // When hasCourseIDAndSubID is false, it returns without sending a request or firing a
        // callback.
        if (!progressTemplate.hasCourseIDAndSubID()) {
            return;
        }
        // Without a composite there is nowhere to register the request, so nothing is sent and no
        // callback fires.
        if (subscription == null) {
            return;
        }
        // Network work and unsubscription run on the IO scheduler, while onNext and onError arrive
        // on the Android main thread, so the callback may touch views.
        subscription.add(ApiClient.getInstance().getApiService().postUnitProgress(buildRequestBody(progressTemplate))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onNext(Object o) {
                        // The raw Subscriber receives Object, and the response is cast to
                        // UnitDataTemplate before it goes to reportSuccess.
                        handleUnitData((UnitDataTemplate) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.reportFail();
                        }
                    }

                    public void handleUnitData(UnitDataTemplate data) {
                        if (callback != null) {
                            callback.reportSuccess(data);
                        }
                    }
                }));
    }

    /**
     * Lazily creates one LoadingDialog bound to the constructor's context and returns that same
     * instance on later calls.
     */
    public LoadingDialog getHelper() {
        if (helper == null) {
            helper = new LoadingDialog(context);
        }
        return helper;
    }

    /**
     * Logs the full JSON payload at info level under TAG before wrapping it as a JSON request
     * body.
     */
    private RequestBody buildRequestBody(CourseProgressTemplate template) {
        String json = JsonUtil.toJson(template);
        JlglLog.logInfo(TAG, "json = %s", json);
        return RequestBodies.createJsonBody(json);
    }

    public void setBid(String bid) {
        progressTemplate.bid = bid;
    }

    public void setCourseId(String courseId) {
        progressTemplate.courseid = courseId;
    }

    public void setSubtaskId(String subtaskId) {
        progressTemplate.subtaskid = subtaskId;
    }

    /**
     * Dispatches by type: drag and tap become interaction records, speak becomes a speak record,
     * and any other type is ignored. A null type throws NullPointerException. Example:
     * recordAnswer("tap", "btn3", null, "1") appends an interaction with _id btn3 and score 1,
     * ignoring imgUrl.
     */
    public void recordAnswer(String type, String tagOrscreenId, String imgUrl, String score) {
        if (type.equals("drag") || type.equals("tap")) {
            addInteractionRecord(tagOrscreenId, score);
        } else if (type.equals("speak")){
            addSpeakRecord(tagOrscreenId, imgUrl, score);
        }
    }

    /**
     * Speak scores are kept as the given string, unparsed, together with the screen id and image
     * url.
     */
    private void addSpeakRecord(String screenId, String imgUrl, String score) {
        CourseProgressTemplate.SpeakModel speakModel = new CourseProgressTemplate.SpeakModel();
        speakModel._id = screenId;
        speakModel.url = imgUrl;
        speakModel.score = score;
        progressTemplate.speakurl.add(speakModel);
        JlglLog.logInfo(TAG, "speakModel = %s", speakModel);
    }

    private void addInteractionRecord(String actionTag, String score) {
        CourseProgressTemplate.InteractionModel interactionModel = new CourseProgressTemplate.InteractionModel();
        interactionModel._id = actionTag;
        // Interaction scores are stored as int, so score must be a decimal integer string such as
        // "2"; anything else makes parseInt throw NumberFormatException and nothing is appended.
        interactionModel.score = Integer.parseInt(score);
        progressTemplate.interaction.add(interactionModel);
        JlglLog.logInfo(TAG, "interactionModel = %s", interactionModel);
    }

    public void setCallback(ProgressCallback callback) {
        this.callback = callback;
    }
}
