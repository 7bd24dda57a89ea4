/*
 * Shows a class group fetched by its "rid" id: the title, description and member count against the
 * maximum. The settings area shows only when "SHO_SETTINGS" is set, and the edit button only when
 * the reader is also the owner. The group request runs on an IO thread and its result lands in the
 * group field. onClick uses that field to build extras for the members page or the modification
 * page. Clicks before the group has loaded do nothing.
 */
package com.alvetro.niuwa.module.group.join;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.GroupInfoTemplate;
import com.alvetro.niuwa.module.group.member.GroupMemberActivity;
import com.alvetro.niuwa.module.group.modify.GroupModificationActivity;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * A class group's page, opened from the chat with the group id ("rid"): its title, description and size,
 * with its settings when "SHO_SETTINGS" is set: the members list, and editing for the owner ("GROUP_OWNER").
 */
public class GroupJoinActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "GroupJoinActivity";

    private GroupInfoTemplate.GroupData group;
    private boolean isOwner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_join);
        Intent intent = getIntent();
        String groupId = intent.getStringExtra("rid");
        boolean showSettings = intent.getBooleanExtra("SHO_SETTINGS", false);
        isOwner = intent.getBooleanExtra("GROUP_OWNER", false);
        // The edit button needs both flags; settings without ownership shows the settings area
        // without editing.
        findViewById(R.id.group_join_settings).setVisibility(showSettings ? View.VISIBLE : View.GONE);
        findViewById(R.id.group_join_edit).setVisibility(showSettings && isOwner ? View.VISIBLE : View.GONE);
        findViewById(R.id.group_join_members).setOnClickListener(this);
        findViewById(R.id.group_join_edit).setOnClickListener(this);
        // The subscription is added to the activity's subscriptions, and its callbacks run on the
        // main thread, where the views are touched.
        getSubscriptions().add(ApiClient.getInstance().getApiService()
                .getGroupInfo(UserManager.getInstance().getUserId(), groupId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<GroupInfoTemplate>() {
                    @Override
                    public void call(GroupInfoTemplate info) {
                        // info.data is passed on as it is, and showGroup reads its title,
                        // description, members and max.
                        showGroup(info.data);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // A failure is only logged; group stays null, so both buttons keep doing
                        // nothing.
                        JlglLog.logWarnWithThrowable(TAG, "group info failed", e);
                    }
                }));
    }

    private void showGroup(GroupInfoTemplate.GroupData data) {
        // group is stored before the views are filled, since onClick checks it to know whether
        // data is there.
        group = data;
        ((TextView) findViewById(R.id.group_join_title)).setText(data.title);
        ((TextView) findViewById(R.id.group_join_desc)).setText(data.desc);
        ((TextView) findViewById(R.id.group_join_count)).setText(getString(R.string.group_join_count, data.members.size(), data.max));
    }

    @Override
    public void onClick(View v) {
        // Clicks that come before the group info has loaded are ignored.
        if (group == null) {
            return;
        }
        Intent intent = new Intent();
        // Only the members and edit views have this listener, so any id other than members opens
        // the modification page.
        if (v.getId() == R.id.group_join_members) {
            intent.setClass(this, GroupMemberActivity.class);
            intent.putParcelableArrayListExtra(GroupMemberActivity.KEY_MEMBER_LIST, group.members);
            intent.putExtra(GroupMemberActivity.KEY_GROUP_NAME, group.title);
            intent.putExtra(GroupMemberActivity.KEY_GROUP_ID, group._id);
            // A group without an owner passes "" as the owner id.
            intent.putExtra(GroupMemberActivity.KEY_GROUP_OWNER_ID, group.owner == null ? "" : group.owner._id);
        } else {
            intent.setClass(this, GroupModificationActivity.class);
            intent.putExtra(GroupModificationActivity.KEY_GROUP_ID, group._id);
            intent.putExtra(GroupModificationActivity.KEY_GROUP_TITLE, group.title);
            intent.putExtra(GroupModificationActivity.KEY_GROUP_DESC, group.desc);
            // A missing age passes null for both the age channel and the age title.
            intent.putExtra(GroupModificationActivity.KEY_GROUP_AGECH, group.age == null ? null : group.age.channel);
            intent.putExtra(GroupModificationActivity.KEY_GROUP_AGE_TITLE, group.age == null ? null : group.age.ttl);
            intent.putExtra(GroupModificationActivity.KEY_GROUP_THUMB, group.ava);
        }
        startActivity(intent);
    }
}
