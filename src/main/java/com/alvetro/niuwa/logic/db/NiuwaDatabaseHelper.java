package com.alvetro.niuwa.logic.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.logic.db.daometa.BabyInfoDao;
import com.alvetro.niuwa.logic.db.daometa.BabyNativeGameDetailDao;
import com.alvetro.niuwa.logic.db.daometa.BabyNativeGameRecordDao;
import com.alvetro.niuwa.logic.db.daometa.BabyNativeGameSubRecordDao;
import com.alvetro.niuwa.logic.db.daometa.BabyPicBookRecordDao;
import com.alvetro.niuwa.logic.db.daometa.BabyPicBookRecordDetailDao;
import com.alvetro.niuwa.logic.db.daometa.BabyTblTaskRecordDao;
import com.alvetro.niuwa.logic.db.daometa.DaoMaster;
import com.alvetro.niuwa.logic.db.daometa.PlayRecordDao;
import com.alvetro.niuwa.logic.db.daometa.PreviewRecordDao;
import com.alvetro.niuwa.logic.db.daometa.SplashRecordDao;
import com.alvetro.niuwa.logic.db.daometa.UserInfoDao;

import org.greenrobot.greendao.database.Database;

/**
 * Applies schema steps in ascending version order on top of DaoMaster.OpenHelper. A step runs when
 * oldVersion is below its target and newVersion reaches it, so a jump from 1 to 13 runs every step
 * once, in sequence. Upgrades that cross only versions 7 to 10 change nothing here.
 */
public class NiuwaDatabaseHelper extends DaoMaster.OpenHelper {
    public final static String TAG = "c";
    // set when the baby game and pic book tables are created by an upgrade
    public static boolean babyTablesCreated = false;

    private static final int VERSION_1 = 1;
    private static final int VERSION_2 = 2;
    private static final int VERSION_3 = 3;
    private static final int VERSION_4 = 4;
    private static final int VERSION_5 = 5;
    private static final int VERSION_6 = 6;
    private static final int VERSION_7 = 7;
    private static final int VERSION_8 = 8;
    private static final int VERSION_9 = 9;
    private static final int VERSION_10 = 10;
    private static final int VERSION_11 = 11;

    private static final int VERSION_12 = 12;
    private static final int VERSION_13 = 13;

    public NiuwaDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    @SuppressWarnings("unused")
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        JlglLog.logInfo(TAG, "Upgrading schema...");
        JlglLog.logInfo(TAG, "Upgrading schema from version " + oldVersion + " to " + newVersion);
		// ALTER TABLE ADD COLUMN fails if the column already exists, so a column step must never
		// run twice on one database. Existing rows get NULL in the new TEXT columns.
		if(oldVersion<=VERSION_1 && newVersion>=VERSION_2){
			db.execSQL(UserInfoV2Migration.ADD_GUAID_COLUMN_SQL);
			db.execSQL(UserInfoV2Migration.ADD_MOBILE_COLUMN_SQL);
			db.execSQL(UserInfoV2Migration.ADD_BABY_V2_TEXT_COLUMN_SQL);
		}

		if(oldVersion<=VERSION_2 && newVersion>=VERSION_3){
			db.execSQL(UserInfoV3Migration.ADD_CTS_COLUMN_SQL);
		}

		if (oldVersion <= VERSION_3 && newVersion >= VERSION_4) {
			db.execSQL(UserInfoV4Migration.ADD_MEMBERSHIP_STATUS_COLUMN_SQL);
			db.execSQL(UserInfoV4Migration.ADD_MEMBERSHIP_DUETS_COLUMN_SQL);
		}

		// 4-->5: only add a new table for splash records
		if (oldVersion <= VERSION_4 && newVersion >= VERSION_5) {
			// Passing true makes greenDAO emit CREATE TABLE IF NOT EXISTS, so rerunning a table
			// step is harmless, unlike the column steps.
			SplashRecordDao.createTable(db, true);
		}

		if (oldVersion <= VERSION_5 && newVersion >= VERSION_6) {
			PlayRecordDao.createTable(db, true);
		}

        // 10-->11: update the user_info table to add two new fields for lastLoginTime and isOnLine
        // add the baby native game and pic book record tables
        if (oldVersion <= VERSION_10 && newVersion >= VERSION_11) {
            db.execSQL(UserInfoV11Migration.ADD_LAST_LOGIN_TIME_COLUMN_SQL);
            db.execSQL(UserInfoV11Migration.ADD_IS_ON_LINE_COLUMN_SQL);

            // Set only on this upgrade path, before the tables exist, and never reset here. A
            // fresh install does not go through onUpgrade, so there it stays false.
            babyTablesCreated = true;
            BabyNativeGameRecordDao.createTable(db, true);
            BabyNativeGameDetailDao.createTable(db, true);
            BabyPicBookRecordDao.createTable(db, true);
            BabyPicBookRecordDetailDao.createTable(db, true);
        }

        // 11->12: add the baby tbl task record and native game sub record tables
        if (oldVersion <= VERSION_11 && newVersion >= VERSION_12) {
            BabyTblTaskRecordDao.createTable(db, true);
            BabyNativeGameSubRecordDao.createTable(db, true);
        }

        // 12->13: add the preview record table and the mode column of the baby pic book record table
        if (oldVersion <= VERSION_12 && newVersion >= VERSION_13) {
            // Databases at 10 or below just got BABY_PIC_BOOK_RECORD from the current DAO in the
            // 11 step, and that DAO already defines mode. Adding the column again would
            // fail as a duplicate.
            if (oldVersion>VERSION_10) {
            // only databases that were already past version 10 get the column added here
                db.execSQL(BabyPicBookRecordMigration.ADD_MODE_COLUMN_SQL);
            }
            PreviewRecordDao.createTable(db, true);
        }

    }

    private static class BabyPicBookRecordMigration {
        /**
         * Column names come from the generated DAO properties, so this SQL follows the entity's
         * column naming.
         */
        static String ADD_MODE_COLUMN_SQL = "ALTER TABLE BABY_PIC_BOOK_RECORD"
                + " ADD COLUMN " + BabyPicBookRecordDao.Properties.mode.columnName + " TEXT";
    }

    private static class UserInfoV11Migration {
        static String ADD_LAST_LOGIN_TIME_COLUMN_SQL = "ALTER TABLE USER_INFO"
                + " ADD COLUMN " + UserInfoDao.Properties.lastLoginTime.columnName + " TEXT";
        /**
         * DEFAULT 0 gives existing rows 0 instead of NULL for this flag.
         */
        static String ADD_IS_ON_LINE_COLUMN_SQL = "ALTER TABLE USER_INFO"
                + " ADD COLUMN " + UserInfoDao.Properties.isOnLine.columnName + " INTEGER DEFAULT 0";
    }

    private static class UserInfoV4Migration {
        static String ADD_MEMBERSHIP_STATUS_COLUMN_SQL = "ALTER TABLE USER_INFO"
                + " ADD COLUMN " + UserInfoDao.Properties.memberShipStatus.columnName + " TEXT";
        static String ADD_MEMBERSHIP_DUETS_COLUMN_SQL = "ALTER TABLE USER_INFO"
                + " ADD COLUMN " + UserInfoDao.Properties.memberShipDuets.columnName + " TEXT";
    }

	private static class UserInfoV3Migration {
		static String ADD_CTS_COLUMN_SQL = "ALTER TABLE USER_INFO"
			+ " ADD COLUMN " + UserInfoDao.Properties.cts.columnName+" TEXT";
	}

	private static class UserInfoV2Migration {
		static String ADD_GUAID_COLUMN_SQL = "ALTER TABLE USER_INFO"
			+" ADD COLUMN "+UserInfoDao.Properties.guaid.columnName+" TEXT";

		static String ADD_MOBILE_COLUMN_SQL = "ALTER TABLE USER_INFO"
			+" ADD COLUMN "+UserInfoDao.Properties.mobile.columnName+" TEXT";

        static String ADD_BABY_V2_TEXT_COLUMN_SQL = "ALTER TABLE BABY_INFO"
                + " ADD COLUMN " + BabyInfoDao.Properties.v2Text.columnName + " TEXT";
	}
}
