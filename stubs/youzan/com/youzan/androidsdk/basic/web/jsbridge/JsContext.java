/*
 * Stand-in for the missing parts of the Youzan store SDK (com.youzan.androidsdk, not served by
 * any registry; the JS bridge handlers in src/main/java are the in-tree part).
 */
package com.youzan.androidsdk.basic.web.jsbridge;

import android.app.Activity;
import android.webkit.WebView;

/** Where a bridge call came from. */
public interface JsContext {
    Activity getActivity();

    WebView getWebView();
}
