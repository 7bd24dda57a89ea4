/*
 * Shows one course, passed in the launching intent, as a paged list of its sub-courses with a page
 * indicator, a finished count and a background image, and offers discussion and sharing. onCreate
 * reads the course and starting page, finishes when the course has no subs, and otherwise builds
 * the views in initUI; the course is also saved to and restored from the instance state. Share
 * choices come back through the option interface: a course share opens a share dialog at once,
 * while a report share records the request in mCurClickId and passes a login and child check.
 * Login bus events re-run that check, so a pending report request resumes after sign-in or
 * onboarding.
 */
package com.alvetro.niuwa.module.course.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.widget.MultiViewPager;
import com.alvetro.niuwa.common.widget.viewpagerindicator.CirclePageIndicator;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.json.CourseTemplate;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.LoginEvent;
import com.alvetro.niuwa.logic.share.ShareUrlBuilder;
import com.alvetro.niuwa.module.course.main.adapter.CoursePagerAdapter;
import com.alvetro.niuwa.module.course.main.fragment.CourseCompleteShareFragment;
import com.alvetro.niuwa.module.course.main.fragment.CourseShareOptionsFragment;
import com.alvetro.niuwa.module.course.main.lisetners.IStartCourseInterface;
import com.alvetro.niuwa.module.course.main.lisetners.ISubCourseFinishListener;
import com.alvetro.niuwa.module.onboading.OnBoardingIntentHelper;
import com.alvetro.niuwa.module.settings.login.SignInActivity;
import com.alvetro.niuwa.module.share.ShareDialogFragment;
import com.alvetro.niuwa.module.webview.InternalWebActivity;
import com.alvetro.niuwa.services.SystemMsgService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

public class CourseActivity extends BaseActivity implements View.OnClickListener, CourseShareOptionsFragment.OptionChoiceInterface, IStartCourseInterface,ISubCourseFinishListener {

    private static final String TAG = CourseActivity.class.getSimpleName();
    /**
     * Key for the parcelable CourseTemplate, used both in the launching intent and in the saved
     * instance state.
     */
    public static final String KEY_COURSE_OBJ = "COURSE_OBJ";
    /**
     * Intent key for the page the pager jumps to after its delay; when absent the jump goes to
     * page 0.
     */
    public static final String KEY_ENTER_INDEX = "KEY_ENTER_INDEX";
    private static final int ANIMATION_DURATION = 700;
    /**
     * V
     */
    private CirclePageIndicator mCpi;
    private MultiViewPager taskVp;

    /**
     * data
     */
    private CourseTemplate mCourse;
    private CoursePagerAdapter coursePagerAdapter;
    private int index;
    private TextView mCourseFinishState;
    /**
     * Pending request id: set to R.id.share_course_report when a report share is chosen and reset
     * to -1 only after the report opens, so login or child events while it is pending repeat the
     * attempt.
     */
    private int mCurClickId;
    /**
     * Set in onDestroy and read by DelayedShareReportRunnable to skip work on a destroyed
     * activity.
     */
    private boolean mIsDestroyed;
    private ImageView courseBgIv;
    private String url;
    /**
     * Last position reported by the indicator's page listener.
     */
    private int currentPos;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (null != intent) {
            mCourse = intent.getParcelableExtra(KEY_COURSE_OBJ);
            index = intent.getIntExtra(KEY_ENTER_INDEX, 0);
        } else {
            // With no intent mCourse stays null, so the check below takes the finish branch as
            // well.
            finish();
        }
        // refuse to show page with empty sub
        if (null == mCourse || null == mCourse.subs || mCourse.subs.size() == 0) {
            finish();
        } else {
            setContentView(R.layout.course_main_layout);
            initUI();
        }

        // Registered on both branches, including the one that finishes.
        addEventObserver();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (null != savedInstanceState) {
            mCourse = savedInstanceState.getParcelable(KEY_COURSE_OBJ);
        }
        // Builds the views and adapter a second time from the course read out of the bundle.
        initUI();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_COURSE_OBJ, mCourse);
    }

    private void initUI() {
        mCourseFinishState = (TextView) findViewById(R.id.sub_course_finsh_state);
        // Shows completed over total, e.g. cur 3 and tot 8 give 已完成 3/8.
        mCourseFinishState.setText("已完成 " + mCourse.cur + "/" + mCourse.tot);

        courseBgIv = (ImageView) findViewById(R.id.course_default_bg_iv);
        View v = findViewById(R.id.course_main_root_layout);
        // An empty bgcolor falls back to the default green resource; otherwise Color.parseColor
        // needs a form such as #RRGGBB and throws IllegalArgumentException on anything else.
        v.setBackgroundColor(TextUtils.isEmpty(mCourse.bgcolor) ? getResources().getColor(R.color.color_default_green) : Color.parseColor(mCourse.bgcolor));
        //background
        url = mCourse.bg;
        // For images on the host in this check, the 640-wide thumbnail query is appended unless
        // the URL already has one, e.g. a.jpg becomes a.jpg?imageMogr2/thumbnail/640x.
        if (url != null && !url.contains("?imageMogr2") && url.contains("qiniu.alvetro.com")) {
            url = url +"?imageMogr2/thumbnail/640x";
        }
        // Image loading is deferred 500 ms; the runnable reads the url field when it runs, not
        // when posted.
        courseBgIv.postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageLoader.getInstance().displayImage(url, courseBgIv, ImageOptionsProvider.getInstance().getCourseBackgroundOptions());
            }
        }, 500);
        findViewById(R.id.task_top_back).setOnClickListener(this);

        //view pager
        taskVp = (MultiViewPager) findViewById(R.id.task_view_pager);
        // The jump to the entry page is posted with the same 500 ms delay, so it runs after the
        // adapter below is set and the pager has items.
        taskVp.postDelayed(new Runnable() {
            @Override
            public void run() {
                taskVp.setCurrentItem(index);
            }
        }, 500);
        //adapter
        coursePagerAdapter = new CoursePagerAdapter(getApplication(), getSupportFragmentManager());
        // The adapter is filled from the course id alone, with the other two arguments null.
        coursePagerAdapter.updateData(mCourse._id, null, null);
        taskVp.setAdapter(coursePagerAdapter);

        //indicator
        mCpi = (CirclePageIndicator) findViewById(R.id.task_vp_indicator);
        // The indicator starts at page 0 even when index is nonzero; the delayed setCurrentItem
        // moves the pager afterwards.
        mCpi.setViewPager(taskVp, 0);
        mCpi.setFillColor(getResources().getColor(R.color.color_search_highlight));
        // Page changes are observed on the indicator rather than the pager; each selection stores
        // its position in currentPos.
        mCpi.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPos = position;
                coursePagerAdapter.getItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        
        
        //discuss & share
        findViewById(R.id.discuss_tv).setOnClickListener(this);
        findViewById(R.id.share_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.task_top_back:
                onBackPressed();
                break;
            case R.id.share_tv:
                // The dialog's choice returns through this activity's OptionChoiceInterface
                // methods, onCourseShareChosen and onCourseReportShareChosen.
                CourseShareOptionsFragment fragment = CourseShareOptionsFragment.findOrCreateFragment(getSupportFragmentManager());
                fragment.show(getSupportFragmentManager());
                break;
            case R.id.discuss_tv:
                //进入deeplink
                UrlRouter.routeWithFragmentManager(this, mCourse.link, getSupportFragmentManager());
                break;
        }
    }

    /**
     * Opens the course report page in InternalWebActivity with the share fields as extras, then
     * logs a report-view analytics event with id and category. The preview URL is built from the
     * course id plus the current user and child ids, so it is reached only after the login and
     * child check.
     */
    private void doShareCourseReport() {
        final String userId = UserManager.getInstance().getUserId();
        final String babyId = UserManager.getInstance().getCurrentBabyId();

        final String url = ShareUrlBuilder.buildCoursePreviewUrl(mCourse._id, userId, babyId, true);
        Intent intent = new Intent(this, InternalWebActivity.class);
        intent.putExtra("key_url", url);
        intent.putExtra("NEED_OUTER_BROWSER", false);
        intent.putExtra("SHARE_THUMB", mCourse.thmb);
        intent.putExtra("SHARE_TTL", mCourse.ttl);
        intent.putExtra("SHARE_DESC", mCourse.desc);
        intent.putExtra("SHARE_RID", mCourse._id);
        // Share type 5 when cur has reached tot, e.g. 8/8, otherwise 7, e.g. 3/8.
        if (mCourse != null && mCourse.cur >= mCourse.tot) {
            intent.putExtra("SHARE_TYPE", 5);
        } else {
            intent.putExtra("SHARE_TYPE", 7);
        }
        intent.putExtra("SHARE_COURSE_CAT", mCourse.cat);
        // Age range is sent as min-max, e.g. minage 3 and maxage 6 give "3-6".
        intent.putExtra("SHARE_COURSE_AGE", mCourse.minage + "-" + mCourse.maxage);
        startActivity(intent);
        overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("ID", mCourse._id);
        properties.put("Category", mCourse.cat);
        AmplitudeTracker.getInstance().logEventWithProperties("Lesson Report View", properties);

    }


    /**
     * Shows the completion share dialog filled with this course; an IllegalStateException thrown
     * anywhere in the block is logged and reported instead of crashing. Called from
     * DelayedShareReportRunnable.
     */
    private void doDirectlyShareCourseReport() {
        try {
            CourseCompleteShareFragment fragment = CourseCompleteShareFragment.findOrCreateFragment(getSupportFragmentManager());
            fragment.setTopIconRes(R.drawable.img_pop_complete);
            fragment.setData(mCourse.thmb, mCourse.ttl, mCourse.desc, mCourse._id,
                    5, mCourse.minage + "-" + mCourse.maxage, mCourse.cat, false, 0, "0",
                    null, R.drawable.round_corner_drak_purple_bg, getString(R.string.do_good),
                    getString(R.string.complete_course_txt), 0.69f);
            fragment.show(getSupportFragmentManager());
        }catch (IllegalStateException e){
            JlglLog.logErrorWithThrowable(TAG, "", e);
            CrashReporter.logException(e);
        }

    }

    /**
     * Returns early when the share dialog is already shown, or when thumbnail, combined title,
     * description or id is empty, so no half-filled dialog appears.
     */
    private void doShareCourseShare() {
        final FragmentManager supportFm = getSupportFragmentManager();
        final ShareDialogFragment fragment = ShareDialogFragment.findOrCreateFragment(supportFm);
        if (fragment.isAdded() && !fragment.isHidden()) {
            return;
        }
        // Joins ttl and cttl, treating null as empty, e.g. null and "Part 2" give "Part 2".
        final String title = (mCourse.ttl == null ? "" : mCourse.ttl) + (mCourse.cttl == null ? "" : mCourse.cttl);
        if (TextUtils.isEmpty(mCourse.thmb)
                || TextUtils.isEmpty(title)
                || TextUtils.isEmpty(mCourse.desc)
                || TextUtils.isEmpty(mCourse._id)) {
            return;
        }
        fragment.setData(mCourse.thmb, title, mCourse.desc, mCourse._id, 6);
        fragment.setClassData(mCourse.cat, mCourse.minage + "-" + mCourse.maxage);
        fragment.show(supportFm);
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("ID", mCourse._id);
        AmplitudeTracker.getInstance().logEventWithProperties("Wei Lesson Share Dialog", properties);
    }

    @Override
    public void onBackPressed() {
        // Both the top back button and the system key end here, finishing with the reverse of the
        // forward slide.
        finish();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    //==========================================================
    // Implementation <IStartCourseInterface>
    //==========================================================
    @Override
    public void onStartCourse() {
        // The pager is null when onCreate finished early; the jump to page 1 is posted so it runs
        // after pending layout work.
        if (null != taskVp) {
            taskVp.post(new Runnable() {
                @Override
                public void run() {
                    taskVp.setCurrentItem(1, true);
                }
            });
        }
    }

    @Override
    public void onShareCourse() {
        doShareCourseShare();
    }

    /**
     * Three outcomes for a pending report request: not logged in shows a message and opens
     * sign-in; logged in without a child opens onboarding; otherwise the report opens. Any other
     * mCurClickId value does nothing, so login events with no pending request are ignored.
     */
    private void handleUnLoginAndNoBabyThenShareCourseReport() {
        if (!UserManager.getInstance().isLoggedIn()) {
            if (mCurClickId == R.id.share_course_report) {
                SystemMsgService.showMessageResId(R.string.course_report_login_info);
                startActivity(SignInActivity.makeIntent(this));
            }
        } else if (!UserManager.getInstance().hasBaby() && mCurClickId == R.id.share_course_report) {
            // Logged in without a baby opens onboarding for a report request. The child event then
            // calls back here.
            startActivity(OnBoardingIntentHelper.newBabyOnBoardIntent(this));
            overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        } else {
            if (mCurClickId == R.id.share_course_report) {
                doShareCourseReport();
                // Cleared only here, so the sign-in and onboarding paths leave the request pending
                // for the next bus event.
                mCurClickId = -1;
            }
        }
    }

    /**
     * Subscribes to LoginEvent on the bus and keeps the subscription in getSubscriptions(). Type
     * 4097 goes to onLoginSucceed and 4103 to onChildGained; other types are ignored, and stream
     * errors are only logged.
     */
    private void addEventObserver() {
        getSubscriptions().add(
                EventBus.getInstance().toObservable(LoginEvent.class).subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        LoginEvent loginEvent = (LoginEvent) o;
                        JlglLog.logInfo(TAG, "login received, LoginEvent = %s", loginEvent);
                        switch (loginEvent.type) {
                            case 4097:
                                onLoginSucceed();
                                break;
                            case 4103:
                                onChildGained();
                                break;
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        Throwable error = (Throwable) o;
                        JlglLog.logWarnWithThrowable(TAG, "error", error);
                    }
                })
        );
    }

    public void onLoginSucceed() {
        handleUnLoginAndNoBabyThenShareCourseReport();
    }

    public void onChildGained() {
        handleUnLoginAndNoBabyThenShareCourseReport();
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so any delayed runnable checking it sees the activity as
        // gone.
        mIsDestroyed = true;
        super.onDestroy();
    }

    @Override
    public void onCourseShareChosen() {
        doShareCourseShare();
    }

    @Override
    public void onCourseReportShareChosen(boolean inApp) {
        // The request is recorded before the check so that later login or child events can resume
        // it.
        mCurClickId = R.id.share_course_report;
        handleUnLoginAndNoBabyThenShareCourseReport();
    }


    /**
     * Runs doDirectlyShareCourseReport later without keeping the activity alive: the weak
     * reference and the mIsDestroyed check skip the call once the activity is collected or
     * destroyed.
     */
    static class DelayedShareReportRunnable implements Runnable {
        WeakReference<CourseActivity> activityRef;

        public DelayedShareReportRunnable(CourseActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            CourseActivity activity = activityRef.get();
            if (activity == null || activity.mIsDestroyed) {
                return;
            }
            activity.doDirectlyShareCourseReport();
        }
    }

    @Override
    public void onSubCourseFinished(UnitDataTemplate courseId, String subCourseId, String type) {

    }
}
