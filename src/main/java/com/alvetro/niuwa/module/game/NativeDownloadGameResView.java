/*
 * Handles native game resources kept in a NativeGame folder under NativeGameActivity.PATH_PREFIX
 * and decides how to start a game. prepareStartGame does nothing when there are no download URLs.
 * Otherwise it sets the current URL from the current index, then calls downloadRes when the folder
 * is missing or a download is forced, and startDownload when the folder already exists. Every
 * progress update passed to setPercent is also sent to the optional OnGameLoadingListener.
 */
package com.alvetro.niuwa.module.game;

import android.content.Context;
import android.util.AttributeSet;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;

import java.io.File;

public class NativeDownloadGameResView extends DownloadGameResView {
    private static final String TAG = "NativeDownloadGameResView";
    private OnGameLoadingListener mLoadingListener;


    public NativeDownloadGameResView(Context context) {
        super(context);
    }

    public NativeDownloadGameResView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeDownloadGameResView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static final String NATIVE_GAME_PATH = "NativeGame";

    @Override
    public File getSaveFileDir() {
        // A new File object is built on every call, so a change to PATH_PREFIX is picked up the
        // next time this runs.
        File file = new File(NativeGameActivity.PATH_PREFIX + File.separator + NATIVE_GAME_PATH);
        JlglLog.logInfo(TAG, "[getSaveFileDir]:%s", file.getAbsolutePath());
        return file;
    }

    /**
     * 准备进行游戏 （可能直接进入游戏 ／ 可能需要先下载）
     *
     * @param isForceDownload 是否强制重新下载
     */
    public void prepareStartGame(boolean isForceDownload) {
        if (CollectionUtils.isEmpty(mDownloadUrls)) {
            return;
        }

        int downloadIndex = getCurrentDownloadUrlIndex();
        // mCurrentDownloadUrl must be set before either download path runs.
        mCurrentDownloadUrl = mDownloadUrls.get(downloadIndex);


        File saveRootPath = getSaveFileDir();

        if (!saveRootPath.exists()) {
            downloadRes();
        } else {

            if (isForceDownload) {
                downloadRes();
            } else {
                startDownload();
            }
        }

    }

    public void setLoadingListener(OnGameLoadingListener loadingListener) {
        mLoadingListener = loadingListener;
    }

    @Override
    public void setPercent(float percent) {
        // The superclass sees the value first; the listener gets the same percent afterwards and
        // can be null.
        super.setPercent(percent);
        if (mLoadingListener != null) {
            mLoadingListener.onLoading(percent);
        }
    }
}
