/*
 * Stand-in for the old Sina Weibo SDK (com.sina.weibo.sdk, not served by any registry): signing
 * in with Weibo. Neither the Weibo app nor its web sign-in is reachable from this host, so a
 * sign-in ends at once with a WeiboException.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
    public SsoHandler(Activity activity, WeiboAuth auth) {
    }

    public void authorize(WeiboAuthListener listener) {
        listener.onWeiboException(new WeiboException("Weibo client is not installed"));
    }

    /** The Weibo app never answers here, so there is no result to hand over. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
