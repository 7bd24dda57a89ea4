/*
 * Reads path segments and query parameters from a URL string with android.net.Uri, and adds query
 * parameters that the URL does not already carry. The two parsing methods return null for empty
 * input and log exceptions instead of throwing them. The append methods leave keys that are
 * already present untouched.
 */
package com.alvetro.niuwa.common.util;

import android.net.Uri;
import android.text.TextUtils;

import com.alvetro.log.JlglLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UrlUtils {
    private static final String TAG = "al";

    public static List<String> parsePathSegments(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        try {
            // Segments come back decoded, e.g. "/a/b%20c" gives ["a","b c"].
            return Uri.parse(url).getPathSegments();
        } catch (Exception e) {
            JlglLog.logWarnWithThrowable(TAG, "parseUrlPath error", e);
        }
        return null;
    }

    public static Map<String, String> parseParams(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        Map<String, String> params = new HashMap<>();
        try {
            Uri uri = Uri.parse(url);
            // getQueryParameterNames throws UnsupportedOperationException for opaque URIs such as
            // "a:b"; the catch then returns the empty map rather than null.
            Set<String> keys = uri.getQueryParameterNames();
            for (String key : keys) {
                // For a repeated key only the first value is kept, since getQueryParameter returns
                // the first one.
                String value = uri.getQueryParameter(key);
                params.put(key, value);
            }
        } catch (Exception e) {
            JlglLog.logWarnWithThrowable(TAG, "parseUrlParams error", e);
        }
        return params;
    }


    public static String appendParams(final String url, final Map<String, Object> params) {
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String key = entry.getKey();
            // Each value must be non-null because toString is called on it.
            String value = entry.getValue().toString();
            // Checked against the original URL, so a key that is present keeps its value. A key
            // given with no value, as in "?a", yields "" rather than null and is also left alone.
            // Example: "page?a=1" with {a:2, b:3} gives "page?a=1&b=3".
            if (uri.getQueryParameter(key) == null) {
                builder.appendQueryParameter(key, value);
            }
        }
        return builder.build().toString();
    }

    public static String appendParam(final String url, final String key, final String value) {
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        if (uri.getQueryParameter(key) == null) {
            builder.appendQueryParameter(key, value);
        }
        return builder.build().toString();
    }
}
