/*
 * Stand-in for ShareSDK (cn.sharesdk, not served by any registry): base of the app's WeChat entry
 * activity. WeChat is not on this host, so it never hands a message over.
 */
package cn.sharesdk.wechat.utils;

import android.app.Activity;

public class WechatHandlerActivity extends Activity {
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
