package com.alvetro.niuwa.module.report;

import android.os.Bundle;

import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.module.babyintiation.BabyInitiationMainFragment;
import com.alvetro.niuwa.module.report.ui.achievement.AchievementFragment;

/**
 * The baby's learning report from the home screen: shows {@link AchievementFragment} for the
 * level type and the only-XX flag the home screen passes.
 */
public class AchievementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            boolean onlyShowXX = getIntent().getBooleanExtra(BabyInitiationMainFragment.ONLY_SHOW_XX, false);
            String levelType = getIntent().getStringExtra(AchievementFragment.LEVEL_TYPE);
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, AchievementFragment.newInstance(onlyShowXX, levelType))
                    .commit();
        }
    }
}
