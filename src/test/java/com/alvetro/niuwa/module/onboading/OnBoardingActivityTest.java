package com.alvetro.niuwa.module.onboading;

import static org.junit.Assert.assertEquals;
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
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.module.onboading.fragment.MobilePhoneFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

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
        shadowOf(Looper.getMainLooper()).idle();

        OnScreen.shown((DatePicker) onboarding.findViewById(R.id.date_picker)).updateDate(2021, 2, 7);
        assertEquals("2021-3-7", OnScreen.text((EditText) onboarding.findViewById(R.id.edit)));
        OnScreen.tap(onboarding.findViewById(R.id.btn_next));
        shadowOf(Looper.getMainLooper()).idle();
        OnScreen.shown((EditText) onboarding.findViewById(R.id.edit)).setText("Lily");
        OnScreen.tap(onboarding.findViewById(R.id.action_next));
        for (int i = 0; i < 100 && onboarding.getSupportFragmentManager()
                .findFragmentByTag(MobilePhoneFragment.FRAGMENT_TAG) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
        }

        assertTrue(UserManager.getInstance().isGuest());
        assertEquals("Lily", UserManager.getInstance().getBabies().get(0).nick);
        assertEquals("Lily", ApiClient.getInstance().getApiService().getUser(null).toBlocking().first()
                .data.getB().get(0).nick);
        assertTrue(onboarding.getSupportFragmentManager().findFragmentByTag(MobilePhoneFragment.FRAGMENT_TAG).isAdded());
    }

    @Test
    public void weChatSignUpOffersSigningUpWithAPhoneNumber() {
        Backend.startForApp();
        OnBoardingActivity onboarding = Robolectric.buildActivity(OnBoardingActivity.class,
                OnBoardingIntentHelper.makeIntentForWxRegistration(RuntimeEnvironment.getApplication())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Sign up with phone number", OnScreen.text((TextView) onboarding.findViewById(R.id.mobile_phone_register)));
        OnScreen.tap(onboarding.findViewById(R.id.mobile_register_container));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(onboarding.getSupportFragmentManager().findFragmentByTag(MobilePhoneFragment.FRAGMENT_TAG).isAdded());
    }
}
