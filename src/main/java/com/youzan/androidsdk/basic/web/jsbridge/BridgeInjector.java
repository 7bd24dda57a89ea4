/*
 * Loads the bridge script into a WebView, then a script that sets isReadyForYouZanJSBridge. It
 * skips unsupported URLs and a URL equal to the last remembered one. The script is built once from
 * AndroidJsRegistry and cached in static state shared by all WebViews.
 */
package com.youzan.androidsdk.basic.web.jsbridge;

import android.text.TextUtils;
import android.webkit.WebView;

import com.youzan.androidsdk.basic.util.UrlUtils;

public class BridgeInjector {
    private static final String INJECT_SCRIPT = "javascript:var isReadyForYouZanJSBridge=true;";
    private static String bridgeScript;
    private static String lastUrl;

    public static void reset() {
        lastUrl = null;
    }

    public static void inject(WebView webView, String newUrl, boolean updateUrl) {
        if (TextUtils.equals(newUrl, lastUrl)
                || !UrlUtils.isSupportedUrl(newUrl)) {
            return;
        }
        // When updateUrl is false, lastUrl is cleared, so the next call for the same URL injects
        // again.
        lastUrl = updateUrl ? newUrl : null;
        if (bridgeScript == null) {
            bridgeScript = new AndroidJsRegistry().buildScript();
        }
        webView.loadUrl(bridgeScript);
        webView.loadUrl(INJECT_SCRIPT);
    }
}
