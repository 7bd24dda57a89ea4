package com.alvetro.niuwa.module.group.modify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetro.niuwa.OnScreen;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.rongim.activity.RongActivity;
import com.alvetro.niuwa.module.group.join.GroupJoinActivity;
import com.alvetro.niuwa.module.group.member.GroupMemberActivity;
import com.alvetro.niuwa.module.Learner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Creating a parent group (a name is required); the IM stand-in can't join its chat, so the screen just closes; the group's chat screen, its page and its members. */
@RunWith(RobolectricTestRunner.class)
public class GroupModificationActivityTest {

    @Test
    public void aGroupNeedsANameThenIsKeptAndBecomesTheParentsGroup() {
        Learner.signIn("parent", "Mia", 1609459200000L);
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

        // The parent's group chat, opened as the chat library opens it, is headed by the group's name, and its
        // info button opens the group, whose creator is its one member.
        Intent chat = new Intent(RuntimeEnvironment.getApplication(), RongActivity.class).setData(Uri.parse(
                "rong://com.alvetro.niuwa/conversation/group?targetId=" + UserManager.getInstance().getGroupId()
                        + "&title=Bedtime readers"));
        RongActivity room = Robolectric.buildActivity(RongActivity.class, chat).setup().get();
        TextView name = room.findViewById(R.id.class_name);
        Learner.settleUntil(() -> name.getText().length() > 0);
        assertEquals("Bedtime readers", OnScreen.text(name));
        OnScreen.shown(room.findViewById(android.R.id.list));
        OnScreen.tap(room.findViewById(R.id.class_info_iv));
        GroupJoinActivity group = Learner.open(shadowOf(room).getNextStartedActivity());
        assertEquals("Bedtime readers", OnScreen.text(group.findViewById(R.id.group_join_title)));
        assertTrue(OnScreen.text(group.findViewById(R.id.group_join_count)).startsWith("1 of "));
        // The group's members list marks that member as its owner.
        OnScreen.tap(group.findViewById(R.id.group_join_members));
        GroupMemberActivity members = Learner.open(shadowOf(group).getNextStartedActivity());
        View row = ((ListView) members.findViewById(R.id.member_list)).getChildAt(0);
        assertEquals("Owner", OnScreen.text(row.findViewById(R.id.group_item_value)));
    }
}
