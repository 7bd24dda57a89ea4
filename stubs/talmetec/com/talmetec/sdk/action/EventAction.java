/*
 * Stand-in for the missing parts of the talmetec analytics SDK (com.talmetec.sdk, not served by
 * any registry; its Api classes are in src/main/java). The analytics service is not reachable
 * from this host: actions are queued and then dropped when flushed.
 */
package com.talmetec.sdk.action;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class EventAction extends Action {
    public EventAction(Context context, String type, String eventName) {
        super(context, "event", type, named("eventName", eventName, null, null));
    }

    static JSONObject named(String key, String value, String key2, String value2) {
        JSONObject param = new JSONObject();
        try {
            param.put(key, value);
            if (key2 != null) {
                param.put(key2, value2);
            }
        } catch (JSONException ignored) {
            // keys are never null
        }
        return param;
    }
}
