/*
 * Stand-in for ShareSDK (cn.sharesdk, not served by any registry): sharing to and signing in with
 * other apps. No such app is on this host, so every share or sign-in answers as when the target
 * app is not installed: the listener gets onError.
 */
package cn.sharesdk.framework;

/** The platform's stored sign-in; empty until a sign-in succeeds, which never happens here. */
public class PlatformDb {
    private String token;
    private String userId;

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    void removeAccount() {
        token = null;
        userId = null;
    }
}
