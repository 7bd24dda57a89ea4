/*
 * Shows a page after a purchase, built from a payment-result payload and a landscape flag taken
 * from the launching intent. The payload fills the title, the button text and the top image, and
 * opening the page logs a page-view event. The share button logs a click, routes to the payload's
 * url and then closes the page. The back button acts like system back.
 */
package com.alvetro.niuwa.module.NewRoadMap;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.network.json.PingPPPayResult;

public class PurchasedGiftActivity extends BaseActivity implements View.OnClickListener {

    private View mShareTo;
    private PingPPPayResult.Data mGiftData;
    private TextView mButton;
    private TextView mTitle;
    private ImageView mTopIcon;
    private boolean isLandscape;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            mGiftData = (PingPPPayResult.Data) intent.getSerializableExtra("pingpp_result");
            isLandscape = intent.getBooleanExtra("landscape", false);
        }

        // Full-screen mode is set before setContentView so the layout is built in the full-screen
        // window.
        if (isLandscape) {
            DeviceUtil.enableFullScreen(this);
        }
        setContentView(R.layout.layout_purchased_gift);
        findViewById(R.id.back_btn).setOnClickListener(this);
        mShareTo = findViewById(R.id.share_to_wechat);
        mShareTo.setOnClickListener(this);
        mButton = (TextView) findViewById(R.id.button);
        mTitle = (TextView)findViewById(R.id.purchase_share_title);
        mTopIcon = (ImageView) findViewById(R.id.topIcon);

        // With no payload, the views keep the text and image from the layout.
        if (mGiftData != null) {
            mTitle.setText(mGiftData.content);
            mButton.setText(mGiftData.button);
            Glide.with(this).load(mGiftData.image).centerCrop().dontAnimate().into(mTopIcon);
        }
        AmplitudeTracker.getInstance().logEvent("Revenue Gift Page");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.share_to_wechat:
                if (mGiftData != null) {
                    AmplitudeTracker.getInstance().logEvent("Revenue Gift Click");
                    UrlRouter.route(this, mGiftData.url);
                }
                // The page closes on this tap even when there is no payload to route to.
                finish();
                break;
        }

    }
}
