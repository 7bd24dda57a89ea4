/*
 * Runs the sign-in screen against the in-process Backend in two ways: phone plus SMS code, and
 * phone plus password. Each test first enters a wrong value and checks that the refusal text
 * arrives as a started service. It then enters the right value and waits until the screen finishes
 * and UserManager holds the phone number. The SMS code is read as the last six characters of the
 * backend's last log line. The waitFor helper advances the main looper in small steps so that
 * asynchronous replies land between UI steps.
 */
package com.alvetro.niuwa.module.settings.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.backend.Backend;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.ApiService;
import com.alvetro.niuwa.logic.network.http.entity.VerifyCodeEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** A parent signs in with the phone number and the SMS code the server sends. */
@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    /**
     * Runs step once, then up to 150 rounds of advancing the main looper 50 ms and sleeping 20 ms
     * of real time, stopping as soon as done holds. That bounds one wait to 7.5 s of looper time
     * and about 3 s of wall time. It never fails by itself, so a timeout shows up in the next
     * assertion or view lookup.
     */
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

        waitFor(() -> OnScreen.tap(signIn.findViewById(R.id.mobile_login_container)),
                () -> signIn.findViewById(R.id.phone_input) != null);
        OnScreen.shown((EditText) signIn.findViewById(R.id.phone_input)).setText("13900139000");
        waitFor(() -> OnScreen.tap(signIn.findViewById(R.id.getVerifyCode)),
                () -> signIn.findViewById(R.id.verifyCode_et) != null);
        // The backend's last log line is taken to be the SMS it just sent, ending in the six-digit
        // code.
        List<String> log = Backend.store().logLines();
        String sms = log.get(log.size() - 1);
        // a wrong code is refused and told
        String wrong = sms.endsWith("000000") ? "111111" : "000000";
        Application app = RuntimeEnvironment.getApplication();
        Intent[] told = new Intent[1];
        waitFor(() -> OnScreen.shown((EditText) signIn.findViewById(R.id.verifyCode_et)).setText(wrong),
                () -> (told[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals("验证码错误", told[0].getStringExtra("content"));
        assertFalse(signIn.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // For example, a log line ending in 482913 gives the code 482913.
        waitFor(() -> OnScreen.shown((EditText) signIn.findViewById(R.id.verifyCode_et)).setText(sms.substring(sms.length() - 6)),
                signIn::isFinishing);

        assertTrue(sms, sms.contains("13900139000"));
        assertTrue(signIn.isFinishing());
        assertTrue(UserManager.getInstance().isLoggedIn());
        assertEquals("13900139000", UserManager.getInstance().getMobile());
    }

    @Test
    public void passwordSignInTellsAWrongPasswordAndTakesTheRightOne() {
        Backend.startForApp();
        ApiService api = ApiClient.getInstance().getApiService();
        // Asking for the SMS status makes the backend log a code for this number, which the
        // sendSms call then sends along with the password secret12.
        api.querySmsStatus("13600136000").toBlocking().subscribe();
        List<String> log = Backend.store().logLines();
        String sms = log.get(log.size() - 1);
        api.sendSms(new VerifyCodeEntity("13600136000", sms.substring(sms.length() - 6), "secret12")).toBlocking().first();
        // Signing out here means the screen must sign this account in again through the password
        // page.
        UserManager.getInstance().logout(RuntimeEnvironment.getApplication());
        Application app = RuntimeEnvironment.getApplication();
        Activity signIn = Robolectric.buildActivity(SignInActivity.class, SignInActivity.makeIntent(app)).setup().get();
        // A page that remembers the last parent offers "use another account" for the phone page, else the phone button.
        View another = signIn.findViewById(R.id.mobile_change);
        waitFor(() -> OnScreen.tap(another != null ? another : signIn.findViewById(R.id.mobile_login_container)),
                () -> signIn.findViewById(R.id.btn_password) != null);
        waitFor(() -> OnScreen.tap(signIn.findViewById(R.id.btn_password)),
                () -> signIn.findViewById(R.id.pwd_login_et) != null);
        shadowOf(Looper.getMainLooper()).idle(); // the next frame lays the password page out
        OnScreen.shown((EditText) signIn.findViewById(R.id.mobile_email_login_et)).setText("13600136000");
        // secret13 differs from the secret12 sent above, so this first attempt must be refused.
        OnScreen.shown((EditText) signIn.findViewById(R.id.pwd_login_et)).setText("secret13");
        Intent[] told = new Intent[1];
        waitFor(() -> OnScreen.tap(signIn.findViewById(R.id.action_next)),
                () -> (told[0] = shadowOf(app).getNextStartedService()) != null);

        assertEquals("密码错误", told[0].getStringExtra("content"));
        assertFalse(UserManager.getInstance().isLoggedIn());

        OnScreen.shown((EditText) signIn.findViewById(R.id.pwd_login_et)).setText("secret12");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> OnScreen.tap(signIn.findViewById(R.id.action_next)), signIn::isFinishing);
        assertTrue(signIn.isFinishing());
        assertEquals("13600136000", UserManager.getInstance().getMobile());
    }
}
