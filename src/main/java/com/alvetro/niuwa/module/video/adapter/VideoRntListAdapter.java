/*
 * Shows recently played videos from a database cursor as rows with a cover and title. newView
 * inflates each row once and stores its child views in a ChildrenHolder tag, and bindView decodes
 * the cursor's current row through VideoRecentPlayTable into that holder. Covers load with the
 * recent-cover image options rather than the general cover options.
 */
package com.alvetro.niuwa.module.video.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.db.ResourceDbHelper;
import com.alvetro.niuwa.logic.db.table.VideoRecentPlayTable;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.alvetro.niuwa.module.audio.adapter.BaseSelectionAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

public class VideoRntListAdapter extends BaseSelectionAdapter {

    private Context mContext;
    private LayoutInflater mInflater;

    public static class ChildrenHolder {
        public ImageView mCover;
        public TextView mTitle;
    }

    public VideoRntListAdapter(Context context, Cursor cr) {
        super(context, cr, true);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // Returns 0 rather than reading a cursor that ResourceDbHelper judges unusable.
        if (ResourceDbHelper.isCursorUsable(mCursor)) {
            return mCursor.getCount();
        }
        return 0;
    }

    @Override
    public Object getItem(int pos) {
        return super.getItem(pos);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = mInflater.inflate(R.layout.video_child_item_layout, null, false);
        ChildrenHolder holder = new ChildrenHolder();
        holder.mCover = (ImageView) v.findViewById(R.id.iv_channel_cover);
        holder.mTitle = (TextView) v.findViewById(R.id.channel_id);
        v.setTag(holder);
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // A view without a holder tag was not built by newView and is skipped.
        if (view.getTag() == null) {
            return;
        }
        super.bindView(view, context, cursor);
        ChildrenHolder holder = (ChildrenHolder) view.getTag();
        VideoRecentPlayTable table = new VideoRecentPlayTable();
        // When mCursor is unusable nothing is set, so the row keeps its earlier title and cover.
        if (ResourceDbHelper.isCursorUsable(mCursor)) {
            table.fromCursor(cursor);
            holder.mTitle.setText(table.getVideoData().meta.ttl);
            String cover = table.getVideoData().meta.img;
            // The cover is reloaded on every bind, with no tag check. An empty cover clears the
            // image, so a recycled row does not keep its old one.
            if (!TextUtils.isEmpty(cover)) {
                // Example: cover "x.jpg" is requested as "x.jpg?imageMogr2/thumbnail/100x100", the
                // same fixed thumbnail query the favourites list uses.
                String url = cover + "?imageMogr2/thumbnail/100x100";
                ImageLoader.getInstance().displayImage(url, holder.mCover, ImageOptionsProvider.getInstance().getRecentCoverOptions());
            } else {
                ImageLoader.getInstance().displayImage(cover, holder.mCover, ImageOptionsProvider.getInstance().getRecentCoverOptions());
            }
        }
    }

}
