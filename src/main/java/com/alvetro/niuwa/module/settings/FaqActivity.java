package com.alvetro.niuwa.module.settings;

import android.os.Bundle;

import com.alvetro.niuwa.logic.share.ShareUrls;
import com.alvetro.niuwa.module.webview.InternalWebActivity;

/**
 * The app's questions-and-answers page (ShareUrls.APP_FAQ_PATH) in the in-app web view, opened
 * from the settings pages.
 */
public class FaqActivity extends InternalWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra(KEY_URL, ShareUrls.BASE_URL + ShareUrls.APP_FAQ_PATH.substring(1));
        super.onCreate(savedInstanceState);
    }
}
