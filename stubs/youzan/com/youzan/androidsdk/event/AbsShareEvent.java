/*
 * Stand-in for the missing parts of the Youzan store SDK (com.youzan.androidsdk, not served by
 * any registry; the JS bridge handlers in src/main/java are the in-tree part).
 */
package com.youzan.androidsdk.event;

import android.content.Context;

import com.youzan.androidsdk.model.goods.GoodsShareModel;

import org.json.JSONException;
import org.json.JSONObject;

/** The page hands over what to share. */
public abstract class AbsShareEvent extends Event {
    public abstract void call(Context context, GoodsShareModel data);

    @Override
    public String getName() {
        return "returnShareData";
    }

    @Override
    public void handle(Context context, String data) {
        try {
            call(context, new GoodsShareModel(new JSONObject(data)));
        } catch (JSONException ignored) {
            // malformed share data is dropped
        }
    }
}
