/*
 * Stand-in for the missing parts of the talmetec analytics SDK (com.talmetec.sdk, not served by
 * any registry; its Api classes are in src/main/java). The analytics service is not reachable
 * from this host: actions are queued and then dropped when flushed.
 */
package com.talmetec.sdk.action;

import android.content.Context;

public class PauseAction extends Action {
    public PauseAction(Context context) {
        super(context, "session", "pause", null);
    }
}
