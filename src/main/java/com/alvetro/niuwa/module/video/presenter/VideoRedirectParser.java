/*
 * Follows the HTTP redirect chain of a video address on a background thread and reports the final
 * address to the presenter on the UI thread. doInBackground takes the address and a cookie, and
 * handleRedirect probes each hop with HEAD, or GET for one host string. It recurses on 301, 302,
 * 303 and 307 until a 2xx, an error code or the redirect limit ends the chain. The redirect
 * counter and the current connection are instance state shared across that recursion.
 * onPostExecute turns the result type into one listener callback and then drops the listener.
 */
package com.alvetro.niuwa.module.video.presenter;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DeviceUtil;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * 优先 HEAD 请求获得跳转。
 */
public class VideoRedirectParser extends AsyncTask<String, Void, VideoRedirectParser.RedirectResult> {

    private static final String TAG = VideoRedirectParser.class.getSimpleName();
    /**
     * Upper bound on counted redirects. counter is raised before the check, so the eighth redirect
     * response ends the chain: at most seven Location hops are followed and at most eight requests
     * are sent.
     */
    private static final int MAX_COUNT = 8;
    private String originalUri;
    /**
     * Shared by the recursive handleRedirect calls; an AsyncTask instance executes only once, so
     * it counts a single chain.
     */
    private int counter = 0; // 跳转次数

    private WeakReference<VideoPresenter> mOuterRef;
    private IRedirectParseListener listener;
    private HttpURLConnection mHttpURLConnection;

    /**
     * Outcome handed to the listener: uri and rspCode describe the last hop, and uriOri is filled
     * in by doInBackground only when handleRedirect returns normally.
     */
    public static class RedirectResult {
        public enum RspType{
            SUCCESS, REDIRECT_FAIL_4XX_5XX, OVER_REDIRECT_COUNT, UNKNOWN_FAIL
        }
        public RspType rspType;
        public String uri; // 最终的 url
        public int rspCode; // 最后的 rspCode
        public String uriOri; // 初始的 url

        public RedirectResult(RspType rspType, String uri, int rspCode) {
            this.rspType = rspType;
            this.uri = uri;
            this.rspCode = rspCode;
        }
    }

    public interface IRedirectParseListener {
        public void onRedirectUrlSucceed(RedirectResult result);
        public void onRedirectUrlFailed(RedirectResult result);
    }

    /**
     * The listener is read from the weak reference once and then held strongly until onPostExecute
     * clears it; if the presenter is already gone it stays null and no callback fires.
     */
    public VideoRedirectParser(VideoPresenter outer, int connectTimeout, int readTimeout) {
        mOuterRef = new WeakReference<>(outer);
        listener = mOuterRef.get();
    }

    /**
     * params[0] is the address and params[1] the cookie. Any exception, including fewer than two
     * params, becomes UNKNOWN_FAIL with code -1 and the address recorded so far.
     */
    @Override
    protected RedirectResult doInBackground(String... params) {

        String uri;
        String cookie;
        try {
            uri = String.valueOf(params[0]);
            cookie = String.valueOf(params[1]);
            originalUri = uri;
            RedirectResult result = handleRedirect(uri, cookie);
            result.uriOri = originalUri;
            return result;
        } catch (Exception e) {
            JlglLog.logErrorWithThrowable(TAG, " handleRedirect error", e);
            return new RedirectResult(RedirectResult.RspType.UNKNOWN_FAIL, originalUri,-1);
        } finally {
            // Disconnects the last connection opened, which also covers a hop where an exception
            // skipped handleRedirect's own disconnect; a failure here is only reported.
            if (mHttpURLConnection != null) {
                try {
                    mHttpURLConnection.disconnect();
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
            }
        }
    }


    @Override
    protected void onPostExecute(RedirectResult redirectResult) {
        switch (redirectResult.rspType){
            case SUCCESS:
                if (listener != null) {
                    listener.onRedirectUrlSucceed(redirectResult);
                }
                break;
            case UNKNOWN_FAIL:
            case REDIRECT_FAIL_4XX_5XX:
            case OVER_REDIRECT_COUNT:
                if (listener != null) {
                    listener.onRedirectUrlFailed(redirectResult);
                }
                break;
        }

        // Clearing the field releases the strong reference after the single delivery.
        listener = null;
    }

    /**
     * 解析播放地址
     */
    private RedirectResult handleRedirect(String uri, String cookie) throws Exception {
        JlglLog.logDebug(TAG, "uri = %s, cookie = %s", uri, cookie);

        // http or https
        URL url = new URL(uri);
        mHttpURLConnection = (HttpURLConnection) url.openConnection();
        mHttpURLConnection.setConnectTimeout(10 * 1000);
        mHttpURLConnection.setReadTimeout(10 * 1000);

        // Addresses containing this host string are probed with GET and all others with HEAD,
        // which returns headers without a body.
        if (uri.contains("kidsvideo.example")) {
            mHttpURLConnection.setRequestMethod("GET");
        } else {
            mHttpURLConnection.setRequestMethod("HEAD");
        }

        mHttpURLConnection.setRequestProperty("User-Agent", DeviceUtil.getUserAgent());
        mHttpURLConnection.setRequestProperty("accept", "*/*");

        if (cookie != null) {
            mHttpURLConnection.setRequestProperty("Cookie", cookie);
        }

        mHttpURLConnection.connect();
        // getResponseCode returns -1 when the reply is not valid HTTP, which lands in the final
        // UNKNOWN_FAIL branch.
        final int responseCode = mHttpURLConnection.getResponseCode();
        JlglLog.logVerbose(TAG, "", responseCode);

        try {
            mHttpURLConnection.disconnect();
        } catch (Exception e) {
            CrashReporter.logException(e);
            // A failed disconnect ends the chain as UNKNOWN_FAIL while still reporting the code
            // just read.
            return new RedirectResult(RedirectResult.RspType.UNKNOWN_FAIL, uri, responseCode);
        }

        if (responseCode >= 400) { // 4xx 5xx，此种情况不再跳转了
            return new RedirectResult(RedirectResult.RspType.REDIRECT_FAIL_4XX_5XX, uri, responseCode);

        } else if (responseCode == HttpURLConnection.HTTP_MOVED_PERM
                || responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                || responseCode == HttpURLConnection.HTTP_SEE_OTHER
                || responseCode == 307) {

            // Recursion depth is bounded by this count, so a redirect loop ends as
            // OVER_REDIRECT_COUNT instead of recursing without end.
            counter = counter + 1;
            if(counter >= MAX_COUNT){
                return new RedirectResult(RedirectResult.RspType.OVER_REDIRECT_COUNT, uri, responseCode);
            }

            final String Location = mHttpURLConnection.getHeaderField("Location");
            if (TextUtils.isEmpty(Location)) { // 301/302 但是 Location 为空
                return new RedirectResult(RedirectResult.RspType.UNKNOWN_FAIL, uri, responseCode);
            }

            JlglLog.logVerbose(TAG, "Location :" + Location);

            // relative url 的情况也考虑到了
            try {
                // resolve keeps an absolute Location as it is and resolves a relative one against
                // the current address; for example, ../b against /x/y/a gives /x/b on the same
                // scheme and host.
                URI from = new URI(uri);
                URI to = new URI(Location);
                uri = from.resolve(to).toString();
                JlglLog.logInfo(TAG, "url to redirect = %s", uri);
            } catch (URISyntaxException e) { // 非法 URL
                return new RedirectResult(RedirectResult.RspType.UNKNOWN_FAIL, uri, responseCode);
            }

            return handleRedirect(uri, cookie);

        } else if (responseCode >= 200 && responseCode < 300) { // 这个 responseCode 已经非常安全，url 可用了
            JlglLog.logInfo(TAG, "url ready to use = %s", uri);
            return new RedirectResult(RedirectResult.RspType.SUCCESS, uri, responseCode);

        } else {
            return new RedirectResult(RedirectResult.RspType.UNKNOWN_FAIL, uri, responseCode);
        }

    }


}
