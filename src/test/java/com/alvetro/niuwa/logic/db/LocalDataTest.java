/*
 * Round-trips a signed-in user through DatabaseManager. saveUserInfo writes the template's user,
 * babies and groups, and UserInfoTemplate.loadFromDb rebuilds a template from those tables. After
 * clearUserData the load yields null. A template whose data is unset is rejected with
 * IllegalArgumentException.
 */
package com.alvetro.niuwa.logic.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.alvetro.niuwa.logic.network.json.GroupInfoTemplate;
import com.alvetro.niuwa.logic.network.json.UserInfoTemplate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The signed-in user is kept in the GreenDAO database and read back at the next start. */
@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {

    @Test
    public void signedInUserIsStoredAndReadBackWithBabiesAndGroups() {
        UserInfoTemplate info = new UserInfoTemplate();
        info.data = new UserInfoTemplate.UserData();
        info.data._id = "u1";
        info.data.nick = "Mum";
        info.data.access_token = "tok-1";
        // Setting the flag to true shows it survives the write, rather than reading back as a
        // default false.
        info.data.isNew = true;
        ArrayList<UserInfoTemplate.BabyInfoData> babies = new ArrayList<>();
        babies.add(new UserInfoTemplate.BabyInfoData("b1", "Lily", "2021-03-04", "mother", "ava.png", "girl"));
        info.data.setB(babies);
        GroupInfoTemplate.GroupData group = new GroupInfoTemplate.GroupData();
        group._id = "g1";
        group.title = "Class A";
        // The group is added to the list the new UserData already holds, not set as a fresh list.
        info.data.groups.add(group);

        DatabaseManager.getInstance().saveUserInfo(info);
        UserInfoTemplate loaded = UserInfoTemplate.loadFromDb();

        assertEquals("u1", loaded.data._id);
        assertEquals("Mum", loaded.data.nick);
        assertEquals("tok-1", loaded.data.access_token);
        assertEquals(true, loaded.data.isNew);
        // Baby fields come back through getB(), the same accessor setB filled, so the baby table
        // is written and read.
        assertEquals("Lily", loaded.data.getB().get(0).nick);
        assertEquals("girl", loaded.data.getB().get(0).gender);
        assertEquals("Class A", loaded.data.groups.get(0).title);

        // signing out empties the user, baby and group tables; a template without data is refused
        DatabaseManager.getInstance().clearUserData();
        // When no user row is left, loadFromDb returns null rather than an empty template.
        assertNull(UserInfoTemplate.loadFromDb());
        try {
            // A template built with no data set is what saveUserInfo refuses.
            DatabaseManager.getInstance().saveUserInfo(new UserInfoTemplate());
            fail("a template without data");
        } catch (IllegalArgumentException expected) {
        }
    }
}
