/*
 * Maps PreviewRecord entities to the PREVIEW_RECORD table through greenDAO's AbstractDao, keyed by
 * an autoincrement integer instead of text. A new entity can have a null id: bindValues then
 * leaves slot 1 unbound, SQLite assigns the next row id, and updateKeyAfterInsert writes it back
 * into the entity. The boolean column is stored as 1 or 0 and read back as nonzero for true, with
 * NULL kept as null in both directions.
 */
package com.alvetro.niuwa.logic.db.daometa;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

/** 
 * DAO for table "PREVIEW_RECORD".
*/
public class PreviewRecordDao extends org.greenrobot.greendao.AbstractDao<PreviewRecord, Long> {

    public static final String TABLENAME = "PREVIEW_RECORD";

    /**
     * Properties of entity PreviewRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The Long key is ordinal 0; the other three properties follow at ordinals 1 to 3,
         * matching bind slots 2 to 4.
         */
        public final static org.greenrobot.greendao.Property recordId = new org.greenrobot.greendao.Property(0, Long.class, "record_id", true, "RECORD_ID");
        public final static org.greenrobot.greendao.Property babyId = new org.greenrobot.greendao.Property(1, String.class, "baby_id", false, "BABY_ID");
        public final static org.greenrobot.greendao.Property lessonId = new org.greenrobot.greendao.Property(2, String.class, "lesson_id", false, "LESSON_ID");
        public final static org.greenrobot.greendao.Property isPlayed = new org.greenrobot.greendao.Property(3, Boolean.class, "is_played", false, "IS_PLAYED");
    }


    public PreviewRecordDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }
    
    public PreviewRecordDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With AUTOINCREMENT, SQLite does not hand out the id of a deleted row again.
        db.execSQL("CREATE TABLE " + constraint + "\"PREVIEW_RECORD\" (" +
                "\"RECORD_ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: recordId
                "\"BABY_ID\" TEXT," + // 1: babyId
                "\"LESSON_ID\" TEXT," + // 2: lessonId
                "\"IS_PLAYED\" INTEGER);"); // 3: isPlayed
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PREVIEW_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, PreviewRecord entity) {
        stmt.clearBindings();
 
        // A null id leaves slot 1 unbound, so SQLite assigns the INTEGER PRIMARY KEY itself.
        Long recordId = entity.getId();
        if (recordId != null) {
            stmt.bindLong(1, recordId);
        }
 
        // The entity's name is what is stored in BABY_ID, its url in LESSON_ID and its visible
        // flag in IS_PLAYED.
        String babyId = entity.getName();
        if (babyId != null) {
            stmt.bindString(2, babyId);
        }
 
        String lessonId = entity.getUrl();
        if (lessonId != null) {
            stmt.bindString(3, lessonId);
        }
 
        Boolean isPlayed = entity.getVisible();
        if (isPlayed != null) {
            // true is stored as 1 and false as 0; a null flag leaves the column NULL.
            stmt.bindLong(4, isPlayed ? 1L: 0L);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PreviewRecord entity) {
        stmt.clearBindings();
 
        Long recordId = entity.getId();
        if (recordId != null) {
            stmt.bindLong(1, recordId);
        }
 
        String babyId = entity.getName();
        if (babyId != null) {
            stmt.bindString(2, babyId);
        }
 
        String lessonId = entity.getUrl();
        if (lessonId != null) {
            stmt.bindString(3, lessonId);
        }
 
        Boolean isPlayed = entity.getVisible();
        if (isPlayed != null) {
            stmt.bindLong(4, isPlayed ? 1L: 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Unlike the text-keyed tables, the key may be read back as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public PreviewRecord readEntity(Cursor cursor, int offset) {
        PreviewRecord entity = new PreviewRecord(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // recordId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // babyId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // lessonId
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0 // isPlayed
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PreviewRecord entity, int offset) {
        // Refills an existing instance in place using the same offsets as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setVisible(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(PreviewRecord entity, long rowId) {
        // An insert that receives row id 7 sets the entity's id to 7 and returns 7 as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PreviewRecord entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PreviewRecord entity) {
        // True once the entity has an id, that is after it was inserted or loaded; a fresh entity
        // with a null id reports false.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true tells greenDAO that entities of this type can be updated in place.
        return true;
    }
    
}
