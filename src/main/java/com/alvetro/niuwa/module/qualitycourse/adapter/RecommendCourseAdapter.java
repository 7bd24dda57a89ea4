/*
 * Fills a two-column grid of recommended courses from one RecommendCourseTemplete, through the
 * getItemCount and getItemView hooks of GridViewWithHeaderBaseAdapter. getItemView inflates or
 * reuses a cell with a cached CourseHolder and resizes the cover. It then binds the cover and
 * category images, a status icon and two titles from the course at that position.
 * setPaddingAndMargin gives left and right cells mirrored inner padding, and updateData swaps the
 * whole template and redraws.
 */
package com.alvetro.niuwa.module.qualitycourse.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DensityUtils;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.json.RecommendCourseTemplete;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RecommendCourseAdapter extends GridViewWithHeaderBaseAdapter {

    private RecommendCourseTemplete mRecommendCourseTemplete;

    public RecommendCourseAdapter(Context context) {
        super(context);
        // Two columns, which the left and right padding in setPaddingAndMargin is written for.
        setNumColumns(2);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        // A missing template, or one whose hasData() is false, gives an empty grid; otherwise
        // there is one cell per course.
        if (mRecommendCourseTemplete == null || !mRecommendCourseTemplete.hasData()) {
            return 0;
        }

        return mRecommendCourseTemplete.data.size();
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        CourseHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_comment_course, null);
            holder = new CourseHolder();
            holder.cover = convertView.findViewById(R.id.icon);
            holder.engTitle = convertView.findViewById(R.id.eng_txt);
            holder.chineseTitle = convertView.findViewById(R.id.chinese_txt);
            holder.displayIcon = convertView.findViewById(R.id.display_icon);
            holder.categoryIcon = convertView.findViewById(R.id.course_category_icon);
            convertView.setTag(holder);
        } else {
            holder = (CourseHolder) convertView.getTag();
        }

        // Runs on every bind, recycled or new, before any image is loaded into the cover.
        relayoutItemView(holder.cover);

        // Without data the cell is still returned inflated and sized, but left unbound.
        if (mRecommendCourseTemplete != null && mRecommendCourseTemplete.hasData()) {

            RecommendCourseTemplete.Course course = mRecommendCourseTemplete.data.get(position);

            // An empty URL skips loading and clears the image left by a recycled cell.
            if (!TextUtils.isEmpty(course.thmb)) {
                ImageLoader.getInstance().displayImage(course.thmb, holder.cover, ImageOptionsProvider.getInstance().getDefaultOptions());
            } else {
                ImageLoader.getInstance().cancelDisplayTask(holder.cover);
                holder.cover.setImageDrawable(null);
            }

            // Same rule for the category badge: with no URL, any pending load into it is cancelled
            // and the recycled badge cleared.
            if (!TextUtils.isEmpty(course.bicon)) {
                ImageLoader.getInstance().displayImage(course.bicon, holder.categoryIcon, ImageOptionsProvider.getInstance().getDefaultOptions());
            } else {
                ImageLoader.getInstance().cancelDisplayTask(holder.categoryIcon);
                holder.categoryIcon.setImageDrawable(null);
            }

            // Status precedence is play, then lock, then paid, with the unknown icon as the
            // fallback.
            holder.displayIcon.setImageResource(getResourceByStatus(course));
            holder.chineseTitle.setText(course.cttl);

            String title = course.ttl;
            // A trailing "!" gets a space appended after it
            if (!TextUtils.isEmpty(title)) {
                // For example, "Hello!" becomes "Hello! ", while the empty check keeps substring
                // from reading before index 0.
                if (title.substring(title.length() - 1, title.length()).equals("!")) {
                    title = title + " ";
                }
            }

            holder.engTitle.setText(title);
        }
        return convertView;
    }

    @Override
    protected void setPaddingAndMargin(View leftView, View rightView, int position) {
        super.setPaddingAndMargin(leftView, rightView, position);
        if (leftView != null) {
            // Left cells get 10dp at the outer edge and 5dp toward the middle, and right cells
            // mirror that, giving a 10dp gap between columns; setPadding after the base call
            // replaces whatever padding it set.
            leftView.setPadding(DensityUtils.dp2px(10.0F), 0, DensityUtils.dp2px(5.0F), 0);
        }

        if (rightView != null) {
            rightView.setPadding(DensityUtils.dp2px(5.0F), 0, DensityUtils.dp2px(10.0F), 0);
        }
    }

    /**
     * The first matching status wins, so a course that is both playable and locked shows the play
     * icon.
     */
    private int getResourceByStatus(RecommendCourseTemplete.Course course) {
        if (course.isPlay()) {
            return R.drawable.course_type_play;
        } else if (course.isLock()) {
            return R.drawable.course_type_lock;
        } else if (course.isRmb()) {
            return R.drawable.course_type_buy;
        } else {
            return R.drawable.course_type_unknown;
        }
    }


    /**
     * Cell views cached as the grid cell's tag so recycled cells skip the findViewById lookups.
     */
    static class CourseHolder {
        public ImageView cover;
        public TextView engTitle;
        public TextView chineseTitle;
        public ImageView displayIcon;
        public ImageView categoryIcon;
    }

    public void updateData(RecommendCourseTemplete data) {
        // Keeps a reference to the caller's template rather than a copy, so later changes to it
        // appear on the next redraw.
        mRecommendCourseTemplete = data;
        notifyDataSetChanged();
    }
}
