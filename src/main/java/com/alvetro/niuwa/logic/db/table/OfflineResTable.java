/*
 * Keeps one downloadable resource per row of offline_res, with its id, a download status, an
 * integer type and the resource as JSON bytes. toContentValues writes all four. fromCursor reads
 * them back and uses the type value to choose the class the JSON is parsed into. The type must
 * therefore match the concrete AbstractResData subclass before a write, or the read parses the
 * wrong class or none.
 */
package com.alvetro.niuwa.logic.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.json.AbstractResData;
import com.alvetro.niuwa.logic.network.json.SingleAudioData;
import com.alvetro.niuwa.logic.network.json.SingleVideoData;

public class OfflineResTable implements BaseColumns, ContentEntity {
    private static final String TAG = "e";

    public static final String TABLE_NAME = "offline_res";

    public static final String DEFAULT_SORT_ORDER = OfflineResTable._ID + " DESC";
    /**
     * Ascending _ID order lists the oldest inserted rows first, the reverse of DEFAULT_SORT_ORDER.
     */
    public static final String ASC_SORT_ORDER = OfflineResTable._ID + " ASC";
    public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.jiligua.la." + TABLE_NAME;
    public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.jiligua.la." + TABLE_NAME;

    public static final String COLUMN_RES_ID = "resId";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_DOWNLOAD_STATUS = "download_status";
    public static final String COLUMN_BLOB = "blob";

    public static final String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( " +
                    _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_RES_ID + " TEXT, " +
                    COLUMN_DOWNLOAD_STATUS + " TEXT, " +
                    COLUMN_TYPE + " INTEGER, " +
                    COLUMN_BLOB + " BLOB);";

    public static final Uri CONTENT_URI = Uri.parse("content://com.alvetro.niuwa.provider.ResourceContentProvider/" + TABLE_NAME);

    private String resId;
    private AbstractResData resource;
    private int type;
    /**
     * Starts at 0 until setDownloadStatus or fromCursor sets it.
     */
    private int downloadStatus = 0;

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public AbstractResData getResource() {
        return resource;
    }

    public void setResource(AbstractResData resource) {
        this.resource = resource;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_RES_ID, resId);
        JlglLog.logDebug(TAG, "fill status = %d", downloadStatus);
        // An int goes into a column declared TEXT, so SQLite's text affinity stores it as text,
        // e.g. 2 becomes '2'.
        values.put(COLUMN_DOWNLOAD_STATUS, downloadStatus);
        values.put(COLUMN_TYPE, type);
        values.put(COLUMN_BLOB, JsonUtil.toJson(resource).getBytes());
        return values;
    }

    @Override
    public void fromCursor(Cursor cursor) {
        resId = cursor.getString(cursor.getColumnIndex(COLUMN_RES_ID));
        String status = cursor.getString(cursor.getColumnIndex(COLUMN_DOWNLOAD_STATUS));
        JlglLog.logDebug(TAG, "load status = %s", status);
        // The stored text is parsed back, so '2' yields 2. A null or non-numeric value makes
        // Integer.valueOf throw NumberFormatException.
        downloadStatus = Integer.valueOf(status);
        JlglLog.logDebug(TAG, "load downloadStatus = %s", downloadStatus);
        type = cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE));
        byte[] blob = cursor.getBlob(cursor.getColumnIndexOrThrow(COLUMN_BLOB));
        // Any type other than these two leaves resource untouched, which is null on a freshly
        // built object.
        if (type == 20481) { // audio
            resource = JsonUtil.fromJson(new String(blob), SingleAudioData.class);
        } else if (type == 20482) { // video
            resource = JsonUtil.fromJson(new String(blob), SingleVideoData.class);
        }
    }
}
