/*
 * Static logging façade that tags each message with the calling class's simple name, method and
 * line, then sends it to a pluggable LogHandler or, when none is installed, to JlglLog. Each
 * public method first checks a per-level enable flag, then asks StackTraceUtils for the caller,
 * builds the tag with formatCaller and dispatches. All configuration lives in public static fields
 * shared across the process, so setting tagPrefix, a flag or the handler affects every later call
 * from any class.
 */
package com.alvetro.niuwa.common.util.xutils.util;

import android.text.TextUtils;

import com.alvetro.log.JlglLog;

/**
 * 为尽量统一App中Log的风格
 *
 */
public class Logger {

    /**
     * Prepended with a colon to every tag; null or empty means no prefix, since TextUtils.isEmpty
     * treats both as empty.
     */
    public static String tagPrefix = "";

    /**
     * Per-level switches, all on by default; a disabled level returns before the stack lookup, so
     * a suppressed call skips the cost of building the tag.
     */
    public static boolean verboseEnabled = true;
    public static boolean debugEnabled = true;
    public static boolean infoEnabled = true;
    public static boolean warnEnabled = true;
    public static boolean errorEnabled = true;
    public static boolean wtfEnabled = true;

    private Logger() {
    }

    /**
     * Replacement sink that receives the already formatted caller tag; installing an
     * implementation takes over every level from JlglLog.
     */
    public interface LogHandler {
        void verbose(String tag, String msg);

        void verbose(String tag, String msg, Throwable e);

        void verbose(String tag, Throwable e);

        void debug(String tag, String msg);

        void debug(String tag, String msg, Throwable e);

        void debug(String tag, Throwable e);

        void info(String tag, String msg);

        void info(String tag, String msg, Throwable e);

        void warn(String tag, String msg);

        void warn(String tag, String msg, Throwable e);

        void error(String tag, String msg);

        void error(String tag, String msg, Throwable e);

        void wtf(String tag, String msg);

        void wtf(String tag, String msg, Throwable e);

    }

    /**
     * When non-null, every enabled call goes here instead of JlglLog; it is a plain static read on
     * each call, so setting it affects only calls made afterwards.
     */
    public static LogHandler handler = null;

    private static String formatCaller(StackTraceElement caller) {
        String clsName = caller.getClassName();
        // Keeps only the text after the last dot, so a nested class stays as Outer$Inner; for a
        // class with no package, lastIndexOf gives -1 and the whole name is kept.
        clsName = clsName.substring(clsName.lastIndexOf(".") + 1);
        String tag = String.format("%s.%s(L:%d)", clsName, caller.getMethodName(),
                caller.getLineNumber());
        if (!TextUtils.isEmpty(tagPrefix))
            tag = tagPrefix + ":" + tag;
        return tag;
    }

    public static void verbose(String msg) {
        if (!verboseEnabled)
            return;
        StackTraceElement caller = StackTraceUtils.getCaller();
        String tag = formatCaller(caller);

        // The handler, if any, fully replaces JlglLog for this call; the two are never both used.
        if (handler != null)
            handler.verbose(tag, msg);
        else
            JlglLog.logVerbose(tag, msg);
    }

    public static void verbose(String msg, Throwable e) {
        if (!verboseEnabled)
            return;
        StackTraceElement caller = StackTraceUtils.getCaller();
        String tag = formatCaller(caller);
        // The Throwable overloads pass the exception unchanged to the handler's three-argument
        // form, or to a JlglLog call with the same tag and message.
        if (handler != null)
            handler.verbose(tag, msg, e);
        else
            JlglLog.logVerbose(tag, msg, e);
    }

    public static void debug(String msg) {
        if (!debugEnabled)
            return;
        StackTraceElement caller = StackTraceUtils.getCaller();
        String tag = formatCaller(caller);
        if (handler != null)
            handler.debug(tag, msg);
        else
            JlglLog.logDebug(tag, msg);
    }

    public static void debug(String msg, Throwable e) {
        if (!debugEnabled)
            return;
        StackTraceElement caller = StackTraceUtils.getCaller();
        String tag = formatCaller(caller);
        if (handler != null)
            handler.debug(tag, msg, e);
        else
            JlglLog.logErrorWithThrowable(tag, msg, e);
    }

    public static void info(String msg) {
        if (!infoEnabled)
            return;
        StackTraceElement caller = StackTraceUtils.getCaller();
        String tag = formatCaller(caller);
        if (handler != null)
            handler.info(tag, msg);
        else
            JlglLog.logInfo(tag, msg);
    }

    public static void info(String msg, Throwable e) {
        if (!infoEnabled)
            return;
        StackTraceElement caller = StackTraceUtils.getCaller();
        String tag = formatCaller(caller);
        if (handler != null)
            handler.info(tag, msg, e);
        else
            JlglLog.logInfo(tag, msg, e);
    }

    public static void warn(String msg) {
        if (!warnEnabled)
            return;
        StackTraceElement caller = StackTraceUtils.getCaller();
        String tag = formatCaller(caller);
        if (handler != null)
            handler.warn(tag, msg);
        else
            JlglLog.logWarn(tag, msg);
    }

    public static void warn(String msg, Throwable e) {
        if (!warnEnabled)
            return;
        StackTraceElement caller = StackTraceUtils.getCaller();
        String tag = formatCaller(caller);
        if (handler != null)
            handler.warn(tag, msg, e);
        else
            JlglLog.logWarn(tag, msg, e);
    }

    public static void error(String msg) {
        if (!errorEnabled)
            return;
        StackTraceElement caller = StackTraceUtils.getCaller();
        String tag = formatCaller(caller);
        if (handler != null)
            handler.error(tag, msg);
        else
            JlglLog.logError(tag, msg);
    }

    public static void error(String msg, Throwable e) {
        if (!errorEnabled)
            return;
        StackTraceElement caller = StackTraceUtils.getCaller();
        String tag = formatCaller(caller);
        if (handler != null)
            handler.error(tag, msg, e);
        else
            JlglLog.logWarnWithThrowable(tag, msg, e);
    }

    public static void verbose(Throwable e) {
        if (!errorEnabled)
            return;
        StackTraceElement caller = StackTraceUtils.getCaller();
        String tag = formatCaller(caller);
        // Throwable-only variants reach the handler's two-argument form; with no handler, JlglLog
        // receives an empty message alongside the exception.
        if (handler != null)
            handler.verbose(tag, e);
        else
            JlglLog.logErrorWithThrowable(tag, "", e);
    }

    public static void wtf(String msg) {
        if (!wtfEnabled)
            return;
        StackTraceElement caller = StackTraceUtils.getCaller();
        String tag = formatCaller(caller);
        // With no handler, wtf messages go to JlglLog.logError.
        if (handler != null)
            handler.wtf(tag, msg);
        else
            JlglLog.logError(tag, msg);
    }

    public static void wtf(String msg, Throwable e) {
        if (!wtfEnabled)
            return;
        StackTraceElement caller = StackTraceUtils.getCaller();
        String tag = formatCaller(caller);
        if (handler != null)
            handler.wtf(tag, msg, e);
        else
            JlglLog.logWarnWithThrowable(tag, msg, e);
    }

    public static void debug(Throwable e) {
        if (!wtfEnabled)
            return;
        StackTraceElement caller = StackTraceUtils.getCaller();
        String tag = formatCaller(caller);
        if (handler != null)
            handler.debug(tag, e);
        else
            JlglLog.logWarnWithThrowable(tag, "", e);
    }
}
