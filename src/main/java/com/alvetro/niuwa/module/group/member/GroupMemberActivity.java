/*
 * Shows a group's members, passed in through the launching intent, lets the user open a member's
 * profile with a tap, and lets the group owner remove other members with a long press. onCreate
 * reads the extras and hands off to initViews, which sets up the list, its adapter and both click
 * handlers. A confirmed delete in showDeleteMemberDialog sends the request on an IO thread and
 * removes the row from the adapter at once, without waiting for the reply. The owner id read in
 * onCreate is compared with the signed-in user and with each member's id, so it must be set before
 * any long press.
 */
package com.alvetro.niuwa.module.group.member;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.util.DensityUtils;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.request.RequestBodies;
import com.alvetro.niuwa.logic.network.http.entity.GroupInfoBaseEntity;
import com.alvetro.niuwa.logic.network.json.GroupMemberTemplate;
import com.alvetro.niuwa.module.group.member.adapter.GroupMemberAdapter;
import com.alvetro.niuwa.module.forum.personalforum.PersonalForumInfoActivity;

import java.util.ArrayList;

import okhttp3.RequestBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class GroupMemberActivity extends BaseActivity implements View.OnClickListener
        , AdapterView.OnItemClickListener {

    private static final String TAG = GroupMemberActivity.class.getSimpleName();

    /**
     * Extra keys callers must use: the member list as a parcelable ArrayList of
     * GroupMemberTemplate, and the group name, group id and owner id as strings.
     */
    public static final String KEY_MEMBER_LIST = "MEMBER_LIST";
    public static final String KEY_GROUP_NAME = "GROUP_NAME";
    public static final String KEY_GROUP_ID = "GROUP_ID";
    public static final String KEY_GROUP_OWNER_ID = "GROUP_OWNER_ID";
    private String groupName;
    private String groupId;
    private String groupOwnerId;

    private TextView titleView;
    private ListView memberListView;

    private GroupMemberAdapter memberAdapter;
    private ArrayList<GroupMemberTemplate> memberList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        if (intent != null) {
            // Without a member list the activity closes and returns before setContentView, so no
            // views are built; an empty list still opens the screen.
            memberList = intent.getParcelableArrayListExtra(KEY_MEMBER_LIST);
            if (memberList == null) {
                onBackPressed();
                return;
            }
            // These strings are kept for the long-press check and the delete request.
            groupName = intent.getStringExtra(KEY_GROUP_NAME);
            groupId = intent.getStringExtra(KEY_GROUP_ID);
            groupOwnerId = intent.getStringExtra(KEY_GROUP_OWNER_ID);
            initViews();
        } else {
            onBackPressed();
        }
    }

    private void initViews() {

        setContentView(R.layout.activity_group_member);

        findViewById(R.id.action_back).setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.class_title_tv);

        memberListView = (ListView) findViewById(R.id.member_list);

        // don't need divider
        memberListView.setDivider(null);

        // A transparent selector means a tapped row shows no highlight.
        memberListView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        memberListView.setOnItemClickListener(this);

        memberAdapter = new GroupMemberAdapter(this);

        memberListView.setAdapter(memberAdapter);
        memberListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, final long id) {
                // The press is consumed only when the signed-in user is the owner, so for other
                // users the long press is left unhandled. When the owner long-presses their own
                // row, it is consumed but no dialog opens.
                boolean consumed = false;
                //先判断自己是不是群主
                if (groupOwnerId.equals(UserManager.getInstance().getUserId())) {
                    final GroupMemberTemplate mem = memberAdapter.getMember(position);
                    //再判断selected item 是不是群主
                    if (!groupOwnerId.equals(mem._id)) {
                        showDeleteMemberDialog(groupId, mem._id, position);
                    }
                    consumed = true;
                }
                return consumed;
            }
        });
        // The adapter gets the same list read from the intent, together with the owner id.
        memberAdapter.setData(memberList, groupOwnerId);

        // The count comes from the intent list, so 12 members gives the title 班级成员(12).
        titleView.setText("班级成员(" + memberList.size() + ")");
    }

    private void showDeleteMemberDialog(final String groupId, final String uid, final int index) {
        final Dialog dialog = new Dialog(GroupMemberActivity.this, R.style.FullScreenDialog);
        dialog.getWindow().getAttributes();
        dialog.setContentView(R.layout.confirm_dialog);
        // The dialog is 90% of the screen width; multiplying before dividing keeps integer math
        // from reducing 9/10 to 0, so a 1080 px screen gives 972 px.
        dialog.getWindow().setLayout(DensityUtils.getScreenWidth(this) * 9 / 10, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        TextView alertText = (TextView) dialog.findViewById(R.id.alert_text);
        alertText.setText("确认删除该成员?");
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        cancel.setText("取消");
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView confirm = (TextView) dialog.findViewById(R.id.confirm);
        confirm.setText("确认");
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request body is the JSON form of the group id and the member id being
                // removed.
                GroupInfoBaseEntity entity = new GroupInfoBaseEntity(groupId, uid);
                String json = JsonUtil.toJson(entity);
                RequestBody requestBody = RequestBodies.createJsonBody(json);
                // The call runs on the IO scheduler and delivers on the main thread, and the
                // subscription is added to the collection from getSubscriptions. Both callbacks
                // are empty, so neither success nor failure changes the list.
                getSubscriptions().add(ApiClient.getInstance().getApiService().deleteGroupMember(requestBody).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                }));
                dialog.dismiss();
                // index is the position captured at the long press, and the row is dropped locally
                // whatever the server answers.
                memberAdapter.removeItem(index);
            }
        });
        // Any exception from show is caught and dropped, so the dialog simply does not appear.
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Closing plays the reverse slide animation; onCreate also uses this path when extras are
     * missing.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                onBackPressed();
                break;
        }
    }

    /**
     * A tap opens the member's profile, passing the member id under "KEY_UID" along with the flag,
     * and plays the forward slide that mirrors the back animation.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (memberAdapter != null) {
            GroupMemberTemplate uObj = memberAdapter.getMember(position);

            if (uObj != null) {

                Intent personalInfoIntent = new Intent();
                personalInfoIntent.setClass(this, PersonalForumInfoActivity.class);
                personalInfoIntent.putExtra("KEY_UID", uObj._id);
                personalInfoIntent.putExtra("KEY_FROM_AVA_CLICK", true);
                startActivity(personalInfoIntent);
                overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            }
        }
    }

}
