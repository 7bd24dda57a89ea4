package com.youzan.androidsdk.basic.web.handler;

import com.youzan.androidsdk.basic.web.jsbridge.JsContext;

@Deprecated
public abstract class UserInfoHandler extends JsHandler {
    /**
     * Called when the page requests user info.
     *
     * @param jsContext A context.
     */
    public abstract void onUserInfo(JsContext jsContext);

    @Override
    public final void handleRequest(JsContext jsContext, String data) {
        // The data is ignored. WebViewBridge always passes the fixed need_login object for this
        // method.
        onUserInfo(jsContext);
    }

    @Override
    public String getName() {
        return "getUserInfo";
    }
}
