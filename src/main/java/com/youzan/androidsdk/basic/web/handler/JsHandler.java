/*
 * Adapts the BridgeHandler callback to a JsContext-based request: handle wraps the incoming
 * Context in a JsContext and passes the raw data string on to the subclass's handleRequest.
 */
package com.youzan.androidsdk.basic.web.handler;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.youzan.androidsdk.basic.web.jsbridge.JsContext;
import com.youzan.androidsdk.bridge.BridgeHandler;

abstract class JsHandler implements BridgeHandler {
    public abstract void handleRequest(JsContext jsContext, String data);

    @Override
    public final void handle(final Context context, String data) {
        handleRequest(new JsContext() {
            @Override
            public Activity getActivity() {
                // This is null when the handler got a non-Activity context, so subclasses must
                // check getActivity for null.
                return (context instanceof Activity) ? (Activity) context : null;
            }

            @Override
            public WebView getWebView() {
                // This is always null here, since only a Context reaches this adapter.
                return null;
            }
        }, data);
    }
}
