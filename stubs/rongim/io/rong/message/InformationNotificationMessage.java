/*
 * Stand-in for the missing parts of Rong IM 2.x (io.rong, not served by any registry; the in-tree
 * parts are io.rong.imkit.contextholder and ListViewScrollListener): chat. The chat service is not
 * reachable from this host, so connecting fails with RC_NET_UNAVAILABLE, every request answers
 * that error, and no message or location share arrives.
 */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

/** A grey notice line inside a conversation. */
public class InformationNotificationMessage extends MessageContent {
    private final String message;

    private InformationNotificationMessage(String message) {
        this.message = message;
    }

    public static InformationNotificationMessage obtain(String message) {
        return new InformationNotificationMessage(message);
    }
}
