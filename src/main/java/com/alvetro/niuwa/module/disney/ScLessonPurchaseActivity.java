/*
 * Reuses the internal web page activity and overrides its click-depth and purchase-click reports
 * to do nothing.
 */
package com.alvetro.niuwa.module.disney;

import com.alvetro.niuwa.module.webview.InternalWebActivity;

public class ScLessonPurchaseActivity extends InternalWebActivity {

    @Override
    protected void reportClickDepth(String label) {
        // do not report.
    }

    @Override
    protected void reportClickPurchase(String product, boolean isClick) {
        // do not report.
    }
}
