/*
 * Writes the Weibo token's user id, token string and expiry time into the private preferences file
 * named by PREFS. apply() records the change and writes it to disk in the background without
 * waiting.
 */
package com.alvetro.niuwa.logic.login.weibo;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the last Weibo sign-in in the app's preferences.
 */
public class SessionStore {
    private static final String PREFS = "weibo_session";

    public static void save(Context context, Oauth2AccessToken token) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("uid", token.getUid())
                .putString("access_token", token.getToken())
                .putLong("expires_time", token.getExpiresTime())
                .apply();
    }
}
