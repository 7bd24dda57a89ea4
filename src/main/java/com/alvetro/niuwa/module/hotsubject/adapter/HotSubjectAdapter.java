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
import com.alvetro.niuwa.common.util.DateUtils2;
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
     * Held weakly so the adapter does not keep the context alive. Only the click handler reads it
     * back.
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
     * In refresh mode the contents are copied into a new list that replaces the old one. Otherwise
     * they are appended. Null input throws in both modes.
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
        // The id is the position, so ids shift when items are inserted before a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // Every row uses one layout, so any recycled view already carries the holder tag.
        if (v == null) {
            v = newNormalView(parent);
        }
            /*UI渲染逻辑*/
        JlglLog.logVerbose(TAG, "position = %d, v == null ? %b", position, v == null);
        bindNormalView(v, position);

        return v;
    }

    public View newNormalView(ViewGroup parent) {
        View v = mInflater.inflate(R.layout.forum_item_layout, parent, false);
        HotSubjectViewHolder vh = new HotSubjectViewHolder();

        vh.a = v.findViewById(R.id.forum_tag_container);
        vh.b = (ImageView) v.findViewById(R.id.top_icon);
        vh.c = (ImageView) v.findViewById(R.id.star_topic_icon);
        vh.d = (ImageView) v.findViewById(R.id.new_topic_icon);
        vh.e = (TextView) v.findViewById(R.id.topic_title);
        vh.f = (ImageView) v.findViewById(R.id.hot_subject_bg);
        vh.g = (TextView) v.findViewById(R.id.txt_author_name);
        vh.h = (TextView) v.findViewById(R.id.time_stamp);
        vh.i = (TextView) v.findViewById(R.id.replay_number);
        vh.j = (TextView) v.findViewById(R.id.read_count);
        vh.l = (ImageView) v.findViewById(R.id.user_avatar);
        vh.m = (TextView) v.findViewById(R.id.topic_content);

        v.setTag(vh);

        return v;
    }

    private void bindNormalView(View v, final int position) {
        Object data = mDataSet.get(position);
        // Only SingleForum items are bound. Any other object in the list leaves the row as it was
        // recycled.
        if (data instanceof ForumSets.SingleForum) {
            final ForumSets.SingleForum forum = (ForumSets.SingleForum) data;
            if (forum != null) {
                HotSubjectViewHolder vh = (HotSubjectViewHolder) v.getTag();

                vh.a.setVisibility(View.GONE);

                JlglLog.logVerbose(TAG, "data = %s", forum.toString());

                // String concatenation turns a null field into the text "null" instead of
                // throwing.
                vh.e.setText("" + forum.res.ttl);

                vh.i.setText("" + forum.res.rply);
                vh.j.setText("" + forum.meta.vcnt);
                vh.g.setText("" + forum.res.nick);

                vh.i.setVisibility(View.VISIBLE);
                vh.j.setVisibility(View.VISIBLE);
                vh.g.setVisibility(View.VISIBLE);
                vh.h.setVisibility(View.GONE);


                vh.i.setText("" + forum.res.rply);
                vh.g.setText("" + forum.res.nick);
                vh.h.setText(DateUtils2.formatRelativeTime(DateUtils2.parseIsoMillis(forum.res.rts)));

                // Each flag sets both states, so a recycled row never keeps an icon from an
                // earlier post.
                vh.b.setVisibility(forum.meta.top ? View.VISIBLE : View.GONE);
                vh.c.setVisibility(forum.meta.sel ? View.VISIBLE : View.GONE);
                vh.d.setVisibility(forum.meta.isnew ? View.VISIBLE : View.GONE);

                // The thumbnail view's tag holds the raw thumbnail value it was last asked to
                // load. A recycled row that already shows the same value skips a new load. A null
                // value leaves the tag null, so that row asks for a load on every bind.
                if (!(vh.f.getTag() != null && vh.f.getTag().equals(forum.res.thmb))) {
                    // The size suffix is added only to a non-empty value, so "p.jpg" becomes
                    // "p.jpg?imageMogr2/thumbnail/320x". Empty or null is passed through
                    // unchanged.
                    ImageLoader.getInstance().displayImage(TextUtils.isEmpty(forum.res.thmb) ? forum.res.thmb : forum.res.thmb + "?imageMogr2/thumbnail/320x", vh.f, ImageOptionsProvider.getInstance().getThumbnailOptions());
                    vh.f.setTag(forum.res.thmb);
                }

                vh.m.setText(forum.meta.abst);

                // This follows the same tag rule as the thumbnail, but with a 100x suffix, so
                // "a.png" becomes "a.png?imageMogr2/thumbnail/100x".
                if (!(vh.l.getTag() != null && vh.l.getTag().equals(forum.res.ava))) {
                    String url = TextUtils.isEmpty(forum.res.ava) ? forum.res.ava : forum.res.ava + "?imageMogr2/thumbnail/100x";
                    ImageLoader.getInstance().displayImage(url, vh.l, ImageOptionsProvider.getInstance().getAvatarOptions());
                    vh.l.setTag(forum.res.ava);
                }

                if (TextUtils.isEmpty(forum.res.thmb)) {
                    vh.f.setVisibility(View.GONE);
                } else {
                    vh.f.setVisibility(View.VISIBLE);
                }

                // The listener is replaced on every bind, so a recycled row opens the post it is
                // bound to now and not the previous one.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent it = new Intent();

                        it.setClass(mContextRef.get(), ForumDetailActivity.class);
                        it.putExtra("rid", forum._id);
                        it.putExtra("lock", forum.meta.lock);

                        mContextRef.get().startActivity(it);

                        // track the post click
                        Map<String, Object> map = new HashMap<>();
                        map.put("ID", forum._id);
                        AmplitudeTracker.getInstance().logEventWithProperties("Post Click", map);
                    }
                });
            }
        }
    }


    private static class HotSubjectViewHolder {
        public View a;
        public ImageView b;
        public ImageView c;
        public ImageView d;
        public TextView e;
        public ImageView f;
        public TextView g;
        public TextView h;
        public TextView i;
        public TextView j;
        public ImageView k;
        public ImageView l;
        public TextView m;
    }
}
