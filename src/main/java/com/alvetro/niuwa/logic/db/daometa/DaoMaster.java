/*
 * Ties the schema together. The constructor registers one DAO class per table with the base
 * master, the static helpers create or drop every table in a fixed order, and newSession hands the
 * registered configurations to a DaoSession. The open helpers pass schemaVersion to the platform,
 * which calls onCreate for a new database and onUpgrade when the stored version is lower.
 * DevOpenHelper answers an upgrade by dropping and recreating all tables, so stored rows are lost.
 */
package com.alvetro.niuwa.logic.db.daometa;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 13): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Raising this number sends an existing database through onUpgrade on its next open, which
     * with DevOpenHelper wipes every table.
     */
    public static final int schemaVersion = 13;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists true this can run against a database that already has some of the
        // tables; with false, SQLite rejects any table that already exists.
        UserInfoDao.createTable(db, ifNotExists);
        BabyInfoDao.createTable(db, ifNotExists);
        GroupInfoDao.createTable(db, ifNotExists);
        SplashRecordDao.createTable(db, ifNotExists);
        PlayRecordDao.createTable(db, ifNotExists);
        BabyPicBookRecordDao.createTable(db, ifNotExists);
        BabyPicBookRecordDetailDao.createTable(db, ifNotExists);
        BabyNativeGameRecordDao.createTable(db, ifNotExists);
        BabyNativeGameDetailDao.createTable(db, ifNotExists);
        BabyNativeGameSubRecordDao.createTable(db, ifNotExists);
        BabyTblTaskRecordDao.createTable(db, ifNotExists);
        PreviewRecordDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there fails, so the upgrade path
        // passes true.
        UserInfoDao.dropTable(db, ifExists);
        BabyInfoDao.dropTable(db, ifExists);
        GroupInfoDao.dropTable(db, ifExists);
        SplashRecordDao.dropTable(db, ifExists);
        PlayRecordDao.dropTable(db, ifExists);
        BabyPicBookRecordDao.dropTable(db, ifExists);
        BabyPicBookRecordDetailDao.dropTable(db, ifExists);
        BabyNativeGameRecordDao.dropTable(db, ifExists);
        BabyNativeGameDetailDao.dropTable(db, ifExists);
        BabyNativeGameSubRecordDao.dropTable(db, ifExists);
        BabyTblTaskRecordDao.dropTable(db, ifExists);
        PreviewRecordDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        
        public OpenHelper(Context context, String name) {
            super(context, name, schemaVersion);
        }
        
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, schemaVersion);
        }
        
        /** Creates all tables of the current schema. */
        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + schemaVersion);
            // False is enough here because onCreate runs only for a database that has no schema
            // yet.
            createAllTables(db, false);
        }
    }

    public static class DevOpenHelper extends OpenHelper {
        
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // The drop has to come before onCreate, because onCreate creates without IF NOT EXISTS
            // and would fail on tables still present.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Opens the named database through a {@link DevOpenHelper}, which drops all tables on
     * upgrade, and creates a session on it.
     *
     * @param context context used to open the database
     * @param name name of the database
     * @return session
     */
    public static DaoSession newDevSession(Context context, String name) {
        // getWritableDb opens or creates the file and first runs onCreate or onUpgrade when
        // needed.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        return new DaoMaster(db).newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }
    
    public DaoMaster(Database db) {
        // Each registerDaoClass adds a DaoConfig to daoConfigMap. DaoSession looks up and clones
        // all twelve of these, so a class left out of this list makes session creation fail.
        super(db, schemaVersion);
        registerDaoClass(UserInfoDao.class);
        registerDaoClass(BabyInfoDao.class);
        registerDaoClass(GroupInfoDao.class);
        registerDaoClass(SplashRecordDao.class);
        registerDaoClass(PlayRecordDao.class);
        registerDaoClass(BabyPicBookRecordDao.class);
        registerDaoClass(BabyPicBookRecordDetailDao.class);
        registerDaoClass(BabyNativeGameRecordDao.class);
        registerDaoClass(BabyNativeGameDetailDao.class);
        registerDaoClass(BabyNativeGameSubRecordDao.class);
        registerDaoClass(BabyTblTaskRecordDao.class);
        registerDaoClass(PreviewRecordDao.class);
    }

    @Override
    public DaoSession newSession() {
        // The default scope is Session: within one session, loading the same key returns the same
        // cached entity object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
