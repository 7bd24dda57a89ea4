/*
 * Binds rows of favourited audio from a cursor, each showing a title, a cover thumbnail and a
 * download-state indicator. Row highlight comes from BaseSelectionAdapter.bindView, which runs
 * first, and the rest of the row is read by loading the cursor's current row into an
 * AudioFavTable. Download state is fetched per row from ResourceDbHelper. When a click listener
 * was set, the state icon carries the state, the audio data and the row position as tags for that
 * listener to read, and onDetach drops the listener.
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

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.widget.SmallRoundRecyclingImageView;
import com.alvetro.niuwa.logic.db.ResourceDbHelper;
import com.alvetro.niuwa.logic.db.table.AudioFavTable;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AudioFavListAdapter extends BaseSelectionAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private View.OnClickListener mOnClickListener;

    public AudioFavListAdapter(Context context, Cursor c) {
        // Passing true for autoRequery makes CursorAdapter refresh its data when the cursor's
        // content changes.
        super(context, c, true);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.mOnClickListener = listener;
    }

    @Override
    public int getCount() {
        // A missing or unusable cursor counts as an empty list instead of throwing.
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
        // The holder stored as the view's tag is what both this bindView and the base class check
        // before binding.
        View view = mInflater.inflate(R.layout.audio_child_item_layout, null, false);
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
        // Views without a holder tag are left untouched.
        if (null != view.getTag()) {
            super.bindView(view, context, cursor);

            ChildrenHolder holder = (ChildrenHolder) view.getTag();

            final AudioFavTable audioFavTable = new AudioFavTable();
            if (ResourceDbHelper.isCursorUsable(mCursor)) {
                // Copies the row the cursor is positioned on into the table object.
                audioFavTable.fromCursor(cursor);

                if (null != audioFavTable.getAudioData()) {
                    holder.mTitle.setText(audioFavTable.getAudioData().meta.ttl);

                    String thumbCoverURL = audioFavTable.getAudioData().meta.img;
                    // The cover's tag keeps the raw URL last requested for this view, so a
                    // recycled row with the same cover skips a new load; the thumbnail query goes
                    // only into the request, not into the tag.
                    if (holder.mCover.getTag() == null || !holder.mCover.getTag().equals(thumbCoverURL)) {
                        if (!TextUtils.isEmpty(thumbCoverURL)) {
                            StringBuilder sb = new StringBuilder(thumbCoverURL);
                            sb.append("?imageMogr2/thumbnail/100x100");
                            ImageLoader.getInstance().displayImage(sb.toString(), holder.mCover, ImageOptionsProvider.getInstance().getAudioCoverOptions());
                            holder.mCover.setTag(thumbCoverURL);
                        } else {
                            // An empty URL still goes through the loader, which applies the
                            // display options' handling for a missing image, and the tag is
                            // cleared so the next non-empty URL loads.
                            ImageLoader.getInstance().displayImage(null, holder.mCover, ImageOptionsProvider.getInstance().getAudioCoverOptions());
                            holder.mCover.setTag(null);
                        }
                    }
                }

                if (null != audioFavTable && null != audioFavTable.getAudioData()) {
                    // Status 1 or 2 shows only the progress bar, 3 and 4 show the done or error
                    // icon, and any other value shows the download button; the container is
                    // visible in every case.
                    int downloadStatus = ResourceDbHelper.getDownloadStatus(audioFavTable.getResId());
                    switch (downloadStatus) {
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
                            holder.downloadContainer.setVisibility(View.VISIBLE);
                            holder.downloadStatusIv.setVisibility(View.VISIBLE);
                            holder.downloadPb.setVisibility(View.GONE);
                            holder.downloadStatusIv.setImageResource(R.drawable.control_btn_download);
                            break;
                        }
                    }

                    // The tags let one shared listener tell which status, item and row a click
                    // belongs to; cursor.getPosition() is the index of the row being bound.
                    if (null != mOnClickListener) {
                        holder.downloadStatusIv.setTag(R.id.tag_download_status, downloadStatus);
                        holder.downloadStatusIv.setTag(R.id.tag_download_item_obj, audioFavTable.getAudioData());
                        holder.downloadStatusIv.setTag(R.id.tag_download_item_index, cursor.getPosition());
                        holder.downloadStatusIv.setOnClickListener(mOnClickListener);

                    }

                }
            }

        }

    }

    /**
     * Clears the listener held by the adapter; views already bound keep the listener set on them.
     */
    public void onDetach() {
        mOnClickListener = null;
    }

    /**
     * Its private fields are still reachable from the enclosing adapter, which fills them in
     * newView and reads them in bindView.
     */
    public static class ChildrenHolder {
        public SmallRoundRecyclingImageView mCover;
        public TextView mTitle;
        private View downloadContainer;
        private ImageView downloadStatusIv;
        private ProgressBar downloadPb;
    }
}
