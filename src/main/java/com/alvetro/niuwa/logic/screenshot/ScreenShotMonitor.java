/*
 * Watches the external images MediaStore and reports new screenshots to one callback.
 * startObserving registers a ContentObserver. On each change it queries the changed URI for its
 * newest image and passes that image's path to the listener, but only when the path looks like a
 * screenshot and the image was added within ten seconds of now. stopObserving unregisters the
 * observer. The listener field is read on every change, so setListener can be called before or
 * after starting.
 */
package com.alvetro.niuwa.logic.screenshot;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.alvetro.log.JlglLog;

public class ScreenShotMonitor {

    private final static String TAG = "b";

    private Context context;
    private ContentObserver observer;
    private ContentResolver resolver;
    private ScreenShotCallback listener;

    public ScreenShotMonitor(Context context) {
        this.context = context;
        resolver = this.context.getContentResolver();
    }

    public void startObserving() {
        // With a null Handler, onChange is not posted to any Looper, so the listener may be called
        // off the main thread.
        observer = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                // Only URIs under the external images URI are queried; descendant changes are also
                // delivered, because registration passes true.
                if (uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())) {
                    Cursor cursor = null;
                    try {
                        String path = "";
                        String[] projections = {MediaStore.Images.ImageColumns.DISPLAY_NAME,
                                MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED};
                        // Sorted newest DATE_ADDED first, so the first row is the latest image at
                        // that URI.
                        cursor = resolver.query(uri, projections, null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
                        if (cursor != null && cursor.moveToFirst()) {
                            path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                            long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED));
                            long currentTime = System.currentTimeMillis() / 1000;
                            JlglLog.logDebug(TAG, "path: " + path + ", dateAdded: " + dateAdded + ", currentTime: " + currentTime);
                            // 截屏规则： 1. 文件名包含Screenshot 2. 文件最近新增
                            if (isScreenshotPath(path) && isRecent(currentTime, dateAdded)) {
                                if (listener != null) {
                                    listener.onScreenShot(path);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any failure in the query or the column reads is logged and dropped; the
                        // finally block still closes the cursor.
                        JlglLog.logDebug(TAG, "open cursor fail");
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                super.onChange(selfChange, uri);
            }
        };
        resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    private boolean isScreenshotPath(String path) {
        // Only the English word is matched case-insensitively; the two Chinese terms must appear
        // exactly. A null path throws here, and onChange's catch absorbs it.
        return path.toLowerCase().contains("screenshot") || path.contains("截屏") || path.contains("截图");
    }

    // Times are in seconds
    private boolean isRecent(long currentTime, long dateAdded) {
        // With dateAdded 1000, any current time from 990 to 1010 passes, so an image stamped
        // slightly ahead of now also counts.
        return Math.abs(currentTime - dateAdded) <= 10;
    }

    public void stopObserving() {
        if (observer != null) {
            resolver.unregisterContentObserver(observer);
        }
    }

    public void setListener(ScreenShotCallback listener) {
        this.listener = listener;
    }

    /**
     * Callback type this monitor uses for detected screenshot paths.
     */
    public interface ScreenShotCallback {

        void onScreenShot(String path);

    }
}
