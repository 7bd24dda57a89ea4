/*
 * Supplies grid cells for audio channels from a list of DataPart items, each with a square cover
 * icon and a title. The owner loads items with updateData and sets the current channel name with
 * updateElement. getView marks a cell selected by the inherited mSelectedPos or, while that is
 * UNINITIAL, by matching the item's channel against that name. Offline, favourite and recent-play
 * channels load a bundled drawable and show a count read from ResourceDbHelper, while other
 * channels load a remote thumbnail and show their own title.
 */
package com.alvetro.niuwa.module.audio.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.logic.db.ResourceDbHelper;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.json.AudioChannelTemplate;
import com.alvetro.niuwa.logic.network.json.AudioChannelTemplate.DataPart;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AudioChannelAdapter extends BaseSelectionNormalAdapter {

    /**
     * Value of mSelectedPos meaning no position was chosen, so selection falls back to comparing
     * channel names.
     */
    public static final int UNINITIAL = -1;
    public static final double RADIO = 0.8;
    public static final int GRID_VIEW_NUM_COUNT = 3;
    private static final String TAG = AudioChannelAdapter.class.getSimpleName();
    private Context mContext;
    private LayoutInflater mInflater;

    private ArrayList<DataPart> mData = new ArrayList<>();

    /**
     * Channel name that marks a cell selected while mSelectedPos is UNINITIAL; null or an empty
     * item channel matches nothing.
     */
    private String mChannel = null;

    /**
     * One LayoutParams object is shared by every icon, so all cells always get the same size.
     */
    private LayoutParams imgParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

    public static class GroupHolder {
        public ImageView mIcon;
        public TextView mTitle;
    }

    public AudioChannelAdapter(Context context, String channel) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.mChannel = channel;
    }

    /**
     * Replaces the name used for name-based selection; nothing is redrawn here, so the caller has
     * to refresh the list.
     */
    public void updateElement(String data) {
        this.mChannel = data;
    }

    /**
     * Copies the list, so later changes to the caller's list do not reach the adapter; a null list
     * throws, and no change notification is sent.
     */
    public void updateData(ArrayList<AudioChannelTemplate.DataPart> list) {
        this.mData = new ArrayList<AudioChannelTemplate.DataPart>(list);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public DataPart getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        GroupHolder holder;

        if (null == convertView) {
            itemView = mInflater.inflate(R.layout.audio_parent_item_layout, null, false);
            holder = new GroupHolder();
            holder.mIcon = (ImageView) itemView.findViewById(R.id.iv_channel_cover);
            holder.mTitle = (TextView) itemView.findViewById(R.id.channel_id);
            itemView.setTag(holder);
        } else {
            holder = (GroupHolder) itemView.getTag();
        }

        // The icon side is a third of the screen width times RADIO: on a 1080-pixel-wide screen,
        // 1080 / 3 = 360 and 360 * 0.8 = 288 pixels.
        int drawW = ((int) ((DeviceUtil.getScreenWidth() / GRID_VIEW_NUM_COUNT) * RADIO));
        imgParams.width = drawW;
        imgParams.height = drawW;
        holder.mIcon.setLayoutParams(imgParams);

        final DataPart part = mData.get(position);
        boolean isSelected;
        // An explicit position wins, and only when none was chosen does the channel name decide.
        if (this.mSelectedPos != UNINITIAL) {
            isSelected = this.mSelectedPos == position;
        } else {
            isSelected = (part != null) && !(TextUtils.isEmpty(part.channel)) && part.channel.equals(mChannel);
        }
        if (isSelected) {
            Log.i(TAG, "audio---> mSelectedPos-->" + mSelectedPos);
            holder.mIcon.setSelected(true);
            holder.mTitle.setSelected(true);
        } else {
            holder.mIcon.setSelected(false);
            holder.mTitle.setSelected(false);
        }

        if (part.isOfflineChannel() || (part.isFavChannel() | part.isRecentPlayChannel())) {
            try {
                int imgResId = Integer.valueOf(part.thmb);
                ImageLoader.getInstance().displayImage("drawable://" + imgResId, holder.mIcon, ImageOptionsProvider.getInstance().getChannelIconOptions());
            } catch (Exception e) {
                JlglLog.logErrorWithThrowable(AudioChannelAdapter.TAG, "Error", e);
            }

        } else {
            try {
                // Other channels treat thmb as an image URL and append a thumbnail query asking
                // for a 300-pixel-wide version.
                ImageLoader.getInstance().displayImage(part.thmb + "?imageMogr2/thumbnail/300x", holder.mIcon, ImageOptionsProvider.getInstance().getChannelIconOptions());
            } catch (Exception e) {
                JlglLog.logErrorWithThrowable(AudioChannelAdapter.TAG, "error", e);
            }
        }

        // The fixed labels carry a live count in parentheses, so a count of 4 ends the label with
        // "(4)"; the favourite count stays 0 when the user has no baby.
        if (part.isOfflineChannel()) {
            int count = ResourceDbHelper.countAudioDownloading();
            holder.mTitle.setText("已下载(" + count + ")");

        } else if (part.isFavChannel()) {
            int count = 0;
            if (UserManager.getInstance().hasBaby()) {
                count = ResourceDbHelper.countRecentAudioForBaby();
            }
            holder.mTitle.setText("红心频道(" + count + ")");

        } else if (part.isRecentPlayChannel()) {
            int count = ResourceDbHelper.countAudioRecords();
            holder.mTitle.setText("最近记录(" + count + ")");

        } else {
            holder.mTitle.setText(part.ttl);

        }

        return itemView;
    }
}
