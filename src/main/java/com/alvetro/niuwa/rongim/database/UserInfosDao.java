/*
 * Maps UserInfoEntity objects to rows of the USER_INFOS table for greenDAO, keyed by the user id
 * string. createTable builds the three-column schema. The bindValues overloads write an entity's
 * fields into statement slots 1 to 3, and the readEntity overloads read a cursor row back from a
 * given column offset. The key is always the entity's own user id, never SQLite's row id.
 */
package com.alvetro.niuwa.rongim.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "USER_INFOS": the chat users, keyed by user id.
 */
public class UserInfosDao extends AbstractDao<UserInfoEntity, String> {

    public static final String TABLENAME = "USER_INFOS";

    public static class Properties {
        /**
         * Each ordinal is the column's position in a row: readEntity reads ordinal 0 at offset and
         * 2 at offset + 2, and bindValues uses slot ordinal + 1.
         */
        public final static Property userId = new Property(0, String.class, "userId", true, "USER_ID");
        public final static Property name = new Property(1, String.class, "name", false, "NAME");
        public final static Property portrait = new Property(2, String.class, "portrait", false, "PORTRAIT");
    }

    public UserInfosDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists false the statement fails on a database that already has the table; with
     * true it leaves the existing table alone.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"USER_INFOS\" ("
                + "\"USER_ID\" TEXT PRIMARY KEY NOT NULL ,\"NAME\" TEXT,\"PORTRAIT\" TEXT);");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserInfoEntity entity) {
        // Clearing first matters because null name or portrait slots are skipped, so without it
        // they would keep the previous entity's values rather than becoming NULL.
        stmt.clearBindings();
        // The user id is bound without a null check; the column is NOT NULL.
        stmt.bindString(1, entity.getUserId());
        if (entity.getName() != null) {
            stmt.bindString(2, entity.getName());
        }
        if (entity.getPortrait() != null) {
            stmt.bindString(3, entity.getPortrait());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserInfoEntity entity) {
        stmt.clearBindings();
        stmt.bindString(1, entity.getUserId());
        if (entity.getName() != null) {
            stmt.bindString(2, entity.getName());
        }
        if (entity.getPortrait() != null) {
            stmt.bindString(3, entity.getPortrait());
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset);
    }

    @Override
    public UserInfoEntity readEntity(Cursor cursor, int offset) {
        // A NULL name or portrait column comes back as a null field.
        return new UserInfoEntity(cursor.getString(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    public void readEntity(Cursor cursor, UserInfoEntity entity, int offset) {
        entity.setUserId(cursor.getString(offset));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPortrait(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final String updateKeyAfterInsert(UserInfoEntity entity, long rowId) {
        // rowId is ignored because the row's key is the user id the entity already carries.
        return entity.getUserId();
    }

    @Override
    public String getKey(UserInfoEntity entity) {
        return entity == null ? null : entity.getUserId();
    }

    @Override
    public boolean hasKey(UserInfoEntity entity) {
        // Unlike getKey, a null entity is not allowed here; a null user id means the entity has no
        // key.
        return entity.getUserId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return false;
    }
}
