/*
 * Looks up a MIME type from a file name's extension through Android's MimeTypeMap.
 */
package com.alvetro.niuwa.common.util.xutils.util;

import android.webkit.MimeTypeMap;

public class MimeTypeUtil {
    private MimeTypeUtil() {

    }

    public static String getMimeType(String fileName) {
        // This fallback is kept only when the name contains no dot.
        String mimeType = "application/octet-stream";
        // Uses the last dot, so "a.tar.gz" is looked up as "gz". With a dot, the result is
        // whatever MimeTypeMap returns for that text.
        int i = fileName.lastIndexOf(".");
        if (i != -1) {
            String dot = fileName.substring(i + 1);
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(dot);
        }
        return mimeType;
    }
}
