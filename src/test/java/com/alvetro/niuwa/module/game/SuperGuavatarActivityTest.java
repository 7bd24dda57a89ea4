package com.alvetro.niuwa.module.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.GuideMaskManager;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.module.Learner;
import com.alvetro.niuwa.module.mainentrance.Launcher;
import com.alvetro.niuwa.module.mainentrance.MainActivity;
import com.alvetro.niuwa.services.DownloadService;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The Guavatar link opens the native game; on mobile data the child's parent is asked before the download
 * (once: the app keeps "not now"), and the game package is downloaded and unzipped for the engine (a stand-in here).
 */
@RunWith(RobolectricTestRunner.class)
public class SuperGuavatarActivityTest {

    /** The player's repeating animations would otherwise run on in the next test class's looper. */
    @After
    public void stopAnimations() {
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
    }

    @Test
    public void afterNotNowOnMobileDataTheNextEntryDownloadsAndUnzipsThePackage() throws Exception {
        Learner.signIn();
        Application app = RuntimeEnvironment.getApplication();
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 100000, 100000);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Intent started = Learner.route(UrlRouter.GUAVATAR_URL);
        assertEquals(SuperGuavatarActivity.class.getName(), started.getComponent().getClassName());
        // on mobile data the game asks first; the parent says not now and the game closes
        ActivityController<SuperGuavatarActivity> first = Robolectric.buildActivity(SuperGuavatarActivity.class, started).setup();
        Learner.settleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.cancel) != null);
        OnScreen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.cancel));
        Learner.settleUntil(first.get()::isFinishing);
        first.pause().stop().destroy();

        // the app keeps the choice: entered again, the game downloads its package without asking
        Robolectric.buildActivity(SuperGuavatarActivity.class, Learner.route(UrlRouter.GUAVATAR_URL)).setup();
        Intent[] download = {null};
        Learner.settleUntil(() -> (download[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(DownloadService.class.getName(), download[0].getComponent().getClassName());
        Robolectric.buildService(DownloadService.class, download[0]).create().startCommand(0, 1);

        File game = new File(app.getFilesDir(), "storage/game/NativeGame/placeholder.txt");
        Learner.settleUntil(game::exists);
        assertTrue(game.exists());
    }

    @Test
    public void homesGameEntryOpensTheGame() {
        Learner.signIn("leos-parent", "Leo", 1588291200000L);
        // This learner has been through the first-use guides.
        GuideMaskManager.getInstance().setHomeLevelPagerMask(GuideMaskManager.MASK_CODE_0);
        MainActivity main = Launcher.launch();
        View entry = main.getSupportFragmentManager().findFragmentByTag("0").getView().findViewById(R.id.guavatar_entrance);
        Learner.settleUntil(() -> entry.getVisibility() == View.VISIBLE
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // home offers a coupon in a dialog; the parent puts it away with the device's back key
        ShadowDialog.getLatestDialog().onBackPressed();
        Learner.settleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

        OnScreen.tap(entry);
        Intent game = shadowOf(main).getNextStartedActivity();
        assertEquals(SuperGuavatarActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("guavatar", game.getStringExtra("rid"));
        // nothing studied today: the game's pet is hungry
        assertEquals("Hungry", game.getStringExtra(SuperGuavatarActivity.GUAVATAR_AMPLITUDE_STATUS));
    }
}
