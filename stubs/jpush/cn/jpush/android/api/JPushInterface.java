/*
 * Stand-in for JPush (cn.jpush, not served by any registry): the push service is not reachable
 * from this host, so the device never registers (empty registration id) and alias requests fail.
 */
package cn.jpush.android.api;

import android.content.Context;
import java.util.Set;

public class JPushInterface {
    /** The answer to an alias request when the device has not registered with the service. */
    private static final int ERROR_NOT_REGISTERED = 6001;

    private static boolean stopped;

    public static void init(Context context) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    public static String getRegistrationID(Context context) {
        return "";
    }

    public static void setPushNotificationBuilder(Integer id, BasicPushNotificationBuilder builder) {
    }

    public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        if (callback != null) {
            callback.gotResult(ERROR_NOT_REGISTERED, alias, tags);
        }
    }

    public static void reportNotificationOpened(Context context, String msgId) {
    }
}
