package com.alvetro.niuwa.logic.network;

/**
 * Where QiniuUploader asks the app's server for an upload token (the key goes in the "key" query
 * parameter).
 */
public class UploadEndpoints {
    public static String uploadBaseUrl = ApiClient.BASE_URL + "/api/qiniu/token";
}
