/*
 * Sends every public method to print with an Android log priority and, for the throwable variants,
 * a Throwable. The short names (debug, d, info, i, log, error, e) forward to logDebug, logInfo or
 * logError. print builds the text and writes it with Log.println.
 */
package com.alvetro.log;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * The app's logger: a tag, a printf-style message and its arguments, written to the Android log.
 */
public final class JlglLog {

    private JlglLog() {
    }

    public static void logVerbose(String tag, String fmt, Object... args) {
        print(Log.VERBOSE, tag, fmt, null, args);
    }

    public static void logDebug(String tag, String fmt, Object... args) {
        print(Log.DEBUG, tag, fmt, null, args);
    }

    public static void logInfo(String tag, String fmt, Object... args) {
        print(Log.INFO, tag, fmt, null, args);
    }

    public static void logWarn(String tag, String fmt, Object... args) {
        print(Log.WARN, tag, fmt, null, args);
    }

    public static void logError(String tag, String fmt, Object... args) {
        print(Log.ERROR, tag, fmt, null, args);
    }

    public static void logDebugWithThrowable(String tag, String fmt, Throwable t, Object... args) {
        print(Log.DEBUG, tag, fmt, t, args);
    }

    public static void logWarnWithThrowable(String tag, String fmt, Throwable t, Object... args) {
        print(Log.WARN, tag, fmt, t, args);
    }

    public static void logErrorWithThrowable(String tag, String fmt, Throwable t, Object... args) {
        print(Log.ERROR, tag, fmt, t, args);
    }

    /**
     * Same priority and output as logErrorWithThrowable.
     */
    public static void logThrowable(String tag, String fmt, Throwable t, Object... args) {
        print(Log.ERROR, tag, fmt, t, args);
    }

    public static void debug(String tag, String fmt, Object... args) {
        logDebug(tag, fmt, args);
    }

    public static void d(String tag, String fmt, Object... args) {
        logDebug(tag, fmt, args);
    }

    public static void info(String tag, String fmt, Object... args) {
        logInfo(tag, fmt, args);
    }

    public static void i(String tag, String fmt, Object... args) {
        logInfo(tag, fmt, args);
    }

    public static void log(String tag, String fmt, Object... args) {
        logInfo(tag, fmt, args);
    }

    public static void error(String tag, String fmt, Object... args) {
        logError(tag, fmt, args);
    }

    public static void e(String tag, String fmt, Object... args) {
        logError(tag, fmt, args);
    }

    private static void print(int priority, String tag, String fmt, Throwable t, Object... args) {
        // A null fmt becomes the text "null" rather than failing.
        String msg = String.valueOf(fmt);
        // Without arguments the text is not formatted, so a plain message containing % is logged
        // unchanged. An explicitly null args array also skips formatting.
        if (args != null && args.length > 0) {
            try {
                msg = String.format(msg, args);
            } catch (IllegalFormatException ignored) {
                // a message that is no format string is logged as written
            }
        }
        if (t != null) {
            // The stack trace follows the message on a new line, so both land in one log entry at
            // the same priority.
            msg = msg + '\n' + Log.getStackTraceString(t);
        }
        // A null tag is logged as an empty tag.
        Log.println(priority, tag == null ? "" : tag, msg);
    }
}
