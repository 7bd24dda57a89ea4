/*
 * Stand-in for the missing parts of the Youzan store SDK (com.youzan.androidsdk, not served by
 * any registry; the JS bridge handlers in src/main/java are the in-tree part).
 */
package com.youzan.androidsdk.model.share;

import org.json.JSONObject;

/** The share data a page returns. */
public class ShareData {
    private final JSONObject data;

    public ShareData(JSONObject data) {
        this.data = data;
    }
}
