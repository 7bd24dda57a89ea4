/*
 * Maps BabyNativeGameSubRecord entities to the BABY_NATIVE_GAME_SUB_RECORD table, whose RECORD__ID
 * column links each sub record to a row of BABY_NATIVE_GAME_RECORD. Alongside the positional bind
 * and read methods for its three columns, it offers queryByRecordId, which compiles one query and
 * reuses it on every call. It also offers deep loads: getSelectSql builds a LEFT JOIN select, and
 * loadCurrentDeep splits each joined row into the sub record and its parent record. The deep
 * methods read daoSession, so they need a DAO built with the session constructor.
 */
package com.alvetro.niuwa.logic.db.daometa;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "BABY_NATIVE_GAME_SUB_RECORD".
*/
public class BabyNativeGameSubRecordDao extends AbstractDao<BabyNativeGameSubRecord, String> {

    public static final String TABLENAME = "BABY_NATIVE_GAME_SUB_RECORD";

    /**
     * Properties of entity BabyNativeGameSubRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property SubRecordId = new Property(0, String.class, "sub_record_id", true, "SUB_RECORD_ID");
        public final static Property Value = new Property(1, String.class, "value", false, "VALUE");
        /**
         * RECORD__ID carries the same column name as the parent table's key, and the join in
         * getSelectSql compares the two.
         */
        public final static Property RecordId = new Property(2, String.class, "RECORD_ID", false, "RECORD__ID");
    }

    /**
     * Built lazily on the first queryByRecordId call and then shared by all later calls.
     */
    private org.greenrobot.greendao.query.Query<BabyNativeGameSubRecord> recordIdQuery;

    private DaoSession daoSession;

    public BabyNativeGameSubRecordDao(DaoConfig config) {
        super(config);
    }
    
    public BabyNativeGameSubRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The DDL declares no foreign key on RECORD__ID, so a sub record may reference a record id
        // that has no row; the LEFT JOIN then returns NULL parent columns for it.
        db.execSQL("CREATE TABLE " + constraint + "\"BABY_NATIVE_GAME_SUB_RECORD\" (" + //
                "\"SUB_RECORD_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: subRecordId
                "\"VALUE\" TEXT," + // 1: value
                "\"RECORD__ID\" TEXT);"); // 2: recordId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BABY_NATIVE_GAME_SUB_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BabyNativeGameSubRecord entity) {
        // Resets all parameters to NULL first, so skipped null fields do not keep the previous
        // entity's values.
        stmt.clearBindings();
        stmt.bindString(1, entity.getId());
 
        // The value goes to parameter 2 and the record id to parameter 3, matching cursor indexes
        // offset+1 and offset+2 in readEntity.
        String value = entity.getName();
        if (value != null) {
            stmt.bindString(2, value);
        }
 
        String recordId = entity.getRecordId();
        if (recordId != null) {
            stmt.bindString(3, recordId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BabyNativeGameSubRecord entity) {
        // Same positions as the DatabaseStatement overload; keep the two in step.
        stmt.clearBindings();
        stmt.bindString(1, entity.getId());
 
        String value = entity.getName();
        if (value != null) {
            stmt.bindString(2, value);
        }
 
        String recordId = entity.getRecordId();
        if (recordId != null) {
            stmt.bindString(3, recordId);
        }
    }

    @Override
    protected final void attachEntity(BabyNativeGameSubRecord entity) {
        super.attachEntity(entity);
        entity.attachSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of the block starting at offset.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BabyNativeGameSubRecord readEntity(Cursor cursor, int offset) {
        // NULL columns become Java null; the key column is read directly because it is NOT NULL.
        BabyNativeGameSubRecord entity = new BabyNativeGameSubRecord( //
            cursor.getString(offset + 0), // subRecordId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // value
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // recordId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BabyNativeGameSubRecord entity, int offset) {
        entity.setId(cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRecordId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(BabyNativeGameSubRecord entity, long rowId) {
        // The rowId is ignored because the text id is set before insert and returned unchanged.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(BabyNativeGameSubRecord entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BabyNativeGameSubRecord entity) {
        // Throws on every call.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Queries the sub records belonging to the given record id. */
    public List<BabyNativeGameSubRecord> queryByRecordId(String recordId) {
        // The lock covers only the one-time build, so two threads cannot both build and overwrite
        // recordIdQuery.
        synchronized (this) {
            if (recordIdQuery == null) {
                org.greenrobot.greendao.query.QueryBuilder<BabyNativeGameSubRecord> queryBuilder = queryBuilder();
                // The null here is a placeholder for parameter 0, which setParameter fills on each
                // call.
                queryBuilder.where(Properties.RecordId.eq(null));
                recordIdQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns an instance owned by this thread, so setting its parameter does
        // not disturb a concurrent call on another thread.
        org.greenrobot.greendao.query.Query<BabyNativeGameSubRecord> query = recordIdQuery.forCurrentThread();
        query.setParameter(0, recordId);
        return query.list();
    }

    /**
     * Caches the joined select SQL. It is built without a lock, but any concurrent builds produce
     * the same string.
     */
    private String selectDeep;

    protected String getSelectSql() {
        if (selectDeep == null) {
            // The result has the shape "SELECT T columns, T0 columns FROM ... LEFT JOIN ... ",
            // with sub record columns first.
            StringBuilder builder = new StringBuilder("SELECT ");
            org.greenrobot.greendao.internal.SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            org.greenrobot.greendao.internal.SqlUtils.appendColumns(builder, "T0", daoSession.getBabyNativeGameRecordDao().getAllColumns());
            builder.append(" FROM BABY_NATIVE_GAME_SUB_RECORD T");
            builder.append(" LEFT JOIN BABY_NATIVE_GAME_RECORD T0 ON T.\"RECORD__ID\"=T0.\"RECORD__ID\"");
            // The trailing space lets callers append "WHERE ..." directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected BabyNativeGameSubRecord loadCurrentDeep(Cursor cursor, boolean lock) {
        // Reads the sub record from the first block of columns, starting at index 0.
        BabyNativeGameSubRecord entity = loadCurrent(cursor, 0, lock);
        
        // The sub record has three columns, so the parent record's columns start at index 3 and
        // run to 12.
        int offset = getAllColumns().length;
        BabyNativeGameRecord babyNativeGameRecord = loadCurrentOther(daoSession.getBabyNativeGameRecordDao(), cursor, offset);
        entity.setRecord(babyNativeGameRecord);

        return entity;    
    }
    
    public BabyNativeGameSubRecord loadDeep(Long key) {
        // Fails if the entity has more than one primary key column.
        assertSinglePk();
        // A null key returns null without running any query.
        if (key == null) {
            return null;
        }
    
        StringBuilder builder = new StringBuilder(getSelectSql());
        builder.append("WHERE ");
        // Appends an equality test with a ? placeholder for each primary key column, qualified by
        // alias T.
        org.greenrobot.greendao.internal.SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null, and more than one row throws with the row count. Only a single
            // row reaches loadCurrentDeep, which locks the identity scope itself.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the throw and the early null return.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new BabyNativeGameSubRecord objects. */
    public List<BabyNativeGameSubRecord> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<BabyNativeGameSubRecord> list = new ArrayList<BabyNativeGameSubRecord>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole loop, with room reserved for count
            // entries. loadCurrentDeep is therefore called with lock false.
            if (identityScope != null) { identityScope.lock(); identityScope.reserveRoom(count); }
            boolean moveToNext;
            do {
                try {
                    list.add(loadCurrentDeep(cursor, false));
                    moveToNext = cursor.moveToNext();
                } catch (Throwable e) {
                	// Unlocks before rethrowing, so a failing row does not leave the scope locked
                	// for other callers.
                	if (identityScope != null) {
        				identityScope.unlock();
        			}
        			throw e;
                }
            } while (moveToNext);
            // For an empty cursor the scope is never locked, and the empty list is returned.
            if (identityScope != null) { identityScope.unlock(); }
        }
        return list;
    }
    
    protected List<BabyNativeGameSubRecord> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            // loadAllDeepFromCursor leaves the cursor open. This wrapper closes it even when
            // reading fails.
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<BabyNativeGameSubRecord> queryDeep(String where, String... selectionArg) {
        // The where text is appended right after the select's trailing space, so it must start
        // with WHERE (or ORDER BY and the like). It may use the aliases T and T0, and selectionArg
        // fills its ? placeholders in order.
        Cursor cursor = db.rawQuery(getSelectSql() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
