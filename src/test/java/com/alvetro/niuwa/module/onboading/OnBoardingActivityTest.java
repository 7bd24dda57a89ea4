/*
 * Runs three onboarding flows against the backend the app is started on. A new user enters a
 * birthday and a nickname, becomes a guest that has the baby, and reaches the phone step. A guest
 * coming from purchase completion binds a phone with the SMS code read from the backend log and
 * sets a password; the app data directory is then scanned to check that the phone is stored and
 * the password is not. A WeChat registration offers a switch to phone sign-up. Each test builds
 * OnBoardingActivity from an OnBoardingIntentHelper intent and drains the main looper before its
 * first input.
 */
package com.alvetro.niuwa.module.onboading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.backend.Backend;
import com.alvetro.niuwa.logic.db.DatabaseManager;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.module.Learner;
import com.alvetro.niuwa.module.onboading.fragment.MobilePhoneFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** A new user gives the baby's birthday and nickname, gets a guest account with the baby, and goes on to the phone step. */
@RunWith(RobolectricTestRunner.class)
public class OnBoardingActivityTest {

    @Test
    public void newUserGetsGuestAccountWithBaby() {
        Backend.startForApp();
        // The parent lets the app read the phone state; the one-tap login stand-in then answers as
        // when the carrier service is not there.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        OnBoardingActivity onboarding = Robolectric.buildActivity(OnBoardingActivity.class,
                OnBoardingIntentHelper.newBabyOnBoardIntent(RuntimeEnvironment.getApplication())).setup().get();
        // Draining the posted work lets the first step's views be laid out before the test reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();

        // DatePicker months are zero-based: month 2 is March, so the field reads 2021-3-7.
        OnScreen.shown((DatePicker) onboarding.findViewById(R.id.date_picker)).updateDate(2021, 2, 7);
        assertEquals("2021-3-7", OnScreen.text((EditText) onboarding.findViewById(R.id.edit)));
        OnScreen.tap(onboarding.findViewById(R.id.btn_next));
        shadowOf(Looper.getMainLooper()).idle();
        OnScreen.shown((EditText) onboarding.findViewById(R.id.edit)).setText("Lily");
        OnScreen.tap(onboarding.findViewById(R.id.action_next));
        // This loop polls up to 100 times. Each round advances looper time by 50 ms and sleeps 20
        // ms of real time so background network threads can answer. It stops as soon as the phone
        // fragment exists, and an interrupt ends it early.
        for (int i = 0; i < 100 && onboarding.getSupportFragmentManager()
                .findFragmentByTag(MobilePhoneFragment.FRAGMENT_TAG) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
        }

        // The guest account and its baby must show both locally in UserManager and on the server.
        assertTrue(UserManager.getInstance().isGuest());
        assertEquals("Lily", UserManager.getInstance().getBabies().get(0).nick);
        assertEquals("Lily", ApiClient.getInstance().getApiService().getUser(null).toBlocking().first()
                .data.getB().get(0).nick);
        assertTrue(onboarding.getSupportFragmentManager().findFragmentByTag(MobilePhoneFragment.FRAGMENT_TAG).isAdded());
    }

    /** A guest asked for a phone before buying gives it, types the SMS code and sets a password. */
    @Test
    public void passwordSetWithThePhoneIsNotKeptOnTheDevice() throws Exception {
        Backend.startForApp();
        // the app's database kept in this test's app data, not in an earlier test's
        Field database = DatabaseManager.class.getDeclaredField("instance");
        database.setAccessible(true);
        // Nulling the static singleton makes the next DatabaseManager use create a fresh one under
        // this test's app data.
        database.set(null, null);
        // The guest login comes from the backend, so the phone step has an account to bind the
        // number to.
        UserManager.getInstance().onLoginSuccess(
                ApiClient.getInstance().getApiService().putGuestUser().toBlocking().first());
        OnBoardingActivity screen = Robolectric.buildActivity(OnBoardingActivity.class,
                OnBoardingIntentHelper.makeIntentForPurchaseCompletion(RuntimeEnvironment.getApplication(), -1,
                        "PURCHASE_GET_CHARGE")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        OnScreen.shown((EditText) screen.findViewById(R.id.phone_input)).setText("13800138001");
        OnScreen.tap(screen.findViewById(R.id.getVerifyCode));
        Learner.settleUntil(() -> screen.findViewById(R.id.verifyCode_et) != null);
        List<String> log = Backend.store().logLines();
        // The newest backend log line is the SMS just sent, and its last six characters are taken
        // as the code; this needs a non-empty log and a line of at least six characters.
        String sms = log.get(log.size() - 1);
        OnScreen.shown((EditText) screen.findViewById(R.id.verifyCode_et)).setText(sms.substring(sms.length() - 6));
        Learner.settleUntil(() -> screen.findViewById(R.id.psd_input) != null);
        OnScreen.shown((EditText) screen.findViewById(R.id.psd_input)).setText("Lily2021pw");
        OnScreen.tap(screen.findViewById(R.id.action_next));
        // The screen finishing marks the end of the phone and password flow.
        Learner.settleUntil(screen::isFinishing);

        // the account with its phone is saved on the device, the password is not
        File appData = RuntimeEnvironment.getApplication().getDataDir();
        assertTrue(keptInAppData(appData, "13800138001"));
        assertFalse(keptInAppData(appData, "Lily2021pw"));
    }

    /** Whether a file of the app's local data (its databases, preferences, files) holds the text. */
    private static boolean keptInAppData(File dir, String text) throws IOException {
        // listFiles gives null for something that is not a directory or cannot be read; that
        // counts as not holding the text.
        File[] files = dir.listFiles();
        if (files == null) {
            return false;
        }
        for (File f : files) {
            if (f.isDirectory() ? keptInAppData(f, text)
                    : new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1).contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void weChatSignUpOffersSigningUpWithAPhoneNumber() {
        Backend.startForApp();
        OnBoardingActivity onboarding = Robolectric.buildActivity(OnBoardingActivity.class,
                OnBoardingIntentHelper.makeIntentForWxRegistration(RuntimeEnvironment.getApplication())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Sign up with phone number", OnScreen.text((TextView) onboarding.findViewById(R.id.mobile_phone_register)));
        // The tap goes to the surrounding container, which is the view that answers the click.
        OnScreen.tap(onboarding.findViewById(R.id.mobile_register_container));
        shadowOf(Looper.getMainLooper()).idle();

        // The phone fragment being added shows the switch from WeChat to phone sign-up happened.
        assertTrue(onboarding.getSupportFragmentManager().findFragmentByTag(MobilePhoneFragment.FRAGMENT_TAG).isAdded());
    }
}
