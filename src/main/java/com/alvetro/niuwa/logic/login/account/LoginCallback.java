/*
 * Receives the outcome of AccountLoginManager.signIn on the main thread.
 */
package com.alvetro.niuwa.logic.login.account;

public interface LoginCallback {
    void onSuccess();
    void onError(String err);
}
