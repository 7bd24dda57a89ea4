/*
 * Stand-in for the missing parts of the Youzan store SDK (com.youzan.androidsdk, not served by
 * any registry; the JS bridge handlers in src/main/java are the in-tree part).
 */
package com.youzan.androidsdk.basic.util;

import android.net.Uri;

public class UrlUtils {
    /** Only web pages get the bridge. */
    public static boolean isSupportedUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
}
