/*
 * Parses a JSON string into an object carrying an item id, returning null for a null or empty
 * string or for malformed JSON, whose exception is only printed.
 */
package com.alvetro.niuwa.logic.network.json;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class CreateOrderBridge {
    public String itemid;

    public static CreateOrderBridge fromJson(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                return new Gson().fromJson(json, CreateOrderBridge.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
