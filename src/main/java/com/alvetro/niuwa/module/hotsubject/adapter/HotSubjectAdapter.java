/*
 * Feeds a list view with forum post rows built from one layout, using a view holder so each row's
 * child views are looked up only once. Callers replace or extend the shared mDataSet through
 * updateDataSet, which only changes the list. getView reuses a recycled row when given one and
 * binds it from the ForumSets.SingleForum entry at that position. Each image view keeps the URL it
 * last loaded in its tag, so a recycled row showing the same image skips a reload. Tapping a row
 * opens the post detail screen through the weakly held context and logs a click event.
 */
package com.alvetro.niuwa.module.hotsubject.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.json.ForumSets;
import com.alvetro.niuwa.module.forum.detail.ForumDetailActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HotSubjectAdapter extends BaseAdapter {

    private static final String TAG = HotSubjectAdapter.class.getSimpleName();

    /**
     * Held weakly so the adapter does not keep the context alive; the click handler reads it back
     * with get() only when a row is tapped.
     */
    private WeakReference<Context> mContextRef;
    private LayoutInflater mInflater;

    // UI数据
    private ArrayList<Object> mDataSet = new ArrayList<>();


    public HotSubjectAdapter(Context context) {
        mContextRef = new WeakReference<>(context);
        mInflater = LayoutInflater.from(context);
    }

    /**
     * With refreshMode true the old rows are dropped and newData is copied into a fresh list;
     * otherwise newData is appended. For example, 10 rows plus an append of 5 gives 15, while a
     * refresh with 5 gives 5.
     */
    public void updateDataSet(ArrayList<Object> newData, boolean refreshMode) {
        if (refreshMode) {
            mDataSet = new ArrayList<>(newData);
        } else {
            mDataSet.addAll(newData);
        }
    }


    @Override
    public int getCount() {
        return mDataSet.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than posts.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // Only inflate when nothing is recycled; a recycled view already carries the holder set in
        // newNormalView, which bindNormalView reads from its tag.
        if (v == null) {
            v = newNormalView(parent);
        }
            /*UI渲染逻辑*/
        JlglLog.logVerbose(TAG, "position = %d, v == null ? %b", position, v == null);
        bindNormalView(v, position);

        return v;
    }

    public View newNormalView(ViewGroup parent) {
        // The parent supplies layout params, but attachToRoot is false because the list view adds
        // the row itself.
        View v = mInflater.inflate(R.layout.forum_item_layout, parent, false);
        HotSubjectViewHolder vh = new HotSubjectViewHolder();

        vh.tagContainer = v.findViewById(R.id.forum_tag_container);
        vh.topIcon = (ImageView) v.findViewById(R.id.top_icon);
        vh.starTopicIcon = (ImageView) v.findViewById(R.id.star_topic_icon);
        vh.newTopicIcon = (ImageView) v.findViewById(R.id.new_topic_icon);
        vh.topicTitle = (TextView) v.findViewById(R.id.topic_title);
        vh.hotSubjectBg = (ImageView) v.findViewById(R.id.hot_subject_bg);
        vh.authorName = (TextView) v.findViewById(R.id.txt_author_name);
        vh.timeStamp = (TextView) v.findViewById(R.id.time_stamp);
        vh.replyNumber = (TextView) v.findViewById(R.id.replay_number);
        vh.readCount = (TextView) v.findViewById(R.id.read_count);
        vh.userAvatar = (ImageView) v.findViewById(R.id.user_avatar);
        vh.topicContent = (TextView) v.findViewById(R.id.topic_content);

        v.setTag(vh);

        return v;
    }

    private void bindNormalView(View v, final int position) {
        Object data = mDataSet.get(position);
        // Entries of any other type leave the row as it came, with its previous content.
        if (data instanceof ForumSets.SingleForum) {
            final ForumSets.SingleForum forum = (ForumSets.SingleForum) data;
            if (forum != null) {
                HotSubjectViewHolder vh = (HotSubjectViewHolder) v.getTag();

                vh.tagContainer.setVisibility(View.GONE);

                JlglLog.logVerbose(TAG, "data = %s", forum.toString());

                // Concatenating with an empty string turns each value into its text form before it
                // is shown.
                vh.topicTitle.setText("" + forum.res.ttl);

                vh.replyNumber.setText("" + forum.res.rply);
                vh.readCount.setText("" + forum.meta.vcnt);
                vh.authorName.setText("" + forum.res.nick);

                vh.replyNumber.setVisibility(View.VISIBLE);
                vh.readCount.setVisibility(View.VISIBLE);
                vh.authorName.setVisibility(View.VISIBLE);
                // The time stamp is hidden in this list, though its text is still filled in below.
                vh.timeStamp.setVisibility(View.GONE);


                vh.replyNumber.setText("" + forum.res.rply);
                vh.authorName.setText("" + forum.res.nick);
                // The ISO time string is parsed to milliseconds and then shown relative to now.
                vh.timeStamp.setText(DateUtils.formatRelativeTime(DateUtils.parseIsoMillis(forum.res.rts)));

                vh.topIcon.setVisibility(forum.meta.top ? View.VISIBLE : View.GONE);
                vh.starTopicIcon.setVisibility(forum.meta.sel ? View.VISIBLE : View.GONE);
                vh.newTopicIcon.setVisibility(forum.meta.isnew ? View.VISIBLE : View.GONE);

                // The tag holds the raw thumbnail URL last requested for this view; a recycled row
                // that gets a post with the same URL keeps its image and starts no new load.
                if (!(vh.hotSubjectBg.getTag() != null && vh.hotSubjectBg.getTag().equals(forum.res.thmb))) {
                    // An empty or null URL is passed as is; otherwise a query asking for a 320 px
                    // wide thumbnail is appended.
                    ImageLoader.getInstance().displayImage(TextUtils.isEmpty(forum.res.thmb) ? forum.res.thmb : forum.res.thmb + "?imageMogr2/thumbnail/320x", vh.hotSubjectBg, ImageOptionsProvider.getInstance().getThumbnailOptions());
                    vh.hotSubjectBg.setTag(forum.res.thmb);
                }

                vh.topicContent.setText(forum.meta.abst);

                if (!(vh.userAvatar.getTag() != null && vh.userAvatar.getTag().equals(forum.res.ava))) {
                    // Same pattern as the cover image, with a 100 px wide thumbnail for the
                    // avatar.
                    String url = TextUtils.isEmpty(forum.res.ava) ? forum.res.ava : forum.res.ava + "?imageMogr2/thumbnail/100x";
                    ImageLoader.getInstance().displayImage(url, vh.userAvatar, ImageOptionsProvider.getInstance().getAvatarOptions());
                    vh.userAvatar.setTag(forum.res.ava);
                }

                // The cover image is only shown when the post has a thumbnail URL.
                if (TextUtils.isEmpty(forum.res.thmb)) {
                    vh.hotSubjectBg.setVisibility(View.GONE);
                } else {
                    vh.hotSubjectBg.setVisibility(View.VISIBLE);
                }

                // A new listener is set on every bind, replacing the old one, so the captured
                // forum is always the post now shown in this row.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent it = new Intent();

                        it.setClass(mContextRef.get(), ForumDetailActivity.class);
                        // The detail screen gets the post id and its lock flag.
                        it.putExtra("rid", forum._id);
                        it.putExtra("lock", forum.meta.lock);

                        mContextRef.get().startActivity(it);

                        // track the post click
                        Map<String, Object> map = new HashMap<>();
                        // The click is logged as "Post Click" with the post id as its ID property.
                        map.put("ID", forum._id);
                        AmplitudeTracker.getInstance().logEventWithProperties("Post Click", map);
                    }
                });
            }
        }
    }


    /**
     * Caches the row's child views; it is stored as the row's tag and read back in bindNormalView.
     */
    private static class HotSubjectViewHolder {
        public View tagContainer;
        public ImageView topIcon;
        public ImageView starTopicIcon;
        public ImageView newTopicIcon;
        public TextView topicTitle;
        public ImageView hotSubjectBg;
        public TextView authorName;
        public TextView timeStamp;
        public TextView replyNumber;
        public TextView readCount;
        public ImageView icon;
        public ImageView userAvatar;
        public TextView topicContent;
    }
}
