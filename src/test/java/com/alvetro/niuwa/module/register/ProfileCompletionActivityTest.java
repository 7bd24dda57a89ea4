/*
 * Signs a guest in against the test backend and opens the profile completion screen. It types a
 * nickname padded with spaces and a newline, confirms, and waits for the screen to finish. It then
 * checks the result code, the nickname UserManager holds and the nickname the server returns, each
 * as the trimmed "Mia".
 */
package com.alvetro.niuwa.module.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.backend.Backend;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** A parent completes the profile with a nickname; the server keeps it and the app shows it. */
@RunWith(RobolectricTestRunner.class)
public class ProfileCompletionActivityTest {

    @Test
    public void savesNickname() {
        Backend.startForApp();
        // The guest user returned by putGuestUser is handed to UserManager, so the screen and the
        // later getUser call both act for that account.
        UserManager.getInstance().onLoginSuccess(
                ApiClient.getInstance().getApiService().putGuestUser().toBlocking().first());

        Activity screen = Robolectric.buildActivity(ProfileCompletionActivity.class, ProfileCompletionActivity
                .makeIntent(RuntimeEnvironment.getApplication(), R.string.profile_completion_title)).setup().get();
        // Confirm starts disabled while the nickname field is still empty.
        assertFalse(OnScreen.shown(screen.findViewById(R.id.confirm_btn)).isEnabled());
        OnScreen.shown((EditText) screen.findViewById(R.id.user_nick_et)).setText(" Mia\n ");
        OnScreen.tap(screen.findViewById(R.id.confirm_btn));
        // Up to 100 rounds, each advancing the main looper 50 ms and sleeping 20 ms so work on
        // other threads can post back; that is at most 5 s of looper time before the assertions
        // run.
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
        }

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Mia", UserManager.getInstance().getNickname());
        assertEquals("Mia", ApiClient.getInstance().getApiService().getUser(null).toBlocking().first().data.nick);
    }
}
