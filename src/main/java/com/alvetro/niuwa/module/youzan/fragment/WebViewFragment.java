package com.alvetro.niuwa.module.youzan.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvetro.niuwa.common.base.BaseFragment;
import com.youzan.androidsdk.basic.YouzanBrowser;

/**
 * A fragment that shows one store page: it inflates the subclass's layout and finds the store
 * browser in it by the subclass's id.
 */
public abstract class WebViewFragment extends BaseFragment {
    private YouzanBrowser webView;

    protected abstract int getLayoutId();

    protected abstract int getWebViewId();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        webView = (YouzanBrowser) view.findViewById(getWebViewId());
        return view;
    }

    protected YouzanBrowser getWebView() {
        return webView;
    }

    /** True when the page went back itself, so the screen should stay. */
    public boolean onBackPressed() {
        return false;
    }
}
