/*
 * Sends three messages through the static showMessage and then hands the recorded service intents,
 * one by one, to a single SystemMsgService instance. The toast text is checked after the first
 * intent and again after all three.
 */
package com.alvetro.niuwa.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Any screen's message goes through SystemMsgService to one toast that the newest text replaces. */
@RunWith(RobolectricTestRunner.class)
public class SystemMsgServiceTest {

    @Test
    public void messagesShowInOneToast() {
        Application app = RuntimeEnvironment.getApplication();
        SystemMsgService.showMessage("Saved to favourites");
        SystemMsgService.showMessage("");
        SystemMsgService.showMessage("Download failed");

        // Each message is recorded as a started-service intent; they are read back in order and
        // fed to the controller by hand.
        Intent first = shadowOf(app).getNextStartedService();
        ServiceController<SystemMsgService> service = Robolectric.buildService(SystemMsgService.class, first)
                .create().startCommand(0, 1);
        assertEquals("Saved to favourites", ShadowToast.getTextOfLatestToast());
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        // Lets 500 ms of main-looper time pass, so any posted toast work runs before the final
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        // The first and last messages each gave a toast; the empty one is expected to give none.
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
