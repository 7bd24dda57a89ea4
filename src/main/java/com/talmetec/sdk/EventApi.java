/*
 * Reports named events as start, end or success by queuing an EventAction with that verb and the
 * event name through SdkCore.dispatch. Each method drops the call with a logged warning when the
 * SDK has no live Context or the name is missing. Nothing here pairs a start with its end; each
 * call sends one independent action.
 */
package com.talmetec.sdk;

import android.text.TextUtils;

import com.talmetec.sdk.action.EventAction;
import com.talmetec.sdk.util.Logger;

public class EventApi {
    public static void eventSuccess(String eventName) {
        if (!SdkCore.getInstance().isInitialized()) return;
        // TextUtils.isEmpty is true for both null and "", so either one is rejected here and in
        // the other two methods.
        if (TextUtils.isEmpty(eventName)) {
            Logger.warn("eventName would not be an empty string!");
            return;
        }
        EventAction action = new EventAction(SdkCore.getInstance().getContext(), "success", eventName);
        SdkCore.getInstance().dispatch(action);
    }

    public static void eventStart(String eventName) {
        if (!SdkCore.getInstance().isInitialized()) return;
        if (TextUtils.isEmpty(eventName)) {
            Logger.warn("eventName would not be an empty string!");
            return;
        }
        EventAction action = new EventAction(SdkCore.getInstance().getContext(), "start", eventName);
        SdkCore.getInstance().dispatch(action);
    }

    public static void eventEnd(String eventName) {
        if (!SdkCore.getInstance().isInitialized()) return;
        if (TextUtils.isEmpty(eventName)) {
            Logger.warn("eventName would not be an empty string!");
            return;
        }
        EventAction action = new EventAction(SdkCore.getInstance().getContext(), "end", eventName);
        SdkCore.getInstance().dispatch(action);
    }
}
