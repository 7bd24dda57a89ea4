/*
 * Maps BabyNativeGame entities to the four-column BABY_NATIVE_GAME_DETAIL table. As in the other
 * DAOs, the Properties ordinals, the CREATE TABLE order, the bind indexes and the cursor offsets
 * must follow the same column order. Beyond the standard reads and writes, queryByRecordId lists
 * the rows whose DETAIL__KEY column equals a given id. It uses one query that is built on first
 * use and then reused by every later call.
 */
package com.alvetro.niuwa.logic.db.daometa;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "BABY_NATIVE_GAME_DETAIL": the BabyNativeGame rows of a BabyNativeGameRecord,
 * linked to it by detailKey.
*/
public class BabyNativeGameDetailDao extends AbstractDao<BabyNativeGame, String> {

    public static final String TABLENAME = "BABY_NATIVE_GAME_DETAIL";

    /**
     * Properties of entity BabyNativeGame.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Key = new Property(0, String.class, "KEY", true, "KEY");
        public final static Property Title = new Property(1, String.class, "TITLE", false, "TITLE");
        /**
         * LEVEL is the only non-text column: an Integer in the entity, stored as a SQLite INTEGER,
         * and null when unset.
         */
        public final static Property Level = new Property(2, Integer.class, "LEVEL", false, "LEVEL");
        public final static Property DetailKey = new Property(3, String.class, "DETAIL_KEY", false, "DETAIL__KEY");
    }

    /**
     * Built lazily by queryByRecordId and kept for the life of the DAO. It is guarded by
     * synchronized(this) while it is being created.
     */
    private org.greenrobot.greendao.query.Query<BabyNativeGame> recordIdQuery;

    private DaoSession daoSession;

    public BabyNativeGameDetailDao(DaoConfig config) {
        super(config);
    }
    
    public BabyNativeGameDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // The session is kept only so attachEntity can pass it to each entity. With the
        // one-argument constructor it stays null.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"BABY_NATIVE_GAME_DETAIL\" (" + //
                "\"KEY\" TEXT PRIMARY KEY NOT NULL ," + // 0: key
                "\"TITLE\" TEXT," + // 1: title
                "\"LEVEL\" INTEGER," + // 2: level
                "\"DETAIL__KEY\" TEXT);"); // 3: detailKey
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BABY_NATIVE_GAME_DETAIL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BabyNativeGame entity) {
        stmt.clearBindings();
        // The key is bound with no null check, matching the NOT NULL primary key. The other
        // columns keep NULL when their value is null, because the bindings were just cleared.
        stmt.bindString(1, entity.getKey());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        Integer level = entity.getLevel();
        if (level != null) {
            // The Integer is unboxed to a long for bindLong. The null check before it avoids the
            // NullPointerException that unboxing null would throw, and leaves the column NULL.
            stmt.bindLong(3, level);
        }
 
        String detailKey = entity.getDetailKey();
        if (detailKey != null) {
            stmt.bindString(4, detailKey);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BabyNativeGame entity) {
        stmt.clearBindings();
        stmt.bindString(1, entity.getKey());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        Integer level = entity.getLevel();
        if (level != null) {
            stmt.bindLong(3, level);
        }
 
        String detailKey = entity.getDetailKey();
        if (detailKey != null) {
            stmt.bindString(4, detailKey);
        }
    }

    @Override
    protected final void attachEntity(BabyNativeGame entity) {
        super.attachEntity(entity);
        entity.attachDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }    

    @Override
    public BabyNativeGame readEntity(Cursor cursor, int offset) {
        // isNull is checked before getInt, so a NULL level reaches the entity as null rather than
        // as a number.
        BabyNativeGame entity = new BabyNativeGame( //
            cursor.getString(offset + 0), // key
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // level
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // detailKey
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, BabyNativeGame entity, int offset) {
        entity.setKey(cursor.getString(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLevel(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setDetailKey(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    @Override
    protected final String updateKeyAfterInsert(BabyNativeGame entity, long rowId) {
        // The row id is ignored, because the string key already set on the entity identifies the
        // row.
        return entity.getKey();
    }
    
    @Override
    public String getKey(BabyNativeGame entity) {
        if(entity != null) {
            return entity.getKey();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BabyNativeGame entity) {
        // hasKey cannot be used on this DAO: every call throws.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Queries the games belonging to the given record id. */
    public List<BabyNativeGame> queryByRecordId(String recordId) {
        // Only the one-time build is synchronized. Once the query exists, later calls skip
        // straight to reusing it.
        synchronized (this) {
            if (recordIdQuery == null) {
                org.greenrobot.greendao.query.QueryBuilder<BabyNativeGame> queryBuilder = queryBuilder();
                // eq(null) reserves parameter 0 as a placeholder. The real id is supplied on each
                // call by setParameter below, so one built query serves every id.
                queryBuilder.where(Properties.DetailKey.eq(null));
                recordIdQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy bound to the calling thread, so setting its parameter
        // does not disturb a query another thread is running. For example, two threads asking for
        // ids a and b each list only their own rows.
        org.greenrobot.greendao.query.Query<BabyNativeGame> query = recordIdQuery.forCurrentThread();
        query.setParameter(0, recordId);
        // Gives an empty list when no row has this DETAIL__KEY.
        return query.list();
    }
}
