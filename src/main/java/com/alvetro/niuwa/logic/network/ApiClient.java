/*
 * Builds and hands out the app's HTTP stack: one lazily created ApiClient holds a Gson with a
 * custom deserializer for InteractLessonTemplate, a Retrofit builder on BASE_URL, and OkHttp
 * builders that all share one on-disk response cache. Services from getApiService send each
 * request through HeaderInterceptor, which adds common headers, Basic authorization from
 * UserManager and a fresh nonce on GETs, and then through ChecksumInterceptor, which checks
 * selected response bodies on the way back. getGatewayService and the plain get method use clients
 * without those two interceptors. toServerErrorEntity turns a failed call into a
 * ServerErrorEntity, and ErrorHandlingCallAdapterFactory calls back into it.
 */
package com.alvetro.niuwa.logic.network;

import android.text.TextUtils;
import android.util.Base64;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.common.util.config.AppConfig;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.NetworkUtil;
import com.alvetro.niuwa.common.util.storage.StorageDirs;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.http.entity.ServerErrorEntity;
import com.alvetro.niuwa.logic.network.json.InteractLessonTemplate;
import com.alvetro.niuwa.module.interact.course.deserialize.IWidgetDeserializer;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static final String TAG = "g";
    public static final String SCHEME = "https://";
    public static final String DOMAIN = "service.example";
    public static final String DEV_DOMAIN = "dev.service.example";
    /**
     * The server's base URL: the system property "niuwa.baseUrl" when it is set (the start command
     * and the tests point it at the local backend stand-in), else the code's own host.
     */
    public static final String BASE_URL = System.getProperty("niuwa.baseUrl",
            AppConfig.crashReportEnabled ? SCHEME + DEV_DOMAIN : SCHEME + DOMAIN);
    /**
     * The chatbot path segment follows the same crashReportEnabled switch as BASE_URL, so the dev
     * host and the dev path are chosen together.
     */
    public static final String CHATBOT_PATH = AppConfig.crashReportEnabled ? "dev-chatbot" : "chatbot";
    private static final String GATEWAY_URL = SCHEME + "nx-gw.service.example";
    /**
     * These timeouts are shared by the service, no-cache and gateway clients.
     */
    private static final int CONNECT_TIMEOUT_SECONDS = 10;
    private static final int READ_TIMEOUT_SECONDS = 20;
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes, the cap for the Cache that buildCache makes.
     */
    private static final int CACHE_SIZE_BYTES = 5 * 1024 * 1024;
    private static final int DEFAULT_FLAG = 0;

    /**
     * createService builds a new OkHttpClient from this builder on each call, so anything added to
     * it reaches every later service.
     */
    private OkHttpClient.Builder clientBuilder;
    private Gson gson = null;
    /**
     * Shared and mutated: createService sets its client on this builder before each build.
     */
    private Retrofit.Builder retrofitBuilder = null;

    /**
     * Used only by get(); it has no HeaderInterceptor, ChecksumInterceptor or Stetho, but it still
     * uses the shared cache.
     */
    private OkHttpClient.Builder clientBuilderNoCache = null;

    /**
     * One Cache instance for every client, so all builders write the "response" directory through
     * the same object; set lazily by buildCache.
     */
    private Cache sharedCache = null;

    /**
     * Runs once, through SingletonHolder; the first getInstance call builds everything, including
     * the cache directory lookup through MyApplication.getContext().
     */
    private ApiClient() {
        initClients();
    }

    /**
     * Holder idiom: the JVM creates the instance on first access to SingletonHolder, exactly once,
     * without explicit locking.
     */
    public static ApiClient getInstance() {
        return SingletonHolder.instance;
    }

    // For GET requests, replaces any "nonce" query parameter with a fresh one.
    private static HttpUrl.Builder addNonceToGet(Request original) {
        JlglLog.logDebug(TAG, "original.method() = %s", original.method());
        if (original != null && original.method().equalsIgnoreCase("get")) {
            // Example: GET /api/x?nonce=a&b=1 becomes /api/x?b=1&nonce=<new UUID>, because the new
            // value is appended at the end; scheme and host stay as they were.
            return original.url().newBuilder().scheme(original.url().scheme()).host(original.url().host()).removeAllQueryParameters("nonce").addQueryParameter("nonce", DeviceUtil.randomUuid());
        }
        return null;
    }

    private static void addCommonHeaders(Request.Builder builder) {
        // header() replaces, so these values override any same-named header the service declared,
        // such as its own content-type. X-App-Params carries the URL-encoded device id and the
        // unencoded device name.
        builder.header("content-type", "application/json")
                .header("version", "1")
                .header("Connection", "close")
                .header("User-Agent", DeviceUtil.getUserAgent())
                .header("accept", "*/*")
                .header("X-App-Params", String.format("deviceId=%s&deviceType=%s", URLEncoder.encode(DeviceUtil.getDeviceId()), DeviceUtil.getDeviceName()));
    }

    private static void copyRequestHeaders(Request.Builder builder, Request original) {
        // Only the method and body are set here; the original headers already came along with
        // original.newBuilder().
        builder.method(original.method(), original.body());
    }

    private static void addAuthHeader(Request.Builder builder) {
        // The header is added only when logged in and both id and token are non-empty; otherwise
        // the request goes out without authorization. Example: user "u1" and token "t" give "Basic
        // dTE6dA==".
        if (UserManager.getInstance().isLoggedIn()) {
            String user = UserManager.getInstance().getUserId();
            String token = UserManager.getInstance().getToken();
            if (!TextUtils.isEmpty(user) && !TextUtils.isEmpty(token)) {
                builder.header("authorization", "Basic " + Base64.encodeToString((user + ":" + token).getBytes(), Base64.NO_WRAP));
            }
        }
    }

    private void initClients() {
        // The deserializer is registered before create(), so every converter made from this gson,
        // the gateway's included, parses InteractLessonTemplate through IWidgetDeserializer.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(InteractLessonTemplate.class, new IWidgetDeserializer());
        gson = gsonBuilder.create();
        retrofitBuilder = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(ErrorHandlingCallAdapterFactory.create());
        // Interceptors run in the order added: logging, then headers, then the checksum check on
        // the response. retryOnConnectionFailure(false) makes a failed connection reach the caller
        // instead of being retried silently.
        clientBuilder = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .addInterceptor(new HttpLoggingInterceptor())
                .addInterceptor(new HeaderInterceptor())
                .addInterceptor(new ChecksumInterceptor())
                .dns(new CustomDnsResolver())
                .cache(buildCache());
        // Stetho is attached as a network interceptor only when the debug menu is enabled.
        if (AppConfig.debugMenuEnabled) {
            clientBuilder.addNetworkInterceptor(new StethoInterceptor());
        }
        clientBuilderNoCache = buildClientNoCache();
    }


    private OkHttpClient.Builder buildClientNoCache() {
        return new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .addInterceptor(new HttpLoggingInterceptor())
                .dns(new CustomDnsResolver())
                .cache(buildCache());
    }

    /**
     * The first call makes the Cache over the "response" directory; later calls return that same one.
     */
    private synchronized Cache buildCache() {
        // synchronized with this null check makes the first caller create the Cache, and all
        // builders then get that same instance.
        if (sharedCache == null) {
            File cacheDirectory = StorageDirs.getDirectory(MyApplication.getContext(), "response");
            sharedCache = new Cache(cacheDirectory, CACHE_SIZE_BYTES);
        }
        return sharedCache;
    }

    private <S> S createService(Class<S> serviceClass) {
        // Each call gets a new client built from the same builder; the cache object is shared
        // between them.
        OkHttpClient client = clientBuilder.build();
        // The client is set on the shared Retrofit builder right before build(), so the new
        // Retrofit uses the client just made.
        return retrofitBuilder.client(client).build().create(serviceClass);
    }

    /**
     * Asynchronous GET to an absolute URL, without common headers, auth, nonce or checksum; the
     * callback runs on an OkHttp worker thread. Map entries are applied after the cookie, so a
     * "Cookie" key in headers replaces the cookie argument; a null cookie or null map is skipped.
     */
    public void get(String url, String cookie, Map<String, String> headers, Callback callback) {
        OkHttpClient client = this.clientBuilderNoCache.build();
        Request.Builder requestBuilder = new Request.Builder().url(url);
        if (cookie != null) {
            requestBuilder.header("Cookie", cookie);
        }
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                requestBuilder.header(entry.getKey(), entry.getValue());
            }
        }
        client.newCall(requestBuilder.build()).enqueue(callback);
    }

    public ApiService getApiService() {
        // Each call builds a new client and Retrofit, so callers can keep the returned service
        // instead of asking again.
        return createService(ApiService.class);
    }

    /**
     * Separate Retrofit on GATEWAY_URL. It shares gson and the error adapter but none of
     * HeaderInterceptor's headers, auth or nonce, and no checksum check. A new client is made on
     * every call; the cache is shared.
     */
    public ApiService getGatewayService() {
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(GATEWAY_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(ErrorHandlingCallAdapterFactory.create());

        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .addInterceptor(new HttpLoggingInterceptor())
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Interceptor.Chain chain) throws IOException {
                        // Rebuilds the request without changes and passes it on.
                        return chain.proceed(chain.request().newBuilder().build());
                    }
                })
                .dns(new CustomDnsResolver())
                .cache(buildCache());
        if (AppConfig.debugMenuEnabled) {
            client.addNetworkInterceptor(new StethoInterceptor());
        }
        return builder.client(client.build()).build().create(ApiService.class);
    }

    public ServerErrorEntity toServerErrorEntity(Throwable throwable) {
        // Returns null when throwable is not a RetrofitException, since the failed cast is caught,
        // or when reading the body throws; those cases are logged as warnings. A parsed entity is
        // logged at error level.
        ServerErrorEntity entity;
        try {
            entity = ((RetrofitException) throwable).getErrorBodyAs(ServerErrorEntity.class);
            if (entity != null) {
                JlglLog.logError(TAG, "response = %s", entity);
            }
        } catch (Exception ex) {
            entity = null;
            JlglLog.logWarnWithThrowable(TAG, "error", ex);
        }
        return entity;
    }

    // Checks the body digest against the "result" header; on mismatch replaces the response with an error body.
    private static class ChecksumInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Response response = chain.proceed(request);
            response.isSuccessful();
            String path = request.url().encodedPath();
            String result = response.header("result");
            // The two lesson paths are always checked, even with no "result" header; any other
            // path is checked only when the server sent that header.
            boolean needsProcessChecksum = path.equals("/api/lessons") || path.equals("/api/lesson/roadmap");
            if (!TextUtils.isEmpty(result)
                    || needsProcessChecksum) {
                String checksum = Digest.getCheckSum(result);
                // string() reads and closes the body, so both branches below attach a new body;
                // the original response can no longer be read.
                String responseString = response.body().string();
                String digest = Digest.getDigest(responseString);
                if (checksum == null || !checksum.equals(digest)) {
                    // A null or mismatched checksum becomes status 1000 with a JSON body whose
                    // code is also 1000, the same value as
                    // ErrorHandlingCallAdapterFactory.UNKNOWN_ERROR_CODE; since it is outside 2xx,
                    // Retrofit treats the call as failed.
                    return response.newBuilder()
                            .code(1000)
                            .body(ResponseBody.create(MediaType.parse("application/json"), "{\"msg\":\"验证失败\",\"code\":1000}"))
                            .build();
                } else {
                    // On a match, status and headers are kept and the body is rebuilt from the
                    // string already read.
                    return response.newBuilder().body(ResponseBody.create(MediaType.parse("application/json"), responseString)).build();
                }
            }
            return response;
        }
    }

    private static class HeaderInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();
            // Order matters: common headers first, then method and body, then authorization, and
            // last the GET URL swap.
            addCommonHeaders(requestBuilder);
            copyRequestHeaders(requestBuilder, original);
            addAuthHeader(requestBuilder);
            JlglLog.logDebug(TAG, "original = %s", original.url());
            // Null for non-GET requests, which keep their URL.
            HttpUrl.Builder httpUrlBuilder = addNonceToGet(original);
            if (httpUrlBuilder != null) {
                requestBuilder = requestBuilder.url(httpUrlBuilder.build());
                JlglLog.logDebug(TAG, "httpUrlBuilder.build() = %s", httpUrlBuilder.build().toString());
            }
            Request request = requestBuilder.build();
            return chain.proceed(request);
        }
    }

    public static class NoCacheInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request.Builder builder = chain.request().newBuilder();
            // With no network, FORCE_CACHE lets the request be answered only from the cache;
            // OkHttp returns a 504 when nothing is cached.
            if (!NetworkUtil.isNetworkAvailable()) {
                builder.cacheControl(CacheControl.FORCE_CACHE);
            }
            return chain.proceed(builder.build());
        }
    }

    private static class SingletonHolder {
        static ApiClient instance = new ApiClient();
    }
}
