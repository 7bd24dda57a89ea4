/*
 * Stand-in for JPush (cn.jpush, not served by any registry): the push service is not reachable
 * from this host, so the device never registers (empty registration id) and alias requests fail.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
