/*
 * Maps one favorite-audio row of the audio_fav table to and from an object. toContentValues turns
 * the fields into ContentValues for an insert or update, and fromCursor fills them back from a
 * cursor row. The SingleAudioData payload goes through JsonUtil as JSON bytes in the blob column.
 * The _ID key is never part of the object, so AUTOINCREMENT assigns it on insert.
 */
package com.alvetro.niuwa.logic.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.json.SingleAudioData;

public class AudioFavTable implements BaseColumns, ContentEntity {
    public static final String TABLE_NAME = "audio_fav";

    /**
     * _ID grows with each insert, so descending order lists the most recently added favorites
     * first.
     */
    public static final String DEFAULT_SORT_ORDER = AudioFavTable._ID + " DESC";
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
    private SingleAudioData audioData;
    private String babyId;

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

    public SingleAudioData getAudioData() {
        return audioData;
    }

    public void setAudioData(SingleAudioData audioData) {
        this.audioData = audioData;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_RES_ID, resId);
        values.put(COLUMN_BABY_ID, babyId);
        // The bytes use the platform default charset, and fromCursor decodes them with new String,
        // which uses the same default.
        values.put(COLUMN_BLOB, JsonUtil.toJson(audioData).getBytes());
        return values;
    }

    @Override
    public void fromCursor(Cursor cursor) {
        // Reads the cursor's current row, so the caller must position the cursor first.
        // getColumnIndex gives -1 for a column missing from the projection, while the blob lookup
        // throws IllegalArgumentException instead.
        resId = cursor.getString(cursor.getColumnIndex(COLUMN_RES_ID));
        babyId = cursor.getString(cursor.getColumnIndex(COLUMN_BABY_ID));
        byte[] blob = cursor.getBlob(cursor.getColumnIndexOrThrow(COLUMN_BLOB));
        audioData = JsonUtil.fromJson(new String(blob), SingleAudioData.class);
    }
}
