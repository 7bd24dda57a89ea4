/*
 * Maps UserInfo objects to and from the USER_INFO SQLite table on top of greenDAO's AbstractDao.
 * The Properties ordinals, the column order in createTable, the 1-based indices in both bindValues
 * methods and the cursor offsets in both readEntity methods describe the same 28 columns in the
 * same order, so adding or moving a column means changing all of them together. Writes fill
 * statements through bindValues, and reads either build a new entity or refill an existing one
 * from a cursor row. Entities attached through attachEntity receive this DAO's session. The String
 * uid is the primary key, so SQLite row ids play no part in keys.
 */
package com.alvetro.niuwa.logic.db.daometa;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class UserInfoDao extends AbstractDao<UserInfo, String> {

    /**
     * Table name; the SQL literals in createTable and dropTable spell it out instead of reading
     * this constant, so a rename must change all three.
     */
    public static final String TABLENAME = "USER_INFO";

    /**
     * Properties of entity UserInfo, which map to the database columns.
     */
    public static class Properties {
        /**
         * Each Property takes the ordinal, Java type, property name, primary-key flag and column
         * name; the ordinal is the column's cursor offset and one less than its bind index. Only
         * uid has the primary-key flag.
         */
        public final static Property uid = new Property(0, String.class, "UID", true, "UID");
        public final static Property nick = new Property(1, String.class, "NICK", false, "NICK");
        /**
         * Column names double each underscore, e.g. ACCESS_TOKEN is stored in ACCESS__TOKEN;
         * hand-written SQL must use the doubled form that createTable declares.
         */
        public final static Property accessToken = new Property(2, String.class, "ACCESS_TOKEN", false, "ACCESS__TOKEN");
        public final static Property jToken = new Property(3, String.class, "J_TOKEN", false, "J__TOKEN");
        public final static Property ava = new Property(4, String.class, "AVA", false, "AVA");
        public final static Property typ = new Property(5, String.class, "TYP", false, "TYP");
        public final static Property tts = new Property(6, String.class, "TTS", false, "TTS");
        public final static Property u = new Property(7, String.class, "U", false, "U");
        /**
         * Boolean properties live in INTEGER columns as 1 or 0.
         */
        public final static Property isNew = new Property(8, Boolean.class, "IS_NEW", false, "IS__NEW");
        public final static Property segp = new Property(9, String.class, "SEGP", false, "SEGP");
        public final static Property segType = new Property(10, String.class, "SEGTYPE", false, "SEGTYPE");
        public final static Property city = new Property(11, String.class, "CITY", false, "CITY");
        public final static Property desc = new Property(12, String.class, "DESC", false, "DESC");
        public final static Property bg = new Property(13, String.class, "BG", false, "BG");
        public final static Property tagStrs = new Property(14, String.class, "TAG_STRS", false, "TAG__STRS");
        public final static Property keyGrptask = new Property(15, Boolean.class, "KEY_GRPTASK", false, "KEY__GRPTASK");
        public final static Property guaid = new Property(16, String.class, "GUAID", false, "GUAID");
        public final static Property mobile = new Property(17, String.class, "MOBILE", false, "MOBILE");
        /**
         * The forum counters are Long values in INTEGER columns, written with bindLong and read
         * with getLong.
         */
        public final static Property forumThread = new Property(18, Long.class, "FORUM_THREAD", false, "FORUM__THREAD");
        public final static Property forumReply = new Property(19, Long.class, "FORUM_REPLY", false, "FORUM__REPLY");
        public final static Property forumSel = new Property(20, Long.class, "FORUM_SEL", false, "FORUM__SEL");
        public final static Property forumFav = new Property(21, Long.class, "FORUM_FAV", false, "FORUM__FAV");
        public final static Property forumDone = new Property(22, Boolean.class, "FORUM_DONE", false, "FORUM__DONE");
        public final static Property cts = new Property(23, String.class, "CTS", false, "CTS");
        public final static Property lastLoginTime = new Property(24, String.class, "LAST_LOGIN_TIME", false, "LAST__LOGIN__TIME");
        /**
         * Held as Integer; bindLong widens it on write and getInt reads it back.
         */
        public final static Property isOnLine = new Property(25, Integer.class, "IS_ON_LINE", false, "IS__ON__LINE");
        public final static Property memberShipStatus = new Property(26, String.class, "MEMBER_SHIP_STATUS", false, "MEMBER__SHIP__STATUS");
        public final static Property memberShipDuets = new Property(27, String.class, "MEMBER_SHIP_DUETS", false, "MEMBER__SHIP__DUETS");
    }


    /**
     * Session handed to entities in attachEntity; it stays null when the one-argument constructor
     * is used, and entities then receive a null session.
     */
    private DaoSession daoSession;


    public UserInfoDao(DaoConfig config) {
        super(config);
    }

    /**
     * Keeps its own reference to the session so attachEntity can pass it on.
     */
    public UserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order must match the Properties ordinals; only UID is PRIMARY KEY NOT NULL, and
        // every other column accepts NULL, which is how null entity fields are stored.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_INFO\" (" +
                "\"UID\" TEXT PRIMARY KEY NOT NULL ," + // 0: uid
                "\"NICK\" TEXT," + // 1: nick
                "\"ACCESS__TOKEN\" TEXT," + // 2: accessToken
                "\"J__TOKEN\" TEXT," + // 3: jToken
                "\"AVA\" TEXT," + // 4: ava
                "\"TYP\" TEXT," + // 5: typ
                "\"TTS\" TEXT," + // 6: tts
                "\"U\" TEXT," + // 7: u
                "\"IS__NEW\" INTEGER," + // 8: isNew
                "\"SEGP\" TEXT," + // 9: segp
                "\"SEGTYPE\" TEXT," + // 10: segType
                "\"CITY\" TEXT," + // 11: city
                "\"DESC\" TEXT," + // 12: desc
                "\"BG\" TEXT," + // 13: bg
                "\"TAG__STRS\" TEXT," + // 14: tagStrs
                "\"KEY__GRPTASK\" INTEGER," + // 15: keyGrptask
                "\"GUAID\" TEXT," + // 16: guaid
                "\"MOBILE\" TEXT," + // 17: mobile
                "\"FORUM__THREAD\" INTEGER," + // 18: forumThread
                "\"FORUM__REPLY\" INTEGER," + // 19: forumReply
                "\"FORUM__SEL\" INTEGER," + // 20: forumSel
                "\"FORUM__FAV\" INTEGER," + // 21: forumFav
                "\"FORUM__DONE\" INTEGER," + // 22: forumDone
                "\"CTS\" TEXT," + // 23: cts
                "\"LAST__LOGIN__TIME\" TEXT," + // 24: last_login_time
                "\"IS__ON__LINE\" INTEGER," + // 25: is_on_line
                "\"MEMBER__SHIP__STATUS\" TEXT," + // 26: memberShipStatus
                "\"MEMBER__SHIP__DUETS\" TEXT" +");"); // 27: memberShipDuets
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists true gives DROP TABLE IF EXISTS, so a missing table is not an error; with
        // false, SQLite reports an error for a missing table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserInfo entity) {
        // The statement may be reused, and null fields below are skipped; clearing first makes
        // those slots NULL instead of keeping the previous entity's values.
        stmt.clearBindings();
 
        // Bound without a null check because its column is the NOT NULL key; callers must set a
        // uid before inserting or updating.
        stmt.bindString(1, entity.getUid());
 
        // Each nullable field follows the same pattern: bind it when present, otherwise leave the
        // cleared slot so it is written as NULL. The index is the ordinal plus one, e.g. nick has
        // ordinal 1 and index 2.
        String nick = entity.getNick();
        if (nick != null) {
            stmt.bindString(2, nick);
        }
 
        String accessToken = entity.getAccessToken();
        if (accessToken != null) {
            stmt.bindString(3, accessToken);
        }
 
        String jToken = entity.getJToken();
        if (jToken != null) {
            stmt.bindString(4, jToken);
        }
 
        String ava = entity.getAva();
        if (ava != null) {
            stmt.bindString(5, ava);
        }
 
        String typ = entity.getTyp();
        if (typ != null) {
            stmt.bindString(6, typ);
        }
 
        String tts = entity.getTts();
        if (tts != null) {
            stmt.bindString(7, tts);
        }
 
        String u = entity.getU();
        if (u != null) {
            stmt.bindString(8, u);
        }
 
        Boolean isNew = entity.getIsNew();
        if (isNew != null) {
            // true becomes 1L and false 0L; readEntity turns any non-zero value back into true.
            stmt.bindLong(9, isNew ? 1L: 0L);
        }
 
        String segp = entity.getSegp();
        if (segp != null) {
            stmt.bindString(10, segp);
        }
 
        String segType = entity.getSegType();
        if (segType != null) {
            stmt.bindString(11, segType);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(12, city);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(13, desc);
        }
 
        String bg = entity.getBg();
        if (bg != null) {
            stmt.bindString(14, bg);
        }
 
        String tagStrs = entity.getTagStrs();
        if (tagStrs != null) {
            stmt.bindString(15, tagStrs);
        }
 
        Boolean keyGrptask = entity.getKeyGrptask();
        if (keyGrptask != null) {
            stmt.bindLong(16, keyGrptask ? 1L: 0L);
        }
 
        String guaid = entity.getGuaid();
        if (guaid != null) {
            stmt.bindString(17, guaid);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(18, mobile);
        }
 
        Long forumThread = entity.getForumThread();
        if (forumThread != null) {
            // The null check must come first because bindLong unboxes the Long, and unboxing null
            // throws NullPointerException.
            stmt.bindLong(19, forumThread);
        }
 
        Long forumReply = entity.getForumReply();
        if (forumReply != null) {
            stmt.bindLong(20, forumReply);
        }
 
        Long forumSel = entity.getForumSel();
        if (forumSel != null) {
            stmt.bindLong(21, forumSel);
        }
 
        Long forumFav = entity.getForumFav();
        if (forumFav != null) {
            stmt.bindLong(22, forumFav);
        }
 
        Boolean forumDone = entity.getForumDone();
        if (forumDone != null) {
            stmt.bindLong(23, forumDone ? 1L: 0L);
        }
 
        String cts = entity.getCts();
        if (cts != null) {
            stmt.bindString(24, cts);
        }
 
        String last_login_time = entity.getLastLoginTime();
        if (last_login_time != null) {
            stmt.bindString(25, last_login_time);
        }
 
        Integer is_on_line = entity.getIsOnLine();
        if (is_on_line != null) {
            // The Integer is unboxed and widened to long for binding.
            stmt.bindLong(26, is_on_line);
        }
 
        String memberShipStatus = entity.getMemberShipStatus();
        if (memberShipStatus != null) {
            stmt.bindString(27, memberShipStatus);
        }
 
        String memberShipDuets = entity.getMemberShipDuets();
        if (memberShipDuets != null) {
            // Index 28 is the last of the 28 columns, matching ordinal 27 in Properties and offset
            // + 27 in readEntity.
            stmt.bindString(28, memberShipDuets);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserInfo entity) {
        // Same bindings as the method above for a raw Android SQLiteStatement; which one runs
        // depends on the statement type in use, so the two must stay identical in order and
        // indices.
        stmt.clearBindings();
 
        stmt.bindString(1, entity.getUid());
 
        String nick = entity.getNick();
        if (nick != null) {
            stmt.bindString(2, nick);
        }
 
        String accessToken = entity.getAccessToken();
        if (accessToken != null) {
            stmt.bindString(3, accessToken);
        }
 
        String jToken = entity.getJToken();
        if (jToken != null) {
            stmt.bindString(4, jToken);
        }
 
        String ava = entity.getAva();
        if (ava != null) {
            stmt.bindString(5, ava);
        }
 
        String typ = entity.getTyp();
        if (typ != null) {
            stmt.bindString(6, typ);
        }
 
        String tts = entity.getTts();
        if (tts != null) {
            stmt.bindString(7, tts);
        }
 
        String u = entity.getU();
        if (u != null) {
            stmt.bindString(8, u);
        }
 
        Boolean isNew = entity.getIsNew();
        if (isNew != null) {
            stmt.bindLong(9, isNew ? 1L: 0L);
        }
 
        String segp = entity.getSegp();
        if (segp != null) {
            stmt.bindString(10, segp);
        }
 
        String segType = entity.getSegType();
        if (segType != null) {
            stmt.bindString(11, segType);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(12, city);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(13, desc);
        }
 
        String bg = entity.getBg();
        if (bg != null) {
            stmt.bindString(14, bg);
        }
 
        String tagStrs = entity.getTagStrs();
        if (tagStrs != null) {
            stmt.bindString(15, tagStrs);
        }
 
        Boolean keyGrptask = entity.getKeyGrptask();
        if (keyGrptask != null) {
            stmt.bindLong(16, keyGrptask ? 1L: 0L);
        }
 
        String guaid = entity.getGuaid();
        if (guaid != null) {
            stmt.bindString(17, guaid);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(18, mobile);
        }
 
        Long forumThread = entity.getForumThread();
        if (forumThread != null) {
            stmt.bindLong(19, forumThread);
        }
 
        Long forumReply = entity.getForumReply();
        if (forumReply != null) {
            stmt.bindLong(20, forumReply);
        }
 
        Long forumSel = entity.getForumSel();
        if (forumSel != null) {
            stmt.bindLong(21, forumSel);
        }
 
        Long forumFav = entity.getForumFav();
        if (forumFav != null) {
            stmt.bindLong(22, forumFav);
        }
 
        Boolean forumDone = entity.getForumDone();
        if (forumDone != null) {
            stmt.bindLong(23, forumDone ? 1L: 0L);
        }
 
        String cts = entity.getCts();
        if (cts != null) {
            stmt.bindString(24, cts);
        }
 
        String last_login_time = entity.getLastLoginTime();
        if (last_login_time != null) {
            stmt.bindString(25, last_login_time);
        }
 
        Integer is_on_line = entity.getIsOnLine();
        if (is_on_line != null) {
            stmt.bindLong(26, is_on_line);
        }
 
        String memberShipStatus = entity.getMemberShipStatus();
        if (memberShipStatus != null) {
            stmt.bindString(27, memberShipStatus);
        }
 
        String memberShipDuets = entity.getMemberShipDuets();
        if (memberShipDuets != null) {
            stmt.bindString(28, memberShipDuets);
        }
    }

    /** Attaches the entity and hands it this DAO's session. */
    @Override
    protected final void attachEntity(UserInfo entity) {
        // Base attachment runs first, then attachDaoSession gives the entity the session this DAO
        // was built with, which may be null.
        super.attachEntity(entity);
        entity.attachDaoSession(daoSession);
    }

    /** Reads the primary key from the cursor row. */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, so the key is the first of them;
        // with offset 0 it is column 0, with offset 5 it is column 5.
        return cursor.getString(offset + 0);
    }    

    /** Creates an entity from the cursor row. */
    @Override
    public UserInfo readEntity(Cursor cursor, int offset) {
        // Arguments follow column order. uid is read without an isNull check because its column is
        // NOT NULL; every other column maps SQL NULL to a Java null rather than to a default such
        // as 0 or false.
        UserInfo entity = new UserInfo(
            cursor.getString(offset + 0), // uid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // nick
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // accessToken
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // jToken
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // ava
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // typ
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // tts
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // u
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // isNew
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // segp
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // segType
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // city
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // desc
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // bg
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // tagStrs
            cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0, // keyGrptask
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // guaid
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // mobile
            cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18), // forumThread
            cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19), // forumReply
            cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20), // forumSel
            cursor.isNull(offset + 21) ? null : cursor.getLong(offset + 21), // forumFav
            cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0, // forumDone
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // cts
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // last_login_time
            cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25), // is_on_line
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // memberShipStatus
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27) // memberShipDuets
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, UserInfo entity, int offset) {
        // Refills an existing instance in place with the same offsets and conversions as the
        // readEntity above; the two must change together.
        entity.setUid(cursor.getString(offset + 0));
        entity.setNick(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAccessToken(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setJToken(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAva(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTyp(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTts(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setU(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIsNew(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setSegp(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSegType(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCity(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setDesc(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setBg(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setTagStrs(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setKeyGrptask(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
        entity.setGuaid(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setMobile(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setForumThread(cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18));
        entity.setForumReply(cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19));
        entity.setForumSel(cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20));
        entity.setForumFav(cursor.isNull(offset + 21) ? null : cursor.getLong(offset + 21));
        entity.setForumDone(cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0);
        entity.setCts(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setLastLoginTime(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setIsOnLine(cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25));
        entity.setMemberShipStatus(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setMemberShipDuets(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
     }
    
    /** Returns the entity's key; the row id is not used. */
    @Override
    protected final String updateKeyAfterInsert(UserInfo entity, long rowId) {
        // The caller sets the uid and SQLite does not generate it, so the insert's rowId is
        // ignored and the entity keeps its key.
        return entity.getUid();
    }
    
    /** Returns the entity's key, or null for a null entity. */
    @Override
    public String getKey(UserInfo entity) {
        // A null entity yields null instead of a NullPointerException.
        if(entity != null) {
            return entity.getUid();
        } else {
            return null;
        }
    }

    /** Not supported for entities with a non-null key. */
    @Override    
    public boolean hasKey(UserInfo entity) {
        // Every call throws UnsupportedOperationException, so code must not use hasKey to choose
        // between insert and update for UserInfo; getKey returns the uid instead.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** Always true for this DAO. */
    @Override
    protected final boolean isEntityUpdateable() {
        // Marks UserInfo as updatable for the base class, which pairs with the in-place
        // readEntity(Cursor, UserInfo, int) above.
        return true;
    }

}
