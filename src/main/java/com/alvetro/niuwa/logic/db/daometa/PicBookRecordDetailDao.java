/*
 * Maps PicBookRecordDetail entities to the PIC_BOOK_RECORD_DETAIL SQLite table through greenDAO's
 * AbstractDao, keyed by a string ID. bindValues writes rows and readKey and readEntity read them
 * back, all using the fixed column order CHAR, SCORE, ID, UNIT__ID, which the Properties ordinals
 * mirror. loadByKey, loadRaw and readAllEntities share one cached SELECT that left-joins
 * PIC_BOOK_RECORD on the unit id, so each detail is returned with its owning record read from the
 * same cursor row. The DaoSession passed to the second constructor is needed both for attaching
 * entities and for that join.
 */
package com.alvetro.niuwa.logic.db.daometa;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class PicBookRecordDetailDao extends AbstractDao<PicBookRecordDetail, String> {

    public static final String TABLENAME = "PIC_BOOK_RECORD_DETAIL";

    /**
     * Null when the config-only constructor is used, in which case attachEntity, buildSelectSql
     * and loadCurrentWithRecord have no session to work with.
     */
    private DaoSession daoSession;

    /**
     * Built once on first use of loadByUnitId and then reused; only its parameter changes between
     * calls.
     */
    private Query<PicBookRecordDetail> unitIdQuery;
    /**
     * Cached join SQL; it depends only on the column lists, so building it once is enough.
     */
    private String selectSql;

    public PicBookRecordDetailDao(DaoConfig config) {
        super(config);
    }

    public PicBookRecordDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Lets callers run table creation repeatedly without an error when the table already
        // exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'PIC_BOOK_RECORD_DETAIL' (" +
                "'CHAR' TEXT," +
                "'SCORE' INTEGER," +
                "'ID' TEXT PRIMARY KEY NOT NULL ," +
                "'UNIT__ID' TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PIC_BOOK_RECORD_DETAIL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PicBookRecordDetail entity) {
        // The statement is reused across inserts, so stale bindings from the previous entity must
        // be cleared; fields that are null here then stay unbound and are stored as NULL.
        stmt.clearBindings();

        String chars = entity.getChar();
        if (chars != null) {
            stmt.bindString(1, chars);
        }
 
        Integer score = entity.getScore();
        if (score != null) {
            stmt.bindLong(2, score);
        }
        // ID is bound unconditionally because the column is the NOT NULL primary key.
        stmt.bindString(3, entity.getId());
 
        String unitId = entity.getUnitId();
        if (unitId != null) {
            stmt.bindString(4, unitId);
        }
    }

    @Override
    protected void attachEntity(PicBookRecordDetail entity) {
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Index 2 is the ID column within the CHAR, SCORE, ID, UNIT__ID order, shifted by offset
        // when this entity's columns do not start at the first cursor column.
        return cursor.getString(offset + 2);
    }    

    /** @inheritdoc */
    @Override
    public PicBookRecordDetail readEntity(Cursor cursor, int offset) {
        PicBookRecordDetail entity = new PicBookRecordDetail(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // chars
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // score
            cursor.getString(offset + 2), // id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // unitId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PicBookRecordDetail entity, int offset) {
        entity.setChar(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setScore(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setId(cursor.getString(offset + 2));
        entity.setUnitId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(PicBookRecordDetail entity, long rowId) {
        // The key is the string ID the entity already carries, so the SQLite rowId is not used.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(PicBookRecordDetail entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Loads the details that belong to the given unit id. */
    public List<PicBookRecordDetail> loadByUnitId(String unitId) {
        // Guards only the lazy build, so two threads cannot both create the shared query.
        synchronized (this) {
            if (unitIdQuery == null) {
                QueryBuilder<PicBookRecordDetail> queryBuilder = queryBuilder();
                // The null is a placeholder; setParameter below fills in the real unit id on each
                // call.
                queryBuilder.where(Properties.unitId.eq(null));
                unitIdQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a per-thread copy, so setting the parameter cannot interfere with
        // another thread using the same query.
        Query<PicBookRecordDetail> query = unitIdQuery.forCurrentThread();
        query.setParameter(0, unitId);
        return query.list();
    }

    /** Builds the select statement that joins the owning PicBookRecord. */
    protected String buildSelectSql() {
        if(selectSql == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Detail columns come first under alias T, so they occupy cursor indexes 0 to 3,
            // matching readEntity with offset 0.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getPicBookRecordDao().getAllColumns());
            builder.append(" FROM PIC_BOOK_RECORD_DETAIL T");
            // LEFT JOIN keeps details whose unit id matches no PIC_BOOK_RECORD row.
            builder.append(" LEFT JOIN PIC_BOOK_RECORD T0 ON T.'UNIT__ID'=T0.'UNIT__ID'");
            // The trailing space lets callers append "WHERE ..." directly.
            builder.append(' ');
            selectSql = builder.toString();
        }
        return selectSql;
    }

    protected PicBookRecordDetail loadCurrentWithRecord(Cursor cursor, boolean lock) {
        PicBookRecordDetail entity = loadCurrent(cursor, 0, lock);

        // The joined record's columns start right after this DAO's four columns, so its offset is
        // 4.
        int offset = getAllColumns().length;

        PicBookRecord picBookRecord = loadCurrentOther(daoSession.getPicBookRecordDao(), cursor, offset);
        entity.setPicBookRecord(picBookRecord);

        return entity;    
    }

    public PicBookRecordDetail loadByKey(String key) {
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(buildSelectSql());
        builder.append("WHERE ");
        // Produces a T-qualified equality with a placeholder on the ID column, which keyArray
        // fills.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();

        String[] keyArray = new String[] { key };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passing true locks the identity scope for this single load, unlike the batch path
            // below.
            return loadCurrentWithRecord(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns them as a list of PicBookRecordDetail objects. */
    public List<PicBookRecordDetail> readAllEntities(Cursor cursor) {
        int count = cursor.getCount();
        List<PicBookRecordDetail> list = new ArrayList<PicBookRecordDetail>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole batch, and each row is then loaded
            // without its own lock.
            if (identityScope != null) {
                identityScope.lock();
                // Pre-sizes the scope for the expected rows; the finally block always releases the
                // lock, even when a row fails to load.
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentWithRecord(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<PicBookRecordDetail> readAllAndClose(Cursor cursor) {
        try {
            return readAllEntities(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<PicBookRecordDetail> loadRaw(String where, String... selectionArg) {
        // where is appended straight after the join SQL, so it must be a complete clause such as
        // "WHERE T.UNIT__ID=?" using the T and T0 aliases.
        Cursor cursor = db.rawQuery(buildSelectSql() + where, selectionArg);
        return readAllAndClose(cursor);
    }
 

    /** Properties of entity PicBookRecordDetail.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property chars = new Property(0, String.class, "CHAR", false, "CHAR");
        public final static Property score = new Property(1, Integer.class, "SCORE", false, "SCORE");
        public final static Property id = new Property(2, String.class, "ID", true, "ID");
        /**
         * The column is UNIT__ID, which is the name the join in buildSelectSql refers to.
         */
        public final static Property unitId = new Property(3, String.class, "UNIT_ID", false, "UNIT__ID");
    }

}
