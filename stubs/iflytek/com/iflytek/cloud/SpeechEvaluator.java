/*
 * Stand-in for the iFlytek speech-evaluation SDK (com.iflytek.cloud, not served by any
 * registry): evaluation runs in iFlytek's cloud, which is not reachable from this host, so every
 * evaluation ends at once with an error to its listener.
 */
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechEvaluator {
    /** The answer when the evaluation service can't be reached. */
    public static final int ERROR_NO_NETWORK = 20001;

    private final Map<String, String> parameters = new HashMap<>();

    private SpeechEvaluator() {
    }

    public static SpeechEvaluator createEvaluator(Context context, Object initListener) {
        return new SpeechEvaluator();
    }

    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    public int startEvaluating(String text, String params, EvaluatorListener listener) {
        if (listener != null) {
            listener.onError(new SpeechError(ERROR_NO_NETWORK, "evaluation service not reachable"));
        }
        return ERROR_NO_NETWORK;
    }

    public boolean isEvaluating() {
        return false;
    }

    public void stopEvaluating() {
    }

    public void cancel() {
    }

    public boolean destroy() {
        return true;
    }
}
