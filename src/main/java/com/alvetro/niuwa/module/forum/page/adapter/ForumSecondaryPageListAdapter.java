/*
 * Supplies ListView rows for the threads of one forum board, choosing per row between a title-only
 * layout for top threads and a full thread layout. The row type depends on sortType together with
 * each thread's meta.top flag, and getView picks newBannerView or newView plus bindView to match.
 * Data arrives through updateDateSet, which on reset also scans for the top row that gets a thick
 * divider, and clearDataSets empties the list. Each layout keeps its child views in a holder
 * stored as the root view's tag. Images load through ImageLoader, with the URL remembered on the
 * image view so unchanged rows skip reloading.
 */
package com.alvetro.niuwa.module.forum.page.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DateUtils;
import com.alvetro.niuwa.common.util.DensityUtils;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.json.ForumSets;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 论坛二级页面的adapter
 */

public class ForumSecondaryPageListAdapter extends BaseAdapter {

    private static final String TAG = "ForumSecondaryPageListAdapter";

    /**
     * Thread rows in display order; ListView positions index it directly, with no header offset.
     */
    private ArrayList<ForumSets.SingleForum> mDataSet = new ArrayList<ForumSets.SingleForum>();

    private static final int ITEM_TYPE_FORUM_TOP = 0;
    private static final int ITEM_TYPE_FORUM_NORMAL = 1;

    private static final int ITEM_TYPE_COUNT = 2;

    private Context mContext;

    private LayoutInflater mInflater;

    /**
     * A value of 0 lets top threads use the top layout; any other value renders every row with the
     * normal layout. Setting it does not refresh the list.
     */
    private int sortType;

    /**
     * Index of the top row whose divider is drawn 15dp tall; it is -1 until a reset finds a top
     * thread.
     */
    private int firstBoldDivIndex = -1;

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public ForumSecondaryPageListAdapter(Context mContext) {
        this.mInflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
    }

    /**
     * A reset replaces the list with a copy of dataList and rescans for the divider index;
     * appending leaves firstBoldDivIndex as it was.
     */
    public void updateDateSet(ArrayList<ForumSets.SingleForum> dataList, boolean reset) {
        if (reset) {
            mDataSet.clear();
            this.mDataSet = new ArrayList<ForumSets.SingleForum>(dataList);

            // 判断过一次之后应该能确定加粗分隔点位置
            int size = mDataSet.size();
            // Each top thread overwrites the index, so the loop ends on the last one, e.g. top
            // flags at 0, 1 and 2 give 2; with no top thread the earlier value is kept.
            for (int i = 0; i < size; i++) {
                if (mDataSet.get(i).meta.top) {
                    firstBoldDivIndex = i;
                }
            }

        } else {
            mDataSet.addAll(dataList);
        }
    }

    public void clearDataSets() {
        if (this.mDataSet != null) {
            this.mDataSet.clear();
        }
    }

    @Override
    public int getCount() {
        return mDataSet.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for -1 or an empty list; any other out-of-range position throws from
        // ArrayList.get.
        if (position != -1 && mDataSet.size() != 0) {
            return mDataSet.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // The two types match getViewTypeCount, so ListView recycles a view only into rows of the
        // same layout.
        if (sortType != 0) {
            return ITEM_TYPE_FORUM_NORMAL;
        } else {
            if (mDataSet.get(position).meta.top) {
                return ITEM_TYPE_FORUM_TOP;
            } else {
                return ITEM_TYPE_FORUM_NORMAL;
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Verbose logging reports whether the element is a SingleForum or a Gson LinkedTreeMap
        // before it is used as a SingleForum.
        JlglLog.logVerbose(TAG, "mDataSet = " + mDataSet.toString());

        Object item = mDataSet.get(position);
        if (item instanceof ForumSets.SingleForum) {
            JlglLog.logVerbose(TAG, "obj = SingleForum");
        } else if (item instanceof LinkedTreeMap){
            JlglLog.logVerbose(TAG, "obj = LinkedTreeMap");
        }
        JlglLog.logVerbose(TAG, "obj = %s, position = %d", item.toString(), position);
        final ForumSets.SingleForum obj = mDataSet.get(position);

        if (getItemViewType(position) == ITEM_TYPE_FORUM_TOP) {
            JlglLog.logVerbose(TAG, "type = ITEM_TYPE_FORUM_BANNER, position = %d", position);
            View v = convertView;
            if (v == null) {
                v = newBannerView(parent);
            }

            // A recycled view holding a ForumItemHolder belongs to the other layout, so a fresh
            // top view is inflated instead of casting the wrong holder.
            if (v.getTag() instanceof ForumItemHolder) {
                v = newBannerView(parent);
            }

            BannerHolder holder = (BannerHolder) v.getTag();
            holder.title.setText(obj.res.ttl);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.divider.getLayoutParams();
            // Only the row at firstBoldDivIndex gets a 15dp divider; every other top row collapses
            // its divider to 0 height.
            if (position == firstBoldDivIndex) {
                layoutParams.height = DensityUtils.dp2px(15.0f);
            } else {
                layoutParams.height = DensityUtils.dp2px(0.0f);
            }

            holder.divider.setLayoutParams(layoutParams);


            JlglLog.logVerbose(TAG, "position = %d, convertView == null ? %b", position, (v == null));

            return v;
        } else if (getItemViewType(position) == ITEM_TYPE_FORUM_NORMAL){
            JlglLog.logVerbose(TAG, "type = ITEM_TYPE_FORUM_NORMAL, position = %d", position);

            // Mirrors the top branch: a recycled top view is discarded and a normal row is
            // inflated, then filled by bindView.
            View v = convertView;
            if (v == null) {
                v = newView(mContext, parent);
            } else {
                if (v.getTag() instanceof BannerHolder) {
                    v = newView(mContext, parent);
                }
            }

            bindView(v, mContext, position);

            JlglLog.logVerbose(TAG, "position = %d, v == null ? %b", position, (v == null));

            return v;
        } else {
            JlglLog.logVerbose(TAG, "position = %d", position);
            return convertView;
        }
    }

    /**
     * Inflates the top-thread layout and tags it with a BannerHolder, which getView relies on when
     * it casts the tag.
     */
    private View newBannerView(ViewGroup parent) {
        View view = mInflater.inflate(R.layout.forum_best_item_layout, parent, false);
        BannerHolder holder = new BannerHolder();
        holder.title = (TextView) view.findViewById(R.id.topic_title);
        holder.divider = (ImageView) view.findViewById(R.id.divider);
        view.setTag(holder);

        return view;
    }

    /**
     * Inflates the normal thread layout and caches its child views in a ForumItemHolder on the
     * view's tag; the context argument is not used.
     */
    public View newView(Context context, ViewGroup parent) {
        View v = mInflater.inflate(R.layout.forum_item_layout, parent, false);
        ForumItemHolder holder = new ForumItemHolder();
        holder.topIcon = (ImageView) v.findViewById(R.id.top_icon);
        holder.starTopicIcon = (ImageView) v.findViewById(R.id.star_topic_icon);
        holder.newTopicIcon = (ImageView) v.findViewById(R.id.new_topic_icon);
        holder.topicTitle = (TextView) v.findViewById(R.id.topic_title);
        holder.hotSubjectBg = (ImageView) v.findViewById(R.id.hot_subject_bg);
        holder.userInfo = (TextView) v.findViewById(R.id.user_info);
        holder.timeStamp = (TextView) v.findViewById(R.id.time_stamp);
        holder.replyNumber = (TextView) v.findViewById(R.id.replay_number);
        holder.readCount = (TextView) v.findViewById(R.id.read_count);
        holder.userAvatar = (ImageView) v.findViewById(R.id.user_avatar);
        holder.desc = (TextView) v.findViewById(R.id.desc);
        v.setTag(holder);

        return v;
    }

    /**
     * Fills a normal row from mDataSet[position]; v must carry a ForumItemHolder from newView, and
     * a null view is ignored.
     */
    public void bindView(View v, Context context, final int position) {
        if (v == null) return;

        JlglLog.logVerbose(TAG, "bindNormalView>>> position = %d", position);

        ForumItemHolder holder = (ForumItemHolder) v.getTag();
        ForumSets.SingleForum data = mDataSet.get(position);
        JlglLog.logVerbose(TAG, "data = %s", data.toString());
        // Appending an empty string turns numbers into text and turns a null field into the text
        // null.
        holder.topicTitle.setText(data.res.ttl + "");
        holder.replyNumber.setText(data.res.rply + ""); // 回复数
        holder.readCount.setText(data.meta.vcnt + ""); // 阅读数
        holder.userInfo.setText(data.res.nick + ""); // 用户名字

        holder.replyNumber.setVisibility(View.VISIBLE); // 回复数
        holder.readCount.setVisibility(View.VISIBLE); // 阅读数
        holder.userInfo.setVisibility(View.VISIBLE); // 用户名字
        // The time stamp stays hidden, though its text is still set from the parsed rts value
        // below.
        holder.timeStamp.setVisibility(View.GONE);

        holder.replyNumber.setText(data.res.rply + ""); // 回复数
        holder.userInfo.setText(data.res.nick + ""); // 用户名字
        holder.timeStamp.setText(DateUtils.formatRelativeTime(DateUtils.
                parseIsoMillis(data.res.rts)));

        holder.topIcon.setVisibility(data.meta.top ? View.VISIBLE : View.GONE); // 置顶
        holder.starTopicIcon.setVisibility(data.meta.sel ? View.VISIBLE : View.GONE); // 精选
        holder.newTopicIcon.setVisibility(data.meta.isnew ? View.VISIBLE : View.GONE); // 最新


        // The image tag holds the last thmb loaded, so rebinding the same thread does not start
        // another request.
        if (holder.hotSubjectBg.getTag() == null ||
                !(holder.hotSubjectBg.getTag().equals(data.res.thmb))) {

            // An empty thmb is passed through unchanged; otherwise a 320px thumbnail suffix is
            // appended, e.g. a.jpg becomes a.jpg?imageMogr2/thumbnail/320x.
            String url = TextUtils.isEmpty(data.res.thmb) ? data.res.thmb : data.res.thmb + "?imageMogr2/thumbnail/320x";
            ImageLoader.getInstance().displayImage(url, holder.hotSubjectBg,
                    ImageOptionsProvider.getInstance().getForumThumbOptions());
            holder.hotSubjectBg.setTag(data.res.thmb);
        }

        holder.desc.setText(data.meta.abst); // desc

        if (holder.userAvatar.getTag() == null ||
                !(holder.userAvatar.getTag().equals(data.res.ava))) {

            // Uses the same tag caching as the cover image, with a 100px thumbnail suffix for the
            // avatar URL.
            String url = TextUtils.isEmpty(data.res.ava) ? data.res.ava : data.res.ava  + "?imageMogr2/thumbnail/100x";
            ImageLoader.getInstance().displayImage(url, holder.userAvatar,
                    ImageOptionsProvider.getInstance().getAvatarOptions());
            holder.userAvatar.setTag(data.res.ava);
        }

        // Visibility is set on every bind, so a recycled row that showed a cover does not keep it
        // for a thread without one.
        if (TextUtils.isEmpty(data.res.thmb)) {
            holder.hotSubjectBg.setVisibility(View.GONE);
        } else {
            holder.hotSubjectBg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Views of one normal thread row, filled by bindView.
     */
    private static class ForumItemHolder {
        public ImageView topIcon;
        public ImageView starTopicIcon;
        public ImageView newTopicIcon;
        public TextView topicTitle;
        public ImageView hotSubjectBg;
        public TextView userInfo;
        public TextView timeStamp;
        public TextView replyNumber;
        public TextView readCount;
        public ImageView icon;
        public ImageView userAvatar;
        public TextView desc;
    }

    /**
     * Views of one top row: its title and the divider whose height marks firstBoldDivIndex.
     */
    private static class BannerHolder {
        public TextView title;
        public ImageView divider;
    }
}
