/*
 * Maps one user entry of user_info_table between a uid plus GroupMemberTemplate object and a
 * database row. The template is kept as JSON bytes in the user_meta BLOB column. toContentValues
 * encodes it through JsonUtil and fromCursor decodes it the same way. The uid is not declared
 * unique, so nothing in the schema stops duplicate users.
 */
package com.alvetro.niuwa.logic.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.json.GroupMemberTemplate;

public class UserInfoTable implements BaseColumns, ContentEntity {
    public static final String TABLE_NAME = "user_info_table";

    public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.jiligua.la." + TABLE_NAME;
    public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.jiligua.la." + TABLE_NAME;

    public static final String COLUMN_UID = "uid";
    public static final String COLUMN_USER_META = "user_meta";

    public static final String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( " +
                    _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_UID + " TEXT, " +
                    COLUMN_USER_META + " BLOB);";

    public static final Uri CONTENT_URI = Uri.parse("content://com.alvetro.niuwa.provider.ResourceContentProvider/" + TABLE_NAME);

    private String uid;
    private GroupMemberTemplate userMeta;

    public GroupMemberTemplate getUserMeta() {
        return userMeta;
    }

    public void setUserMeta(GroupMemberTemplate userMeta) {
        this.userMeta = userMeta;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_UID, uid);
        // The JSON text is turned into bytes with the platform default charset, matching the new
        // String decode in fromCursor.
        values.put(COLUMN_USER_META, JsonUtil.toJson(userMeta).getBytes());
        return values;
    }

    @Override
    public void fromCursor(Cursor cursor) {
        uid = cursor.getString(cursor.getColumnIndex(COLUMN_UID));
        // getColumnIndexOrThrow fails with IllegalArgumentException when the query leaves out
        // user_meta, rather than handing back -1.
        byte[] blob = cursor.getBlob(cursor.getColumnIndexOrThrow(COLUMN_USER_META));
        userMeta = JsonUtil.fromJson(new String(blob), GroupMemberTemplate.class);
    }
}
