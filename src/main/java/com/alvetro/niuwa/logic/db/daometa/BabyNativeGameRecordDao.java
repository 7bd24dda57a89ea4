/*
 * Maps BabyNativeGameRecord entities to rows of the BABY_NATIVE_GAME_RECORD SQLite table through
 * greenDAO's AbstractDao, keyed by a text record id. createTable and dropTable manage the schema.
 * The two bindValues overloads write an entity's ten values into statement parameters 1 to 10 for
 * inserts and updates. The two readEntity overloads read the same ten values back from cursor
 * columns offset to offset+9. Every mapping is by position, so the column order in createTable,
 * the Property ordinals, the bind positions and the cursor indexes must stay in step when a column
 * is added or moved.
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
 * DAO for table "BABY_NATIVE_GAME_RECORD".
*/
public class BabyNativeGameRecordDao extends AbstractDao<BabyNativeGameRecord, String> {

    public static final String TABLENAME = "BABY_NATIVE_GAME_RECORD";

    /**
     * Properties of entity BabyNativeGameRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's ordinal, which must equal its cursor index in
         * readEntity and its position in createTable. The last argument is the SQL column name,
         * and the true flag marks RecordId as the primary key.
         */
        public final static Property RecordId = new Property(0, String.class, "RECORD_ID", true, "RECORD__ID");
        public final static Property SectionId = new Property(1, String.class, "SECTION_ID", false, "SECTION__ID");
        public final static Property SubLessonId = new Property(2, String.class, "SUB_LESSON_ID", false, "SUB__LESSON__ID");
        public final static Property LessonId = new Property(3, String.class, "LESSON_ID", false, "LESSON__ID");
        public final static Property Score = new Property(4, Integer.class, "SCORE", false, "SCORE");
        public final static Property Audio = new Property(5, String.class, "AUDIO", false, "AUDIO");
        public final static Property RemoteAudio = new Property(6, String.class, "REMOTE_AUDIO", false, "REMOTE__AUDIO");
        public final static Property RealScore = new Property(7, Integer.class, "REAL_SCORE", false, "REAL__SCORE");
        public final static Property Content = new Property(8, String.class, "CONTENT", false, "CONTENT");
        public final static Property Skill = new Property(9, String.class, "SKILL", false, "SKILL");
    }

    /**
     * Set only by the two-argument constructor. With the one-argument constructor it stays null,
     * and attachEntity then hands null to every loaded entity.
     */
    private DaoSession daoSession;

    public BabyNativeGameRecordDao(DaoConfig config) {
        super(config);
    }
    
    public BabyNativeGameRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only RECORD__ID is NOT NULL, so an insert without a record id fails. Every other column
        // accepts NULL, which bindValues relies on when it skips null fields.
        db.execSQL("CREATE TABLE " + constraint + "\"BABY_NATIVE_GAME_RECORD\" (" + //
                "\"RECORD__ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: RecordId
                "\"SECTION__ID\" TEXT," + // 1: sectionId
                "\"SUB__LESSON__ID\" TEXT," + // 2: subLessonId
                "\"LESSON__ID\" TEXT," + // 3: lessonId
                "\"SCORE\" INTEGER," + // 4: score
                "\"AUDIO\" TEXT," + // 5: audio
                "\"REMOTE__AUDIO\" TEXT," + // 6: remoteAudio
                "\"REAL__SCORE\" INTEGER," + // 7: realScore
                "\"CONTENT\" TEXT," + // 8: content
                "\"SKILL\" TEXT);"); // 9: skill
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL fail instead of
        // doing nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BABY_NATIVE_GAME_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BabyNativeGameRecord entity) {
        // Statements are reused across entities. Clearing first resets every parameter to NULL, so
        // a field skipped below for being null is stored as NULL rather than keeping the previous
        // entity's value.
        stmt.clearBindings();
        // The record id is bound without a null check because its column is NOT NULL; every later
        // value is bound only when present.
        stmt.bindString(1, entity.getRecordId());
 
        String sectionId = entity.getBabyId();
        if (sectionId != null) {
            stmt.bindString(2, sectionId);
        }
 
        String subLessonId = entity.getGameId();
        if (subLessonId != null) {
            stmt.bindString(3, subLessonId);
        }
 
        String lessonId = entity.getGameName();
        if (lessonId != null) {
            stmt.bindString(4, lessonId);
        }
 
        // Integer values are unboxed and widened for bindLong, so a score of 85 is bound as 85L.
        Integer score = entity.getScore();
        if (score != null) {
            stmt.bindLong(5, score);
        }
 
        String audio = entity.getStartTime();
        if (audio != null) {
            stmt.bindString(6, audio);
        }
 
        String remoteAudio = entity.getEndTime();
        if (remoteAudio != null) {
            stmt.bindString(7, remoteAudio);
        }
 
        Integer realScore = entity.getDuration();
        if (realScore != null) {
            stmt.bindLong(8, realScore);
        }
 
        String content = entity.getStatus();
        if (content != null) {
            stmt.bindString(9, content);
        }
 
        String skill = entity.getExtra();
        if (skill != null) {
            stmt.bindString(10, skill);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BabyNativeGameRecord entity) {
        // Mirrors the DatabaseStatement overload for a raw Android SQLiteStatement, with the same
        // positions; a change to one overload must be made in the other.
        stmt.clearBindings();
        stmt.bindString(1, entity.getRecordId());
 
        String sectionId = entity.getBabyId();
        if (sectionId != null) {
            stmt.bindString(2, sectionId);
        }
 
        String subLessonId = entity.getGameId();
        if (subLessonId != null) {
            stmt.bindString(3, subLessonId);
        }
 
        String lessonId = entity.getGameName();
        if (lessonId != null) {
            stmt.bindString(4, lessonId);
        }
 
        Integer score = entity.getScore();
        if (score != null) {
            stmt.bindLong(5, score);
        }
 
        String audio = entity.getStartTime();
        if (audio != null) {
            stmt.bindString(6, audio);
        }
 
        String remoteAudio = entity.getEndTime();
        if (remoteAudio != null) {
            stmt.bindString(7, remoteAudio);
        }
 
        Integer realScore = entity.getDuration();
        if (realScore != null) {
            stmt.bindLong(8, realScore);
        }
 
        String content = entity.getStatus();
        if (content != null) {
            stmt.bindString(9, content);
        }
 
        String skill = entity.getExtra();
        if (skill != null) {
            stmt.bindString(10, skill);
        }
    }

    @Override
    protected final void attachEntity(BabyNativeGameRecord entity) {
        super.attachEntity(entity);
        // Gives each loaded entity the session so that it can reach other DAOs itself.
        entity.attachSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, which starts at offset rather than at
        // 0.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BabyNativeGameRecord readEntity(Cursor cursor, int offset) {
        // The offset lets this reader work when the entity's columns follow other columns in a
        // joined row. The isNull checks turn SQL NULL into Java null; without them getInt would
        // return 0, so a NULL SCORE would read as a score of 0.
        BabyNativeGameRecord entity = new BabyNativeGameRecord( //
            cursor.getString(offset + 0), // RecordId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // sectionId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // subLessonId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // lessonId
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // score
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // audio
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // remoteAudio
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // realScore
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // content
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // skill
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BabyNativeGameRecord entity, int offset) {
        // Refreshes an existing instance in place, reading the same indexes in the same order as
        // the constructor path above.
        entity.setRecordId(cursor.getString(offset + 0));
        entity.setBabyId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGameId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGameName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setScore(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setStartTime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setEndTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDuration(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setStatus(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setExtra(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(BabyNativeGameRecord entity, long rowId) {
        // The rowId is ignored because the key is the text record id, which the entity already
        // holds before insert; it is returned unchanged.
        return entity.getRecordId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(BabyNativeGameRecord entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getRecordId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BabyNativeGameRecord entity) {
        // Throws on every call.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO refresh existing instances through the three-argument
        // readEntity.
        return true;
    }
    

}
