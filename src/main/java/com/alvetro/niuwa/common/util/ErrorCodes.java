/*
 * Integer error codes, with a check for which of them may be retried.
 */
package com.alvetro.niuwa.common.util;

public class ErrorCodes {
    public static final int CODE_1000 = 1000;
    public static final int CODE_1001 = 1001;
    public static final int CODE_1003 = 1003;
    public static final int CODE_1008 = 1008;
    public static final int CODE_1009 = 1009;
    public static final int CODE_1011 = 1011;
    public static final int CODE_1022 = 1022;
    public static final int CODE_1023 = 1023;

    /**
     * 判断错误码是否属于可重试的错误
     *
     * @param code 错误码
     * @return 可重试时返回 true
     */
    public static boolean isRetryableError(int code) {
        // Of the constants here, 1000 and 1022 are the only ones that return false; codes not
        // listed here also return false.
        return code == CODE_1001 || code == CODE_1003 || code == CODE_1008 || code == CODE_1009 || code == CODE_1011 || code == CODE_1023;
    }
}
