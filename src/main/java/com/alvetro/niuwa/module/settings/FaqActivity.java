package com.alvetro.niuwa.module.settings;

import android.os.Bundle;

import com.alvetro.niuwa.logic.share.ShareUrls;
import com.alvetro.niuwa.module.webview.InternalWebActivity;

/**
 * Help and feedback from the mine tab and the settings page: the app's FAQ page in the app's web
 * screen.
 */
public class FaqActivity extends InternalWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!getIntent().hasExtra(KEY_URL)) {
            getIntent().putExtra(KEY_URL, ShareUrls.BASE_URL + ShareUrls.APP_FAQ_PATH);
        }
        super.onCreate(savedInstanceState);
    }
}
