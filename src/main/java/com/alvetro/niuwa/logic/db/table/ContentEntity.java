package com.alvetro.niuwa.logic.db.table;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A row of one of the ResourceContentProvider tables: written as ContentValues, read back from a
 * cursor positioned on the row.
 */
public interface ContentEntity {

    ContentValues toContentValues();

    void fromCursor(Cursor cursor);
}
