/*
 * Stand-in for the old Sina Weibo SDK (com.sina.weibo.sdk, not served by any registry): signing
 * in with Weibo. Neither the Weibo app nor its web sign-in is reachable from this host, so a
 * sign-in ends at once with a WeiboException.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/** A Weibo sign-in: user id, token and when it expires. */
public class Oauth2AccessToken {
    private final String uid;
    private final String token;
    private final long expiresTime;

    private Oauth2AccessToken(String uid, String token, long expiresTime) {
        this.uid = uid;
        this.token = token;
        this.expiresTime = expiresTime;
    }

    /** Reads uid, access_token and expires_in (seconds) from a sign-in answer. */
    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        long expiresIn = 0;
        try {
            expiresIn = Long.parseLong(values.getString("expires_in", "0"));
        } catch (NumberFormatException ignored) {
            // no expiry given: the token counts as expired
        }
        return new Oauth2AccessToken(values.getString("uid"), values.getString("access_token"),
                System.currentTimeMillis() + expiresIn * 1000);
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public long getExpiresTime() {
        return expiresTime;
    }
}
