/*
 * Hosts a web page inside an activity using either a Crosswalk XWalkView or the system WebView.
 * initWebView makes the choice once, from mUsingCrossWalk and a CPU check, and falls back to the
 * system WebView if Crosswalk setup throws. After that, loadUrl, canGoBack, goBack and setCookies
 * each branch on isCrossWalkAvailable, so they address whichever view was created. Page events
 * reach the activity through nested client classes that hold only weak references to it.
 * JavaScript actions arrive as broadcasts that JsBridgeReceiver dispatches to overridable hooks,
 * so setUsingCrossWalk and setBridgeName must be called before initWebView to take effect.
 */
package com.alvetro.niuwa.module.webview.base;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.util.AppUtil;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.NetworkUtil;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.json.CreateOrderBridge;
import com.alvetro.niuwa.logic.network.json.ShowModalData;
import com.alvetro.niuwa.logic.network.json.SkuBridge;
import com.alvetro.niuwa.logic.safejsbridge.SafeJsBridgeChromeClient;
import com.alvetro.niuwa.module.story.QualityStoryPayPageActiivty;
import com.alvetro.niuwa.module.webview.base.callback.BridgeCallback;
import com.alvetro.niuwa.module.webview.base.callback.WebActionClient;
import com.alvetro.niuwa.module.write.jsscope.JsScope;
import com.alvetro.niuwa.module.write.jsscope.OriginalJsScope;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import junit.framework.AssertionFailedError;

import org.xwalk.core.XWalkCookieManager;
import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

//abstract for cross walk or system webView
public abstract class CrossBaseActivity extends BaseActivity implements BridgeCallback, WebActionClient {

    /**
     * System WebView, created only when Crosswalk is off, the device is x86, or Crosswalk setup
     * failed; null until initWebView runs.
     */
    protected WebView mWebView;
    /**
     * Crosswalk view; it is assigned at the start of initializeXWalk, so it can stay non-null
     * after a failed setup, and the lifecycle methods below then still call into it.
     */
    public XWalkView mXWalkView;

    /**
     * Created and registered only on the system WebView path (initializeWebView), never for
     * Crosswalk.
     */
    private JsBridgeReceiver mJSBridgeReceiver;

    private IntentFilter intentFilter;
    /**
     * Each action string also serves as the extra key for its payload; the receiver reads, for
     * example, the boolean extra named ACTION_UPDATE_RIGHT_BUTTON from an intent with that same
     * action.
     */
    public static final String ACTION_UPDATE_RIGHT_BUTTON = "action.update.right.button";
    public static final String ACTION_TOGGLE_BACK_BUTTON_SHOW = "action.toggle.back.button.show";
    public static final String ACTION_TOGGLE_BOTTOM_BUTTON_SHOW = "action.toggle.bottom.button.show";
    public static final String ACTION_UPDATE_SHARE_OBJ_AND_SHARE = "action.update.shareobj.and.share";
    public static final String ACTION_UPDATE_FINISH_WRITING_TASK = "action.update.finish.wirte";
    public static final String ACTION_START_BUY_STORY_LESSON_ACTIVITY = "action.start.storylesson";
    public static final String ACTION_START_PURCHASE = "action.start.purchase";
    public static final String ACTION_GOBACK = "action.goBack";
    public static final String ACTION_PLAY_AUDIO = "action.play.audio";
    public static final String ACTION_ENTRANCE_TEST = "action.entranceTest";
    public static final String ACTION_CREATE_ORDER = "action.create.order";
    public static final String ACTION_SHOW_MODAL = "action.show.modal";

    private static final String TAG = "CrossBaseActivity";
    /**
     * Cleared by loadUrlNow before every load, so it is false while a new page is pending.
     */
    protected boolean loadFinished = false;

    /**
     * JavaScript interface name; it is read when the Crosswalk view is built and again each time
     * CustomWebViewClient installs a chrome client, so a later setBridgeName only reaches the
     * system WebView path.
     */
    private String mBridgeName = "JLGL";
    /**
     * Off by default; with it false, every call in this class uses the system WebView.
     */
    private boolean mUsingCrossWalk = false;
    /**
     * Set once Crosswalk setup throws, so isCrossWalkAvailable reports false from then on and all
     * calls switch to mWebView.
     */
    private boolean mismatchOfCpuArchitecture = false;
    protected String currentUrl;

    /**
     * The container must be a ViewGroup, because each branch casts it to add the view filling it
     * with MATCH_PARENT. A null container creates no view, and every later load or navigation call
     * then does nothing.
     */
    protected void initWebView(View container) {
        if (container == null) return;

        // Crosswalk is tried only when enabled and the device is not x86; enabled on an x86 device
        // still yields the system WebView.
        if (mUsingCrossWalk) {
            if (DeviceUtil.isNotX86()) {
                try {
                    // AssertionFailedError extends Error rather than Exception, so it needs its
                    // own catch; without it, that failure would escape the generic catch below.
                    initializeXWalk();
                    ((ViewGroup) container).addView(mXWalkView, new ViewGroup
                            .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                } catch (AssertionFailedError e) {
                    initializeCrossWalkFailed(container);
                } catch (Exception e) {
                    // Any other setup exception is logged and handled the same way as the
                    // assertion failure.
                    JlglLog.logError(TAG, "e.toString:%s", e.toString());
                    initializeCrossWalkFailed(container);
                }
            } else {
                initializeWebView();
                ((ViewGroup) container).addView(mWebView, new ViewGroup
                        .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

        } else {
            initializeWebView();
            ((ViewGroup) container).addView(mWebView, new ViewGroup
                    .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * All three must hold: for example, Crosswalk enabled on an ARM device whose setup threw gives
     * true && true && !true = false.
     */
    protected boolean isCrossWalkAvailable() {
        return mUsingCrossWalk && DeviceUtil.isNotX86() && !mismatchOfCpuArchitecture;
    }

    private void initializeCrossWalkFailed(View container) {
        // Cpu architecture mismatch 加载系统webView
        mismatchOfCpuArchitecture = true;
        // The mismatch flag is set before this line, so from here on isCrossWalkAvailable reports
        // false and the calls below use this WebView.
        initializeWebView();
        ((ViewGroup) container).addView(mWebView, new ViewGroup
                .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The cookie is written for the requested url even when offline. In that case the bundled
     * local_error.html is shown instead, and canGoBack treats that page specially.
     */
    protected void loadUrl(String url) {
        setCookies(url);
        if (NetworkUtil.isNetworkAvailable()) {
            loadUrlNow(url);
        } else {
            loadUrlNow("file:///android_asset/local_error.html");
        }
    }

    private boolean shouldSetCookies(String url) {
        // Null or empty urls never get the cookie.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            String authority = uri.getAuthority();
            String host = uri.getHost();
            // An authority containing a backslash, or a url with no host, is rejected outright
            // instead of relying on how the host was parsed.
            if (authority == null || authority.indexOf('\\') >= 0 || host == null) {
                return false;
            }
            host = host.toLowerCase();
            return host.equals("alvetro.com") || host.endsWith(".alvetro.com");
        }
        // Other schemes get only a substring test on the whole lowercased url, for the domain text
        // or the app's package name.
        return url.toLowerCase().contains("alvetro.com")
                || url.toLowerCase().contains(getPackageName());
    }

    /**
     * Builds one Authorization cookie and stores it in the cookie store of the active view.
     * Logged-out users get the bare name with no value.
     */
    private void setCookies(String url) {
        if (shouldSetCookies(url)) {
            String authStr = "Authorization=";

            if (UserManager.getInstance().isLoggedIn()) {
                String id = UserManager.getInstance().getUserId();
                String login = UserManager.getInstance().getToken();
                // Credentials are joined as "id:token"; for id "42" and token "abc" this is
                // "42:abc", which encodes to "NDI6YWJj", giving "Authorization=Basic NDI6YWJj".
                String authDataValue = id + ":" + login;
                // NO_WRAP keeps the Base64 text on one line, so no line break ends up inside the
                // cookie value.
                authStr = "Authorization=" + "Basic " + Base64.encodeToString(authDataValue.getBytes(), Base64.NO_WRAP);
            }

            // The cookie must go to the same engine that will load the page, because Crosswalk and
            // the system WebView keep separate cookie stores.
            if (isCrossWalkAvailable()) {
                XWalkCookieManager cookieManager = new XWalkCookieManager();
                cookieManager.setAcceptCookie(true);
                cookieManager.setCookie(url, authStr);
            } else {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                cookieManager.setCookie(url, authStr);
            }
        }
    }

    /**
     * Both branches silently skip the load when the matching view was never created.
     */
    private void loadUrlNow(String url) {
        JlglLog.logVerbose(TAG, "loadUrlNow url = %s", url);
        loadFinished = false;

        if (isCrossWalkAvailable()) {
            if (mXWalkView!=null)
                mXWalkView.load(url, null);
        } else {
            if (mWebView!=null)
                mWebView.loadUrl(url);
        }
    }

    /**
     * Reports back history for the active engine. Crosswalk returns false when the view or its
     * history is missing.
     */
    protected boolean canGoBack() {
        if (isCrossWalkAvailable()) {
            return mXWalkView == null ? false :
                    (mXWalkView.getNavigationHistory() == null || !mXWalkView.getNavigationHistory().canGoBack() ?
                            false : true);
        } else {
            if (mWebView == null) {
                return false;
            }
            try {
                WebBackForwardList list = mWebView.copyBackForwardList();
                // With exactly two entries and the offline error page first, going back would only
                // return to that error page, so no back step is reported.
                if (list.getSize() == 2 && "file:///android_asset/local_error.html".equals(list.getItemAtIndex(0).getUrl())) {
                    return false;
                }
                return mWebView.canGoBack();
            } catch (Exception e) {
                return mWebView.canGoBack();
            }
        }
    }

    /**
     * Steps exactly one entry back in whichever engine is active.
     */
    protected void goBack() {
        if (isCrossWalkAvailable()) {
            if (mXWalkView!=null)
                mXWalkView.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
        } else {
            if (mWebView!=null)
                mWebView.goBack();
        }
    }

    /**
     * Pauses both engines if present: Crosswalk timers and view, then the system WebView, then any
     * media the page plays.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mXWalkView != null) {
            mXWalkView.pauseTimers();
            mXWalkView.onHide();
        }
        if (mWebView != null) {
            try {
                // WebView.onPause is looked up by name at runtime; any lookup or invocation
                // failure is only logged, and the media stop below still runs.
                Class webViewClz = Class.forName("android.webkit.WebView");

                if (webViewClz != null) {
                    Method webViewPauseMethod = webViewClz.getMethod("onPause", (Class[])null);

                    if (webViewPauseMethod != null) {
                        webViewPauseMethod.invoke(mWebView, (Object[])null);
                    }
                }
            } catch (ClassNotFoundException e) {
                JlglLog.logErrorWithThrowable(TAG, "", e);
            } catch (NoSuchMethodException e) {
                JlglLog.logErrorWithThrowable(TAG, "", e);
            } catch (InvocationTargetException e) {
                JlglLog.logErrorWithThrowable(TAG, "", e);
            } catch (IllegalAccessException e) {
                JlglLog.logErrorWithThrowable(TAG, "", e);
            }
        }
        if (mWebView !=null) {
            try {
                // The script calls stopAllMedia only if the page defines it, so other pages are
                // unaffected.
                mWebView.loadUrl("javascript:if(window.stopAllMedia){window.stopAllMedia()}");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Mirrors onPause for both engines, using the same reflective call on the WebView; it does not
     * restart media.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mXWalkView != null) {
            mXWalkView.resumeTimers();
            mXWalkView.onShow();
        }
        if (mWebView != null) {
            try {
                Class webViewClz = Class.forName("android.webkit.WebView");

                if (webViewClz != null) {
                    Method webViewResumeMethod = webViewClz.getMethod("onResume", (Class[])null);

                    if (webViewResumeMethod != null) {
                        webViewResumeMethod.invoke(mWebView, (Object[])null);
                    }
                }
            } catch (ClassNotFoundException e) {
                JlglLog.logErrorWithThrowable(TAG, "", e);
            } catch (NoSuchMethodException e) {
                JlglLog.logErrorWithThrowable(TAG, "", e);
            } catch (InvocationTargetException e) {
                JlglLog.logErrorWithThrowable(TAG, "", e);
            } catch (IllegalAccessException e) {
                JlglLog.logErrorWithThrowable(TAG, "", e);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, which is the case on the Crosswalk path or after pressBack already
            // unregistered it; the empty catch absorbs that.
            unregisterReceiver(mJSBridgeReceiver);
        } catch (Exception e){}

        if (mWebView != null) {
            try {
                // Destroy failures are reported instead of crashing the teardown.
                mWebView.destroy();
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }

        if (mXWalkView != null) {
            mXWalkView.onDestroy();
        }
    }

    /**
     * Tears down the views and receiver, then closes the activity. The fields are not nulled, so
     * onDestroy later repeats its cleanup on the same objects inside its own try blocks.
     */
    protected void pressBack() {
        if (mWebView != null) {
            try {
                mWebView.stopLoading();
                mWebView.loadUrl("javascript:if(window.stopAllMedia){window.stopAllMedia()}");
                mWebView.clearCache(true);
                mWebView.clearHistory();
                mWebView.clearFormData();
                // The WebView is detached from its parent before being destroyed.
                ViewGroup parent = ((ViewGroup) mWebView.getParent());
                if (parent != null) {
                    parent.removeView(mWebView);
                }
                mWebView.removeAllViews();
                mWebView.destroy();
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }

        try {
            unregisterReceiver(mJSBridgeReceiver);
        } catch (Exception e){}

        if (mXWalkView != null) {
            try {
                mXWalkView.stopLoading();
                mXWalkView.clearCache(true);
                mXWalkView.getNavigationHistory().clear();
                mXWalkView.onDestroy();
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }

        // overridePendingTransition is called right after finish so the slide animation applies to
        // this exit.
        finish();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    private void initializeXWalk() {
        // Built with the application context and exposes JsScope under the current mBridgeName, so
        // setBridgeName must come first.
        mXWalkView = new XWalkView(MyApplication.getContext());
        mXWalkView.addJavascriptInterface(new JsScope(mXWalkView, this), mBridgeName);

        mXWalkView.setResourceClient(new CrossWalkResourceClient(mXWalkView, this, this));
        mXWalkView.setUIClient(new CrossWalkUIClient(mXWalkView, this));
        // Remote debugging is enabled only when AppUtil.isDebuggable() is true and the manifest's
        // debuggable flag is set.
        XWalkPreferences.setValue(XWalkPreferences.REMOTE_DEBUGGING, AppUtil.isDebuggable()
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        XWalkPreferences.setValue("enable-javascript", true);
    }

    /**
     * Registers the bridge receiver first, then builds and configures the WebView. Its own client
     * is set here; the chrome client is installed later from CustomWebViewClient.onLoadResource.
     */
    private void initializeWebView() {
        initializeJsBridgeCallback();
        mWebView = new WebView(getBaseContext());
        setDebug();
        // Pages are never served from the HTTP cache, and app cache is off, while JavaScript and
        // DOM storage are on.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(false);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Mixed-content mode exists only from Lollipop (API 21), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebView.setWebViewClient(new CustomWebViewClient(this, this));

        // 把版本号添加到user-agent中
        WebSettings webSettings = mWebView.getSettings();
        String userAgent = webSettings.getUserAgentString();
        // The app's version name is appended as " niuwa/<versionName>", so server pages can tell
        // which app build is calling.
        webSettings.setUserAgentString(userAgent + " niuwa/" + DeviceUtil.getAppVersionName());
    }

    /**
     * Enables remote debugging of WebView contents under the same two conditions used for
     * Crosswalk. setWebContentsDebuggingEnabled is static, so it applies to every WebView in the
     * process.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setDebug() {
        if (AppUtil.isDebuggable()) {
            if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
    }

    /**
     * The filter lists each of the twelve action constants; any other action never reaches
     * onReceive.
     */
    private void initializeJsBridgeCallback() {
        mJSBridgeReceiver = new JsBridgeReceiver(this);
        intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_UPDATE_RIGHT_BUTTON);
        intentFilter.addAction(ACTION_UPDATE_SHARE_OBJ_AND_SHARE);
        intentFilter.addAction(ACTION_UPDATE_FINISH_WRITING_TASK);
        intentFilter.addAction(ACTION_START_BUY_STORY_LESSON_ACTIVITY);
        intentFilter.addAction(ACTION_START_PURCHASE);
        intentFilter.addAction(ACTION_GOBACK);
        intentFilter.addAction(ACTION_ENTRANCE_TEST);
        intentFilter.addAction(ACTION_CREATE_ORDER);
        intentFilter.addAction(ACTION_PLAY_AUDIO);
        intentFilter.addAction(ACTION_TOGGLE_BACK_BUTTON_SHOW);
        intentFilter.addAction(ACTION_TOGGLE_BOTTOM_BUTTON_SHOW);
        intentFilter.addAction(ACTION_SHOW_MODAL);
        registerReceiver(mJSBridgeReceiver, intentFilter);
    }

    // ---------- 子类可以重写的方法 -----------
    public void setUsingCrossWalk(boolean usingCrossWalk) {
        // Read in initWebView and again on every isCrossWalkAvailable call, so it should not
        // change after the view is built.
        mUsingCrossWalk = usingCrossWalk;
    }
    public void setBridgeName(String name) {
        // Used by initializeXWalk and each time a JsWebChromeClient is created.
        mBridgeName = name;
    }


    protected void afterOverrideUrlLoading(String url) {
        //OVERIDE
    }

    // ---------- 各种方法 ---------- //////
    @Override
    public void brideGoBack() {
    }

    /**
     * The receiver calls this only with a parsed SkuBridge whose merchantID and price are
     * non-empty, passing merchantID as payType.
     */
    public void showPayPage(SkuBridge skuBridge, String payType, String price) {
    }

    /**
     * Receives the raw entrance-test extra, which is null when the intent carried none.
     */
    public void goToLessonFromEntranceTest(String eTestResult) {
    }

    /**
     * Receives whatever CreateOrderBridge.fromJson returned, with no null check in the receiver.
     */
    public void createOrder(CreateOrderBridge orderEntity) {
    }

    /**
     * Receives the ACTION_PLAY_AUDIO extra, which may be null.
     */
    public void playAudio(String val) {
    }

    /**
     * Gets false when the intent lacks the extra.
     */
    public void showBack(boolean show) {
    }

    public void showBottomButton(boolean show) {
    }

    /**
     * Receives the JsonUtil.fromJson result for the modal payload, unchecked.
     */
    public void showModal(ShowModalData dataEntity) {
    }

    /*------------------ static webview class -----------------*/
    static class CrossWalkUIClient extends XWalkUIClient {

        /**
         * Only a weak reference is held, so this client does not keep the activity reachable;
         * title events are dropped once it has been collected.
         */
        WeakReference<WebActionClient> clientRef;

        public CrossWalkUIClient(XWalkView view, WebActionClient client) {
            super(view);
            clientRef = new WeakReference<>(client);
        }

        @Override
        public void onReceivedTitle(XWalkView view, String title) {
            super.onReceivedTitle(view, title);
            if (clientRef != null && clientRef.get() != null) {
                clientRef.get().onReceivedTitle(title);
            }
        }
    }

    static class CrossWalkResourceClient extends XWalkResourceClient {

        /**
         * Both references are weak; once the context is gone, jlgl links are no longer routed.
         */
        WeakReference<Context> contextRef;
        WeakReference<WebActionClient> clientRef;
        /**
         * When isFastClick() reports true, a jlgl link is consumed without being routed, which
         * suppresses a burst of repeated redirects.
         */
        private ClickManager redirectGuard = new ClickManager();

        public CrossWalkResourceClient(XWalkView view, Context ctx, WebActionClient client) {
            super(view);
            this.contextRef = new WeakReference<>(ctx);
            this.clientRef = new WeakReference<>(client);
        }

        @Override
        public void onLoadStarted(XWalkView view, String url) {
            super.onLoadStarted(view, url);
            // Each load and progress event is forwarded only while the client is still alive.
            if (clientRef != null && clientRef.get() != null) {
                clientRef.get().onLoadStarted(url);
            }
        }

        @Override
        public void onLoadFinished(XWalkView view, String url) {
            super.onLoadFinished(view, url);
            if (clientRef != null && clientRef.get() != null) {
                clientRef.get().onLoadFinished(url);
            }
        }

        @Override
        public void onProgressChanged(XWalkView view, int progressInPercent) {
            super.onProgressChanged(view, progressInPercent);
            if (clientRef != null && clientRef.get() != null) {
                clientRef.get().onProgressChanged(progressInPercent);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
            //deeplink jlgl for native route
            String lowerCaseUrl = "";
            if (!TextUtils.isEmpty(url)) {
                lowerCaseUrl = url.toLowerCase();

                // The scheme check is case-insensitive, but the original url, not the lowercased
                // one, is passed to the router.
                if (lowerCaseUrl.startsWith("jlgl://")) {
                    if (redirectGuard.isFastClick()) return true;

                    if (contextRef != null && contextRef.get() != null) {
                        UrlRouter.route(contextRef.get(), url);
                        return true;
                    }
                }
            }

            // Also reached when a jlgl link arrives after the context was collected, in which case
            // Crosswalk handles the url itself.
            return false;
        }
    }

    static class JsWebChromeClient extends SafeJsBridgeChromeClient {

        WeakReference<WebActionClient> clientRef;

        /**
         * The bridge name and class go to the superclass; the alert, prompt and progress overrides
         * below only delegate, and only titles are forwarded to the client.
         */
        public JsWebChromeClient(String bridgeName, Class bridgeClass, WebActionClient client) {
            super(bridgeName, bridgeClass);
            this.clientRef = new WeakReference<>(client);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (clientRef != null && clientRef.get() != null) {
                clientRef.get().onReceivedTitle(title);
            }
        }
    }

    static class CustomWebViewClient extends WebViewClient {
        static String logTag = "CustomWebViewClient";
        WeakReference<WebActionClient> clientRef;
        WeakReference<CrossBaseActivity> activityRef;

        private com.alvetro.niuwa.common.util.xutils.ClickManager redirectGuard = new com.alvetro.niuwa.common.util.xutils.ClickManager();

        public CustomWebViewClient(CrossBaseActivity activity, WebActionClient client) {
            activityRef = new WeakReference<CrossBaseActivity>(activity);
            clientRef = new WeakReference<WebActionClient>(client);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            JlglLog.logInfo(logTag, "onLoadResource,url:%s", url);
            super.onLoadResource(view, url);

            if (activityRef.get() != null && activityRef.get().mWebView != null) {
                // A new chrome client is built and installed on every resource load, using the
                // bridge name current at that moment; the last one installed is the one in effect.
                JsWebChromeClient webChromeClient = new JsWebChromeClient(activityRef.get().mBridgeName, OriginalJsScope.class, activityRef.get());
                activityRef.get().mWebView.setWebChromeClient(webChromeClient);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            JlglLog.logInfo(logTag, "shouldOverrideUrlLoading,url:%s", url);
            // jlgl:// deep links are routed natively
            if (!TextUtils.isEmpty(url) && url.toLowerCase().startsWith("jlgl://")) {
                // Same repeat guard as the Crosswalk client: a suppressed link still returns true
                // so the WebView does not load it.
                if (redirectGuard.isFastClick()) return true;

                if (activityRef != null && activityRef.get() != null) {
                    UrlRouter.route(activityRef.get(), url);
                    // Unlike the Crosswalk path, this also gives the subclass its
                    // afterOverrideUrlLoading hook.
                    activityRef.get().afterOverrideUrlLoading(url);
                    return true;
                }
            } else if (url.trim().equalsIgnoreCase("file:///android_asset/refresh")) {
                if (view != null) {
                    if (clientRef.get() != null) {
                        clientRef.get().onRefresh();
                        return true;
                    }
                }
            }
            // Also reached for jlgl links when the activity is gone, and for the refresh url when
            // the view or client is gone, so the WebView loads the url itself.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Neither page callback calls super; they only log and forward to the client.
            JlglLog.logInfo(logTag, "onPageStarted,url:%s", url);
            if (clientRef != null && clientRef.get() != null) {
                clientRef.get().onLoadStarted(url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            JlglLog.logInfo(logTag, "onPageFinished,url:%s", url);
            if (clientRef != null && clientRef.get() != null) {
                clientRef.get().onLoadFinished(url);
            }
        }
    }

    /**
     * Turns the broadcasts from the JavaScript bridge into calls on the activity, holding it
     * weakly so a registered receiver does not keep it alive.
     */
    static class JsBridgeReceiver extends BroadcastReceiver {
        private static final String logTag = "JSBridgeReceiver";
        private WeakReference<CrossBaseActivity> activityRef;

        public JsBridgeReceiver(CrossBaseActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents that arrive after the activity was collected are ignored.
            if (intent == null || activityRef == null || activityRef.get() == null) return;

            if (intent.getAction().equals(ACTION_UPDATE_RIGHT_BUTTON)) {
                // The right button defaults to shown when the intent carries no flag.
                boolean showRightBtn = intent.getBooleanExtra(ACTION_UPDATE_RIGHT_BUTTON, true);
                activityRef.get().showRightTopBtn(showRightBtn);

            } else if (intent.getAction().equals(ACTION_UPDATE_SHARE_OBJ_AND_SHARE)) {
                String shareObj = intent.getStringExtra(ACTION_UPDATE_SHARE_OBJ_AND_SHARE);

                // Empty or missing share and writing payloads are dropped without calling the
                // activity.
                if (!TextUtils.isEmpty(shareObj)) {
                    JlglLog.logDebug(logTag, "mShareObj = %s", shareObj);
                    activityRef.get().doShare(shareObj);
                }

            } else if (intent.getAction().equals(ACTION_UPDATE_FINISH_WRITING_TASK)) {
                //here we know the write state
                String result = intent.getStringExtra(ACTION_UPDATE_FINISH_WRITING_TASK);

                if (!TextUtils.isEmpty(result)) {
                    JlglLog.logDebug(logTag, "mShareObj = %s", result);
                    activityRef.get().dealWriteResult(result);
                }

            } else if (intent.getAction().equals(ACTION_START_BUY_STORY_LESSON_ACTIVITY)) {
                // Only the ITEM_ID extra is copied into the intent that starts the story pay page.
                Intent buyLesson = new Intent(MyApplication.getContext(), QualityStoryPayPageActiivty.class);
                buyLesson.putExtra("ITEM_ID", intent.getStringExtra("ITEM_ID"));
                activityRef.get().startActivity(buyLesson);

            } else if (intent.getAction().equals(ACTION_START_PURCHASE)) {
                String skuObjStr = intent.getStringExtra(ACTION_START_PURCHASE);
                SkuBridge skuBridge = SkuBridge.fromJson(skuObjStr);

                // A purchase goes ahead only if the JSON parsed and both merchantID and price are
                // non-empty; otherwise the broadcast is ignored.
                if (skuBridge != null && !TextUtils.isEmpty(skuBridge.merchantID) && !TextUtils.isEmpty(skuBridge.price)) {
                    activityRef.get().showPayPage(skuBridge,
                            skuBridge.merchantID,
                            skuBridge.price);
                }
            } else if (intent.getAction().equals(ACTION_GOBACK)) {
                activityRef.get().brideGoBack();
            } else if (intent.getAction().equals(ACTION_ENTRANCE_TEST)) {
                String eTestResult = intent.getStringExtra(ACTION_ENTRANCE_TEST);
                activityRef.get().goToLessonFromEntranceTest(eTestResult);
            } else if (intent.getAction().equals(ACTION_CREATE_ORDER)) {
                String createOrderStrObj = intent.getStringExtra(ACTION_CREATE_ORDER);
                CreateOrderBridge entity = CreateOrderBridge.fromJson(createOrderStrObj);
                activityRef.get().createOrder(entity);
            } else if (intent.getAction().equals(ACTION_PLAY_AUDIO)) {
                String url = intent.getStringExtra(ACTION_PLAY_AUDIO);
                activityRef.get().playAudio(url);
            } else if (intent.getAction().equals(ACTION_TOGGLE_BACK_BUTTON_SHOW)) {
                // Both toggle actions default to hidden when their boolean extra is absent.
                boolean showBack = intent.getBooleanExtra(ACTION_TOGGLE_BACK_BUTTON_SHOW, false);
                activityRef.get().showBack(showBack);
            } else if (intent.getAction().equals(ACTION_TOGGLE_BOTTOM_BUTTON_SHOW)) {
                boolean showBottomButton = intent.getBooleanExtra(ACTION_TOGGLE_BOTTOM_BUTTON_SHOW, false);
                activityRef.get().showBottomButton(showBottomButton);
            } else if (intent.getAction().equals(ACTION_SHOW_MODAL)) {
                String showModalStrObj = intent.getStringExtra(ACTION_SHOW_MODAL);
                ShowModalData entity = JsonUtil.fromJson(showModalStrObj, ShowModalData.class);
                activityRef.get().showModal(entity);
            }
        }
    }
}
