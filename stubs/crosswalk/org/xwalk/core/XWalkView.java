/*
 * Stand-in for Crosswalk (org.xwalk.core, not served by any registry): the XWalk web view hands
 * on to android.webkit.WebView, which does the loading, history, cookies and JavaScript.
 */
package org.xwalk.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Page events from the WebView go to the resource and UI clients set on the view. Here
 * onLoadStarted and onLoadFinished fire only when a whole page starts and finishes, whereas
 * Crosswalk calls them for each resource the view loads.
 */
public class XWalkView extends WebView {
    private final XWalkNavigationHistory history = new XWalkNavigationHistory(this);
    private XWalkResourceClient resourceClient;
    private XWalkUIClient uiClient;

    public XWalkView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return resourceClient != null && resourceClient.shouldOverrideUrlLoading(XWalkView.this, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (resourceClient != null) {
                    resourceClient.onLoadStarted(XWalkView.this, url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (resourceClient != null) {
                    resourceClient.onLoadFinished(XWalkView.this, url);
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (resourceClient != null) {
                    resourceClient.onProgressChanged(XWalkView.this, newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (uiClient != null) {
                    uiClient.onReceivedTitle(XWalkView.this, title);
                }
            }
        });
    }

    /** Loads url, or shows content as the page at url when content is given. */
    public void load(String url, String content) {
        if (content == null) {
            loadUrl(url);
        } else {
            loadDataWithBaseURL(url, content, "text/html", "utf-8", null);
        }
    }

    public void setResourceClient(XWalkResourceClient client) {
        this.resourceClient = client;
    }

    public void setUIClient(XWalkUIClient client) {
        this.uiClient = client;
    }

    public XWalkNavigationHistory getNavigationHistory() {
        return history;
    }

    public void onHide() {
        onPause();
    }

    public void onShow() {
        onResume();
    }

    public void onDestroy() {
        destroy();
    }
}
