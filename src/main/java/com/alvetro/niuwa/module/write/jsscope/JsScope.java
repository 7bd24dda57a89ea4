/*
 * Serves as the JavaScript bridge object for a Crosswalk XWalkView: each method marked with
 * JavascriptInterface can be called from page script. Most calls are logged and forwarded with
 * their arguments unchanged to a BridgeCallback that is held weakly, and they do nothing once that
 * callback is gone. A few answer directly, returning new ShareObj or WriteResult objects or the
 * app version name. goBack is checked against a static ClickManager that all instances share, so
 * repeated page requests to go back are filtered before they reach the callback.
 */
package com.alvetro.niuwa.module.write.jsscope;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.logic.network.json.ShareObj;
import com.alvetro.niuwa.logic.network.json.WriteResult;
import com.alvetro.niuwa.module.game.NativeGameActivity;
import com.alvetro.niuwa.module.webview.base.callback.BridgeCallback;

import java.lang.ref.WeakReference;

import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkView;

public class JsScope {

    private static final String TAG = JsScope.class.getSimpleName();
    public static final int INTERVAL_TIME = 1000; // 1s
    /**
     * Weak so the bridge, which the web view keeps, does not hold its host alive; a cleared
     * reference turns every forwarding call into a no-op.
     */
    private WeakReference<BridgeCallback> mOuterRef;
    private XWalkView mXWalkWebView;
    /**
     * Static, so the fast-click check in goBack is made on one instance shared by all JsScope
     * objects.
     */
    static ClickManager mClickManger = new ClickManager();

    @JavascriptInterface
    public void finishWritingTask(String json) {
        JlglLog.logInfo(TAG, "finishWritingTask json = %s", json);
        if (null != mOuterRef && null != mOuterRef.get()) {
            mOuterRef.get().dealWriteResult(json);
        }
    }

    public JsScope(XWalkView webview, BridgeCallback bridgeCallback) {
        mOuterRef = new WeakReference<>(bridgeCallback);
        mXWalkWebView = webview;
    }

    /**
     * Hands the page a fresh, empty result object on each call; nothing is kept on the Java side.
     */
    @JavascriptInterface
    public WriteResult createWritingTaskResult() {
        return new WriteResult();
    }

    /**
     * Behaves the same as share; both names reach doShare so pages calling either one work.
     */
    @JavascriptInterface
    public void shareWithJSON(String shareObjStr) {
        JlglLog.logDebug(TAG, "shareObjStr = %s", shareObjStr);
        if (null != mOuterRef && null != mOuterRef.get()) {
            mOuterRef.get().doShare(shareObjStr);
        }
    }

    @JavascriptInterface
    public void share(String shareObjStr) {
        JlglLog.logDebug(TAG, "shareObjStr = %s", shareObjStr);
        if (null != mOuterRef && null != mOuterRef.get()) {
            mOuterRef.get().doShare(shareObjStr);
        }
    }

    @JavascriptInterface
    public ShareObj createShareObj() {
        return new ShareObj();
    }

    @JavascriptInterface
    public String version() {
        return DeviceUtil.getAppVersionName();
    }

    @JavascriptInterface
    public void setRightButtonHidden(String show) {
        JlglLog.logInfo(TAG, "setRightButtonHidden show = %s", show);
        if (null != mOuterRef && null != mOuterRef.get()) {
            mOuterRef.get().showRightTopBtn(show);
        }
    }

    @JavascriptInterface
    public void startRecording(String text) {
        JlglLog.logInfo(TAG, "evaluate text = %s", text);
        if (null != mOuterRef && null != mOuterRef.get()) {
            mOuterRef.get().startRecording(text);
        }
    }

    @JavascriptInterface
    public void startRecordingPron(String text) {
        JlglLog.logInfo(TAG, "evaluate text = %s", text);
        if (null != mOuterRef && null != mOuterRef.get()) {
            mOuterRef.get().startRecordingPron(text);
        }
    }

    @JavascriptInterface
    public void stopRecording() {
        if (null != mOuterRef && null != mOuterRef.get()) {
            mOuterRef.get().stopRecording();
        }
    }

    @JavascriptInterface
    public void onSectionCompleted(final String jsonString) {
        // Logged under the game activity's tag, so these entries sit with that activity's log
        // output.
        JlglLog.logInfo(NativeGameActivity.TAG, "onSectionCompleted,jsonString: %s", jsonString);
        if (null != mOuterRef && null != mOuterRef.get()) {
            mOuterRef.get().onSectionCompleted(jsonString);
        }
    }

    @JavascriptInterface
    public void onGameCompleted(String gameId) {
        JlglLog.logInfo(NativeGameActivity.TAG, "onGameCompleted,gameID: %s", gameId);
        if (null != mOuterRef && null != mOuterRef.get()) {
            mOuterRef.get().onGameCompleted(gameId);
        }
    }

    @JavascriptInterface
    public void goToLesson(String target) {
        JlglLog.logInfo(TAG, "target:%s", target);
        if (null != mOuterRef && null != mOuterRef.get()) {
            mOuterRef.get().goToLesson(target);
        }
    }

    @JavascriptInterface
    public void goBack() {
        JlglLog.logInfo(TAG, "[goBack]");
        // Calls that ClickManager reports as fast clicks for INTERVAL_TIME return before the
        // callback is reached.
        if (mClickManger.isFastClick(INTERVAL_TIME)) {
            return;
        }

        if (null != mOuterRef && null != mOuterRef.get()) {
            JlglLog.logInfo(TAG, "[brideGoBack]");
            mOuterRef.get().brideGoBack();
        }
    }
}
