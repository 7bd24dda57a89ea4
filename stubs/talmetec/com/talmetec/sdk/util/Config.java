/*
 * Stand-in for the missing parts of the talmetec analytics SDK (com.talmetec.sdk, not served by
 * any registry; its Api classes are in src/main/java). The analytics service is not reachable
 * from this host: actions are queued and then dropped when flushed.
 */
package com.talmetec.sdk.util;

/** The ids the app registered with. */
public class Config {
    private static String channelId;
    private static String appId;
    private static String appSecret;

    public static void setChannelId(String id) {
        channelId = id;
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static void setAppSecret(String secret) {
        appSecret = secret;
    }
}
