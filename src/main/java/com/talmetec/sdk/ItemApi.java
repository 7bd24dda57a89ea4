/*
 * Reports item purchases, gains and spends as ItemAction objects tagged "buy", "get" or "consume".
 * Each method rejects the call with a logged warning when the SDK has no live Context or an
 * argument fails its check. Otherwise it nests the fields under an "item" key and passes the
 * action to SdkCore.dispatch. No item count or balance is tracked here; every call sends one
 * independent record.
 */
package com.talmetec.sdk;

import android.text.TextUtils;

import com.talmetec.sdk.action.ItemAction;
import com.talmetec.sdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemApi {
    public static void buyItem(String itemID, String itemType, int itemCount, int virtualCoin, String virtualType, String consumePoint) {
        if (!SdkCore.getInstance().isInitialized()) return;
        // consumePoint is not checked, so it may be null or empty; with Android's JSONObject a
        // null value leaves its key out of the payload.
        if (TextUtils.isEmpty(itemID) || TextUtils.isEmpty(itemType) || TextUtils.isEmpty(virtualType)) {
            Logger.warn("itemID, itemType and virtualType would not be an empty string!");
            return;
        }
        // A count of zero is rejected, while a virtualCoin of zero passes the next check, so a
        // purchase with itemCount 1 and virtualCoin 0 is still sent.
        if (itemCount <= 0) {
            Logger.warn("itemCount would be > 0");
            return;
        }
        if (virtualCoin < 0) {
            Logger.warn("virtualCoin would be >= 0");
            return;
        }
        JSONObject param = new JSONObject();
        JSONObject item = new JSONObject();
        try {
            item.put("itemID", itemID);
            item.put("itemType", itemType);
            item.put("itemCount", itemCount);
            item.put("virtualCoin", virtualCoin);
            item.put("virtualType", virtualType);
            item.put("consumePoint", consumePoint);
            param.put("item", item);
        } catch (JSONException e) {
            // A failed put is only logged; the action is still sent with the fields added before
            // the failure.
            Logger.error(e);
        }
        ItemAction action = new ItemAction(SdkCore.getInstance().getContext(), "buy", param);
        SdkCore.getInstance().dispatch(action);
    }

    public static void getItem(String itemID, String itemType, int itemCount, String reason) {
        if (!SdkCore.getInstance().isInitialized()) return;
        // Unlike buyItem there is no currency here, and reason is not checked, so it may be null
        // or empty.
        if (TextUtils.isEmpty(itemID) || TextUtils.isEmpty(itemType)) {
            Logger.warn("itemID and itemType would not be an empty string!");
            return;
        }
        if (itemCount <= 0) {
            Logger.warn("itemCount would be > 0");
            return;
        }
        JSONObject param = new JSONObject();
        JSONObject item = new JSONObject();
        try {
            item.put("itemID", itemID);
            item.put("itemType", itemType);
            item.put("itemCount", itemCount);
            item.put("reason", reason);
            param.put("item", item);
        } catch (JSONException e) {
            Logger.error(e);
        }
        ItemAction action = new ItemAction(SdkCore.getInstance().getContext(), "get", param);
        SdkCore.getInstance().dispatch(action);
    }

    public static void consumeItem(String itemID, String itemType, int itemCount, String reason) {
        if (!SdkCore.getInstance().isInitialized()) return;
        if (TextUtils.isEmpty(itemID) || TextUtils.isEmpty(itemType)) {
            Logger.warn("itemID and itemType would not be an empty string!");
            return;
        }
        if (itemCount <= 0) {
            Logger.warn("itemCount would be > 0");
            return;
        }
        JSONObject param = new JSONObject();
        JSONObject item = new JSONObject();
        try {
            item.put("itemID", itemID);
            item.put("itemType", itemType);
            item.put("itemCount", itemCount);
            item.put("reason", reason);
            param.put("item", item);
        } catch (JSONException e) {
            Logger.error(e);
        }
        // consumeItem builds the same payload and applies the same checks as getItem; only the
        // "consume" verb differs.
        ItemAction action = new ItemAction(SdkCore.getInstance().getContext(), "consume", param);
        SdkCore.getInstance().dispatch(action);
    }
}
