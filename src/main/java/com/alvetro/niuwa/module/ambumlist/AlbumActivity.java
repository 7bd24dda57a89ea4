package com.alvetro.niuwa.module.ambumlist;

import android.os.Bundle;

import com.alvetro.niuwa.common.base.BaseActivity;

/**
 * The album list (jlgl://album-list-c): hosts {@link AlbumFragment} for the source the link
 * passes as "id"; the fragment's requests live in this activity's subscriptions.
 */
public class AlbumActivity extends BaseActivity implements AlbumActivityView {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            String source = getIntent().getStringExtra("id");
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, AlbumFragment.newInstance(source == null ? "" : source))
                    .commit();
        }
    }
}
