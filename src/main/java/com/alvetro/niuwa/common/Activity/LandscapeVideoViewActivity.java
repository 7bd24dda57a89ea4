package com.alvetro.niuwa.common.Activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

/**
 * {@link VideoViewActivity} held in landscape (jlgl:// play-video link without "portrait").
 */
public class LandscapeVideoViewActivity extends VideoViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreate(savedInstanceState);
    }
}
