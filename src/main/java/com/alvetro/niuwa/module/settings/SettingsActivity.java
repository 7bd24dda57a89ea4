/*
 * onCreate adds the first page according to SETTING_TYPE, and other pages call switchContent to
 * push the next one. Each page's fragment tag, and each pushed page's back-stack name, is its
 * class's canonical name.
 */
package com.alvetro.niuwa.module.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.module.settings.fragment.SettingMainPageFragment;
import com.alvetro.niuwa.module.settings.fragment.SettingPersonalFragment;

/**
 * Hosts the settings pages: SETTING_TYPE 4096 opens the main settings page, 4097 the personal
 * settings. A page opened from another one is stacked, so back returns to it.
 */
public class SettingsActivity extends BaseActivity {

    public static final String KEY_SETTING_TYPE = "SETTING_TYPE";
    public static final int TYPE_MAIN = 4096;
    public static final int TYPE_PERSONAL = 4097;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // After recreation the fragment manager restores the pages, so adding one again would
        // stack a duplicate.
        if (savedInstanceState != null) {
            return;
        }
        // Any value other than 4097, or a missing extra, opens the main page.
        Fragment first = getIntent().getIntExtra(KEY_SETTING_TYPE, TYPE_MAIN) == TYPE_PERSONAL
                ? SettingPersonalFragment.findOrCreateFragment(getSupportFragmentManager())
                : SettingMainPageFragment.findOrCreateFragment(getSupportFragmentManager());
        getSupportFragmentManager().beginTransaction()
                .add(R.id.settings_container, first, first.getClass().getCanonicalName())
                .commit();
    }

    public void switchContent(Fragment to) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The first two animations are the push's enter and exit, and the last two run on back, so
        // going back slides the other way.
        transaction.setCustomAnimations(R.anim.right_slide_in, R.anim.left_slide_out,
                R.anim.left_slide_in, R.anim.right_slide_out);
        transaction.replace(R.id.settings_container, to, to.getClass().getCanonicalName());
        transaction.addToBackStack(to.getClass().getCanonicalName());
        // Allows committing after the state is saved, where commit() would throw, although the
        // change may then be lost on recreation.
        transaction.commitAllowingStateLoss();
    }
}
