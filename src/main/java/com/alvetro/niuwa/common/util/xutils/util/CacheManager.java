/*
 * Computes the total size of eight storage folders and clears those folders plus several database
 * tables. Both jobs run on TaskExecutor, and each task reaches its manager only through a
 * WeakReference. Results come back through a Handler to one static CacheCallback. Because the
 * callback is static, it is shared by every CacheManager instance, and the latest setCallback
 * wins.
 */
package com.alvetro.niuwa.common.util.xutils.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.util.FileUtils;
import com.alvetro.niuwa.common.util.storage.StorageDirs;
import com.alvetro.niuwa.logic.db.DatabaseManager;

import java.lang.ref.WeakReference;

public class CacheManager {
    public static final String TAG = "g";

    private Context context;

    private static final int MSG_UPDATE_SIZE = 0;
    private static final int MSG_DELETE_DONE = 1;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this CacheManager.
     * That is the thread where callbacks run, so construction needs a thread that has a Looper.
     */
    private CacheHandler handler = new CacheHandler();
    /**
     * The tasks are created once per manager and reused, so repeated calls submit the same
     * Runnable instance again.
     */
    private CacheSizeTask sizeTask = new CacheSizeTask(this);
    private CacheDeleteTask deleteTask = new CacheDeleteTask(this);

    /**
     * Static, so removeCallback on any instance also silences callbacks for all other instances.
     */
    private static CacheCallback callback = null;

    public CacheManager(Context context) {
        this.context = context;
    }


    /**
     * 计算内部存储缓存的大小，即缓存动过的文件大小
     */
    public void calculateCacheSize() {
        // Returns at once. The size arrives later through CacheCallback.updateTotalSizeTextView.
        TaskExecutor.getInstance().execute(sizeTask);
    }

    /**
     * 删除所有缓存的文件，还包括其他一些文件
     */
    public void clearCache() {
        // Returns at once. Completion arrives later through CacheCallback.endOfDeleteCacheFile.
        TaskExecutor.getInstance().execute(deleteTask);
    }

    public void setCallback(CacheCallback callback) {
        CacheManager.callback = callback;
    }

    public void removeCallback() {
        JlglLog.logInfo(TAG, "removeCallBack");
        callback = null;
    }

    /**
     * 计算缓存大小的异步线程
     */
    static class CacheSizeTask implements Runnable {
        /**
         * A weak reference, so a task waiting in the executor does not keep the manager and its
         * Context alive.
         */
        private WeakReference<CacheManager> managerRef;


        public CacheSizeTask(CacheManager manager) {
            managerRef = new WeakReference<CacheManager>(manager);

        }

        @Override
        public void run() {
            try {
                JlglLog.logInfo(TAG, "thread name-->" + Thread.currentThread().getName());
                String totalSize;
                // Measures the same eight folders that CacheDeleteTask deletes, so the shown size
                // covers exactly what a clear removes.
                long recSize = FileUtils.getFolderSize(StorageDirs.getRecDir(managerRef.get().context));
                long flashCardSize = FileUtils.getFolderSize(StorageDirs.getFlashCardDir(managerRef.get().context));
                long videoSize = FileUtils.getFolderSize(StorageDirs.getVideoDir(managerRef.get().context));
                long imgSize = FileUtils.getFolderSize(StorageDirs.getImgDir(managerRef.get().context));
                long mscSize = FileUtils.getFolderSize(StorageDirs.getMscDir(managerRef.get().context));
                long interactSize = FileUtils.getFolderSize(StorageDirs.getInteractDir(managerRef.get().context));
                long gameSize = FileUtils.getFolderSize(StorageDirs.getGameDir(managerRef.get().context));
                long skinSize = FileUtils.getFolderSize(StorageDirs.getSkinDir(managerRef.get().context));
                // Adds the raw byte counts before formatting, so the total is formatted only once.
                long totalCacheSize = recSize + flashCardSize + videoSize + imgSize + mscSize + interactSize + gameSize + skinSize;
                totalSize = FileUtils.formatFileSize(totalCacheSize);
                Message message = managerRef.get().handler.obtainMessage();
                message.what = MSG_UPDATE_SIZE;
                // The formatted string, not the byte count, travels to the handler. The callback
                // receives display text.
                message.obj = totalSize;
                managerRef.get().handler.sendMessage(message);
                JlglLog.logInfo(TAG, "totalSize -->" + totalSize);
            } catch (Exception e) {
                // On any exception no message is sent, so the callback is never told the size for
                // this run.
                JlglLog.logError(TAG, e.getMessage());
            }


        }
    }

    static class CacheDeleteTask implements Runnable {

        private WeakReference<CacheManager> managerRef;

        public CacheDeleteTask(CacheManager manager) {
            this.managerRef = new WeakReference<CacheManager>(manager);
        }

        @Override
        public void run() {
            // Deletes the same eight folders that CacheSizeTask measures, then clears the related
            // database tables. A failing step is logged and the remaining steps still run, and
            // MSG_DELETE_DONE is always sent.
            try {
                JlglLog.logInfo(TAG, "thread name-->" + Thread.currentThread().getName());
                String recDir = StorageDirs.getRecDir(managerRef.get().context).getPath();
                // Each folder is deleted inside its own try, so a failure on one folder does not
                // skip the later ones.
                deleteQuietly(recDir);
                String flashCardDir = StorageDirs.getFlashCardDir(managerRef.get().context).getPath();
                deleteQuietly(flashCardDir);
                String videoDir = StorageDirs.getVideoDir(managerRef.get().context).getPath();
                deleteQuietly(videoDir);
                String imgDir = StorageDirs.getImgDir(managerRef.get().context).getPath();
                deleteQuietly(imgDir);
                String mscDir = StorageDirs.getMscDir(managerRef.get().context).getPath();
                deleteQuietly(mscDir);
                String interactDir = StorageDirs.getInteractDir(managerRef.get().context).getPath();
                deleteQuietly(interactDir);
                String gameDir = StorageDirs.getGameDir(managerRef.get().context).getPath();
                deleteQuietly(gameDir);
                String skinDir = StorageDirs.getSkinDir(managerRef.get().context).getPath();
                deleteQuietly(skinDir);
                //不能仅仅删掉文件，还要删除数据库
                try { DatabaseManager.getInstance().clearNativeGameData(); } catch (Exception e) { JlglLog.logError(TAG, e.toString()); }
                try { DatabaseManager.getInstance().clearPicBookData(); } catch (Exception e) { JlglLog.logError(TAG, e.toString()); }
                try { DatabaseManager.getInstance().clearTaskRecords(); } catch (Exception e) { JlglLog.logError(TAG, e.toString()); }
                try { DatabaseManager.getInstance().clearSubRecords(); } catch (Exception e) { JlglLog.logError(TAG, e.toString()); }

            } catch (Exception e) {
                JlglLog.logError(TAG, e.toString());
            } finally {
                // Reads the reference again instead of reusing an earlier get(), and sends the
                // done message only if the manager still exists.
                CacheManager manager = managerRef.get();
                if (manager != null) {
                    manager.handler.sendEmptyMessage(MSG_DELETE_DONE);
                }
            }
        }

        private static void deleteQuietly(String path) {
            try {
                FileUtils.deleteFolderFile(path, true);
            } catch (Exception e) {
                JlglLog.logError(TAG, e.toString());
            }
        }
    }

    static class CacheHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the handler's Looper thread and reads the static callback at delivery time.
            // A callback removed after the task finished therefore gets nothing, and only a log
            // line is written.
            switch (msg.what) {
                case MSG_UPDATE_SIZE:
                    // Set only by CacheSizeTask, always as the String from
                    // FileUtils.formatFileSize.
                    String totalSize = (String) msg.obj;
                    if (callback != null) {
                        callback.updateTotalSizeTextView(totalSize);
                    } else {
                        JlglLog.logInfo(TAG, "mCallBack is null");
                    }
                    break;
                case MSG_DELETE_DONE:
                    if (callback != null) {
                        callback.endOfDeleteCacheFile();
                    } else {
                        JlglLog.logInfo(TAG, "mCallBack is null");
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Receives the results of calculateCacheSize and clearCache on the handler's thread.
     */
    public interface CacheCallback {

        void updateTotalSizeTextView(String totalSize);

        void endOfDeleteCacheFile();
    }


}
