/*
 * Stand-in for the iFlytek speech-evaluation SDK (com.iflytek.cloud, not served by any
 * registry): evaluation runs in iFlytek's cloud, which is not reachable from this host, so every
 * evaluation ends at once with an error to its listener.
 */
package com.iflytek.cloud;

/** What an evaluation tells; here only that it failed. */
public interface EvaluatorListener {
    void onError(SpeechError error);
}
