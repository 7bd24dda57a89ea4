/*
 * Shows forum threads as list rows: getView inflates a row through newView when none is recycled,
 * then bindView fills it from the backing list at that position. Views found once are cached in a
 * ViewHolder stored as the row's tag. Image URLs last loaded are stored as the image views' tags
 * so rebinding the same row does not request the same image again.
 */
package com.alvetro.niuwa.module.forum.personalforum.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DateUtils;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.json.ForumSets;
import com.alvetro.niuwa.module.forum.page.adapter.ForumSecondaryPageListAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 论坛界面列表的适配器
 */
public class MyForumListAdapter extends BaseAdapter {

    private static final String TAG = ForumSecondaryPageListAdapter.class.getSimpleName();

    private LayoutInflater mInflater;

    private Context mContext;

    /**
     * Backing list read by getCount, getItem and bindView; updateDateSet either replaces it with
     * the caller's list or appends to it.
     */
    private ArrayList<ForumSets.SingleForum> mDataSet = new ArrayList<>();

    /**
     * Child views of one row, looked up once in newView and kept as the row's tag so bindView can
     * reuse them on recycled rows.
     */
    private static class ViewHolder {
        public ImageView topIcon; // 论坛贴被置顶指示标志
        public ImageView starTopicIcon;
        public ImageView newTopicIcon;
        public TextView topicTitle;
        public ImageView hotSubjectBg;
        public TextView authorName; // 作者的名字
        public TextView timeStamp; // 论坛贴创建的时间
        public TextView readCount; // 论坛贴的流览数量
        public TextView replyNumber; // 论坛贴内看客的回复数量
        public ImageView userAvatar; // 用户的头像
    }

    public MyForumListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    /**
     * With clearOld the adapter keeps the caller's list object itself, so later changes to that
     * list show up here; otherwise the items are appended. The list view is not notified here, so
     * the caller must call notifyDataSetChanged afterwards.
     */
    public void updateDateSet(ArrayList<ForumSets.SingleForum> dataSet, boolean clearOld) {
        if (clearOld) {
            mDataSet.clear();
            mDataSet = dataSet;
        } else {
            mDataSet.addAll(dataSet);
        }
    }

    public void clearDataSets() {
        if (mDataSet != null) {
            mDataSet.clear();
        }
    }

    /**
     * attachToRoot is false so the parent supplies layout params while the list view itself
     * decides when to attach the row.
     */
    public View newView(Context context, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.forum_item_layout, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.topIcon = (ImageView) view.findViewById(R.id.top_icon);
        holder.starTopicIcon = (ImageView) view.findViewById(R.id.star_topic_icon);
        holder.newTopicIcon = (ImageView) view.findViewById(R.id.new_topic_icon);
        holder.topicTitle = (TextView) view.findViewById(R.id.topic_title);
        holder.hotSubjectBg = (ImageView) view.findViewById(R.id.hot_subject_bg);
        holder.authorName = (TextView) view.findViewById(R.id.author_name);
        holder.timeStamp = (TextView) view.findViewById(R.id.time_stamp);
        holder.readCount = (TextView) view.findViewById(R.id.read_count);
        holder.replyNumber = (TextView) view.findViewById(R.id.replay_number);
        holder.userAvatar = (ImageView) view.findViewById(R.id.user_avatar);
        view.setTag(holder);

        return view;
    }

    /**
     * Expects a view built by newView, since the holder is read back from its tag.
     */
    public void bindView(View v, Context context, int position) {
        if (v == null) {
            return;
        }
        JlglLog.logVerbose(TAG, "bindNormalView>>> position = %d", position);
        ViewHolder holder = (ViewHolder) v.getTag();
        ForumSets.SingleForum data = mDataSet.get(position);
        JlglLog.logVerbose(TAG, "data = %s", data.toString());
        // Appending an empty string turns each value into text, so a numeric field goes through
        // setText(CharSequence) and is not taken as a string resource id.
        holder.topicTitle.setText(data.res.ttl + "");
        holder.replyNumber.setText(data.res.rply + "");
        holder.replyNumber.setVisibility(View.VISIBLE);
        holder.authorName.setText(data.res.nick + "");
        holder.topIcon.setVisibility(data.meta.top ? View.VISIBLE : View.GONE);
        holder.starTopicIcon.setVisibility(data.meta.sel ? View.VISIBLE : View.GONE);
        holder.newTopicIcon.setVisibility(data.meta.isnew ? View.VISIBLE : View.GONE);
        // The relative time is filled in, but the view is then hidden on every bind.
        holder.timeStamp.setText(DateUtils.formatRelativeTime(DateUtils.parseIsoMillis(data.res.rts)));
        holder.timeStamp.setVisibility(View.GONE);
        holder.readCount.setText(data.meta.vcnt + "");
        // The thumbnail view is shown only when the item has a thumbnail URL.
        if (TextUtils.isEmpty(data.res.thmb)) {
            holder.hotSubjectBg.setVisibility(View.GONE);
        } else {
            holder.hotSubjectBg.setVisibility(View.VISIBLE);
        }
        // The tag holds the raw URL, not the suffixed one, so the comparison matches the item's
        // field. For thmb "a.jpg" the loader gets "a.jpg?imageMogr2/thumbnail/320x" and the tag
        // becomes "a.jpg". An empty URL is passed unchanged, without the suffix.
        if (holder.hotSubjectBg.getTag() == null || !holder.hotSubjectBg.getTag().equals(data.res.thmb)) {
            ImageLoader.getInstance().displayImage(TextUtils.isEmpty(data.res.thmb) ? data.res.thmb : data.res.thmb + "?imageMogr2/thumbnail/320x", holder.hotSubjectBg, ImageOptionsProvider.getInstance().getThumbnailOptions());
            holder.hotSubjectBg.setTag(data.res.thmb);
        }
        // Same cache check for the avatar, with a 100x thumbnail suffix and the avatar display
        // options.
        if (holder.userAvatar.getTag() == null || !holder.userAvatar.getTag().equals(data.res.ava)) {
            ImageLoader.getInstance().displayImage(TextUtils.isEmpty(data.res.ava) ? data.res.ava : data.res.ava + "?imageMogr2/thumbnail/100x", holder.userAvatar, ImageOptionsProvider.getInstance().getAvatarOptions());
            holder.userAvatar.setTag(data.res.ava);
        }
    }

    @Override
    public int getCount() {
        return mDataSet.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for position -1 or an empty list. Any other out-of-range position throws
        // from ArrayList.get.
        if (position == -1 || mDataSet.size() == 0) {
            return null;
        }

        return mDataSet.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = newView(mContext, parent);
        }
        bindView(convertView, mContext, position);
        JlglLog.logVerbose(TAG, "position = %d, v == null ? %b", position, (convertView == null));

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change when items are inserted or removed.
        return position;
    }

}
