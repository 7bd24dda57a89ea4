/*
 * Builds ViewPager pages of course-category grids. Each page index selects one inner list from the
 * template's course_cat list and gets its own GridView and GridAdapter. The grid's tag holds its
 * page index, so the single item-click handler can find the tapped category. That handler starts
 * either the story-lesson screen or the interactive-lesson screen, passing the category as a
 * serializable extra under "course_cat". Page 0 is handled apart from the others: its list and
 * adapter stay in fields, so updateGridViewData can refresh that page and clicks on it read the
 * refreshed list.
 */
package com.alvetro.niuwa.module.qualitycourse.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.logic.network.json.CourseEntranceTemplete;
import com.alvetro.niuwa.module.qualitycourse.InteractActivity;
import com.alvetro.niuwa.module.story.QualityStoryLessonActivity;

import java.util.ArrayList;

public class CommonLooperAdapter extends PagerAdapter implements AdapterView.OnItemClickListener {

    public static final String TAG = CommonLooperAdapter.class.getSimpleName();
    /**
     * Read on every page build and every click; getCount returns 0 when this is null or hasData()
     * is false, so no page is then built.
     */
    private CourseEntranceTemplete mCourseEntranceTemplete;
    public static final int ONE_PAGE_NUM = 8;//一个页面有8个item
    private Context mContext;
    private int mCurrentPos;
    private GridAdapter mGridAdapter;
    private ArrayList<CourseEntranceTemplete.CourseCat> mCourseCatList;

    public CommonLooperAdapter(Context context, CourseEntranceTemplete courseEntranceTemplete) {
        this.mContext = context;
        this.mCourseEntranceTemplete = courseEntranceTemplete;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with no root; the view is attached by container.addView below and returned as
        // the page key that isViewFromObject compares by identity.
        View itemView = View.inflate(mContext, R.layout.item_grid, null);
        GridView gridView = (GridView) itemView.findViewById(R.id.gridView);
        // This adapter is the one listener for every page's grid and tells the grids apart by the
        // tag set below.
        gridView.setOnItemClickListener(this);
        //数据源
        ArrayList<CourseEntranceTemplete.CourseCat> courseCatList = this.mCourseEntranceTemplete.data.course_cat.get(position);
        // Stored as a boxed Integer and cast back in onItemClick; a cell on the third page reports
        // tag 2.
        gridView.setTag(position);
        // A new grid adapter is made for every page built; the fields keep only the first page's
        // list and adapter, which updateGridViewData applies to.
        GridAdapter gridAdapter = new GridAdapter(mContext, courseCatList);
        gridView.setAdapter(gridAdapter);
        if (position == 0) {
            mCourseCatList = courseCatList;
            mGridAdapter = gridAdapter;
        }

        container.addView(itemView);
        return itemView;
    }

    public void updateGridViewData(ArrayList<ArrayList<CourseEntranceTemplete.CourseCat>> data) {
        // Does nothing until page 0 has been built, since mGridAdapter is still null, or when data
        // is null or empty; only data.get(0) is applied, so other pages keep their old lists.
        if (mGridAdapter != null && !CollectionUtils.isEmpty(data)) {
            mCourseCatList = data.get(0);
            mGridAdapter.updateData(mCourseCatList);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        if (mCourseEntranceTemplete != null && mCourseEntranceTemplete.hasData()) {
            return mCourseEntranceTemplete.data.course_cat.size();
        }
        return 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object != null) {
            // Removes the page root that instantiateItem added and returned as the key.
            container.removeView((View) object);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JlglLog.logInfo(TAG, "position-->" + position);
        try {
            // parent is the GridView tagged in instantiateItem, so this yields its page index.
            int page = (Integer) parent.getTag();
            // Page 0 reads the held list so updates show; other pages re-read the template, e.g.
            // page 1, cell 3 gives course_cat.get(1).get(3).
            CourseEntranceTemplete.CourseCat courseCat = (page == 0 ? mCourseCatList
                    : mCourseEntranceTemplete.data.course_cat.get(page)).get(position);
            // A category that is neither a story lesson nor a lesson is ignored.
            if (courseCat.isStoryLesson()) {
                //点击了故事课
                JlglLog.logInfo(TAG, "go to story lesson-->");
                goToQualityStoryLessonActivity(courseCat);
            } else if (courseCat.isLesson()) {
                //点击了 互动课
                goToInteractActivity(courseCat);
            }
        } catch (Exception e) {
            // Any exception here, such as a bad tag, an index out of range or a failed activity
            // start, is only logged, so the tap has no effect.
            JlglLog.logInfo(TAG, e.toString());
        }
    }

    /**
     * The receiving screen reads the category from the extras key "course_cat", so CourseCat must
     * be Serializable for putSerializable.
     */
    public void goToQualityStoryLessonActivity(CourseEntranceTemplete.CourseCat courseCat) {
        Intent intent = new Intent(mContext, QualityStoryLessonActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("course_cat", courseCat);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * Sends the same extra as the story path, but here a failure to build or start the intent is
     * caught and logged.
     */
    private void goToInteractActivity(CourseEntranceTemplete.CourseCat courseCat) {
        try{
            Intent intent = new Intent(mContext, InteractActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("course_cat", courseCat);
            //传递过去的是CourseCat
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }catch (Exception e){
            JlglLog.logInfo(TAG, e.toString());
        }

    }

    public void setCurrentPage(int currentPosition) {
        this.mCurrentPos = currentPosition;
    }
}
