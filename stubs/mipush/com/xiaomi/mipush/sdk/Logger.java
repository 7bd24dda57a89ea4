/*
 * Stand-in for Xiaomi push (com.xiaomi.mipush, not served by any registry): the push service is
 * not reachable from this host, so the app never gets a registration id; topics and accounts are
 * only kept locally for this process.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    private static LoggerInterface logger;

    public static void setLogger(Context context, LoggerInterface newLogger) {
        logger = newLogger;
        logger.setTag("MiPush");
    }

    static void log(String content) {
        if (logger != null) {
            logger.log(content);
        }
    }
}
