/*
 * Shows a list of SingleVideoData entries as rows with a cover and title, and the row background
 * reflects the base class's selection. Callers replace the list through updateDateSet, and getView
 * reuses recycled rows through a SecondaryViewHolder kept in the view's tag.
 */
package com.alvetro.niuwa.module.video.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.json.SingleVideoData;
import com.alvetro.niuwa.module.audio.adapter.BaseSelectionNormalAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class VideoSecondaryListAdapter extends BaseSelectionNormalAdapter {
    private static final String TAG = VideoSecondaryListAdapter.class.getSimpleName();
    private ArrayList<SingleVideoData> data = new ArrayList<SingleVideoData>();
    private LayoutInflater mLayoutInflater;

    private static class SecondaryViewHolder {
        public ImageView cover;
        public TextView title;
    }

    public VideoSecondaryListAdapter(Context ctx) {
        mLayoutInflater = LayoutInflater.from(ctx);
    }

    /**
     * Stores the given list itself, not a copy; getCount and getView read it directly.
     */
    public void updateDateSet(ArrayList<SingleVideoData> dataSet) {
        data = dataSet;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public SingleVideoData getItem(int pos) {
        // Returns null for INVALID_POSITION or an empty list, and getView then hands back the
        // recycled view unchanged.
        if (pos == AdapterView.INVALID_POSITION || data.size() == 0) {
            return null;
        }
        return data.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        SingleVideoData item = getItem(pos);
        if (item == null) {
            return convertView;
        }

        SecondaryViewHolder holder = null;
        // A fresh row is inflated and its child lookups cached once; a recycled row reuses its
        // holder.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.video_child_item_layout, null, false);
            holder = new SecondaryViewHolder();
            holder.cover = (ImageView) convertView.findViewById(R.id.iv_channel_cover);
            holder.title = (TextView) convertView.findViewById(R.id.channel_id);
            convertView.setTag(holder);
        } else {
            holder = (SecondaryViewHolder)convertView.getTag();
        }

        // Check selected state of position and set bg color for it.
        super.changeItemBgColor(convertView, pos);

        holder.title.setText(item.meta.ttl);
        String cover = item.meta.img;
        // Only a non-empty cover starts a load, with the fixed 100x100 thumbnail query appended;
        // with an empty cover the image view is left as it is.
        if (!TextUtils.isEmpty(cover)) {
            String url = cover + "?imageMogr2/thumbnail/100x100";
            ImageLoader.getInstance().displayImage(url, holder.cover, ImageOptionsProvider.getInstance().getCoverOptions());
        }

        return convertView;
    }

}
