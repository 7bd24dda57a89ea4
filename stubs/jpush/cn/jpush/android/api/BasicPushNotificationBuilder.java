/*
 * Stand-in for JPush (cn.jpush, not served by any registry): the push service is not reachable
 * from this host, so the device never registers (empty registration id) and alias requests fail.
 */
package cn.jpush.android.api;

import android.content.Context;

/** How a pushed notification looks; no notification arrives here. */
public class BasicPushNotificationBuilder {
    public int statusBarDrawable;
    public int notificationFlags;
    public int notificationDefaults;

    public BasicPushNotificationBuilder(Context context) {
    }
}
