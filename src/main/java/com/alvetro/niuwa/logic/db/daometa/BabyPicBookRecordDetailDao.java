/*
 * Maps BabyPicBookRecordDetail entities to BABY_PIC_BOOK_RECORD_DETAIL rows, keyed by a caller-set
 * text ID. Each detail links to a BabyPicBookRecord through its RECORD__ID column. Its four
 * columns follow one order in Properties, CREATE TABLE, bindValues and readEntity. queryByRecordId
 * returns the details of one record through a query that is built once and then reused. The
 * WithRecord methods LEFT JOIN the record table, read the detail columns first and the record's
 * columns after them, and attach the loaded record to each detail. These methods fetch the record
 * DAO from the session, so they rely on the two-argument constructor.
 */
package com.alvetro.niuwa.logic.db.daometa;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.internal.SqlUtils;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for table "BABY_PIC_BOOK_RECORD_DETAIL".
*/
public class BabyPicBookRecordDetailDao extends AbstractDao<BabyPicBookRecordDetail, String> {

    public static final String TABLENAME = "BABY_PIC_BOOK_RECORD_DETAIL";

    /**
     * Properties of entity BabyPicBookRecordDetail.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * ID is the only key. RECORD__ID is a plain nullable column with no foreign-key constraint
         * in the schema, so a detail may name a record that does not exist.
         */
        public final static Property id = new Property(0, String.class, "ID", true, "ID");
        /**
         * The character property is stored in a column named CHAR.
         */
        public final static Property character = new Property(1, String.class, "CHAR", false, "CHAR");
        public final static Property score = new Property(2, Integer.class, "SCORE", false, "SCORE");
        /**
         * This column is the filter in queryByRecordId and the join column in
         * getSelectWithRecordSql.
         */
        public final static Property recordId = new Property(3, String.class, "RECORD_ID", false, "RECORD__ID");
    }

    /**
     * Used by attachEntity, and by the WithRecord methods to reach the BabyPicBookRecord DAO.
     */
    private DaoSession daoSession;

    /**
     * Built on the first queryByRecordId call and reused afterwards; only its parameter changes
     * between calls.
     */
    private Query<BabyPicBookRecordDetail> query;

    /**
     * Cached join SELECT, filled on first use by getSelectWithRecordSql.
     */
    private String selectSql;

    public BabyPicBookRecordDetailDao(DaoConfig config) {
        super(config);
    }
    
    public BabyPicBookRecordDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only ID is NOT NULL, so the character, score and record link may all be missing.
        db.execSQL("CREATE TABLE " + constraint + "\"BABY_PIC_BOOK_RECORD_DETAIL\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"CHAR\" TEXT," + // 1: character
                "\"SCORE\" INTEGER," + // 2: score
                "\"RECORD__ID\" TEXT);"); // 3: recordId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BABY_PIC_BOOK_RECORD_DETAIL\"";
        db.execSQL(sql);
    }

    /**
     * @inheritDoc
     */
    @Override
    protected final void bindValues( SQLiteStatement stmt, BabyPicBookRecordDetail entity) {
        // Clearing first turns any slot skipped below into NULL on this reused statement, instead
        // of leaving the prior entity's value there.
        stmt.clearBindings();
        // No null check: id must be set before insert, since Android's bindString throws on null
        // and the column is NOT NULL.
        stmt.bindString(1, entity.getId());
 
        String character = entity.getCharacter();
        if (character != null) {
            stmt.bindString(2, character);
        }
 
        Integer score = entity.getScore();
        if (score != null) {
            stmt.bindLong(3, score);
        }
 
        String recordId = entity.getRecordId();
        if (recordId != null) {
            stmt.bindString(4, recordId);
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, BabyPicBookRecordDetail entity) {
        // Mirrors the SQLiteStatement overload slot for slot; keep both in step.
        stmt.clearBindings();
        stmt.bindString(1, entity.getId());
 
        String character = entity.getCharacter();
        if (character != null) {
            stmt.bindString(2, character);
        }
 
        Integer score = entity.getScore();
        if (score != null) {
            stmt.bindLong(3, score);
        }
 
        String recordId = entity.getRecordId();
        if (recordId != null) {
            stmt.bindString(4, recordId);
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public String getKey(BabyPicBookRecordDetail entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }
    
    /** @inheritDoc */
    @Override
    public boolean hasKey(BabyPicBookRecordDetail entity) {
        // The key is a caller-set String, not a generated row ID, so key presence is not decided
        // here.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }    

    @Override
	protected final boolean isEntityUpdateable() {
        return true;
    }

    /** @inheritDoc */
    @Override
	protected final void attachEntity(BabyPicBookRecordDetail entity) {
        super.attachEntity(entity);
        // The session is null when the one-argument constructor built this DAO.
        entity.attachSession(daoSession);
    }    
    
    /** @inheritDoc */
    @Override
	protected final String updateKeyAfterInsert(BabyPicBookRecordDetail entity, long rowId) {
        // The row ID is ignored; the entity keeps its own ID after insert.
        return entity.getId();
    }

    /**
     * @inheritDoc
     */
    @Override
    public BabyPicBookRecordDetail readEntity(Cursor cursor, int offset) {
        // Reads from offset plus each ordinal; loadCurrentWithRecord reaches this through
        // loadCurrent with offset 0, because the join puts the detail columns first.
        BabyPicBookRecordDetail entity = new BabyPicBookRecordDetail(
            cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // character
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // score
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // recordId
        );
        return entity;
    }
     
    /** @inheritDoc */
    @Override
    public void readEntity(Cursor cursor, BabyPicBookRecordDetail entity, int offset) {
        // Refreshes all four fields of an existing instance in place.
        entity.setId(cursor.getString(offset + 0));
        entity.setCharacter(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setScore(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setRecordId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritDoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }
    
    /** Queries the details that belong to the given record ID. */
    public List<BabyPicBookRecordDetail> queryByRecordId(String recordId) {
        // Only the lazy build is synchronized, so concurrent first calls still create the shared
        // query once.
        synchronized (this) {
            if (query == null) {
                QueryBuilder<BabyPicBookRecordDetail> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; its real value is set on every call below.
                queryBuilder.where(Properties.recordId.eq(null));
                query = queryBuilder.build();
            }
        }
        // forCurrentThread gives the calling thread its own instance, so setting its parameter
        // leaves other threads' instances alone.
        Query<BabyPicBookRecordDetail> query = this.query.forCurrentThread();
        query.setParameter(0, recordId);
        return query.list();
    }

    /** A raw-style query where you can pass any WHERE clause and arguments; each detail comes with its record. */
    public List<BabyPicBookRecordDetail> queryWithRecord(String where, String... selectionArg) {
        // The where text is appended right after the SELECT's trailing space, so it must start
        // with a keyword such as WHERE and use the aliases T and T0. For example, where "WHERE
        // T.SCORE > ?" with selectionArg "60" returns details scoring above 60, each with its
        // record.
        return loadAllWithRecordAndCloseCursor(db.rawQuery(getSelectWithRecordSql() + where, selectionArg));
    }

        /** Builds (once) the SELECT that joins each detail with its record. */
        protected String getSelectWithRecordSql() {
            // The text depends only on the two tables' column lists, so building it once and
            // caching it is enough.
            if (selectSql == null) {
                StringBuilder builder = new StringBuilder("SELECT ");
                // Detail columns come first under alias T, so they occupy cursor indexes 0 to 3.
                SqlUtils.appendColumns(builder, "T", getAllColumns());
                builder.append(',');
                // The record's columns follow under alias T0, starting at index 4.
                SqlUtils.appendColumns(builder, "T0", daoSession.getBabyPicBookRecordDao().getAllColumns());
                builder.append(" FROM BABY_PIC_BOOK_RECORD_DETAIL T");
                // The LEFT JOIN keeps details whose RECORD__ID is NULL or matches no record; for
                // those rows every T0 column is NULL.
                builder.append(" LEFT JOIN BABY_PIC_BOOK_RECORD T0 ON T.\"RECORD__ID\"=T0.\"RECORD__ID\"");
                // Trailing space so callers can append a clause directly.
                builder.append(' ');
                selectSql = builder.toString();
            }
            return selectSql;
        }
    
        protected BabyPicBookRecordDetail loadCurrentWithRecord(Cursor cursor, boolean lock) {
            // lock controls whether loadCurrent locks the identity scope for this one row; the
            // bulk loader passes false because it already holds that lock.
            BabyPicBookRecordDetail entity = loadCurrent(cursor, 0, lock);
            // Example: the detail has four columns, so the record is read from offset 4.
            int offset = getAllColumns().length;
    
             // With a non-zero offset, greenDAO returns null here when the joined key column is
             // NULL, so an unmatched detail gets a null record.
             BabyPicBookRecord record = loadCurrentOther(daoSession.getBabyPicBookRecordDao(), cursor, offset);
             entity.setRecord(record);
    
            return entity;    
        }
    
    /** Loads the detail with the given key together with its record. */
    public BabyPicBookRecordDetail loadWithRecord(Long key) {
                    // Fails unless the table has exactly one key column, which here is ID.
                    assertSinglePk();
                    if (key == null) {
                        return null;
                    }

                    StringBuilder builder = new StringBuilder(getSelectWithRecordSql());
                    builder.append("WHERE ");
                    // Appends an equality test on the detail's key column under alias T, with a ?
                    // for the key.
                    SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
                    String sql = builder.toString();

                    // The Long is passed as its decimal text, for example 42 becomes "42", and
                    // compared with the text ID column.
                    String[] keyArray = new String[] { key.toString() };
                    Cursor cursor = db.rawQuery(sql, keyArray);

                    try {
                        boolean available = cursor.moveToFirst();
                        if (!available) {
                            return null;
                        } else if (!cursor.isLast()) {
                            throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
                        }
                        return loadCurrentWithRecord(cursor, true);
                    } finally {
                        // The cursor is closed on every path, including the early null return and
                        // the exception.
                        cursor.close();
                    }
                }
    
    /** Reads all available rows from the given cursor, each detail with its record. */
    public List<BabyPicBookRecordDetail> loadAllWithRecordFromCursor(Cursor cursor) {
        // The count sizes the list and reserves identity-scope room up front, so neither has to
        // grow inside the loop.
        int count = cursor.getCount();
        List<BabyPicBookRecordDetail> list = new ArrayList<BabyPicBookRecordDetail>(count);

        // An empty cursor skips the locking and returns an empty list.
        if (cursor.moveToFirst()) {
            // The scope is locked once for the whole loop, which is why each row is loaded with
            // lock false.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            boolean moveToNext;
            do {
                try {
                    list.add(loadCurrentWithRecord(cursor, false));
                    moveToNext = cursor.moveToNext();
                } catch (Throwable throwable) {
                    // A failure on any row releases the lock before rethrowing, so the identity
                    // scope is never left locked.
                    if (identityScope != null) {
                        identityScope.unlock();
                    }
                    throw throwable;
                }
            } while (moveToNext);
            if (identityScope != null) {
                identityScope.unlock();
            }
        }
        return list;
    }
    
    /**
     * Closes the cursor even when loading throws; queryWithRecord hands over its raw cursor for
     * exactly this.
     */
    protected List<BabyPicBookRecordDetail> loadAllWithRecordAndCloseCursor(Cursor cursor) {
        try {
            return loadAllWithRecordFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
}
