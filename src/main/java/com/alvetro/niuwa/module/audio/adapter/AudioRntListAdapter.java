/*
 * Binds rows of recently played audio from a cursor, showing only a title and a cover. The row
 * layout is shared with the favourites list, but its download-state container is hidden on every
 * bind. Highlighting is delegated to BaseSelectionAdapter.bindView before the cursor row is loaded
 * into an AudioRecentPlayTable.
 */
package com.alvetro.niuwa.module.audio.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.widget.SmallRoundRecyclingImageView;
import com.alvetro.niuwa.logic.db.ResourceDbHelper;
import com.alvetro.niuwa.logic.db.table.AudioRecentPlayTable;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AudioRntListAdapter extends BaseSelectionAdapter {
    /**
     * Instance tag used only for logging.
     */
    private String TAG = AudioRntListAdapter.class.getSimpleName();
    private Context mContext;
    private LayoutInflater mInflater;

    public AudioRntListAdapter(Context context, Cursor c) {
        super(context, c, true);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // An unusable cursor yields zero rows.
        if (ResourceDbHelper.isCursorUsable(mCursor)) {
            return mCursor.getCount();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Uses the favourites row layout but keeps only the views this adapter changes.
        View view = mInflater.inflate(R.layout.audio_child_item_layout, null, false);
        ChildrenHolder holder = new ChildrenHolder();
        holder.mCover = (SmallRoundRecyclingImageView) view.findViewById(R.id.iv_channel_cover);
        holder.mTitle = (TextView) view.findViewById(R.id.channel_id);
        holder.downloadContainer = view.findViewById(R.id.download_state_container);
        view.setTag(holder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Logs the selected and current positions that the base class compares to pick the
        // highlight.
        JlglLog.logInfo(TAG, "mSelectPos-->" + mSelectPos + ",mCurrentPos-->" + this.mCurrentPos);

        if (null != view.getTag()) {
            super.bindView(view, context, cursor);
            ChildrenHolder holder = (ChildrenHolder) view.getTag();
            AudioRecentPlayTable audioRecentPlayTable = new AudioRecentPlayTable();
            if (ResourceDbHelper.isCursorUsable(mCursor)) {
                // Title and cover both come from the audio data of the row the cursor is on.
                audioRecentPlayTable.fromCursor(cursor);
                // Hidden on every bind, so a recycled view never shows a download state.
                holder.downloadContainer.setVisibility(View.GONE);
                holder.mTitle.setText(audioRecentPlayTable.getAudioData().meta.ttl);
                String thumbCoverURL = audioRecentPlayTable.getAudioData().meta.img;
                // There is no cover tag cache here. The image is requested on every bind, and an
                // empty URL clears the cover.
                if (!TextUtils.isEmpty(thumbCoverURL)) {
                    StringBuilder sb = new StringBuilder(thumbCoverURL);
                    sb.append("?imageMogr2/thumbnail/100x100");
                    ImageLoader.getInstance().displayImage(sb.toString(), holder.mCover, ImageOptionsProvider.getInstance().getRecentAudioCoverOptions());
                } else {
                    ImageLoader.getInstance().displayImage(thumbCoverURL, holder.mCover, ImageOptionsProvider.getInstance().getRecentAudioCoverOptions());
                }
            }
        }
    }

    /**
     * Holder kept in the view's tag; its private field is still reachable from the enclosing
     * adapter.
     */
    public static class ChildrenHolder {
        public SmallRoundRecyclingImageView mCover;
        public TextView mTitle;
        private View downloadContainer;
    }
}
