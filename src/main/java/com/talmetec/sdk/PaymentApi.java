/*
 * Reports the four stages of a payment, start, success, failure and canceled, as PaymentAction
 * objects passed to SdkCore.dispatch. All four methods take the same arguments, run the same
 * checks and build the same flat JSON payload. Only the verb given to the action differs, so a
 * change to the fields or checks must be repeated in each method. Nothing here links a start to
 * its outcome beyond the orderID the caller supplies.
 */
package com.talmetec.sdk;

import android.text.TextUtils;

import com.talmetec.sdk.action.PaymentAction;
import com.talmetec.sdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentApi {
    public static void paymentStart(int value, String orderID, String payType, String id, String currencyType) {
        if (!SdkCore.getInstance().isInitialized()) return;
        // All four strings are required; a null or empty one drops the call with the warning
        // below.
        if (TextUtils.isEmpty(orderID) || TextUtils.isEmpty(payType) || TextUtils.isEmpty(id) || TextUtils.isEmpty(currencyType)) {
            Logger.warn("orderID, payType, iapID and currencyType would not be an empty string!");
            return;
        }
        // value must be positive: 0 or any negative is rejected, so a free order with value 0 is
        // never reported.
        if (value <= 0) {
            Logger.warn("amount would be > 0");
            return;
        }
        JSONObject param = new JSONObject();
        try {
            param.put("value", value);
            param.put("orderID", orderID);
            param.put("payType", payType);
            // The id parameter is stored under the key "iapID", the same name the warning above
            // uses for it.
            param.put("iapID", id);
            param.put("currencyType", currencyType);
        } catch (JSONException e) {
            // A failed put is only logged, and the action is still dispatched with the keys added
            // so far.
            Logger.error(e);
        }
        PaymentAction action = new PaymentAction(SdkCore.getInstance().getContext(), "start", param);
        SdkCore.getInstance().dispatch(action);
    }

    public static void paymentSuccess(int value, String orderID, String payType, String id, String currencyType) {
        if (!SdkCore.getInstance().isInitialized()) return;
        if (TextUtils.isEmpty(orderID) || TextUtils.isEmpty(payType) || TextUtils.isEmpty(id) || TextUtils.isEmpty(currencyType)) {
            Logger.warn("orderID, payType, iapID and currencyType would not be an empty string!");
            return;
        }
        if (value <= 0) {
            Logger.warn("amount would be > 0");
            return;
        }
        JSONObject param = new JSONObject();
        try {
            param.put("value", value);
            param.put("orderID", orderID);
            param.put("payType", payType);
            param.put("iapID", id);
            param.put("currencyType", currencyType);
        } catch (JSONException e) {
            Logger.error(e);
        }
        PaymentAction action = new PaymentAction(SdkCore.getInstance().getContext(), "success", param);
        SdkCore.getInstance().dispatch(action);
    }

    public static void paymentFailure(int value, String orderID, String payType, String id, String currencyType) {
        if (!SdkCore.getInstance().isInitialized()) return;
        if (TextUtils.isEmpty(orderID) || TextUtils.isEmpty(payType) || TextUtils.isEmpty(id) || TextUtils.isEmpty(currencyType)) {
            Logger.warn("orderID, payType, iapID and currencyType would not be an empty string!");
            return;
        }
        if (value <= 0) {
            Logger.warn("amount would be > 0");
            return;
        }
        JSONObject param = new JSONObject();
        try {
            param.put("value", value);
            param.put("orderID", orderID);
            param.put("payType", payType);
            param.put("iapID", id);
            param.put("currencyType", currencyType);
        } catch (JSONException e) {
            Logger.error(e);
        }
        PaymentAction action = new PaymentAction(SdkCore.getInstance().getContext(), "failure", param);
        SdkCore.getInstance().dispatch(action);
    }

    /**
     * Cancellation uses the same rules as the other stages, so a cancel with value 0 is dropped
     * just like one with a missing orderID.
     */
    public static void paymentCanceled(int value, String orderID, String payType, String id, String currencyType) {
        if (!SdkCore.getInstance().isInitialized()) return;
        if (TextUtils.isEmpty(orderID) || TextUtils.isEmpty(payType) || TextUtils.isEmpty(id) || TextUtils.isEmpty(currencyType)) {
            Logger.warn("orderID, payType, iapID and currencyType would not be an empty string!");
            return;
        }
        if (value <= 0) {
            Logger.warn("amount would be > 0");
            return;
        }
        JSONObject param = new JSONObject();
        try {
            param.put("value", value);
            param.put("orderID", orderID);
            param.put("payType", payType);
            param.put("iapID", id);
            param.put("currencyType", currencyType);
        } catch (JSONException e) {
            Logger.error(e);
        }
        PaymentAction action = new PaymentAction(SdkCore.getInstance().getContext(), "canceled", param);
        SdkCore.getInstance().dispatch(action);
    }
}
