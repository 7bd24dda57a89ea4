package com.alvetro.niuwa.module.webview.base.callback;

/**
 * Hears the web view of a page screen: title, loading progress, page start and end, refresh.
 */
public interface WebActionClient {
    void onReceivedTitle(String title);

    void onProgressChanged(int newProgress);

    void onLoadStarted(String url);

    void onLoadFinished(String url);

    void onRefresh();
}
