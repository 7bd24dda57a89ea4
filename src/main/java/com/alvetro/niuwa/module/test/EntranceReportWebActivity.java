/*
 * Web screen for an entrance-test report that tells other screens, through local broadcasts, how
 * the user left it. Both back paths send ACTION_BACK_FROM_REPORT carrying the auto-open flag read
 * at creation. The web-side go-back sends ACTION_TEST_AGAIN instead. Each resume after the first
 * reloads the page.
 */
package com.alvetro.niuwa.module.test;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.module.webview.InternalWebActivity;

public class EntranceReportWebActivity extends InternalWebActivity {

    public static final String KEY_IS_AUTO_OPEN = "KEY_IS_AUTO_OPEN";

    /**
     * Lets onResume skip the refresh on the first resume, because the page has only just been
     * loaded by onCreate.
     */
    private boolean isFirstInit = true;
    private boolean isAutoOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Defaults to false when the launching intent has no such extra, so the back broadcast
        // then reports false.
        isAutoOpen = intent.getBooleanExtra(KEY_IS_AUTO_OPEN, false);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent("ACTION_BACK_FROM_REPORT");
        intent.putExtra(KEY_IS_AUTO_OPEN, isAutoOpen);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent);
        super.onBackPressed();
    }

    @Override
    protected void onBackBtnPressed() {
        // The toolbar back button sends the same broadcast as the system back key, so listeners
        // see one event whichever path is used.
        Intent intent = new Intent("ACTION_BACK_FROM_REPORT");
        intent.putExtra(KEY_IS_AUTO_OPEN, isAutoOpen);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent);
        doActitonBack();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isFirstInit) {
            onRefresh();
        }
        isFirstInit = false;
    }

    @Override
    public void brideGoBack() {
        // Unlike the back paths, this sends only ACTION_TEST_AGAIN and no ACTION_BACK_FROM_REPORT
        // broadcast before closing.
        Intent intent = new Intent("ACTION_TEST_AGAIN");
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent);
        doActitonBack();
    }

    @Override
    public void goToLessonFromEntranceTest(String result) {
        // Hands the chosen level to the test screen, then goes through onBackPressed so the
        // report-back broadcast is still sent.
        Intent intent = new Intent("action.entranceTest");
        intent.putExtra("action.entranceTest", result);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent);
        onBackPressed();
    }
}
