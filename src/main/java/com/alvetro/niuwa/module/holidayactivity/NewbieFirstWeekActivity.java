/*
 * A web activity that reloads its page every time it resumes, so the page is fresh whenever the
 * user comes back.
 */
package com.alvetro.niuwa.module.holidayactivity;

import android.text.TextUtils;

import com.alvetro.niuwa.module.webview.InternalWebActivity;

public class NewbieFirstWeekActivity extends InternalWebActivity {

    @Override
    protected void onResume() {
        super.onResume();
        String url = getUrl();
        // An empty or null url is skipped, so no empty load is made.
        if(!TextUtils.isEmpty(url)){
            loadUrl(url);
        }
    }
}
