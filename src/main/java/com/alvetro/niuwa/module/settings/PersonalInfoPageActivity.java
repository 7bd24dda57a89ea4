package com.alvetro.niuwa.module.settings;

import android.os.Bundle;

import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.module.settings.fragment.PersonalInfoFragment;

/**
 * A user's profile page: hosts {@link PersonalInfoFragment}, which reads KEY_UID and
 * KEY_FROM_AVA_CLICK from this activity's intent.
 */
public class PersonalInfoPageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new PersonalInfoFragment())
                    .commit();
        }
    }
}
