/*
 * Keeps a local table of offline resources through the app content resolver: each row holds a
 * resource id, the resource object, a type code and a download status. Reads (the list queries and
 * lookups by id) run on the caller's thread and return null when the query throws. Inserts,
 * deletes and upserts are posted to the inherited worker thread and each holds a private lock.
 * Public methods such as saveOrUpdate and updateDownloadStatus look a row up synchronously and
 * then queue the write, so a read issued straight after a write may not see it yet.
 */
package com.alvetro.niuwa.logic.cache;

import android.database.Cursor;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.logic.db.ResourceDbHelper;
import com.alvetro.niuwa.logic.db.table.OfflineResTable;
import com.alvetro.niuwa.logic.network.json.AbstractResData;
import com.alvetro.niuwa.logic.network.json.SingleAudioData;
import com.alvetro.niuwa.logic.network.json.SingleVideoData;

import java.util.ArrayList;

import junit.framework.Assert;

public class ResourceRecordStore extends AsyncRecordStore {

    private static final String TAG = ResourceRecordStore.class.getSimpleName();
    private static ResourceRecordStore INSTANCE = new ResourceRecordStore();
    /**
     * Zero-length array used only as a monitor; each queued write in this class holds it.
     */
    private byte[] lock = new byte[0];


    private ResourceRecordStore() {
        super();
    }

    /**
     * The static initializer already builds INSTANCE, so the null branch only runs if that field
     * has been cleared; the class lock keeps two callers from building two stores then.
     */
    public static ResourceRecordStore getInstance() {
        synchronized (ResourceRecordStore.class){
            if (INSTANCE == null) {
                INSTANCE = new ResourceRecordStore();
            }
            return INSTANCE;
        }
    }

    /**
     * Returns rows of type 20481 whose download_status is 3, casting each stored resource to
     * SingleAudioData. The result is an empty list when nothing matches and null when the query or
     * a cast throws.
     */
    ArrayList<SingleAudioData> queryAudioList(){
        String[] args = new String[]{"20481", "3"};
        Cursor c = null;
        ArrayList<SingleAudioData> result = new ArrayList<SingleAudioData>();
        try {
            c = MyApplication.getInstance().getContentResolver()
                    .query(OfflineResTable.CONTENT_URI, null, "type = ? AND download_status == ?", args, null);
            if (ResourceDbHelper.isCursorUsable(c)) {
                c.moveToFirst();
                // Each pass reads the current row into a fresh OfflineResTable, then advances; the
                // loop ends once the cursor passes the last row.
                for (c.moveToFirst(); !c.isAfterLast(); ) {
                    OfflineResTable data = new OfflineResTable();
                    data.fromCursor(c);
                    result.add((SingleAudioData) data.getResource());
                    c.moveToNext();
                }
            }

        } catch (Exception e) {
            JlglLog.logErrorWithThrowable(TAG, "Error.", e);
            return null;
        } finally {
            if (ResourceDbHelper.isCursorUsable(c)) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Returns every row of type 20481 as full table records, in ascending _id order. The cursor is
     * opened before the try, so an exception from query() itself reaches the caller instead of
     * giving null.
     */
    ArrayList<OfflineResTable> queryAll() {
        String[] args = new String[]{"20481"};
        Cursor c = MyApplication.getInstance().getContentResolver().query(OfflineResTable.CONTENT_URI, null, "type = ?", args, "_id ASC");
        ArrayList<OfflineResTable> result = new ArrayList<OfflineResTable>();
        try {
            if (ResourceDbHelper.isCursorUsable(c)) {
                c.moveToFirst();
                for (c.moveToFirst(); !c.isAfterLast(); ) {
                    OfflineResTable data = new OfflineResTable();
                    data.fromCursor(c);
                    result.add(data);
                    c.moveToNext();
                }
            }
        } catch (Exception e) {
            JlglLog.logErrorWithThrowable(TAG, "Error.", e);
            return null;
        } finally {
            if (ResourceDbHelper.isCursorUsable(c)) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Returns rows of type 20482 whose download_status is anything but 0, cast to SingleVideoData.
     * The result is an empty list when none match and null on any exception.
     */
    ArrayList<SingleVideoData> queryVideoList(){
        String[] args = new String[]{"20482"
                , "0"};

        Cursor c = null;
        ArrayList<SingleVideoData> result = new ArrayList<SingleVideoData>();
        try {
            c = MyApplication.getInstance().getContentResolver()
                    .query(OfflineResTable.CONTENT_URI, null, "type = ? AND download_status <> ?", args, null);
            if (ResourceDbHelper.isCursorUsable(c)) {
                c.moveToFirst();
                for (c.moveToFirst(); !c.isAfterLast(); ) {
                    OfflineResTable data = new OfflineResTable();
                    data.fromCursor(c);
                    result.add((SingleVideoData) data.getResource());
                    c.moveToNext();
                }
            }

        } catch (Exception e) {
            JlglLog.logErrorWithThrowable(TAG, "Error.", e);
            return null;
        } finally {
            if (ResourceDbHelper.isCursorUsable(c)) {
                c.close();
            }
        }
        return result;

    }

    /**
     * Copies the id and download status from the data. The type is 20481 for SingleAudioData and
     * 20482 for SingleVideoData, and stays unset for any other subclass.
     */
    private OfflineResTable toRecord(AbstractResData data) {
        OfflineResTable item = new OfflineResTable();
        item.setResId(data._id);
        item.setResource(data);
        item.setDownloadStatus(data.downloadStatus);
        if (data instanceof SingleAudioData) {
            item.setType(20481);
        } else if (data instanceof SingleVideoData) {
            item.setType(20482);
        }
        return item;
    }

    /**
     * Queues a plain insert; nothing here checks for an existing row with the same resId, whereas
     * saveOrUpdate looks one up first.
     */
    void insertAsync(final OfflineResTable entity) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    // Removes any further queued posts of this same Runnable before writing.
                    handler.removeCallbacks(this);
                    MyApplication.getInstance().getContentResolver().insert(OfflineResTable.CONTENT_URI, entity.toContentValues());
                }
            }
        });
    };

    /**
     * Queues removal of every row whose resId equals the record's id.
     */
    void deleteAsync(final OfflineResTable entity) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    handler.removeCallbacks(this);
                    String[] args = {entity.getResId()};
                    MyApplication.getInstance().getContentResolver().delete(OfflineResTable.CONTENT_URI,
                            "resId = ? ", args);
                }
            }
        });
    };

    /**
     * Returns the first row whose resId matches, or null when there is none or the query throws. A
     * null id fails the JUnit assertion with AssertionFailedError.
     */
    private OfflineResTable findByResId(String resId) {
        Assert.assertNotNull(resId);
        String[] args = new String[]{resId};
        Cursor c = null;
        try {
            c = MyApplication.getInstance().getContentResolver()
                    .query(OfflineResTable.CONTENT_URI, null, "resId = ?", args, null);
            if (ResourceDbHelper.isCursorUsable(c)) {
                c.moveToFirst();
                // The body returns on its first pass, so only the first matching row is read.
                for (c.moveToFirst(); !c.isAfterLast(); ) {
                    OfflineResTable data = new OfflineResTable();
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

    /**
     * Queued update-then-insert: rows matching resId get the record's values, and a new row is
     * inserted only when the update changes zero rows. For example, an id with no row makes update
     * return 0, so insert runs once.
     */
    void upsertAsync(final OfflineResTable entity) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    handler.removeCallbacks(this);
                    String[] args = {entity.getResId()};
                    int valid = MyApplication.getInstance().getContentResolver().update(OfflineResTable.CONTENT_URI,
                            entity.toContentValues(),
                            "resId = ? ", args);
                    if (valid <= 0) {
                        MyApplication.getInstance().getContentResolver().insert(OfflineResTable.CONTENT_URI,
                                entity.toContentValues());
                    }
                }
            }
        });
    };

    /**
     * Asserts non-null data, then queues an insert of the record built by toRecord.
     */
    public void addToFav(AbstractResData data) {
        Assert.assertNotNull(data);
        JlglLog.logDebug(TAG, "[addToFav] data = %s", data.toString());
        insertAsync(toRecord(data));
    }

    public AbstractResData getById(String resId) {
        OfflineResTable record = findByResId(resId);
        // Null when no row exists for the id.
        return record == null ? null : record.getResource();
    }

    /**
     * Looks the id up on the caller's thread. A missing row leads to a queued insert through
     * addToFav; an existing one leads to a queued status change through updateDownloadStatus.
     */
    public void saveOrUpdate(AbstractResData resource) {
        Assert.assertNotNull(resource);
        OfflineResTable record = findByResId(resource._id);
        if (record == null) {
            addToFav(resource);
        } else {
            updateDownloadStatus(resource._id, resource.downloadStatus);
        }
    }

    /**
     * Sets the status on both the record and the resource object it holds, so the stored resource
     * and the download_status column agree, then queues an upsert. Returns the changed record, or
     * null with no write when the id has no row.
     */
    public OfflineResTable updateDownloadStatus(String resId, int downloadStatus) {
        OfflineResTable record = findByResId(resId);
        if (record != null) {
            record.setDownloadStatus(downloadStatus);
            record.getResource().downloadStatus = downloadStatus;
            upsertAsync(record);
        }
        return record;
    }

    public int getDownloadStatus(String resId) {
        OfflineResTable record = findByResId(resId);
        if (record == null) {
            // A missing row reads as status 0.
            return 0;
        }
        return record.getDownloadStatus();
    }

    public boolean isFav(String resId) {
        // A missing row and a row with status 0 both give false.
        return getDownloadStatus(resId) != 0;
    }

    /**
     * True when no row exists or the status is 0 or 4; statuses 1, 2 and 3 and any other value
     * give false.
     */
    public boolean canDownload(String resId) {
        OfflineResTable item = findByResId(resId);
        if (item == null) {
            return true;
        }
        switch (item.getDownloadStatus()) {
            case 0:
            case 4:
                return true;
            case 1:
            case 2:
            case 3:
                return false;
            default:
                return false;
        }
    }

    /**
     * Queues a delete only when a row for the id is found.
     */
    public void remove(String resId) {
        OfflineResTable entity = findByResId(resId);
        if (entity != null) {
            deleteAsync(entity);
        }
    }

    public ArrayList<SingleAudioData> loadAudioList() {
        return queryAudioList();
    }

    public ArrayList<OfflineResTable> loadAll() {
        return queryAll();
    }

    public ArrayList<SingleVideoData> loadVideoList() {
        return queryVideoList();
    }

    @Override
    public void stop() {
        // HandlerThread.quit() drops writes still queued, and later posts are not run.
        super.stop();
    }
}
