/*
 * The members of a class group, one a row. setData copies the members and remembers the owner's
 * id, and removeItem drops one row. getView reuses convertView and shows the avatar, nickname and
 * a role text, the owner role for the member whose id matches the owner id and the member role for
 * everyone else. getMember hands back the member at a row so callers can act on it.
 */
package com.alvetro.niuwa.module.group.member.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.network.json.GroupMemberTemplate;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of a class group, one a row: avatar, nickname, and the owner marked.
 */
public class GroupMemberAdapter extends BaseAdapter {

    private final Context context;
    private final List<GroupMemberTemplate> members = new ArrayList<>();
    /**
     * Kept non-null (setData turns null into ""), so getView can call equals on it directly.
     */
    private String ownerId = "";

    public GroupMemberAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<GroupMemberTemplate> data, String ownerId) {
        members.clear();
        if (data != null) {
            members.addAll(data);
        }
        // The owner id is stored after the members, and both are shown by the single redraw below.
        this.ownerId = ownerId == null ? "" : ownerId;
        notifyDataSetChanged();
    }

    public GroupMemberTemplate getMember(int position) {
        return members.get(position);
    }

    /**
     * An index outside the list is ignored without a redraw; a valid one shifts later rows up by
     * one.
     */
    public void removeItem(int index) {
        if (index >= 0 && index < members.size()) {
            members.remove(index);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.group_member_item, parent, false);
        }
        GroupMemberTemplate member = members.get(position);
        // The role compares the owner id with each member's _id, so exactly the members whose id
        // equals it get the owner text.
        String role = ownerId.equals(member._id) ? context.getString(R.string.group_member_role_owner)
                : context.getString(R.string.group_member_role_member);
        ((TextView) convertView.findViewById(R.id.group_item_nick)).setText(member.nick);
        ((TextView) convertView.findViewById(R.id.group_item_value)).setText(role);
        ImageLoader.getInstance().displayImage(member.ava, (ImageView) convertView.findViewById(R.id.group_item_avatar));
        return convertView;
    }
}
