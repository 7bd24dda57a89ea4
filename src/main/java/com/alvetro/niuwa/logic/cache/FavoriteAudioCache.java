/*
 * Keeps the current baby's favorite audio list in the AudioFavTable content provider, and runs a
 * one-time migration of an older file-based record. Reads (loadAll, findRecord) run synchronously
 * on the caller's thread. They filter by the baby id that UserManager reports at call time. Writes
 * are wrapped in runnables posted to the inherited handler and run under the instance lock, so
 * they complete later than the call that queued them. Migration reads the private file "audio",
 * parses its JSON and hands the records to an AudioCache. getStoredRecords exposes that AudioCache
 * separately from the database.
 */
package com.alvetro.niuwa.logic.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.common.util.IoUtils;
import com.alvetro.niuwa.common.util.PreferenceHelper;
import com.alvetro.niuwa.logic.cache2.AudioCache;
import com.alvetro.niuwa.logic.db.ResourceDbHelper;
import com.alvetro.niuwa.logic.db.table.AudioFavTable;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.json.AbstractResData;
import com.alvetro.niuwa.logic.network.json.AudioDataSetsTemplate;
import com.alvetro.niuwa.logic.network.json.SingleAudioData;
import com.alvetro.niuwa.module.audio.presenter.AudioPresenter;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteAudioCache extends AsyncRecordStore {

    private final static String TAG = "a";
    /**
     * Built eagerly; the constructor is private, so callers reach the cache only through
     * getInstance.
     */
    private static FavoriteAudioCache INSTANCE = new FavoriteAudioCache();
    private AudioCache recordStore = new AudioCache();
    /**
     * Taken by loadAll and by every posted write task; findRecord runs its query without it.
     */
    private byte[] lock = new byte[0]; /* 数据库读写锁 */

    private FavoriteAudioCache() {
    }

    public static FavoriteAudioCache getInstance() {
        synchronized (FavoriteAudioCache.class) {
            if (INSTANCE == null) {
                INSTANCE = new FavoriteAudioCache();
            }
            return INSTANCE;
        }
    }

    @Override
    public void stop() {
        super.stop();
    }

    /**
     * Returns every favorite row for the current baby in cursor order. An unusable cursor gives an
     * empty list, while any exception during reading is logged and yields null, so callers such as
     * getAllFavorites must handle both outcomes.
     */
    ArrayList<SingleAudioData> loadAll() {
        synchronized (lock) {
            final String where = "babyId = ? ";
            final String[] params = {UserManager.getInstance().getCurrentBabyId()};
            Cursor cc = MyApplication.getInstance().getContentResolver().query(AudioFavTable.CONTENT_URI, null,
                    where, params, null);
            ArrayList<SingleAudioData> lis = new ArrayList<>();
            try {
                if (ResourceDbHelper.isCursorUsable(cc)) {
                    cc.moveToFirst();
                    cc.moveToFirst();
                    while (!cc.isAfterLast()) {
                        AudioFavTable tab = new AudioFavTable();
                        tab.fromCursor(cc);
                        lis.add(tab.getAudioData());
                        cc.moveToNext();
                    }
                }
            } catch (Exception e) {
                JlglLog.logDebug(TAG, "Error", e);
                return null;
            } finally {
                if (ResourceDbHelper.isCursorUsable(cc)) {
                    cc.close();
                }
            }
            return lis;
        }
    }

    /**
     * Queues a plain insert of the prepared row without checking for an existing one. The row
     * keeps the babyId that toRecord set when it was built.
     */
    void insertRow(final AudioFavTable table) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    // Drops any still-queued post of this same runnable object; each call builds a
                    // new runnable, so other queued writes are left alone.
                    handler.removeCallbacks(this);
                    MyApplication.getInstance().getContentResolver().insert(AudioFavTable.CONTENT_URI,
                            table.toContentValues());
                }
            }
        });
    }

    /**
     * The baby id is read inside run, so the delete is scoped to the baby that is current when the
     * task executes, not when it was posted.
     */
    void removeByResId(final String resId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    handler.removeCallbacks(this);
                    /* 必须加babyId限制 */
                    final String where = "resId = ? AND babyId = ?";
                    final String[] params = {
                            resId,
                            UserManager.getInstance().getCurrentBabyId()
                    };
                    MyApplication.getInstance().getContentResolver().delete(AudioFavTable.CONTENT_URI, where, params);
                }
            }
        });
    }

    /**
     * Acts as an upsert for the current baby, which is again read when the task runs.
     */
    void updateRow(final AudioFavTable table) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    handler.removeCallbacks(this);
                    /* 必须加babyId限制 */
                    final String where = "resId = ? AND babyId = ?";
                    final String[] params = {
                            table.getResId(),
                            UserManager.getInstance().getCurrentBabyId()
                    };
                    int rets = MyApplication.getInstance().getContentResolver().update(AudioFavTable.CONTENT_URI,
                            table.toContentValues(), where, params);
                    // When no row for this resId and baby was changed, the row is inserted
                    // instead; a first-time favorite gives an update count of 0 and one insert,
                    // while an existing one gives 1 and no insert.
                    if (rets <= 0) {
                        MyApplication.getInstance().getContentResolver().insert(AudioFavTable.CONTENT_URI,
                                table.toContentValues());
                    }
                }
            }
        });
    }

    /**
     * Only the first matching row is used. A null resId fails the assertion, and a query error is
     * logged and treated like no match, so the method returns null.
     */
    private AudioFavTable findRecord(String resId) {
        AudioFavTable ret = null;
        Assert.assertNotNull(resId);
        final String where = "babyId = ? AND resId = ?";
        final String[] params = {
                UserManager.getInstance().getCurrentBabyId(),
                resId
        };
        Cursor cc = null;
        try {
            cc = MyApplication.getInstance().getContentResolver().query(AudioFavTable.CONTENT_URI,
                    null, where, params, null);
            if (ResourceDbHelper.isCursorUsable(cc)) {
                cc.moveToFirst();
                cc.moveToFirst();
                if (!cc.isAfterLast()) {
                    AudioFavTable table = new AudioFavTable();
                    table.fromCursor(cc);
                    ret = table;
                }
            }
        } catch (Exception e) {
            JlglLog.logErrorWithThrowable(TAG, "Error ", e);
        } finally {
            if (ResourceDbHelper.isCursorUsable(cc)) {
                cc.close();
            }
        }
        return ret;
    }

    /**
     * data must really be a SingleAudioData, or the cast throws ClassCastException; the baby id is
     * fixed when the record is built.
     */
    private AudioFavTable toRecord(AbstractResData data) {
        AudioFavTable table = new AudioFavTable();
        table.setResId(data._id);
        table.setAudioData((SingleAudioData) data);
        table.setBabyId(UserManager.getInstance().getCurrentBabyId());
        return table;
    }

    public void addToFav(AbstractResData data) {
        Assert.assertNotNull(data);
        JlglLog.logDebug(TAG, "[addToFav] data = %s", data.toString());
        insertRow(toRecord(data));
    }

    /**
     * Replaces all favorites of the given baby with audioList. The rows are built first, then that
     * baby's rows are deleted and the new ones bulk-inserted. If
     * AudioPresenter.CHANNEL_SELECTION_STATE reads true when the task runs, the database is left
     * unchanged.
     */
    public void replaceAll(final ArrayList<SingleAudioData> audioList, final String mBabyId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    handler.removeCallbacks(this);
                    ArrayList<ContentValues> list = new ArrayList<>();
                    // Reverses the caller's list in place, so rows are built last-to-first: for
                    // [A, B, C] the insert order is C, B, A, and the caller afterwards sees the
                    // reversed list as well.
                    Collections.reverse(audioList);
                    for (SingleAudioData data : audioList) {
                        AudioFavTable record = new AudioFavTable();
                        record.setResId(data._id);
                        record.setAudioData(data);
                        record.setBabyId(mBabyId);
                        list.add(record.toContentValues());
                    }
                    if (!AudioPresenter.CHANNEL_SELECTION_STATE.get()) {
                        // The delete is limited to mBabyId, so rows for other babies are kept.
                        MyApplication.getInstance().getContentResolver().delete(AudioFavTable.CONTENT_URI,
                                "babyId = ?", new String[]{mBabyId});
                        MyApplication.getInstance().getContentResolver().bulkInsert(AudioFavTable.CONTENT_URI, list.toArray(new ContentValues[0]));
                    }
                }
            }
        });
    }

    /**
     * Migration starts only while the MIGRATION preference is false or absent, since the lookup
     * defaults to false.
     */
    public void loadMigrationData() {
        JlglLog.logVerbose(TAG, "[loadMigrationData]");
        if (!PreferenceHelper.getBoolean("MIGRATION", false)) {
            /* 还没做过数据迁移, 开始做 */
            startMigration();
        }
    }

    private void startMigration() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(this);
                readRecordFile();
            }
        });
    }

    /**
     * Runs a synchronous query on the caller's thread; a failed query reports false.
     */
    public boolean isFavorite(String resId) {
        return findRecord(resId) != null;
    }

    public void removeFavorite(String resId) {
        removeByResId(resId);
    }

    public ArrayList<SingleAudioData> getAllFavorites() {
        return loadAll();
    }

    /**
     * Returns what migration placed in recordStore, not the favorites stored in the database.
     */
    public ArrayList<SingleAudioData> getStoredRecords() {
        return recordStore.getAudioList();
    }

    /**
     * Reads the whole private file "audio" in BUFFER_SIZE chunks and decodes it with the platform
     * default charset. A missing file or a read error is only logged as a warning, and an empty
     * file skips parsing.
     */
    private void readRecordFile() {
        JlglLog.logVerbose(TAG, "[readRecord]");
        FileInputStream fis = null;
        ByteArrayOutputStream bao = null;
        try {
            fis = MyApplication.getInstance().openFileInput("audio");
            byte[] b = new byte[BUFFER_SIZE];
            int length = -1;
            bao = new ByteArrayOutputStream();
            while ((length = fis.read(b)) != -1) {
                bao.write(b, 0, length);
            }
            if (bao != null) {
                String audioRecord = bao.toString();
                JlglLog.logDebug(TAG, "audioRecord = %s", audioRecord);
                if (!TextUtils.isEmpty(audioRecord)) {
                    parseRecord(audioRecord);
                }
                JlglLog.logVerbose(TAG, "[readRecord complete]");
            }
        } catch (FileNotFoundException e) {
            JlglLog.logWarnWithThrowable(TAG, "FileNotFoundException", e);
        } catch (IOException e) {
            JlglLog.logWarnWithThrowable(TAG, "IOException", e);
        } finally {
            IoUtils.closeQuietly(fis);
            IoUtils.closeQuietly(bao);
        }

    }

    /**
     * Expects a JSON object in which every value is an array of audio items. A key whose value is
     * not an array throws JSONException, which ends the loop and is logged.
     */
    private void parseRecord(String audioString) {
        JSONObject js = null;
        try {
            js = new JSONObject(audioString);
            Iterator<String> it = js.keys();
            while (it.hasNext()) {
                String keys = it.next();
                JSONArray ja = js.getJSONArray(keys);
                JlglLog.logDebug(TAG, " ja = %s", ja.toString());
                // Wraps the array as {data:[...]} so JsonUtil can map it onto
                // AudioDataSetsTemplate's data field.
                String jsonString = "{data:" + ja.toString() + "}";
                final AudioDataSetsTemplate audioDataSet = JsonUtil.fromJson(jsonString, AudioDataSetsTemplate.class);
                if (audioDataSet != null) {
                    ArrayList<AudioFavTable> recordList = new ArrayList<>();
                    for (SingleAudioData data : audioDataSet.data) {
                        AudioFavTable record = new AudioFavTable();
                        record.setAudioData(data);
                        record.setResId(data._id);
                        recordList.add(record);
                    }
                    // Called once per key with only that key's records; these records carry no
                    // babyId.
                    recordStore.setItems(recordList);
                }
            }
        } catch (JSONException e) {
            JlglLog.logErrorWithThrowable(TAG, "Error occured.", e);
        }
    }

}
