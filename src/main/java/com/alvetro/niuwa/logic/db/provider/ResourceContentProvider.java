/*
 * Exposes one SQLite database of seven tables through a content provider, with each table
 * reachable by a bare table path or by that path plus one segment naming a row. onCreate builds
 * the open helper and fills a URI matcher, and every other method switches on its codes. Queries,
 * updates and deletes turn the row segment into an escaped _id test, while insert and bulkInsert
 * accept only bare table paths. Every insert, update and delete path that returns normally sends a
 * change notice, and query registers each usable cursor on its URI so those notices reach it.
 * onCreate must run before any other method, since it fills the static matcher they all read.
 */
package com.alvetro.niuwa.logic.db.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.logic.db.ResourceDbHelper;
import com.alvetro.niuwa.logic.db.table.AudioFavTable;
import com.alvetro.niuwa.logic.db.table.AudioRecentPlayTable;
import com.alvetro.niuwa.logic.db.table.LocalStorageTable;
import com.alvetro.niuwa.logic.db.table.OfflineResTable;
import com.alvetro.niuwa.logic.db.table.UserInfoTable;
import com.alvetro.niuwa.logic.db.table.VideoFavTable;
import com.alvetro.niuwa.logic.db.table.VideoRecentPlayTable;

/**
 * The platform creates instances and calls onCreate before routing calls; the matcher is static,
 * so it is shared by every instance in the process and replaced each time onCreate runs.
 */
public class ResourceContentProvider extends ContentProvider {

    private static final String logTag = "ResourceContentProvider";

    /**
     * Created in onCreate; every method opens its database through it, and the schema is created
     * or upgraded the first time a database is opened.
     */
    private DatabaseHelper databaseHelper;

    public static final String packageName = "com.alvetro.niuwa";
    /**
     * File name handed to the open helper, so the database is stored in the app's databases
     * directory under this name.
     */
    public static final String databaseName = "niu_wa";
    public static final String userDbName = "niuwa_user";
    /**
     * Raising this number makes the helper call onUpgrade on an existing file with its stored
     * version as oldVersion; a fresh file runs onCreate instead and is stamped with this version
     * directly.
     */
    public static final int databaseVersion = 5;
    /**
     * Evaluates to com.alvetro.niuwa.provider.ResourceContentProvider; the matcher accepts only
     * URIs with exactly this authority.
     */
    public static final String authority = packageName + ".provider.ResourceContentProvider";

    /**
     * Match codes, one pair per table: the first of each pair stands for the bare table path and
     * the second for a path with one extra segment naming a row. The values only have to be
     * distinct; the gaps at 9 and 16 change nothing.
     */
    private static final int audioFavUri = 1;
    private static final int audioFavIdUri = 2;

    private static final int offlineResUri = 3;
    private static final int offlineResIdUri = 4;

    private static final int videoFavUri = 5;
    private static final int videoFavIdUri = 6;

    private static final int localStorageUri = 9;
    private static final int localStorageIdUri = 16;

    private static final int audioRecentPlayUri = 17;
    private static final int audioRecentPlayIdUri = 18;

    private static final int videoRecentPlayUri = 19;
    private static final int videoRecentPlayIdUri = 20;

    private static final int userInfoTableUri = 21;
    private static final int userInfoTableIdUri = 22;


    /**
     * These codes carry the same numbers as audioFavUri through videoFavUri, so paths registered
     * with them are caught by the switch cases that use the Uri names.
     */
    private static final int audioFavDirCode = 1;
    private static final int audioFavItemCode = 2;

    private static final int offlineResDirCode = 3;
    private static final int offlineResItemCode = 4;

    private static final int videoFavDirCode = 5;

    /**
     * Static and set only in onCreate; getType, query and every write read it, so they must not
     * run before onCreate.
     */
    private static UriMatcher uriMatcher;

    /**
     * Owns the schema: onCreate builds all seven tables on a fresh file and onUpgrade brings an
     * older file up to databaseVersion. Every table has an AUTOINCREMENT _id, so ids start at 1,
     * only grow, and are not reused after deletes.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, databaseName, null, databaseVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            // IF NOT EXISTS makes each statement harmless when the table is already there; the
            // statements for the recent play tables and user_info_table are repeated in onUpgrade.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS audio_fav ( _id INTEGER PRIMARY KEY AUTOINCREMENT, babyId TEXT, resId TEXT, blob BLOB);");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS video_fav ( _id INTEGER PRIMARY KEY AUTOINCREMENT, babyId TEXT, resId TEXT, blob BLOB);");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS offline_res ( _id INTEGER PRIMARY KEY AUTOINCREMENT, resId TEXT, download_status TEXT, type INTEGER, blob BLOB);");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS local_storage ( _id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, value TEXT);");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS audio_recent_play ( _id INTEGER PRIMARY KEY AUTOINCREMENT, resId TEXT, blob BLOB);");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS video_recent_play ( _id INTEGER PRIMARY KEY AUTOINCREMENT, resId TEXT, blob BLOB);");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS user_info_table ( _id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, user_meta BLOB);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only an exact 1 to 2 step clears the two fav tables; an upgrade from 1 straight to 5
            // skips this branch because newVersion is not 2.
            if (oldVersion == 1 && newVersion == 2) {
                db.execSQL("delete from audio_fav");
                db.execSQL("delete from video_fav");
            }
            // These checks test only newVersion, so they run on every upgrade to 3 or later; IF
            // NOT EXISTS turns them into no-ops when the tables already exist, as in a 4 to 5
            // upgrade.
            if (newVersion >= 3) {
                db.execSQL("CREATE TABLE IF NOT EXISTS audio_recent_play ( _id INTEGER PRIMARY KEY AUTOINCREMENT, resId TEXT, blob BLOB);");
                db.execSQL("CREATE TABLE IF NOT EXISTS video_recent_play ( _id INTEGER PRIMARY KEY AUTOINCREMENT, resId TEXT, blob BLOB);");
            }
            if (newVersion >= 4) {
                db.execSQL("CREATE TABLE IF NOT EXISTS user_info_table ( _id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, user_meta BLOB);");
            }
            // Any file at version 4 or lower that reaches 5 loses its user_info_table rows while
            // the table stays. Trace for 3 to 5: the recent play tables are left as they are,
            // user_info_table is created, then emptied.
            if (oldVersion <= 4 && newVersion >= 5) {
                db.execSQL("delete from user_info_table");
            }
        }
    }

    /**
     * Maps each match code to a cursor MIME type, the dir form for a whole table and the item form
     * for one row, both ending in the table name. A URI the matcher rejects raises
     * IllegalArgumentException.
     */
    @Override
    public String getType(Uri uri) {

        switch (uriMatcher.match(uri)) {
            case audioFavUri:
                return "vnd.android.cursor.dir/vnd.jiligua.la.audio_fav";
            case audioFavIdUri:
                return "vnd.android.cursor.item/vnd.jiligua.la.audio_fav";
            case offlineResUri:
                return "vnd.android.cursor.dir/vnd.jiligua.la.offline_res";
            case offlineResIdUri:
                return "vnd.android.cursor.item/vnd.jiligua.la.offline_res";
            case videoFavUri:
                return "vnd.android.cursor.dir/vnd.jiligua.la.video_fav";
            case videoFavIdUri:
                return "vnd.android.cursor.item/vnd.jiligua.la.video_fav";
            case localStorageUri:
                return "vnd.android.cursor.dir/vnd.jiligua.la.local_storage";
            case localStorageIdUri:
                return "vnd.android.cursor.item/vnd.jiligua.la.local_storage";
            case audioRecentPlayUri:
                return "vnd.android.cursor.dir/vnd.jiligua.la.audio_recent_play";
            case audioRecentPlayIdUri:
                return "vnd.android.cursor.item/vnd.jiligua.la.audio_recent_play";
            case videoRecentPlayUri:
                return "vnd.android.cursor.dir/vnd.jiligua.la.video_recent_play";
            case videoRecentPlayIdUri:
                return "vnd.android.cursor.item/vnd.jiligua.la.video_recent_play";
            case userInfoTableUri:
                return "vnd.android.cursor.dir/vnd.jiligua.la.user_info_table";
            case userInfoTableIdUri:
                return "vnd.android.cursor.item/vnd.jiligua.la.user_info_table";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    /**
     * The platform calls this on the main thread when the provider starts. Fourteen paths are
     * registered; the star matches any single segment, so audio_fav/abc gets the row code and its
     * id is only tested later in SQL.
     */
    @Override
    public boolean onCreate() {
        databaseHelper = new DatabaseHelper(getContext());
        JlglLog.logVerbose(logTag, "AUTHORITY = %s", authority);
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, "audio_fav", audioFavDirCode);
        uriMatcher.addURI(authority, "audio_fav/*", audioFavItemCode);
        uriMatcher.addURI(authority, "offline_res", offlineResDirCode);
        uriMatcher.addURI(authority, "offline_res/*", offlineResItemCode);
        uriMatcher.addURI(authority, "video_fav", videoFavDirCode);
        uriMatcher.addURI(authority, "video_fav/*", videoFavIdUri);
        uriMatcher.addURI(authority, "local_storage", localStorageUri);
        uriMatcher.addURI(authority, "local_storage/*", localStorageIdUri);
        uriMatcher.addURI(authority, "audio_recent_play", audioRecentPlayUri);
        uriMatcher.addURI(authority, "audio_recent_play/*", audioRecentPlayIdUri);
        uriMatcher.addURI(authority, "video_recent_play", videoRecentPlayUri);
        uriMatcher.addURI(authority, "video_recent_play/*", videoRecentPlayIdUri);
        uriMatcher.addURI(authority, "user_info_table", userInfoTableUri);
        uriMatcher.addURI(authority, "user_info_table/*", userInfoTableIdUri);
        // Opening the writable database here runs the helper's onCreate or onUpgrade during
        // startup; an exception from opening propagates instead of turning into false.
        return databaseHelper.getWritableDatabase() != null;
    }

    /**
     * The selection s and its arguments strings1 pass straight through; for a row URI the builder
     * joins its appended _id test to the selection with AND. Most tables default to newest first
     * when no sort order is given.
     */
    @Override
    public Cursor query(Uri uri, String[] strings, String s, String[] strings1, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case audioFavUri:
                qb.setTables("audio_fav");
                if (TextUtils.isEmpty(sortOrder)) {
                    // AUTOINCREMENT ids only grow, so _id DESC lists the most recently inserted
                    // rows first.
                    sortOrder = BaseColumns._ID + " DESC";
                }
                break;
            case audioFavIdUri:
                qb.setTables("audio_fav");
                // Segment 0 is the table name and segment 1 the row id, so the path audio_fav/7
                // yields _id = '7'. sqlEscapeString quotes the text, and SQLite converts the
                // quoted 7 to a number when comparing it with the INTEGER _id column.
                qb.appendWhere(BaseColumns._ID + " = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = BaseColumns._ID + " DESC";
                }
                break;
            case offlineResUri:
                qb.setTables("offline_res");
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = BaseColumns._ID + " DESC";
                }
                break;
            case offlineResIdUri:
                qb.setTables("offline_res");
                qb.appendWhere(BaseColumns._ID + " = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = BaseColumns._ID + " DESC";
                }
                break;
            case videoFavUri:
                qb.setTables("video_fav");
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = BaseColumns._ID + " DESC";
                }
                break;
            case videoFavIdUri:
                qb.setTables("video_fav");
                qb.appendWhere(BaseColumns._ID + " = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = BaseColumns._ID + " DESC";
                }
                break;
            // local_storage and user_info_table get no default order, so a null sortOrder leaves
            // row order to SQLite.
            case localStorageUri:
                qb.setTables("local_storage");
                break;
            case localStorageIdUri:
                qb.setTables("local_storage");
                qb.appendWhere(BaseColumns._ID + " = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
                break;
            case audioRecentPlayUri:
                qb.setTables("audio_recent_play");
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = BaseColumns._ID + " DESC";
                }
                break;
            case audioRecentPlayIdUri:
                qb.setTables("audio_recent_play");
                qb.appendWhere(BaseColumns._ID + " = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = BaseColumns._ID + " DESC";
                }
                break;
            case videoRecentPlayUri:
                qb.setTables("video_recent_play");
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = BaseColumns._ID + " DESC";
                }
                break;
            case videoRecentPlayIdUri:
                qb.setTables("video_recent_play");
                qb.appendWhere(BaseColumns._ID + " = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = BaseColumns._ID + " DESC";
                }
                break;
            case userInfoTableUri:
                qb.setTables("user_info_table");
                break;
            case userInfoTableIdUri:
                qb.setTables("user_info_table");
                qb.appendWhere(BaseColumns._ID + " = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
                break;
            default:
                break;
        }

        Cursor cursor;
        // Reads through the helper's readable database; grouping and having are not used.
        cursor = qb.query(databaseHelper.getReadableDatabase(), strings, s, strings1, null, null, sortOrder);
        // The notification URI is the one the caller asked for, so a later notifyChange on it, or
        // on a row URI below it, makes the cursor's observers refresh.
        if (ResourceDbHelper.isCursorUsable(cursor)) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    /**
     * Inserts one row and returns its row URI. defColName is the null column hack: when values is
     * empty, SQLite is given that column set to NULL so the INSERT still names a column. Example:
     * row id 12 gives targetUri with /12 appended, and the change notice goes out on that row URI.
     */
    private Uri insertRow(SQLiteDatabase db, Uri uri, ContentValues values, String tableName, String defColName, Uri targetUri) {
        Uri result;
        long rowId = db.insert(tableName, defColName, values);

        // db.insert returns -1 on error instead of throwing, and AUTOINCREMENT ids start at 1, so
        // only a positive id counts as success; anything else becomes an SQLException naming the
        // request URI.
        if (rowId > 0) {
            result = ContentUris.withAppendedId(targetUri, rowId);
            getContext().getContentResolver().notifyChange(result, null);
            return result;
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * Accepts only bare table URIs; a row URI or unknown URI throws IllegalArgumentException
     * before anything is written. The caller's values are copied and null becomes an empty set,
     * which insertRow handles through the named column: resId for most tables, key for
     * local_storage and uid for user_info_table.
     */
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        String table;
        String columnName;

        ContentValues cv;
        Uri targetUri;
        if (contentValues != null) {
            cv = new ContentValues(contentValues);
        } else {
            cv = new ContentValues();
        }

        Uri resultUri;
        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        switch (uriMatcher.match(uri)) {
            case audioFavUri:
                table = "audio_fav";
                columnName = "resId";
                // The returned URI is built from the table class's CONTENT_URI, not from the
                // request URI.
                targetUri = AudioFavTable.CONTENT_URI;
                break;
            case offlineResUri:
                table = "offline_res";
                columnName = "resId";
                targetUri = OfflineResTable.CONTENT_URI;
                break;
            case videoFavUri:
                table = "video_fav";
                columnName = "resId";
                targetUri = VideoFavTable.CONTENT_URI;
                break;
            case localStorageUri:
                table = "local_storage";
                columnName = "key";
                targetUri = LocalStorageTable.CONTENT_URI;
                break;
            case audioRecentPlayUri:
                table = "audio_recent_play";
                columnName = "resId";
                targetUri = AudioRecentPlayTable.CONTENT_URI;
                break;
            case videoRecentPlayUri:
                table = "video_recent_play";
                columnName = "resId";
                targetUri = VideoRecentPlayTable.CONTENT_URI;
                break;
            case userInfoTableUri:
                table = "user_info_table";
                columnName = "uid";
                targetUri = UserInfoTable.CONTENT_URI;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        resultUri = insertRow(db, uri, cv, table, columnName, targetUri);
        return resultUri;
    }

    /**
     * For a bare table URI the selection applies as given, and a null selection updates every row.
     * For a row URI the _id test comes first and any selection is wrapped in parentheses after
     * AND, so an OR inside it cannot widen the match: id 7 with resId = ? becomes _id = '7' AND
     * (resId = ?).
     */
    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        String rowId;
        int rowsUpdated = 0;
        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        switch (uriMatcher.match(uri)) {
            case audioFavUri:
                rowsUpdated = db.update("audio_fav", contentValues, s, strings);
                break;
            case audioFavIdUri:
                rowId = uri.getPathSegments().get(1);
                rowsUpdated = db.update("audio_fav", contentValues, BaseColumns._ID + " = " + DatabaseUtils.sqlEscapeString(rowId) + (!TextUtils.isEmpty(s) ? " AND (" + s + ")" : ""), strings);
                break;
            case offlineResUri:
                rowsUpdated = db.update("offline_res", contentValues, s, strings);
                break;
            case offlineResIdUri:
                rowId = uri.getPathSegments().get(1);
                rowsUpdated = db.update("offline_res", contentValues, BaseColumns._ID + " = " + DatabaseUtils.sqlEscapeString(rowId) + (!TextUtils.isEmpty(s) ? " AND (" + s + ")" : ""), strings);
                break;
            case videoFavUri:
                rowsUpdated = db.update("video_fav", contentValues, s, strings);
                break;
            case videoFavIdUri:
                rowId = uri.getPathSegments().get(1);
                rowsUpdated = db.update("video_fav", contentValues, BaseColumns._ID + " = " + DatabaseUtils.sqlEscapeString(rowId) + (!TextUtils.isEmpty(s) ? " AND (" + s + ")" : ""), strings);
                break;
            case localStorageUri:
                rowsUpdated = db.update("local_storage", contentValues, s, strings);
                break;
            case localStorageIdUri:
                rowId = uri.getPathSegments().get(1);
                rowsUpdated = db.update("local_storage", contentValues, BaseColumns._ID + " = " + DatabaseUtils.sqlEscapeString(rowId) + (!TextUtils.isEmpty(s) ? " AND (" + s + ")" : ""), strings);
                break;
            case audioRecentPlayUri:
                rowsUpdated = db.update("audio_recent_play", contentValues, s, strings);
                break;
            case audioRecentPlayIdUri:
                rowId = uri.getPathSegments().get(1);
                rowsUpdated = db.update("audio_recent_play", contentValues, BaseColumns._ID + " = " + DatabaseUtils.sqlEscapeString(rowId) + (!TextUtils.isEmpty(s) ? " AND (" + s + ")" : ""), strings);
                break;
            case videoRecentPlayUri:
                rowsUpdated = db.update("video_recent_play", contentValues, s, strings);
                break;
            case videoRecentPlayIdUri:
                rowId = uri.getPathSegments().get(1);
                rowsUpdated = db.update("video_recent_play", contentValues, BaseColumns._ID + " = " + DatabaseUtils.sqlEscapeString(rowId) + (!TextUtils.isEmpty(s) ? " AND (" + s + ")" : ""), strings);
                break;
            case userInfoTableUri:
                rowsUpdated = db.update("user_info_table", contentValues, s, strings);
                break;
            case userInfoTableIdUri:
                rowId = uri.getPathSegments().get(1);
                rowsUpdated = db.update("user_info_table", contentValues, BaseColumns._ID + " = " + DatabaseUtils.sqlEscapeString(rowId) + (!TextUtils.isEmpty(s) ? " AND (" + s + ")" : ""), strings);
                break;
        }
        // A URI the switch does not match leaves the count at 0; the notice is sent either way,
        // even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

    /**
     * Follows update: a bare table URI deletes what the selection matches, every row when it is
     * null, and a row URI puts the escaped _id test before the parenthesised selection. Returns
     * the number of rows removed.
     */
    @Override
    public int delete(Uri uri, String s, String[] strings) {
        int rowCount = 0;
        String rowId;

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case audioFavUri:
                rowCount = db.delete("audio_fav", s, strings);
                break;
            case audioFavIdUri:
                rowId = uri.getPathSegments().get(1);
                rowCount = db.delete("audio_fav", BaseColumns._ID + " = " + DatabaseUtils.sqlEscapeString(rowId) + (!TextUtils.isEmpty(s) ? " AND (" + s + ")" : ""), strings);
                break;
            case offlineResUri:
                rowCount = db.delete("offline_res", s, strings);
                break;
            case offlineResIdUri:
                rowId = uri.getPathSegments().get(1);
                rowCount = db.delete("offline_res", BaseColumns._ID + " = " + DatabaseUtils.sqlEscapeString(rowId) + (!TextUtils.isEmpty(s) ? " AND (" + s + ")" : ""), strings);
                break;
            case videoFavUri:
                rowCount = db.delete("video_fav", s, strings);
                break;
            case videoFavIdUri:
                rowId = uri.getPathSegments().get(1);
                rowCount = db.delete("video_fav", BaseColumns._ID + " = " + DatabaseUtils.sqlEscapeString(rowId) + (!TextUtils.isEmpty(s) ? " AND (" + s + ")" : ""), strings);
                break;
            case localStorageUri:
                rowCount = db.delete("local_storage", s, strings);
                break;
            case localStorageIdUri:
                rowId = uri.getPathSegments().get(1);
                rowCount = db.delete("local_storage", BaseColumns._ID + " = " + DatabaseUtils.sqlEscapeString(rowId) + (!TextUtils.isEmpty(s) ? " AND (" + s + ")" : ""), strings);
                break;
            case audioRecentPlayUri:
                rowCount = db.delete("audio_recent_play", s, strings);
                break;
            case audioRecentPlayIdUri:
                rowId = uri.getPathSegments().get(1);
                rowCount = db.delete("audio_recent_play", BaseColumns._ID + " = " + DatabaseUtils.sqlEscapeString(rowId) + (!TextUtils.isEmpty(s) ? " AND (" + s + ")" : ""), strings);
                break;
            case videoRecentPlayUri:
                rowCount = db.delete("video_recent_play", s, strings);
                break;
            case videoRecentPlayIdUri:
                rowId = uri.getPathSegments().get(1);
                rowCount = db.delete("video_recent_play", BaseColumns._ID + " = " + DatabaseUtils.sqlEscapeString(rowId) + (!TextUtils.isEmpty(s) ? " AND (" + s + ")" : ""), strings);
                break;
            case userInfoTableUri:
                rowCount = db.delete("user_info_table", s, strings);
                break;
            case userInfoTableIdUri:
                rowId = uri.getPathSegments().get(1);
                rowCount = db.delete("user_info_table", BaseColumns._ID + " = " + DatabaseUtils.sqlEscapeString(rowId) + (!TextUtils.isEmpty(s) ? " AND (" + s + ")" : ""), strings);
                break;
        }
        // Notifies the request URI whatever the outcome, including a zero count or an unmatched
        // URI.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowCount;
    }

    /**
     * Inserts every element into one table inside a single transaction, so either all rows are
     * written or none are. Only bare table URIs are accepted; unlike insert, no null column hack
     * is given and no row URIs are returned, and the result is the array length.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int numInserted;
        String table;

        switch (uriMatcher.match(uri)) {
            case audioFavUri:
                table = "audio_fav";
                break;
            case offlineResUri:
                table = "offline_res";
                break;
            case videoFavUri:
                table = "video_fav";
                break;
            case localStorageUri:
                table = "local_storage";
                break;
            case audioRecentPlayUri:
                table = "audio_recent_play";
                break;
            case videoRecentPlayUri:
                table = "video_recent_play";
                break;
            case userInfoTableUri:
                table = "user_info_table";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // Begun before the try, so the finally always has a transaction to end.
        db.beginTransaction();

        try {
            // A null array throws NullPointerException here, inside the try, so the transaction is
            // still ended; an empty array writes nothing, still notifies and returns 0.
            for (ContentValues cv : values) {
                // insertOrThrow raises SQLException on failure; the exception leaves the loop
                // before setTransactionSuccessful, so endTransaction rolls back rows already
                // inserted and no notice is sent.
                long rowId = db.insertOrThrow(table, null, cv);
                if (rowId <= 0) {
                    throw new SQLException("Failed to insert row into " + uri);
                }
            }
            db.setTransactionSuccessful();
            // Sent while the transaction is still open; the rows are committed by endTransaction
            // in the finally.
            getContext().getContentResolver().notifyChange(uri, null);
            numInserted = values.length;
        } finally {
            db.endTransaction();
        }
        return numInserted;
    }

    /**
     * Both constants are 1, which is also the first _id that an empty AUTOINCREMENT table assigns.
     */
    public interface DefaultIds {
        int DEFAULT_ROW_ID = 1;
        int DEFAULT_ID = 1;
    }
}
