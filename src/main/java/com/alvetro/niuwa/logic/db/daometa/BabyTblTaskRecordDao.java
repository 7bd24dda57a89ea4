/*
 * Maps BabyTblTaskRecord entities to BABY_TBL_TASK_RECORD rows, keyed by an auto-incremented
 * integer. The entity fields taskName, taskType, taskStatus and taskDetail are stored, in that
 * order, in the columns BID, LID, KEY and VALUE, both when binding and when reading. An entity may
 * be inserted with a null id. SQLite then assigns the row ID, updateKeyAfterInsert copies it into
 * the entity, and from then on hasKey reports true.
 */
package com.alvetro.niuwa.logic.db.daometa;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "BABY_TBL_TASK_RECORD".
*/
public class BabyTblTaskRecordDao extends AbstractDao<BabyTblTaskRecord, Long> {

    public static final String TABLENAME = "BABY_TBL_TASK_RECORD";

    /**
     * Properties of entity BabyTblTaskRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * TASK_RECORD_ID is declared INTEGER PRIMARY KEY, which in SQLite makes it the row ID
         * itself.
         */
        public final static Property id = new Property(0, Long.class, "task_record_id", true, "TASK_RECORD_ID");
        /**
         * The property names follow the columns, not the entity getters. A QueryBuilder condition
         * on bid filters taskName, on lid taskType, on key taskStatus, and on value taskDetail.
         */
        public final static Property bid = new Property(1, String.class, "bid", false, "BID");
        public final static Property lid = new Property(2, String.class, "lid", false, "LID");
        public final static Property key = new Property(3, String.class, "key", false, "KEY");
        public final static Property value = new Property(4, String.class, "value", false, "VALUE");
    }


    public BabyTblTaskRecordDao(DaoConfig config) {
        super(config);
    }
    
    public BabyTblTaskRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT stops SQLite from reusing the row ID of a deleted row, so IDs only grow.
        db.execSQL("CREATE TABLE " + constraint + "\"BABY_TBL_TASK_RECORD\" (" +
                "\"TASK_RECORD_ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"BID\" TEXT," + // 1: bid
                "\"LID\" TEXT," + // 2: lid
                "\"KEY\" TEXT," + // 3: key
                "\"VALUE\" TEXT);"); // 4: value
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BABY_TBL_TASK_RECORD\"";
        db.execSQL(sql);
    }

    /**
     * @inheritDoc
     */
    @Override
    protected final void bindValues( SQLiteStatement stmt, BabyTblTaskRecord entity) {
        // Clearing first lets any skipped slot below bind as NULL on this reused statement.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, so SQLite assigns the next row ID on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // The local names follow the column, not the getter: taskName is written to BID.
        String bid = entity.getTaskName();
        if (bid != null) {
            stmt.bindString(2, bid);
        }
 
        String lid = entity.getTaskType();
        if (lid != null) {
            stmt.bindString(3, lid);
        }
 
        String key = entity.getTaskStatus();
        if (key != null) {
            stmt.bindString(4, key);
        }
 
        String value = entity.getTaskDetail();
        if (value != null) {
            stmt.bindString(5, value);
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, BabyTblTaskRecord entity) {
        // Mirrors the SQLiteStatement overload slot for slot; both must change together.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String bid = entity.getTaskName();
        if (bid != null) {
            stmt.bindString(2, bid);
        }
 
        String lid = entity.getTaskType();
        if (lid != null) {
            stmt.bindString(3, lid);
        }
 
        String key = entity.getTaskStatus();
        if (key != null) {
            stmt.bindString(4, key);
        }
 
        String value = entity.getTaskDetail();
        if (value != null) {
            stmt.bindString(5, value);
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Unlike the text-keyed tables, the key is read with an isNull check and may come back
        // null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    /**
     * @inheritDoc
     */
    @Override
    public BabyTblTaskRecord readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the column order: id, then taskName, taskType, taskStatus
        // and taskDetail.
        BabyTblTaskRecord entity = new BabyTblTaskRecord(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // bid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // lid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // key
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // value
        );
        return entity;
    }
     
    /** @inheritDoc */
    @Override
    public void readEntity(Cursor cursor, BabyTblTaskRecord entity, int offset) {
        // Fills an existing instance in place, with the same column-to-setter pairing as the
        // constructor above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTaskName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTaskType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTaskStatus(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTaskDetail(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritDoc */
    @Override
    protected final Long updateKeyAfterInsert(BabyTblTaskRecord entity, long rowId) {
        // The row ID that SQLite returned becomes both the entity's id and the key. For example,
        // the first insert into a never-used table gives id 1.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritDoc */
    @Override
    public Long getKey(BabyTblTaskRecord entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    } 

    /** @inheritDoc */
    @Override
	public boolean hasKey(BabyTblTaskRecord entity) {
        // True only once an id is set, either by the caller or by insert.
        return entity.getId() != null;
    }

    @Override
	protected final boolean isEntityUpdateable() {
        return true;
    }
}
