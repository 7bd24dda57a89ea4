/*
 * Checks that NetworkStateWatcher and HomeKeyWatcher turn system broadcasts into listener calls,
 * recording each call as a word in calls. Broadcasts go through the Robolectric application
 * context and are delivered only when the main looper is idled. Each test therefore sends, idles,
 * and then compares the whole call list as one string, which checks order and count together.
 */
package com.alvetro.niuwa.watchers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/** The watchers turn system broadcasts into their listeners' calls while they watch. */
@RunWith(RobolectricTestRunner.class)
public class WatchersTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();

    /**
     * Sets the shadow ConnectivityManager's active network before broadcasting, so a watcher that
     * asks the manager and one that reads the intent's extra both see the same state; null stands
     * for no network at all.
     */
    private void network(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void networkChangesReachTheListenerUntilTheWatchStops() {
        NetworkStateWatcher watcher = new NetworkStateWatcher(context);
        watcher.setNetworkListener(new NetworkStateWatcher.NetworkStateListener() {
            public void onWifiConnection() {
                calls.add("wifi");
            }

            public void onNoneWifiConnection() {
                calls.add("mobile");
            }

            public void onConnectionLost() {
                calls.add("lost");
            }
        });
        watcher.startWatch();
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED));
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0,
                true, NetworkInfo.State.CONNECTED));
        // With no active network the listener must get the lost call.
        network(null);
        watcher.stopWatch();
        // This broadcast comes after stopWatch and must add nothing; the second stopWatch must not
        // throw either, since an exception would fail the test.
        network(null);
        watcher.stopWatch();

        assertEquals("[wifi, mobile, lost]", calls.toString());
    }

    @Test
    public void homeAndRecentKeysAreTold() {
        HomeKeyWatcher watcher = new HomeKeyWatcher(context);
        watcher.setHomeListener(new HomeKeyWatcher.HomeKeyListener() {
            public void onHomePressed() {
                calls.add("home");
            }

            public void onHomeLongPressed() {
                calls.add("recent");
            }
        });
        watcher.startWatch();
        // Of these reasons, only homekey and recentapps are expected to produce calls;
        // globalactions and a missing reason produce none.
        for (String reason : new String[]{"homekey", "globalactions", "recentapps", null}) {
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra(HomeKeyWatcher.EXTRA_REASON, reason));
        }
        // A single idle delivers all four broadcasts, in the order they were sent.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[home, recent]", calls.toString());
    }
}
