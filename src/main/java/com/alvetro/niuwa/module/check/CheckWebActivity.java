/*
 * Web activity that lets the page refresh itself through its onpageshow handler on each resume,
 * and that returns to SuperRoadMapActivity on back navigation.
 */
package com.alvetro.niuwa.module.check;

import android.content.Intent;

import com.alvetro.niuwa.module.SuperRoadMap.SuperRoadMapActivity;
import com.alvetro.niuwa.module.webview.InternalWebActivity;

public class CheckWebActivity extends InternalWebActivity {


    @Override
    protected void onResume() {
        super.onResume();

        try {
            // The script calls window.onpageshow only if the page defines it; any exception from
            // loadUrl is printed, not rethrown.
            mWebView.loadUrl("javascript:if(window.onpageshow){window.onpageshow()}");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void brideGoBack() {
        super.brideGoBack();
        Intent intent = new Intent(this, SuperRoadMapActivity.class);
        // CLEAR_TOP removes activities above an existing SuperRoadMapActivity in the task instead
        // of stacking a new copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("type", "SUPER");
        startActivity(intent);
    }
}
