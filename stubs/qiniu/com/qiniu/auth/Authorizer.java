/*
 * Stand-in for the Qiniu 6.x upload SDK (com.qiniu, not served by any registry): instead of the
 * Qiniu cloud, the file is stored with the app's own server (the backend stand-in in tests and
 * runs): POST <configured server URL>/upload?key=...&token=... with the file as the body, which
 * answers {"key": ..., "url": ...}.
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
