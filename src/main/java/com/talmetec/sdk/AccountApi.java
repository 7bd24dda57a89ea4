/*
 * Static entry points for account and player profile reporting. Each method checks that SdkCore
 * holds a live Context, validates its arguments, packs any values into a JSONObject, and hands
 * SdkCore.dispatch an AccountAction tagged with a short verb such as "start", "setAge" or
 * "logout". Invalid input is logged through Logger.warn and dropped rather than thrown. Only
 * loginSuccess and logout write storage: they set and clear the "uid" key in Preferences.
 */
package com.talmetec.sdk;

import android.text.TextUtils;

import com.talmetec.sdk.action.AccountAction;
import com.talmetec.sdk.util.Logger;
import com.talmetec.sdk.util.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountApi {
    /**
     * Accepted values for setGender; any other int is rejected there.
     */
    public static final int GENDER_UNKNOWN = 0;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    public static void startSession() {
        // isInitialized only tests for a live Context and logs a warning when there is none, so a
        // call made before init, or after the Context is collected, is dropped without any error
        // to the caller.
        if (!SdkCore.getInstance().isInitialized()) return;
        AccountAction action = new AccountAction(SdkCore.getInstance().getContext(), "start");
        SdkCore.getInstance().dispatch(action);
    }

    public static void setAge(int age) {
        if (!SdkCore.getInstance().isInitialized()) return;
        // Zero is accepted; only negative ages are dropped.
        if (age < 0) {
            Logger.warn("age would be >= 0");
            return;
        }
        JSONObject param = new JSONObject();
        try {
            param.put("age", age);
        } catch (JSONException e) {
            // If put fails, the error is only logged and the action is still dispatched with
            // whatever param holds at that point.
            Logger.error(e);
        }
        AccountAction action = new AccountAction(SdkCore.getInstance().getContext(), "setAge", param);
        SdkCore.getInstance().dispatch(action);
    }

    public static void loginSuccess(String uid) {
        if (!SdkCore.getInstance().isInitialized()) return;
        if (TextUtils.isEmpty(uid)) {
            Logger.warn("uid would not be an empty string!");
            return;
        }
        // The uid is written before the success action is built and queued; the check above keeps
        // a null or empty uid out of storage.
        new Preferences(SdkCore.getInstance().getContext()).putString("uid", uid);
        AccountAction action = new AccountAction(SdkCore.getInstance().getContext(), "success");
        SdkCore.getInstance().dispatch(action);
    }

    public static void createRole(String roleId, String userName, String race, String accountClass, String gameServer) {
        if (!SdkCore.getInstance().isInitialized()) return;
        // Only roleId and userName are required; race, accountClass and gameServer pass through
        // unchecked, and with Android's JSONObject a null value removes its key instead of storing
        // null.
        if (TextUtils.isEmpty(roleId) || TextUtils.isEmpty(userName)) {
            Logger.warn("roleID and userName would not be an empty string!");
            return;
        }
        JSONObject param = new JSONObject();
        JSONObject role = new JSONObject();
        try {
            role.put("roleID", roleId);
            role.put("userName", userName);
            role.put("race", race);
            role.put("class", accountClass);
            role.put("gameServer", gameServer);
            // The role fields are nested under one "role" key, e.g.
            // {"role":{"roleID":"r1","userName":"ann","race":...}}.
            param.put("role", role);
        } catch (JSONException e) {
            Logger.error(e);
        }
        AccountAction action = new AccountAction(SdkCore.getInstance().getContext(), "createRole", param);
        SdkCore.getInstance().dispatch(action);
    }

    public static void reportFailure() {
        if (!SdkCore.getInstance().isInitialized()) return;
        AccountAction action = new AccountAction(SdkCore.getInstance().getContext(), "failure");
        SdkCore.getInstance().dispatch(action);
    }

    public static void setAccountType(String accountType) {
        if (!SdkCore.getInstance().isInitialized()) return;
        if (TextUtils.isEmpty(accountType)) {
            Logger.warn("accountType would not be an empty string!");
            return;
        }
        JSONObject param = new JSONObject();
        try {
            param.put("accountType", accountType);
        } catch (JSONException e) {
            Logger.error(e);
        }
        AccountAction action = new AccountAction(SdkCore.getInstance().getContext(), "setType", param);
        SdkCore.getInstance().dispatch(action);
    }

    public static void setGender(int gender) {
        if (!SdkCore.getInstance().isInitialized()) return;
        // Only 0, 1 and 2 pass; for example setGender(3) logs the warning and sends nothing.
        if (gender != GENDER_UNKNOWN && gender != GENDER_MALE && gender != GENDER_FEMALE) {
            Logger.warn("gender would be CAAccount.GENDER_UNKNOWN, CAAccount.GENDER_MALE or CAAccount.GENDER_FEMALE");
            return;
        }
        JSONObject param = new JSONObject();
        try {
            param.put("gender", gender);
        } catch (JSONException e) {
            Logger.error(e);
        }
        AccountAction action = new AccountAction(SdkCore.getInstance().getContext(), "setGender", param);
        SdkCore.getInstance().dispatch(action);
    }

    public static void logout() {
        if (!SdkCore.getInstance().isInitialized()) return;
        AccountAction action = new AccountAction(SdkCore.getInstance().getContext(), "logout");
        SdkCore.getInstance().dispatch(action);
        // The stored uid is cleared only after the logout action has been queued, and it is
        // overwritten with an empty string rather than removed.
        new Preferences(SdkCore.getInstance().getContext()).putString("uid", "");
    }

    public static void setLevel(int level) {
        if (!SdkCore.getInstance().isInitialized()) return;
        // As with setAge, 0 passes and only negative levels are dropped.
        if (level < 0) {
            Logger.warn("level would be >= 0");
            return;
        }
        JSONObject param = new JSONObject();
        try {
            param.put("level", level);
        } catch (JSONException e) {
            Logger.error(e);
        }
        AccountAction action = new AccountAction(SdkCore.getInstance().getContext(), "setLevel", param);
        SdkCore.getInstance().dispatch(action);
    }
}
