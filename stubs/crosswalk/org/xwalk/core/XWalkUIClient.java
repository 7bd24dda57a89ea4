/*
 * Stand-in for Crosswalk (org.xwalk.core, not served by any registry): the XWalk web view hands
 * on to android.webkit.WebView, which does the loading, history, cookies and JavaScript.
 */
package org.xwalk.core;

/** Told the title of each page. */
public class XWalkUIClient {
    public XWalkUIClient(XWalkView view) {
    }

    public void onReceivedTitle(XWalkView view, String title) {
    }
}
