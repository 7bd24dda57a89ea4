/*
 * Stand-in for the missing parts of Rong IM 2.x (io.rong, not served by any registry; the in-tree
 * parts are io.rong.imkit.contextholder and ListViewScrollListener): chat. The chat service is not
 * reachable from this host, so connecting fails with RC_NET_UNAVAILABLE, every request answers
 * that error, and no message or location share arrives.
 */
package io.rong.imlib.model;

public class Conversation {
    public enum ConversationType {
        PRIVATE,
        DISCUSSION,
        GROUP,
        CHATROOM,
        CUSTOMER_SERVICE,
        SYSTEM,
        APP_PUBLIC_SERVICE,
        PUBLIC_SERVICE;

        /** The type's name as it goes into a conversation URI. */
        public String getName() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    public enum PublicServiceType {
        APP_PUBLIC_SERVICE,
        PUBLIC_SERVICE
    }
}
