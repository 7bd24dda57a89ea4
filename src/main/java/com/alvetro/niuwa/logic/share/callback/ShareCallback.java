package com.alvetro.niuwa.logic.share.callback;

/**
 * Told whether the share asked for went out.
 */
public interface ShareCallback {

    void onSuccess();

    void onFailure();
}
