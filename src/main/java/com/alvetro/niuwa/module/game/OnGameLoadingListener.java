/*
 * Receives download progress from NativeDownloadGameResView.setPercent.
 */
package com.alvetro.niuwa.module.game;

public interface OnGameLoadingListener {
    public void onLoading(float percent);
}
