/*
 * Maps PlayRecord entities to the two-column PLAY_RECORD table through greenDAO's AbstractDao,
 * keyed by a required text course id. bindValues writes the entity into statement slots 1 and 2
 * and readEntity reads the same columns back from a cursor offset. The key comes from the entity
 * itself, so the SQLite row id plays no part.
 */
package com.alvetro.niuwa.logic.db.daometa;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

/** 
 * DAO for table "PLAY_RECORD".
*/
public class PlayRecordDao extends org.greenrobot.greendao.AbstractDao<PlayRecord, String> {

    public static final String TABLENAME = "PLAY_RECORD";

    /**
     * Properties of entity PlayRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key and matches bind slot 1 and cursor offset +0; progress is
         * ordinal 1.
         */
        public final static org.greenrobot.greendao.Property courseId = new org.greenrobot.greendao.Property(0, String.class, "COURSE_ID", true, "COURSE__ID");
        public final static org.greenrobot.greendao.Property progress = new org.greenrobot.greendao.Property(1, String.class, "PROGRESS", false, "PROGRESS");
    }


    public PlayRecordDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }
    
    public PlayRecordDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PLAY_RECORD\" (" +
                "\"COURSE__ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: courseId
                "\"PROGRESS\" TEXT);"); // 1: progress
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PLAY_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, PlayRecord entity) {
        // Clearing first makes a null progress leave slot 2 unbound (SQL NULL) rather than reuse
        // the previous entity's value.
        stmt.clearBindings();
 
        // The entity's play id is the key stored in COURSE__ID, bound with no null check since the
        // column is NOT NULL.
        stmt.bindString(1, entity.getPlayId());
 
        // The entity's play data is what is stored in the PROGRESS column.
        String progress = entity.getPlayData();
        if (progress != null) {
            stmt.bindString(2, progress);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PlayRecord entity) {
        stmt.clearBindings();
 
        stmt.bindString(1, entity.getPlayId());
 
        String progress = entity.getPlayData();
        if (progress != null) {
            stmt.bindString(2, progress);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first of this table's columns, at the given offset.
        return cursor.getString(offset + 0);
    }    

    @Override
    public PlayRecord readEntity(Cursor cursor, int offset) {
        PlayRecord entity = new PlayRecord(
            cursor.getString(offset + 0), // courseId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // progress
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PlayRecord entity, int offset) {
        entity.setPlayId(cursor.getString(offset + 0));
        entity.setPlayData(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    @Override
    protected final String updateKeyAfterInsert(PlayRecord entity, long rowId) {
        // The row id is ignored; the key is already on the entity.
        return entity.getPlayId();
    }
    
    @Override
    public String getKey(PlayRecord entity) {
        if(entity != null) {
            return entity.getPlayId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PlayRecord entity) {
        // The key is a required column, so this check is rejected with an exception instead of
        // answered.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
