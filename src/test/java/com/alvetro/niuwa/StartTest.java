package com.alvetro.niuwa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest's application and the screen that launches and takes jlgl:// links. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static final String MAIN = "com.alvetro.niuwa.module.mainentrance.MainActivity";

    @Test
    public void applicationFromManifestServesTheContextAndLauncherAndLinksReachMainActivity() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        // assertSame rather than assertEquals: the static context and instance must be the very
        // object Robolectric created.
        assertSame(app, MyApplication.getContext());
        assertSame(app, MyApplication.getInstance());

        PackageManager pm = app.getPackageManager();
        Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        // With flags 0, resolveActivity picks the one best match; comparing its class name with
        // MAIN pins the launcher entry to that screen.
        assertEquals(MAIN, pm.resolveActivity(launch, 0).activityInfo.name);

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("jlgl://lesson?id=1"));
        // With CATEGORY_BROWSABLE added, only filters that declare that category match, as for
        // links arriving from a browser.
        link.addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo ri = pm.resolveActivity(link, 0);
        assertNotNull(ri);
        assertEquals(MAIN, ri.activityInfo.name);
    }
}
