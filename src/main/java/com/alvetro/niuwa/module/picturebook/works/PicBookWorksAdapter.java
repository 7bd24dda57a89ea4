/*
 * Binds a list of picture-book works into RecyclerView rows and routes each row's play and share
 * taps to the two functions given at construction. setData replaces or extends mData, setWorksType
 * switches the share button for every row, and both redraw the whole list. Each holder remembers
 * the row it last showed, so a tap reports the current position.
 */
package com.alvetro.niuwa.module.picturebook.works;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.json.MineStoryBookTemplate;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The baby's recorded picture-book works: cover, title, a play button and, on the full list, a
 * share button. Taps go to the two callbacks with the holder and the row's position.
 */
public class PicBookWorksAdapter extends RecyclerView.Adapter<PicBookWorksAdapter.ViewHolder> {

    /** ALL is the full works screen, with sharing; PART is the works shown inside another page. */
    public enum WorksType {
        ALL, PART
    }

    private final Context mContext;
    /**
     * Kotlin lambdas arrive as Function2 and are called with invoke; their Unit result is ignored.
     */
    private final Function2<ViewHolder, Integer, Unit> mOnPlay;
    private final Function2<ViewHolder, Integer, Unit> mOnShare;
    private final List<MineStoryBookTemplate.Data> mData = new ArrayList<>();
    private WorksType worksType = WorksType.ALL;

    public PicBookWorksAdapter(Context context, Function2<ViewHolder, Integer, Unit> onPlay, Function2<ViewHolder, Integer, Unit> onShare) {
        mContext = context;
        mOnPlay = onPlay;
        mOnShare = onShare;
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made through it show only after a
     * notify call.
     */
    public List<MineStoryBookTemplate.Data> getMData() {
        return mData;
    }

    public void setData(List<MineStoryBookTemplate.Data> data) {
        setData(data, false);
    }

    /** A load-more page is appended; otherwise the list is replaced. */
    public void setData(List<MineStoryBookTemplate.Data> data, boolean isLoadMore) {
        // Replacing clears first; a null page then leaves the list empty, or unchanged when
        // loading more.
        if (!isLoadMore) {
            mData.clear();
        }
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    public WorksType getWorksType() {
        return worksType;
    }

    public void setWorksType(WorksType worksType) {
        this.worksType = worksType;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_pic_book_works, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        MineStoryBookTemplate.Data item = mData.get(position);
        // pos is written on every bind, so the click listeners below read the holder's current row
        // rather than the position this bind was given.
        holder.pos = position;
        holder.title.setText(item.title);
        ImageLoader.getInstance().displayImage(item.cover, holder.cover, ImageOptionsProvider.getInstance().getIconOptions());
        // A playing work gets a freshly loaded frame animation, started on its play button. Any
        // other row gets the still play image, which replaces an animation a recycled holder may
        // still show.
        if (item.playing) {
            AnimationDrawable anim = (AnimationDrawable) ContextCompat.getDrawable(mContext, R.drawable.mine_book_playing);
            holder.play.setImageDrawable(anim);
            anim.start();
        } else {
            holder.play.setImageResource(R.drawable.btn_play_the_end_share);
        }
        // Only the ALL list shows the share button; its listener below is set either way.
        holder.share.setVisibility(worksType == WorksType.ALL ? View.VISIBLE : View.GONE);
        // Listeners are set anew on each bind, replacing the ones from the holder's previous row.
        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnPlay.invoke(holder, holder.pos);
            }
        });
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnShare.invoke(holder, holder.pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView cover;
        private final TextView title;
        private final ImageView play;
        private final View share;
        private int pos;

        ViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.works_cover);
            title = (TextView) itemView.findViewById(R.id.works_title);
            play = (ImageView) itemView.findViewById(R.id.works_play);
            share = itemView.findViewById(R.id.works_share);
        }

        public ImageView getPlay() {
            return play;
        }

        /** The row this holder shows now; it changes when the holder is recycled. */
        public int getPos() {
            return pos;
        }
    }
}
