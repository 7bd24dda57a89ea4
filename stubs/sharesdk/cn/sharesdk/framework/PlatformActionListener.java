/*
 * Stand-in for ShareSDK (cn.sharesdk, not served by any registry): sharing to and signing in with
 * other apps. No such app is on this host, so every share or sign-in answers as when the target
 * app is not installed: the listener gets onError.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
