/*
 * Maps BabyPicBookRecord entities to rows of the BABY_PIC_BOOK_RECORD table through greenDAO's
 * AbstractDao, keyed by a text record ID that the caller sets. The static createTable and
 * dropTable manage the schema. The bindValues pair writes an entity's fields into statement
 * parameters 1 to 9 for insert and update. The readEntity pair and readKey read the same nine
 * columns back from a cursor, starting at a given offset. The Properties ordinals, the CREATE
 * TABLE column order, the bind indexes and the cursor offsets must stay in step, so adding or
 * moving a column means changing all four together.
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
 * DAO for table "BABY_PIC_BOOK_RECORD".
*/
public class BabyPicBookRecordDao extends AbstractDao<BabyPicBookRecord, String> {

    public static final String TABLENAME = "BABY_PIC_BOOK_RECORD";

    /**
     * Properties of entity BabyPicBookRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property holds its ordinal, Java type, name, primary-key flag and column name. The
         * ordinal equals the cursor offset that readEntity adds, and only recordId is flagged as
         * the key.
         */
        public final static Property recordId = new Property(0, String.class, "RECORD_ID", true, "RECORD__ID");
        /**
         * The bookId property lives in the SUBLESSON__ID column, so a QueryBuilder condition on
         * bookId filters that column.
         */
        public final static Property bookId = new Property(1, String.class, "SUBLESSON_ID", false, "SUBLESSON__ID");
        public final static Property unitId = new Property(2, String.class, "UNIT_ID", false, "UNIT__ID");
        public final static Property lessonId = new Property(3, String.class, "LESSON_ID", false, "LESSON__ID");
        /**
         * Integer rather than int, so a missing score is kept as null instead of 0.
         */
        public final static Property score = new Property(4, Integer.class, "SCORE", false, "SCORE");
        public final static Property audio = new Property(5, String.class, "AUDIO", false, "AUDIO");
        public final static Property remoteAudio = new Property(6, String.class, "REMOTE_AUDIO", false, "REMOTE__AUDIO");
        public final static Property realScore = new Property(7, Integer.class, "REAL_SCORE", false, "REAL__SCORE");
        public final static Property mode = new Property(8, String.class, "MODE", false, "MODE");
    }

    /**
     * Set only by the two-argument constructor and handed to each entity in attachEntity; it stays
     * null with the one-argument constructor.
     */
    private DaoSession daoSession;


    public BabyPicBookRecordDao(DaoConfig config) {
        super(config);
    }
    
    public BabyPicBookRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, a call on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only RECORD__ID is NOT NULL; every other column accepts NULL, which matches the null
        // checks in bindValues and readEntity.
        db.execSQL("CREATE TABLE " + constraint + "\"BABY_PIC_BOOK_RECORD\" (" +
                "\"RECORD__ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: recordId
                "\"SUBLESSON__ID\" TEXT," + // 1: bookId
                "\"UNIT__ID\" TEXT," + // 2: unitId
                "\"LESSON__ID\" TEXT," + // 3: lessonId
                "\"SCORE\" INTEGER," + // 4: score
                "\"AUDIO\" TEXT," + // 5: audio
                "\"REMOTE__AUDIO\" TEXT," + // 6: remoteAudio
                "\"REAL__SCORE\" INTEGER," + // 7: realScore
                "\"MODE\" TEXT);"); // 8: mode
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, SQLite raises an error when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BABY_PIC_BOOK_RECORD\"";
        db.execSQL(sql);
    }

    /**
     * @inheritDoc
     */
    @Override
    protected final void bindValues( SQLiteStatement stmt, BabyPicBookRecord entity) {
        // The statement is reused, and a null field skips its bind; clearing first makes such a
        // slot NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
        // The key is bound without a null check, so recordId must be set before insert: the column
        // is NOT NULL, and Android's bindString throws on a null value.
        stmt.bindString(1, entity.getRecordId());
 
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(2, bookId);
        }
 
        String UnitId = entity.getUnitId();
        if (UnitId != null) {
            stmt.bindString(3, UnitId);
        }
 
        String LessonId = entity.getLessonId();
        if (LessonId != null) {
            stmt.bindString(4, LessonId);
        }
 
        Integer score = entity.getScore();
        if (score != null) {
            // The Integer is unboxed and widened, so a score of 85 is bound as 85L.
            stmt.bindLong(5, score);
        }
 
        String audio = entity.getAudio();
        if (audio != null) {
            stmt.bindString(6, audio);
        }
 
        String remoteAudio = entity.getRemoteAudio();
        if (remoteAudio != null) {
            stmt.bindString(7, remoteAudio);
        }
 
        Integer realScore = entity.getRealScore();
        if (realScore != null) {
            stmt.bindLong(8, realScore);
        }
 
        String mode = entity.getMode();
        if (mode != null) {
            stmt.bindString(9, mode);
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, BabyPicBookRecord entity) {
        // Same layout as the SQLiteStatement overload, through greenDAO's database-neutral
        // statement type; a change to one must be made in both.
        stmt.clearBindings();
        stmt.bindString(1, entity.getRecordId());
 
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(2, bookId);
        }
 
        String UnitId = entity.getUnitId();
        if (UnitId != null) {
            stmt.bindString(3, UnitId);
        }
 
        String LessonId = entity.getLessonId();
        if (LessonId != null) {
            stmt.bindString(4, LessonId);
        }
 
        Integer score = entity.getScore();
        if (score != null) {
            stmt.bindLong(5, score);
        }
 
        String audio = entity.getAudio();
        if (audio != null) {
            stmt.bindString(6, audio);
        }
 
        String remoteAudio = entity.getRemoteAudio();
        if (remoteAudio != null) {
            stmt.bindString(7, remoteAudio);
        }
 
        Integer realScore = entity.getRealScore();
        if (realScore != null) {
            stmt.bindLong(8, realScore);
        }
 
        String mode = entity.getMode();
        if (mode != null) {
            stmt.bindString(9, mode);
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public String getKey(BabyPicBookRecord entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getRecordId();
        } else {
            return null;
        }
    }
    
    /** @inheritDoc */
    @Override
    public boolean hasKey(BabyPicBookRecord entity) {
        // The key is a caller-assigned String rather than a generated row ID, so its presence is
        // not tested here.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }    

    @Override
	protected final boolean isEntityUpdateable() {
        return true;
    }

    /** @inheritDoc */
    @Override
	protected final void attachEntity(BabyPicBookRecord entity) {
        // Runs the base hook first, then gives the entity this DAO's session.
        super.attachEntity(entity);
        entity.attachSession(daoSession);
    }    
    
    /** @inheritDoc */
    @Override
	protected final String updateKeyAfterInsert(BabyPicBookRecord entity, long rowId) {
        // The SQLite row ID is ignored because the key is the entity's own recordId, so insert
        // changes nothing on the entity.
        return entity.getRecordId();
    }

    /**
     * @inheritDoc
     */
    @Override
    public BabyPicBookRecord readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal, so a joined query can read this entity
        // from later columns. Nullable columns are tested with isNull first, because getInt and
        // getString have no null-for-int result and a NULL score would otherwise read as a number.
        BabyPicBookRecord entity = new BabyPicBookRecord(
            cursor.getString(offset + 0), // recordId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // bookId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // unitId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // lessonId
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // score
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // audio
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // remoteAudio
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // realScore
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // mode
        );
        return entity;
    }
     
    /** @inheritDoc */
    @Override
    public void readEntity(Cursor cursor, BabyPicBookRecord entity, int offset) {
        // Overwrites every field of an existing instance, the key included, using the same column
        // layout.
        entity.setRecordId(cursor.getString(offset + 0));
        entity.setBookId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUnitId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLessonId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setScore(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setAudio(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRemoteAudio(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRealScore(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setMode(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritDoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Read without an isNull check, since RECORD__ID is NOT NULL.
        return cursor.getString(offset + 0);
    }
    
}
