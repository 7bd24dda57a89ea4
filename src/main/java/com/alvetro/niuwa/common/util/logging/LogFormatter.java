/*
 * Formats log records as time|tag|message, with the time to the millisecond, for xlog printers.
 * The form without a timestamp uses the current time.
 */
package com.alvetro.niuwa.common.util.logging;

import com.elvishew.xlog.flattener.Flattener;
import com.elvishew.xlog.flattener.Flattener2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogFormatter implements Flattener, Flattener2 {
    /**
     * SimpleDateFormat is not thread-safe, so calls on one instance must not overlap.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINESE);

    @Override
    public CharSequence flatten(int logLevel, String tag, String msg) {
        return flatten(System.currentTimeMillis(),logLevel,tag,msg);
    }

    @Override
    public CharSequence flatten(long timeMillis, int logLevel, String tag, String msg) {
        // The log level is not written.
        return dateFormat.format(new Date(timeMillis)) + "|" + tag + "|" + msg;
    }
}
