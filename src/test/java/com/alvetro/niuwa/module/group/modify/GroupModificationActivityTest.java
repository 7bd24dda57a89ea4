package com.alvetro.niuwa.module.group.modify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiService;
import com.alvetro.niuwa.logic.network.json.GroupInfoTemplate;
import com.alvetro.niuwa.rongim.activity.RongActivity;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.module.Learner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Creating a parent group (a name is required); the IM stand-in can't join its chat, so the screen just closes; the group chat screen. */
@RunWith(RobolectricTestRunner.class)
public class GroupModificationActivityTest {

    @Test
    public void aGroupNeedsANameThenIsKeptAndBecomesTheParentsGroup() throws Exception {
        Learner.signIn("parent", "Mia", 1609459200000L);
        ApiService api = ApiClient.getInstance().getApiService();
        GroupModificationActivity screen = Robolectric.buildActivity(GroupModificationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupModificationActivity.class)).setup().get();
        OnScreen.tap(screen.findViewById(R.id.group_create_tv));
        Intent told = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(screen.getString(R.string.group_create_no_title), told.getStringExtra("content"));

        // The age list loads and the first age is picked for a new group.
        TextView age = screen.findViewById(R.id.group_baby_age_range_spinner);
        Learner.settleUntil(() -> age.getText().length() > 0);
        OnScreen.text(age);
        OnScreen.<EditText>shown(screen.findViewById(R.id.class_name)).setText("  Bedtime readers ");
        OnScreen.tap(screen.findViewById(R.id.group_create_tv));
        Learner.settleUntil(screen::isFinishing);
        String id = UserManager.getInstance().getGroupId();
        GroupInfoTemplate kept = api.getGroupInfo(null, id).toBlocking().first();
        assertEquals("Bedtime readers", kept.data.title);
        assertEquals("Bedtime readers", UserManager.getInstance().getGroupTitle());
        assertEquals(age.getText().toString(), kept.data.age.ttl);
        // its creator is its one member, and a search by its name finds it
        assertEquals(1, kept.data.memberscount);
        assertEquals(UserManager.getInstance().getUserId(), kept.data.members.get(0)._id);
        assertTrue(api.search("groups", "bedtime", null).toBlocking().first().string().contains("\"_id\":\"" + id + "\""));
    }

    /** The group's chat screen, opened as the chat library opens a group conversation: its message list is in place. */
    @Test
    public void theGroupChatScreenOpens() {
        Learner.signIn("parent", "Mia", 1609459200000L);
        Intent chat = new Intent(RuntimeEnvironment.getApplication(), RongActivity.class)
                .setData(Uri.parse("rong://com.alvetro.niuwa/conversation/group?targetId=g1&title=Readers"));
        RongActivity screen = Robolectric.buildActivity(RongActivity.class, chat).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        OnScreen.shown(screen.findViewById(android.R.id.list));
        OnScreen.shown(screen.findViewById(R.id.class_container));
    }
}
