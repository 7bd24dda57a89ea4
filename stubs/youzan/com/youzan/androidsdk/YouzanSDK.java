/*
 * Stand-in for the missing parts of the Youzan store SDK (com.youzan.androidsdk, not served by
 * any registry; the JS bridge handlers in src/main/java are the in-tree part).
 */
package com.youzan.androidsdk;

import android.content.Context;

/** Keeps the store sign-in; the store's pages read it as a cookie. */
public class YouzanSDK {
    private static YouzanToken token;

    public static synchronized void sync(Context context, YouzanToken newToken) {
        token = newToken;
    }

    public static synchronized void userLogout(Context context) {
        token = null;
    }

    /** The cookie name and value of the store sign-in, or null when no user is signed in. */
    public static synchronized String[] cookie() {
        return token == null || token.getCookieKey() == null ? null
                : new String[] {token.getCookieKey(), token.getCookieValue()};
    }
}
