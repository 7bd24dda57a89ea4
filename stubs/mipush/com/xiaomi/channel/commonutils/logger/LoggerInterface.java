/*
 * Stand-in for Xiaomi push (com.xiaomi.mipush, not served by any registry): the push service is
 * not reachable from this host, so the app never gets a registration id; topics and accounts are
 * only kept locally for this process.
 */
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}
