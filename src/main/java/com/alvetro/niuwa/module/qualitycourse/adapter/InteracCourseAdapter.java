/*
 * Shows course entries two per row on top of GridViewWithHeaderBaseAdapter, which asks this class
 * for the item count and for each cell view. Each cell shows a thumbnail loaded with Universal
 * Image Loader and resized through relayoutItemView, English and Chinese titles, and a marker
 * shown only when the course reports isDone(). updateDataSet replaces or extends the list, and
 * setPaddingAndMargin spaces the two cells of each row.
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
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.json.CourseDetailTemplete;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class InteracCourseAdapter extends GridViewWithHeaderBaseAdapter {

    /**
     * Holds the same context the base class keeps in its own mContext.
     */
    private Context mContext;
    private ArrayList<CourseDetailTemplete.Course> mDataSet = new ArrayList<CourseDetailTemplete.Course>();

    static class CourseViewHolder {
        public ImageView icon;
        public TextView engText;
        public TextView chineseText;
        public ImageView displayIcon;
    }

    public InteracCourseAdapter(Context context) {
        super(context);
        mContext = context;
        this.setNumColumns(2);
    }


    @Override
    public int getItemCount() {
        return CollectionUtils.isEmpty(mDataSet) ? 0 : mDataSet.size();
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        CourseViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_interact_course, null);
            viewHolder = new CourseViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
            viewHolder.engText = (TextView) convertView.findViewById(R.id.eng_txt);
            viewHolder.chineseText = (TextView) convertView.findViewById(R.id.chinese_txt);
            viewHolder.displayIcon = (ImageView) convertView.findViewById(R.id.display_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CourseViewHolder) convertView.getTag();
        }
        // Each bind resets the icon to full width and mItemHeight through the base class's shared
        // params.
        relayoutItemView(viewHolder.icon);
        // The base class only asks for positions below getItemCount, or for 0 in filler slots, so
        // the get below stays in range when the list is non-empty.
        if (!CollectionUtils.isEmpty(mDataSet)) {
            CourseDetailTemplete.Course course = mDataSet.get(position);
            ImageLoader.getInstance().displayImage(course.thmb, viewHolder.icon, ImageOptionsProvider.getInstance().getDisplayOptions());

            String ttl = course.ttl;
            // A title ending in "!" gets a trailing space, e.g. "Go!" becomes "Go! "; the isEmpty
            // check ensures there is a last character to read.
            if (!TextUtils.isEmpty(ttl) && ttl.substring(ttl.length() - 1, ttl.length()).equals("!")) {
                ttl = ttl + " ";
            }
            viewHolder.engText.setText(ttl);
            viewHolder.chineseText.setText(course.cttl);
            // GONE rather than INVISIBLE, so an unfinished course's marker takes no space.
            viewHolder.displayIcon.setVisibility(course.isDone() ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }

    private int getResourceByStatus(CourseDetailTemplete.Course course) {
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

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * refresh copies the given list and otherwise appends to the current one; neither path
     * notifies, so callers must call notifyDataSetChanged to redraw.
     */
    public void updateDataSet(ArrayList<CourseDetailTemplete.Course> courses, boolean refresh) {
        if (refresh) {
            mDataSet = new ArrayList<CourseDetailTemplete.Course>(courses);
        } else {
            mDataSet.addAll(courses);
        }
    }

    @Override
    protected void setPaddingAndMargin(View view, View nextView, int numbersPerLine) {
        super.setPaddingAndMargin(view, nextView, numbersPerLine);
        // Outer edges get 10 dp and inner edges 5 dp, so the gap between the two cells (5 + 5)
        // matches the outer margin; at density 2 that is 20 px and 10 px.
        if (view != null) {
            view.setPadding(DensityUtils.dp2px(10.0F), 0, DensityUtils.dp2px(5.0F), 0);
        }
        if (nextView != null) {
            nextView.setPadding(DensityUtils.dp2px(5.0F), 0, DensityUtils.dp2px(10.0F), 0);
        }
    }
}
