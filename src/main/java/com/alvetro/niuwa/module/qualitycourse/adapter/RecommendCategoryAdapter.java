/*
 * Builds list rows for recommended course categories, each with a category title, an optional
 * "more" action and a fixed set of course cells taken from the row layout's container. getView
 * inflates or reuses a row and caches its views in a CategoryHolder, with each course cell
 * carrying its own CourseItemHolder as its tag. showCourses then fills those cells from the
 * category's courses. Clicking "more" logs an analytics event and routes to the category's more
 * URL, while clicking a course cell goes to the listener set with setOnCatCourseItemListener. Both
 * click paths share one ClickManager fast-click check, and updateData replaces the rows and
 * redraws.
 */
package com.alvetro.niuwa.module.qualitycourse.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.widget.RatioImageView;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.json.CourseEntranceTemplete;
import com.alvetro.niuwa.logic.network.json.CourseRecommendTemplate;
import com.alvetro.niuwa.logic.network.json.HomeTemplate;
import com.alvetro.niuwa.module.qualitycourse.InteractActivity;
import com.alvetro.niuwa.module.story.QualityStoryLessonActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendCategoryAdapter extends BaseAdapter {

    private static final String TAG = RecommendCategoryAdapter.class.getSimpleName();
    /**
     * Changed only through updateData, which copies the given elements into this list rather than
     * keeping the caller's list.
     */
    private List<HomeTemplate.DataBean.CourseList.CourseData> mCourseList = new ArrayList<>();
    private ClickManager mClickManager = new ClickManager();
    private Context mContext;
    private OnCatCourseItemListener mOnCatCourseItemListener;

    public RecommendCategoryAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        if (mCourseList == null) {
            return 0;
        }
        return mCourseList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryHolder holder;
        // With no recycled row, inflate item_category and build the holders once, including one
        // CourseItemHolder per child of course_container, so later binds only read tags.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_category, null);
            holder = new CategoryHolder();
            holder.categoryName = convertView.findViewById(R.id.category_name);
            holder.actionMore = convertView.findViewById(R.id.action_more);
            LinearLayout itemContainer = convertView.findViewById(R.id.course_container);
            holder.thirdItem = itemContainer.findViewById(R.id.third_item);
            holder.courseViews = getCourseViewList(itemContainer);
            convertView.setTag(holder);
        } else {
            holder = (CategoryHolder) convertView.getTag();
        }

        final HomeTemplate.DataBean.CourseList.CourseData courseData = mCourseList.get(position);

        // A null or empty more URL hides the action, since goCatActivity would have nothing to
        // route to.
        if (TextUtils.isEmpty(courseData.more)) {
            holder.actionMore.setVisibility(View.GONE);
        } else {
            holder.actionMore.setVisibility(View.VISIBLE);
        }

        List<HomeTemplate.DataBean.CourseList.CourseData.CoursesBean> itemData = courseData.courses;
        // Two courses hide the third cell and three show it; any other size leaves the visibility
        // from the row's previous bind as it was.
        if (itemData != null && itemData.size() == 2) {
            holder.thirdItem.setVisibility(View.GONE);
        } else if (itemData != null && itemData.size() == 3) {
            holder.thirdItem.setVisibility(View.VISIBLE);
        }

        showCourses(courseData, itemData, holder.courseViews);
        holder.categoryName.setText(courseData.ttl);
        // A fresh listener is set on every bind so a recycled row routes to its current
        // courseData, not to the one captured when it was first shown.
        holder.actionMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickManager.isFastClick()) return;
                goCatActivity(courseData);
            }
        });
        return convertView;
    }

    /**
     * Binds course i to cell i for the first min(courses, cells) entries; for example, 2 courses
     * with 3 cells binds two and leaves the third cell, which getView hides for a size of 2. A
     * null list binds nothing.
     */
    private void showCourses(final HomeTemplate.DataBean.CourseList.CourseData courseData, List<HomeTemplate.DataBean.CourseList.CourseData.CoursesBean> itemData, List<ViewGroup> courseViews) {
        if (itemData == null) {
            return;
        }

        int count = Math.min(itemData.size(), courseViews.size());

        for (int i = 0; i < count; i++) {
            final HomeTemplate.DataBean.CourseList.CourseData.CoursesBean coursesBean = itemData.get(i);
            // Stores the course's index within this row on the course object itself, so the click
            // listener receives it along with the course.
            coursesBean.position = i;
            ViewGroup view = courseViews.get(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickManager.isFastClick()) return;
                    if (mOnCatCourseItemListener != null) {
                        mOnCatCourseItemListener.onCourseItemClick(courseData, coursesBean);
                    }
                }
            });
            // This CourseItemHolder was attached as the cell's tag in getCourseViewList.
            CourseItemHolder holder = (CourseItemHolder) view.getTag();
            loadImage(holder.cover, coursesBean.thmb);
            // Cover ratio depends on how many courses the row shows
            if (itemData.size() == TWO_ITEM_STYLE) {
                holder.cover.setRatio(0.75f);
            } else if (itemData.size() == THIRE_ITEM_STYLE) {
                holder.cover.setRatio(1.0f);
            }
            holder.title.setText(coursesBean.ttl);
            holder.subtitle.setText(coursesBean.desc);
            // mutate() gives this badge its own drawable, so recoloring it does not recolor other
            // views that share the same background resource.
            if (coursesBean.label != null) {
                holder.newNotice.setVisibility(View.VISIBLE);
                GradientDrawable drawable = (GradientDrawable) holder.newNotice.getBackground().mutate();
                holder.newNotice.setText(coursesBean.label.text);
                drawable.setColor(Color.parseColor(coursesBean.label.bgColor));
            } else {
                holder.newNotice.setVisibility(View.GONE);
            }

            holder.completedCount.setText(StringUtils.formatLearnerCount(coursesBean.completedCnt));
        }
    }

    /**
     * Checks play, then lock, then paid, so a course reporting more than one status gets the first
     * match; the unknown icon is the fallback.
     */
    private int getResourceByStatus(CourseRecommendTemplate.MiddleBean.CoursesBean course) {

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
     * Cell i is the container's i-th direct child, and every child is cast to ViewGroup, so the
     * layout must hold only course cell groups there.
     */
    private List<ViewGroup> getCourseViewList(ViewGroup itemContainer) {
        List<ViewGroup> courseList = new ArrayList<>();
        int itemCount = itemContainer.getChildCount();

        for (int i = 0; i < itemCount; i++) {
            ViewGroup courseItem = (ViewGroup) itemContainer.getChildAt(i);
            CourseItemHolder holder = new CourseItemHolder();
            holder.cover = courseItem.findViewById(R.id.icon);
            holder.title = courseItem.findViewById(R.id.title);
            holder.subtitle = courseItem.findViewById(R.id.sutitle);
            holder.displayIcon = courseItem.findViewById(R.id.display_icon);
            holder.categoryIcon = courseItem.findViewById(R.id.course_category_icon);
            holder.newNotice = courseItem.findViewById(R.id.course_new_notice);
            holder.completedCount = courseItem.findViewById(R.id.completedcnt);
            courseItem.setTag(holder);
            courseList.add(courseItem);
        }
        return courseList;
    }

    private void loadImage(ImageView icon, String iconUrl) {
        // The last requested URL is kept in the view's tag, so rebinding a recycled row with the
        // same cover URL does not start another load.
        if (icon.getTag() == null || !icon.getTag().equals(iconUrl)) {
            ImageLoader.getInstance()
                    .displayImage(iconUrl, icon, ImageOptionsProvider.getInstance().getDefaultOptions());
            icon.setTag(iconUrl);
        }
    }

    /**
     * 跳转到课程列表页
     */
    private void goCatActivity(HomeTemplate.DataBean.CourseList.CourseData category) {
        // Any exception from the analytics report or the routing is logged instead of escaping the
        // click handler.
        try {
            reportMoreLesson(category);
            UrlRouter.route(mContext, category.more);
        } catch (Exception e) {
            JlglLog.error(TAG, e.toString());
        }
    }

    public void reportMoreLesson(HomeTemplate.DataBean.CourseList.CourseData category) {
        // One analytics event carries the category title and its more URL as properties.
        Map<String, Object> event = new HashMap<>();
        event.put("CategroyName", category.ttl);
        event.put("URL", category.more);
        AmplitudeTracker.getInstance().logEventWithProperties("More Recommend Lesson Click", event);
    }

    /**
     * 跳转课程列表页
     */
    public void goToQualityStoryLessonActivity(CourseEntranceTemplete.CourseCat courseCat) {
        // Passes the category as a serializable extra under the key course_cat.
        Intent intent = new Intent(mContext, QualityStoryLessonActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("course_cat", courseCat);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * 跳转到亲子互动
     */
    private void goToInteractActivity(CourseEntranceTemplete.CourseCat courseCat) {
        // Same course_cat extra as the story lesson screen, but a failure to start the activity is
        // logged rather than thrown.
        try {
            Intent intent = new Intent(mContext, InteractActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("course_cat", courseCat);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        } catch (Exception ex) {
            JlglLog.error(TAG, ex.toString());
        }
    }

    public void updateData(List<HomeTemplate.DataBean.CourseList.CourseData> data) {
        // Clears, copies the new elements, then notifies, so the list view redraws only after the
        // adapter holds the full new set.
        mCourseList.clear();
        mCourseList.addAll(data);
        notifyDataSetChanged();
    }

    public void setOnCatCourseItemListener (OnCatCourseItemListener onCatCourseItemListener){
        mOnCatCourseItemListener = onCatCourseItemListener;
    }

    /**
     * Receives the category row and the tapped course, whose position field holds its index within
     * that row.
     */
    public interface OnCatCourseItemListener {
        void onCourseItemClick(HomeTemplate.DataBean.CourseList.CourseData category, HomeTemplate.DataBean.CourseList.CourseData.CoursesBean course);
    }

    /**
     * Course counts that select the 0.75 and 1.0 cover ratios in showCourses.
     */
    public static final int TWO_ITEM_STYLE = 2;
    public static final int THIRE_ITEM_STYLE = 3;

    /**
     * Row views cached as the row's tag; courseViews holds the course cells in container order.
     */
    static class CategoryHolder {
        public TextView categoryName;
        public TextView actionMore;
        public List<ViewGroup> courseViews;
        public LinearLayout thirdItem;
    }

    /**
     * Cell views cached as each course cell's tag by getCourseViewList.
     */
    static class CourseItemHolder {
        public RatioImageView cover;
        public TextView title;
        public TextView subtitle;
        public ImageView displayIcon;
        public ImageView categoryIcon;
        public TextView newNotice;
        public TextView completedCount;
    }
}
