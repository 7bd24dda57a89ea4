package com.alvetro.niuwa.module.hotsubject;

import android.os.Bundle;

import com.alvetro.niuwa.common.base.BaseActivity;

/**
 * A channel's hot subjects (jlgl:// post-topics link): hosts {@link HotSubjectFragment} with the
 * link's "channel", "title", "pic" and "color" extras as its arguments.
 */
public class HotSubjectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            HotSubjectFragment fragment = new HotSubjectFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment)
                    .commit();
        }
    }
}
