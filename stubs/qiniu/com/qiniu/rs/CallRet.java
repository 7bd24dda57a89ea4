/*
 * Stand-in for the Qiniu 6.x upload SDK (com.qiniu, not served by any registry): instead of the
 * Qiniu cloud, the file is stored with the app's own server (the backend stand-in in tests and
 * runs): POST <configured server URL>/upload?key=...&token=... with the file as the body, which
 * answers {"key": ..., "url": ...}.
 */
package com.qiniu.rs;

/** The server's answer to an upload: HTTP status, body, and the failure if there was one. */
public class CallRet {
    protected final int statusCode;
    protected final String response;
    protected final Exception exception;

    public CallRet(int statusCode, String response, Exception exception) {
        this.statusCode = statusCode;
        this.response = response;
        this.exception = exception;
    }

    @Override
    public String toString() {
        return "CallRet{statusCode=" + statusCode + ", response=" + response
                + (exception == null ? "" : ", exception=" + exception) + "}";
    }
}
