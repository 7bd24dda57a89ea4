/*
 * Tests the forgot-password flow: PhoneInfoActivity takes the phone number and starts
 * VerificationCodeActivity, where the SMS code and the new password, entered twice, are typed.
 * lastCode reads the code from the last line of the backend store's log, so each call must follow
 * the request that logged a code for PHONE. The first test ends by signing in with the new
 * password; the second checks that the confirm button turns off when the password stops matching
 * its confirmation.
 */
package com.alvetro.niuwa.module.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.module.Learner;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.backend.Backend;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.ApiService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A parent who forgot the password gets a code by SMS and sets a new password with it. */
@RunWith(RobolectricTestRunner.class)
public class PhoneInfoActivityTest {

    private static final String PHONE = "13700137000";

    /**
     * Takes the backend store's last log line, asserts that it names PHONE (the line itself is the
     * failure message), and returns its last six characters as the code.
     */
    private static String lastCode() {
        List<String> log = Backend.store().logLines();
        String line = log.get(log.size() - 1);
        assertTrue(line, line.contains(PHONE));
        return line.substring(line.length() - 6);
    }

    @Test
    public void resetsPasswordByPhone() {
        Backend.startForApp();
        ApiService api = ApiClient.getInstance().getApiService();
        // An SMS code is requested for PHONE and redeemed through getUserTokens with the
        // mobilecode type before any screen opens.
        api.querySmsStatus(PHONE).toBlocking().subscribe();
        api.getUserTokens(PHONE, lastCode(), "mobilecode").toBlocking().first();

        Activity phone = Robolectric.buildActivity(PhoneInfoActivity.class,
                PhoneInfoActivity.makeIntentForPasswordForgot(RuntimeEnvironment.getApplication())).setup().get();
        OnScreen.shown((EditText) phone.findViewById(R.id.phone_input)).setText(PHONE);
        OnScreen.tap(phone.findViewById(R.id.confirm_btn));
        // A one-element array, so the lambda can keep the Intent it finds.
        Intent[] next = new Intent[1];
        // Polls until the confirm tap has recorded the next Intent on the phone screen's shadow.
        Learner.settleUntil(() -> (next[0] = shadowOf(phone).getNextStartedActivity()) != null);
        assertNotNull(next[0]);

        Activity code = Robolectric.buildActivity(VerificationCodeActivity.class, next[0]).setup().get();
        // lastCode now returns the code that the confirm tap asked for, since that request logged
        // the newest line.
        OnScreen.shown((EditText) code.findViewById(R.id.verify_code_input)).setText(lastCode());
        OnScreen.shown((EditText) code.findViewById(R.id.pwd__et)).setText("secret12");
        OnScreen.shown((EditText) code.findViewById(R.id.pwd_confirm_et)).setText("secret13");
        // With the confirmation differing from the password, confirm stays disabled.
        assertFalse(OnScreen.shown(code.findViewById(R.id.confirm_btn)).isEnabled());
        OnScreen.shown((EditText) code.findViewById(R.id.pwd_confirm_et)).setText("secret12");
        OnScreen.tap(code.findViewById(R.id.confirm_btn));
        Learner.settleUntil(code::isFinishing);

        assertTrue(code.isFinishing());
        // The new password signs in with the mobile type, and the user it returns carries PHONE as
        // its mobile.
        assertEquals(PHONE, api.getUserTokens(PHONE, "secret12", "mobile").toBlocking().first().data.mobile);
    }

    @Test
    public void passwordEditedAfterItsConfirmationTurnsConfirmOff() {
        Backend.startForApp();
        // The code screen is opened directly through makeIntent, in forgot-password mode for
        // PHONE.
        Activity code = Robolectric.buildActivity(VerificationCodeActivity.class, VerificationCodeActivity.makeIntent(
                RuntimeEnvironment.getApplication(), PhoneInfoActivity.MODE_PASSWORD_FORGOT, PHONE)).setup().get();
        OnScreen.shown((EditText) code.findViewById(R.id.verify_code_input)).setText("123456");
        OnScreen.shown((EditText) code.findViewById(R.id.pwd__et)).setText("secret12");
        OnScreen.shown((EditText) code.findViewById(R.id.pwd_confirm_et)).setText("secret12");
        assertTrue(OnScreen.shown(code.findViewById(R.id.confirm_btn)).isEnabled());
        // Changing the first password after both match turns confirm off again.
        OnScreen.shown((EditText) code.findViewById(R.id.pwd__et)).setText("secret13");
        assertFalse(OnScreen.shown(code.findViewById(R.id.confirm_btn)).isEnabled());
    }
}
