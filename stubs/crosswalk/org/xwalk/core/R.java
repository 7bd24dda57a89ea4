/*
 * Stand-in for Crosswalk (org.xwalk.core, not served by any registry): the XWalk web view hands
 * on to android.webkit.WebView, which does the loading, history, cookies and JavaScript.
 * This is the library's R class that the app's code names: its ids point at the app's own ids.
 */
package org.xwalk.core;

public final class R {
    public static final class id {
        public static final int title = com.alvetro.niuwa.R.id.title;
    }
}
