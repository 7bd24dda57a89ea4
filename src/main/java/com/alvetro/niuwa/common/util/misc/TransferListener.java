/*
 * Callback contract for a transfer: state changes carrying one of the constants below, progress
 * reported with an UnzipHelper.UnzipBuffer and a percentage, and the final result path with an
 * error code.
 */
package com.alvetro.niuwa.common.util.misc;

/**
 * 一个传输监听回调
 */
public interface TransferListener {
    //传输的三个状态
    public final int STATE_FINISH = 1;
    public final int STATE_ERROR = 2;
    public final int STATE_CANCEL = 3;

    //回调状态改变，取值为上面定义的状态
    void onStateChanged(int state);

    //回调传输中的进度
    void onProgress(UnzipHelper.UnzipBuffer progress, float percent);

    //回调传输结果
    void onResult(String path, int errorCode);

}
