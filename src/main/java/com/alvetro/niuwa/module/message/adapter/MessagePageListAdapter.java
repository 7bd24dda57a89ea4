/*
 * Backs the notification list with an in-memory list of DataPart items, which the activity
 * replaces on refresh or extends on paging through updateDateSet. getView reuses a recycled row,
 * or builds one in newView with a ViewHolder stored as the view tag. bindView then fills the row
 * from the item at that position: avatar, nick, time, title, an image or text preview, and an
 * unread indicator. clickOnNewItem clears an item's new flag so the next bind hides that
 * indicator.
 */
package com.alvetro.niuwa.module.message.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DateUtils;
import com.alvetro.niuwa.common.util.ViewUtils;
import com.alvetro.niuwa.common.widget.CircleImageView;
import com.alvetro.niuwa.common.widget.RecyclingImageView;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.json.NotificationMessageTemplate;
import com.alvetro.niuwa.module.forum.page.adapter.ForumSecondaryPageListAdapter;
import com.alvetro.niuwa.module.message.MessageCenterActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MessagePageListAdapter extends BaseAdapter {
    private static final String TAG = ForumSecondaryPageListAdapter.class.getSimpleName();
    /**
     * Swapped for the caller's own list on refresh, so after updateDateSet(list, true) the adapter
     * and the caller share one list object.
     */
    private ArrayList<NotificationMessageTemplate.DataPart> mDataSet;
    private Context mContext;
    private LayoutInflater mInflater;

    public MessagePageListAdapter(Context context) {
        mDataSet = new ArrayList<NotificationMessageTemplate.DataPart>();
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    /**
     * A bad index, a null meta or any other exception is passed to CrashReporter instead of being
     * thrown to the click handler.
     */
    public void clickOnNewItem(int index) {
        try {
            NotificationMessageTemplate.DataPart dataPart = mDataSet.get(index);
            if (dataPart != null) {
                dataPart.meta.isNew = false;
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Refresh clears the old list and then adopts the given one, while append adds every item to
     * the end. With 20 items, appending 10 gives 30; a refresh with 20 gives exactly those 20.
     */
    public void updateDateSet(ArrayList<NotificationMessageTemplate.DataPart> list, boolean isRefresh) {
        if (isRefresh) {
            mDataSet.clear();
            mDataSet = list;
        } else {
            mDataSet.addAll(list);
        }
    }

    public void clearDataSets() {
        if (mDataSet != null) {
            mDataSet.clear();
        }
    }

    private static class ViewHolder {
        public ImageView unreadIndicator;
        public CircleImageView avatar;
        public RecyclingImageView rightImage;
        public TextView rightText;

        public TextView nickText, timeText, titleText;
    }

    /**
     * Builds the row once and caches its child views in the ViewHolder tag, so bindView reads them
     * without any lookups.
     */
    public View newView(Context context, ViewGroup parent) {
        View v = mInflater.inflate(R.layout.message_item_layout, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.unreadIndicator = (ImageView) v.findViewById(R.id.indicator_unread);
        holder.avatar = (CircleImageView) v.findViewById(R.id.avatar_iv);
        holder.rightImage = (RecyclingImageView) v.findViewById(R.id.right_image);
        holder.rightText = (TextView) v.findViewById(R.id.right_text);
        holder.nickText = (TextView) v.findViewById(R.id.user_nick);
        holder.timeText = (TextView) v.findViewById(R.id.time_diff);
        holder.titleText = (TextView) v.findViewById(R.id.notification_content);
        v.setTag(holder);

        return v;
    }

    public void bindView(View v, Context context, final int position) {
        if (v == null) {
            return;
        }
        JlglLog.logVerbose(TAG, "bindNormalView>>> position = %d", position);
        ViewHolder holder = (ViewHolder) v.getTag();
        final NotificationMessageTemplate.DataPart data = mDataSet.get(position);
        JlglLog.logVerbose(TAG, "data = %s", data.toString());

        // The avatar tag holds the last loaded URL, so loading is skipped when a recycled row
        // already shows the same one. An empty URL is passed unchanged; any other URL gets a
        // 100x100 thumbnail query appended.
        if (holder.avatar.getTag() == null ||
                !holder.avatar.getTag().equals(data.from.ava)) {
            ImageLoader.getInstance().displayImage(TextUtils.isEmpty(data.from.ava) ? data.from.ava :
                            data.from.ava + "?imageMogr2/thumbnail/100x100"
                    , holder.avatar, ImageOptionsProvider.getInstance().getDefaultOptions());
            holder.avatar.setTag(data.from.ava);
        }
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes to the sender's user page by _id; the cast requires the adapter's context
                // to be a MessageCenterActivity.
                String url = "jlgl://user?uid=" + data.from._id;
                UrlRouter.routeWithFragmentManager(mContext, url,
                        ((MessageCenterActivity) mContext).getSupportFragmentManager());
            }
        });

        // Type "img", in any case, shows ctx.data as an image with a 200-wide thumbnail query,
        // tag-cached like the avatar; any other type shows ctx.data as text.
        if (data.res.ctx.typ.equalsIgnoreCase("img")) {
            holder.rightImage.setVisibility(View.VISIBLE);
            holder.rightText.setVisibility(View.GONE);
            if (holder.rightImage.getTag() == null ||
                    !holder.rightImage.getTag().equals(data.res.ctx.data)) {
                ImageLoader.getInstance().displayImage(TextUtils.isEmpty(data.res.ctx.data) ?
                        data.res.ctx.data : data.res.ctx.data + "?imageMogr2/thumbnail/200x", holder.rightImage,
                        ImageOptionsProvider.getInstance().getThumbOptions());
                holder.rightImage.setTag(data.res.ctx.data);
            }
        } else {
            holder.rightImage.setVisibility(View.GONE);
            holder.rightText.setVisibility(View.VISIBLE);
            holder.rightText.setText(data.res.ctx.data);
        }
        holder.nickText.setText(data.from.nick);

        String time = DateUtils.formatRelativeTime(DateUtils.parseIsoMillis(data.res.cts));
        holder.timeText.setText(time);
        holder.timeText.setTextColor(mContext.getResources().getColor(R.color.color_message_center_nick));

        holder.titleText.setText(data.res.ttl);
        // Highlighted items (meta.hl) get a fixed nick colour; the others use the regular nick
        // colour resource.
        if (data.meta.hl) {
            holder.nickText.setTextColor(Color.parseColor("#ff62DA9A"));
        } else {
            holder.nickText.setTextColor(mContext.getResources().getColor(R.color.color_message_center_nick));
        }
        // The unread indicator's minimum height is set to the row's measured height, and it is
        // visible only while meta.isNew is true.
        int measuredHeight = ViewUtils.measureHeight(v);
        holder.unreadIndicator.setMinimumHeight(measuredHeight);
        holder.unreadIndicator.setVisibility(data.meta.isNew == false ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public int getCount() {
        return mDataSet.size();
    }

    @Override
    public Object getItem(int position) {
        // -1 comes from a tap on the list's first position, which is not an adapter row; returning
        // null there lets onItemClick ignore the tap.
        if (position == -1 || mDataSet.size() == 0) {
            return null;
        }
        return mDataSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list is replaced or grows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = newView(mContext, parent);
        }
        bindView(v, mContext, position);
        JlglLog.logVerbose(TAG, "position = %d, v == null ? %b", position, v == null);

        return v;
    }
}
