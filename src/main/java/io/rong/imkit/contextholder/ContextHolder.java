/*
 * Stores one Android Context in a static field for global lookup; getContext returns null until
 * setContext runs.
 */
package io.rong.imkit.contextholder;

import android.content.Context;

public class ContextHolder {

    public static Context getContext() {
        return mContext;
    }

    private static Context mContext;

    public static void setContext(Context mContext) {
        ContextHolder.mContext = mContext;
    }
}
