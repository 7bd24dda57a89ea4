/*
 * Stand-in for the Qiniu 6.x upload SDK (com.qiniu, not served by any registry): instead of the
 * Qiniu cloud, the file is stored with the app's own server (the backend stand-in in tests and
 * runs): POST <configured server URL>/upload?key=...&token=... with the file as the body, which
 * answers {"key": ..., "url": ...}.
 */
package com.qiniu.io;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alvetro.niuwa.logic.network.ApiClient;
import com.qiniu.auth.Authorizer;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.PutExtra;
import com.qiniu.rs.UploadCallRet;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class IO {
    private static final OkHttpClient client = new OkHttpClient();

    /** Uploads the file on a worker thread; the callback runs on the main thread. */
    public static void putFile(Context context, final Authorizer authorizer, final String key, final Uri uri,
                               final PutExtra extra, final CallBack callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CallRet ret = put(authorizer, key, new File(uri.getPath()), extra, callback, main);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ret instanceof UploadCallRet) {
                            callback.onSuccess((UploadCallRet) ret);
                        } else {
                            callback.onFailure(ret);
                        }
                    }
                });
            }
        }, "qiniu-upload").start();
    }

    private static CallRet put(Authorizer authorizer, String key, final File file, PutExtra extra,
                               final CallBack callback, Handler main) {
        if (!file.isFile()) {
            return new CallRet(0, null, new IOException("no such file: " + file));
        }
        HttpUrl.Builder url = HttpUrl.get(ApiClient.BASE_URL + "/upload").newBuilder();
        if (key != null) {
            url.addQueryParameter("key", key);
        }
        if (authorizer.getUploadToken() != null) {
            url.addQueryParameter("token", authorizer.getUploadToken());
        }
        if (extra != null && extra.params != null) {
            for (Map.Entry<String, String> param : extra.params.entrySet()) {
                url.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        Request request = new Request.Builder().url(url.build())
                .post(RequestBody.create(MediaType.parse("application/octet-stream"), file)).build();
        try (Response response = client.newCall(request).execute()) {
            final long total = file.length();
            if (total > 0) main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onProcess(total, total);
                }
            });
            String body = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful()) {
                return new CallRet(response.code(), body, null);
            }
            return new UploadCallRet(response.code(), body);
        } catch (Exception e) {
            return new CallRet(0, null, e);
        }
    }
}
