/*
 * Lays records out in rows of PER_ROW (three). getCount is the number of rows, and getView builds
 * a horizontal LinearLayout holding up to three member views for that row's slice of records.
 * setData replaces the records and remembers the tab type, but redraws only when refresh is true.
 * setItemMargin sets every item's left margin and redraws.
 */
package com.alvetro.niuwa.module.group.achieve.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.network.json.GroupMemberTemplate;
import com.alvetro.niuwa.logic.network.json.GroupRecTemplate;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Today's records of a class group, three members a row: each member's avatar, nickname and what they did.
 */
public class GroupCurDayAdapter extends BaseAdapter {

    /**
     * Records per row; both the row count and each row's slice are derived from it.
     */
    private static final int PER_ROW = 3;

    private final Context context;
    private final List<GroupRecTemplate> records = new ArrayList<>();
    /**
     * A negative margin is clamped to 0 when applied in getView.
     */
    private int itemMargin;
    private int type;

    public GroupCurDayAdapter(Context context) {
        this.context = context;
    }

    /** The records to show (members are already in each record's user); type is the tab they belong to. */
    public void setData(List<GroupRecTemplate> data, List<GroupMemberTemplate> members, boolean refresh, int type) {
        // The list is replaced even when refresh is false, so the next notifyDataSetChanged shows
        // the new records.
        records.clear();
        if (data != null) {
            records.addAll(data);
        }
        this.type = type;
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    public void setItemMargin(int margin) {
        this.itemMargin = margin;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Rounds up: 7 records give (7 + 2) / 3 = 3 rows, and 0 records give 0 rows.
        return (records.size() + PER_ROW - 1) / PER_ROW;
    }

    @Override
    public Object getItem(int position) {
        // A row's item is its first record; for example, row 2 gives record 6.
        return records.get(position * PER_ROW);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call builds a new row, so a row always holds exactly the views of its own slice.
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The slice runs from position * 3 up to the end of the records. With 7 records, row 2
        // covers i = 6 only, since min(7, 9) = 7, so the last row can hold fewer items.
        for (int i = position * PER_ROW; i < Math.min(records.size(), (position + 1) * PER_ROW); i++) {
            GroupRecTemplate rec = records.get(i);
            View item = inflater.inflate(R.layout.group_member_item, row, false);
            // Inflating with row as the parent, without attaching, gives
            // LinearLayout.LayoutParams, which the cast needs.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) item.getLayoutParams();
            lp.leftMargin = Math.max(itemMargin, 0);
            ((TextView) item.findViewById(R.id.group_item_nick)).setText(rec.user == null ? "" : rec.user.nick);
            ((TextView) item.findViewById(R.id.group_item_value)).setText(rec.text);
            // A record without a user hands a null URL to the image loader and shows an empty
            // nickname.
            ImageLoader.getInstance().displayImage(rec.user == null ? null : rec.user.ava,
                    (ImageView) item.findViewById(R.id.group_item_avatar));
            row.addView(item, lp);
        }
        return row;
    }
}
