/*
 * Backs a list of DetailModel rows: updateData or clear changes the adapter's own list and then
 * calls notifyDataSetChanged, and getView fills recycled row views from that list. Each row gets a
 * colored dot picked by the model's typ and shows its title in ttl. The right arrow shows only for
 * "done" and "alldone" rows. Because getItemId returns the position, ids follow list order and
 * change when the data is replaced.
 */
package com.alvetro.niuwa.module.progress.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.widget.CircleImageView;
import com.alvetro.niuwa.logic.network.json.MonthlyProgressTemplate.DetailModel;
import com.alvetro.niuwa.module.audio.adapter.AudioChannelAdapter;

import java.util.ArrayList;

public class DetailListAdapter extends BaseAdapter {
    private static final String TAG =
            AudioChannelAdapter.class.getSimpleName();
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * The adapter's own list; updateData copies the caller's elements into it, so later changes to
     * the caller's list do not affect the rows until updateData is called again.
     */
    private ArrayList<DetailModel> mData = new ArrayList<DetailModel>();

    public DetailListAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces the rows in one step; passing null makes addAll throw after the old rows have
     * already been cleared.
     */
    public void updateData(ArrayList<DetailModel> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // A fresh view stores its ViewHolder in its tag, and a recycled view reads the holder
        // back, so findViewById runs only once per inflated row.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.detail_list_item_layout, null, false);
            viewHolder = new ViewHolder();
            viewHolder.dotIv = (CircleImageView) convertView.findViewById(R.id.dot_iv);
            viewHolder.contentTv = (TextView) convertView.findViewById(R.id.content);
            viewHolder.rightArrowIv = (ImageView) convertView.findViewById(R.id.right_arrow_iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Recycled rows may still show the arrow from a "done" row, so it is hidden first and
        // shown again only by the two branches that need it.
        viewHolder.rightArrowIv.setVisibility(View.GONE);
        DetailModel model = mData.get(position);
        // Gray is the fallback for any typ not matched below; for example typ "video" switches the
        // dot to watch_color and leaves the arrow hidden.
        ColorDrawable holder = new ColorDrawable(MyApplication.getInstance().getResources().getColor(R.color.color_default_dark_gray));
        if (model.typ.equals("audio")) {
            holder = new ColorDrawable(MyApplication.getInstance().getResources().getColor(R.color.listen_color));
        } else if (model.typ.equals("video")) {
            holder = new ColorDrawable(MyApplication.getInstance().getResources().getColor(R.color.watch_color));
        } else if (model.typ.equals("done")) {
            holder = new ColorDrawable(MyApplication.getInstance().getResources().getColor(R.color.lesson_doing_color));
            viewHolder.rightArrowIv.setVisibility(View.VISIBLE);

        } else if (model.typ.equals("alldone")) {
            holder = new ColorDrawable(MyApplication.getInstance().getResources().getColor(R.color.lesson_color));
            viewHolder.rightArrowIv.setVisibility(View.VISIBLE);
        }
        viewHolder.contentTv.setText(model.ttl);
        viewHolder.dotIv.setImageDrawable(holder);
        return convertView;
    }


    /**
     * Caches the three child views of one inflated row.
     */
    static public class ViewHolder {
        public CircleImageView dotIv;
        public TextView contentTv;
        public ImageView rightArrowIv;
    }
}
