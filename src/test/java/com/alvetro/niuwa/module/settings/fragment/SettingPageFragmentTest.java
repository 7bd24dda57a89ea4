package com.alvetro.niuwa.module.settings.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.GuideMaskManager;
import com.alvetro.niuwa.common.widget.ChildLockDialog;
import com.alvetro.niuwa.module.mainentrance.Launcher;
import com.alvetro.niuwa.module.mainentrance.MainActivity;
import com.alvetro.niuwa.module.onboading.OnBoardingActivity;
import com.alvetro.niuwa.module.order.PurchasedActivity;
import com.alvetro.niuwa.module.settings.SettingsActivity;
import com.alvetro.niuwa.module.Learner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/** The Mine tab shows the signed-in parent's ID and baby, and opens the purchases page. */
@RunWith(RobolectricTestRunner.class)
public class SettingPageFragmentTest {

    @Test
    public void mineTabListsBabyAndOpensPurchases() {
        Learner.signIn("mias-parent", "Mia", 1588291200000L);
        MainActivity main = mineTab();

        SettingPageFragment mine = (SettingPageFragment) main.getSupportFragmentManager().findFragmentByTag("2");
        assertEquals("Mia", OnScreen.text((TextView) mine.getView().findViewById(R.id.baby_name_tv)));
        assertTrue(OnScreen.text((TextView) mine.getView().findViewById(R.id.user_guaid)).matches("ID: \\d+"));

        OnScreen.tap(mine.getView().findViewById(R.id.setting_purchased_container));
        assertEquals(PurchasedActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Mine, then Home, then Mine again: the tab host makes the page a new view, which lists the baby and "+" again. */
    @Test
    public void mineAgainListsBabyAndAdd() {
        Learner.signIn("mias-parent", "Mia", 1588291200000L);
        MainActivity main = mineTab();
        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        OnScreen.tap(tabs.getTabWidget().getChildTabViewAt(0));
        Learner.settle();
        OnScreen.tap(tabs.getTabWidget().getChildTabViewAt(2));
        Learner.settle();

        View page = main.getSupportFragmentManager().findFragmentByTag("2").getView();
        assertEquals("Mia", OnScreen.text((TextView) page.findViewById(R.id.baby_name_tv)));
        assertEquals("+", OnScreen.text((TextView) page.findViewById(R.id.add_baby_iv)));
    }

    /** The sheet of a baby other than the current one, open while the screen is made anew, comes back for that baby. */
    @Test
    public void babySheetComesBackWhenTheScreenIsRecreated() {
        Learner.signIn("mias-parent", "Mia", 1588291200000L);
        Learner.signIn("mias-parent", "Leo", 1620000000000L); // a second baby, now the current one
        GuideMaskManager.getInstance().setHomeLevelPagerMask(GuideMaskManager.MASK_CODE_0);
        ShadowChoreographer.setPaused(true);
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class, RuntimeEnvironment.getApplication()
                .getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())).setup();
        Learner.settle();
        ShadowDialog.getLatestDialog().onBackPressed();
        OnScreen.tap(((FragmentTabHost) app.get().findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(2));
        Learner.settle();
        ViewGroup babies = app.get().getSupportFragmentManager().findFragmentByTag("2").getView().findViewById(R.id.child_list_container);
        OnScreen.tap(babies.getChildAt(0));
        Learner.settle();

        // the system ends the app in the background and starts it again from the state it saved
        Bundle saved = new Bundle();
        app.pause().saveInstanceState(saved).stop().destroy();
        app = Robolectric.buildActivity(MainActivity.class, app.getIntent()).setup(saved);
        Learner.settle();

        BabySwitchDialog sheet = (BabySwitchDialog) app.get().getSupportFragmentManager().findFragmentByTag("2")
                .getChildFragmentManager().getFragments().stream().filter(f -> f instanceof BabySwitchDialog).findFirst().get();
        assertEquals("Mia", OnScreen.text((TextView) sheet.getDialog().findViewById(R.id.modify_personal_tv)));
    }

    /** A guest without a phone asks to edit the profile, adds a phone first, and then reaches the profile settings. */
    @Test
    public void guestReachesProfileSettingsAfterAddingAPhone() {
        Learner.signIn();
        MainActivity main = mineTab();
        OnScreen.tap(main.getSupportFragmentManager().findFragmentByTag("2").getView().findViewById(R.id.user_ava_iv));
        Learner.settle();
        OnScreen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.modify_info_tv));
        Learner.settle();
        Intent phoneStep = shadowOf(main).getNextStartedActivity();
        assertEquals(OnBoardingActivity.class.getName(), phoneStep.getComponent().getClassName());

        // the phone step ends with the phone added
        shadowOf(main).receiveResult(phoneStep, Activity.RESULT_OK, null);
        Learner.settle();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4097, next.getIntExtra("SETTING_TYPE", 0));
    }

    /** The app started for the signed-in parent, on the Mine tab. */
    static MainActivity mineTab() {
        // This parent has been through the first-use guides.
        GuideMaskManager.getInstance().setHomeLevelPagerMask(GuideMaskManager.MASK_CODE_0);
        MainActivity main = Launcher.launch();
        // the coupon offered over home at the start, closed with the back key
        ShadowDialog.getLatestDialog().onBackPressed();
        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        OnScreen.tap(tabs.getTabWidget().getChildTabViewAt(2));
        Learner.settle();
        return main;
    }

    /**
     * The settings page as the signed-in parent reaches it: the Mine tab's gear, then the child lock's button held
     * down for its three seconds.
     */
    public static SettingsActivity openSettings() {
        MainActivity main = mineTab();
        OnScreen.tap(main.getSupportFragmentManager().findFragmentByTag("2").getView().findViewById(R.id.settings_container));
        Learner.settle();
        ChildLockDialog lock = (ChildLockDialog) main.getSupportFragmentManager()
                .findFragmentByTag(ChildLockDialog.class.getCanonicalName());
        View hold = OnScreen.shown(lock.getDialog().findViewById(R.id.unlocl_btn_container));
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, hold.getWidth() / 2f, hold.getHeight() / 2f, 0));
        Learner.settleUntil(10, () -> shadowOf(main).peekNextStartedActivity() != null);
        return Learner.open(shadowOf(main).getNextStartedActivity());
    }
}
