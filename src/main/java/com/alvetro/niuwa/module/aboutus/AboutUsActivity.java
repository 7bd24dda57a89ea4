package com.alvetro.niuwa.module.aboutus;

import android.os.Bundle;

import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.logic.share.ShareUrls;
import com.alvetro.niuwa.module.webview.InternalWebActivity;

/**
 * The "about us" page (ShareUrls.ABOUT_PATH, told the app's version) in the in-app web view,
 * opened from the settings page.
 */
public class AboutUsActivity extends InternalWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra(KEY_URL, ShareUrls.BASE_URL + String.format(ShareUrls.ABOUT_PATH, DeviceUtil.getAppVersionName()));
        super.onCreate(savedInstanceState);
    }
}
