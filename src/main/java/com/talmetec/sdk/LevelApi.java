/*
 * Reports level start, failure and success by queuing through SdkCore.dispatch a LevelAction built
 * from a verb and the level id. The call is dropped with a warning when the SDK has no live
 * Context or the id is null or empty.
 */
package com.talmetec.sdk;

import android.text.TextUtils;

import com.talmetec.sdk.action.LevelAction;
import com.talmetec.sdk.util.Logger;

public class LevelApi {
    public static void levelStart(String levelID) {
        if (!SdkCore.getInstance().isInitialized()) return;
        if (TextUtils.isEmpty(levelID)) {
            Logger.warn("level would not be an empty string!");
            return;
        }
        LevelAction action = new LevelAction(SdkCore.getInstance().getContext(), "start", levelID);
        SdkCore.getInstance().dispatch(action);
    }

    public static void levelFailure(String levelID, String failReason) {
        if (!SdkCore.getInstance().isInitialized()) return;
        if (TextUtils.isEmpty(levelID)) {
            Logger.warn("level would not be an empty string!");
            return;
        }
        // failReason is passed on without checks, so it may be null or empty; only failure carries
        // a second value.
        LevelAction action = new LevelAction(SdkCore.getInstance().getContext(), "failure", levelID, failReason);
        SdkCore.getInstance().dispatch(action);
    }

    public static void levelSuccess(String levelID) {
        if (!SdkCore.getInstance().isInitialized()) return;
        if (TextUtils.isEmpty(levelID)) {
            Logger.warn("level would not be an empty string!");
            return;
        }
        LevelAction action = new LevelAction(SdkCore.getInstance().getContext(), "success", levelID);
        SdkCore.getInstance().dispatch(action);
    }
}
