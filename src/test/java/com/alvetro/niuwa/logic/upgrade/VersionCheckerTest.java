package com.alvetro.niuwa.logic.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.alvetro.niuwa.common.util.AppUtils;
import com.alvetro.niuwa.common.util.PreferenceHelper;
import com.alvetro.niuwa.common.util.storage.StorageDirs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** At each start the app tells a fresh install, an upgrade and a normal start apart; a downloaded upgrade goes to the installer. */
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
        PreferenceHelper.getPrefs().edit().putInt("CUR_VER", 0).commit();
        check();
        awaitStored(1);

        assertEquals("[1000 -1->1, 1002 1->1, 1001 0->1]", seen.toString());
        assertEquals(true, PreferenceHelper.getPrefs().getBoolean("FIRST_START", false));
    }

    /** The downloaded upgrade goes to the installer through the app's file provider, as a content address. */
    @Test
    public void theDownloadedUpgradeIsHandedToTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app asks for the right to install; without it the parent could only reach the unknown-sources settings.
        assertTrue(Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).contains(Manifest.permission.REQUEST_INSTALL_PACKAGES));
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        File apk = new File(StorageDirs.getApkDir(app), "niuwa-2.apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();

        AppUtils.installApk(app, apk.getAbsolutePath());

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.alvetro.niuwa.file.path.share", install.getData().getAuthority());
    }
}
