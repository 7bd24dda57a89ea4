/*
 * Loads a child's lesson road map and switches its course level through the API, delivering
 * results to the attached NewRoadMapUI on the main thread. Both requests run on the io scheduler
 * and are added to the presenter's subscription, so they are held alongside its other requests.
 * Each callback checks getUi() for null, because the view may have detached before the reply
 * arrives. A level switch posts a JSON body built from the current baby id and the chosen level.
 * reportGuaMask separately logs an analytics event.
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

public class ParentingRoadMapActivityPresenter extends BasePresenter<NewRoadMapUI> {

  public static final String TAG = "ParentingRoadMapActivityPresenter";

  /**
   * Passes bid, type and uuid straight to getLessonRoadmap. A failure is logged and reported
   * through onRequestError.
   */
  public  void requestData(String bid, String type, String uuid) {
    getSubscription().add(ApiClient.getInstance().getApiService().getLessonRoadmap(bid, type, uuid)
        .subscribeOn(Schedulers.io())
        .unsubscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber() {
      @Override
      public void onCompleted() {

      }

      @Override
      public void onError(Throwable e) {
        JlglLog.logInfo(TAG, e.toString());
        if (getUi() != null) {
          getUi().onRequestError();
        }
      }

      @Override
      public void onNext(Object o) {
        // The raw Subscriber delivers Object, so each item is cast to McTemplete before handling.
        handleTemplete((McTemplete) o);
      }

      public void handleTemplete(McTemplete next) {
        // A reply without road-map data is dropped silently: neither onRequestSuccess nor
        // onRequestError reaches the UI.
        if (!next.hasRoadMapData()) {
          return;
        }
        if (getUi() != null) {
          getUi().onRequestSuccess(next);
        }
      }
    }));
  }

  /**
   * Serializes the template to JSON, logs the text, and wraps it as a JSON request body for the
   * switch call.
   */
  private RequestBody generateRequestBody(LevelTemplete res) {
    String json = JsonUtil.toJson(res);
    JlglLog.logInfo(TAG, "post json:%s", json);
    return RequestBodies.createJsonBody(json);
  }

  /**
   * level and inPositionTest are final so the callback can hand them back unchanged to
   * onLevelSwitchSuccess. For example, switching to level "2" during a position test reports ("2",
   * true).
   */
  public void switchLevel(final String level,final boolean inPositionTest) {
    LevelTemplete mLevelTemplate = new LevelTemplete ();
    mLevelTemplate.bid = UserManager.getInstance().getCurrentBabyId();
    mLevelTemplate.lv = level;

    getSubscription().add(ApiClient.getInstance().getApiService().switchLessonRoadmap(generateRequestBody(mLevelTemplate))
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
        handleSwitchResult((JsonObject) o);
      }

      public void handleSwitchResult(JsonObject result) {
        // The reply body is only checked for non-null, and its content is not read. A null reply
        // produces no callback at all.
        if (result != null && getUi() != null) {
          getUi().onLevelSwitchSuccess(level, inPositionTest);
        }
      }
    }));
  }

  /**
   * Logs a "GuaClass Lesson Mask" event whose single property Type carries the given type string.
   */
  void reportGuaMask(String type) {
    Map<String, Object> map = new HashMap<>();
    map.put("Type", type);
    AmplitudeTracker.getInstance().logEventWithProperties("GuaClass Lesson Mask", map);
  }
}
