/*
 * Stand-in for the missing parts of the talmetec analytics SDK (com.talmetec.sdk, not served by
 * any registry; its Api classes are in src/main/java). The analytics service is not reachable
 * from this host: actions are queued and then dropped when flushed.
 */
package com.talmetec.sdk.action;

import android.content.Context;

import org.json.JSONObject;

public class AccountAction extends Action {
    public AccountAction(Context context, String type) {
        this(context, type, null);
    }

    public AccountAction(Context context, String type, JSONObject param) {
        super(context, "account", type, param);
    }
}
