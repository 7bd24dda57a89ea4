/*
 * Maps SplashRecord entities to the SPLASH_RECORD table through greenDAO's AbstractDao, keyed by a
 * required text column. The entity's image path is the key, its display seconds are stored in
 * TIMES and its enabled flag in CLICKED as 1 or 0. bindValues and readEntity use the same column
 * order, and the SQLite row id is never used as the key.
 */
package com.alvetro.niuwa.logic.db.daometa;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

/** 
 * DAO for table "SPLASH_RECORD".
*/
public class SplashRecordDao extends org.greenrobot.greendao.AbstractDao<SplashRecord, String> {

    public static final String TABLENAME = "SPLASH_RECORD";

    /**
     * Properties of entity SplashRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 2 match bind slots 1 to 3 and cursor offsets +0 to +2; only the first is
         * the primary key.
         */
        public final static org.greenrobot.greendao.Property splashId = new org.greenrobot.greendao.Property(0, String.class, "SPLAHS_ID", true, "SPLAHS__ID");
        public final static org.greenrobot.greendao.Property times = new org.greenrobot.greendao.Property(1, Integer.class, "TIMES", false, "TIMES");
        public final static org.greenrobot.greendao.Property clicked = new org.greenrobot.greendao.Property(2, Boolean.class, "CLICKED", false, "CLICKED");
    }


    public SplashRecordDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }
    
    public SplashRecordDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"SPLASH_RECORD\" (" +
                "\"SPLAHS__ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: splashId
                "\"TIMES\" INTEGER," + // 1: times
                "\"CLICKED\" INTEGER);"); // 2: clicked
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SPLASH_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, SplashRecord entity) {
        // Clearing first makes a null count or flag leave its slot unbound (SQL NULL) rather than
        // keep the previous entity's value.
        stmt.clearBindings();
 
        // The image path is the key column value and is bound with no null check because the
        // column is NOT NULL.
        stmt.bindString(1, entity.getImagePath());
 
        Integer times = entity.getDisplaySeconds();
        if (times != null) {
            // The Integer is widened to long for binding, so 5 seconds is stored as 5.
            stmt.bindLong(2, times);
        }
 
        Boolean clicked = entity.getEnabled();
        if (clicked != null) {
            // true is stored as 1 and false as 0; a null flag leaves the column NULL.
            stmt.bindLong(3, clicked ? 1L: 0L);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SplashRecord entity) {
        stmt.clearBindings();
 
        stmt.bindString(1, entity.getImagePath());
 
        Integer times = entity.getDisplaySeconds();
        if (times != null) {
            stmt.bindLong(2, times);
        }
 
        Boolean clicked = entity.getEnabled();
        if (clicked != null) {
            stmt.bindLong(3, clicked ? 1L: 0L);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first of this table's columns, at the given offset.
        return cursor.getString(offset + 0);
    }    

    @Override
    public SplashRecord readEntity(Cursor cursor, int offset) {
        SplashRecord entity = new SplashRecord(
            cursor.getString(offset + 0), // splashId
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // times
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0 // clicked
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, SplashRecord entity, int offset) {
        // Refills an existing instance in place using the same offsets as the constructor path.
        entity.setImagePath(cursor.getString(offset + 0));
        entity.setDisplaySeconds(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setEnabled(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
     }
    
    @Override
    protected final String updateKeyAfterInsert(SplashRecord entity, long rowId) {
        // The row id is ignored because the image path on the entity is already the key.
        return entity.getImagePath();
    }
    
    @Override
    public String getKey(SplashRecord entity) {
        if(entity != null) {
            return entity.getImagePath();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SplashRecord entity) {
        // The key is a required column, so this check is rejected with an exception instead of
        // answered.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true tells greenDAO that entities of this type can be updated in place.
        return true;
    }
    
}
