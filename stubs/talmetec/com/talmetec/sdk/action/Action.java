/*
 * Stand-in for the missing parts of the talmetec analytics SDK (com.talmetec.sdk, not served by
 * any registry; its Api classes are in src/main/java). The analytics service is not reachable
 * from this host: actions are queued and then dropped when flushed.
 */
package com.talmetec.sdk.action;

import android.content.Context;

import org.json.JSONObject;

/** One analytics record: its kind, what happened and its parameters. */
public abstract class Action {
    private final String kind;
    private final String type;
    private final JSONObject param;

    protected Action(Context context, String kind, String type, JSONObject param) {
        this.kind = kind;
        this.type = type;
        this.param = param == null ? new JSONObject() : param;
    }

    @Override
    public String toString() {
        return kind + "." + type + " " + param;
    }
}
