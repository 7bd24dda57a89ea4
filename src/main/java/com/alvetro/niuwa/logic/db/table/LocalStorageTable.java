/*
 * Stores plain string key/value pairs in the local_storage table, turning one pair into
 * ContentValues for writing and reading it back from a cursor row. The schema does not make key
 * unique, so inserting the same key twice yields two rows. Which one a reader sees then depends on
 * its query.
 */
package com.alvetro.niuwa.logic.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

public class LocalStorageTable implements BaseColumns, ContentEntity {

    public static final String TABLE_NAME = "local_storage";

    public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.jiligua.la." + TABLE_NAME;
    public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.jiligua.la." + TABLE_NAME;

    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_VALUE = "value";

    public static final String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( " +
                    _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_KEY + " TEXT, " +
                    COLUMN_VALUE + " TEXT);";

    public static final Uri CONTENT_URI = Uri.parse("content://com.alvetro.niuwa.provider.ResourceContentProvider/" + TABLE_NAME);

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_KEY, key);
        values.put(COLUMN_VALUE, value);
        return values;
    }

    @Override
    public void fromCursor(Cursor cursor) {
        // Both lookups use getColumnIndex, so the query projection must include key and value for
        // these reads to find their columns.
        key = cursor.getString(cursor.getColumnIndex(COLUMN_KEY));
        value = cursor.getString(cursor.getColumnIndex(COLUMN_VALUE));
    }
}
