/*
 * Wraps an Android AssetManager so asset lookups return null or false instead of throwing, and
 * walks asset folders recursively to collect file paths. isFile decides by trying to open a path
 * as a stream, so scanFile treats anything that opens as a file and anything else as a folder to
 * list through fileList and descend into. The only state is the AssetManager passed to the
 * constructor, and calls do not depend on one another.
 */
package com.yanzhenjie.andserver.util;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.alvetro.log.JlglLog;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AssetsWrapper {
    private AssetManager mAssetManager;

    public AssetsWrapper(AssetManager assetManager) {
        mAssetManager = assetManager;
    }

    /**
     * Any Throwable from open, such as a missing asset, yields null; a non-null stream belongs to
     * the caller, who must close it.
     */
    public InputStream getInputStream(String fileName) {
        try {
            return mAssetManager.open(fileName);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * A path counts as a file exactly when it can be opened; the probe stream is closed at once
     * and close failures are ignored.
     */
    public boolean isFile(String fileName) {
        InputStream stream = getInputStream(fileName);
        if (stream == null) {
            return false;
        }
        try {
            stream.close();
        } catch (Throwable ignored) {
        }
        return true;
    }

    /**
     * Returns null instead of propagating an exception when listing fails.
     */
    public String[] fileList(String filePath) {
        try {
            return mAssetManager.list(filePath);
        } catch (Throwable e) {
            return null;
        }
    }

    public static final String TAG = "ServerStatusReceiver";

    /**
     * Depth-first collection of every openable asset below inPath, in the order the listing
     * returns entries; an entry that cannot be opened and lists no children adds nothing.
     */
    public List<String> scanFile(String inPath) {
        JlglLog.logInfo(TAG,"AssetsWrapper scanFile method inner start,inPath:%s",inPath);

        List<String> resultList = new ArrayList<>();
        JlglLog.logInfo(TAG,"AssetsWrapper isNotFile start,inPath:%s",inPath);
        {
            JlglLog.logInfo(TAG,"AssetsWrapper fileList start...");
            String[] files = this.fileList(inPath);
            JlglLog.logInfo(TAG,"AssetsWrapper fileList end...");
            if(null != files && files.length > 0) {
                for (String file : files) {
                    JlglLog.logInfo(TAG, "[AssetsWrapper],file:%s", file);
                    // An empty inPath means the asset root, so children get no leading separator:
                    // root entry "web" gives "web", and its child "a.html" gives "web/a.html".
                    String realPath = (TextUtils.isEmpty(inPath) ? "" : inPath + File.separator) + file;
                    JlglLog.logInfo(TAG, "[AssetsWrapper],realPath:%s", realPath);
                    if (isFile(realPath)) {
                        JlglLog.logInfo(TAG, "[AssetsWrapper],isFile branch,realPath:%s", realPath);
                        resultList.add(realPath);
                    } else {
                        // Recursion keeps the full relative path, so results from nested folders
                        // are already rooted at the original inPath.
                        List<String> othersResultList = scanFile(realPath);
                        JlglLog.logInfo(TAG, "[AssetsWrapper],isNotFile branch start,realPath:%s,childList size:%s", realPath, othersResultList.size());
                        if(othersResultList.size() > 0) {
                            resultList.addAll(othersResultList);
                        }
                        JlglLog.logInfo(TAG, "[AssetsWrapper],isNotFile branch end,realPath:%s", realPath);
                    }
                }
            }
        }
        JlglLog.logInfo(TAG,"AssetsWrapper isNotFile end,inPath:%s",inPath);

        JlglLog.logInfo(TAG,"AssetsWrapper scanFile method inner end,inPath:%s",inPath);
        return resultList;
    }
}
