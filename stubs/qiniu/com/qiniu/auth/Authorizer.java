/*
 * Stand-in for the Qiniu 6.x upload SDK (com.qiniu, not served by any registry): instead of the
 * Qiniu cloud, the file is stored with the app's own server (the backend stand-in in tests and
 * runs): a multipart POST of token, key and file to the configured server URL + "/upload",
 * which answers {"key": ..., "hash": ...}.
 */
package com.qiniu.auth;

/** Holds the upload token that the server issued for the next upload. */
public class Authorizer {
    private String uploadToken;

    public String getUploadToken() {
        return uploadToken;
    }

    public void setUploadToken(String uploadToken) {
        this.uploadToken = uploadToken;
    }
}
