/*
 * Binds a list of video channel entries to grid cells, each a square cover over a title. Callers
 * supply the list through updateDateSet and the current channel name through setmCurrentChannel.
 * getView marks a cell selected by the base class's mSelectedPos or, when that is unset, by
 * matching the entry's channel to that name. Favourites and recent-play entries get counted titles
 * from database queries and covers from drawable resource IDs instead of remote URLs.
 */
package com.alvetro.niuwa.module.video.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.logic.db.ResourceDbHelper;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.json.VideoChannelTemplate;
import com.alvetro.niuwa.module.audio.adapter.BaseSelectionNormalAdapter;
import com.alvetro.niuwa.module.forum.detail.adapter.ForumDetailListAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class VideoChannelAdapter extends BaseSelectionNormalAdapter {

    private static final String TAG = ForumDetailListAdapter.class.getSimpleName();
    private Context mContext;
    private ArrayList<VideoChannelTemplate.DataPart> data = new ArrayList<VideoChannelTemplate.DataPart>();
    private String mCurrentChannel;
    private LayoutInflater mLayoutInflater;
    public static final int GRID_VIEW_NUM_COUNT = 3;
    public static final double RADIO = 0.8;
    /**
     * One LayoutParams object is shared by all cover views, and getView rewrites it on each call
     * with the same square size.
     */
    private LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    private static class ChannelViewHolder {
        public ImageView cover;
        public TextView title;
    }

    public VideoChannelAdapter(Context ctx) {
        mLayoutInflater = LayoutInflater.from(ctx);
        mContext = ctx;
    }

    public void onDestroy() {
        if (data != null) {
            data.clear();
            data = null;
        }
        mContext = null;
    }

    public void setmCurrentChannel(String currentChannel) {
        mCurrentChannel = currentChannel;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later edits to that list change what the
     * adapter shows.
     */
    public void updateDateSet(ArrayList<VideoChannelTemplate.DataPart> dataSet) {
        data = dataSet;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public VideoChannelTemplate.DataPart getItem(int pos) {
        // Returns null only for INVALID_POSITION or an empty list; other out-of-range positions
        // throw from ArrayList.get.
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
        VideoChannelTemplate.DataPart item = getItem(pos);
        // Without an item, the recycled view, which may be null, is returned as it is.
        if (item == null) {
            return convertView;
        }

        ChannelViewHolder holder = null;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.channel_item_layout, null);
            holder = new ChannelViewHolder();
            holder.cover = (ImageView) convertView.findViewById(R.id.iv_channel_cover);
            holder.title = (TextView) convertView.findViewById(R.id.channel_id);
            convertView.setTag(holder);
        } else {
            holder = (ChannelViewHolder)convertView.getTag();
        }

        // Size the cover as a square taking 80% of one grid column's width.
        int width = (int)(DeviceUtil.getScreenWidth() / GRID_VIEW_NUM_COUNT * RADIO);
        int height = width;
        // Example: a 1080-pixel screen gives 1080 / 3 = 360 by integer division, then 360 * 0.8 =
        // 288, so the cover is 288 x 288.
        imgParams.width = width;
        imgParams.height = height;
        holder.cover.setLayoutParams(imgParams);

        final VideoChannelTemplate.DataPart part = data.get(pos);
        // A set selection position overrides the name match: with mSelectedPos at 2, only row 2 is
        // selected, even if another row's channel equals mCurrentChannel.
        boolean isSelected = mSelectedPos != AdapterView.INVALID_POSITION ? (pos == mSelectedPos)
                : (part != null && !TextUtils.isEmpty(part.channel) && part.channel.equals(mCurrentChannel));
        // Both branches set both views, so a recycled cell drops its previous row's selected
        // state.
        if (isSelected) {
            holder.cover.setSelected(true);
            holder.title.setSelected(true);
        } else {
            holder.cover.setSelected(false);
            holder.title.setSelected(false);
        }

        if (part.isFavChannel()) {
            int favCount = 0;
            // Favourites are counted only for a logged-in user and show 0 otherwise, while the
            // recent-play count below is always queried.
            if (UserManager.getInstance().isLoggedIn()) {
                favCount = ResourceDbHelper.countRecentVideoForBaby();
            }
            holder.title.setText("红心频道("+favCount+")");
        } else if (part.isRecentPlayChannel()) {
            int playCount = ResourceDbHelper.countVideoRecords();
            holder.title.setText("最近记录("+playCount+")");
        } else {
            holder.title.setText(item.ttl);
        }

        if (part.isFavChannel() || part.isRecentPlayChannel()) {
            try {
                int resId = Integer.valueOf(part.thmb);
                String imageUri = "drawable://" + resId;
                ImageLoader.getInstance().displayImage(imageUri, holder.cover, ImageOptionsProvider.getInstance().getCoverOptions());
            } catch (Exception e) {
                JlglLog.error(TAG, "Error", e, new Object[0]);
            }
        } else {
            // Other channels load the remote cover with a fixed thumbnail query appended.
            ImageLoader.getInstance().displayImage(item.thmb + "?imageMogr2/thumbnail/300x", holder.cover, ImageOptionsProvider.getInstance().getCoverOptions());
        }

        return convertView;
    }

}
