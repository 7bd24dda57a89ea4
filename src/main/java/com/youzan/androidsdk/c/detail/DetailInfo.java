/*
 * Reads the detail_url field from a JSON string. Empty input or invalid JSON leaves detailUrl
 * null, while a valid object without the key gives the empty string through optString.
 */
package com.youzan.androidsdk.c.detail;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailInfo {
    private String detailUrl;

    public DetailInfo(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }

        try {
            JSONObject obj = new JSONObject(json);
            detailUrl = obj.optString("detail_url");
        } catch (JSONException e) {
            // ignore
        }
    }

    public String getDetailUrl() {
        return detailUrl;
    }
}
