package com.alvetro.niuwa.module.hotsubject;

import android.os.Bundle;

import com.alvetro.niuwa.common.base.BaseActivity;

/**
 * Shows one hot subject (a deep link's channel, title, picture and colour) in a {@link HotSubjectFragment} of its own.
 */
public class HotSubjectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HotSubjectFragment fragment = HotSubjectFragment.findOrCreateFragment(getSupportFragmentManager());
        if (!fragment.isAdded()) {
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment, HotSubjectFragment.FRAGMENT_TAG)
                    .commit();
        }
    }
}
