/*
 * Credit web page whose target address comes from the lottery endpoint and is not passed in.
 * makeIntent sets a flag so that onCreate builds a custom action bar with back and earn buttons,
 * shows progress and calls request. The returned target URL loads into the inherited web view, and
 * a bundled error page loads when the request fails. The earn button opens a referral-sharing page
 * through the URL router, and back adds a slide animation.
 */
package com.alvetro.niuwa.module.duiba.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.config.AppConfig;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.DuibaUrlTemplate;
import com.alvetro.niuwa.logic.network.json.DuibaUrlTemplateData;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GuaCoinActivity extends CreditActivity implements View.OnClickListener {

    public static final String TAG = "GuaCoinActivity";
    public static final String KEY_NEED_REQUEST_NETWORK = "NEED_REQUEST_NETWORK";
    TextView mEarnGuaCoinBtn;

    /**
     * Launch intent: nav and title colours and a blank url for the base page, plus the flag that
     * makes onCreate fetch the real address.
     */
    public static Intent makeIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, GuaCoinActivity.class);
        intent.putExtra("navColor", "#0acbc1");
        intent.putExtra("titleColor", "#ffffff");
        intent.putExtra("url", "about:blank");
        intent.putExtra(KEY_NEED_REQUEST_NETWORK, true);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(GuaCoinActivity.this);
        View actionBarLayout = inflater.inflate(R.layout.common_title_layout, null);
        // Home and title display are turned off and custom-view display is turned on, so only the
        // inflated title layout shows.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(actionBarLayout);
        actionBarLayout.findViewById(R.id.action_back).setOnClickListener(this);
        actionBarLayout.findViewById(R.id.action_title).setVisibility(View.VISIBLE);
        ((TextView)actionBarLayout.findViewById(R.id.action_title)).setText(R.string.gua_coin);
        // Looked up through the custom title view, which holds it.
        TextView perform = (TextView) actionBarLayout.findViewById(R.id.action_perform);
        perform.setVisibility(View.VISIBLE);
        perform.setText(R.string.action_earn_more_gua_coin);
        perform.setOnClickListener(this);
        perform.setEnabled(true);
        perform.setGravity(Gravity.CENTER);
        // Bounds are set by hand because setCompoundDrawables draws with the drawable's current
        // bounds, which start empty.
        Drawable icon = getResources().getDrawable(R.drawable.icon_guabi);
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        perform.setCompoundDrawables(icon, null, null, null);
        // The tag button of the shared title layout is hidden and gets no listener on this page.
        mEarnGuaCoinBtn = (TextView)actionBarLayout.findViewById(R.id.action_tag_perform);
        mEarnGuaCoinBtn.setVisibility(View.GONE);

        // Without the flag in the intent, nothing is fetched.
        boolean needRequestNetwork = false;
        if (getIntent() != null) {
            needRequestNetwork = getIntent().getBooleanExtra(KEY_NEED_REQUEST_NETWORK, false);
            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }
            if (needRequestNetwork) {
                request();
            }
        }
    }

    @Override
    protected void request() {
        getSubscriptions().add(
                ApiClient.getInstance().getApiService().getLottery()
                        .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // On error the spinner is hidden and the bundled error page
                                // replaces the content.
                                if (mProgress != null) {
                                    mProgress.setVisibility(View.GONE);
                                }
                                if (mWebView != null) {
                                    mWebView.loadUrl("file:///android_asset/local_error.html");
                                }
                            }

                            @Override
                            public void onNext(Object o) {
                                handleUrlResponse((DuibaUrlTemplate)o);
                            }

                            public void handleUrlResponse(DuibaUrlTemplate response) {
                                // A null response changes nothing, not even the spinner. A missing
                                // or empty target hides the spinner but loads no page and logs no
                                // event.
                                if (response != null) {
                                    if (mProgress != null) {
                                        mProgress.setVisibility(View.GONE);
                                    }
                                    DuibaUrlTemplateData data = response.data;
                                    if (data != null && !TextUtils.isEmpty(data.target)) {
                                        AmplitudeTracker.getInstance().logEvent("Gua Money View");
                                        mWebView.loadUrl(data.target);
                                    }
                                }
                            }
                        }));
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow and the earn button have this listener.
        switch (v.getId()) {
            case R.id.action_back: {
                onBackClick();
                break;
            }
            case R.id.action_perform: {
                // The analytics event is logged before routing to the referral page.
                AmplitudeTracker.getInstance().logEvent("Earn Gua Money View");
                // The host prefix follows AppConfig.crashReportEnabled: dev or prod.
                UrlRouter.route(this, new StringBuilder().append("https://")
                        .append(AppConfig.crashReportEnabled ? "dev" : "prod")
                        .append(".kids-app.example/referral-sharing.html").toString());
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Keeps the base back handling, then sets the left-in and right-out slide as the pending
     * transition.
     */
    @Override
    protected void onBackClick() {
        super.onBackClick();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }
}
