package com.alvetro.niuwa.module.mainentrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentTabHost;

import com.alvetro.niuwa.module.babyintiation.BabyInitiationMainFragment;
import com.alvetro.niuwa.module.discovery.fragment.DiscoveryFragment;
import com.alvetro.niuwa.module.settings.fragment.SettingPageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void signedInParentSeesHomeAndTheTabs() {
        Launcher.signInParentWithBaby("s1", "Lily");
        MainActivity main = Launcher.launch();
        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("0") instanceof BabyInitiationMainFragment);
        tabs.setCurrentTab(1);
        Launcher.settle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("1") instanceof DiscoveryFragment);
        tabs.setCurrentTab(2);
        Launcher.settle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("2") instanceof SettingPageFragment);
    }
}
