/*
 * Mirrors analytics calls onto two Amplitude clients: the default one and one looked up by the
 * CUSTOM_INSTANCE name. init sets both clients up with a key chosen by AppConfig.debugMenuEnabled,
 * and with the stored user id when UserManager already has one. Events with properties funnel
 * through logEventInternal. Map input is first converted by toJsonObject, and string input is
 * parsed into a JSONObject. User properties and revenue are built twice, one Identify or Revenue
 * per client, with the same values. The single instance reached through getInstance is the shared
 * entry point.
 */
package com.alvetro.niuwa.logic.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.amplitude.api.Amplitude;
import com.amplitude.api.Identify;
import com.amplitude.api.Revenue;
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
 * Process-wide wrapper that forwards every call to both the default Amplitude client and the
 * "customamplitude" client, so both receive the same events and user data.
 */
public class AmplitudeTracker {
    private static final String TAG = "d";
    private static final String CUSTOM_INSTANCE = "customamplitude";

    /**
     * Created on the first getInstance call and kept for the life of the process; the private
     * constructor makes this the only instance.
     */
    private static AmplitudeTracker instance = null;

    private Context context = null;

    private AmplitudeTracker() {}

    public static AmplitudeTracker getInstance() {
        if (instance == null) {
            instance = new AmplitudeTracker();
        }

        return instance;
    }

    public void init(Context context) {
        this.context = context;
        // The key depends only on AppConfig.debugMenuEnabled at the moment init runs, and both
        // clients share it.
        String key = AppConfig.debugMenuEnabled ? "YOUR_AMPLITUDE_DEBUG_API_KEY" : "YOUR_AMPLITUDE_RELEASE_API_KEY";
        String userId = UserManager.getInstance().getUserId();
        // With no stored user id the clients start anonymous; setUserId can attach an id later.
        if (TextUtils.isEmpty(userId)) {
            Amplitude.getInstance().initialize(context, key);
            Amplitude.getInstance(CUSTOM_INSTANCE).initialize(context, key);
        } else {
            Amplitude.getInstance().initialize(context, key, userId);
            Amplitude.getInstance(CUSTOM_INSTANCE).initialize(context, key, userId);
        }
        // SDK logging for both clients follows AppConfig.crashReportEnabled.
        Amplitude.getInstance().enableLogging(AppConfig.crashReportEnabled);
        Amplitude.getInstance(CUSTOM_INSTANCE).enableLogging(AppConfig.crashReportEnabled);
        // Neither client flushes queued events when it is closed.
        Amplitude.getInstance().setFlushEventsOnClose(false);
        Amplitude.getInstance().enableLogging(AppConfig.crashReportEnabled);
        Amplitude.getInstance(CUSTOM_INSTANCE).setFlushEventsOnClose(false);
    }

    /**
     * Clears the user id on both clients and gives each a fresh device id made of a random UUID
     * plus 'R'. The UUID is generated separately for each client, so the two clients end up with
     * different device ids.
     */
    public void resetUser() {
        Amplitude.getInstance().setUserId(null);
        Amplitude.getInstance(CUSTOM_INSTANCE).setUserId(null);
        Amplitude.getInstance().setDeviceId(UUID.randomUUID().toString() + 'R');
        Amplitude.getInstance(CUSTOM_INSTANCE).setDeviceId(UUID.randomUUID().toString() + 'R');
    }

    /**
     * A null or empty id is ignored, so the id already set on the clients stays in place.
     */
    public void setUserId(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            Amplitude.getInstance().setUserId(userId);
            Amplitude.getInstance(CUSTOM_INSTANCE).setUserId(userId);
        }
    }

    /**
     * Sends the bare event name to both clients, with no properties.
     */
    public void logEvent(String event) {
        JlglLog.logInfo(TAG, "Amplitude logEvent. EventName = %s", event);
        Amplitude.getInstance().logEvent(event);
        Amplitude.getInstance(CUSTOM_INSTANCE).logEvent(event);
    }

    public void logEventWithProperties(String event, Map<String, Object> props) {
        logEventInternal(event, toJsonObject(props), false);
    }

    /**
     * Parses props as a JSON object string. A null or empty string, or one that fails to parse,
     * still logs the event, just with null properties. A parse failure is also logged and passed
     * to CrashReporter.
     */
    public void logEventWithJson(String event, String props) {
        JSONObject jsonObject = null;
        if (!StringUtils.isEmpty(props)){
            try {
                jsonObject = new JSONObject(props);
            } catch (JSONException e) {
                JlglLog.logErrorWithThrowable(TAG, "[JSONException] occurs when parse %s", e, props);
                CrashReporter.logException(e);
            }
        }
        logEventInternal(event, jsonObject, false);
    }

    /**
     * Both callers pass outOfSession as false, so events count toward the current session.
     */
    private void logEventInternal(String event, JSONObject props, boolean outOfSession){
        JlglLog.logInfo(TAG, "Amplitude logEvent with properties. EventName = %s", event);
        JlglLog.logInfo(TAG, "Amplitude properties property = %s", props);
        Amplitude.getInstance().logEvent(event, props, outOfSession);
        Amplitude.getInstance(CUSTOM_INSTANCE).logEvent(event, props, outOfSession);
    }

    /**
     * Copies each map entry into a new JSONObject, and a null map gives an empty object. A null
     * value leaves its key out, because JSONObject.put removes the name instead of storing null.
     * If put throws, for example on a non-finite Double, the loop stops. The error is logged and
     * reported, and the entries copied so far are returned.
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
        // Each client gets its own Identify holding the same key and value; the other
        // setUserProperty overloads follow the same pattern for their value types.
        Identify identify = new Identify();
        identify.set(key, value);
        Amplitude.getInstance().identify(identify);
        Identify customIdentify = new Identify();
        customIdentify.set(key, value);
        Amplitude.getInstance(CUSTOM_INSTANCE).identify(customIdentify);
    }

    public void setUserProperty(String key, Object value) {
        Identify identify = new Identify();
        identify.set(key, value);
        Amplitude.getInstance().identify(identify);
        Identify customIdentify = new Identify();
        customIdentify.set(key, value);
        Amplitude.getInstance(CUSTOM_INSTANCE).identify(customIdentify);
    }

    public void setUserProperty(String key, boolean value) {
        Identify identify = new Identify();
        identify.set(key, value);
        Amplitude.getInstance().identify(identify);
        Identify customIdentify = new Identify();
        customIdentify.set(key, value);
        Amplitude.getInstance(CUSTOM_INSTANCE).identify(customIdentify);
    }

    public void setUserProperty(String key, int value){
        Identify identify = new Identify();
        identify.set(key, value);
        Amplitude.getInstance().identify(identify);
        Identify customIdentify = new Identify();
        customIdentify.set(key, value);
        Amplitude.getInstance(CUSTOM_INSTANCE).identify(customIdentify);
    }

    public void setUserProperty(String key, long value){
        Identify identify = new Identify();
        identify.set(key, value);
        Amplitude.getInstance().identify(identify);
        Identify customIdentify = new Identify();
        customIdentify.set(key, value);
        Amplitude.getInstance(CUSTOM_INSTANCE).identify(customIdentify);
    }

    public void setUserProperty(String key, float value){
        Identify identify = new Identify();
        identify.set(key, value);
        Amplitude.getInstance().identify(identify);
        Identify customIdentify = new Identify();
        customIdentify.set(key, value);
        Amplitude.getInstance(CUSTOM_INSTANCE).identify(customIdentify);
    }

    public void setUserProperty(String key, double value){
        Identify identify = new Identify();
        identify.set(key, value);
        Amplitude.getInstance().identify(identify);
        Identify customIdentify = new Identify();
        customIdentify.set(key, value);
        Amplitude.getInstance(CUSTOM_INSTANCE).identify(customIdentify);
    }

    /**
     * Adds 1 to the numeric user property named key on each client.
     */
    public void incrementUserProperty(String key){
        Identify identify = new Identify();
        identify.add(key, 1);
        Amplitude.getInstance().identify(identify);
        Identify customIdentify = new Identify();
        customIdentify.add(key, 1);
        Amplitude.getInstance(CUSTOM_INSTANCE).identify(customIdentify);
    }

    /**
     * A null map still sends an empty Identify to both clients.
     */
    public void setUserProperties(Map<String, String> props){
        Identify identify = new Identify();
        if (props != null) {
            for(Map.Entry<String, String> entry: props.entrySet()) {
                identify.set(entry.getKey(), entry.getValue());
            }
        }
        Amplitude.getInstance().identify(identify);

        Identify customIdentify = new Identify();
        if (props != null) {
            for(Map.Entry<String, String> entry: props.entrySet()) {
                customIdentify.set(entry.getKey(), entry.getValue());
            }
        }
        Amplitude.getInstance(CUSTOM_INSTANCE).identify(customIdentify);
    }

    /**
     * Builds one Revenue per client with the quantity, price and type as given, then sends each
     * through logRevenueV2. toJsonObject runs once for each Revenue, so the two carry separate
     * property objects with equal contents.
     */
    public void logRevenue(String productId, int quantity, double price, String revenueType, Map<String, Object> eventProperties) {
        Revenue revenue = new Revenue();
        revenue.setProductId(productId).setQuantity(quantity).setPrice(price).setRevenueType(revenueType).setEventProperties(toJsonObject(eventProperties));
        Amplitude.getInstance().logRevenueV2(revenue);

        Revenue customRevenue = new Revenue();
        customRevenue.setProductId(productId).setQuantity(quantity).setPrice(price).setRevenueType(revenueType).setEventProperties(toJsonObject(eventProperties));
        Amplitude.getInstance(CUSTOM_INSTANCE).logRevenueV2(customRevenue);
    }
}
