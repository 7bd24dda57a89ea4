package com.alvetro.niuwa.module.mainentrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentTabHost;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.backend.Backend;
import com.alvetro.niuwa.common.dialog.ShareDialogFragment2;
import com.alvetro.niuwa.common.util.GuideMaskManager;
import com.alvetro.niuwa.common.util.PreferenceHelper;
import com.alvetro.niuwa.common.util.config.AppConfig;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.module.babyintiation.BabyInitiationMainFragment;
import com.alvetro.niuwa.module.babyintiation.StudyCourseActivity;
import com.alvetro.niuwa.module.onboading.OnBoardingActivity;
import com.alvetro.niuwa.module.Learner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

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
        Learner.signIn("lilys-parent", "Lily", 1588291200000L);
        shadowOf(main).receiveResult(onboarding.intent, Activity.RESULT_OK, null);
        // The new learner meets the coupon offer, closed with the back key, and the level chooser over the tabs,
        // closed with its Back button.
        Learner.settleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("LevelPagerFragment") != null);
        Learner.settle();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().onBackPressed();
        OnScreen.tap(main.getSupportFragmentManager().findFragmentByTag("LevelPagerFragment").getView()
                .findViewById(com.alvetro.niuwa.R.id.btn_back));
        Learner.settle();

        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        assertEquals(3, tabs.getTabWidget().getTabCount());
        assertEquals(0, tabs.getCurrentTab());
        for (int i = 0; i < 3; i++) {
            OnScreen.shown(tabs.getTabWidget().getChildTabViewAt(i));
        }
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("0") instanceof BabyInitiationMainFragment);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("0").isVisible());
    }

    @Test
    public void signedInParentWithoutBabyGoesToOnboarding() throws Exception {
        Backend.startForApp();
        List<HttpUrl> sent = recordRequests();
        // the installed app is at version code 27
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 27;
        UserManager.getInstance().onLoginSuccess(ApiClient.getInstance().getApiService()
                .getUserTokens(null, "parent-without-baby", "wechatcode").toBlocking().first());
        MainActivity main = Launcher.launch();
        ShadowActivity.IntentForResult onboarding = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(OnBoardingActivity.class.getName(), onboarding.intent.getComponent().getClassName());
        assertEquals(MainActivity.REQUEST_CODE_ADD_BABY, onboarding.requestCode);

        // The version check on resume sends the app's channel and version code.
        Learner.settleUntil(() -> sent.stream().anyMatch(u -> u.encodedPath().equals("/api/globe")));
        HttpUrl globe = sent.stream().filter(u -> u.encodedPath().equals("/api/globe")).findFirst().get();
        assertEquals(AppConfig.appCode, globe.queryParameter("android_ch"));
        assertEquals("27", globe.queryParameter("android_ver"));
    }

    /** A parent offered no coupon (every course bought) meets home's announcement; its button opens what it announces. */
    @Test
    public void homeShowsTheAnnouncementWhoseButtonOpensItsTarget() {
        Learner.signIn("parent-who-bought-everything", "Lily", 1588291200000L);
        for (String item : new String[] {"item-mc", "item-mc-2", "item-mc-3", "item-mc-4", "item-ph", "item-ph-2", "item-ph-3", "item-ph-4"}) {
            Learner.paid(item);
        }
        // This learner has been through the first-use guides.
        GuideMaskManager.getInstance().setHomeLevelPagerMask(GuideMaskManager.MASK_CODE_0);
        // Home's last prompt (the rating one) came four hours ago: none again today.
        PreferenceHelper.putLongSync("PREFS_DIALOG_SHOW_TIME", System.currentTimeMillis() - 4 * 3600 * 1000L);
        MainActivity main = Launcher.launch();
        Learner.settleUntil(() -> main.getSupportFragmentManager().findFragmentByTag(ShareDialogFragment2.class.getCanonicalName()) != null);
        Learner.settle();
        android.view.View dialog = main.getSupportFragmentManager().findFragmentByTag(ShareDialogFragment2.class.getCanonicalName()).getView();
        assertEquals("New on the study roadmap: meet the farm animals in Unit 2!", OnScreen.text(dialog.findViewById(R.id.content)));
        assertEquals("Go and see", OnScreen.text(dialog.findViewById(R.id.share_tv)));

        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens home started before
        }
        OnScreen.tap(dialog.findViewById(R.id.share_tv));
        assertEquals(StudyCourseActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * With home running, a launcher start into a task the launcher screen does not root closes only that new
     * instance: home stays open.
     */
    @Test
    public void relaunchInAnotherTaskKeepsHomeOpen() {
        Learner.signIn("parent-starting-again", "Lily", 1588291200000L);
        MainActivity main = Launcher.launch();
        android.content.Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        org.robolectric.android.controller.ActivityController<MainActivity> again =
                org.robolectric.Robolectric.buildActivity(MainActivity.class, launch);
        shadowOf(again.get()).setIsTaskRoot(false);
        again.create();
        assertTrue(again.get().isFinishing());
        again.destroy();
        Learner.settle();

        assertTrue(!main.isFinishing());
    }

    /** Keeps the address of each request that the app's ApiService sends from now on. */
    private static List<HttpUrl> recordRequests() throws ReflectiveOperationException {
        Field builder = ApiClient.class.getDeclaredField("clientBuilder");
        builder.setAccessible(true);
        List<HttpUrl> sent = new CopyOnWriteArrayList<>();
        ((OkHttpClient.Builder) builder.get(ApiClient.getInstance())).addInterceptor(chain -> {
            sent.add(chain.request().url());
            return chain.proceed(chain.request());
        });
        return sent;
    }

    /** A parent whose sign-in the server no longer takes is told, at the next start, to sign in again. */
    @Test
    public void aStaleSignInIsRefusedAndTheParentToldToSignInAgain() {
        Learner.signIn("parent-with-stale-sign-in", "Lily", 1588291200000L);
        com.alvetro.niuwa.logic.network.json.UserInfoTemplate stale =
                ApiClient.getInstance().getApiService().getUser(null).toBlocking().first();
        stale.data.tok = "stale";
        UserManager.getInstance().onLoginSuccess(stale);
        MainActivity main = Launcher.launch();

        List<String> told = new java.util.ArrayList<>();
        for (android.content.Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            told.add(i.getStringExtra("content"));
        }
        assertTrue(told.toString(), told.contains(main.getString(com.alvetro.niuwa.R.string.re_auth_failure)));
    }
}
