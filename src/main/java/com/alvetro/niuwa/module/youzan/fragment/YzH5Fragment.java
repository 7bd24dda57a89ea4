/*
 * Shows a shop web page inside a YouzanBrowser hosted by a fragment, with a top bar holding back,
 * close, share and title controls. onCreate reads flags from the arguments, then onViewCreated
 * binds the views and installs a web client, a chrome client and SDK event subscriptions on the
 * browser. When the SDK raises an auth event, a token is fetched from the server, synced into the
 * SDK, and only then is the stored url loaded. loadPage, the web client and requestServerAndLoad
 * share urlHistory and the share-prefix list to decide reloads, back handling and whether the
 * share button shows. Arguments read in onCreate override flags set earlier through the setters
 * whenever a Bundle is present.
 */
package com.alvetro.niuwa.module.youzan.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.NetworkUtil;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.widget.circleprogressbar.CircleProgressBar;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.YzData;
import com.alvetro.niuwa.logic.network.json.YzTokenTemplate;
import com.alvetro.niuwa.module.share.ShareDialogFragment;
import com.alvetro.niuwa.module.youzan.YzH5Activity;
import com.youzan.androidsdk.event.AbsStateEvent;
import com.youzan.androidsdk.basic.YouzanBrowser;
import com.youzan.androidsdk.YouzanSDK;
import com.youzan.androidsdk.YouzanToken;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observer;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class YzH5Fragment extends WebViewFragment {
    /**
     * Argument keys read in onCreate; a missing key falls back to the same default the matching
     * field starts with.
     */
    public static final String KEY_FROM_HOME_PAGE = "FROM_HOME_PAGE";
    public static final String KEY_NEED_BACK = "NEED_BACK";
    public static final String KEY_FROM_ORDER = "FROM_ORDER";

    private static final String TAG = YzH5Fragment.class.getSimpleName();
    /**
     * Tag used by show and by the one-argument findOrCreateFragment, so both refer to the same
     * instance in a FragmentManager.
     */
    public static final String FRAGMENT_TAG = YzH5Fragment.class.getCanonicalName();

    private View btnClose;

    /**
     * Single-result upload callback stored by every openFileChooser overload and answered, then
     * cleared, in onActivityResult.
     */
    private ValueCallback mUploadMessage;
    /**
     * Request code that ties the chooser Intent to onActivityResult; results for any other code
     * are ignored there.
     */
    private final static int FILECHOOSER_RESULTCODE = 0x1000;
    /**
     * Multi-result upload callback; when set, onActivityResult answers it instead of
     * mUploadMessage.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;

    /**
     * Circular spinner shown from page start to page finish.
     */
    private CircleProgressBar cpb;

    /**
     * Extra loading indicator that is only toggled in home-page mode.
     */
    private View progressBar;
    ImageView buttonShare;
    private YouzanBrowser web;
    /**
     * Start url set by setSignUrl; it is loaded only after the token sync in getYouzanToken
     * succeeds.
     */
    private String url;
    private TextView titleView;

    private boolean needBack = true;
    private boolean isFromHomePage = false;
    private boolean isFromOrder = false;

    /**
     * Url prefixes for which the share button is shown; onCreate replaces this list with
     * MyApplication.mPrefixUrls.
     */
    private ArrayList<String> shareprefix = new ArrayList<String>();
    /**
     * Http urls in the order they were loaded or navigated to; the last entry is what the refresh
     * link reloads, and back handling checks that it is not empty.
     */
    private LinkedList<String> urlHistory = new LinkedList<String>();


    /**
     * Looks up the tag built by makeFragmentName, the pattern FragmentPagerAdapter uses, so a page
     * fragment that adapter already attached is reused; otherwise a new, unattached instance is
     * returned.
     */
    public static YzH5Fragment findOrCreateFragment(FragmentManager fm, int id, int position) {
        YzH5Fragment ret = (YzH5Fragment) fm.findFragmentByTag(makeFragmentName(id, position));
        if (null == ret) {
            ret = new YzH5Fragment();
        }
        return ret;
    }

    /**
     * Returns the instance added under FRAGMENT_TAG or a new one; a new one still has to be
     * attached, for example through show.
     */
    public static YzH5Fragment findOrCreateFragment(FragmentManager fm) {
        YzH5Fragment ret = (YzH5Fragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (ret == null) {
            ret = new YzH5Fragment();
        }
        return ret;
    }

    /**
     * For example, viewId 5 and index 0 give "android:switcher:5:0".
     */
    public static String makeFragmentName(int viewId, int index) {
        return "android:switcher:" + viewId + ":" + index;
    }

    /**
     * Adds this fragment once under FRAGMENT_TAG; commitAllowingStateLoss lets the commit run even
     * after the host saved its state instead of throwing, and any IllegalStateException from the
     * transaction is logged.
     */
    public void show(FragmentManager fm) {
        if (null == fm) {
            return;
        }

        try {
            FragmentTransaction ft = fm.beginTransaction();
            // When already added, the transaction is begun but never committed, so showing twice
            // does nothing.
            if (false == this.isAdded()) {
                ft.add(this, FRAGMENT_TAG);
                ft.commitAllowingStateLoss();
            }
        } catch (IllegalStateException ise) {
            JlglLog.logErrorWithThrowable(TAG, "ise", ise);
        }
    }

    /**
     * Holds the fragment through a WeakReference so the WebView's client does not keep a destroyed
     * fragment alive; each callback checks the reference before touching fragment fields.
     */
    private static final class YzWebViewClient extends com.youzan.androidsdk.basic.web.plugin.WebClientWrapper {

        private WeakReference<YzH5Fragment> fragmentRef;
        private ClickManager clickGuard = new ClickManager();

        public YzWebViewClient(YzH5Fragment fragment) {
            fragmentRef = new WeakReference<YzH5Fragment>(fragment);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            JlglLog.logWarn(TAG, "shouldOverrideUrlLoading, url = %s", url);
            boolean overrided = super.shouldOverrideUrlLoading(webView, url);
            if (overrided || TextUtils.isEmpty(url)) {
                return overrided;
            }

            if ((null != fragmentRef)
                    && (null != fragmentRef.get())
                    && (true == fragmentRef.get().isAdded())) {

                if (true == fragmentRef.get().isFromHomePage &&
                        url.toLowerCase().startsWith("http")) {
                    Intent it = YzH5Activity.makeIntent(fragmentRef.get().getActivity(), "-relay-", url);
                    fragmentRef.get().getActivity().startActivity(it);
                    return true;
                } else if (true == url.toLowerCase().startsWith("jlgl://")) {
                    // True is returned even for a throttled repeat so the WebView never tries to
                    // load the custom scheme itself.
                    if (clickGuard.isFastClick() == true) {
                        return true;
                    }
                    UrlRouter.route(fragmentRef.get().getActivity(), url);
                    return true;
                }
            }
            // This asset url is treated as a reload request rather than a page:
            // requestServerAndLoad reloads the last recorded http url, or asks the server for a
            // home url when none exists.
            if (url.equalsIgnoreCase("file:///android_asset/refresh") && webView != null) {
                fragmentRef.get().requestServerAndLoad();
                return true;
            }

            // Recording in-page http navigation here keeps the newest url at the end of urlHistory
            // for the refresh link and for back handling.
            if ((null != fragmentRef) && (null != fragmentRef.get()) && (true == url.toLowerCase().startsWith("http"))) {
                fragmentRef.get().addToHistory(url);
                fragmentRef.get().refreshShareBtnState(url);
            }


            // Returning true for these schemes stops the WebView from handing them to a dialer or
            // mail app.
            if ((null != fragmentRef) && (null != fragmentRef.get())) {
                if (true == url.toLowerCase().startsWith("tel:")) {
                    Toast.makeText(fragmentRef.get().getActivity(), "禁止打电话", Toast.LENGTH_SHORT)
                            .show();
                    return true;
                } else if (true == url.toLowerCase().startsWith("mailto:")) {
                    Toast.makeText(fragmentRef.get().getActivity(), "禁止发邮件", Toast.LENGTH_SHORT)
                            .show();
                    return true;
                }
            }

            return overrided;
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            // Spinner visibility is tied to the page lifecycle; onPageFinished hides what is shown
            // here.
            super.onPageStarted(webView, url, favicon);

            if ((null != fragmentRef) && (null != fragmentRef.get()) && null != fragmentRef.get().cpb) {
                fragmentRef.get().cpb.setVisibility(View.VISIBLE);
                if (true == fragmentRef.get().isFromHomePage) {
                    fragmentRef.get().progressBar.setVisibility(View.VISIBLE);
                }
            }
            JlglLog.logWarn(TAG, "onPageStarted, url = %s", url);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);

            if ((null != fragmentRef) && (null != fragmentRef.get()) && null != fragmentRef.get().cpb) {
                fragmentRef.get().cpb.setVisibility(View.GONE);
                if (true == fragmentRef.get().isFromHomePage) {
                    fragmentRef.get().progressBar.setVisibility(View.GONE);
                }
            }
            // Close is visible only once the WebView has back history and the page is not in
            // home-page mode, so it appears after the user navigates deeper.
            if ((null != fragmentRef) && (null != fragmentRef.get()) && null != fragmentRef.get().btnClose) {
                fragmentRef.get().btnClose.setVisibility(fragmentRef.get().web.canGoBack() && !fragmentRef.get().isFromHomePage ? View.VISIBLE : View.GONE);
            }
            JlglLog.logWarn(TAG, "onPageFinished, url = %s", url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            JlglLog.logWarn(TAG, "onReceivedError errorCode = %d, description = %s, failingUrl = %s", errorCode, description, failingUrl);
            if (view != null) {
                view.loadUrl("file:///android_asset/local_error.html");
            }
        }
    }

    /**
     * Weakly references the fragment like the web client; alerts, prompts and progress pass
     * straight to the SDK wrapper, while titles and file choosers act on the fragment.
     */
    public static class CustomChromeClient extends com.youzan.androidsdk.basic.web.plugin.ChromeClientWrapper {

        private WeakReference<YzH5Fragment> mRef;

        public CustomChromeClient(YzH5Fragment fragment) {
            mRef = new WeakReference<>(fragment);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

        }

        // Handles JS prompt dialogs.
        @Override
        public boolean onJsPrompt(
                WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        /**
         * The title view is made visible for every title, but its text changes only for a
         * non-empty title that is not the error page's or the blank page's; in home-page mode the
         * fixed shop text is used instead of the page title.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            JlglLog.logDebug(TAG, " title = %s", title);

            if (null != mRef && mRef.get() != null && mRef.get().titleView != null) {
                mRef.get().titleView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(title)
                        && !"local_error.html".equalsIgnoreCase(title)
                        && !"about:blank".equalsIgnoreCase(title)
                        ) {
                    if (mRef.get().isFromHomePage) {
                        mRef.get().titleView.setText("商城");
                    } else {
                        mRef.get().titleView.setText(title);
                    }
                }
            }

        }

        /**
         * Each openFileChooser overload stores the callback in mUploadMessage and starts a chooser
         * for any MIME type from the fragment, so the pick arrives in this fragment's
         * onActivityResult; a newer request replaces a stored callback that was never answered.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            JlglLog.logDebug(TAG, "openFileChoose(ValueCallback<Uri> uploadMsg)");

            if (null != mRef && mRef.get() != null) {
                mRef.get().mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                mRef.get().startActivityForResult(Intent.createChooser(i, "File Chooser"),
                        FILECHOOSER_RESULTCODE);
            }
        }

        /**
         * Same flow as the one-argument overload; acceptType is not used to narrow the chooser.
         */
        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            JlglLog.logDebug(TAG, "openFileChoose( ValueCallback uploadMsg, String acceptType )");

            if (null != mRef && mRef.get() != null) {
                mRef.get().mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                mRef.get().startActivityForResult(
                        Intent.createChooser(i, "File Browser"),
                        FILECHOOSER_RESULTCODE);
            }
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            JlglLog.logDebug(TAG, "openFileChoose(ValueCallback<Uri> uploadMsg, String acceptType, String capture)");

            if (null != mRef && mRef.get() != null) {
                mRef.get().mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                mRef.get().startActivityForResult(
                        Intent.createChooser(i, "File Browser"),
                        FILECHOOSER_RESULTCODE);
            }
        }

    }

    /**
     * initView must run before initBridge, because initBridge installs clients on web, which
     * initView assigns from getWebView.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initBridge();
    }

    /**
     * Called after the token sync; does nothing once the fragment is detached.
     */
    private void openWebview() {
        if (true == this.isAdded()) {
            loadPage(url);
        }
    }

    /**
     * A null or empty list keeps the current prefixes; a non-empty list is copied so later changes
     * by the caller do not affect this fragment.
     */
    public void setShareprefix(ArrayList<String> shareprefix) {

        if (shareprefix != null && shareprefix.size() > 0) {
            this.shareprefix = new ArrayList<String>(shareprefix);
        }
    }

    public void setSignUrl(String url) {
        this.url = url;
    }

    public void setNeedBack(boolean needBack) {
        this.needBack = needBack;
    }

    public void setFromHomePage(boolean isFromHomePage) {
        this.isFromHomePage = isFromHomePage;
    }

    public void loadPage(String url) {
        if (null == web) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }

        try {
            String finalUrl = url;
            if (!url.contains("://")) {
                try {
                    finalUrl = URLDecoder.decode(url, "utf-8");
                } catch (IllegalArgumentException e) {
                    JlglLog.logErrorWithThrowable(TAG, "error", e);
                    finalUrl = url;
                }
            }
            refreshShareBtnState(finalUrl);
            // History and analytics are updated only for loads that were actually started.
            if (NetworkUtil.isNetworkAvailable()) {
                web.loadUrl(finalUrl);
                addToHistory(finalUrl);
                reportAmplitude(finalUrl);
            } else {
                loadErrorPage();
            }
        } catch (UnsupportedEncodingException e) {
            JlglLog.logErrorWithThrowable(TAG, "error", e);
        }
    }

    /**
     * Sends one "Web View" analytics event whose "URL" property is the url actually loaded.
     */
    private void reportAmplitude(String finalUrl) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("URL", finalUrl);

        AmplitudeTracker.getInstance().logEventWithProperties("Web View",
                properties);

    }

    public void loadErrorPage() {
        // Shared fallback for offline loads and failed server requests; a null web is ignored.
        if (null != web) {
            web.loadUrl("file:///android_asset/local_error.html");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces any prefixes given through setShareprefix before this point.
        shareprefix = MyApplication.mPrefixUrls;

        //读取参数
        Bundle args = getArguments();
        if (args != null) {
            isFromHomePage = args.getBoolean(KEY_FROM_HOME_PAGE, false);
            needBack = args.getBoolean(KEY_NEED_BACK, true);
            isFromOrder = args.getBoolean(KEY_FROM_ORDER, false);
        }
    }

    /**
     * Auth events start a token fetch, state events are accepted and ignored, and share events
     * open a ShareDialogFragment filled from the SDK's share model.
     */
    private void initBridge() {
        web.setWebViewClient(new YzWebViewClient(this));
        web.setWebChromeClient(new CustomChromeClient(this));
        web.subscribe(new com.youzan.androidsdk.event.AbsAuthEvent() {
            @Override
            public void call(Context context, boolean b) {
                getYouzanToken();
            }
        });


        web.subscribe(
                new AbsStateEvent() {
                    @Override
                    public void call(Context context) {
                    }
                });

        web.subscribe(new com.youzan.androidsdk.event.AbsShareEvent() {
            @Override
            public void call(Context context, com.youzan.androidsdk.model.goods.GoodsShareModel shareData) {
                // The dialog is looked up or created on the same FragmentManager it is then shown
                // on, so repeated share events reuse one dialog.
                ShareDialogFragment dialogFragment = ShareDialogFragment.findOrCreateFragment(getFragmentManager());
                dialogFragment.setData(shareData.getImgUrl(), shareData.getTitle(), shareData.getDesc(), null, 4);
                dialogFragment.setSwitch(63L);
                dialogFragment.setShareUrl(shareData.getImgUrl(), shareData.getLink());
                dialogFragment.show(getFragmentManager());

            }
        });
    }

    /**
     * Requested on io and delivered on the main thread. The subscription is kept in
     * getSubscriptions(). Errors show the error page.
     */
    private void getYouzanToken() {
        JlglLog.logDebug(TAG, "getYouzanToken");
        getSubscriptions().add(
                ApiClient.getInstance().getApiService().getYouzanAccessToken()
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                JlglLog.logErrorWithThrowable(TAG, "error", e);
                                loadErrorPage();
                            }

                            @Override
                            public void onNext(Object o) {

                                // The raw Observer delivers Object, so the response is cast to
                                // YzTokenTemplate here.
                                handleYzToken((YzTokenTemplate) o);
                            }

                            // With a payload present, the access token and cookie pair are copied
                            // into a YouzanToken and synced into the SDK with the application
                            // context, then openWebview loads the stored url; a missing payload
                            // leaves the page unchanged.
                            public void handleYzToken(YzTokenTemplate data) {
                                if (null != data && null != data.data) {
                                    YouzanToken youzanToken = new YouzanToken();
                                    youzanToken.setAccessToken(data.data.access_token);
                                    youzanToken.setCookieKey(data.data.cookie_key);
                                    youzanToken.setCookieValue(data.data.cookie_value);

                                    YouzanSDK.sync(getContext().getApplicationContext(), youzanToken);

                                    openWebview();
                                }
                            }
                        })
        );
    }

    private void refreshShareBtnState(String url) {
        if (!isAdded()) {
            return;
        }
        if (shareprefix == null || buttonShare == null) {
            buttonShare.setVisibility(View.GONE);
            return;
        }

        for (String prefix : shareprefix) {
            if (url != null && url.startsWith(prefix)) {
                buttonShare.setVisibility(View.VISIBLE);
                return;
            } else {
                buttonShare.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds the top bar and its controls from the inflated layout; the top bar is hidden in order
     * mode, and otherwise hidden only in home-page mode. The share button starts hidden until
     * refreshShareBtnState matches the start url.
     */
    private View initView(View inflate) {
        if (!isAdded()) {
            return null;
        }
        web = getWebView();

        progressBar = inflate.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);

        View topBar = inflate.findViewById(R.id.top_bar);
        if (isFromOrder) {
            topBar.setVisibility(View.GONE);
        } else {
            topBar.setVisibility(isFromHomePage ? View.GONE : View.VISIBLE);
        }

        buttonShare = (ImageView) inflate.findViewById(R.id.action_share);
        buttonShare.setVisibility(View.GONE);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != web) {
                    // Sharing is delegated to the browser's sharePage call rather than built here.
                    web.sharePage();
                }
            }
        });

        ImageView buttonBack = (ImageView) inflate.findViewById(R.id.action_back);
        buttonBack.setVisibility(needBack ? View.VISIBLE : View.GONE);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAdded()) {
                    getActivity().onBackPressed();
                }
            }
        });

        titleView = (TextView) inflate.findViewById(R.id.title);
        // Outside home-page mode this fixed text shows until onReceivedTitle supplies a page
        // title.
        if (!isFromHomePage) {
            titleView.setText("商城");
        }
        cpb = (CircleProgressBar) inflate.findViewById(R.id.loading_progress);
        cpb.setVisibility(View.GONE);
        // The SDK's pages need JavaScript, so it is enabled before any url is loaded.
        web.getSettings().setJavaScriptEnabled(true);

        refreshShareBtnState(url);

        btnClose = inflate.findViewById(R.id.action_close);
        // Close tears down the WebView through unRegisterAll and finishes the host; the
        // isFinishing check stops a second tap from doing it twice.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded() && !getActivity().isFinishing()) {
                    unRegisterAll();
                    getActivity().finish();
                }
            }
        });

        return inflate;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_y_z_web;
    }

    @Override
    protected int getWebViewId() {
        return R.id.webview;
    }

    /**
     * Returns true, meaning the back press was consumed, only when the WebView went back a page
     * and urlHistory is not empty. Otherwise the WebView is torn down and false lets the host
     * handle the back press. An exception from pageGoBack counts as being unable to go back.
     * urlHistory is not popped on back.
     */
    @Override
    public boolean onBackPressed() {
        boolean canGoBack = false;
        try {
            canGoBack = web.pageGoBack();
        } catch (Exception e) {
        }

        if (web != null && canGoBack && urlHistory.size() > 0) {
            return true;
        }

        unRegisterAll();

        return false;
    }

    /**
     * Stops loading, clears cache including disk files, history and form data, then detaches the
     * WebView from its parent. Failures are sent to CrashReporter, and urlHistory is cleared in
     * the finally block even when teardown failed. A null web skips all of it.
     */
    private void unRegisterAll() {
        if (null != web) {
            try {
                web.stopLoading();
                web.clearCache(true);
                web.clearHistory();
                web.clearFormData();

                ViewGroup parent = (ViewGroup) web.getParent();
                if (parent != null) {
                    parent.removeView(web);
                }
                web.removeAllViews();
            } catch (Exception e) {
                CrashReporter.logException(e);
            } finally {
                if (null != urlHistory) {
                    urlHistory.clear();
                }
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (FILECHOOSER_RESULTCODE != requestCode) {
            return;
        }

        if (null == mUploadMessage && null == mUploadCallbackAboveL) {
            return;
        }

        Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();

        if (null != mUploadCallbackAboveL) {
            onActivityResultAboveL(requestCode, resultCode, data);
        } else if (null != mUploadMessage) {
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
    }

    /**
     * Collects every clip item for a multi-select pick, but a non-null data string replaces that
     * array with a single parsed Uri. A cancelled pick passes null, and the callback is cleared
     * after answering.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (FILECHOOSER_RESULTCODE != requestCode || null == mUploadCallbackAboveL) {
            return;
        }
        Uri[] results = null;

        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }

        mUploadCallbackAboveL.onReceiveValue(results);
        mUploadCallbackAboveL = null;
    }

    private void addToHistory(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        } else if (url.toLowerCase().startsWith("http")
                || url.toLowerCase().startsWith("https")) {
            urlHistory.addLast(url);
        }
    }

    /**
     * "about:blank" acts as the empty-history marker; addToHistory never stores it because it
     * keeps only http urls.
     */
    private String getLastUrlFromHistory() {
        if (null == urlHistory || urlHistory.size() <= 0) {
            return "about:blank";
        }
        return urlHistory.getLast();
    }

    /**
     * Offline shows the error page. With no history, the server is asked for a url with "-home-",
     * and on success that url becomes the sign url and goes through loadPage, which records it.
     * Otherwise the last recorded url is reloaded with web.loadUrl directly, adding no history
     * entry and no analytics event.
     */
    private void requestServerAndLoad() {
        if (!NetworkUtil.isNetworkAvailable()) {
            loadErrorPage();
        } else {
            String url = getLastUrlFromHistory();

            if (url.equals("about:blank")) {
                getSubscriptions()
                        .add(ApiClient.getInstance().getApiService().getEsUrl("-home-")
                                .subscribeOn(Schedulers.io())
                                .unsubscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        loadErrorPage();
                                    }

                                    @Override
                                    public void onNext(Object o) {

                                        // The raw Subscriber delivers Object, so the response is
                                        // cast to YzData; a missing payload leaves the current
                                        // page in place.
                                        handleYzData((YzData) o);
                                    }

                                    public void handleYzData(YzData data) {
                                        if (null != data && null != data.data) {
                                            setSignUrl(data.data.url);
                                            loadPage(data.data.url);
                                        }
                                    }
                                })
                        );
            } else {
                web.loadUrl(url);
            }
        }
    }
}
