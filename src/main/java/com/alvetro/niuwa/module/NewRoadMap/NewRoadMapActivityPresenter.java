/*
 * Drives the roadmap screen's network work and its analytics. requestData fetches roadmap content
 * and switchLevel posts a change of course level. Both run the call on the IO scheduler, deliver
 * results on the Android main thread and add the subscription to the presenter's container. They
 * report back through the attached NewRoadMapUI only when getUi() is non-null. The report methods
 * send Amplitude events with fixed property names.
 */
package com.alvetro.niuwa.module.NewRoadMap;

import com.google.gson.JsonObject;
import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.json.LevelTemplete;
import com.alvetro.niuwa.logic.network.json.McTemplete;
import com.alvetro.niuwa.logic.network.request.RequestBodies;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class NewRoadMapActivityPresenter extends BasePresenter<NewRoadMapUI> {
    public static final String TAG = NewRoadMapActivityPresenter.class.getSimpleName();

    /**
     * onNext casts the response to McTemplete and forwards it only when it has roadmap or unit
     * roadmap data; a response with neither reaches the UI as neither success nor error. Failures
     * are logged and passed to onRequestError.
     */
    public void requestData(String bID, String levelType, String stage, String nodeWord) {
        getSubscription().add(ApiClient.getInstance().getApiService()
                .getLessonRoadmap(bID, levelType, stage)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        JlglLog.logErrorWithThrowable(TAG, "fail to request new road map data", e);
                        // The UI may be detached by the time the response arrives, so every
                        // callback checks for it first.
                        if (getUi() != null) {
                            getUi().onRequestError();
                        }
                    }


                    @Override
                    public void onNext(Object o) {
                        handleRoadMapData((McTemplete) o);
                    }

                    private void handleRoadMapData(McTemplete restMcRes) {
                        if (restMcRes.hasRoadMapData() || restMcRes.hasUnitRoadMapData()) {
                            if (getUi() != null) {
                                getUi().onRequestSuccess(restMcRes);
                            }
                        }
                    }
                }));

    }

    /**
     * Serialises the template to JSON, logs it, and wraps it as a JSON request body.
     */
    private RequestBody generateRequestBody(LevelTemplete levelTemplete) {
        String bodyData = JsonUtil.toJson(levelTemplete);
        JlglLog.logInfo(TAG, "post json:%s", bodyData);
        return RequestBodies.createJsonBody(bodyData);
    }

    /**
     * Posts the current baby id and the target level. On a non-null reply, the UI gets back the
     * same nextLevel and showUnSupportedDialog that were passed in, because nothing in the reply
     * is read beyond the null check.
     */
    public void switchLevel(String nextLevel, boolean showUnSupportedDialog) {
        LevelTemplete levelTemplete = new LevelTemplete();
        levelTemplete.bid = UserManager.getInstance().getCurrentBabyId();
        levelTemplete.lv = nextLevel;
        getSubscription().add(ApiClient.getInstance().getApiService()
                .switchLessonRoadmap(generateRequestBody(levelTemplete))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        JlglLog.logErrorWithThrowable(TAG, "fail to switch course level", e);
                        if (getUi() != null) {
                            getUi().onRequestError();
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        handleLevelSwitchResult((JsonObject) o);

                    }

                    private void handleLevelSwitchResult(JsonObject o) {
                        if (o != null) {
                            if (getUi() != null) {
                                getUi().onLevelSwitchSuccess(nextLevel, showUnSupportedDialog);
                            }
                        }
                    }
                }));
    }

    /**
     * Sends the Parents Class Click event with the fixed source MPRoadmap and the clicked URL.
     */
    void reportParentClassClick(String url) {
        Map<String, Object> props = new HashMap<>();
        props.put("Source", "MPRoadmap");
        props.put("URL", url);
        AmplitudeTracker.getInstance().logEventWithProperties("Parents Class Click", props);
    }

    /**
     * Sends the level type the user tried, using the same MPRoadmap source as the parent-class
     * event.
     */
    void reportExperienceClick(String levelType) {
        Map<String, Object> props = new HashMap<>();
        props.put("Source", "MPRoadmap");
        props.put("Type", levelType);
        AmplitudeTracker.getInstance().logEventWithProperties("New Course Experience Click", props);
    }

    /**
     * Unlike the other two events, this one carries no Source property.
     */
    void reportGuaMask(String mask) {
        Map<String, Object> props = new HashMap<>();
        props.put("Type", mask);
        AmplitudeTracker.getInstance().logEventWithProperties("GuaClass Lesson Mask", props);
    }
}
