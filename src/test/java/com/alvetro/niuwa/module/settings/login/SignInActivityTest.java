package com.alvetro.niuwa.module.settings.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.backend.Backend;
import com.alvetro.niuwa.logic.login.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** A4: a parent signs in with the phone number and the SMS code the server sends. */
@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    private static void waitFor(Runnable step, BooleanSupplier done) {
        step.run();
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
        }
    }

    @Test
    public void signsInWithPhoneAndCode() {
        Backend.startForApp();
        Activity signIn = Robolectric.buildActivity(SignInActivity.class,
                SignInActivity.makeIntent(RuntimeEnvironment.getApplication())).setup().get();

        waitFor(() -> signIn.findViewById(R.id.login_mobile).performClick(),
                () -> signIn.findViewById(R.id.phone_input) != null);
        ((EditText) signIn.findViewById(R.id.phone_input)).setText("13900139000");
        waitFor(() -> signIn.findViewById(R.id.getVerifyCode).performClick(),
                () -> signIn.findViewById(R.id.verifyCode_et) != null);
        List<String> log = Backend.store().logLines();
        String sms = log.get(log.size() - 1);
        waitFor(() -> ((EditText) signIn.findViewById(R.id.verifyCode_et)).setText(sms.substring(sms.length() - 6)),
                signIn::isFinishing);

        assertTrue(sms, sms.contains("13900139000"));
        assertTrue(signIn.isFinishing());
        assertTrue(UserManager.getInstance().isLoggedIn());
        assertEquals("13900139000", UserManager.getInstance().getMobile());
    }
}
