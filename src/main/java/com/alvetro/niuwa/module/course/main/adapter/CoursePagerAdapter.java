/*
 * Shows one SubCourseFragment per sub-course entry in a ViewPager. updateData swaps in the list
 * and the shared course data, and getItem configures a fragment for a page. getItemPosition pushes
 * fresh data into fragments the pager already holds, using the position each fragment was given.
 */
package com.alvetro.niuwa.module.course.main.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.alvetro.niuwa.module.course.main.fragment.SubCourseFragment;
import com.alvetro.niuwa.module.course.main.lisetners.ShareDialogListener;

import java.util.ArrayList;

public class CoursePagerAdapter extends FragmentPagerAdapter {
    private static final String TAG = CoursePagerAdapter.class.getSimpleName();
    private Context mContext;

    /**
     * The page count comes from this list; updateData replaces it with the caller's own list
     * rather than a copy.
     */
    private ArrayList<UnitDataTemplate.SubData> mData = new ArrayList<>();
    private String courseId;
    private FragmentManager mFm;
    private UnitDataTemplate.CourseData mCourseData;
    private ShareDialogListener mShareDialogListener;

    public CoursePagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mFm = fm;
        mContext = context;
    }

    public void updateData(String courseId, ArrayList<UnitDataTemplate.SubData> data, UnitDataTemplate.CourseData c) {
        // When a different list arrives, the list held so far is emptied before it is dropped;
        // passing the same instance again skips the clear, so its contents survive.
        if (mData != data) mData.clear();
        this.courseId = courseId;
        mData = data;
        mCourseData = c;
    }

    @Override
    public SubCourseFragment getItem(int position) {
        SubCourseFragment f = SubCourseFragment.findOrCreateFragment(mFm, R.id.course_pager, position);
        f.setSub(courseId, mData.get(position), mCourseData);
        f.setShareDialogListener(mShareDialogListener);
        // getItemPosition later reads this position back to find the matching entry in mData.
        f.setPosition(position);
        return f;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public int getItemPosition(Object object) {
        if (object instanceof SubCourseFragment) {
            SubCourseFragment fragment = (SubCourseFragment) object;
            int position = fragment.getPosition();
            JlglLog.logInfo(TAG, "position = %d, data.size = %d", position, mData.size());
            // The fragment is refreshed only when its stored position still fits the current list;
            // with 3 entries, position 4 is left alone. Either way the super result is returned,
            // so the pager keeps its fragments.
            if (mData != null && position < mData.size()) {
                fragment.setSub(courseId, mData.get(position), mCourseData);
            }
        }
        return super.getItemPosition(object);
    }

    public void setShareDialogListener(final ShareDialogListener listener) {
        mShareDialogListener = listener;
    }
}
