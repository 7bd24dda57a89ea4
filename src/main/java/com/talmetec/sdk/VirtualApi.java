/*
 * Reports virtual currency as VirtualAction objects tagged "set", "get" or "consume". Each carries
 * the currency type and amount nested under a "virtual" key, and for get and consume also a
 * reason. Each method drops the call with a logged warning when the SDK has no live Context, the
 * type is null or empty, or the count is negative. No balance is kept here; each call sends one
 * record built only from its arguments.
 */
package com.talmetec.sdk;

import android.text.TextUtils;

import com.talmetec.sdk.action.VirtualAction;
import com.talmetec.sdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class VirtualApi {
    /**
     * virtualCount is a long, so amounts beyond the int range are carried into the JSON unchanged.
     */
    public static void setVirtual(String virtualType, long virtualCount) {
        if (!SdkCore.getInstance().isInitialized()) return;
        if (TextUtils.isEmpty(virtualType)) {
            Logger.warn("type would not be an empty string!");
            return;
        }
        // Zero passes and only negative counts are dropped, so consumeVirtual(type, 0, reason)
        // still sends a record.
        if (virtualCount < 0) {
            Logger.warn("count would be >= 0");
            return;
        }
        JSONObject param = new JSONObject();
        JSONObject virtual = new JSONObject();
        try {
            virtual.put("type", virtualType);
            virtual.put("count", virtualCount);
            param.put("virtual", virtual);
        } catch (JSONException e) {
            // A failed put is only logged, and the action is still sent with the fields added so
            // far.
            Logger.error(e);
        }
        VirtualAction action = new VirtualAction(SdkCore.getInstance().getContext(), "set", param);
        SdkCore.getInstance().dispatch(action);
    }

    public static void getVirtual(String virtualType, long virtualCount, String reason) {
        if (!SdkCore.getInstance().isInitialized()) return;
        if (TextUtils.isEmpty(virtualType)) {
            Logger.warn("type would not be an empty string!");
            return;
        }
        if (virtualCount < 0) {
            Logger.warn("count would be >= 0");
            return;
        }
        JSONObject param = new JSONObject();
        JSONObject virtual = new JSONObject();
        try {
            virtual.put("type", virtualType);
            virtual.put("count", virtualCount);
            // reason is not checked; with Android's JSONObject a null reason removes the key
            // instead of storing null.
            virtual.put("reason", reason);
            param.put("virtual", virtual);
        } catch (JSONException e) {
            Logger.error(e);
        }
        VirtualAction action = new VirtualAction(SdkCore.getInstance().getContext(), "get", param);
        SdkCore.getInstance().dispatch(action);
    }

    public static void consumeVirtual(String virtualType, long virtualCount, String reason) {
        if (!SdkCore.getInstance().isInitialized()) return;
        if (TextUtils.isEmpty(virtualType)) {
            Logger.warn("type would not be an empty string!");
            return;
        }
        if (virtualCount < 0) {
            Logger.warn("count would be >= 0");
            return;
        }
        JSONObject param = new JSONObject();
        JSONObject virtual = new JSONObject();
        try {
            virtual.put("type", virtualType);
            virtual.put("count", virtualCount);
            virtual.put("reason", reason);
            param.put("virtual", virtual);
        } catch (JSONException e) {
            Logger.error(e);
        }
        VirtualAction action = new VirtualAction(SdkCore.getInstance().getContext(), "consume", param);
        SdkCore.getInstance().dispatch(action);
    }
}
