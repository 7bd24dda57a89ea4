/*
 * Stand-in for the missing parts of the Youzan store SDK (com.youzan.androidsdk, not served by
 * any registry; the JS bridge handlers in src/main/java are the in-tree part).
 */
package com.youzan.androidsdk;

/** The store sign-in the app's server issued for the current user. */
public class YouzanToken {
    private String accessToken;
    private String cookieKey;
    private String cookieValue;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setCookieKey(String cookieKey) {
        this.cookieKey = cookieKey;
    }

    public void setCookieValue(String cookieValue) {
        this.cookieValue = cookieValue;
    }

    String getCookieKey() {
        return cookieKey;
    }

    String getCookieValue() {
        return cookieValue;
    }
}
