/*
 * Hosts the baby-sync dialog fragment over a plain layout, reusing the instance that the fragment
 * manager already holds under its tag, or creating one if none exists.
 */
package com.alvetro.niuwa.module.transition;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.module.settings.fragment.BabySyncDialogFragment;

public class IndependentDialogActivity extends BaseActivity {

    private BabySyncDialogFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar_layout);

        FragmentManager fm = getSupportFragmentManager();
        fragment = BabySyncDialogFragment.findOrCreateFragment(fm);
        fragment.show(fm);
    }
}
