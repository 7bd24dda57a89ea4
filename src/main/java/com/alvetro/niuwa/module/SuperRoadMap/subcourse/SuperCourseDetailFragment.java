/*
 * Shows one lesson's sub-courses in a horizontal list and starts them, then reacts when a
 * sub-course ends. The lesson id comes from the fragment arguments and goes to the presenter,
 * which calls back into showData, onRefreshSuccess or onRefreshError. Finish and progress-failure
 * events from the event bus store a task ticket and ask the presenter to refresh. onRefreshSuccess
 * uses that ticket to log completion and to choose the next step: the report page, the share page
 * or auto-playing the next sub-course. Around this, the fragment runs a story-book guide
 * animation, a skip dialog, the parent-course link and analytics events that read the argument
 * bean's state.
 */
package com.alvetro.niuwa.module.SuperRoadMap.subcourse;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.FragmentCommunicator;
import com.alvetro.niuwa.common.base.BaseMvpFragment;
import com.alvetro.niuwa.common.util.AnimationHelper;
import com.alvetro.niuwa.common.util.AppInstallChecker;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.PreferenceHelper;
import com.alvetro.niuwa.common.util.UrlUtils;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.common.widget.customview.SuperView;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.analytics.EventUtils;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.network.json.Lessons;
import com.alvetro.niuwa.logic.network.json.Lessons.SubsBean;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.EventMessage;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.share.ShareUrls;
import com.alvetro.niuwa.logic.sound.SoundPlayer;
import com.alvetro.niuwa.module.NewRoadMap.NewRoadMapActivity;
import com.alvetro.niuwa.module.SuperRoadMap.SuperRoadMapItem;
import com.alvetro.niuwa.module.SuperRoadMap.broadcast.CourseDownloadReceiver;
import com.alvetro.niuwa.module.interact.course.viewwidget.loading.PrepareInteractResView;
import com.alvetro.niuwa.module.mcphonics.LessonJumpHelper;
import com.alvetro.niuwa.module.mcphonics.detail.CourseFinishReceiver;
import com.alvetro.niuwa.module.mcphonics.detail.Model.McPcSubTaskTicket;
import com.alvetro.niuwa.module.mediaplayer.SimpleMediaPlayer;
import com.alvetro.niuwa.module.mcphonics.detail.NewMcPcLessonSharePageActivity;
import com.alvetro.niuwa.module.webview.InterwebLandscapeActivity;
import com.alvetro.niuwa.services.SystemMsgService;
import com.nineoldandroids.animation.TimeAnimator;

import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

public class SuperCourseDetailFragment extends BaseMvpFragment<SuperCourseDetailPresenter, SuperCouseDetailUi>
        implements View.OnClickListener, OnSubCourseClickListener, SuperCouseDetailUi, PrepareInteractResView.CallBack {

    public static final String TAG = "SuperCourseDetailFragment";
    /**
     * Canonical class name of the fragment, kept apart from the shorter TAG used for logging.
     */
    public static final String FRAGMENT_TAG = SuperCourseDetailFragment.class.getCanonicalName();

    /**
     * Returns true no matter what lesson data is loaded.
     */
    @Override
    public boolean hasCoursePay() {
        return true;
    }

    private SuperCourseDetailAdapter mAdapter;
    /**
     * Latest lesson from the server. It is null until showData runs, and handleJumpSubCourse
     * replaces it after each refresh once it has compared the old and new completion state.
     */
    private Lessons mLesson;

    private ImageView mBtnSkip;
    private ImageView mParentCourse;
    private ImageView mStoryBook;
    private ImageView mReport;
    private TextView mTtl;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;

    private SuperView mSuperView;
    private SimpleMediaPlayer mMediaPlayer;
    /**
     * Ticket of the last sub-course reported finished or failed on the event bus. onRefreshSuccess
     * reads it both for the completion event and to decide where to go next.
     */
    private McPcSubTaskTicket mcPcSubTaskTicket;

    /**
     * True from onStop until the next onResume, so that a refresh finishing in the background does
     * not show the guide.
     */
    private boolean mHasStop;

    /**
     * Set once centering has succeeded, so later showData calls do not center the list again.
     */
    private boolean mFirstToCenter;

    /**
     * Read from the arguments. Its state goes into every analytics map, and its day count and
     * state go into each task ticket.
     */
    public SuperRoadMapItem.DataBean.LessonsBean mLessonBean;

    /**
     * Created lazily by showGuideView and reused afterwards. onPause and closeGuideView cancel it,
     * and onResume restarts it while the guide flag for this lesson is still unset.
     */
    private TimeAnimator mTimeAnimator;
    private boolean mIsGuideShowing;
    private ImageView mImgIndicate;
    private View mStoryContainer;

    /**
     * First read from the arguments, then overwritten with the server's _id in showData. It also
     * forms the guide preference key.
     */
    private String mLessonId;
    private String mUnit;
    private TextView mFinishCount;

    private LessonJumpHelper mLessonJumpHelper;
    public String mType;

    private SoundPlayer mSoundPoolWrapper;
    /**
     * Maps key 1 to the id of the loaded click sound. playButtonClickSound reads only that key.
     */
    private SparseIntArray mSoundArray;

    private CourseFinishReceiver mCourseFinishReceiver;
    private CourseDownloadReceiver mCourseDownloadReceiver;

    /**
     * Carries delayed course starts from onItemClick. onDestroy clears it, so a pending start
     * cannot fire after destruction.
     */
    private Handler mHandler;

    /**
     * createPresenter passes whatever value is set when it runs, so the setter has to be called
     * before then to reach the presenter.
     */
    private FragmentCommunicator mFragmentCommunicator;

    @Override
    protected SuperCourseDetailPresenter createPresenter() {
        return new SuperCourseDetailPresenter(mFragmentCommunicator);
    }

    public void setFragmentCommunicator(FragmentCommunicator communicator) {
        mFragmentCommunicator = communicator;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // handleArguments has to run first, because reportEnterCourseDetailView reads mLessonId,
        // mUnit and mLessonBean. The arguments bundle must not be null.
        super.onCreate(savedInstanceState);
        handleArguments();
        addCourseFinishWatcher();
        registerBroadCast();
        initSoundPool();
        mHandler = new Handler();
        mLessonJumpHelper = new LessonJumpHelper(getContext());
        reportEnterCourseDetailView();
    }

    private void initSoundPool() {
        mSoundPoolWrapper = new SoundPlayer(getContext());
        mSoundArray = new SparseIntArray();
        // Loads the only sound in the array. Its pool id is stored under key 1.
        mSoundArray.put(1, mSoundPoolWrapper.loadSound(R.raw.roadmap_onclick));
    }

    /**
     * Registers two receivers on the host activity. The download receiver is given this fragment.
     * Both are removed in unregisterReceiver from onDestroy, which needs the same activity.
     */
    private void registerBroadCast() {
        mCourseFinishReceiver = new CourseFinishReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_SEND_PROGRESS_FAIL");
        intentFilter.addAction("ACTION_COURSE_FINISH");
        getActivity().registerReceiver(mCourseFinishReceiver, intentFilter);

        mCourseDownloadReceiver = new CourseDownloadReceiver(this);
        intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_DOWNLOAD_FAIL");
        getActivity().registerReceiver(mCourseDownloadReceiver, intentFilter);
    }

    @Override
    public void onResume() {
        JlglLog.logDebug(TAG, "onResume");
        super.onResume();
        // While a refresh is running the guide is not shown here, because onRefreshSuccess shows
        // it once data arrives.
        if (!getPresenter().isRefreshing()) {
            showGuideView(mLesson);
        }
        mHasStop = false;

        // Restarts the bounce only if the guide was not dismissed for this lesson and
        // showGuideView has already created the animator.
        if (!PreferenceHelper.getBoolean(getGuideKey(), false) && mTimeAnimator != null) {
            mTimeAnimator.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mTimeAnimator != null) {
            mTimeAnimator.cancel();
        }
        // Stops any prompt audio so it does not keep playing while the fragment is paused.
        stopMedia();
    }

    private void stopMedia() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
    }

    private String getGuideKey() {
        // Makes the guide flag per lesson. For example, lesson id "abc" gives the key
        // "GUIDE_MY_STORY_BOOK_abc".
        return "GUIDE_MY_STORY_BOOK_" + mLessonId;
    }

    public void closeGuideView() {
        // Does nothing unless the guide is showing. Otherwise it writes the dismissed flag
        // asynchronously, so later showGuideView and onResume calls keep the indicator hidden for
        // this lesson.
        if (mIsGuideShowing) {
            JlglLog.logDebug(TAG, "close guide view");
            mIsGuideShowing = false;
            PreferenceHelper.putBooleanAsync(getGuideKey(), true);
            mImgIndicate.setVisibility(View.INVISIBLE);
            if (mTimeAnimator != null) {
                mTimeAnimator.cancel();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mHasStop = true;
    }

    private void handleArguments() {
        final Bundle bundle = getArguments();
        // Expects the keys "lesson" (a serializable bean), "id" and "unit". mType is fixed to
        // "SUPER" and later goes into each task ticket.
        mLessonBean = (SuperRoadMapItem.DataBean.LessonsBean) bundle.getSerializable("lesson");
        mLessonId = bundle.getString("id");
        mUnit = bundle.getString("unit");
        mType = "SUPER";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_supercourse_detail, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First data request. onCreateAnimation may request again when a transition animation
        // ends.
        getPresenter().requestServer(mLessonId);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
        // When the fragment is detached, it returns the super result without loading an animation
        // or attaching a listener.
        if (!isAdded()) return anim;
        // If super gives no animation but a resource id was passed, it loads that resource. A
        // missing resource is ignored and null is returned.
        if (anim == null && nextAnim != 0) {
            try {
                anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            } catch (Resources.NotFoundException ignored) {
            }
        }
        if (anim != null) {
            // Every animation that ends here, enter or exit, re-requests the lesson as long as a
            // lesson id is known.
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    if (!TextUtils.isEmpty(mLessonId)) {
                        getPresenter().requestServer(mLessonId);
                    }
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        return anim;
    }

    private void initView(View view) {
        mTtl = (TextView) view.findViewById(R.id.course_label);
        view.findViewById(R.id.header).setOnClickListener(this);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Lets item children draw outside their bounds, for example while scaled by animations.
        mRecyclerView.setClipChildren(false);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,
                                             int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        mReport = (ImageView) view.findViewById(R.id.report);
        mReport.setOnClickListener(this);
        mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The fragment is passed twice, serving both as the sub-course click listener and as the
        // resource-preparation callback.
        mAdapter = new SuperCourseDetailAdapter(getActivity(), this, this);
        mRecyclerView.setAdapter(mAdapter);

        mFinishCount = (TextView) view.findViewById(R.id.finish_count);
        mStoryContainer = view.findViewById(R.id.story_container);
        mImgIndicate = (ImageView) view.findViewById(R.id.img_indicate);
        mStoryBook = (ImageView) view.findViewById(R.id.storybook);
        mStoryBook.setOnClickListener(this);
        mBtnSkip = (ImageView) view.findViewById(R.id.skip);
        mBtnSkip.setOnClickListener(this);
        mParentCourse = (ImageView) view.findViewById(R.id.parent_course);
        mParentCourse.setOnClickListener(this);

        mSuperView = (SuperView) view.findViewById(R.id.container);
        // The loading overlay consumes all touches, so items under it cannot be tapped while data
        // loads.
        mSuperView.getLoadingView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        // The root view consumes touches that no child handles, so they do not fall through to
        // views behind the fragment.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
    }

    @Override
    public void showData(Lessons lesson) {
        endLoading(false);
        mLesson = lesson;
        // Replaces the argument id and unit with the server's values. These are then used by the
        // guide key, reports and skip requests.
        mLessonId = mLesson._id;
        mUnit = mLesson.unit;
        refreshUI(lesson);
        showGuideView(lesson);

        mAdapter.update(lesson);
        if (mRecyclerView != null) {
            // Scrolls to the item just before the current one so the current item gets laid out.
            // For example, current index 3 scrolls to position 2.
            mRecyclerView.scrollToPosition(getCurrentPos() - 1);
        }

        if (mRecyclerView != null && !mFirstToCenter) {
            // Posting waits for the layout pass, so that findViewByPosition can find the current
            // item's view.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    resetCurrentItemToCenterScreen();
                }
            });
        }
    }

    @Override
    public void onRefreshing(boolean isRefreshing) {
        // The isRefreshing flag is ignored. The loading view is shown on every call.
        mSuperView.showLoading();
    }

    public void playButtonClickSound() {
        if (mSoundPoolWrapper != null) {
            mSoundPoolWrapper.playSound(mSoundArray.get(1));
        }
    }

    // Scrolls the current item to the horizontal center of the screen
    private void resetCurrentItemToCenterScreen() {
        try {
            // findViewByPosition returns null when the item is not laid out. The catch below then
            // logs the exception and mFirstToCenter stays false, so the next showData tries again.
            View currentItemView = mLayoutManager.findViewByPosition(getCurrentPos());
            JlglLog.logInfo(TAG, "currentItemView,width:%s,height:%s", currentItemView.getWidth(),
                    currentItemView.getHeight());
            Rect rect = new Rect();
            currentItemView.getGlobalVisibleRect(rect);
            int screenXOfCenter = DeviceUtil.getScreenWidth() / 2;
            int currentItemCenterXOfScreen = rect.left + currentItemView.getWidth() / 2;
            // Worked example: on a 1080 px screen the center is 540. An item whose left edge is
            // 700 and width is 200 has its center at 800, so the list scrolls 260 px. A negative
            // value scrolls the other way.
            int hopeScrollDis = currentItemCenterXOfScreen - screenXOfCenter;
            JlglLog.logInfo(TAG, "currentItemView,rect:%s,offset:%s", rect, hopeScrollDis);
            mRecyclerView.smoothScrollBy(hopeScrollDis, 0);
            mFirstToCenter = true;
        } catch (Exception e) {
            JlglLog.logError(TAG, "e:%s", e.toString());
        }
    }

    private int getCurrentPos(Lessons data) {
        // Returns the index of the first sub marked current. For example, [done, done, current,
        // locked] gives 2. It returns 0 when the lesson is null, has no subs or has no current
        // sub.
        if (data == null || CollectionUtils.isEmpty(data.subs)) return 0;
        for (int i = 0; i < data.subs.size(); i++) {
            if (data.subs.get(i).isCurrent()) return i;
        }
        return 0;
    }

    public int getCurrentPos() {
        return getCurrentPos(mLesson);
    }

    private void showSkipDialog(final String lessonId, final String nextLessonId) {
        final Dialog dialog = new Dialog(getActivity(), R.style.FullScreenDialog);
        dialog.setContentView(R.layout.layout_skip_course);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Cancel only dismisses the dialog. Confirm sends the skip, with the current unit, to the
        // presenter before dismissing.
        dialog.findViewById(R.id.quit_add_child).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.sure_quit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().skipCourse(lessonId, nextLessonId, mUnit);
                dialog.dismiss();
            }
        });
        dialog.show();
        playAudio(R.raw.skipdoublecheck);
    }

    private void refreshUI(Lessons data) {
        JlglLog.logDebug(TAG, "refreshUI");
        if (data == null) {
            return;
        }
        mTtl.setText(data.ttl);
        // Each control appears only when its data is present. The report button is hidden for
        // practice lessons, and its icon depends on hasExam.
        mBtnSkip.setVisibility(data.skipButton == null ? View.GONE : View.VISIBLE);
        mParentCourse.setVisibility(TextUtils.isEmpty(data.getParentCourseTarget()) ? View.GONE : View.VISIBLE);
        // Shows the done-user count followed by a fixed suffix.
        mFinishCount.setText(data.doneusers + "人已完成");
        mStoryContainer.setVisibility(data.storybook == null ? View.GONE : View.VISIBLE);
        mReport.setVisibility(data.hasPractise() ? View.GONE : View.VISIBLE);
        mReport.setImageResource(data.hasExam() ? R.drawable.icon_sublesson_testreport :
                R.drawable.icon_sublesson_report);
    }

    private void showGuideView(Lessons data) {
        if (data == null) {
            return;
        }
        // Shows the indicator only when the lesson has a book and the guide has not been dismissed
        // for this lesson. Otherwise the indicator is hidden.
        if (data.hasBook() && !PreferenceHelper.getBoolean(getGuideKey(), false)) {
            JlglLog.logDebug(TAG, "show guide view");
            mIsGuideShowing = true;
            mImgIndicate.setVisibility(View.VISIBLE);
            if (mTimeAnimator == null) {
                mTimeAnimator = new TimeAnimator();
                mTimeAnimator.setTimeListener(new TimeAnimator.TimeListener() {
                    // Holds the last whole second handled and starts at 0. So the first bounce
                    // comes when elapsed time reaches 1000 ms, then one comes each time the second
                    // count changes.
                    long lastSecond;

                    @Override
                    public void onTimeUpdate(TimeAnimator animator, long elapsedTime, long totalTime) {
                        long second = (elapsedTime / 1000);
                        if (second != lastSecond) {
                            lastSecond = second;
                            if (mImgIndicate != null && mStoryBook != null) {
                                // Clears any running animations before starting new ones, so each
                                // second starts one fresh bounce and one pulse instead of stacking
                                // them.
                                mImgIndicate.clearAnimation();
                                mStoryBook.clearAnimation();
                                AnimationHelper.translateDown(1, mImgIndicate);
                                AnimationHelper.pulseRepeatDefault(1, mStoryBook);
                            }
                        }
                    }
                });
            }
            mTimeAnimator.start();
            // Plays the guide prompt each time the guide is shown, including after a resume.
            playAudio(R.raw.worklisten);
        } else {
            mImgIndicate.setVisibility(View.INVISIBLE);
        }
    }

    public void playAudio(int id) {
        // One player is created lazily and reused for every prompt. onPause stops it and onDestroy
        // releases it.
        if (mMediaPlayer == null) {
            mMediaPlayer = new SimpleMediaPlayer();
        }
        mMediaPlayer.startRawFile(id);
    }

    @Override
    public void onRefreshSuccess(final Lessons data) {
        // Reads the ticket stored by onCourseFinished or onSendProgressFail and the refreshed
        // lesson data.
        reportSubLessonComplete(mcPcSubTaskTicket, data);
        refreshUI(data);
        mAdapter.update(data);
        // When a jump happens, handleJumpSubCourse hides the loading view itself. For auto-play it
        // hides it with a delay, so it is not hidden here.
        boolean isJump = handleJumpSubCourse(data);
        if (!isJump) {
            endLoading(false);
        }
        if (!isJump && !hasStop()) {
            showGuideView(mLesson);
        }
    }

    @Override
    public void onRefreshError(Throwable e) {
        endLoading(false);
    }

    private void endLoading(boolean delay) {
        if (delay) {
            // The 1600 ms delay keeps the loading view up while the auto-played next item starts.
            mSuperView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSuperView.hideLoading();
                }
            }, 1600);
        } else {
            mSuperView.hideLoading();
        }
    }

    public void reportLessonCompleteAmplitude(Lessons data, float totalScore) {
        if (data == null) {
            return;
        }
        JlglLog.logInfo(TAG, "reportLessonCompleteAmplitude...");
        Map<String, Object> map = new HashMap<>();
        map.put("ID", data._id);
        map.put("Unit", mUnit);
        // Reads mLessonBean, so the arguments must have provided a lesson bean.
        map.put("State", mLessonBean.getState());
        map.put("Score", totalScore);
        AmplitudeTracker.getInstance().logEventWithProperties("Lesson Complete", map);
    }

    @Override
    public void onClick(View v) {
        // Any click on a wired view dismisses the guide first, even a click that then does
        // nothing.
        closeGuideView();
        switch (v.getId()) {
            case R.id.header:
                exit();
                break;
            case R.id.storybook:
                playButtonClickSound();
                goStoryBook();
                break;
            case R.id.parent_course:
                goToParentCourse();
                break;
            case R.id.skip:
                skipCourse();
                break;
            case R.id.report:
                playButtonClickSound();
                if (mLesson == null) {
                    return;
                }
                reportReportClick();
                // An unfinished lesson gets a spoken hint and a message instead of the report.
                if (!mLesson.isComplete()) {
                    playAudio(R.raw.lessonreport);
                    SystemMsgService.showMessage("完成整节课后才会有报告哦");
                } else {
                    goLessonReport(false);
                }
                break;
        }
    }

    private void reportReportClick() {
        Map<String, Object> map = new HashMap<>();
        map.put("ID", mLessonId);
        map.put("Unit", mUnit);
        map.put("State", mLessonBean.getState());
        // Called only after the null check on mLesson in onClick, because it reads mLesson
        // directly.
        map.put("LessonState", mLesson.isComplete() ? "Finished" : "Unfinished");
        AmplitudeTracker.getInstance().logEventWithProperties("Lesson Report Click", map);
    }

    private void goLessonReport(boolean isComplete) {
        if (mLesson == null) {
            return;
        }
        // Practice lessons have no report page, which matches refreshUI hiding the report button
        // for them.
        if (mLesson.hasPractise()) {
            return;
        }
        reportLessonReportView(isComplete);
        String babyId = UserManager.getInstance().getCurrentBabyId();
        Intent intent = new Intent(getActivity(), InterwebLandscapeActivity.class);
        // Chooses the page by hasExam. For example, baby b1, lesson L and unit 3 give BASE_URL +
        // "course-report.html?bid=b1&lessonid=L&unit=3".
        if (mLesson.hasExam()) {
            intent.putExtra("key_url",
                    String.format(ShareUrls.BASE_URL + "course-report.html?bid=%s&lessonid=%s&unit=%s",
                            babyId, mLesson._id, mUnit));
        } else {
            intent.putExtra("key_url",
                    String.format(ShareUrls.BASE_URL + "xxcourse-report.html?bid=%s&lessonid=%s&unit=%s",
                            babyId, mLesson._id, mUnit));
        }
        intent.putExtra("SUSPENSION_BACK_RECOURSE_ID", R.drawable.icon_sublesson_back);
        intent.putExtra("KEY_SHOW_SUSPENSION_", true);
        intent.putExtra("HIDE SUSPENSION SHARE", true);
        intent.putExtra("KEY_LANDSCAPE", true);
        startActivity(intent);
    }

    private void goStoryBook() {
        // Adds the share=1 and lessonid parameters to the story-book deep link, then hands it to
        // UrlRouter.
        String url = UrlUtils.appendParam(UrlUtils.appendParam("jlgl://mystorybookworks", "share", "1"), "lessonid", mLessonId);
        UrlRouter.route(getActivity(), url);
    }

    private void reportLessonReportView(boolean isComplete) {
        Map<String, Object> map = new HashMap<>();
        map.put("ID", mLessonId);
        map.put("Unit", mUnit);
        map.put("State", mLessonBean.getState());
        // The location tells apart a report opened after finishing from one opened from the lesson
        // view.
        map.put("Location", isComplete ? "AfterLessonComplete" : "LessonView");
        AmplitudeTracker.getInstance().logEventWithProperties("Lesson Report View", map);
    }

    private void exit() {
        JlglLog.logInfo(TAG, "[exit]");
        FragmentManager fragmentManager = getFragmentManager();
        // fragmentManager.popBackStackImmediate() is called only when the back stack has entries. Its exception is
        // reported, not rethrown.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            try {
                fragmentManager.popBackStackImmediate();
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
    }

    @Override
    public void enableInnerContainer() {
    }

    @Override
    public boolean isInteractCourseFragmentVisible() {
        return isVisible();
    }

    @Override
    public void exitCurrentSubCourse() {
        JlglLog.logDebug(TAG, "[exitCurrentSubCourse]: fail to download or update native game");
        // Only plays the failure sound. The fragment stays open.
        playAudio(R.raw.download_fail);
    }

    @Override
    public boolean hasStop() {
        return mHasStop;
    }

    @Override
    protected SuperCouseDetailUi getUi() {
        return this;
    }

    @Override
    public void onHeaderClick() {

    }

    public void addCourseFinishWatcher() {
        // The subscription is added to the presenter's subscription set, so its lifetime follows
        // the presenter. getPresenter must already return a presenter during onCreate. Stream
        // errors are only logged, and all other event types are ignored.
        getPresenter().getSubscription().add(EventBus.getInstance().toObservable(EventMessage.class).subscribe(new Action1<EventMessage>() {
            @Override
            public void call(EventMessage event) {
                switch (event.type) {
                    // sub course finished
                    case 4131:
                        JlglLog.logDebug(TAG, "onCourseFinished");
                        onCourseFinished(event.ticket);
                        break;
                    // sending the sub course progress failed
                    case 4133:
                        onSendProgressFail(event.ticket);
                        break;
                    // back pressed on the share page
                    case 4134:
                        JlglLog.logInfo(TAG, "ON_PRESS_BACK_SHARE_PAGE");
                        goLessonReport(true);
                        break;
                    default:
                        break;
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                JlglLog.logWarnWithThrowable(TAG, "error", throwable);
            }
        }));
    }

    /**
     * A failed progress send is handled the same way as a finish: the ticket is stored and a
     * refresh started, so the list still reflects the server state.
     */
    private void onSendProgressFail(McPcSubTaskTicket event) {
        JlglLog.logInfo(TAG, "MC_PC_SUB_COURSE_SEND_PROGRESS_FAIL");
        mcPcSubTaskTicket = event;
        getPresenter().onRefresh();
    }

    private void onCourseFinished(McPcSubTaskTicket event) {
        JlglLog.logInfo(TAG, "MC_PC_SUB_COURSE_FINISH");
        mcPcSubTaskTicket = event;
        getPresenter().onRefresh();
    }

    private void reportSubLessonComplete(McPcSubTaskTicket mcPcSubTaskTicket, Lessons data) {
        Map<String, Object> map = new HashMap<>();
        SubsBean subsBean = mcPcSubTaskTicket.getSub();
        String subId = EventUtils.addSubSuffix(subsBean._id);
        int currentPos = mcPcSubTaskTicket.getPosition();
        // Takes the score from the refreshed data at the ticket's position. A score of -1.0 is
        // reported as "NA".
        SubsBean newSubsBean = data.subs.get(currentPos);
        map.put("ID", subId);
        map.put("Unit", mcPcSubTaskTicket.getLesson().unit);
        map.put("Type", subsBean.typ);
        map.put("Score", newSubsBean.score == -1.0F ? "NA" : newSubsBean.score);
        map.put("SectionCount", mcPcSubTaskTicket.subSectionCount);
        map.put("Section", mcPcSubTaskTicket.subSection);
        // Task id and count become "NA" when the ticket has no task template. ShowDefaultScore is
        // true only when a template exists and defaultScore is set.
        map.put("Task", mcPcSubTaskTicket.tblTaskTemplate == null ? "NA" : mcPcSubTaskTicket.tblTaskTemplate.taskId);
        map.put("TaskCount", mcPcSubTaskTicket.tblTaskTemplate == null ? "NA" : mcPcSubTaskTicket.tblTaskTemplate.taskCompleteCount);
        map.put("PassiveComplete", EventUtils.booleanToString(
                mcPcSubTaskTicket.tblTaskTemplate != null && mcPcSubTaskTicket.tblTaskTemplate.isPassiveComplete));
        map.put("ShowDefaultScore", EventUtils.booleanToString(mcPcSubTaskTicket.tblTaskTemplate != null && mcPcSubTaskTicket.defaultScore));
        AmplitudeTracker.getInstance().logEventWithProperties("Sub Lesson Complete", map);
    }

    private boolean handleJumpSubCourse(Lessons newLessons) {
        // Without a ticket there is nothing to continue from, so the normal refresh path in
        // onRefreshSuccess runs.
        if (mcPcSubTaskTicket == null) {
            return false;
        }
        int currentPos = mcPcSubTaskTicket.getPosition();
        int nextPos = currentPos + 1;
        boolean isFinish = false;
        // The lesson counts as just finished only if the ticket was for the last sub and the old
        // lesson was incomplete while the new one is complete. For example, 5 subs and position 4
        // give nextPos 5, which equals the size.
        if (nextPos == newLessons.subs.size()) {
            if (!mLesson.isComplete() && newLessons.isComplete()) {
                isFinish = true;
            }
        }
        // The replacement must come after the comparison above, because that comparison reads the
        // old mLesson.
        mLesson = newLessons;
        if (isFinish) {
            reportLessonCompleteAmplitude(mLesson, newLessons.score);
        }
        SubsBean currentSubsBean = mLesson.subs.get(currentPos);
        // An assessment sub opens the report page before the share page is considered, even when
        // the lesson was just finished.
        if (currentSubsBean.isAssessment()) {
            goLessonReport(true);
            endLoading(false);
            return true;
        }
        if (isFinish) {
            goToLessonSharePageActivity(mLesson._id, currentSubsBean._id);
            endLoading(false);
            return true;
        }

        // For example, position 1 of 5 checks sub 2. If the server now marks it current, it is set
        // to auto-play, the list is refreshed and loading is hidden after the delay.
        if (nextPos < newLessons.subs.size()) {
            SubsBean nextSubsBean = newLessons.subs.get(nextPos);
            if (nextSubsBean.isCurrent()) {
                nextSubsBean.setAutoPlay(true);
                mAdapter.update(newLessons);
                endLoading(true);
                return true;
            }
        }
        return false;
    }

    private void goToLessonSharePageActivity(String lessonId, String subLessonId) {
        JlglLog.logDebug(TAG, "show share view");
        Intent intent = new Intent(getActivity(), NewMcPcLessonSharePageActivity.class);
        intent.putExtra("id", lessonId);
        intent.putExtra("subtask_id", subLessonId);
        intent.putExtra("title", mLesson.ttl);
        intent.putExtra("thumb", mLesson.thmb);
        intent.putExtra("score", mLesson.score);
        // Passes the ticket on, so the share page receives the same sub-course details.
        intent.putExtra("mc_pc_sub_task_ticket", mcPcSubTaskTicket);
        startActivity(intent);
    }

    private void skipCourse() {
        // The click is reported before checking availability. If the skip is neither available nor
        // exhausted, nothing else happens.
        getPresenter().reportSkipButtonClick(mLessonId, mUnit);
        Lessons.SkipButton skipButton = mLesson.skipButton;
        if (skipButton != null) {
            if (skipButton.isAvailable()) {
                showSkipDialog(mLessonId, skipButton.nextLessonId);
            } else if (skipButton.hasExhausted()) {
                playAudio(R.raw.skipfail);
                // The toast is centered so it stands out on the landscape lesson screen.
                Toast toast = Toast.makeText(getContext(), getString(R.string.not_chance_to_skip), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    private void goToParentCourse() {
        String target = mLesson.getParentCourseTarget();
        getPresenter().reportParentButtonClick(target);
        // Routes to the parent-course target only when the install check passes. Otherwise it
        // shows a failure message.
        if (AppInstallChecker.getInstance().isWeChatInstalled()) {
            UrlRouter.route(getContext(), target);
        } else {
            SystemMsgService.showMessage(getString(R.string.fail_to_wechat));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code closes the detail view, and it does so through the same
        // back-stack pop as the header.
        if (requestCode == 161) {
            exit();
        }
    }

    private void unregisterReceiver() {
        getActivity().unregisterReceiver(mCourseFinishReceiver);
        getActivity().unregisterReceiver(mCourseDownloadReceiver);
    }

    @Override
    public void onDestroy() {
        FragmentActivity activity = getActivity();
        // Lets the host road-map activity recheck its animations when this fragment goes away.
        if (activity instanceof NewRoadMapActivity) {
            ((NewRoadMapActivity) activity).checkAllShowAnim();
        }
        mSoundPoolWrapper.release();
        unregisterReceiver();
        // Drops any delayed startCourse, so a course cannot open after the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        closeGuideView();
        if (mMediaPlayer != null) {
            mMediaPlayer.onDestroy();
        }
    }

    //Child course click
    @Override
    public void onItemClick(final PrepareInteractResView view, final int position, int parentPosition, boolean isDelay) {
        playButtonClickSound();
        final SubsBean bean = mLesson.subs.get(position);
        // Subs without a resource id are ignored silently. Locked subs play a sound and show a
        // message instead of starting.
        if (bean == null) {
            return;
        }
        if (bean.hasResId()) {
            if (!bean.isLocked()) {
                closeGuideView();
                if (isDelay) {
                    // Clears every pending callback first, so with rapid taps only the last one
                    // starts a course, one second later.
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startCourse(view, bean, position);
                        }
                    }, 1000L);
                } else {
                    startCourse(view, bean, position);
                }
            } else {
                playAudio(R.raw.lessondisavailable2);
                SystemMsgService.showMessage(getString(R.string.lock_click_toast));
            }
        }
    }

    void startCourse(PrepareInteractResView view, SubsBean bean, int position) {
        reportSubLessonView(bean);
        // The ticket records the lesson, position, resource, type and the argument bean's day
        // count and state, and goes to LessonJumpHelper with the item view.
        McPcSubTaskTicket mcPcSubTaskTicket = new McPcSubTaskTicket.Builder()
                .setLessons(mLesson)
                .setPosition(position)
                .setResId(bean.resource._id)
                .setType(mType)
                .setDayCount(mLessonBean.getTypeByPos())
                .setState(mLessonBean.getState())
                .build();
        mLessonJumpHelper.jumpCourse(mLesson._id, bean, mcPcSubTaskTicket, view);
    }

    private void reportSubLessonView(SubsBean subsBean) {
        Map<String, Object> map = new HashMap<>();
        // The suffix from EventUtils.addSubSuffix marks the id as a sub-lesson id, the same way as
        // in the completion event.
        map.put("ID", EventUtils.addSubSuffix(subsBean._id));
        map.put("Unit", mLesson.unit);
        map.put("Type", subsBean.typ);
        AmplitudeTracker.getInstance().logEventWithProperties("Sub Lesson View", map);
    }

    private void reportEnterCourseDetailView() {
        Map<String, Object> map = new HashMap<>();
        map.put("ID", mLessonId);
        map.put("Unit", mUnit);
        // Logged from onCreate with the argument values, before the server data replaces mLessonId
        // and mUnit.
        map.put("State", mLessonBean.getState());
        AmplitudeTracker.getInstance().logEventWithProperties("Lesson View", map);
    }
}
