/*
 * Converts one recently played audio entry between a SingleAudioData object and a row of
 * audio_recent_play. Unlike the favorites table, it has no baby id column, so rows are not split
 * per baby. toContentValues writes the resource id plus the JSON bytes of the audio data.
 * fromCursor parses those bytes back from the cursor's current row.
 */
package com.alvetro.niuwa.logic.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.json.SingleAudioData;

public class AudioRecentPlayTable implements BaseColumns, ContentEntity {
    public static final String TABLE_NAME = "audio_recent_play";

    /**
     * With AUTOINCREMENT ids, descending order puts the latest inserted play at the top of the
     * list.
     */
    public static final String DEFAULT_SORT_ORDER = AudioRecentPlayTable._ID + " DESC";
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
    private SingleAudioData audioData;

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
        // Only the JSON bytes are stored, so any field SingleAudioData holds that JsonUtil does
        // not serialize is lost on the round trip.
        values.put(COLUMN_BLOB, JsonUtil.toJson(audioData).getBytes());
        return values;
    }

    @Override
    public void fromCursor(Cursor cursor) {
        resId = cursor.getString(cursor.getColumnIndex(COLUMN_RES_ID));
        byte[] blob = cursor.getBlob(cursor.getColumnIndexOrThrow(COLUMN_BLOB));
        audioData = JsonUtil.fromJson(new String(blob), SingleAudioData.class);
    }
}
