/*
 * Checks that VersionChecker's callback tells a fresh install, a normal start and an upgrade apart
 * across three checks. The outcome depends on the version stored under CUR_VER in shared
 * preferences. Each outcome is recorded as the hex type plus the old and new version.
 */
package com.alvetro.niuwa.logic.upgrade;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alvetro.niuwa.common.util.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** At each start the app tells a fresh install, an upgrade and a normal start apart. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckerTest {
    private final List<String> seen = new ArrayList<>();

    private void check() {
        VersionChecker.getInstance().checkUpgrade((type, oldVersion, newVersion) ->
                seen.add(Integer.toHexString(type) + " " + oldVersion + "->" + newVersion));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void awaitStored(int version) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        // Polls for up to five seconds, idling the main looper between tries, so that a background
        // write and any callback it posts both complete.
        while (PreferenceHelper.getPrefs().getInt("CUR_VER", -1) != version && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void freshInstallThenNormalStartThenUpgrade() throws Exception {
        VersionChecker.getInstance().init(); // this device's preferences, not an earlier test's
        check();
        awaitStored(1);
        check();
        // A stored 0 below the current version makes the next check report an upgrade from 0 to 1.
        PreferenceHelper.getPrefs().edit().putInt("CUR_VER", 0).commit();
        check();
        awaitStored(1);

        assertEquals("[1000 -1->1, 1002 1->1, 1001 0->1]", seen.toString());
        assertEquals(true, PreferenceHelper.getPrefs().getBoolean("FIRST_START", false));
    }
}
