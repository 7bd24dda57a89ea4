/*
 * Handles page requests through static methods that each take the calling WebView first. Most turn
 * the request into a broadcast whose action string is also the key of its single extra, and
 * sendAppBroadcast limits delivery to this app's own package, where receivers elsewhere act on it.
 * Some requests are handled directly: messages go to SystemMsgService, URLs to UrlRouter, and
 * analytics events and user properties to AmplitudeTracker. Navigation, order and purchase calls,
 * plus executeJLGL, first pass a fast-click check on one static ClickManager, the same instance
 * for all of them.
 */
package com.alvetro.niuwa.module.write.jsscope;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.json.ShareObj;
import com.alvetro.niuwa.logic.network.json.WriteResult;
import com.alvetro.niuwa.services.SystemMsgService;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class OriginalJsScope {
    private static final String TAG = "OriginalJsScope";

    public static final int INTERVAL_TIME = 1000; // 1s
    /**
     * Shared by every throttled method here, so the fast-click check for goBack, purchase,
     * createOrder and the others uses one object.
     */
    static ClickManager mClickManger = new ClickManager();

    private static void sendAppBroadcast(Intent broadcast) {
        // Setting the package stops the broadcast from reaching receivers in other apps.
        broadcast.setPackage(MyApplication.getContext().getPackageName());
        MyApplication.getContext().sendBroadcast(broadcast);
    }

    public static void toast(WebView view, String message) {
        SystemMsgService.showMessage(message);
    }

    public static void share(WebView view, String shareObjStr) {
        JlglLog.logDebug(TAG, "shareObjStr = %s", shareObjStr);
        // The same string is used as the intent action and as the extra key; receivers must read
        // the extra with that key.
        Intent broadcast = new Intent("action.update.shareobj.and.share");
        broadcast.putExtra("action.update.shareobj.and.share", shareObjStr);
        sendAppBroadcast(broadcast);
    }

    public static ShareObj createShareObj(WebView view) {
        return new ShareObj();
    }

    public static String version(WebView view) {
        return DeviceUtil.getAppVersionName();
    }

    public static void setRightButtonHidden(WebView view, boolean show) {
        JlglLog.logInfo(TAG, "setRightButtonHidden show = %s", show);
        Intent broadcast = new Intent("action.update.right.button");
        broadcast.putExtra("action.update.right.button", show);
        sendAppBroadcast(broadcast);
    }

    public static WriteResult createWritingTaskResult(WebView view) {
        return new WriteResult();
    }

    public static void finishWritingTask(WebView view, String json) {
        JlglLog.logInfo(TAG, "finishWritingTask show = %s", json);
        Intent broadcast = new Intent("action.update.finish.wirte");
        broadcast.putExtra("action.update.finish.wirte", json);
        sendAppBroadcast(broadcast);
    }

    public static void createOrderForItem(WebView view, String itemId) {

        JlglLog.logInfo(TAG, "itemId-->" + itemId);
        if (mClickManger.isFastClick(INTERVAL_TIME)) {
            return;
        }

        // Unlike the other broadcasts, the item id goes under the fixed extra key ITEM_ID.
        Intent broadcast = new Intent("action.start.storylesson");
        broadcast.putExtra("ITEM_ID", itemId);
        sendAppBroadcast(broadcast);
    }

    public static void purchase(WebView view, String params) {
        JlglLog.logDebug(TAG, "purchase: " + params);

        if (mClickManger.isFastClick(INTERVAL_TIME)) {
            return;
        }

        // 开始购买
        Intent broadcast = new Intent("action.start.purchase");
        broadcast.putExtra("action.start.purchase", params);
        sendAppBroadcast(broadcast);
    }

    public static void goBack(WebView view) {
        if (mClickManger.isFastClick(INTERVAL_TIME)) {
            return;
        }

        Intent broadcast = new Intent("action.goBack");
        sendAppBroadcast(broadcast);
    }

    public static void goToLessonFromEntranceTest(WebView view, String target) {
        if (mClickManger.isFastClick(INTERVAL_TIME)) {
            return;
        }

        Intent broadcast = new Intent("action.entranceTest");
        broadcast.putExtra("action.entranceTest", target);
        sendAppBroadcast(broadcast);
    }

    public static String userAgent(WebView view) {
        return DeviceUtil.getUserAgent();
    }

    public static void createOrder(WebView view, String orderJson) {
        JlglLog.logDebug(TAG, "createOrder: " + orderJson);

        if (mClickManger.isFastClick(INTERVAL_TIME)) {
            return;
        }

        Intent broadcast = new Intent("action.create.order");
        broadcast.putExtra("action.create.order", orderJson);
        sendAppBroadcast(broadcast);
    }

    public static void executeJLGL(WebView view, String url) {
        if (mClickManger.isFastClick(INTERVAL_TIME)) {
            return;
        }

        // Passes the URL to the app's router using the application context, not the WebView's.
        UrlRouter.route(MyApplication.getContext(), url);
    }

    public static void logEvent(WebView view, String eventId, String property) {
        try {
            // An empty or null event id skips logging altogether.
            if (!TextUtils.isEmpty(eventId)) {
                HashMap<String, Object> globalProperties = null;
                // The anonymous TypeToken subclass captures the generic type, so Gson builds a
                // HashMap of String to Object instead of a raw map.
                Type type = new TypeToken<HashMap<String, Object>>() {
                }.getType();
                globalProperties = new Gson().fromJson(property, type);
                AmplitudeTracker.getInstance().logEventWithProperties(eventId, globalProperties);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void playAudio(WebView view, String param) {

        JlglLog.logDebug(TAG, "playAudio: " + param);
        // Empty or null parameters send no broadcast.
        if (TextUtils.isEmpty(param)) {
            return;
        }
        Intent broadcast = new Intent("action.play.audio");
        broadcast.putExtra("action.play.audio", param);
        sendAppBroadcast(broadcast);
    }

    public static void toggleBackButtonShow(WebView view, boolean isShow) {
        JlglLog.logDebug(TAG, "toggleBackButtonShow: " + isShow);
        Intent broadcast = new Intent("action.toggle.back.button.show");
        broadcast.putExtra("action.toggle.back.button.show", isShow);
        sendAppBroadcast(broadcast);
    }

    public static void toggleBottomButtonShow(WebView view, boolean isShow) {
        JlglLog.logDebug(TAG, "toggleBottomButtonShow: " + isShow);
        Intent broadcast = new Intent("action.toggle.bottom.button.show");
        broadcast.putExtra("action.toggle.bottom.button.show", isShow);
        sendAppBroadcast(broadcast);
    }

    public static void showModal(WebView view, String options) {
        Intent broadcast = new Intent("action.show.modal");
        broadcast.putExtra("action.show.modal", options);
        sendAppBroadcast(broadcast);
    }

    /**
     * Parses a JSON object and sets each entry as a tracker user property, with each value's
     * toString used as the property value.
     */
    public static void updateUserProperties(WebView view, String params) {
        try {
            Map<String, Object> map = JsonUtil.toMap(params);
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                AmplitudeTracker.getInstance().setUserProperty(entry.getKey(), entry.getValue().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
