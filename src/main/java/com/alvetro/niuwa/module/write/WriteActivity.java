/*
 * Hosts a web-based writing lesson in a Crosswalk-backed web view and reports when the sub-lesson
 * is finished. onCreate reads the resource id, course id, sub-lesson data and course ticket from
 * the intent, then requests the writing data. The returned target URL is loaded only if the device
 * passes memory checks; otherwise, or if the request fails, a skip dialog lets the user skip or
 * retry. The page hands back its result through dealWriteResult, and both that path and skipping
 * post one progress body, with either the page's screenshots or an empty list. A successful post
 * plays a finish animation and then closes the screen with a course event, while a failed post
 * sends a cancel event and closes.
 */
package com.alvetro.niuwa.module.write;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.widget.circleprogressbar.CircleProgressBar;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.analytics.SubLessonReporter;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.request.RequestBodies;
import com.alvetro.niuwa.logic.network.json.CourseProgressTemplate;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.alvetro.niuwa.logic.network.json.WriteResult;
import com.alvetro.niuwa.logic.network.json.WriteTemplete;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.CourseEvent;
import com.alvetro.niuwa.module.course.main.fragment.OnCourseExitFragment;
import com.alvetro.niuwa.module.course.model.SubCourseTicket;
import com.alvetro.niuwa.module.unit.fragment.CourseFinishAnimDlg;
import com.alvetro.niuwa.module.webview.base.CrossBaseActivity;
import com.alvetro.niuwa.module.write.fragment.SkipCallback;
import com.alvetro.niuwa.module.write.fragment.SkipDialogFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public class WriteActivity extends CrossBaseActivity implements View.OnClickListener, OnCourseExitFragment.OnExitCallback, SkipCallback {
    public static final String TAG = "WriteActivity";

    private static final int MIN_RAM = 800; //minimum total ram needed to start
    private static final int MIN_HEAP_SIZE = 128; //minimum max heap size, in MB
    private static final int MIN_LEFT_RAM = 200; //minimum available ram needed to start
    private TextView mSkip;
    private String mRid;
    private ImageView mActionBack;
    private String mCourseId;
    private boolean mIsCourseFinished;
    private UnitDataTemplate.SubData mSub;
    private SubCourseTicket mTaskTicket;
    /**
     * Keeps only a weak reference to the activity; onDestroy clears its pending runnables so the
     * delayed finish steps cannot run after destruction.
     */
    private WriteActivityHandler mHandler = new WriteActivityHandler(this);
    private String mWriteUrl;
    private ClickManager mClickManager = new ClickManager();
    /**
     * Static, so the last parsed result is shared by every instance of this activity and outlives
     * any single one.
     */
    private static WriteResult mWritingResult;
    /**
     * Once true, later page loads no longer show the center progress bar.
     */
    private boolean loadFinished;
    private SkipDialogFragment mSkipDialogFragment;
    private CircleProgressBar mCenterProgressBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUsingCrossWalk(true);
        mSkipDialogFragment = SkipDialogFragment.findOrCreateFragment(getSupportFragmentManager());
        setContentView(R.layout.activity_write);
        super.initWebView((FrameLayout) findViewById(R.id.wv_parent));
        initUI();
        handleIntent();
        // Without a resource id no request is made and the web view loads nothing.
        if (!TextUtils.isEmpty(mRid)) {
            doRequest();
        }
    }

    /**
     * All three checks must pass. Max heap is in bytes and is divided by 1024 twice to compare in
     * MB, so 268435456 bytes gives 256, which passes the 128 limit. The heap check is inclusive,
     * while both RAM checks are strict.
     */
    private boolean isDeviceSupported() {
        return DeviceUtil.getTotalMemory() > MIN_RAM
                && DeviceUtil.getAvailableMemory() > MIN_LEFT_RAM
                && DeviceUtil.getMaxHeapSize() / 1024L / 1024L >= MIN_HEAP_SIZE;
    }

    private void reportAmplitude() {
        if (mSub == null) return;

        Map<String, Object> params = new HashMap<>();
        params.put("Type", mSub.typ);
        AmplitudeTracker.getInstance().logEventWithProperties("Sub Lesson View", params);
    }

    private void initUI() {
        mActionBack = (ImageView) findViewById(R.id.action_back);
        mActionBack.setOnClickListener(this);
        mSkip = (TextView) findViewById(R.id.skip_course);
        mSkip.setOnClickListener(this);
        mCenterProgressBar = (CircleProgressBar) findViewById(R.id.progressBar);
    }

    /**
     * Fetches the writing data for mRid with results on the main thread; proceedCourse calls it
     * again when no URL has been stored yet.
     */
    private void doRequest() {
        getSubscriptions().add(ApiClient.getInstance().getApiService().getWrite(mRid).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<WriteTemplete>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a failed request, the skip dialog appears so the user can skip or
                        // continue, which requests the data again.
                        if (!isFinishing()) {
                            // Dismissing first keeps the same fragment instance from being shown
                            // while it is already added.
                            if (mSkipDialogFragment.isAdded()) {
                                mSkipDialogFragment.dismissAllowingStateLoss();
                            }
                            mSkipDialogFragment.setDefaultContent().show(getSupportFragmentManager());
                        }
                    }

                    @Override
                    public void onNext(WriteTemplete writeTemplete) {
                        handleWriteTemplete(writeTemplete);
                    }

                    private void handleWriteTemplete(WriteTemplete writeTemplete) {
                        if (writeTemplete == null) return;
                        if (writeTemplete.data == null) return;
                        // The URL is stored before the device check, so proceedCourse can load it
                        // later without a new request.
                        mWriteUrl = writeTemplete.data.target;
                        if (isDeviceSupported()) {
                            startCourse();
                        } else {
                            if (mSkipDialogFragment.isAdded()) {
                                mSkipDialogFragment.dismissAllowingStateLoss();
                            }
                            mSkipDialogFragment.setDefaultContent().show(getSupportFragmentManager());
                        }
                    }
                }));
    }

    private void handleIntent() {
        if (getIntent() == null) {
            return;
        }
        Bundle bundle = getIntent().getExtras();
        mRid = bundle.getString("rid");
        mCourseId = bundle.getString("COURSE_ID");
        mSub = (UnitDataTemplate.SubData) bundle.getSerializable("sub");
        // The ticket is read straight from the intent and is only used by the exit report.
        mTaskTicket = (SubCourseTicket) getIntent().getParcelableExtra("PARAM_COURSE_TICKET");
    }

    private void startCourse() {
        loadUrl(mWriteUrl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                showExitCourseDialog();
                break;
            case R.id.skip_course:
                // Fast repeated taps are ignored, so one tap posts one skip report.
                if (mClickManager.isFastClick()) return;
                doSkipCourse();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // After a successful finish report, back closes at once; before that it asks for
        // confirmation.
        if (mIsCourseFinished) {
            finish();
        } else {
            showExitCourseDialog();
        }
    }

    private void showExitCourseDialog() {
        if (isFinishing()) return;
        OnCourseExitFragment fragment = OnCourseExitFragment.findOrCreateFragment(getSupportFragmentManager());
        fragment.setCallback(this);
        fragment.show(getSupportFragmentManager());
    }

    public void sendCourseTaskExitReport() {
        SubLessonReporter reporter = new SubLessonReporter();
        // Sends the ticket with the string "0" and null for the other two arguments.
        reporter.reportCourseLessonExit(mTaskTicket, null, String.valueOf(0), null);
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void goToLesson(String url) {

    }

    @Override
    public void onReceivedTitle(String title) {

    }

    @Override
    public void onProgressChanged(int newProgress) {

    }

    @Override
    public void startRecording(String fileName) {

    }

    @Override
    public void startRecordingPron(String sentence) {

    }

    @Override
    public void stopRecording() {

    }

    @Override
    public void onSectionCompleted(String sectionid) {

    }

    @Override
    public void onGameCompleted(String gameid) {

    }

    @Override
    public void showRightTopBtn(String text) {

    }

    @Override
    public void showRightTopBtn(boolean show) {

    }

    @Override
    public void doShare(String courseName) {

    }

    @Override
    public void cancel() {

    }

    @Override
    public void onRefresh() {

    }

    /**
     * Called by the page with a JSON result. An empty or null string is ignored; anything else is
     * parsed into the shared static result and reported.
     */
    @Override
    public void dealWriteResult(String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        mWritingResult = JsonUtil.fromJson(result, WriteResult.class);
        reportScreenShotsToServer();
    }

    /**
     * Needs a course id, a sub-lesson id and a parsed result; if any is missing nothing is sent.
     * The screenshot entry is keyed by the resource id and carries the page's screenshot URLs.
     */
    private void reportScreenShotsToServer() {
        if (TextUtils.isEmpty(mCourseId)) {
            return;
        }
        if (mSub == null || TextUtils.isEmpty(mSub._id)) {
            return;
        }
        if (mWritingResult == null) {
            return;
        }
        ArrayList<String> screenshots = mWritingResult.screenshots;
        CourseProgressTemplate.ScreenShot screenShot = new CourseProgressTemplate.ScreenShot();
        screenShot._id = mRid;
        screenShot.url = screenshots;
        String bid = UserManager.getInstance().getCurrentBabyId();
        reportSubCourseFinish(bid, mCourseId, mSub._id, null, screenShot);
    }

    @Override
    public void confirmExit() {
        sendCourseTaskExitReport();
        finish();
    }

    @Override
    public void doSkipCourse() {
        skipCourseDoReport();
    }

    /**
     * Posts the same report as a written result, but with an empty screenshot list, so skipping
     * counts as finishing the sub-lesson.
     */
    private void skipCourseDoReport() {
        if (TextUtils.isEmpty(mCourseId)) {
            return;
        }
        if (mSub == null || TextUtils.isEmpty(mSub._id)) {
            return;
        }
        CourseProgressTemplate.ScreenShot screenShot = new CourseProgressTemplate.ScreenShot();
        screenShot._id = mRid;
        screenShot.url = new ArrayList<>(0);
        String bid = UserManager.getInstance().getCurrentBabyId();
        reportSubCourseFinish(bid, mCourseId, mSub._id, null, screenShot);
    }

    /**
     * Retry path from the skip dialog: without a stored URL the data is requested again, otherwise
     * the page loads directly, with no further device check.
     */
    @Override
    public void proceedCourse() {
        if (TextUtils.isEmpty(mWriteUrl)) {
            doRequest();
            return;
        }
        startCourse();
    }

    /**
     * Both callers here pass null speak models and a screenshot object; the response drives either
     * the finish sequence or the cancel path.
     */
    private void reportSubCourseFinish(String bid, String courseId, final String subtaskId, ArrayList<CourseProgressTemplate.SpeakModel> speakModels, CourseProgressTemplate.ScreenShot screenShot) {
        getSubscriptions().add(ApiClient.getInstance().getApiService().postUnitProgress(generateRequestBody(bid, courseId, subtaskId, speakModels, screenShot))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UnitDataTemplate>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        JlglLog.logInfo(TAG, "onError--->");
                        // On failure a cancel event is posted and the screen closes without the
                        // finish animation.
                        if (!isFinishing()) {
                            cancelSubCourse();
                            mIsCourseFinished = false;
                            finish();
                        }
                    }

                    @Override
                    public void onNext(UnitDataTemplate unitDataTemplate) {
                        handleSubCourseFinish(unitDataTemplate);
                    }

                    private void handleSubCourseFinish(final UnitDataTemplate template) {
                        // Set before the delays, so a back press during the animation closes the
                        // screen directly instead of asking to exit.
                        mIsCourseFinished = true;
                        // The finish dialog appears 400 ms after the response. 500 ms after it is
                        // dismissed, the activity finishes and posts the completion event carrying
                        // the server template and sub-task id. Each step checks isFinishing, so
                        // nothing appears on a closing screen.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isFinishing()) return;
                                CourseFinishAnimDlg fragment = CourseFinishAnimDlg.findOrCreateFragment(getSupportFragmentManager());
                                fragment.show(getSupportFragmentManager());
                                fragment.setIDismissListener(new CourseFinishAnimDlg.IDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (!isFinishing()) {
                                                    finish();
                                                    EventBus.getInstance().post(new CourseEvent(4114, template, subtaskId));
                                                }
                                            }
                                        }, 500);
                                    }
                                });
                            }
                        }, 400);
                    }
                }));
    }

    private void cancelSubCourse() {
        EventBus.getInstance().post(new CourseEvent(4116));
    }

    /**
     * Packs bid, course id, sub-task id, speak URLs and screenshot into one template, logs its
     * JSON and wraps that JSON as the request body.
     */
    private RequestBody generateRequestBody(String bid, String courseId, String subtaskId, ArrayList<CourseProgressTemplate.SpeakModel> speakModels, CourseProgressTemplate.ScreenShot screenShot) {

        CourseProgressTemplate template = new CourseProgressTemplate();
        template.bid = bid;
        template.courseid = courseId;
        template.subtaskid = subtaskId;
        template.speakurl = speakModels;
        template.screenshot = screenShot;
        String json = JsonUtil.toJson(template);
        JlglLog.logInfo(TAG, "json = %s", json);
        return RequestBodies.createJsonBody(json);
    }

    @Override
    public void onLoadStarted(String url) {
        JlglLog.logDebug(TAG, "[onPageFinished] url = %s", url);
        // The bar only appears for loads that start before the first finished load.
        if (mCenterProgressBar != null && !loadFinished) {
            mCenterProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadFinished(String url) {
        JlglLog.logDebug(TAG, "[onPageFinished] url = %s", url);
        loadFinished = true;
        if (mCenterProgressBar != null) {
            mCenterProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * A static nested class holds no implicit reference to the activity, so queued work cannot
     * keep it alive; messages are dropped once the activity has been collected.
     */
    static class WriteActivityHandler extends Handler {
        private WeakReference<WriteActivity> activityRef;

        public WriteActivityHandler(WriteActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            WriteActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
            }
            super.dispatchMessage(msg);
        }
    }
}
