/*
 * Web page activity for reports; its configuration-change override only defers to
 * InternalWebActivity, keeping the inherited behavior.
 */
package com.alvetro.niuwa.module.mcphonics.report;

import android.content.res.Configuration;

import com.alvetro.niuwa.module.webview.InternalWebActivity;

public class ReportH5Activity extends InternalWebActivity {

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
