/*
 * Routes a JavaScript call from one WebView to the handler found for its method name and runs it
 * as a HandlerTask with the WebView's context. It returns true when a task was queued. It also
 * returns true when one of the three known bridge names has no handler, so such calls count as
 * handled.
 */
package com.youzan.androidsdk.basic.web.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.youzan.androidsdk.bridge.BaseBridge;
import com.youzan.androidsdk.bridge.BridgeHandler;

public class WebViewBridge extends BaseBridge {
    private final WebView webView;

    public WebViewBridge(WebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean dispatch(String jsMethod, String jsArg) {
        final BridgeHandler jsHandler = findHandler(jsMethod);
        if (jsHandler != null) {
            // This replaces whatever argument the page sent.
            if ("getUserInfo".equals(jsMethod)) {
                //special handling: not login
                jsArg = "{\"need_login\":true}";
            }
            Context context = webView.getContext();
            // If the context is not a live Activity, no task runs and dispatch returns false even
            // though a handler exists.
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                runTask(new HandlerTask(jsHandler, context, jsArg));
                return true;
            }
        } else if ("webReady".equals(jsMethod) || "getUserInfo".equals(jsMethod) || "returnShareData".equals(jsMethod)) {
            return true;
        }
        return false;
    }
}
