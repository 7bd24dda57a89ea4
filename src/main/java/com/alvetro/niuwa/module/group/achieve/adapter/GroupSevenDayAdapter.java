/*
 * One row per member, showing that member's figure for the selected tab. setData replaces the
 * members and the three maps keyed by member id. setType switches which map the figure is read
 * from, and both methods redraw. getView reuses convertView and fills in the nickname, figure and
 * avatar.
 */
package com.alvetro.niuwa.module.group.achieve.adapter;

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
import java.util.Locale;
import java.util.Map;

/**
 * A class group's last seven days, one member a row with the figure of the chosen tab: active rate (4096),
 * completion rate (4097) or lessons done (4098), each keyed by member id.
 */
public class GroupSevenDayAdapter extends BaseAdapter {

    private final Context context;
    private final List<GroupMemberTemplate> members = new ArrayList<>();
    private Map<String, Float> completeRate;
    private Map<String, Float> activeRate;
    private Map<String, Integer> doneCount;
    /**
     * The tab shown until setType is called; 4096 falls to the active-rate branch in figure.
     */
    private int type = 4096;

    public GroupSevenDayAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<GroupMemberTemplate> members, Map<String, Float> completeRate,
                        Map<String, Float> activeRate, Map<String, Integer> doneCount) {
        this.members.clear();
        if (members != null) {
            this.members.addAll(members);
        }
        this.completeRate = completeRate;
        this.activeRate = activeRate;
        this.doneCount = doneCount;
        notifyDataSetChanged();
    }

    public void setType(int type) {
        this.type = type;
        notifyDataSetChanged();
    }

    private String figure(String uid) {
        // For 4098 the figure is the done count; a missing map or member id shows "0".
        if (type == 4098) {
            Integer n = doneCount == null ? null : doneCount.get(uid);
            return String.valueOf(n == null ? 0 : n);
        }
        // 4097 reads completeRate, and any other type reads activeRate.
        Map<String, Float> rates = type == 4097 ? completeRate : activeRate;
        Float rate = rates == null ? null : rates.get(uid);
        // Turns a fraction into a rounded percent: 0.456 gives 45.6, then 46, then "46%"; a
        // missing rate gives "0%". Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%d%%", Math.round((rate == null ? 0f : rate) * 100));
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
        // A recycled row is reused as it is, and all three of its views are refilled below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.group_member_item, parent, false);
        }
        GroupMemberTemplate member = members.get(position);
        ((TextView) convertView.findViewById(R.id.group_item_nick)).setText(member.nick);
        ((TextView) convertView.findViewById(R.id.group_item_value)).setText(figure(member._id));
        ImageLoader.getInstance().displayImage(member.ava, (ImageView) convertView.findViewById(R.id.group_item_avatar));
        return convertView;
    }
}
