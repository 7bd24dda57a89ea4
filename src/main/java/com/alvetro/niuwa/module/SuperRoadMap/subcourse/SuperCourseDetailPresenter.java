/*
 * Presenter for a unit's lesson detail screen, sending results to SuperCouseDetailUi on the main
 * thread. requestServer loads by unit id and stores the returned data's _id in levelId; onRefresh
 * reuses levelId, so a refresh does nothing until one load has succeeded. skipCourse posts a skip
 * request, records the outcome in analytics, reloads the unit and tells the FragmentCommunicator
 * to refresh. All requests are added to the presenter's subscription.
 */
package com.alvetro.niuwa.module.SuperRoadMap.subcourse;

import android.text.TextUtils;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.FragmentCommunicator;
import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.request.RequestBodies;
import com.alvetro.niuwa.logic.network.json.SuperLesson;
import com.alvetro.niuwa.logic.network.json.SuperLessonSkipTemplate;
import com.alvetro.niuwa.logic.network.json.SuperLessonTemplate;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SuperCourseDetailPresenter extends BasePresenter<SuperCouseDetailUi> {
    private static final String TAG = "SuperCourseDetailPresenter";

    /**
     * True only while a pull refresh started by onRefresh is in flight. It is cleared on either
     * its result or its error.
     */
    private boolean isRefreshing = false;
    private String curBabyId;
    private String levelId;
    private FragmentCommunicator mFragmentCommunicator;

    SuperCourseDetailPresenter(FragmentCommunicator fragmentCommunicator) {
        // The baby id is read once here, so later requests keep using it even if the current baby
        // changes.
        curBabyId = UserManager.getInstance().getCurrentBabyId();
        mFragmentCommunicator = fragmentCommunicator;
    }

    public void requestServer(String unitId) {
        // Reports the current flag without setting it. During an initial load this is normally
        // false, so no refresh spinner is shown.
        getUi().onRefreshing(isRefreshing);
        if (!TextUtils.isEmpty(unitId)) {
            getSubscription().add(
                    ApiClient.getInstance()
                            .getApiService()
                            .getSuperLessonDetail(unitId, curBabyId)
                            .subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<SuperLessonTemplate>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable error) {
                                    JlglLog.logErrorWithThrowable(TAG, "fail to request super course list", error);
                                    getUi().onRefreshError(error);
                                }

                                @Override
                                public void onNext(SuperLessonTemplate rawLessonModel) {
                                    handleLessonData(rawLessonModel);
                                }

                                private void handleLessonData(SuperLessonTemplate rawLessonModel) {
                                    if (null != rawLessonModel) {
                                        if (null != rawLessonModel.data) {
                                            // Saves the level id only when data is present. An
                                            // empty response leaves a previous levelId, or none,
                                            // in place.
                                            levelId = rawLessonModel.data._id;
                                            getUi().showData(rawLessonModel.data);
                                        }
                                    }
                                }
                            })
            );
        }
    }

    public void onRefresh() {
        // Without a levelId from an earlier successful load there is nothing to refresh, and the
        // UI is not told about it.
        if (!TextUtils.isEmpty(levelId)) {
            isRefreshing = true;
            getUi().onRefreshing(isRefreshing);
            getSubscription().add(
                    ApiClient.getInstance()
                            .getApiService()
                            .getSuperLessonDetail(levelId, curBabyId)
                            .subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<SuperLessonTemplate>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable error) {
                                    isRefreshing = false;
                                    getUi().onRefreshError(error);
                                }

                                @Override
                                public void onNext(SuperLessonTemplate rawLessonModel) {
                                    handleRefreshData(rawLessonModel);
                                }

                                private void handleRefreshData(SuperLessonTemplate rawLessonModel) {
                                    // Cleared before the null checks, so a response without data
                                    // still ends the refreshing state.
                                    isRefreshing = false;
                                    if (null != rawLessonModel) {
                                        SuperLesson lessons = rawLessonModel.data;
                                        if (null != lessons) {
                                            getUi().onRefreshSuccess(lessons);
                                        }
                                    }
                                }
                            })
            );
        }
    }

    public boolean isRefreshing() {
        return isRefreshing;
    }

    void skipCourse(final String courseId, final String unitId, final String unitName) {
        // The guard is on unitId, not courseId, because the reload after a successful skip needs
        // the unit id.
        if (!TextUtils.isEmpty(unitId)) {
            getSubscription().add(
                    ApiClient.getInstance()
                            .getApiService()
                            .skipSuperLesson(generateRequestBody(curBabyId, courseId))
                            .subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<SuperLessonSkipTemplate>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    reportSkipResult(courseId, "Fail", unitName);
                                }

                                @Override
                                public void onNext(SuperLessonSkipTemplate skipTemplate) {
                                    handleSkipResult(skipTemplate);
                                }

                                private void handleSkipResult(SuperLessonSkipTemplate skipTemplate) {
                                    // Sequence on success: report "Success", reload this unit's
                                    // lessons, then ask the communicator to refresh other screens.
                                    // On error only "Fail" is reported, and nothing is reloaded.
                                    reportSkipResult(courseId, "Success", unitName);
                                    requestServer(unitId);

                                    // refresh data
                                    if (mFragmentCommunicator != null) {
                                        mFragmentCommunicator.needRefreshData();
                                    }
                                }
                            })
            );
        }
    }

    /**
     * Builds a JSON body with bid as the baby id and lid as the lesson id. If put throws, the
     * stack trace is printed and whatever was already added is still sent.
     */
    private RequestBody generateRequestBody(String bid, String lid) {
        JSONObject json = new JSONObject();
        try {
            json.put("bid", bid);
            json.put("lid", lid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JlglLog.logInfo(TAG, "json = %s", json);
        return RequestBodies.createJsonBody(json.toString());
    }

    /**
     * Sends the "Lesson Skip Click" event with the lesson id and its unit name.
     */
    void reportSkipButtonClick(String courseId, String parentUnitName) {
        Map<String, Object> map = new HashMap<>();
        map.put("ID", courseId);
        map.put("Unit", parentUnitName);
        AmplitudeTracker.getInstance().logEventWithProperties("Lesson Skip Click", map);
    }

    void reportParentButtonClick(String parentWebUrl) {
        Map<String, Object> map = new HashMap<>();
        map.put("Source", "LessonView");
        map.put("URL", parentWebUrl);
        AmplitudeTracker.getInstance().logEventWithProperties("Parents Class Click", map);
    }

    /**
     * Result is "Success" or "Fail" as passed by skipCourse's subscriber.
     */
    private void reportSkipResult(String courseId, String result, String unitName) {
        Map<String, Object> map = new HashMap<>();
        map.put("ID", courseId);
        map.put("Result", result);
        map.put("Unit", unitName);
        AmplitudeTracker.getInstance().logEventWithProperties("Lesson Skip Result", map);
    }
}
