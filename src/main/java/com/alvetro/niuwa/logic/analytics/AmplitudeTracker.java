package com.alvetro.niuwa.logic.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.amplitude.a.a_2;
import com.amplitude.a.h;
import com.amplitude.a.j;
import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.util.config.AppConfig;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.logic.login.UserManager;

import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide wrapper that forwards every call to both com.amplitude.a.a_2 and
 * com.customamplitude.a.a_2, so both receive the same events and user data.
 */
public class AmplitudeTracker {
    private static final String TAG = "d";

    private static AmplitudeTracker instance = null;

    private Context context = null;

    private AmplitudeTracker() {}

    /**
     * Created lazily on the first call; every reporter shares this one instance.
     */
    public static AmplitudeTracker getInstance() {
        if (instance == null) {
            instance = new AmplitudeTracker();
        }

        return instance;
    }

    public void init(Context context) {
        this.context = context;
        // The key depends on debugMenuEnabled, so builds with the debug menu report under a
        // separate key.
        String key = AppConfig.debugMenuEnabled ? "YOUR_AMPLITUDE_DEBUG_API_KEY" : "YOUR_AMPLITUDE_RELEASE_API_KEY";
        String userId = UserManager.getInstance().getUserId();
        // With no logged-in user, both clients are set up without a user id; setUserId can attach
        // one later.
        if (TextUtils.isEmpty(userId)) {
            a_2.a().b(context, key);
            com.customamplitude.a.a_2.a().b(context, key);
        } else {
            a_2.a().b(context, key, userId);
            com.customamplitude.a.a_2.a().b(context, key, userId);
        }
        a_2.a().c(AppConfig.crashReportEnabled);
        com.customamplitude.a.a_2.a().c(AppConfig.crashReportEnabled);
        a_2.a().e(false);
        a_2.a().c(AppConfig.crashReportEnabled);
        com.customamplitude.a.a_2.a().e(false);
    }

    /**
     * UUID.randomUUID() is called once per client, so the two clients get different values, each
     * ending in 'R'.
     */
    public void resetUser() {
        a_2.a().e(null);
        com.customamplitude.a.a_2.a().e(null);
        a_2.a().f(UUID.randomUUID().toString() + 'R');
        com.customamplitude.a.a_2.a().f(UUID.randomUUID().toString() + 'R');
    }

    public void setUserId(String userId) {
        // Null or empty ids are ignored, so this cannot clear the id; resetUser is the method that
        // passes null.
        if (!TextUtils.isEmpty(userId)) {
            a_2.a().e(userId);
            com.customamplitude.a.a_2.a().e(userId);
        }
    }

    public void logEvent(String event) {
        JlglLog.logInfo(TAG, "Amplitude logEvent. EventName = %s", event);
        a_2.a().a(event);
        com.customamplitude.a.a_2.a().a(event);
    }

    public void logEventWithProperties(String event, Map<String, Object> props) {
        logEventInternal(event, toJsonObject(props), false);
    }

    /**
     * If props is empty or not valid JSON, the event is still sent with null properties; a parse
     * failure is also passed to CrashReporter.
     */
    public void logEventWithJson(String event, String props) {
        JSONObject jsonObject = null;
        if (!StringUtils.isEmpty((CharSequence)props)){
            try {
                jsonObject = new JSONObject(props);
            } catch (JSONException e) {
                JlglLog.logErrorWithThrowable(TAG, "[JSONException] occurs when parse %s", e, props);
                CrashReporter.logException(e);
            }
        }
        logEventInternal(event, jsonObject, false);
    }

    private void logEventInternal(String event, JSONObject props, boolean outOfSession){
        JlglLog.logInfo(TAG, "Amplitude logEvent with properties. EventName = %s", event);
        JlglLog.logInfo(TAG, "Amplitude properties property = %s", props);
        a_2.a().a(event, props, outOfSession);
        com.customamplitude.a.a_2.a().a(event, props, outOfSession);
    }

    /**
     * Never returns null, and a null map gives an empty object. A null value removes its key
     * instead of storing null. If put throws, the loop stops, so the entries not yet reached are
     * missing. Which entries those are depends on HashMap order, and the partial object is still
     * returned.
     */
    private JSONObject toJsonObject(Map<String, Object> props) {
        JSONObject properties = new JSONObject();
        try {
            if (props != null) {
                for (Map.Entry<String, Object> entry : props.entrySet()) {
                    properties.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (JSONException e) {
            JlglLog.logErrorWithThrowable(TAG, "[generateProperty] error", e);
            CrashReporter.logException(e);
        }
        return properties;
    }

    public void setUserProperty(String key, String value) {
        h identify = new h();
        identify.b(key, value);
        a_2.a().a(identify);
        com.customamplitude.a.h i2 = new com.customamplitude.a.h();
        i2.b(key, value);
        com.customamplitude.a.a_2.a().a(i2);
    }

    public void setUserProperty(String key, Object value) {
        h identify = new h();
        identify.c(key, value);
        a_2.a().a(identify);
        com.customamplitude.a.h i2 = new com.customamplitude.a.h();
        i2.c(key, value);
        com.customamplitude.a.a_2.a().a(i2);
    }

    public void setUserProperty(String key, boolean value) {
        h identify = new h();
        identify.b(key, value);
        a_2.a().a(identify);
        com.customamplitude.a.h i2 = new com.customamplitude.a.h();
        i2.b(key, value);
        com.customamplitude.a.a_2.a().a(i2);
    }

    public void setUserProperty(String key, int value){
        h identify = new h();
        identify.b(key, value);
        a_2.a().a(identify);
        com.customamplitude.a.h i2 = new com.customamplitude.a.h();
        i2.b(key, value);
        com.customamplitude.a.a_2.a().a(i2);
    }

    public void setUserProperty(String key, long value){
        h identify = new h();
        identify.b(key, value);
        a_2.a().a(identify);
        com.customamplitude.a.h i2 = new com.customamplitude.a.h();
        i2.b(key, value);
        com.customamplitude.a.a_2.a().a(i2);
    }

    public void setUserProperty(String key, float value){
        h identify = new h();
        identify.b(key, value);
        a_2.a().a(identify);
        com.customamplitude.a.h i2 = new com.customamplitude.a.h();
        i2.b(key, value);
        com.customamplitude.a.a_2.a().a(i2);
    }

    public void setUserProperty(String key, double value){
        h identify = new h();
        identify.b(key, value);
        a_2.a().a(identify);
        com.customamplitude.a.h i2 = new com.customamplitude.a.h();
        i2.b(key, value);
        com.customamplitude.a.a_2.a().a(i2);
    }

    public void incrementUserProperty(String key){
        h identify = new h();
        identify.c(key, 1);
        a_2.a().a(identify);
        com.customamplitude.a.h i2 = new com.customamplitude.a.h();
        i2.c(key, 1);
        com.customamplitude.a.a_2.a().a(i2);
    }

    /**
     * A null map still sends an empty update to both clients.
     */
    public void setUserProperties(Map<String, String> props){
        h identify = new h();
        if (props != null) {
            for(Map.Entry<String, String> entry: props.entrySet()) {
                identify.c(entry.getKey(), entry.getValue());
            }
        }
        a_2.a().a(identify);

        com.customamplitude.a.h i2 = new com.customamplitude.a.h();
        if (props != null) {
            for(Map.Entry<String, String> entry: props.entrySet()) {
                i2.c(entry.getKey(), entry.getValue());
            }
        }
        com.customamplitude.a.a_2.a().a(i2);
    }

    public void logRevenue(String productId, int quantity, double price, String revenueType, Map<String, Object> eventProperties) {
        j revenue = new j();
        // toJsonObject runs once per client, so the two revenue objects never share one
        // JSONObject.
        revenue.a(productId).a(quantity).a(price).b(revenueType).b(toJsonObject(eventProperties));
        a_2.a().a(revenue);

        com.customamplitude.a.j j5 = new com.customamplitude.a.j();
        j5.a(productId).a(quantity).a(price).b(revenueType).b(toJsonObject(eventProperties));
        com.customamplitude.a.a_2.a().a(j5);
    }
}
