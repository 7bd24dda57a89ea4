/*
 * Binds a phone to a guest account through OnBoardingActivity opened for phone registration. The
 * SMS code is read from the backend's newest log line. A copy of the code with its first digit
 * changed must bring a "content" message through a started service and leave the server's mobile
 * empty. The right code must finish the screen with RESULT_OK and leave the number on the server.
 */
package com.alvetro.niuwa.module.onboading.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import com.alvetro.niuwa.module.onboading.OnBoardingActivity;
import com.alvetro.niuwa.module.onboading.OnBoardingIntentHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/** A guest gives a phone number, gets a code by SMS and types it; a wrong code is told, the right one binds the phone. */
@RunWith(RobolectricTestRunner.class)
public class MobilePhoneFragmentTest {

    /**
     * Runs step once, then polls up to 150 times, each time advancing looper time by 50 ms and
     * sleeping 20 ms. A timeout returns silently, so the assertions that follow report the
     * failure.
     */
    private static void waitFor(Activity a, Runnable step, java.util.function.BooleanSupplier done) {
        step.run();
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
        }
    }

    @Test
    public void bindsPhoneWithSmsCode() {
        Backend.startForApp();
        UserManager.getInstance().onLoginSuccess(
                ApiClient.getInstance().getApiService().putGuestUser().toBlocking().first());
        OnBoardingActivity screen = Robolectric.buildActivity(OnBoardingActivity.class,
                OnBoardingIntentHelper.makeIntentForPhoneRegistration(RuntimeEnvironment.getApplication())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        OnScreen.shown((EditText) screen.findViewById(R.id.phone_input)).setText("13800138000");
        waitFor(screen, () -> OnScreen.tap(screen.findViewById(R.id.getVerifyCode)),
                () -> screen.findViewById(R.id.verifyCode_et) != null);
        List<String> log = Backend.store().logLines();
        String sms = log.get(log.size() - 1);
        // The code is the last six characters of the SMS line.
        String code = sms.substring(sms.length() - 6);
        // The wrong code differs in the first character: "123456" becomes "223456", and any other
        // first digit becomes '1'.
        String wrong = (code.charAt(0) == '1' ? "2" : "1") + code.substring(1);
        android.content.Intent[] told = new android.content.Intent[1];
        // The array lets the condition lambda keep the started service intent it polled, so its
        // "content" extra can be read afterward.
        waitFor(screen, () -> OnScreen.shown((EditText) screen.findViewById(R.id.verifyCode_et)).setText(wrong),
                () -> (told[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        assertEquals("验证码错误", told[0].getStringExtra("content"));
        assertFalse(screen.isFinishing());
        // After the wrong code the server's user still has no mobile number.
        assertNull(ApiClient.getInstance().getApiService().getUser(null).toBlocking().first().data.mobile);
        waitFor(screen, () -> OnScreen.shown((EditText) screen.findViewById(R.id.verifyCode_et)).setText(code),
                screen::isFinishing);

        // The SMS line names the phone it was sent to.
        assertTrue(sms, sms.contains("13800138000"));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("13800138000", ApiClient.getInstance().getApiService().getUser(null).toBlocking().first().data.mobile);
    }
}
