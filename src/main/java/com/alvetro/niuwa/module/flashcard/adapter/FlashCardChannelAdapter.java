/*
 * Supplies the cells of a channel grid: each cell gets a square cover image sized from the screen
 * width, a selected state, a thumbnail loaded through Universal Image Loader, and a title split
 * into two text lines. A cell is highlighted when its position equals mSelectedPos or its channel
 * equals mChannel. The constructor seeds mChannel, and setSelectPos sets both fields from the
 * tapped item. updateData does not notify, so the caller must call notifyDataSetChanged
 * afterwards, as the channel fragment does.
 */
package com.alvetro.niuwa.module.flashcard.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.json.FlashCardChannelData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class FlashCardChannelAdapter extends BaseAdapter {

    private static final String TAG = "FlashCardChannelAdapter";

    /**
     * Share of one column's width used for the icon side. With a 1080 px screen, 1080 / 3 = 360,
     * and 360 * 0.85 gives 306 px.
     */
    public final static double RADIO = 0.85;

    public final static int GRID_VIEW_NUM_COUNT = 3;
    /**
     * Never equals a real position, so until setSelectPos runs only a channel match can highlight
     * a cell.
     */
    public final static int UNINITIAL = -1;

    private Context mContext;

    private LayoutInflater mInflater;

    private ArrayList<FlashCardChannelData.DataPart> mData = new ArrayList<FlashCardChannelData.DataPart>();

    /**
     * One params object is shared by every icon and rewritten on each getView; all icons get the
     * same size, so sharing does not mix sizes.
     */
    private LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);

    private int mSelectedPos = UNINITIAL;
    private String mChannel;

    public FlashCardChannelAdapter(Context context, String channel) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mChannel = channel;
    }

    public void updateData(ArrayList<FlashCardChannelData.DataPart> data) {
        mData.clear();
        mData = new ArrayList<FlashCardChannelData.DataPart>(data);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupHolder viewHolder;
        View view = convertView;
        // View holder pattern: views are looked up once per inflated cell and reused when the grid
        // recycles it.
        if (convertView == null) {
            view = mInflater.inflate(R.layout.flash_card_item_layout, null, false);
            viewHolder = new GroupHolder();
            viewHolder.mIcon = (ImageView) view.findViewById(R.id.iv_channel_cover);
            viewHolder.mTitle = (TextView) view.findViewById(R.id.channel_id);
            viewHolder.mTitleCh = (TextView) view.findViewById(R.id.channel_id_ch);
            view.setTag(viewHolder);
        } else {
            viewHolder = (GroupHolder) view.getTag();
        }
        int width = (int) ((DeviceUtil.getScreenWidth() / GRID_VIEW_NUM_COUNT) * RADIO);
        imgParams.width = width;
        imgParams.height = width;
        viewHolder.mIcon.setLayoutParams(imgParams);

        FlashCardChannelData.DataPart dp = mData.get(position);
        // mChannel comes from the constructor, so the current channel is highlighted before any
        // tap. After setSelectPos(2), item 2 matches on position and on channel.
        if (mSelectedPos == position || (!TextUtils.isEmpty(mChannel) && mChannel.equals(dp.channel))) {
            Log.i(TAG, "flashcard---> mSelectedPos-->" + mSelectedPos);
            viewHolder.mIcon.setSelected(true);
            viewHolder.mTitle.setSelected(true);
        } else {
            viewHolder.mIcon.setSelected(false);
            viewHolder.mTitle.setSelected(false);
        }
        // A failure while loading an image is only logged, so the cell still gets its titles.
        try {
            if (!TextUtils.isEmpty(mData.get(position).thmb)) {
                ImageLoader.getInstance().displayImage(mData.get(position).thmb + "?imageMogr2/thumbnail/300x", viewHolder.mIcon, ImageOptionsProvider.getInstance().getDisplayImageOptions());
            } else {
                // Cancelling and clearing keep a recycled cell from showing the previous item's
                // image or receiving its late load.
                ImageLoader.getInstance().cancelDisplayTask(viewHolder.mIcon);
                viewHolder.mIcon.setImageDrawable(null);
            }
        } catch (Exception e) {
            JlglLog.logErrorWithThrowable(TAG, "error", e);
        }

        // The first line goes to mTitle and the second to mTitleCh. A missing line is set to "" so
        // a recycled cell shows no old text. An empty ttl clears both.
        String ttl = mData.get(position).ttl;
        if (!TextUtils.isEmpty(ttl)) {
            // A title "Fruit\nApple\nPear" shows Fruit and Apple and drops the third line.
            String[] split = ttl.split("\n");
            // "\n".split("\n") returns an empty array because trailing empty strings are removed,
            // so this length check is reached with a non-empty title.
            if (split.length > 0)
                viewHolder.mTitle.setText(split[0]);
            else
                viewHolder.mTitle.setText("");
            if (split.length > 1)
                viewHolder.mTitleCh.setText(split[1]);
            else
                viewHolder.mTitleCh.setText("");
        } else {
            viewHolder.mTitle.setText("");
            viewHolder.mTitleCh.setText("");
        }

        return view;
    }

    /**
     * index must lie within the data, or get throws; the caller must still notify to redraw.
     */
    public void setSelectPos(int index) {
        this.mSelectedPos = index;
        mChannel = mData.get(mSelectedPos).channel;
    }

    public static class GroupHolder {
        public ImageView mIcon;
        public TextView mTitle;
        public TextView mTitleCh;
    }
}
