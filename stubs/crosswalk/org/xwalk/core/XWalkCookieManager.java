/*
 * Stand-in for Crosswalk (org.xwalk.core, not served by any registry): the XWalk web view hands
 * on to android.webkit.WebView, which does the loading, history, cookies and JavaScript.
 */
package org.xwalk.core;

import android.webkit.CookieManager;

public class XWalkCookieManager {
    public void setAcceptCookie(boolean accept) {
        CookieManager.getInstance().setAcceptCookie(accept);
    }

    public void setCookie(String url, String value) {
        CookieManager.getInstance().setCookie(url, value);
    }
}
