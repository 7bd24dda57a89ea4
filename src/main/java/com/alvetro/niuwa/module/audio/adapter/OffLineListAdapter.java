/*
 * Binds rows of offline audio resources from a cursor, each with a title, a cover and a
 * download-state indicator. After the base class sets the highlight, the cursor row is loaded into
 * an OfflineResTable whose resource must be a SingleAudioData. The indicator follows the download
 * status read from the table row. Covers are cached by URL in the cover view's tag, so recycled
 * rows with the same cover are not reloaded.
 */
package com.alvetro.niuwa.module.audio.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.widget.SmallRoundRecyclingImageView;
import com.alvetro.niuwa.logic.db.ResourceDbHelper;
import com.alvetro.niuwa.logic.db.table.OfflineResTable;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.json.SingleAudioData;
import com.nostra13.universalimageloader.core.ImageLoader;

import junit.framework.Assert;

public class OffLineListAdapter extends BaseSelectionAdapter {
    private static final String TAG = OffLineListAdapter.class.getSimpleName();
    private Context mContext;
    private LayoutInflater mInflater;

    public OffLineListAdapter(Context context, Cursor c) {
        // Passing true for autoRequery makes CursorAdapter refresh its data when the cursor's
        // content changes.
        super(context, c, true);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // A missing or unusable cursor counts as an empty list.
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
        // Uses its own offline row layout; the holder stored as the tag is what bindView looks
        // for.
        View view = mInflater.inflate(R.layout.audio_offline_child_layout, null, false);

        ChildrenHolder holder = new ChildrenHolder();
        holder.mCover = (SmallRoundRecyclingImageView) view.findViewById(R.id.iv_channel_cover);
        holder.mTitle = (TextView) view.findViewById(R.id.channel_id);
        holder.downloadContainer = view.findViewById(R.id.download_state_container);
        holder.downloadPb = (ProgressBar) view.findViewById(R.id.progress_circle);
        holder.downloadStatusIv = (ImageView) view.findViewById(R.id.download_state_iv);

        view.setTag(holder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (null != view.getTag()) {
            super.bindView(view, context, cursor);

            ChildrenHolder holder = (ChildrenHolder) view.getTag();
            OfflineResTable offlineResTable = new OfflineResTable();
            if (ResourceDbHelper.isCursorUsable(mCursor)) {
                offlineResTable.fromCursor(cursor);
                // Rows whose table has no resource get none of the updates below.
                if (null != offlineResTable.getResource()) {
                    // Any other resource type fails with an AssertionFailedError; the cast on the
                    // next line relies on this check.
                    Assert.assertTrue(offlineResTable.getResource() instanceof SingleAudioData);
                    SingleAudioData singleAudioData = ((SingleAudioData) offlineResTable.getResource());
                    // Logs the status stored on the audio object, while the switch below uses the
                    // status read from the table row.
                    JlglLog.logDebug(TAG, " singleAudioData.downloadStatus = %d", singleAudioData.downloadStatus);
                    // Status 1 or 2 shows only the progress bar, 3 the done icon and 4 the error
                    // icon; any other value hides the whole container, whereas the favourites list
                    // shows a download button.
                    switch (offlineResTable.getDownloadStatus()) {
                        case 1:
                        case 2: {
                            holder.downloadContainer.setVisibility(View.VISIBLE);
                            holder.downloadStatusIv.setVisibility(View.GONE);
                            holder.downloadPb.setVisibility(View.VISIBLE);
                            break;
                        }
                        case 3: {
                            holder.downloadContainer.setVisibility(View.VISIBLE);
                            holder.downloadStatusIv.setVisibility(View.VISIBLE);
                            holder.downloadPb.setVisibility(View.GONE);
                            holder.downloadStatusIv.setImageResource(R.drawable.control_btn_download_done);
                            break;
                        }

                        case 4: {
                            holder.downloadContainer.setVisibility(View.VISIBLE);
                            holder.downloadStatusIv.setVisibility(View.VISIBLE);
                            holder.downloadPb.setVisibility(View.GONE);
                            holder.downloadStatusIv.setImageResource(R.drawable.control_icon_error);
                            break;
                        }

                        default: {
                            holder.downloadContainer.setVisibility(View.GONE);
                            break;
                        }
                    }

                    holder.mTitle.setText(singleAudioData.meta.ttl);

                    String thumbCoverURL = singleAudioData.meta.img;
                    // The tag holds the raw URL last requested for this view, so rebinding a
                    // recycled row with the same cover skips the load; the thumbnail query is
                    // added only to the request.
                    if (holder.mCover.getTag() == null || !holder.mCover.getTag().equals(thumbCoverURL)) {
                        if (!TextUtils.isEmpty(thumbCoverURL)) {
                            StringBuilder sb = new StringBuilder(thumbCoverURL);
                            sb.append("?imageMogr2/thumbnail/100x100");
                            ImageLoader.getInstance().displayImage(sb.toString(), holder.mCover, ImageOptionsProvider.getInstance().getAudioCoverOptions());
                            holder.mCover.setTag(thumbCoverURL);
                        } else {
                            // An empty or null URL is passed to the loader unchanged, and the tag
                            // is cleared so the next real URL is loaded.
                            ImageLoader.getInstance().displayImage(thumbCoverURL, holder.mCover, ImageOptionsProvider.getInstance().getAudioCoverOptions());
                            holder.mCover.setTag(null);
                        }
                    }
                }
            }

        }
    }

    /**
     * Holder kept in the row's tag; its private fields are filled in newView and read in bindView
     * of the enclosing adapter.
     */
    public static class ChildrenHolder {
        public SmallRoundRecyclingImageView mCover;
        public TextView mTitle;
        private View downloadContainer;
        private ImageView downloadStatusIv;
        private ProgressBar downloadPb;
    }
}
