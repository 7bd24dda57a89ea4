package com.alvetro.niuwa.logic.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.module.mainentrance.utils.DialogChain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** The rating prompt shows at start when due, in the words of the install type, and its button opens the store. */
@RunWith(RobolectricTestRunner.class)
public class RateManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A start as MainPresenter makes it, then the home screen's turn in the dialog chain. */
    private boolean start(Activity home, boolean newInstall) {
        return start(home, newInstall, null);
    }

    /** The same, with the upgrade notice (none when null) that MainActivity queues in the chain. */
    private boolean start(Activity home, boolean newInstall, Dialog upgrade) {
        if (newInstall) {
            RatePrefs.reset(app);
        }
        RateManager.getInstance(app).recordLaunch();
        DialogChain.init();
        DialogChain.addDialogToChain(upgrade, DialogChain.UPDATE_DIALOG);
        boolean shown = RateManager.tryShow(home);
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    /** The manager made for this test's application, not an earlier test's. */
    @Before
    public void freshManager() throws Exception {
        Field instance = RateManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void promptShowsWhenDueAndOpensTheStore() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();

        assertTrue(start(home, true));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.rate_dialog_message_for_newly_installed),
                OnScreen.text((TextView) dialog.findViewById(R.id.rate_dialog_content)));
        OnScreen.tap(dialog.findViewById(R.id.ok_btn));
        assertFalse(dialog.isShowing());
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.alvetro.niuwa", market.getDataString());

        // shown moments ago and only the second launch: not again; from the third launch on it is
        assertFalse(start(home, false));
        assertTrue(start(home, false));
    }

    /** A prompt set to come back after five launches or forty days waits for the fifth launch. */
    @Test
    public void configuredLaunchCountAndShowIntervalDecideWhenThePromptShowsAgain() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        RateManager.getInstance(app).setLaunchCountThreshold(5).setLastShowIntervalDays(40);

        assertTrue(start(home, true));
        OnScreen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn));
        assertFalse(start(home, false));
        assertFalse(start(home, false));
        assertFalse(start(home, false));
        assertTrue(start(home, false));
    }

    /** A prompt set to wait a day after install does not show on the day of install. */
    @Test
    public void configuredInstallIntervalKeepsThePromptBackOnInstallDay() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        RateManager.getInstance(app).setInstallIntervalDays(1);

        assertFalse(start(home, true));
        assertFalse(start(home, false));
        assertFalse(start(home, false));
    }

    /** The upgrade notice queued behind the prompt shows once the prompt is answered. */
    @Test
    public void upgradeNoticeShowsAfterThePrompt() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog upgrade = new Dialog(home);
        upgrade.setContentView(R.layout.upgrade_dialog);

        assertTrue(start(home, true, upgrade));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertFalse(upgrade.isShowing());
        OnScreen.tap(prompt.findViewById(R.id.ok_btn));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(prompt.isShowing());
        assertTrue(upgrade.isShowing());
        OnScreen.shown(upgrade.findViewById(R.id.confirm));
    }
}
