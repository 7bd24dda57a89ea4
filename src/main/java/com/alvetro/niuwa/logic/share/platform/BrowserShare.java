/*
 * Opens the resolved share link in an external browser instead of going through a share SDK.
 * share() first runs the common preparation so that url is filled, then fires a view intent; a
 * failure is logged and shown to the user as a message.
 */
package com.alvetro.niuwa.logic.share.platform;

import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.framework.PlatformActionListener;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.services.SystemMsgService;

public class BrowserShare extends SharePlatform {
    private static final String TAG = "c";

    @Override
    public void share() {
        super.share();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Required because the activity is started from the application context, not from an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.getContext().startActivity(intent);
        } catch (Exception e) {
            JlglLog.logErrorWithThrowable(TAG, "Open url in outer brower failed.", e);
            SystemMsgService.showMessage("链接打开失败，请确认已安装浏览器");
        }
    }

    @Override
    public SharePlatform setListener(PlatformActionListener listener) {
        // No SDK platform is involved, so the listener is dropped and no callback fires.
        return this;
    }
}
