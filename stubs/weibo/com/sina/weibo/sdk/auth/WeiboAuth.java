/*
 * Stand-in for the old Sina Weibo SDK (com.sina.weibo.sdk, not served by any registry): signing
 * in with Weibo. Neither the Weibo app nor its web sign-in is reachable from this host, so a
 * sign-in ends at once with a WeiboException.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

/** The app's Weibo registration: key, redirect page and scope. */
public class WeiboAuth {
    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
    }
}
