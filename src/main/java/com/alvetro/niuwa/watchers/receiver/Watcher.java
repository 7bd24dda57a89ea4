/*
 * Start/stop contract for a watcher; BroadcastWatcher implements it with a registered receiver.
 */
package com.alvetro.niuwa.watchers.receiver;

public interface Watcher {
    void startWatch();

    void stopWatch();
}
