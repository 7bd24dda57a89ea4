package com.alvetro.niuwa.module.duiba.activity;

import android.app.ActionBar;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.alvetro.niuwa.common.base.BaseActivity;

/**
 * The credits-mall web page: shows the "url" extra in a web view under the platform action bar,
 * coloured by the "navColor" extra. Subclasses may fetch the page themselves in {@link #request()}.
 */
public class CreditActivity extends BaseActivity {

    protected WebView mWebView;
    protected ProgressBar mProgress;
    protected String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUrl = getIntent().getStringExtra("url");
        String navColor = getIntent().getStringExtra("navColor");
        ActionBar actionBar = getActionBar();
        if (actionBar != null && !TextUtils.isEmpty(navColor)) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(navColor)));
        }
        FrameLayout root = new FrameLayout(this);
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        root.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mProgress = new ProgressBar(this);
        mProgress.setVisibility(View.GONE);
        root.addView(mProgress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        setContentView(root);
        if (!TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }
    }

    /** Loads the page; the base page is given by its intent, so there is nothing to fetch. */
    protected void request() {
    }

    /** Goes back in the page's history, or closes the page at its start. */
    protected void onBackClick() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        onBackClick();
    }
}
