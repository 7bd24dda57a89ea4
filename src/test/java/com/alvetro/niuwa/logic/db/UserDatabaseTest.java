/*
 * Opens the GreenDAO database "niuwa_user" through NiuwaDatabaseHelper and checks three things.
 * Inserted users, babies and game records resolve their linked rows by key. A file left at schema
 * version 12 is upgraded on open without losing rows, and it gains the newer table and column. The
 * chat module's own database manager re-reads a stored user into the same object. open() builds a
 * new DaoMaster and session each time, so each session starts without objects cached in memory.
 */
package com.alvetro.niuwa.logic.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alvetro.niuwa.logic.db.daometa.BabyInfoDao;
import com.alvetro.niuwa.logic.db.daometa.BabyNativeGame;
import com.alvetro.niuwa.logic.db.daometa.BabyNativeGameRecord;
import com.alvetro.niuwa.logic.db.daometa.BabyUserLink;
import com.alvetro.niuwa.logic.db.daometa.DaoMaster;
import com.alvetro.niuwa.logic.db.daometa.DaoSession;
import com.alvetro.niuwa.logic.db.daometa.UserInfo;
import com.alvetro.niuwa.logic.db.daometa.UserInfoDao;
import com.alvetro.niuwa.rongim.database.DatabaseManager;
import com.alvetro.niuwa.rongim.database.UserInfoEntity;
import com.alvetro.niuwa.rongim.database.UserInfosDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The GreenDAO user database "niuwa_user": its schema, relations and step migrations; and the chat's users table. */
@RunWith(RobolectricTestRunner.class)
public class UserDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private DaoSession open() {
        // getWritableDatabase is where the helper creates the schema or upgrades the file from its
        // stored version, before DaoMaster wraps it; the null cursor factory keeps the default
        // cursors.
        return new DaoMaster(new NiuwaDatabaseHelper(context, "niuwa_user", null).getWritableDatabase()).newSession();
    }

    private static UserInfo user(String uid, String nick) {
        // Fills every constructor field; the first long, 3L, is what getForumThread returns in the
        // first test.
        return new UserInfo(uid, nick, "token", "jtoken", "ava", "typ", "tts", "u", true, "p", "t", "city", "desc",
                "bg", "a_DIV_b", false, "guaid", "138", 3L, 4L, 5L, 6L, true, "cts", "last", 1, "member", "duets");
    }

    @Test
    public void babiesAndGamesResolveTheirRelations() {
        DaoSession session = open();
        session.getUserInfoDao().insert(user("u1", "Mum"));
        session.getBabyInfoDao().insertInTx(Arrays.asList(
                new BabyUserLink("b1", "Lily", "2021-03-04", "mother", "ava", "girl", "u1"),
                new BabyUserLink("b2", "Tom", "2019-01-01", "father", "ava", "boy", "u2")));

        // Only b1 carries userKey u1, so the query finds one baby; b2 points at u2, which has no
        // user row.
        List<BabyUserLink> babies = session.getBabyInfoDao().queryBuilder()
                .where(BabyInfoDao.Properties.userKey.eq("u1")).list();
        assertEquals(1, babies.size());
        assertEquals("girl", babies.get(0).getTag());
        // getUserInfo follows the baby's userKey to the UserInfo row inserted above.
        assertEquals("Mum", babies.get(0).getUserInfo().getNick());
        assertEquals(Long.valueOf(3), session.getUserInfoDao().load("u1").getForumThread());

        session.getBabyNativeGameRecordDao().insert(new BabyNativeGameRecord("r1", "b1", "g", "game", 90,
                "s", "e", 30, "done", "x"));
        // All three details are written in one transaction; k3 points at record r9, which was
        // never inserted.
        session.getBabyNativeGameDetailDao().insertOrReplaceInTx(Arrays.asList(
                new BabyNativeGame("k1", "apple", 1, "r1"), new BabyNativeGame("k2", "pear", null, "r1"),
                new BabyNativeGame("k3", "plum", 2, "r9")));
        // Clearing the identity scope makes load and getDetails read from the database instead of
        // returning objects held in memory.
        session.clearAllScopes();
        List<BabyNativeGame> games = session.getBabyNativeGameRecordDao().load("r1").getDetails();
        // k1 and k2 reference r1 and k3 references r9, so r1 has two details.
        assertEquals(2, games.size());
        // A detail resolves back to its record; k2's null third field does not break that link.
        assertEquals("r1", games.get(1).getDetail().getRecordId());
    }

    @Test
    public void upgradeFromVersion12KeepsTheUserAndAddsTheVersion13Schema() {
        // Builds a version-12 file by hand at the path the helper opens. It holds the user table
        // as GreenDAO creates it, and a picture-book record table without a MODE column.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("niuwa_user"), null);
        UserInfoDao.createTable(new org.greenrobot.greendao.database.StandardDatabase(old), false);
        old.execSQL("CREATE TABLE \"BABY_PIC_BOOK_RECORD\" (\"RECORD__ID\" TEXT PRIMARY KEY NOT NULL,"
                + "\"SUBLESSON__ID\" TEXT,\"UNIT__ID\" TEXT,\"LESSON__ID\" TEXT,\"SCORE\" INTEGER,\"AUDIO\" TEXT,"
                + "\"REMOTE__AUDIO\" TEXT,\"REAL__SCORE\" INTEGER)");
        old.execSQL("INSERT INTO USER_INFO (UID, NICK) VALUES (?, ?)", new Object[]{"u7", "Dad"});
        // setVersion stamps the file's user_version, so the next open treats it as an upgrade from
        // 12.
        old.setVersion(12);
        // The file is closed so the helper opens it afresh below.
        old.close();

        DaoSession session = open();
        // The row inserted at version 12 must still be there after the upgrade.
        assertEquals("Dad", session.getUserInfoDao().load("u7").getNick());
        // count() queries the PreviewRecord table, which throws unless the upgrade created it.
        session.getPreviewRecordDao().count();
        try (Cursor c = session.getDatabase().rawQuery("SELECT * FROM BABY_PIC_BOOK_RECORD", null)) {
            // getColumnIndex returns -1 for an absent column, so this shows MODE was added to the
            // old table.
            assertTrue(c.getColumnIndex("MODE") >= 0);
        }
    }

    /** The chat's users table: a user kept from a group's members is re-read in place after a change. */
    @Test
    public void aChatUserIsReadBackInPlace() {
        // This DatabaseManager is the chat package's class, imported above, not the one in
        // logic.db.
        UserInfosDao chatUsers = DatabaseManager.getInstance(context).getDaoSession().getUserInfosDao();
        UserInfoEntity kept = new UserInfoEntity("m1", "Ann", "ava1");
        // insertOrReplace gives kept its key, so refresh can find the row again.
        chatUsers.insertOrReplace(kept);
        chatUsers.getDatabase().execSQL("UPDATE USER_INFOS SET NAME = ?, PORTRAIT = NULL WHERE USER_ID = ?",
                new Object[] {"Anna", "m1"});

        // refresh reloads the row for kept's key into the same object, overwriting its fields.
        chatUsers.refresh(kept);

        assertEquals("Anna", kept.getName());
        // The NULL portrait column replaces the old value instead of leaving "ava1".
        assertEquals(null, kept.getPortrait());
    }
}
