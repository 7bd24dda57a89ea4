/*
 * Shows one course's sub-courses as pages in a ViewPager and keeps them in step with data pushed
 * in by the parent. setCourseData either renders at once or, before the view exists, sets
 * shouldNotify so that onCreateView renders it. notifyData refreshes the hint and adapter, and can
 * auto-start the next sub-course through a weakly referenced handler. It can also scroll to the
 * sub-course marked current after 800 ms. A purchase-complete broadcast receiver is registered in
 * onCreate and unregistered in onDestroy. On success it refreshes the parent unit and starts
 * resource download once audio-record permission is granted.
 */
package com.alvetro.niuwa.module.unit.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.permission.PermissionUtilsKt;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.alvetro.niuwa.module.course.main.adapter.CoursePagerAdapter;
import com.alvetro.niuwa.module.course.main.fragment.SubCourseFragment;
import com.alvetro.niuwa.module.course.main.lisetners.ShareDialogListener;
import com.alvetro.niuwa.module.interact.course.viewwidget.InteractLessonTypeEnum;
import com.alvetro.niuwa.module.interact.course.viewwidget.loading.PrepareInteractResView;
import com.alvetro.niuwa.module.mainentrance.MainActivity;
import com.alvetro.niuwa.receivers.CompletePurchasedReceiver;
import com.yanzhenjie.permission.Action;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Single course with corresponding sub-course
 */

public class CourseFragment extends Fragment implements View.OnClickListener, CompletePurchasedReceiver.PayResultListener {

    /**
     * The only message CustomHandler acts on; it starts the sub-course after lastSubCourseIndex.
     */
    private static final int MSG_HANDLE_SUBCOURSE_START = 0x3000;

    @Override
    public void onReceivedSuccessPayResult() {
        // Works on the page the user is viewing, as tracked by the page-change listener.
        SubCourseFragment mSubCourseFragment = mCoursePagerAdapter.getItem(mCurrentIndex);
        Fragment parent = getParentFragment();
        if (parent != null && parent instanceof UnitFragment) {
            ((UnitFragment) parent).refreshUnitDataAfterCourseReport(false);
        }
        final PrepareInteractResView mPrepareInteractResView = mSubCourseFragment.getPrepareInteractResView();
        if (mPrepareInteractResView != null) {
            mPrepareInteractResView.setType(InteractLessonTypeEnum.NORMAL.code);
            mPrepareInteractResView.updateUIToPaySuccessUI();
            // Download begins only after RECORD_AUDIO is granted; the denial action is null, so
            // nothing happens on refusal.
            PermissionUtilsKt.checkPermission(this, getActivity(), Manifest.permission.RECORD_AUDIO, new Action<List<String>>() {
                @Override
                public void onAction(List<String> permissions) {
                    mPrepareInteractResView.startDownload();
                }
            }, null);

        }
    }

    /**
     * Holds the fragment weakly so that delayed messages do not keep it alive; once it is
     * collected, messages are dropped. Because dispatchMessage itself is replaced, only
     * MSG_HANDLE_SUBCOURSE_START is handled, and posted Runnables or other messages do nothing.
     */
    public static class CustomHandler extends Handler {
        public WeakReference<CourseFragment> mWeakRef;
        public CustomHandler(CourseFragment courseFragment) {
            mWeakRef = new WeakReference<>(courseFragment);
        }

        @Override
        public void dispatchMessage(Message msg) {
            if (mWeakRef.get() != null) {
                if (msg.what == MSG_HANDLE_SUBCOURSE_START) {
                    mWeakRef.get().handleSubCourseStart();
                    return;
                }
            }

        }
    }

    private CustomHandler mCustomHandler;

    public static final String KEY_COURSE_OBJ = "COURSE_OBJ";
    public static final String FRAGMENT_TAG = CourseFragment.class.getCanonicalName();
    private static final String TAG = UnitFragment.class.getSimpleName();

    private Activity mActivity;
    private View mRootView;
    private ViewPager mClassVp;
    /**
     * Updated by onPageSelected and returned by getLastSubCourseIndex; it is separate from
     * lastSubCourseIndex, which comes from setCourseData.
     */
    private int mCurrentIndex;
    private CoursePagerAdapter mCoursePagerAdapter;
    private UnitDataTemplate.CourseData mCourseData;
    private TextView mHint;
    private RelativeLayout mRootContainer;
    private int mDownX;

    private int lastSubCourseIndex;
    private boolean courseFinished;
    private boolean mJumpIntoSubCourseContent;
    private boolean mIsClickDay;
    /**
     * Course data from the previous update, compared against mCourseData by isStatusChanged to
     * decide whether to scroll.
     */
    private UnitDataTemplate.CourseData mLastCourseData;

    private Button mBtnShareUnlock;
    private ShareDialogListener mShareDialogListener;

    private CompletePurchasedReceiver mCompletedPurchasedReceiver;

    public static CourseFragment findOrCreateFragment(FragmentManager fm) {
        CourseFragment fragment = (CourseFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new CourseFragment();
        }
        return fragment;
    }

    /**
     * Stored and returned for callers only; nothing in this class reads it.
     */
    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists, so notifyData always has a handler once onCreate has
        // run.
        mCustomHandler = new CustomHandler(this);
        // onAttach has already run here, so getActivity() is available for registering the
        // receiver.
        registerCompletedPurchasedReceiver();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Restores the course saved in onSaveInstanceState after recreation, before the adapter
        // and hint are built.
        if (savedInstanceState != null) {
            mCourseData = savedInstanceState.getParcelable(KEY_COURSE_OBJ);
        }
        mRootView = inflater.inflate(R.layout.unit_course_layout, null);
        mHint = (TextView) mRootView.findViewById(R.id.hint);

        mBtnShareUnlock = (Button) mRootView.findViewById(R.id.share_btn_unlock);
        mBtnShareUnlock.setVisibility(View.GONE);
        mBtnShareUnlock.setOnClickListener(this);

        mRootContainer = (RelativeLayout) mRootView.findViewById(R.id.banner_content_container);
        mClassVp = (ViewPager) mRootView.findViewById(R.id.course_pager);
        mCoursePagerAdapter = new CoursePagerAdapter(getActivity(), getChildFragmentManager());
        // The share listener must be set before the view is created, because it is passed to the
        // adapter only here.
        mCoursePagerAdapter.setShareDialogListener(mShareDialogListener);
        mClassVp.setAdapter(mCoursePagerAdapter);
        mClassVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentIndex = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.i(TAG, "STATE-->" + state);
            }
        });

        // Requires mCourseData to be set already, since isShowFindCourseButton reads it without a
        // null check.
        if (getActivity() instanceof MainActivity) {
            isShowFindCourseButton();
        }

        // Applies data that setCourseData received while there was no view, then clears the flag
        // so it is applied only once.
        if (shouldNotify) {
            notifyData(lastSubCourseIndex, mJumpIntoSubCourseContent);
            shouldNotify = false;
        }

        return mRootView;
    }

    /**
     * 判断是否要显示分享解锁按钮
     */
    private void isShowFindCourseButton() {
        // The share-unlock button becomes visible only for shareable courses; otherwise it keeps
        // the GONE state set in onCreateView.
        if (mCourseData.isShareable()) {
            mBtnShareUnlock.setVisibility(View.VISIBLE);
        } else if (mCourseData.isUnAvailable()) {

        }
    }

    public void notifyData(int lastSubCourseIndex, boolean jumpIntoSubCourse) {
        JlglLog.logDebug(TAG, "course fragment notifyData.");
        if (mCourseData != null) {
            if (mCourseData.isShareable()) {
                mHint.setText(getString(R.string.share_unit_unlock_hint));
            } else {
                mHint.setText(mCourseData.hint);
            }
            mCoursePagerAdapter.updateData(mCourseData._id, mCourseData.subs, mCourseData);
            mCoursePagerAdapter.notifyDataSetChanged();
            // Jumps without animation to the last sub-course, so any later scroll starts from
            // there.
            mClassVp.setCurrentItem(lastSubCourseIndex, false);

            boolean isSmooth = true;

            if (jumpIntoSubCourse) {
                // Auto-start needs a next page. Example: lastSubCourseIndex 2 with 4 pages starts
                // page 3; with 3 pages nothing starts.
                if (lastSubCourseIndex + 1 < mCoursePagerAdapter.getCount()) {
                    //点击月历的时候，不自动进入下一个子课程
                    if (!mIsClickDay) {
                        if (mCustomHandler != null) {
                            SubCourseFragment subCourseFragment = mCoursePagerAdapter.getItem(this.lastSubCourseIndex + 1);
                            if (subCourseFragment.sub.typ.equals("watch")) {
                                //watch 类型的子课程延时处理
                                mCustomHandler.sendEmptyMessageDelayed(MSG_HANDLE_SUBCOURSE_START, 200);
                            } else {
                                mCustomHandler.sendEmptyMessage(MSG_HANDLE_SUBCOURSE_START);
                            }
                            // After an auto-start, the later move to the current sub-course jumps
                            // instead of animating.
                            isSmooth = false;
                        }
                    }
                }
            }

            // Scrolls to the first sub-course whose status equals "current", ignoring case, and
            // stops after that first match. The scroll is skipped when the status at
            // lastSubCourseIndex is unchanged since the previous data.
            if (!courseFinished) {
                //move to current
                int count = mCourseData.subs.size();
                for (int i = 0; i < count; i++) {
                    UnitDataTemplate.SubData data = mCourseData.subs.get(i);
                    if (data != null && data.status.equalsIgnoreCase("current")) {
                        if (isStatusChanged(lastSubCourseIndex)) {
                            moveToPos(i, 800, isSmooth);
                        }
                        return;
                    }
                }
            }
        }
    }

    public void handleSubCourseStart() {
        // Uses the field lastSubCourseIndex, not the viewed page. It starts the sub-course only
        // when its status is exactly "current", and it uses the activity stored in onAttach.
        SubCourseFragment subCourseFragment = mCoursePagerAdapter.getItem(lastSubCourseIndex + 1);
        if (subCourseFragment != null && subCourseFragment.sub.status.equals("current")) {
            subCourseFragment.handleSubCourseStart(mActivity);

        }
    }


    /**
     * Returns true when both entries are the same object or their status strings differ. Any
     * exception, such as missing previous data or an index out of range, also yields true.
     * Example: "locked" before and "current" now gives true; "current" in both distinct objects
     * gives false.
     */
    public boolean isStatusChanged(int position) {
        try {
            UnitDataTemplate.SubData lastUnitDataTemplate = mLastCourseData.subs.get(position);
            UnitDataTemplate.SubData updates = mCourseData.subs.get(position);
            return lastUnitDataTemplate == updates || !lastUnitDataTemplate.status.equals(updates.status);
        } catch (Exception e) {
            JlglLog.logErrorWithThrowable(TAG, "Exception occurred.", e);
            return true;
        }
    }

    private void moveToPos(final int subIndex, int delay, final boolean isSmooth) {

        // Posted on the pager so the move happens after the given delay, which notifyData sets to
        // 800 ms.
        mClassVp.postDelayed(new Runnable() {
            @Override
            public void run() {
                mClassVp.setCurrentItem(subIndex, isSmooth);
            }
        }, delay);
    }

    public int getLastSubCourseIndex() {
        // Returns the page currently shown, not the index passed to setCourseData.
        return mCurrentIndex;
    }

    @Override
    public void onSaveInstanceState(Bundle bundel) {
        super.onSaveInstanceState(bundel);
        if (bundel != null) {
            bundel.putParcelable(KEY_COURSE_OBJ, mCourseData);
        }
    }

    private boolean shouldNotify;

    /**
     * Stores everything notifyData and isStatusChanged read. It renders immediately when the view
     * exists; otherwise the render is deferred to onCreateView.
     */
    public void setCourseData(UnitDataTemplate.CourseData courseData, int lastSubCourseIndex, boolean courseFinished, boolean jumpIntoSubCourse, boolean isClickDay, UnitDataTemplate.CourseData lastCourseData) {
        this.mCourseData = courseData;
        this.lastSubCourseIndex = lastSubCourseIndex;
        this.courseFinished = courseFinished;
        mJumpIntoSubCourseContent = jumpIntoSubCourse;
        mIsClickDay = isClickDay;
        mLastCourseData = lastCourseData;

        if (mRootView != null) {
            notifyData(lastSubCourseIndex, mJumpIntoSubCourseContent);
            shouldNotify = false;
        } else {
            shouldNotify = true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        // Unregisters while the fragment is still attached, so getActivity() is available.
        unRegisterPurchasedReceiver();
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.share_btn_unlock) {
            showUnitShareDialog();
        }
    }

    public void showUnitShareDialog() {
        Fragment parent = getParentFragment();
        if (parent instanceof UnitFragment) {
            ((UnitFragment) parent).showUnitShareDialog();
        }
    }

    public void setShareDialogListener(ShareDialogListener shareDialogListener) {
        mShareDialogListener = shareDialogListener;
    }

    public void updateData(UnitDataTemplate unitDataTemplate) {
        // Takes the course at data.courseindex. The hint for a non-shareable course comes from
        // getUpdateHint, which reads the first course.
        mCourseData = unitDataTemplate.data.courses.get(unitDataTemplate.data.courseindex);
        mCoursePagerAdapter.updateData(mCourseData._id, mCourseData.subs, mCourseData);
        mCoursePagerAdapter.notifyDataSetChanged();
        if (mCourseData.isShareable()) {
            mHint.setText(getString(R.string.share_unit_unlock_hint));
        } else {
            //解锁完毕 显示update内容
            mHint.setText(getUpdateHint(unitDataTemplate));
            mBtnShareUnlock.setVisibility(View.GONE);
        }
    }

    private String getUpdateHint(UnitDataTemplate template) {
        String hint;
        try {
            // Returns the first course's hint. It falls back to an empty string when that hint is
            // empty or reading it throws.
            hint = template.data.courses.get(0).hint;
            if (!TextUtils.isEmpty(hint)) {
                return hint;
            }
        } catch (Exception e) {
            //ignored
        }
        return "";
    }

    private void registerCompletedPurchasedReceiver() {
        mCompletedPurchasedReceiver = new CompletePurchasedReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(CompletePurchasedReceiver.ACTION_COMPLETE_PURCHASED);
        getActivity().registerReceiver(mCompletedPurchasedReceiver, filter);
    }

    public void unRegisterPurchasedReceiver() {
        if (mCompletedPurchasedReceiver != null) {
            getActivity().unregisterReceiver(mCompletedPurchasedReceiver);
        }
    }

}
