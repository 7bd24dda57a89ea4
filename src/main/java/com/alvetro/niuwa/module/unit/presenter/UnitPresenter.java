/*
 * Loads a roadmap unit's course data from the server for a UnitView and sends analytics events
 * about lessons, unlocks and the share dialog. Each request runs on the io scheduler and delivers
 * on the Android main thread. Each is added to the view's CompositeSubscription so the view can
 * cancel it. The view is held weakly, so every response callback checks it again and drops the
 * result once the view has been collected.
 */
package com.alvetro.niuwa.module.unit.presenter;

import android.text.TextUtils;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.util.AppUtils;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.RecommendCoursePopTemplete;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.alvetro.niuwa.services.SystemMsgService;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UnitPresenter {

    private static final String TAG = UnitPresenter.class.getSimpleName();

    /**
     * Weak so that a pending request does not keep the view alive; get() may return null at any
     * time, which is why each callback checks it again.
     */
    private WeakReference<UnitView> mUnitView;

    public UnitPresenter(UnitView homeView) {
        mUnitView = new WeakReference<UnitView>(homeView);
    }

    /**
     * Fetches unit data. It returns without sending a request when the view is gone, bid is empty,
     * or both unitId and courseId are empty. One of unitId or courseId is enough.
     */
    public void requestUnitData(String bid, String unitId, String courseId, String unlock) {
        if (mUnitView == null || mUnitView.get() == null) {
            return;
        }
        if (TextUtils.isEmpty(bid)) {
            return;
        }
        if (TextUtils.isEmpty(unitId) && TextUtils.isEmpty(courseId)) {
            return;
        }
        // The unlock value is passed to getRoadmapUnit unchanged; observeOn puts the view
        // callbacks on the main thread.
        mUnitView.get().getSubscriptions().add(ApiClient.getInstance().getApiService().getRoadmapUnit(bid, unitId, courseId, unlock)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UnitDataTemplate>() {
                    @Override
                    public void onCompleted() {
                    }
                    @Override
                    public void onError(Throwable e) {
                        if (mUnitView.get() != null) {
                            // Failures reach the view with an empty message; the Throwable itself
                            // is neither passed on nor logged.
                            mUnitView.get().onRequestDataFail("");
                        }
                    }
                    @Override
                    public void onNext(UnitDataTemplate unitDataTemplate) {
                        handleUnitData(unitDataTemplate);
                    }

                    public void handleUnitData(UnitDataTemplate unitDataTemplate) {
                        if (unitDataTemplate != null && mUnitView.get() != null) {
                            JlglLog.logInfo(TAG, "[onNext] [lesson view] unitDataTemplate = %s", unitDataTemplate);
                            // The finish watcher is added before the data is handed over, on every
                            // non-null response.
                            mUnitView.get().addCourseFinishWatcher();
                            mUnitView.get().onRequestDataSuccess(unitDataTemplate);
                            // A missing data block yields -1, so report runs only when
                            // data.courseindex is exactly 0: courseindex 0 triggers report(0),
                            // while 2 or a null data block does not.
                            int mCourseIndex = unitDataTemplate.data == null ? -1 : unitDataTemplate.data.courseindex;
                            if(mCourseIndex == 0) {
                                JlglLog.logInfo(TAG, "[onRequestDataSuccess].");
                                mUnitView.get().report(mCourseIndex);
                            }
                        }
                    }
                })
        );
    }

    /**
     * Same guards and request as requestUnitData, but on success it may show an unlock toast first
     * and skips the courseindex report. It calls refreshUnitDataSuccess only when isFromExit is
     * true; isShowToast and needCheckLocked are passed to processToast.
     */
    public void refreshUnitData(String bid, String unitId, String courseId, String unlock, boolean isFromExit,
                                boolean isShowToast, boolean needCheckLocked) {
        if (mUnitView == null || mUnitView.get() == null) {
            return;
        }
        if (TextUtils.isEmpty(bid)) {
            return;
        }
        if (TextUtils.isEmpty(unitId) && TextUtils.isEmpty(courseId)) {
            return;
        }
        mUnitView.get().getSubscriptions().add(ApiClient.getInstance().getApiService().getRoadmapUnit(bid, unitId, courseId, unlock)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UnitDataTemplate>() {
                    @Override
                    public void onCompleted() {
                        // done nothing
                    }
                    @Override
                    public void onError(Throwable e) {
                        if (mUnitView.get() != null) {
                            mUnitView.get().onRequestDataFail("");
                        }
                    }
                    @Override
                    public void onNext(UnitDataTemplate unitDataTemplate) {
                        handleUnitData(unitDataTemplate);
                    }
                    public void handleUnitData(UnitDataTemplate unitDataTemplate) {
                        if (unitDataTemplate != null && mUnitView.get() != null) {
                            // Unlike requestUnitData, the response is logged at error level.
                            JlglLog.logError(TAG, "[onNext] [lesson view] unitDataTemplate = %s", unitDataTemplate);

                            // The toast is decided before the view receives the new data.
                            processToast(unitDataTemplate, isShowToast, needCheckLocked);

                            mUnitView.get().addCourseFinishWatcher();
                            mUnitView.get().onRequestDataSuccess(unitDataTemplate);
                            if (isFromExit) {
                                mUnitView.get().refreshUnitDataSuccess();
                            }
                        }
                    }
                })
        );
    }

    /**
     * Picks an unlock message for the course at the view's current indicator index. With
     * needCheckLocked, an available course logs the unlock event and shows the success message,
     * and a locked course shows the failure message. Without it, only the available case does
     * anything. Any other status shows nothing.
     */
    private void processToast(UnitDataTemplate unitDataTemplate, boolean isShowToast, boolean needCheckLocked) {
        if (!isShowToast) {
            return;
        }
        // Any exception here, such as an indicator index outside courses, is logged and dropped so
        // it does not abort the refresh callback.
        try {
            if (needCheckLocked) {
                if (unitDataTemplate == null || unitDataTemplate.data == null || !unitDataTemplate.data.hasCourse()) {
                    return;
                }

                final UnitDataTemplate.CourseData cd = unitDataTemplate.data.courses.get(mUnitView.get().getCurrentIndicatorIndex());//current unlock course
                if (cd.isAvailable()) {
                    reportWeixinUnlockSuccess(cd._id);
                    SystemMsgService.showMessage("解锁成功");
                } else if (cd.isLocked()) {
                    SystemMsgService.showMessage("解锁失败,请按照教程解锁");
                }

            } else {
                if (unitDataTemplate == null || unitDataTemplate.data == null || !unitDataTemplate.data.hasCourse()) {
                    return;
                }
                final UnitDataTemplate.CourseData cd = unitDataTemplate.data.courses.get(mUnitView.get().getCurrentIndicatorIndex());//current unlock course
                if (cd.isAvailable()) {
                    reportWeixinUnlockSuccess(cd._id);
                    SystemMsgService.showMessage("解锁成功");
                }
            }
        } catch (Exception e) {
            JlglLog.logError(TAG, e.toString());
        }
    }

    /**
     * Logs one analytics event with the course id under the key ID.
     */
    private void reportWeixinUnlockSuccess(String courseID) {
        Map<String, Object> map = new HashMap<>();
        map.put("ID", courseID);
        AmplitudeTracker.getInstance().logEventWithProperties("Wei Xin Unlock Success", map);
    }

    /**
     * Sends a Lesson View event for courses[index] with the unit id, the course id, a state
     * derived from the course status, the month range from AppUtils and the course category.
     * Nothing is sent when data is null.
     */
    public void reportLessonViewAmplitude(UnitDataTemplate unitDataTemplate, int index) {
        if (unitDataTemplate.data != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("Unit ID", unitDataTemplate.data._id);

            try {
                map.put("ID", unitDataTemplate.data.courses.get(index)._id);
            } catch (ArrayIndexOutOfBoundsException ignored) {
            }

            String courseStatus = null;

            // A failed lookup leaves courseStatus null, which matches no branch below, so the
            // event goes out without State.
            try {
                courseStatus = unitDataTemplate.data.courses.get(index).status;
            } catch (Exception ignore) {
            }

            // Status matching ignores case, and both available and unavailable are reported as
            // current; for example, status AVAILABLE gives State current.
            if ("locked".equalsIgnoreCase(courseStatus)) {
                map.put("State", "locked");
            } else if ("available".equalsIgnoreCase(courseStatus) || "unavailable".equalsIgnoreCase(courseStatus)) {
                map.put("State", "current");
            } else if ("completed".equalsIgnoreCase(courseStatus)) {
                map.put("State", "completed");
            }

            map.put("Age", AppUtils.getMonthRange());

            map.put("Category", unitDataTemplate.data.courses.get(index).cat);

            AmplitudeTracker.getInstance().logEventWithProperties("Lesson View", map);
        }
    }

    /**
     * Logs a Unit Unlock Share Dialog event carrying only the unit id.
     */
    public void reportUnitShareDialogAmplitude(String unitID) {
        Map<String, Object> map = new HashMap<>();
        map.put("Unit ID", unitID);
        AmplitudeTracker.getInstance().logEventWithProperties("Unit Unlock Share Dialog", map);
    }

    /**
     * Like reportLessonViewAmplitude, but the course is chosen by data.courseindex instead of a
     * caller's index and there is no Age property. The Lesson Complete user property is
     * incremented before the event is logged.
     */
    public void reportLessonCompleteAmplitude(UnitDataTemplate unitDataTemplate) {
        if (unitDataTemplate.data == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("Unit ID", unitDataTemplate.data._id);
        map.put("ID", unitDataTemplate.data.courses.get(unitDataTemplate.data.courseindex)._id);

        String courseStatus = null;

        try {
            courseStatus = unitDataTemplate.data.courses.get(unitDataTemplate.data.courseindex).status;
        } catch (Exception ignore) {
        }

        if ("locked".equalsIgnoreCase(courseStatus)) {
            map.put("State", "locked");
        } else if ("available".equalsIgnoreCase(courseStatus) || "unavailable".equalsIgnoreCase(courseStatus)) {
            map.put("State", "current");
        } else if ("completed".equalsIgnoreCase(courseStatus)) {
            map.put("State", "completed");
        }

        map.put("Category", unitDataTemplate.data.courses.get(unitDataTemplate.data.courseindex).cat);

        AmplitudeTracker.getInstance().incrementUserProperty("Lesson Complete");
        AmplitudeTracker.getInstance().logEventWithProperties("Lesson Complete", map);
    }

    /**
     * Fetches the course announcement for UserManager's current baby id and hands it to the view.
     * Errors are only logged, so the view gets no failure callback. Unlike the unit requests, it
     * reads mUnitView.get() without a check, so it expects a live view when called.
     */
    public void requestRecommendCourse() {
        JlglLog.logInfo(TAG, "@@@@@,requestRecommendCourse-->");
        mUnitView.get().getSubscriptions().add(ApiClient.getInstance().getApiService()
                .getCourseAnnounce(UserManager.getInstance().getCurrentBabyId())
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RecommendCoursePopTemplete>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        JlglLog.logError(TAG, "requestRecommendCourse," + e.toString());
                    }

                    @Override
                    public void onNext(RecommendCoursePopTemplete recommendCoursePopTemplete) {
                        handleRecommendCourse(recommendCoursePopTemplete);
                    }

                    public void handleRecommendCourse(RecommendCoursePopTemplete recommendCoursePopTemplete) {
                        if (mUnitView.get() != null) {
                            mUnitView.get().onRecommendCourseSuccess(recommendCoursePopTemplete);
                        }
                    }
                })
        );
    }
}
