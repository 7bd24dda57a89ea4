/*
 * Converts one recently played video between a SingleVideoData object and a row of
 * video_recent_play, which has no baby id column. toContentValues writes the resource id and the
 * JSON bytes of the video data, and fromCursor parses them back. The database's AUTOINCREMENT id
 * gives the insertion order used for sorting.
 */
package com.alvetro.niuwa.logic.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.json.SingleVideoData;

public class VideoRecentPlayTable implements BaseColumns, ContentEntity {
    public static final String TABLE_NAME = "video_recent_play";

    /**
     * Descending _ID order puts the most recently inserted play first.
     */
    public static final String DEFAULT_SORT_ORDER = VideoRecentPlayTable._ID + " DESC";
    public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.jiligua.la." + TABLE_NAME;
    public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.jiligua.la." + TABLE_NAME;

    public static final String COLUMN_RES_ID = "resId";
    public static final String COLUMN_BLOB = "blob";

    public static final String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( " +
                    _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_RES_ID + " TEXT, " +
                    COLUMN_BLOB + " BLOB);";

    public static final Uri CONTENT_URI = Uri.parse("content://com.alvetro.niuwa.provider.ResourceContentProvider/" + TABLE_NAME);

    private String resId;
    private SingleVideoData videoData;

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public SingleVideoData getVideoData() {
        return videoData;
    }

    public void setVideoData(SingleVideoData videoData) {
        this.videoData = videoData;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_RES_ID, resId);
        values.put(COLUMN_BLOB, JsonUtil.toJson(videoData).getBytes());
        return values;
    }

    @Override
    public void fromCursor(Cursor cursor) {
        resId = cursor.getString(cursor.getColumnIndex(COLUMN_RES_ID));
        // The blob holds only JSON, so SingleVideoData is rebuilt solely from whatever JsonUtil
        // wrote in toContentValues.
        byte[] blob = cursor.getBlob(cursor.getColumnIndexOrThrow(COLUMN_BLOB));
        videoData = JsonUtil.fromJson(new String(blob), SingleVideoData.class);
    }
}
