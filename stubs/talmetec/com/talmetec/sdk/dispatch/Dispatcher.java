/*
 * Stand-in for the missing parts of the talmetec analytics SDK (com.talmetec.sdk, not served by
 * any registry; its Api classes are in src/main/java). The analytics service is not reachable
 * from this host: actions are queued and then dropped when flushed.
 */
package com.talmetec.sdk.dispatch;

import com.talmetec.sdk.action.Action;
import com.talmetec.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

/** Queues actions; a flush finds no service to send them to and drops them. */
public class Dispatcher {
    private final List<Action> queue = new ArrayList<>();

    public synchronized void enqueue(Action action) {
        queue.add(action);
    }

    public void onResume() {
    }

    public void onPause() {
        flush();
    }

    public synchronized void flush() {
        for (Action action : queue) {
            Logger.debug("analytics service not reachable, dropped " + action);
        }
        queue.clear();
    }
}
