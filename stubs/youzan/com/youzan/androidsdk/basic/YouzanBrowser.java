/*
 * Stand-in for the missing parts of the Youzan store SDK (com.youzan.androidsdk, not served by
 * any registry; the JS bridge handlers in src/main/java are the in-tree part).
 * The store browser is an android.webkit.WebView: it sends the store sign-in as a cookie, injects
 * the JS bridge into each web page and hands the page's bridge calls to the subscribed events.
 */
package com.youzan.androidsdk.basic;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.youzan.androidsdk.YouzanSDK;
import com.youzan.androidsdk.basic.util.UrlUtils;
import com.youzan.androidsdk.basic.web.jsbridge.BridgeInjector;
import com.youzan.androidsdk.basic.web.jsbridge.JsCallMessage;
import com.youzan.androidsdk.basic.web.jsbridge.WebViewBridge;
import com.youzan.androidsdk.event.AbsAuthEvent;
import com.youzan.androidsdk.event.Event;

import org.json.JSONException;
import org.json.JSONObject;

public class YouzanBrowser extends WebView {
    private final WebViewBridge bridge = new WebViewBridge(this);

    public YouzanBrowser(Context context) {
        this(context, null);
    }

    public YouzanBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void call(String json) {
                JsCallMessage message = new JsCallMessage(json);
                if (message.isParsed()) {
                    bridge.dispatch(message.getMethod(), message.getArg());
                }
            }
        }, "androidJS");
        setWebViewClient(new WebViewClient());
    }

    /**
     * Adds a handler for what the page asks. With no store sign-in yet, an auth event is asked
     * at once, since the store shows nothing to a user who is not signed in.
     */
    public void subscribe(final Event event) {
        bridge.subscribe(event);
        if (event instanceof AbsAuthEvent && YouzanSDK.cookie() == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ((AbsAuthEvent) event).call(getContext(), true);
                }
            });
        }
    }

    @Override
    public void loadUrl(String url) {
        String[] cookie = YouzanSDK.cookie();
        if (cookie != null && UrlUtils.isSupportedUrl(url)) {
            CookieManager.getInstance().setCookie(url, cookie[0] + "=" + cookie[1]);
        }
        super.loadUrl(url);
    }

    public boolean pageGoBack() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    /** Hands the current page's title and link to the share event. */
    public void sharePage() {
        JSONObject data = new JSONObject();
        try {
            data.put("title", getTitle());
            data.put("link", getUrl());
        } catch (JSONException ignored) {
            // put never fails for strings
        }
        bridge.dispatch("returnShareData", data.toString());
    }

    /** Wraps the app's client so that each finished page gets the bridge. */
    @Override
    public void setWebViewClient(final WebViewClient client) {
        super.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return client.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                client.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                BridgeInjector.inject(view, url, true);
                client.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                client.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }
}
