package com.alvetro.niuwa.logic.network;

/**
 * Addresses of the app's server used outside Retrofit: QiniuUploader asks {@link #uploadBaseUrl}
 * for the token of each upload.
 */
public final class DurationReporter {

    /** The upload token endpoint on the app's server (ApiClient.BASE_URL). */
    public static final String uploadBaseUrl = ApiClient.BASE_URL + "/api/qiniu/token";

    private DurationReporter() {
    }
}
