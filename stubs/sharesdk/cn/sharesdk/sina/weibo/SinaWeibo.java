/*
 * Stand-in for ShareSDK (cn.sharesdk, not served by any registry): sharing to and signing in with
 * other apps. No such app is on this host, so every share or sign-in answers as when the target
 * app is not installed: the listener gets onError.
 */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
    public static final String NAME = "SinaWeibo";

    @Override
    public String getName() {
        return NAME;
    }
}
