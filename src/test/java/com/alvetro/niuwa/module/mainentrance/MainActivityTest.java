package com.alvetro.niuwa.module.mainentrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentTabHost;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.backend.Backend;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.module.babyintiation.BabyInitiationMainFragment;
import com.alvetro.niuwa.module.onboading.OnBoardingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The launcher sends a user with no account or no baby to onboarding and, once a baby is added there, shows the three tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void newUserGoesToOnboardingThenHomeTabs() {
        if (UserManager.getInstance().getUserInfo() != null) {
            UserManager.getInstance().logout(MyApplication.getContext());
        }
        MainActivity main = Launcher.launch();
        ShadowActivity.IntentForResult onboarding = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(OnBoardingActivity.class.getName(), onboarding.intent.getComponent().getClassName());
        assertEquals(MainActivity.REQUEST_CODE_ADD_BABY, onboarding.requestCode);

        // Onboarding signs the parent in and adds the baby, then hands back.
        Launcher.signInParentWithBaby("s1", "Lily");
        shadowOf(main).receiveResult(onboarding.intent, Activity.RESULT_OK, null);
        Launcher.settle();

        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        assertEquals(3, tabs.getTabWidget().getTabCount());
        assertEquals(0, tabs.getCurrentTab());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("0") instanceof BabyInitiationMainFragment);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("0").isVisible());
    }

    @Test
    public void signedInParentWithoutBabyGoesToOnboarding() {
        Backend.startForApp();
        UserManager.getInstance().onLoginSuccess(ApiClient.getInstance().getApiService()
                .signIn(null, "s1-nobaby", "wechatcode").toBlocking().first());
        MainActivity main = Launcher.launch();
        ShadowActivity.IntentForResult onboarding = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(OnBoardingActivity.class.getName(), onboarding.intent.getComponent().getClassName());
        assertEquals(MainActivity.REQUEST_CODE_ADD_BABY, onboarding.requestCode);
    }
}
