/*
 * Maps BabyUserLink entities to rows of the BABY_INFO table for greenDAO. The Properties ordinals,
 * the CREATE TABLE column order, the bind indexes and the cursor offsets all follow one
 * seven-column order, so a column that is added or moved must be changed in every one of them
 * together. Writes go through bindValues, and reads go through readKey and readEntity. Each entity
 * handled here is given the session the DAO was built with. Rows are keyed by a string the caller
 * supplies, not by the SQLite row id.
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
 * DAO for table "BABY_INFO": the signed-in user's babies (BabyUserLink), linked to USER_INFO by
 * userKey. The tag column came with schema version 2 (v2Text).
*/
public class BabyInfoDao extends AbstractDao<BabyUserLink, String> {

    public static final String TABLENAME = "BABY_INFO";

    /**
     * Properties of entity BabyUserLink.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * KEY is the only primary-key property (the fourth argument is true). Ordinals 0 to 6 give
         * each column's position in a row read with offset 0.
         */
        public final static Property key = new Property(0, String.class, "KEY", true, "KEY");
        public final static Property label = new Property(1, String.class, "LABEL", false, "LABEL");
        public final static Property detail = new Property(2, String.class, "DETAIL", false, "DETAIL");
        public final static Property extra = new Property(3, String.class, "EXTRA", false, "EXTRA");
        public final static Property note = new Property(4, String.class, "NOTE", false, "NOTE");
        /**
         * The property name is V2_TEXT but the column is V2__TEXT, and the entity reads and writes
         * this value through getTag and setTag.
         */
        public final static Property v2Text = new Property(5, String.class, "V2_TEXT", false, "V2__TEXT");
        public final static Property userKey = new Property(6, String.class, "USER_KEY", false, "USER__KEY");
    }

    /**
     * Stored only to pass to attachEntity. It stays null when the single-argument constructor is
     * used, so entities attached in that case get a null session.
     */
    private DaoSession daoSession;

    public BabyInfoDao(DaoConfig config) {
        super(config);
    }
    
    public BabyInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this when the table already exists does nothing instead
        // of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"BABY_INFO\" (" + //
                "\"KEY\" TEXT PRIMARY KEY NOT NULL ," + // 0: key
                "\"LABEL\" TEXT," + // 1: label
                "\"DETAIL\" TEXT," + // 2: detail
                "\"EXTRA\" TEXT," + // 3: extra
                "\"NOTE\" TEXT," + // 4: note
                "\"V2__TEXT\" TEXT," + // 5: tag
                "\"USER__KEY\" TEXT);"); // 6: userKey
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BABY_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BabyUserLink entity) {
        // Clearing first means a field that is null here leaves its column NULL, rather than
        // keeping the value bound for the previous entity when the statement is reused.
        stmt.clearBindings();
        // SQLite bind indexes start at 1, so the column with ordinal n binds at n + 1. The key is
        // bound with no null check, and a null key makes the bind fail, which matches the NOT NULL
        // primary key.
        stmt.bindString(1, entity.getKey());

        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(2, label);
        }

        String detail = entity.getDetail();
        if (detail != null) {
            stmt.bindString(3, detail);
        }

        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(4, extra);
        }

        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(5, note);
        }

        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(6, tag);
        }

        String userKey = entity.getUserKey();
        if (userKey != null) {
            stmt.bindString(7, userKey);
        }
    }

    /**
     * Binds the same way as the DatabaseStatement overload above, but for the plain Android
     * statement type. The two overloads must stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, BabyUserLink entity) {
        stmt.clearBindings();
        stmt.bindString(1, entity.getKey());

        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(2, label);
        }

        String detail = entity.getDetail();
        if (detail != null) {
            stmt.bindString(3, detail);
        }

        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(4, extra);
        }

        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(5, note);
        }

        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(6, tag);
        }

        String userKey = entity.getUserKey();
        if (userKey != null) {
            stmt.bindString(7, userKey);
        }
    }

    @Override
    protected final void attachEntity(BabyUserLink entity) {
        super.attachEntity(entity);
        entity.attachDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }    

    @Override
    public BabyUserLink readEntity(Cursor cursor, int offset) {
        // offset is where this table's columns begin in the cursor, so the same code can read rows
        // that have other columns first. For example, with offset 3 the label is read from column
        // 4. Each nullable column is checked with isNull, so a SQL NULL becomes a Java null.
        BabyUserLink entity = new BabyUserLink( //
            cursor.getString(offset + 0), // key
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // label
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // detail
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // extra
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // note
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // tag
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // userKey
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, BabyUserLink entity, int offset) {
        // Fills an existing entity in place, using the same column order as the constructor path
        // above.
        entity.setKey(cursor.getString(offset + 0));
        entity.setLabel(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDetail(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setExtra(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNote(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTag(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUserKey(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    @Override
    protected final String updateKeyAfterInsert(BabyUserLink entity, long rowId) {
        // The row id that SQLite assigns is ignored, because the entity is identified by its own
        // string key, which is already set before the insert.
        return entity.getKey();
    }
    
    @Override
    public String getKey(BabyUserLink entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getKey();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BabyUserLink entity) {
        // hasKey cannot be used on this DAO: every call throws.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
