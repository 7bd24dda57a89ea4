/*
 * Static helpers that read and write the app's resource tables through a ContentResolver: offline
 * downloads, file-path storage, recent-play history, per-baby saved lists and user info. Most
 * queries follow one pattern. They open a cursor, check it with isCursorUsable, turn each row into
 * an object with the table class's fromCursor, close the cursor in finally, and return 0 or null
 * when the cursor is missing or anything throws. Several methods filter by the current baby id
 * from UserManager, so their results follow that id. Audio offline rows carry type 20481, which
 * persistAudioFiles writes and the audio counters and the reset routine filter on.
 */
package com.alvetro.niuwa.logic.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.logic.cache.FavoriteAudioCache;
import com.alvetro.niuwa.logic.db.table.AudioFavTable;
import com.alvetro.niuwa.logic.db.table.AudioRecentPlayTable;
import com.alvetro.niuwa.logic.db.table.LocalStorageTable;
import com.alvetro.niuwa.logic.db.table.OfflineResTable;
import com.alvetro.niuwa.logic.db.table.UserInfoTable;
import com.alvetro.niuwa.logic.db.table.VideoFavTable;
import com.alvetro.niuwa.logic.db.table.VideoRecentPlayTable;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.json.AbstractResData;
import com.alvetro.niuwa.logic.network.json.GroupMemberTemplate;
import com.alvetro.niuwa.logic.network.json.SingleAudioData;
import com.alvetro.niuwa.logic.network.json.SingleVideoData;
import com.alvetro.niuwa.services.SystemMsgService;

import java.io.File;
import java.util.ArrayList;

public class ResourceDbHelper {
    /**
     * Log tag passed to every JlglLog call in this class.
     */
    public static final String TAG = "b";
    /**
     * Upper bound on rows kept in each recent-play table; addAudioRecentPlay and
     * addVideoRecentPlay trim down to it after every insert.
     */
    private static final int MAX_RECENT_COUNT = 50;

    // Moves the cached audio records into the offline resource and local storage tables.
    public static void persistAudioFiles() {

        // When the cache holds no records, the method returns here and neither table is touched.
        ArrayList<SingleAudioData> cache = FavoriteAudioCache.getInstance().getStoredRecords();
        if (cache.size() == 0) {
            return;
        }

        // Rows are collected first and written in one bulkInsert per table after the loop, so a
        // failing item only drops its own rows and not the whole batch.
        ArrayList<ContentValues> audioAll = new ArrayList<>();
        ArrayList<ContentValues> storeAll = new ArrayList<>();
        for (SingleAudioData item : cache) {
            OfflineResTable offline = new OfflineResTable();
            // Each item makes one OfflineResTable row keyed by its _id, plus up to two
            // LocalStorageTable rows: one for the audio path and one for the lyrics path.
            offline.setResId(item._id);

            try {
                // Only the first entry of item.res is used. An empty res list throws
                // IndexOutOfBoundsException here, and a null path makes new File throw
                // NullPointerException; either lands in the catch and the item gets no rows.
                JlglLog.logDebug(TAG, " path = %s", item.res.get(0).mAudioPath);
                File audioFile = new File(item.res.get(0).mAudioPath);
                // An existing zero-length audio file is deleted and the item is marked with status
                // 4 instead of copying the stored status.
                if (audioFile.exists() && audioFile.length() == 0) { // Audio file exists but is empty
                    audioFile.delete();
                    item.downloadStatus = 4;
                    offline.setDownloadStatus(4);
                } else {
                    // The path-to-id mapping is stored only for a non-empty path, so an item can
                    // get an offline row without a LocalStorageTable entry.
                    if (!TextUtils.isEmpty(item.res.get(0).mAudioPath)) {
                        LocalStorageTable localStorage = new LocalStorageTable();
                        localStorage.setKey(item._id);
                        localStorage.setValue(item.res.get(0).mAudioPath);
                        storeAll.add(localStorage.toContentValues());
                    }
                    // The status is set on the item itself before setResource, so the serialized
                    // resource and the download_status column hold the same value.
                    item.downloadStatus = item.res.get(0).mDownloadStatus;
                    offline.setDownloadStatus(item.res.get(0).mDownloadStatus);
                }

                offline.setResource(item);
                offline.setType(20481);

                // The offline row is queued before the lyrics are handled. A failure or an empty
                // lyrics file below therefore still keeps the audio row and skips only the lyrics
                // mapping.
                audioAll.add(offline.toContentValues());

                if (!TextUtils.isEmpty(item.res.get(0).mLrcPath)) {
                    File lrcFile = new File(item.res.get(0).mLrcPath);
                    // A zero-length lyrics file is deleted, and continue skips its storage row.
                    // The audio row queued above is kept.
                    if (lrcFile.exists() && lrcFile.length() == 0) {
                        lrcFile.delete();
                        continue;
                    }
                    LocalStorageTable lrcStorage = new LocalStorageTable();
                    // The lyrics mapping is keyed by the md5 of the lrc field, not by the resource
                    // id, so two items with the same lrc value produce the same key.
                    lrcStorage.setKey(StringUtils.md5(item.res.get(0).lrc));
                    lrcStorage.setValue(item.res.get(0).mLrcPath);
                    storeAll.add(lrcStorage.toContentValues());
                }
            } catch (Exception e) {
                // Any exception abandons the rest of this item and moves to the next. Rows already
                // added to audioAll or storeAll for it stay in the batch.
                continue;
            }
        }

        // Both inserts run even when one list is empty; the second runs with an empty array when
        // no item produced a storage row.
        MyApplication.getInstance().getContentResolver().bulkInsert(OfflineResTable.CONTENT_URI,
                audioAll.toArray(new ContentValues[]{}));

        MyApplication.getInstance().getContentResolver().bulkInsert(LocalStorageTable.CONTENT_URI,
                storeAll.toArray(new ContentValues[]{}));
    }

    /**
     * Used both before reading and before closing, so a null result from query never causes a call
     * on null and a cursor already closed is not closed again.
     */
    public static boolean isCursorUsable(Cursor cursor) {
        return cursor != null && !cursor.isClosed();
    }

    /**
     * Loader over AudioFavTable limited to the current baby id. The id is read once, at creation,
     * so a later baby switch needs a new loader.
     */
    public static CursorLoader createRecentAudioLoader(Context context) {
        String babyId = UserManager.getInstance().getCurrentBabyId();
        String[] selectionArgs = new String[]{babyId};
        return new CursorLoader(context, AudioFavTable.CONTENT_URI, null,
                "babyId = ?",
                selectionArgs,
                null);
    }

    /**
     * Removes every recent-play audio row with this resId, for all babies, since
     * AudioRecentPlayTable is not filtered by baby here.
     */
    public static void deleteAudioRecord(String resId) {
        String[] whereArgs = {resId};
        MyApplication.getInstance().getContentResolver().delete(AudioRecentPlayTable.CONTENT_URI,
                "resId=?", whereArgs);
    }

    /**
     * Null selection deletes every row in the audio recent-play table.
     */
    public static void clearAudioRecords() {
        MyApplication.getInstance().getContentResolver().delete(AudioRecentPlayTable.CONTENT_URI, null, null);
    }

    public static void deleteVideoRecord(String resId) {
        String[] whereArgs = {resId};
        MyApplication.getInstance().getContentResolver().delete(VideoRecentPlayTable.CONTENT_URI,
                "resId=?", whereArgs);
    }

    public static CursorLoader createAudioLoader(Context context) {
        return new CursorLoader(context, AudioRecentPlayTable.CONTENT_URI, null, null, null, null);
    }

    public static CursorLoader createVideoLoader(Context context) {
        return new CursorLoader(context, VideoRecentPlayTable.CONTENT_URI, null, null, null, null);
    }

    /**
     * Returns the total row count of the audio recent-play table. A return of 0 means the table is
     * empty, the cursor is null or closed, or the query threw; these cases cannot be told apart.
     */
    public static int countAudioRecords() {
        Cursor cursor = null;
        try {
            cursor = MyApplication.getInstance().getContentResolver().query(
                    AudioRecentPlayTable.CONTENT_URI,
                    null, null, null, null);
            if (isCursorUsable(cursor)) {
                return cursor.getCount();
            }
        } catch (Exception e) {
        } finally {
            // The finally block runs after the return above, so the cursor is closed even on the
            // success path.
            if (isCursorUsable(cursor)) {
                cursor.close();
            }
        }

        return 0;
    }

    /**
     * Video counterpart of countAudioRecords, with the same 0 for empty, missing cursor or
     * failure.
     */
    public static int countVideoRecords() {
        Cursor cursor = null;
        try {
            cursor = MyApplication.getInstance().getContentResolver().query(
                    VideoRecentPlayTable.CONTENT_URI,
                    null, null, null, null);
            if (isCursorUsable(cursor)) {
                return cursor.getCount();
            }
        } catch (Exception e) {
        } finally {
            if (isCursorUsable(cursor)) {
                cursor.close();
            }
        }

        return 0;
    }

    /**
     * Returns every audio recent-play row as SingleAudioData, in the order the provider returns
     * them. The result is an empty list for an empty table, and null when the cursor is unusable
     * or any row fails to parse.
     */
    public static ArrayList<SingleAudioData> getAudioRecords() {
        Cursor cursor = null;
        try {
            cursor = MyApplication.getInstance().getContentResolver().query(
                    AudioRecentPlayTable.CONTENT_URI,
                    null, null, null, null);
            if (isCursorUsable(cursor)) {
                ArrayList<SingleAudioData> list = new ArrayList<>();
                // moveToFirst on an empty cursor leaves it after the last row, so the loop body
                // never runs and an empty list is returned.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    AudioRecentPlayTable record = new AudioRecentPlayTable();
                    record.fromCursor(cursor);
                    list.add(record.getAudioData());
                    cursor.moveToNext();
                }
                return list;
            }
        } catch (Exception e) {
        } finally {
            if (isCursorUsable(cursor)) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Video counterpart of getAudioRecords; null on a missing cursor or any exception, empty list
     * for an empty table.
     */
    public static ArrayList<SingleVideoData> getVideoRecords() {
        Cursor cursor = null;
        try {
            cursor = MyApplication.getInstance().getContentResolver().query(
                    VideoRecentPlayTable.CONTENT_URI,
                    null, null, null, null);
            if (isCursorUsable(cursor)) {
                ArrayList<SingleVideoData> list = new ArrayList<>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    VideoRecentPlayTable record = new VideoRecentPlayTable();
                    record.fromCursor(cursor);
                    list.add(record.getVideoData());
                    cursor.moveToNext();
                }
                return list;
            }
        } catch (Exception e) {
        } finally {
            if (isCursorUsable(cursor)) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Reads every row of AudioFavTable for all babies, with no babyId filter, and parses each with
     * AudioRecentPlayTable.fromCursor. Returns null on failure.
     */
    public static ArrayList<SingleAudioData> getRecentAudioRecords() {
        Cursor cursor = null;
        try {
            cursor = MyApplication.getInstance().getContentResolver().query(
                    AudioFavTable.CONTENT_URI,
                    null, null, null, null);
            if (isCursorUsable(cursor)) {
                ArrayList<SingleAudioData> list = new ArrayList<>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    AudioRecentPlayTable record = new AudioRecentPlayTable();
                    record.fromCursor(cursor);
                    list.add(record.getAudioData());
                    cursor.moveToNext();
                }
                return list;
            }
        } catch (Exception e) {
        } finally {
            if (isCursorUsable(cursor)) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Returns the stored resource of every OfflineResTable row, of every type and status, as
     * AbstractResData. Returns null on failure.
     */
    public static ArrayList<AbstractResData> getDownloadResList() {
        Cursor cursor = null;
        try {
            cursor = MyApplication.getInstance().getContentResolver().query(
                    OfflineResTable.CONTENT_URI,
                    null, null, null, null);
            if (isCursorUsable(cursor)) {
                ArrayList<AbstractResData> list = new ArrayList<>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    OfflineResTable record = new OfflineResTable();
                    record.fromCursor(cursor);
                    list.add(record.getResource());
                    cursor.moveToNext();
                }
                return list;
            }
        } catch (Exception e) {
        } finally {
            if (isCursorUsable(cursor)) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Reads all of VideoFavTable, for all babies, parsing rows with VideoRecentPlayTable. Returns
     * null on failure.
     */
    public static ArrayList<SingleVideoData> getRecentVideoRecords() {
        Cursor cursor = null;
        try {
            cursor = MyApplication.getInstance().getContentResolver().query(
                    VideoFavTable.CONTENT_URI,
                    null, null, null, null);
            if (isCursorUsable(cursor)) {
                ArrayList<SingleVideoData> list = new ArrayList<>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    VideoRecentPlayTable record = new VideoRecentPlayTable();
                    record.fromCursor(cursor);
                    list.add(record.getVideoData());
                    cursor.moveToNext();
                }
                return list;
            }
        } catch (Exception e) {
        } finally {
            if (isCursorUsable(cursor)) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Counts AudioFavTable rows whose babyId matches the current baby id, the same filter used by
     * createRecentAudioLoader.
     */
    public static int countRecentAudioForBaby() {
        String babyId = UserManager.getInstance().getCurrentBabyId();
        String[] selectionArgs = new String[]{babyId};

        Cursor cursor = null;
        try {
            cursor = MyApplication.getInstance().getContentResolver().query(AudioFavTable.CONTENT_URI,
                    null, "babyId = ?", selectionArgs, null);
            if (isCursorUsable(cursor)) {
                return cursor.getCount();
            }

        } catch (Exception e) {
        } finally {
            if (isCursorUsable(cursor)) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Counts audio offline rows (type 20481) with any status other than 0. Rows with status 3 are
     * counted here as well as in countAudioDownloaded.
     */
    public static int countAudioDownloading() {
        String[] selectionArgs = new String[]{"20481"};
        Cursor cursor = null;
        try {
            cursor = MyApplication.getInstance().getContentResolver().query(
                    OfflineResTable.CONTENT_URI,
                    null,
                    "type = ? AND download_status <> 0",
                    selectionArgs,
                    null);
            if (isCursorUsable(cursor)) {
                return cursor.getCount();
            }
        } catch (Exception e) {
        } finally {
            if (isCursorUsable(cursor)) {
                cursor.close();
            }

        }
        return 0;
    }

    /**
     * Counts only audio offline rows with status exactly 3, so the result is never larger than
     * countAudioDownloading's when both run on the same data.
     */
    public static int countAudioDownloaded() {
        String[] selectionArgs = new String[]{"20481"};
        Cursor cursor = null;
        try {
            cursor = MyApplication.getInstance().getContentResolver().query(
                    OfflineResTable.CONTENT_URI,
                    null,
                    "type = ? AND download_status == 3",
                    selectionArgs,
                    null);
            if (isCursorUsable(cursor)) {
                return cursor.getCount();
            }
        } catch (Exception e) {
        } finally {
            if (isCursorUsable(cursor)) {
                cursor.close();
            }

        }
        return 0;
    }

    /**
     * Returns the download_status of the first row matching resId. It returns 0 when there is no
     * row, the cursor is unusable, or the value is not a number, so 0 from this method is also
     * what an unknown resId yields.
     */
    public static int getDownloadStatus(String resId) {
        String[] projections = new String[]{"download_status"};
        // For a String argument, appending "" changes nothing except that a null resId becomes the
        // literal text "null".
        String[] selectionArgs = new String[]{resId + ""};
        Cursor cursor = MyApplication.getInstance().getContentResolver().
                query(OfflineResTable.CONTENT_URI, projections,
                        "resId == ?", selectionArgs, null);
        try {
            if (isCursorUsable(cursor) && cursor.moveToFirst()) {
                // The column is read as a string and parsed with Integer.valueOf; a non-numeric
                // value throws NumberFormatException, which the catch turns into the 0 default.
                return Integer.valueOf(cursor.getString(cursor.getColumnIndex("download_status")));
            }
        } catch (Exception e) {
        } finally {
            if (isCursorUsable(cursor)) {
                cursor.close();
            }

        }
        return 0;
    }

    /**
     * Loader over offline rows of the given type with status not 0, the same filter
     * countAudioDownloading uses for type 20481.
     */
    public static CursorLoader createDownloadLoader(Context context, int type) {
        String[] selectionArgs = new String[]{type + ""};
        return new CursorLoader(context, OfflineResTable.CONTENT_URI, null,
                "type = ? AND download_status <> 0",
                selectionArgs,
                null);
    }

    /**
     * Video counterpart of createRecentAudioLoader; it filters VideoFavTable by the baby id read
     * at creation.
     */
    public static CursorLoader createRecentVideoLoader(Context context) {
        String babyId = UserManager.getInstance().getCurrentBabyId();
        String[] selectionArgs = new String[]{babyId};
        return new CursorLoader(context, VideoFavTable.CONTENT_URI, null,
                "babyId = ?",
                selectionArgs,
                null);
    }

    /**
     * Counts VideoFavTable rows for the current baby id; 0 also covers a missing cursor or a
     * failed query.
     */
    public static int countRecentVideoForBaby() {
        String babyId = UserManager.getInstance().getCurrentBabyId();
        String[] selectionArgs = new String[]{babyId};

        Cursor cursor = null;
        try {
            cursor = MyApplication.getInstance().getContentResolver().query(VideoFavTable.CONTENT_URI,
                    null, "babyId = ?", selectionArgs, null);
            if (isCursorUsable(cursor)) {
                return cursor.getCount();
            }

        } catch (Exception e) {
        } finally {
            if (isCursorUsable(cursor)) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Only the current baby's entry is removed; the same resId saved for another baby stays. This
     * uses the resolver of the given context, not MyApplication.
     */
    public static void deleteRecentAudio(Context context, String resId) {
        String babyId = UserManager.getInstance().getCurrentBabyId();
        String[] whereArgs = {babyId, resId};

        context.getContentResolver().delete(AudioFavTable.CONTENT_URI,
                "babyId = ? AND resId = ?", whereArgs);
    }

    /**
     * Unlike deleteRecentAudio, this removes every AudioFavTable row for all babies, through
     * MyApplication's resolver.
     */
    public static void clearRecentAudio() {
        MyApplication.getInstance().getContentResolver().delete(AudioFavTable.CONTENT_URI, null, null);
    }

    /**
     * Same as deleteRecentAudio but on VideoFavTable: only the current baby's row for resId is
     * deleted, using the caller's context resolver.
     */
    public static void deleteRecentVideo(Context context, String resId) {
        String babyId = UserManager.getInstance().getCurrentBabyId();
        String[] whereArgs = {babyId, resId};

        context.getContentResolver().delete(VideoFavTable.CONTENT_URI,
                "babyId = ? AND resId = ?", whereArgs);
    }

    /**
     * Scans audio offline rows (type 20481, status not 0) and rewrites those still at status 1 or
     * 2 with status 4.
     */
    public static void resetDownloadingStatus() {
        String[] selectionArgs = new String[]{"20481"};
        Cursor cursor = null;
        try {
            cursor = MyApplication.getInstance().getContentResolver().query(
                    OfflineResTable.CONTENT_URI,
                    null,
                    "type = ? AND download_status <> 0",
                    selectionArgs,
                    null);
            if (isCursorUsable(cursor)) {
                cursor.moveToFirst();
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    OfflineResTable record = new OfflineResTable();
                    record.fromCursor(cursor);

                    // Downloads left in status 1 or 2 are reset to 4
                    if (record.getDownloadStatus() == 1
                            || record.getDownloadStatus() == 2) {
                        record.setDownloadStatus(4);
                        // The status is changed both on the record and on its embedded resource,
                        // so the column and the serialized object written by toContentValues
                        // agree.
                        record.getResource().downloadStatus = 4;

                        String[] whereArgs = new String[]{record.getResId() + ""};
                        // Each changed row is updated on its own by resId while the query cursor
                        // is still open. An exception part-way stops the loop, and rows already
                        // updated keep status 4.
                        MyApplication.getInstance().getContentResolver().update(OfflineResTable.CONTENT_URI,
                                record.toContentValues(),
                                "resId = ?",
                                        whereArgs);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
        } finally {
            if (isCursorUsable(cursor)) {
                cursor.close();
            }
        }
    }

    /**
     * Deleting the row with this resId before inserting leaves at most one history row per audio,
     * and a replay gets a new _id instead of keeping its old row.
     */
    public static void addAudioRecentPlay(SingleAudioData audio) {
        ContentResolver resolver = MyApplication.getInstance().getContentResolver();

        String[] whereArgs = {audio._id};
        resolver.delete(AudioRecentPlayTable.CONTENT_URI,
                "resId = ?", whereArgs);
        AudioRecentPlayTable record = new AudioRecentPlayTable();
        record.setResId(audio._id);
        record.setAudioData(audio);
        resolver.insert(AudioRecentPlayTable.CONTENT_URI, record.toContentValues());

        // Keep only the newest MAX_RECENT_COUNT entries
        Cursor cursor = resolver.query(AudioRecentPlayTable.CONTENT_URI, null, null, null, null);
        try {
            // Nothing is trimmed while the table holds fewer than MAX_RECENT_COUNT rows.
            if (!isCursorUsable(cursor) || cursor.getCount() < MAX_RECENT_COUNT) {
                return;
            }
            // The sort string carries a LIMIT, so this cursor holds the MAX_RECENT_COUNT rows with
            // the highest _id, largest first.
            Cursor cursorLimit = resolver.query(AudioRecentPlayTable.CONTENT_URI, null, null, null, "_id DESC limit " + MAX_RECENT_COUNT);
            try {
                if (!isCursorUsable(cursorLimit)) {
                    return;
                }

                JlglLog.logDebug(TAG, "count = cursor_limit : %d", cursorLimit.getCount());
                // The last row of that window has the smallest _id still kept. For example, with
                // 51 rows numbered 1 to 51, the window holds 51 down to 2, so id is 2 and the
                // delete below removes only row 1, leaving 50. With exactly 50 rows the smallest
                // id is kept and nothing is deleted.
                cursorLimit.moveToLast();
                int id = cursorLimit.getInt(cursorLimit.getColumnIndexOrThrow("_id"));

                JlglLog.logDebug(TAG, "moveToLast id = %d", id);

                whereArgs = new String[]{id + ""};
                // Rows are ranked by _id, not by a play time, so the trim depends on newer inserts
                // getting larger _id values.
                resolver.delete(AudioRecentPlayTable.CONTENT_URI, "_id < ?", whereArgs);

            } catch (Exception e) {
                // A failed trim is only logged; the insert above has already happened and stays.
                JlglLog.logErrorWithThrowable(TAG, "Error in delete", e);
            } finally {
                if (isCursorUsable(cursorLimit)) {
                    cursorLimit.close();
                }
            }

        } catch (Exception e) {
            JlglLog.logErrorWithThrowable(TAG, "Error in addAudioRecentPlay", e);
        } finally {
            if (isCursorUsable(cursor)) {
                cursor.close();
            }
        }
    }

    /**
     * Follows the same steps as addAudioRecentPlay on VideoRecentPlayTable, but failures of the
     * delete and of the insert are each caught and reported.
     */
    public static void addVideoRecentPlay(SingleVideoData video) {
        ContentResolver resolver = MyApplication.getInstance().getContentResolver();

        String[] whereArgs = {video._id};
        try {
            resolver.delete(VideoRecentPlayTable.CONTENT_URI,
                    "resId = ?", whereArgs);
        } catch (Exception e) {
            // A failed delete is reported to the crash reporter and shown to the user, and the
            // insert still goes ahead, so a duplicate row for this resId is possible in that case.
            CrashReporter.logException(e);
            SystemMsgService.showMessage("\"看\"历史记录添加失败");
        }

        VideoRecentPlayTable record = new VideoRecentPlayTable();
        record.setResId(video._id);
        record.setVideoData(video);
        try {
            // A failed insert is reported the same way, and the trimming below still runs on the
            // rows already present.
            resolver.insert(VideoRecentPlayTable.CONTENT_URI, record.toContentValues());
        } catch (Exception e) {
            CrashReporter.logException(e);
            SystemMsgService.showMessage("\"看\"历史记录添加失败");
        }

        // Keep only the newest MAX_RECENT_COUNT entries
        Cursor cursor = resolver.query(VideoRecentPlayTable.CONTENT_URI, null, null, null, null);
        try {
            // Trimming starts only once the table holds at least MAX_RECENT_COUNT rows.
            if (!isCursorUsable(cursor) || cursor.getCount() < MAX_RECENT_COUNT) {
                return;
            }
            Cursor cursorLimit = resolver.query(VideoRecentPlayTable.CONTENT_URI, null, null, null, "_id DESC limit " + MAX_RECENT_COUNT);
            try {
                if (!isCursorUsable(cursorLimit)) {
                    return;
                }

                JlglLog.logDebug(TAG, "count = cursor_limit : %d", cursorLimit.getCount());
                // The smallest _id in the newest-50 window; every row with a smaller _id is
                // removed, using the same cutoff worked through in addAudioRecentPlay.
                cursorLimit.moveToLast();
                int id = cursorLimit.getInt(cursorLimit.getColumnIndexOrThrow("_id"));

                JlglLog.logDebug(TAG, "moveToLast id = %d", id);

                whereArgs = new String[] {id + ""};
                resolver.delete(VideoRecentPlayTable.CONTENT_URI, "_id < ?", whereArgs);

            } catch (Exception e) {
                JlglLog.logErrorWithThrowable(TAG, "Error in delete", e);
            } finally {
                if (isCursorUsable(cursorLimit)) {
                    cursorLimit.close();
                }
            }

        } catch (Exception e) {
            JlglLog.logErrorWithThrowable(TAG, "Error in addVideoRecentPlay", e);
        } finally {
            if (isCursorUsable(cursor)) {
                cursor.close();
            }
        }
    }

    /**
     * Replaces the UserInfoTable row for this member: deleting by uid first and then inserting
     * keeps at most one row per uid, as long as no other writer inserts the same uid in between.
     */
    public static void saveGroupMember(GroupMemberTemplate member) {
        ContentResolver resolver = MyApplication.getInstance().getContentResolver();

        String[] whereArgs = {member._id};
        resolver.delete(UserInfoTable.CONTENT_URI,
                "uid = ?", whereArgs);
        UserInfoTable item = new UserInfoTable();
        item.setUid(member._id);
        // The whole member object is stored as metadata next to the uid, so later reads depend on
        // what setUserMeta serializes.
        item.setUserMeta(member);
        resolver.insert(UserInfoTable.CONTENT_URI, item.toContentValues());
    }
}
