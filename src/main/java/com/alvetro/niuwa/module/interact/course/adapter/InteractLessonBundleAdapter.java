/*
 * Backs a grid for a lesson bundle screen that shows one of two lists at a time: lessons in two
 * columns or introduction images in one. mType holds the mode; showSpecificData switches it along
 * with the column count, and getItemCount, getItemViewType and getItemView all read it, so every
 * row comes from the active list. Each mode has its own layout and view holder, and images are
 * loaded with Glide. setLessons replaces the lesson list and notifies the view, while addLessons
 * and addLessonIntroductions only store the given list.
 */
package com.alvetro.niuwa.module.interact.course.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DensityUtils;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.logic.network.json.InteractLessonBundleTemplete;
import com.alvetro.niuwa.module.qualitycourse.adapter.GridViewWithHeaderBaseAdapter;

import java.util.List;

public class InteractLessonBundleAdapter extends GridViewWithHeaderBaseAdapter {

    /**
     * "lesson_list" selects the lesson list; any other value selects the introductions.
     */
    private String                                     mType = "lesson_list";
    private List<InteractLessonBundleTemplete.Detail>  mData;
    private List<InteractLessonBundleTemplete.Introduction> mIntroductions;

    public InteractLessonBundleAdapter(Context context) {
        super(context);
        // The adapter starts in lesson mode, which uses two columns.
        this.setNumColumns(2);
    }

    @Override
    public int getItemCount() {
        // The count comes from the active list; a null or empty list gives 0.
        if ("lesson_list".equals(mType)) {
            if (!CollectionUtils.isEmpty(mData)) {
                return mData.size();
            }
        } else {
            if (!CollectionUtils.isEmpty(mIntroductions)) {
                return mIntroductions.size();
            }
        }

        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per layout: 0 for lessons, 1 for introductions.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on the mode, never on the position, so all rows in a mode share a
        // layout.
        if ("lesson_list".equals(mType)) {
            return 0;

        } else {
            return 1;
        }
    }

    @Override
    public Object getItem(int position) {
        // No item objects or ids are exposed; getItemView reads mData and mIntroductions directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        View view;

        if (getItemViewType(position) == 0) {
            LessonViewHolder holder;
            if (convertView == null) {
                holder = new LessonViewHolder();
                // Inflated without a parent, so the root's layout params from the XML are not
                // applied.
                convertView = View.inflate(mContext, R.layout.item_interact_lesson_bundle_course, null);
                holder.a = (ImageView)convertView.findViewById(R.id.icon);
                holder.b = (TextView)convertView.findViewById(R.id.eng_txt);
                holder.c = (TextView)convertView.findViewById(R.id.chinese_txt);
                holder.d = (ImageView)convertView.findViewById(R.id.video_bar_play);
                holder.e = (ImageView)convertView.findViewById(R.id.corner);
                holder.f = (TextView) convertView.findViewById(R.id.free);
                convertView.setTag(holder);

            } else {
                holder = (LessonViewHolder)convertView.getTag();
            }

            view = convertView;
            // A null or empty list leaves the recycled row's old content in place.
            if (!CollectionUtils.isEmpty(mData)) {
                InteractLessonBundleTemplete.Detail detail = mData.get(position);
                Glide.with(mContext).load(detail.thmb).centerCrop().into(holder.a);
                holder.b.setText(detail.ttl);
                holder.c.setText(detail.cttl);

                holder.f.setVisibility(detail.isFree() ? View.VISIBLE : View.GONE);

                // The corner mark and play icon are always shown; the play icon turns green for
                // paid or free lessons, shows the not-purchased icon for lessons that can be
                // bought alone or with the bundle, and otherwise keeps the image it already had.
                holder.e.setVisibility(View.VISIBLE);
                holder.d.setVisibility(View.VISIBLE);
                if (detail.isPaid() || detail.isFree()) {
                    holder.d.setImageResource(R.drawable.icon_play_green);
                } else if (detail.isCanbuy() || detail.isBuyBundle()) {
                    holder.d.setImageResource(R.drawable.icon_non_purchased);
                }
            }
        } else {
            IntroductionViewHolder holder;
            if (convertView == null) {
                holder = new IntroductionViewHolder();
                convertView = View.inflate(mContext, R.layout.item_interact_lesson_introduction, null);
                holder.a = (ImageView)convertView.findViewById(R.id.img_introduction);
                convertView.setTag(holder);

            } else {
                holder = (IntroductionViewHolder)convertView.getTag();
            }

            view = convertView;
            if (!CollectionUtils.isEmpty(mIntroductions)) {
                InteractLessonBundleTemplete.Introduction intro = mIntroductions.get(position);
                String path = intro.img;
                // The introduction image is loaded as is, without the centre crop used for lesson
                // thumbnails.
                Glide.with(mContext).load(path).into(holder.a);
            }
        }

        return view;
    }

    public void setLessons(List<InteractLessonBundleTemplete.Detail> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    public void addLessons(List<InteractLessonBundleTemplete.Detail> data) {
        this.mData = data;
    }

    public void addLessonIntroductions(List<InteractLessonBundleTemplete.Introduction> data) {
        mIntroductions = data;
    }

    public boolean hasIntroduction() {
        return !CollectionUtils.isEmpty(mIntroductions);
    }

    public void showSpecificData(String type) {
        // Returning early on the same type keeps the current column count untouched.
        if (mType.equals(type)) {return;}
        mType = type;
        // For example, "lesson_list" gives 2 columns and "introduction" gives 1.
        this.setNumColumns("lesson_list".equals(mType) ? 2 : 1);
    }

    /**
     * After the base padding, a left cell gets 15 dp on its outer edge and 5 dp inside, and a
     * right cell the mirror, so the gap between cells is 10 dp.
     */
    @Override
    protected void setPaddingAndMargin(View left, View right, int position) {
        super.setPaddingAndMargin(left, right, position);

        if (null != left) {
            left.setPadding(DensityUtils.dp2px(15.0F), 0, DensityUtils.dp2px(5.0F), 0);
        }
        if (null != right) {
            right.setPadding(DensityUtils.dp2px(5.0F), 0, DensityUtils.dp2px(15.0F), 0);
        }
    }

    /**
     * Child views of a lesson cell, kept in the cell's tag for reuse.
     */
    static class LessonViewHolder {
        public ImageView a;
        public TextView b;
        public TextView c;
        public ImageView d;
        public ImageView e;
        public TextView f;
    }

    /**
     * Holds the single image view of an introduction row, kept in the row's tag.
     */
    static class IntroductionViewHolder {
        public ImageView a;
    }
}
