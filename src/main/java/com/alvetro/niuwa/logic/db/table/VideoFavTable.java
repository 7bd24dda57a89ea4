/*
 * Maps one favorite-video row of video_fav to and from an object. toContentValues turns the
 * resource id, baby id and SingleVideoData into ContentValues, and fromCursor rebuilds them from
 * the cursor's current row. The video data is stored only as JSON bytes in the blob column. _ID is
 * left to AUTOINCREMENT and never read back into the object.
 */
package com.alvetro.niuwa.logic.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.json.SingleVideoData;

public class VideoFavTable implements BaseColumns, ContentEntity {
    public static final String TABLE_NAME = "video_fav";

    /**
     * Ids rise with each insert, so descending order shows the newest favorites first.
     */
    public static final String DEFAULT_SORT_ORDER = VideoFavTable._ID + " DESC";
    public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.jiligua.la." + TABLE_NAME;
    public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.jiligua.la." + TABLE_NAME;

    public static final String COLUMN_RES_ID = "resId";
    public static final String COLUMN_BABY_ID = "babyId";
    public static final String COLUMN_BLOB = "blob";

    public static final String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( " +
                    _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_BABY_ID + " TEXT, " +
                    COLUMN_RES_ID + " TEXT, " +
                    COLUMN_BLOB + " BLOB);";

    public static final Uri CONTENT_URI = Uri.parse("content://com.alvetro.niuwa.provider.ResourceContentProvider/" + TABLE_NAME);

    private String resId;
    private String babyId;
    private SingleVideoData videoData;

    public String getBabyId() {
        return babyId;
    }

    public void setBabyId(String babyId) {
        this.babyId = babyId;
    }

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
        values.put(COLUMN_BABY_ID, babyId);
        // Encoding uses the platform default charset, and the same default decodes the bytes in
        // fromCursor.
        values.put(COLUMN_BLOB, JsonUtil.toJson(videoData).getBytes());
        return values;
    }

    @Override
    public void fromCursor(Cursor cursor) {
        // The caller must have moved the cursor onto a row. The text lookups give -1 when a column
        // is absent, while the blob lookup throws IllegalArgumentException.
        resId = cursor.getString(cursor.getColumnIndex(COLUMN_RES_ID));
        babyId = cursor.getString(cursor.getColumnIndex(COLUMN_BABY_ID));
        byte[] blob = cursor.getBlob(cursor.getColumnIndexOrThrow(COLUMN_BLOB));
        videoData = JsonUtil.fromJson(new String(blob), SingleVideoData.class);
    }
}
