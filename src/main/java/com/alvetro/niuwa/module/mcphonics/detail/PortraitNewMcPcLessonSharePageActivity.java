/*
 * Portrait share page: it uses its own layout, hides the greeting and hint, and on share success
 * just closes through onBack instead of posting for a reward.
 */
package com.alvetro.niuwa.module.mcphonics.detail;

import android.view.View;

import com.alvetro.niuwa.R;

public class PortraitNewMcPcLessonSharePageActivity extends NewMcPcLessonSharePageActivity {

    @Override
    protected void setLayout() {
        setContentView(R.layout.partrait_activity_new_mcpc_share_page);
    }

    @Override
    protected void showShareText() {
        mShareTxt.setVisibility(View.GONE);
        shareHint.setVisibility(View.GONE);
    }


    @Override
    protected void onShareSuccess() {
        onBack();
    }

}
