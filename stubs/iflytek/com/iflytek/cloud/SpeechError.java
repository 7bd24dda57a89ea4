/*
 * Stand-in for the iFlytek speech-evaluation SDK (com.iflytek.cloud, not served by any
 * registry): evaluation runs in iFlytek's cloud, which is not reachable from this host, so every
 * evaluation ends at once with an error to its listener.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {
    private final int errorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return getMessage();
    }
}
