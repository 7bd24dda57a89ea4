/*
 * Stand-in for Crosswalk (org.xwalk.core, not served by any registry): the XWalk web view hands
 * on to android.webkit.WebView, which does the loading, history, cookies and JavaScript.
 */
package org.xwalk.core;

/** Told when a page starts and finishes loading, how far it is, and asked about each navigation. */
public class XWalkResourceClient {
    public XWalkResourceClient(XWalkView view) {
    }

    public void onLoadStarted(XWalkView view, String url) {
    }

    public void onLoadFinished(XWalkView view, String url) {
    }

    public void onProgressChanged(XWalkView view, int progressInPercent) {
    }

    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        return false;
    }
}
