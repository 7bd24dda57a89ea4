package com.alvetro.niuwa.common.util.xutils.util;

/**
 * Finds the code that called {@link Logger}, for its log tags.
 */
public final class StackTraceUtils {

    private StackTraceUtils() {
    }

    /** The first frame of the current thread outside the VM stack class, Thread, this class and Logger. */
    public static StackTraceElement getCaller() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        for (StackTraceElement element : stack) {
            String cls = element.getClassName();
            if (!cls.equals("dalvik.system.VMStack")
                    && !cls.equals(Thread.class.getName()) && !cls.equals(StackTraceUtils.class.getName())
                    && !cls.equals(Logger.class.getName())) {
                return element;
            }
        }
        return stack[stack.length - 1];
    }
}
