/*
 * Stand-in for the missing parts of the Youzan store SDK (com.youzan.androidsdk, not served by
 * any registry; the JS bridge handlers in src/main/java are the in-tree part).
 */
package com.youzan.androidsdk.event;

import android.content.Context;

/** The page is ready. */
public abstract class AbsStateEvent extends Event {
    public abstract void call(Context context);

    @Override
    public String getName() {
        return "webReady";
    }

    @Override
    public void handle(Context context, String data) {
        call(context);
    }
}
