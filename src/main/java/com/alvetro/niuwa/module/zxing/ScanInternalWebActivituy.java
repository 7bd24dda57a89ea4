/*
 * A web activity that, whenever a URL load is intercepted, logs the URL and then navigates back,
 * unless the activity is already finishing.
 */
package com.alvetro.niuwa.module.zxing;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.module.webview.InternalWebActivity;

public class ScanInternalWebActivituy extends InternalWebActivity {
    public static final String TAG = "ScanInternalWebActivituy";

    @Override
    protected void afterOverrideUrlLoading(String url) {
        JlglLog.logInfo(TAG, "url:%s", url);
        if (!this.isFinishing()) {
            pressBack();
        }
    }
}
