/*
 * Shows a list of course channels, each row with a thumbnail, a title and a selection mark. The
 * caller fills the internal list through updateData. getView then reads one channel per row and
 * reuses row views through a holder stored in each view's tag. Thumbnails are loaded
 * asynchronously by the shared ImageLoader using the channel image options.
 */
package com.alvetro.niuwa.module.course.category.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.json.CourseChannelModelTemplate;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CourseChannelListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * The adapter owns this list and copies into it, so later changes to the caller's list do not
     * affect the rows.
     */
    private ArrayList<CourseChannelModelTemplate.CourseChannel> channels = new ArrayList<>();

    public CourseChannelListAdapter() {
        mInflater = LayoutInflater.from(MyApplication.getContext());
    }

    /**
     * A null argument keeps the current data unchanged. Nothing here calls notifyDataSetChanged,
     * so the caller must trigger a redraw for the new channels to appear.
     */
    public void updateData(ArrayList<CourseChannelModelTemplate.CourseChannel> courseChannels) {
        if (courseChannels != null) {
            this.channels.clear();
            this.channels.addAll(courseChannels);
        }
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public CourseChannelModelTemplate.CourseChannel getItem(int i) {
        return channels.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so ids are not stable across data updates.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CourseChannelModelTemplate.CourseChannel channel = channels.get(position);
        ChannelHolder holder;
        // Views are only inflated when the list has none to recycle; a recycled view already
        // carries its holder in the tag, which saves repeated findViewById lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.course_channel_item_layout, parent, false);
            holder = new ChannelHolder();
            holder.thumbIv = (ImageView) convertView.findViewById(R.id.channel_thumb_iv);
            holder.selectedIv = (ImageView) convertView.findViewById(R.id.selected_iv);
            holder.titleTv = (TextView) convertView.findViewById(R.id.channel_ttl_tv);
            convertView.setTag(holder);
        } else {
            holder = (ChannelHolder) convertView.getTag();
        }

        // INVISIBLE rather than GONE keeps the mark's space reserved, so titles line up whether or
        // not a channel is selected.
        holder.selectedIv.setVisibility(channel.sel ? View.VISIBLE : View.INVISIBLE);
        ImageLoader.getInstance().displayImage(channel.thmb, holder.thumbIv, ImageOptionsProvider.getInstance().channelOptions());
        holder.titleTv.setText(channel.ttl);

        return convertView;
    }

    private static class ChannelHolder {
        private ImageView selectedIv;
        private ImageView thumbIv;
        private TextView titleTv;
    }
}
