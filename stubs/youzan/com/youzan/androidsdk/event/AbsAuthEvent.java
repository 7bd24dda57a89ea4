/*
 * Stand-in for the missing parts of the Youzan store SDK (com.youzan.androidsdk, not served by
 * any registry; the JS bridge handlers in src/main/java are the in-tree part).
 */
package com.youzan.androidsdk.event;

import android.content.Context;

import org.json.JSONObject;

/** The page needs a signed-in user: the app should hand over a token (YouzanSDK.sync). */
public abstract class AbsAuthEvent extends Event {
    public abstract void call(Context context, boolean needLogin);

    @Override
    public String getName() {
        return "getUserInfo";
    }

    @Override
    public void handle(Context context, String data) {
        boolean needLogin = true;
        try {
            needLogin = new JSONObject(data).optBoolean("need_login", true);
        } catch (Exception ignored) {
            // no data: the user must sign in
        }
        call(context, needLogin);
    }
}
