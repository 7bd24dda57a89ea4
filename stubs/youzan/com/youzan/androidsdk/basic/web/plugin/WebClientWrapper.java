/*
 * Stand-in for the missing parts of the Youzan store SDK (com.youzan.androidsdk, not served by
 * any registry; the JS bridge handlers in src/main/java are the in-tree part).
 */
package com.youzan.androidsdk.basic.web.plugin;

import android.webkit.WebViewClient;

/** The WebViewClient an app gives the YouzanBrowser. */
public class WebClientWrapper extends WebViewClient {
}
