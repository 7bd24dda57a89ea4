/*
 * Lists a shipment's tracking steps in a ListView: updateData copies the steps into mTraces and
 * redraws, and getView fills one two-line row per step.
 */
package com.alvetro.niuwa.module.order.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvetro.niuwa.logic.network.json.LogisticsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The delivery's tracking steps on the logistics page: each row shows a step's station and time.
 */
public class TracesAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<LogisticsBean.TracesBean> mTraces = new ArrayList<>();

    public TracesAdapter(Context context) {
        mContext = context;
    }

    /**
     * The list is copied, so later changes to the caller's list do not reach the adapter; null
     * empties it.
     */
    public void updateData(List<LogisticsBean.TracesBean> traces) {
        mTraces.clear();
        if (traces != null) {
            mTraces.addAll(traces);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTraces.size();
    }

    @Override
    public LogisticsBean.TracesBean getItem(int position) {
        return mTraces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is one this method built: a vertical LinearLayout whose child 0 holds the
        // station and child 1 the time. A new row is built only when none is passed in.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.VERTICAL);
            row.addView(new TextView(mContext));
            row.addView(new TextView(mContext));
        }
        LogisticsBean.TracesBean trace = getItem(position);
        ((TextView) row.getChildAt(0)).setText(trace.getAcceptStation());
        ((TextView) row.getChildAt(1)).setText(trace.getAcceptTime());
        return row;
    }
}
