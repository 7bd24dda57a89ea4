/*
 * Saves one Bitmap to a JPEG file on an AsyncTask background thread and can register the file in
 * the MediaStore. A SaveConfig picks the destination: an explicit fileUri, or else a given or
 * generated name under the camera directory or under subDir. Its callback gets onPreExecute before
 * the work and onPostExecute on the main thread with the path, Uri and result code. The static
 * cacheDir, lastSaveTime and saveCounter are shared by all instances, so names generated within
 * the same second get a counter suffix.
 */
package com.alvetro.niuwa.common.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.util.storage.StorageDirs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BitmapSaveTask extends AsyncTask {
    private static final String TAG = "c";
    /**
     * Static and overwritten by each constructor. getJpgPath and resolvePath read the latest value
     * for every instance.
     */
    private static String cacheDir;

    private Context context;
    private SaveConfig config;

    /**
     * Columns copied from the exifUri row into the new MediaStore entry.
     */
    private static final String[] exifProjection = new String[] { "datetaken", "latitude", "longitude" };

    /**
     * lastSaveTime and saveCounter are changed only inside the synchronized generateFileName.
     */
    private static long lastSaveTime;

    private static int saveCounter;

    private Uri resultUri;

    /**
     * Holds the code from BitmapUtils.saveToFile, where 1 means the file was written. It becomes 2
     * if the MediaStore insert throws, and is passed on to the callback.
     */
    private int result;

    /**
     * Mutable options. saveBitmap writes fileName back into this object, so reusing one config for
     * a second task keeps the first name.
     */
    public static class SaveConfig {
        public String fileName;
        public Uri fileUri;
        public Uri exifUri;
        public String subDir;
        public boolean insertToMediaStore = true;
        public boolean recycleBitmap = true;
        public boolean compress = false;
        public SaveCallback callback;
    }

    public interface SaveCallback {
        public void onPreExecute();

        public void onPostExecute(String path, Uri uri, int result);
    }

    public BitmapSaveTask(Context context, SaveConfig config) {
        this.context = context;
        if (config == null) {
            throw new RuntimeException("BitmapSaveTask need config!");
        }

        // Sets the shared directory before any path is built in doInBackground.
        cacheDir = StorageDirs.getCamDir(this.context).getAbsolutePath();
        this.config = config;
    }

    private static String getJpgPath(String fileName) {
        return cacheDir + "/" + fileName + ".jpg";
    }

    private static String resolvePath(String subDir, String fileName) {
        String path = null;
        // An empty subDir falls back to cacheDir: name "a" with no subDir gives "<camDir>/a.jpg".
        if (TextUtils.isEmpty(subDir)) {
            path = cacheDir + "/" + fileName + ".jpg";
        } else {
            path = subDir + "/" + fileName + ".jpg";
        }
        return path;
    }

    private static Uri insertImage(Context context, Uri imageUri, File out, String title, int orientation, int width,
            int height) throws Exception {
        // dateTaken is in milliseconds and the date columns are in seconds. The time and location
        // are replaced by the exif row when one is found.
        long dateTaken = System.currentTimeMillis();
        long date = System.currentTimeMillis() / 1000;

        ContentResolver cr = context.getContentResolver();
        double lat = 0.0f;
        double lng = 0.0f;
        if (imageUri != null) {
            Cursor cur = null;
            try {
                // Query failures are swallowed, so a bad exifUri only loses the copied metadata.
                cur = cr.query(imageUri, exifProjection, null, null, null);
                if (cur != null && cur.moveToNext()) {
                    dateTaken = cur.getLong(cur.getColumnIndex("datetaken"));
                    lat = cur.getDouble(cur.getColumnIndex("latitude"));
                    lng = cur.getDouble(cur.getColumnIndex("longitude"));
                }
            } catch (Exception ex) {
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        }

        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("_display_name", title);
        values.put("mime_type", "image/jpeg");
        values.put("datetaken", Long.valueOf(dateTaken));
        values.put("date_modified", Long.valueOf(date));
        values.put("date_added", Long.valueOf(date));
        // -1 means no orientation column. saveBitmap passes -1.
        if (orientation != -1) {
            values.put("orientation", Integer.valueOf(orientation));
        }
        values.put("_data", out.getAbsolutePath());
        values.put("_size", Long.valueOf(out.length()));
        // 0.0/0.0 is treated as "no location" and left out.
        if ((lat != 0.0d) || (lng != 0.0d)) {
            values.put("latitude", Double.valueOf(lat));
            values.put("longitude", Double.valueOf(lng));
        }

        try {
            // The new row's Uri is broadcast as a new picture. An insert failure is logged and
            // rethrown, and saveBitmap maps it to result 2.
            Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            context.sendBroadcast(new Intent("android.hardware.action.NEW_PICTURE", uri));
            return uri;
        } catch (Exception ex) {
            JlglLog.logErrorWithThrowable(TAG, "insert uri got exception.", ex);
            throw ex;
        }
    }

    public static synchronized String generateFileName(long time) {

        SimpleDateFormat format = new SimpleDateFormat("yyyy_MMdd_HHmmss");
        String fileName = format.format(new Date(time));
        // Names have one-second resolution. Calls at 1000 ms and 1900 ms share second 1, so the
        // second call gets "_1" and a third gets "_2". A new second resets the counter.
        if (time / 1000 == lastSaveTime / 1000) {
            saveCounter++;
            fileName = fileName + "_" + saveCounter;
        } else {
            lastSaveTime = time;
            saveCounter = 0;
        }

        return fileName;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (config.callback != null) {
            config.callback.onPreExecute();
        }
    }

    protected String saveBitmap(Bitmap... params) {
        // Only the first bitmap is used. A null one returns null, and the callback still runs with
        // a null path and result 0.
        Bitmap bitmap = params[0];
        if (bitmap == null) {
            return null;
        }

        long time = System.currentTimeMillis();
        if (TextUtils.isEmpty(config.fileName)) {
            // Stored in config so insertImage uses it as the title.
            config.fileName = generateFileName(time);
        }

        /** 如果有输出路径，使用输出路径 */
        String tmpPath = null;
        if (config.fileUri != null) {
            tmpPath = config.fileUri.getPath();
            // The title is the last segment without its extension: "photo.jpg" gives "photo". A
            // name like ".x" keeps its dot because index 0 is not stripped.
            String tmpFileName = config.fileUri.getLastPathSegment();
            int index = tmpFileName.lastIndexOf(".");
            if (index > 0) {
                tmpFileName = tmpFileName.substring(0, index);
            }
            config.fileName = tmpFileName;
        } else {
            tmpPath = getJpgPath(config.fileName);
            if (!TextUtils.isEmpty(config.subDir)) {
                tmpPath = resolvePath(config.subDir, config.fileName);
            }
        }
        int compressQuality = (config.compress) ? 500 : -1;
        result = BitmapUtils.saveToFile(bitmap, tmpPath, compressQuality);
        // Size is read before recycling, since a recycled bitmap can no longer be used.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (config.recycleBitmap) {
            BitmapUtils.recycle(bitmap);
        }

        if (result == 1) {
            File imageFile = new File(tmpPath);
            try {
                if (config.insertToMediaStore) {
                    resultUri = insertImage(context, config.exifUri, imageFile, config.fileName, -1, width, height);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                result = 2;
            }

            // With a fileUri and no MediaStore Uri (insert off or failed), the callback still
            // receives the caller's own Uri.
            if (resultUri == null && config.fileUri != null) {
                resultUri = config.fileUri;
            }
            // The path is returned even when the insert failed and result is 2.
            return tmpPath;
        }
        return null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast applies to the array itself, so it succeeds only when execute receives a real
        // Bitmap[].
        return saveBitmap((Bitmap[]) params);
    }

    protected void saveCompleted(String path) {
        // Runs on the main thread and reads resultUri and result after doInBackground has set
        // them.
        super.onPostExecute(path);
        if (config.callback != null) {
            config.callback.onPostExecute(path, resultUri, result);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        saveCompleted((String) result);
    }
}
