/*
 * Stand-in for the missing parts of the Youzan store SDK (com.youzan.androidsdk, not served by
 * any registry; the JS bridge handlers in src/main/java are the in-tree part).
 */
package com.youzan.androidsdk.bridge;

import android.content.Context;

/** Handles one method that the page calls through the JS bridge. */
public interface BridgeHandler {
    String getName();

    void handle(Context context, String data);
}
