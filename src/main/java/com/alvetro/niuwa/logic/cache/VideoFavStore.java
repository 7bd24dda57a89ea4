/*
 * Keeps favourited videos in a local table through the content resolver, with each row scoped by a
 * baby id. Writes (bulk replace, insert, delete, upsert) are posted to the inherited worker thread
 * and hold a private lock, and queryVideoList takes the same lock. Single lookups by resource id
 * run on the caller's thread without the lock. toRecord and findByResId read the current baby id
 * from UserManager on the caller's thread, while deleteByResId and upsertAsync read it only when
 * the worker runs them.
 */
package com.alvetro.niuwa.logic.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.logic.db.ResourceDbHelper;
import com.alvetro.niuwa.logic.db.table.VideoFavTable;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.json.AbstractResData;
import com.alvetro.niuwa.logic.network.json.SingleVideoData;
import com.alvetro.niuwa.module.video.presenter.VideoPresenter;

import java.util.ArrayList;
import java.util.Collections;

import junit.framework.Assert;

public class VideoFavStore extends AsyncRecordStore {

    /**
     * The log tag is the table class name, not this store's.
     */
    private static final String TAG = VideoFavTable.class.getSimpleName();
    private static VideoFavStore INSTANCE = new VideoFavStore();
    private byte[] lock = new byte[0];

    private VideoFavStore() {
        super();
    }

    public static VideoFavStore getInstance() {
        synchronized (VideoFavStore.class) {
            if (INSTANCE == null) {
                INSTANCE = new VideoFavStore();
            }
            return INSTANCE;
        }
    }

    /**
     * Queues a full replacement of one baby's favourites. The list is reversed in place on the
     * worker thread, so the caller's list changes too, then turned into rows; the baby's old rows
     * are deleted and the new ones bulk-inserted. Example: passing [A, B, C] inserts C, B, A in
     * that order and leaves the caller holding [C, B, A].
     */
    public void replaceAll(final ArrayList<SingleVideoData> videos, final String babyId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(this);
                synchronized (lock) {
                    ArrayList<ContentValues> list = new ArrayList<ContentValues>();
                    Collections.reverse(videos);
                    for (SingleVideoData data : videos) {
                        VideoFavTable item = new VideoFavTable();
                        item.setResId(data._id);
                        item.setVideoData(data);
                        item.setBabyId(babyId);
                        list.add(item.toContentValues());
                    }
                    try {
                        // When CHANNEL_SELECTION_STATE is true, nothing is deleted or inserted and
                        // the built rows are dropped.
                        if (!VideoPresenter.CHANNEL_SELECTION_STATE.get()) {
                            // 清空之前视频栏目
                            MyApplication.getInstance().getContentResolver().delete(VideoFavTable.CONTENT_URI, "babyId = ?", new String[]{babyId});
                            MyApplication.getInstance().getContentResolver().bulkInsert(VideoFavTable.CONTENT_URI, list.toArray(new ContentValues[0]));
                        }
                    } catch (Exception e) {
                        JlglLog.logError(TAG, e.toString());
                        CrashReporter.logException(e);
                    }
                }
            }
        });
    }

    /**
     * Holds the write lock while reading every row for the current baby id, so a write in progress
     * finishes first. Returns an empty list when there are no rows and null on exception; a throw
     * from query() itself reaches the caller, since the cursor is opened before the try.
     */
    ArrayList<SingleVideoData> queryVideoList() {
        synchronized (lock) {
            final String[] args = new String[]{UserManager.getInstance().getCurrentBabyId()};
            Cursor c = MyApplication.getInstance().getContentResolver()
                    .query(VideoFavTable.CONTENT_URI, null, "babyId = ? ",
                            args, null);
            ArrayList<SingleVideoData> favs = new ArrayList<SingleVideoData>();
            try {
                if (ResourceDbHelper.isCursorUsable(c)) {
                    c.moveToFirst();
                    for (c.moveToFirst(); !c.isAfterLast(); ) {
                        VideoFavTable entity = new VideoFavTable();
                        entity.fromCursor(c);
                        favs.add(entity.getVideoData());
                        c.moveToNext();
                    }
                }
            } catch (Exception e) {
                JlglLog.logDebug(TAG, "Error", e);
                return null;
            } finally {
                if (ResourceDbHelper.isCursorUsable(c)) {
                    c.close();
                }
            }
            return favs;
        }
    }

    /**
     * Builds row values for the current baby; data that is not a SingleVideoData throws
     * ClassCastException.
     */
    private ContentValues toContentValues(AbstractResData data) {
        VideoFavTable item = new VideoFavTable();
        item.setBabyId(UserManager.getInstance().getCurrentBabyId());
        item.setResId(data._id);
        item.setVideoData((SingleVideoData) data);
        return item.toContentValues();
    }

    /**
     * Queues a plain insert of the prepared row with no existing-row check.
     */
    void insertAsync(final VideoFavTable entity) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    handler.removeCallbacks(this);
                    MyApplication.getInstance().getContentResolver().insert(VideoFavTable.CONTENT_URI, entity.toContentValues());
                }
            }
        });
    }

    ;

    /**
     * Deletes the row for this resource and whichever baby id is current when the worker runs.
     */
    void deleteByResId(final String resId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    handler.removeCallbacks(this);
                    String[] args = {resId
                            , UserManager.getInstance().getCurrentBabyId()};
                    MyApplication.getInstance().getContentResolver().delete(VideoFavTable.CONTENT_URI,
                            "resId = ? AND babyId = ?", args);
                }
            }
        });
    }

    ;

    /**
     * Updates the row matching resId and the baby current at run time, inserting when zero rows
     * change; the inserted values keep the entity's own babyId.
     */
    void upsertAsync(final VideoFavTable entity) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    handler.removeCallbacks(this);
                    String[] args = {entity.getResId(),
                            UserManager.getInstance().getCurrentBabyId()
                    };
                    int valid = MyApplication.getInstance().getContentResolver().update(VideoFavTable.CONTENT_URI,
                            entity.toContentValues(),
                            "resId = ? AND babyId = ?", args);
                    if (valid <= 0) {
                        MyApplication.getInstance().getContentResolver().insert(VideoFavTable.CONTENT_URI,
                                entity.toContentValues());
                    }
                }
            }
        });
    }

    ;

    /**
     * Returns the first row for the current baby and this resource, or null when absent or on
     * error. Arguments are ordered like the WHERE clause, baby id first.
     */
    private VideoFavTable findByResId(String resId) {
        Assert.assertNotNull(resId);
        String[] args = new String[]{UserManager.getInstance().getCurrentBabyId(),
                resId};
        Cursor c = null;
        try {
            c = MyApplication.getInstance().getContentResolver()
                    .query(VideoFavTable.CONTENT_URI, null,
                            "babyId = ? AND resId = ?",
                            args, null);
            if (ResourceDbHelper.isCursorUsable(c)) {
                c.moveToFirst();
                for (c.moveToFirst(); !c.isAfterLast(); ) {
                    VideoFavTable data = new VideoFavTable();
                    data.fromCursor(c);
                    return data;
                }
            }
        } catch (Exception e) {
            JlglLog.logErrorWithThrowable(TAG, "Error ", e);
            return null;
        } finally {
            if (ResourceDbHelper.isCursorUsable(c)) {
                c.close();
            }
        }
        return null;
    }

    private VideoFavTable toRecord(AbstractResData data) {
        VideoFavTable item = new VideoFavTable();
        item.setResId(data._id);
        // Other resource types fail here with ClassCastException; the baby id is fixed at call
        // time.
        item.setVideoData((SingleVideoData) data);
        item.setBabyId(UserManager.getInstance().getCurrentBabyId());
        return item;
    }

    /**
     * Queues an insert without checking whether a row already exists.
     */
    public void addToFav(AbstractResData data) {
        Assert.assertNotNull(data);
        JlglLog.logDebug(TAG, "[addToFav] data = %s", data.toString());
        insertAsync(toRecord(data));
    }

    public boolean isFav(String resId) {
        // Runs synchronously, so a just-queued addToFav may not be visible yet.
        return findByResId(resId) != null;
    }

    public void remove(String resId) {
        // Queues the delete without a lookup first, unlike ResourceRecordStore.remove.
        deleteByResId(resId);
    }

    public ArrayList<SingleVideoData> queryAll() {
        // Can return null when the query fails.
        return queryVideoList();
    }

}
