/*
 * Uploads one local file to object storage in two steps. First requestToken asks the API for an
 * upload token for a key built from a folder code and the file, and stores that token in the
 * shared static authorizer. Then putToQiniu sends the file under that key through the storage SDK.
 * Progress goes to the caller's callback, and so does the result: success with the URL BASE_URL
 * plus the key, or failure. The callback is dropped after its first success or failure call. Each
 * instance holds the path, key, extra and callback of its current upload.
 */
package com.alvetro.niuwa.logic.network;

import android.net.Uri;
import android.text.TextUtils;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.common.util.FileUtils;
import com.alvetro.niuwa.common.util.IoUtils;
import com.alvetro.niuwa.common.util.Md5Utils;
import com.alvetro.niuwa.common.util.RxUtils;
import com.alvetro.niuwa.common.util.config.AppConfig;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.json.QiNiuTokenTemplate;
import com.qiniu.auth.Authorizer;
import com.qiniu.io.IO;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.PutExtra;
import com.qiniu.rs.UploadCallRet;

import java.io.File;
import java.util.HashMap;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class QiniuUploader {

	private static final String TAG = "f";

    private static final String SCHEME = "jlgl";
    private static final String ENV_PROD = "prod";
    private static final String ENV_DEV = "dev";
    /**
     * Key prefix: "dev" when crash reporting is enabled in AppConfig and "prod" otherwise, so the
     * two kinds of build upload into separate trees.
     */
    private static final String ENV = AppConfig.crashReportEnabled ? ENV_DEV : ENV_PROD;

    private String filePath;
    private String extra;
    private String uploadKey;

    private UploadCallback callback;

    /**
     * Static and shared by every instance, so each token response replaces the token that any
     * instance's next put will use.
     */
    public static Authorizer authorizer = new Authorizer();
    /**
     * True from the start of a put until its success or failure callback; any further put in that
     * window returns without notifying anyone.
     */
    volatile boolean uploading = false;

    private CompositeSubscription subscriptions = new CompositeSubscription();

    private CompositeSubscription subscriptions() {
        // The field passes through RxUtils.getOrCreateCompositeSubscription before each add. The
        // token subscriber unsubscribes it when the request ends, and RxJava 1 at once
        // unsubscribes anything added to an unsubscribed CompositeSubscription.
        subscriptions = RxUtils.getOrCreateCompositeSubscription(subscriptions);
        return subscriptions;
    }

    public void upload(int folder, String path, UploadCallback callback) {
        filePath = path;
        // Cleared so that an extra from an earlier uploadWithExtra does not reach this upload's
        // onSucceed.
        this.extra = null;
        this.callback = callback;
        requestToken(folder, path);
    }

    public void uploadWithExtra(int folder, String path, String extra, UploadCallback callback) {
        filePath = path;
        this.callback = callback;
        this.extra = extra;
        requestToken(folder, path);
    }

    private void requestToken(int folder, final String path) {
        // The token is fetched on the io scheduler and delivered on the main thread, so
        // onTokenResponse and the start of the put run on the main thread.
        subscriptions().add(ApiClient.getInstance().getApiService()
                .fetchQiNiuToken(buildKey(folder, path))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        onTokenResponse((QiNiuTokenTemplate)o);
                    }

                    @Override
                    public void onCompleted() {
                        RxUtils.unsubscribeQuietly(subscriptions);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        RxUtils.unsubscribeQuietly(subscriptions);
                        if (null != callback) {
                            callback.onFailed();
                            callback = null;
                        }
                    }

                    public void onTokenResponse(QiNiuTokenTemplate response) {
                        // A response without data leaves the authorizer with whatever token it
                        // held before, and the upload still goes ahead.
                        if (null != response && null != response.data) {
                            String token = response.data.tok;
                            JlglLog.logDebug(TAG, "token = %s", "***");
                            authorizer.setUploadToken(token);
                        }
                        uploadPath(path);
                    }
                }));
    }

    private String buildKey(int folder, String path) {
        String folderName = null;
        // Codes 1 and 2 share the avatar folder and code 6 nests it under group; an unlisted code
        // leaves folderName null.
        switch (folder) {
            case 1:
            case 2:
                folderName = UploadFolder.AVATAR;
                break;
            case 3:
                folderName = UploadFolder.POST;
                break;
            case 4:
                folderName = UploadFolder.USER_BG;
                break;
            case 5:
                folderName = UploadFolder.AUDIO_MSG;
                break;
            case 6:
                folderName = UploadFolder.GROUP + "/" + UploadFolder.AVATAR;
                break;
            case 7:
                folderName = UploadFolder.GLOBAL_LOG;
                break;
            default:
                break;
        }

        String[] fileNames = FileUtils.splitFileName(path);
        // Log uploads are keyed by user and by the file's own name rather than its hash. If
        // FileUtils.splitFileName gives {"app", "log"}, the key is prod/globallog/<user
        // id>/app.log; an empty name or extension part is left out.
        if (folder == 7) {
            uploadKey = ENV + "/" + folderName + "/" + UserManager.getInstance().getUserId()
                    + "/" + (fileNames != null && fileNames.length > 0 && !TextUtils.isEmpty(fileNames[0]) ? fileNames[0] : "")
                    + (fileNames != null && fileNames.length > 1 && !TextUtils.isEmpty(fileNames[1]) ? ("." + fileNames[1]) : "");
        } else {
            uploadKey = buildPath(folderName, fileNames);
        }
        // The token request is sent to UploadEndpoints.uploadBaseUrl with the key as the "key"
        // query parameter.
        String format = UploadEndpoints.uploadBaseUrl + "?key=" + uploadKey;
        JlglLog.logDebug(TAG, "url = %s", format);
        return format;
    }

    private String buildPath(String folderName, String[] suffix) {
        String md5 = computeHash(filePath);
        // Other folders key by content hash plus extension, for example prod/post/<md5>.jpg, so
        // identical bytes get identical keys. suffix must have at least two elements.
        return ENV + "/" + folderName + "/" + md5 + (TextUtils.isEmpty(suffix[1]) ? "" : ("." + suffix[1]));
    }

    /**
     * 文件客户端desc计算，可以简单理解为md5
     */
    private String computeHash(String path) {
        byte[] bytes = IoUtils.readFileBytes(path);
        String generateMd5 = (new Md5Utils()).generateMd5(bytes);
        // A null MD5 becomes "", so the key is still built, for example as prod/post/.jpg.
        return generateMd5 == null ? "" : generateMd5;
    }

    private void uploadPath(String path) {
        uploadFile(new File(path));
    }

    private void uploadFile(File file) {
        putToQiniu(Uri.fromFile(file));
    }

    private void putToQiniu(Uri uri) {

        if (uploading) {
            return;
        }

        uploading = true;

        // Uses the key that buildKey stored, so a put must follow a buildKey call for the same
        // file.
        String key = this.uploadKey;

        PutExtra extra = new PutExtra();
        extra.params = new HashMap<>();

        IO.putFile(MyApplication.getContext(), authorizer, key, uri, extra, new CallBack() {

            @Override
            public void onProcess(long current, long total) {
                // Computed in long before the cast: 512 of 2048 bytes gives 25, and the
                // multiplication by 100 cannot overflow int for large files.
                int percent = (int) (current * 100 / total);
                JlglLog.logDebug(TAG, "pic upload in progress, percent = %d", percent);
                if (callback != null) {
                    callback.onProgress(percent);
                }
            }

            @Override
            public void onSuccess(UploadCallRet ret) {
                uploading = false;

                // The URL handed to the caller is BASE_URL plus the key the server returns.
                String path = BASE_URL + ret.getKey();
                if (callback != null) {
                    // The two-argument onSucceed is used only when a non-empty extra was given.
                    if (TextUtils.isEmpty(QiniuUploader.this.extra)) {
                        callback.onSucceed(path);
                    } else {
                        callback.onSucceed(path, QiniuUploader.this.extra);
                    }
                    callback = null;
                }
                JlglLog.logDebug(TAG, "pic upload onSucceed");
            }

            @Override
            public void onFailure(CallRet ret) {
                uploading = false;
                JlglLog.logDebug(TAG, "错误: " + ret.toString());
                if (callback != null) {
                    callback.onFailed();
                    callback = null;
                }
                JlglLog.logDebug(TAG, "pic upload onFailure, %s", ret.toString());
            }
        });

    }

    public interface UploadCallback {
        void onSucceed(String remoteUrl);
        
        void onSucceed(String remoteUrl, String extra);

        void onFailed();

        void onProgress(int progress);
    }

    /** An {@link UploadCallback} that ignores what its caller doesn't override. */
    public static class DefaultCallback implements UploadCallback {
        @Override
        public void onSucceed(String remoteUrl) {
        }

        @Override
        public void onSucceed(String remoteUrl, String extra) {
            // Forwards to the plain form, so a subclass that overrides only onSucceed(String) also
            // hears about uploads made with an extra.
            onSucceed(remoteUrl);
        }

        @Override
        public void onFailed() {
        }

        @Override
        public void onProgress(int progress) {
        }
    }

    /**
     * Each name forms the second segment of an upload key, right after the dev or prod prefix.
     */
    private interface UploadFolder {

        String AVATAR = "avatar";

        String POST = "post";

        String USER_BG = "user_bg";

        String AUDIO_MSG = "audio_msg";

        String GROUP = "group";

        String GLOBAL_LOG = "globallog";
    }

    // The system property "niuwa.uploadUrl" replaces the storage host (the start command and tests set it).
    public static final String BASE_URL = System.getProperty("niuwa.uploadUrl", "http://qiniu.storage.example/");

}
