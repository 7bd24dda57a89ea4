/*
 * Stand-in for the missing parts of the Youzan store SDK (com.youzan.androidsdk, not served by
 * any registry; the JS bridge handlers in src/main/java are the in-tree part).
 */
package com.youzan.androidsdk.event;

import com.youzan.androidsdk.bridge.BridgeHandler;

/** Something the store page asks of the app, subscribed on the YouzanBrowser. */
public abstract class Event implements BridgeHandler {
}
