/*
 * Stand-in for the Sobot customer-service SDK (com.sobot.chat, not served by any registry): the
 * chat service is not reachable from this host, so there are no unread messages and opening the
 * chat only says that the service is unavailable.
 * This is the library's R class that the app's code names: its ids point at the app's own ids.
 */
package com.sobot.chat;

public final class R {
    public static final class id {
        public static final int content_container = com.alvetro.niuwa.R.id.content_container;
    }
}
