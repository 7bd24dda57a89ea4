/*
 * Hosts one unit of courses. A placeholder ViewPager supplies only a page count and drives a
 * TitlePageIndicator of day tabs, and each selected page swaps a fresh CourseFragment into the
 * child container. Unit data arrives through UnitPresenter callbacks and through CourseEvent
 * messages on the event bus. Each arrival is compared against a per-course finish snapshot taken
 * from the previous arrival, so a course that has just turned completed can schedule an automatic
 * report share a second later, which may be followed by a recommendation popup. The same template
 * in mUnitDataTemplate also feeds the share button, the WeChat bind and unlock dialogs, and
 * analytics events.
 */
package com.alvetro.niuwa.module.unit.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseFragment;
import com.alvetro.niuwa.common.util.AppInstallChecker;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DensityUtils;
import com.alvetro.niuwa.common.widget.viewpagerindicator.IndicatorAdapter;
import com.alvetro.niuwa.common.widget.viewpagerindicator.TitlePageIndicator;
import com.alvetro.niuwa.dialog.ConfigurableStandPopDialog;
import com.alvetro.niuwa.dialog.RecommendCourseDialog;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.CourseEvent;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.http.entity.WeiKeEntity;
import com.alvetro.niuwa.logic.network.json.BabyIntiationTemplete;
import com.alvetro.niuwa.logic.network.json.RecommendCoursePopTemplete;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.alvetro.niuwa.logic.share.ShareUrlBuilder;
import com.alvetro.niuwa.module.course.main.CourseActivity;
import com.alvetro.niuwa.module.course.main.CoursePeekerActivity;
import com.alvetro.niuwa.module.course.main.fragment.CourseShareOptionsFragment;
import com.alvetro.niuwa.module.course.main.fragment.UnitShareFragment;
import com.alvetro.niuwa.module.course.main.fragment.WeiKeShareFragment;
import com.alvetro.niuwa.module.course.main.lisetners.ShareDialogListener;
import com.alvetro.niuwa.module.course.main.lisetners.ShareSuccessListener;
import com.alvetro.niuwa.module.mainentrance.MainActivity;
import com.alvetro.niuwa.module.onboading.OnBoardingIntentHelper;
import com.alvetro.niuwa.module.settings.login.LoginActivity;
import com.alvetro.niuwa.module.settings.login.SignInActivity;
import com.alvetro.niuwa.module.share.ShareDialogFragment;
import com.alvetro.niuwa.module.unit.presenter.UnitPresenter;
import com.alvetro.niuwa.module.unit.presenter.UnitView;
import com.alvetro.niuwa.module.webview.InternalWebActivity;
import com.alvetro.niuwa.receivers.SendCourseReportReceiver;
import com.alvetro.niuwa.services.SystemMsgService;
import com.alvetro.niuwa.watchers.HomeKeyWatcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 *
 * 课程单元内容{@link CourseFragment}的容器类，展示了单元相关信息和分享操作。
 *
 */
public class UnitFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, ConfigurableStandPopDialog.ButtonClickListener, ShareDialogListener, ShareSuccessListener, UnitView, SendCourseReportReceiver.CourseReportListener {
    private static final String TAG = UnitFragment.class.getSimpleName();
    public static final String FRAGMENT_TAG = UnitFragment.class.getCanonicalName();
    /**
     * Bundle key with two uses: onCreate reads it from the arguments as a Serializable Units
     * object, and onSaveInstanceState and onViewStateRestored use it to store and restore the
     * Parcelable unit template.
     */
    public static final String KEY_UNIT_OBJ = "UNIT_OBJ";

    private View mRootView;
    private TextView mUnitTitle, mUnitDesc;
    private TextView mDoneUsers, mCourseProgress;

    //share
    private TextView mShare;

    //days indicator
    private TitlePageIndicator mDaysIndicator;
    private TextView mCourseTitle;
    private TextView mCourseChineseTitle;

    //content
    private FrameLayout mCourseContainer;

    //data
    private UnitDataTemplate mUnitDataTemplate;
    /**
     * Template that was current before the latest arrival, or the arrival itself the first time.
     * It is set in onRequestDataSuccess before mUnitDataTemplate is replaced, so it is non-null
     * from then on. switchCourse passes its course at the same index to
     * CourseFragment.setCourseData, and unlockWeChatCourse does nothing while it is null.
     */
    private UnitDataTemplate mLastUnitTemplete;
    /**
     * Request parameters fixed in onViewCreated from the current baby and the Units argument.
     * unitId, courseId and unlock are null when no argument was given. Every requestUnitData and
     * refreshUnitData call made with the fragment's own fields reuses them.
     */
    String bid, unitId, courseId, unlock;
    /**
     * Units object passed in the arguments under KEY_UNIT_OBJ. It supplies the request ids, the
     * initial typ used for visibility, and the relay flag read by exitUnit.
     */
    private BabyIntiationTemplete.Units mUnitObj;

    //current course
    private UnitDataTemplate.CourseData mCourseData;

    //course container
    private CourseFragment mCourseFragment;
    /**
     * Raised only by the bus handler for the sub-course-finished code while it applies the carried
     * template. This stops the onPageSelected fired by setCurrentItem inside onRequestDataSuccess
     * from logging a second lesson view. onRequestDataSuccess and onRequestDataFail both clear it.
     */
    private final AtomicBoolean isInflating = new AtomicBoolean(false);
    //used for delay report
    private DelayRunnable mDelayRunnable;

    /**
     * Its pages are throwaway TextViews, so only its current item matters. getCurrentItem reads
     * this index, and its selection callback onPageSelected drives switchCourse.
     */
    private ViewPager mFakeVp;
    private FakeVPAdapter mFakeVPAdapter;
    //whether the course finish watcher is subscribed
    private boolean isAddCourseFinishWatcher = false;
    /**
     * mCurIndicatorIndex follows the page last delivered to onPageSelected. mCurServerIndex is the
     * courseindex of the latest template, and onRequestDataSuccess moves the pager there.
     */
    private int mCurIndicatorIndex, mCurServerIndex;
    //finish states of the courses, keyed by course index
    SparseArray<CourseFinishState> mCourseFinishState = new SparseArray<>();
    /**
     * Set in switchCourse to whether a live CourseFragment's last shown sub course is not recorded
     * as finished in the snapshot. When it is true, the sub-course-finished handler skips its
     * lesson-view report. It is also handed to setCourseData, and onActivityResult clears it.
     */
    boolean mJumpInfoSubCourseContent = false;
    /**
     * Raised by unlockWeChatCourse once it sends a refresh. After that, showWetChatUnBindDescPop
     * shows the dialog only for refresh-driven requests.
     */
    private boolean hasRefresh;
    /**
     * Completed flag of the switched-to course, taken from the snapshot built on the previous
     * arrival. switchCourse compares it with the course's fresh status to spot a course that has
     * just been completed.
     */
    private boolean courseFinishedBeforeRefresh = false;

    /**
     * Holds R.id.share_course_report before each call to
     * handleUnLoginAndNoBabyThenShareCourseReport. That method only offers sign-in when the field
     * holds this id.
     */
    private int mCurClickId;

    // set when the course report is opened automatically
    private boolean mIsAutoCourseReport;
    /**
     * Started in onCreate and stopped in onDestroy, so it watches the home key for the fragment
     * object's whole lifetime, not just while its view exists.
     */
    private HomeKeyWatcher homeKeyWatcher;
    /**
     * Built lazily by getContinueStudyDialog and then reused. Later recommendation templates
     * refresh its image and texts through showRecommendPop, but the target and uuid given to its
     * constructor stay those of the first template.
     */
    private RecommendCourseDialog mConinueStudyPop;
    /**
     * Stored by onRecommendCourseSuccess. showRecommendPop does nothing while this or its data is
     * null.
     */
    private RecommendCoursePopTemplete mRecommendCoursePopTemplete;


    // 微信绑定pop
    private ConfigurableStandPopDialog mBindWeChatPopDialog;

    /**
     * Obtained once through WxUnlockDlg.findOrCreateFragment. Its listener and course data are set
     * only at that moment.
     */
    private WxUnlockDlg mUnBindDescPopDialog;
    private Handler mHandler = new Handler();


    /**
     * Created in onCreate with this fragment as its view. Every data request and analytics report
     * below goes through it, and its results come back through the UnitView callbacks.
     */
    private UnitPresenter mUnitPresenter;
    private SendCourseReportReceiver mSendCourseReportReceiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The presenter exists before registerReceiver runs, so any callback triggered by the
        // receiver already finds it. Both registrations stay in place until onDestroy.
        super.onCreate(savedInstanceState);
        mUnitPresenter = new UnitPresenter(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mUnitObj = (BabyIntiationTemplete.Units) bundle.getSerializable(KEY_UNIT_OBJ);
        }
        registerReceiver();
    }

    /**
     * Registers on the host activity, so getActivity() must be non-null; onCreate is the only
     * caller. The receiver is constructed with this fragment as its listener.
     */
    private void registerReceiver() {
        mSendCourseReportReceiver = new SendCourseReportReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SendCourseReportReceiver.ACTION_SEND_COURSE_REPORT);
        getActivity().registerReceiver(mSendCourseReportReceiver, intentFilter);
        homeKeyWatcher = new HomeKeyWatcher(getContext());
        homeKeyWatcher.setHomeListener(new HomeKeyWatcher.HomeKeyListener() {

            @Override
            public void onHomePressed() {
                // A home press closes any ShareDialogFragment in this fragment manager without
                // animation. A long press is ignored.
                ShareDialogFragment.dismissNoAnim(getFragmentManager());
            }

            @Override
            public void onHomeLongPressed() {

            }
        });
        homeKeyWatcher.startWatch();
    }

    /**
     * Mirror of registerReceiver, called from onDestroy. The null checks let it run even when the
     * registrations never happened.
     */
    private void unRegisterReceiver() {
        if (mSendCourseReportReceiver != null) {
            getActivity().unregisterReceiver(mSendCourseReportReceiver);
        }

        if(homeKeyWatcher != null){
            homeKeyWatcher.stopWatch();
        }
    }

    @Override
    public void addCourseFinishWatcher() {
        if (isAddCourseFinishWatcher) {
            return;
        }
        getSubscriptions().add(EventBus.getInstance().toObservable(CourseEvent.class).subscribe(new Action1<CourseEvent>() {
            @Override
            public void call(CourseEvent event) {
                switch (event.what) {
                    // sub course finished
                    case 4114:
                        JlglLog.logInfo(TAG, "Receive SUB_COURSE FINISH.");
                        // The carried template is applied exactly as if it came from a request,
                        // with isInflating raised around it. One lesson view for the indicator
                        // index is then logged here, unless the user was sent into unfinished sub
                        // course content.
                        isInflating.set(true);
                        onRequestDataSuccess(event.getUnitData());
                        isInflating.set(false);
                        if (!mJumpInfoSubCourseContent) {
                            report(mCurIndicatorIndex);
                        }
                        // Logs the finished sub lesson. The event's sub id is matched against the
                        // subs of the course at the template's courseindex. If the index falls
                        // outside the list, data stays null and nothing is logged.
                        if (event.getUnitData() != null && event.getUnitData().data != null) {
                            int courseIndex = event.getUnitData().data.courseindex;
                            UnitDataTemplate.CourseData data = null;
                            try {
                                data = event.getUnitData().data.courses.get(courseIndex);
                            } catch (Exception e) {
                                // index out of range, nothing to report
                            }
                            if (data != null) {
                                fetchCourseInfoAndReport(data, event.getSubId(), courseIndex);
                            }
                        }
                        break;
                    // sub course canceled
                    case 4116:
                        JlglLog.logInfo(TAG, "Receive SUB_COURSE CANCEL.");
                        report(mCurIndicatorIndex);
                        break;
                    // course report finished
                    case 4128:
                        JlglLog.logInfo(TAG, "@@@@@,FINISH_COURSE_REPORT-->");
                        // Only a report opened automatically, by doDirectlyShareH5Report or
                        // refreshUnitDataSuccess, leads on to the recommendation. A manually
                        // opened report returns here and leaves the flag set as it was.
                        if (!mIsAutoCourseReport) {
                            return;
                        }
                        // The popup appears when the last day is selected or when the course at
                        // getNextCourseIndex is locked or unavailable. The flag is cleared in
                        // every case, so a later report close is ignored until the next automatic
                        // report.
                        if (isOnLastDay()) {
                            showRecommendPop();
                        } else if (isNextCourseLocked()) {
                            showRecommendPop();
                        }
                        mIsAutoCourseReport = false;
                        break;
                    // unit unlocked
                    case 4130:
                        refreshUnitUnlockSuccess();
                        break;
                    default:
                        break;
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                JlglLog.logWarnWithThrowable(TAG, "error", e);
            }
        }));
        isAddCourseFinishWatcher = true;
    }

    public void refreshUnitUnlockSuccess() {
        // Refreshes only roadmap units, anchored on the course at the selected indicator index;
        // single units are left unchanged. mUnitDataTemplate must already be loaded.
        if (mUnitDataTemplate.data.isRoadMap()) {
            UnitDataTemplate.CourseData data = mUnitDataTemplate.data.courses.get(mCurIndicatorIndex);
            if (mUnitPresenter != null && data != null) {
                mUnitPresenter.refreshUnitData(bid, unitId, data._id, unlock, false, false, false);
            }
        }
    }

    private void showRecommendPop() {
        // Refills the shared dialog from the latest template each time it is shown. Confirming
        // routes to the template's target through UrlRouter when the target is non-empty, then
        // closes the dialog and leaves the unit through exitUnit.
        if (mRecommendCoursePopTemplete != null && mRecommendCoursePopTemplete.data != null
                && getContinueStudyDialog() != null) {
            getContinueStudyDialog().loadCenterImage(mRecommendCoursePopTemplete.data.img);
            getContinueStudyDialog().setContentText(mRecommendCoursePopTemplete.data.text);
            getContinueStudyDialog().setButtonText(mRecommendCoursePopTemplete.data.button);
            getContinueStudyDialog().setListener(new RecommendCourseDialog.ContinueStudyListener() {
                @Override
                public void onContinueStudy() {
                    String target = mRecommendCoursePopTemplete.data.target;
                    if (!TextUtils.isEmpty(target)) {
                        UrlRouter.route(getActivity(), target);
                    }
                    getContinueStudyDialog().dismiss();
                    exitUnit();
                }
            });
            getContinueStudyDialog().show();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Receivers are released here rather than in onDestroyView. They therefore stay active
        // while the view is destroyed and the fragment waits on the back stack.
        super.onDestroy();
        unRegisterReceiver();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState != null){
            // Saves the whole unit template. After recreation, onViewStateRestored puts it back
            // into mUnitDataTemplate before any new data arrives.
            outState.putParcelable(KEY_UNIT_OBJ, mUnitDataTemplate);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if(savedInstanceState != null){
            mUnitDataTemplate = savedInstanceState.getParcelable(KEY_UNIT_OBJ);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent. The fragment manager attaches the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.unit_layout, null);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Views are wired before the request parameters are fixed. The first data request is not
        // made here; it happens when the transition animation ends in onCreateAnimation.
        initUIComponent(view);

        bid = UserManager.getInstance().getCurrentBabyId();
        unitId = mUnitObj == null ? null : mUnitObj._id;

        courseId = (mUnitObj == null || mUnitObj.curcourse == null)
                ? null : mUnitObj.curcourse._id;

        unlock = (mUnitObj == null || mUnitObj.curcourse == null)
                ? null : mUnitObj.curcourse.unlock;

        //init
        if (mDelayRunnable == null) {
            // Kept across view recreation, so every post and removal uses the same runnable
            // instance.
            mDelayRunnable = new DelayRunnable(this);
        }

    }

    private void showWeiKeDialog(int index) {
        // Opens the paid share-to-unlock dialog only when the course's weike is unavailable and
        // the course itself is locked. A missing weike or an index outside the list is caught, and
        // the dialog is simply not shown.
        try {
            //展示二课share dialog
            UnitDataTemplate.CourseData data = mUnitDataTemplate.data.courses.get(index);
            if (data.weike.isUnAvailable() && data.isLocked()) {
                showCourseShareDialog();
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // 每次resume时设置一个有背景色的drawable
        if (mRootView != null) {
            mRootView.setBackgroundResource(R.drawable.top_bar);
        }
    }

    private void unlockWeChatCourse(boolean forceRefresh) {
        // Called from the unlock-description dialog's complete and cancel actions, with
        // forceRefresh true for complete and false for cancel. It refreshes only when a previous
        // template exists and the selected course is a WeChat-unlock course or already has
        // wechatget set.
        if (mLastUnitTemplete != null && mLastUnitTemplete.data != null) {
            if (mUnitDataTemplate.data.hasCourse()) {
                UnitDataTemplate.CourseData data = mUnitDataTemplate.data.courses.get(mCurIndicatorIndex);
                if (data.isWeiChatUnlockCourse() || (data.wechatget)) {
                    // Raised before the request, so showWetChatUnBindDescPop already suppresses
                    // non-refresh popups while the refresh is in flight.
                    hasRefresh = true;
                    mUnitPresenter.refreshUnitData(UserManager.getInstance().getCurrentBabyId(), this.unitId, data._id, unlock, false, true, forceRefresh);
                }
            }
        }
    }

    private void initUIComponent(View root) {
        root.findViewById(R.id.top_back).setOnClickListener(this);

        mUnitDesc = (TextView) root.findViewById(R.id.unit_desc);
        mUnitDesc.setOnClickListener(this);

        mUnitTitle = (TextView) root.findViewById(R.id.unit_title);
        mDoneUsers = (TextView) root.findViewById(R.id.users);
        mCourseProgress = (TextView) root.findViewById(R.id.progress);
        mShare = (TextView) root.findViewById(R.id.share_tv);
        mShare.setVisibility(View.GONE);
        mShare.setOnClickListener(this);


        mDaysIndicator = (TitlePageIndicator) root.findViewById(R.id.days_indicator);
        mDaysIndicator.setTextColor(getResources().getColor(R.color.color_default_gray));
        mDaysIndicator.setSelectedColor(getResources().getColor(R.color.color_green));

        mDaysIndicator.setFooterLineHeight(0f);
        mDaysIndicator.setFooterIndicatorHeight(DensityUtils.dp2px(2));
        mDaysIndicator.setFooterColor(getResources().getColor(R.color.color_green));

        mCourseTitle = (TextView) root.findViewById(R.id.course_title);
        mCourseChineseTitle = (TextView) root.findViewById(R.id.course_title_chinese);
        // Until a template arrives, visibility follows the typ of the Units argument.
        // onRequestDataSuccess then applies the template's own typ.
        if (mUnitObj != null && mUnitObj.typ != null) {
            updateVisibilityAccordingToType(mUnitObj.typ);
        }
        mFakeVp = (ViewPager) root.findViewById(R.id.fake_vp);
        mFakeVp.addOnPageChangeListener(this);
        mFakeVPAdapter = new FakeVPAdapter(getActivity());
        mFakeVp.setAdapter(mFakeVPAdapter);

        // The indicator cannot be scrolled by the user. Day changes come only from the pager it is
        // bound to, which always reports them through onPageSelected.
        mDaysIndicator.setScrollEnable(false);

        mDaysIndicator.setViewPager(mFakeVp);

        // When the view is recreated this puts the existing CourseFragment back. On first creation
        // mCourseFragment is null, and an empty transaction is committed.
        addOrReplaceSubCourse();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // When the superclass returns no animation, the fragment loads nextAnim itself so that it
        // can attach a listener. The end of whichever animation is used, enter or exit, triggers
        // requestUnitData. With nextAnim 0 or a missing resource the animation stays null and no
        // request is made here.
        Animation animation = super.onCreateAnimation(transit, enter, nextAnim);
        if (!this.isAdded()) {
            return animation;
        }
        if (animation == null && nextAnim != 0) {
            try {
                animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            } catch (Resources.NotFoundException nfe) {
                animation = null;
            }
        }

        if (animation != null) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mUnitPresenter.requestUnitData(bid, unitId, courseId, unlock);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        return animation;
    }

    private void addOrReplaceSubCourse() {

        // Replaces the container content only when a CourseFragment exists. commit can throw
        // IllegalStateException once state has been saved; that is caught and logged, and the
        // previous child stays in place.
        try {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            if (mCourseFragment != null) {
                fragmentTransaction.replace(R.id.unit_course_container, mCourseFragment, CourseFragment.FRAGMENT_TAG);
            }


            fragmentTransaction.commit();
        } catch (Exception e) {
            JlglLog.logErrorWithThrowable(TAG, "Error", e);
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }


    private void updateVisibilityAccordingToType(String typ) {
        // Roadmap units show the day indicator and the unit title and description; single units
        // show the course titles instead. Any other typ leaves visibility untouched. typ is
        // lowercased with the default locale before comparing.
        if (typ.toLowerCase().equals("roadmap")) {

            mCourseTitle.setVisibility(View.INVISIBLE);
            mCourseChineseTitle.setVisibility(View.INVISIBLE);
            mDaysIndicator.setVisibility(View.VISIBLE);

            mUnitTitle.setVisibility(View.VISIBLE);
            mUnitDesc.setVisibility(View.VISIBLE);

        } else if (typ.toLowerCase().equals("single")) {

            mCourseTitle.setVisibility(View.VISIBLE);
            mCourseChineseTitle.setVisibility(View.VISIBLE);
            mDaysIndicator.setVisibility(View.INVISIBLE);

            mUnitTitle.setVisibility(View.INVISIBLE);
            mUnitDesc.setVisibility(View.INVISIBLE);
        }
    }

    private void updateTitle(UnitDataTemplate template) {
        // For single units the course titles come from the first course. The unit title line is
        // always title, a space, then ctitle; for example, title "Unit 1" and ctitle "Animals"
        // give "Unit 1 Animals".
        if (template.data.typ.toLowerCase().equals("single")) {
            UnitDataTemplate.CourseData data;
            if (template.data.courses != null && template.data.courses.size() >= 1) {
                data = template.data.courses.get(0);
                mCourseTitle.setText(data.ttl);
                mCourseChineseTitle.setText(data.cttl);
            }
        }

        mUnitTitle.setText(template.data.title + " " + template.data.ctitle);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_tv:
                // The label is set only when the last day is selected. Inside MainActivity it
                // names a unit report only for roadmap units whose last sub course is completed;
                // every other case names a course report.
                String unitOrCourse = "";
                if (isOnLastDay()) {
                    if (getActivity() instanceof MainActivity) {
                        if ((mUnitDataTemplate != null && mUnitDataTemplate.data != null)) {
                            if (mUnitDataTemplate.data.isSingle()) {
                                unitOrCourse = "分享课程报告";
                            } else if (isUnitCompleted() && !mUnitDataTemplate.data.isSingle()) {
                                unitOrCourse = "分享单元报告";
                            } else {
                                unitOrCourse = "分享课程报告";
                            }
                        }
                    } else if (getActivity() instanceof CourseActivity) {
                        unitOrCourse = "分享课程报告";
                    } else if (getActivity() instanceof CoursePeekerActivity) {
                        unitOrCourse = "分享课程报告";
                    }
                }
                // Single units (result false) go straight to the report share. Roadmap units, and
                // a missing template, show the options sheet first.
                boolean ret = getShowCourseShare();
                if (!ret) {
                    mCurClickId = R.id.share_course_report;
                    // true is passed only when the unit-report label was chosen above.
                    handleUnLoginAndNoBabyThenShareCourseReport("分享单元报告".equalsIgnoreCase(unitOrCourse));
                } else {
                    CourseShareOptionsFragment dialog = CourseShareOptionsFragment.findOrCreateFragment(getFragmentManager());
                    Bundle b = new Bundle();
                    b.putBoolean("COURSE_SHARE", ret);
                    // An already added dialog keeps its Bundle, so that Bundle's contents are
                    // replaced in place. setArguments is called only on a fresh instance, because
                    // the support library rejects it on an active fragment.
                    if (dialog.isAdded()) {
                        Bundle args = dialog.getArguments();
                        if (args != null) {
                            args.clear();
                            args.putAll(b);
                        }
                    } else {
                        dialog.setArguments(b);
                    }

                    dialog.setShareText(unitOrCourse);
                    dialog.setOptionChoiceInterface(new CourseShareOptionsFragment.OptionChoiceInterface() {
                        @Override
                        public void onCourseShareChosen() {
                            doShareCourseShare();
                        }

                        @Override
                        public void onCourseReportShareChosen(boolean forceRefresh) {
                            mCurClickId = R.id.share_course_report;
                            handleUnLoginAndNoBabyThenShareCourseReport(forceRefresh);
                        }
                    });
                    dialog.show(getFragmentManager());
                }
                break;
            case R.id.top_back:
                exitUnit();
                break;
            case R.id.unit_desc:
                // Opens the unit's intro URL with its discussion link in InternalWebActivity and
                // logs the view. It needs the fragment to be attached and a template to be loaded.
                if (this.isAdded() && mUnitDataTemplate != null) {
                    String url = mUnitDataTemplate.data.intro;
                    Intent intent = new Intent(getActivity(), InternalWebActivity.class);
                    intent.putExtra("key_url", url);
                    intent.putExtra("key_need_more", true);
                    intent.putExtra("key_disscuss_link", mUnitDataTemplate.data.discuss);
                    startActivity(intent);
                    AmplitudeTracker.getInstance().logEvent("Unit Instruction View");
                }
        }
    }

    public void exitUnit() {
        // mUnitObj must be non-null here. Relay units go through the activity's back handling.
        // Other units pop this manager's back stack when it has entries, and a failing pop, such
        // as one after state has been saved, is sent to CrashReporter instead of being thrown.
        if (this.isAdded()) {
            if (mUnitObj.relay) {
                getActivity().onBackPressed();
            } else {
                FragmentManager fragmentManager = this.getFragmentManager();
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    try {
                        fragmentManager.popBackStack();
                    } catch (Exception e) {
                        CrashReporter.logException(e);
                    }
                }
            }
        }
    }

    private boolean getShowCourseShare() {
        // Returns true for non-single units, and also when the template or its data is missing, so
        // the options sheet is the fallback.
        boolean isSingle = true;
        try {
            isSingle = mUnitDataTemplate.data.isSingle();
        } catch (Exception e) {
            JlglLog.logInfo(TAG, e.toString());
            return true;
        }
        return !isSingle;
    }

    private boolean isOnLastDay() {
        try {
            // Compares the pager position with the last course index; with 5 courses it is true
            // only at item 4. Missing data gives false.
            return getCurrentItem() == mUnitDataTemplate.data.courses.size() - 1;
        } catch (Exception e) {
            return false;
        }
    }

    private void updateTextAndBtn(UnitDataTemplate.CourseData data) {
        // Fills in the completion count and progress text. The share button is hidden for weike
        // courses and for locked or unavailable ones.
        if (data != null) {
            mDoneUsers.setText(data.doneusers + "人完成");
            mCourseProgress.setText(data.progress);
            // 处理二课
            if (data.isWeiKe()) {
                mShare.setVisibility(View.GONE);
            } else {
                mShare.setVisibility(data.status.equalsIgnoreCase("locked") || data.status.equalsIgnoreCase("unavailable") ? View.GONE : View.VISIBLE);
            }
        }
    }


    public static class DelayRunnable implements Runnable {

        private final WeakReference<UnitFragment> mRef;

        public DelayRunnable(UnitFragment fragment) {
            mRef = new WeakReference<UnitFragment>(fragment);
        }

        @Override
        public void run() {

            if (mRef.get() == null || mRef.get().mFakeVp == null) {
                return;
            }

            //get goto item
            int index = mRef.get().getNextCourseIndex();

            int size = mRef.get().getCourseSize();

            JlglLog.logError(TAG, " [setCurrentItem] index = %d", index);

            // The pager moves to the current course unless the item right after the selected one
            // is already completed. If the index equals the course count, the last index is
            // reported. For example, with 5 courses, none current and item 4 selected, the index
            // is 5: the completed check throws and gives false, ViewPager clamps setCurrentItem(5)
            // to 4, and report(4) is logged.
            if (!mRef.get().isCurrentNextItemCourseCompleted()) {
                mRef.get().mFakeVp.setCurrentItem(index, true);
            }

            if (index == size) {
                mRef.get().report(index - 1);
            }

        }
    }


    //get next course index
    public int getNextCourseIndex() {
        // Returns the first course flagged as current. If none is, or data is missing, it falls
        // back to the item after the selected page, which can equal the course count.
        try {
            for (int i = 0; i < mUnitDataTemplate.data.courses.size(); i++) {
                if (mUnitDataTemplate.data.courses.get(i).isCurrent()) {
                    return i;
                }
            }
            return getCurrentItem() + 1;
        } catch (Exception e) {
            JlglLog.logWarnWithThrowable(TAG, "Exception", e);
            return getCurrentItem() + 1;
        }
    }

    private int getCourseSize() {
        try {
            // Returns 0 while no template or course list is present.
            return mUnitDataTemplate.data.courses.size();
        } catch (Exception e) {
            JlglLog.logWarnWithThrowable(TAG, "Exception", e);
            return 0;
        }
    }

    private boolean isNextCourseLocked() {
        // True when the course at getNextCourseIndex is locked or unavailable. An index past the
        // end or missing data gives false.
        try {
            UnitDataTemplate.CourseData data = mUnitDataTemplate.data.courses.get(getNextCourseIndex());
            if (data.isLocked() || data.isUnAvailable()) {
                return true;
            }
        } catch (Exception e) {
            JlglLog.logError(TAG, e.toString());
            return false;
        }
        return false;
    }

    private boolean isCurrentNextItemCourseCompleted() {
        // Looks at the course right after the selected page, not at getNextCourseIndex. Past the
        // end, or with missing data, the result is false.
        try {
            UnitDataTemplate.CourseData data = mUnitDataTemplate.data.courses.get(getCurrentItem() + 1);
            if (data.isCompleted()) {
                return true;
            }
        } catch (Exception e) {
            JlglLog.logError(TAG, e.toString());
            return false;
        }
        return false;
    }

    private RecommendCourseDialog getContinueStudyDialog() {
        // Builds the dialog on first use from the recommendation's target and uuid, cancelable by
        // back and by an outside touch. If the template is missing, construction throws, null is
        // returned, and the next call tries again.
        try {
            if (mConinueStudyPop == null) {
                mConinueStudyPop = new RecommendCourseDialog(getActivity(), mRecommendCoursePopTemplete.data.target, mRecommendCoursePopTemplete.data.uuid);

                mConinueStudyPop.setCancelable(true);
                mConinueStudyPop.setCancelableAndOutsideTouch(true);
            }
            return mConinueStudyPop;
        } catch (Exception e) {
            JlglLog.logError(TAG, e.toString());
            return null;
        }
    }

    @Override
    public boolean isFromRoadMapUnit() {
        // Roadmap origin is decided only by the host: true inside MainActivity, false when
        // detached or hosted by any other activity.
        return isFromRoadMap();
    }

    private boolean isFromRoadMap() {
        if (getActivity() == null) return false;
        if (getActivity() instanceof MainActivity) {
            return true;
        }
        return false;
    }

    private void showShare() {
        // Queues the automatic report share one second later on the pager's handler.
        // ShareReportRunnable holds the fragment weakly and re-checks isAdded before it acts.
        mFakeVp.postDelayed(new ShareReportRunnable(this), 1000);
    }

    private void doDirectlyShareH5Report() {
        try {
            // Marks the next report as automatic and asks for a recommendation, so
            // showRecommendPop can have data when the report closes. Single units use the selected
            // course. Roadmap units use mCourseData, the course at the server's courseindex: its
            // weike page if it is interactive, the unit report if the whole unit is completed, and
            // the course report otherwise.
            mIsAutoCourseReport = true;
            mUnitPresenter.requestRecommendCourse();

            if ((mUnitDataTemplate != null && mUnitDataTemplate.data != null) && mUnitDataTemplate.data.isSingle()) {
                UnitDataTemplate.CourseData data = mUnitDataTemplate.data.courses.get(getCurrentItem());
                if(data.isInteractCourse()){
                    // 二课微课
                    if (data.weike != null && !TextUtils.isEmpty(data.weike.url)) {
                        doShareInteractLessonCourseReport(data.weike.url);
                    }
                }else{
                    doShareCourseReport();
                }

            } else if ((mUnitDataTemplate != null && mUnitDataTemplate.data != null)
                    && mUnitDataTemplate.data.isRoadMap()) {
                if (mCourseData.isInteractCourse()) {
                    // 二课微课
                    if (mCourseData.weike != null && !TextUtils.isEmpty(mCourseData.weike.url)) {
                        doShareInteractLessonCourseReport(mCourseData.weike.url);
                    }
                } else if (isUnitCompleted() && !mUnitDataTemplate.data.isSingle()) {
                    doShareUnitReport();
                } else {
                    doShareCourseReport();
                }
            }
        } catch (Exception e) {
            JlglLog.logInfo(TAG, e.getMessage());
        }

    }

    /**
     * 分享已经完成的二课微课课程的报告
     */
    private void doShareInteractLessonCourseReport(String thmUrl) {
        // Opens the given weike URL as a shareable report with request code 0, so onActivityResult
        // runs when it closes. The completion check and the share extras come from the selected
        // pager item, not from the course that supplied the URL.
        if (mUnitDataTemplate == null || mUnitDataTemplate.data == null) return;
        int index = mFakeVp.getCurrentItem();
        UnitDataTemplate.CourseData data = mUnitDataTemplate.data.courses.get(index);
        if (data.isCompleted()) {
            Intent intent = new Intent(getActivity(), InternalWebActivity.class);
            intent.putExtra("key_url", thmUrl);
            intent.putExtra("NEED_OUTER_BROWSER", false);
            intent.putExtra("SHARE_THUMB", data.thmb);
            intent.putExtra("SHARE_TTL", data.ttl);
            intent.putExtra("SHARE_DESC", "");
            intent.putExtra("SHARE_RID", data._id);
            intent.putExtra("SHOW_DEFALUT_BACK", false);

            if (data != null) {
                intent.putExtra("SHARE_TYPE", 5);
            } else {
                intent.putExtra("SHARE_TYPE", 7);
            }
            startActivityForResult(intent, 0);
            getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            Map<String, Object> attrused = new HashMap<String, Object>();
            attrused.put("ID", data._id);
            attrused.put("Category", data.cat);
            AmplitudeTracker.getInstance().logEventWithProperties("Lesson Report View", attrused);
        } else {
            SystemMsgService.showMessage("抱歉，课程还未完成！");
        }
    }

    private void reportUnitComplete() {
        // Logs the unit-complete event only when the indicator is on the last course inside
        // MainActivity.
        if (isLastSubCourseFragmetnOfUnit(mUnitDataTemplate)) {
            Map<String, Object> attrused = new HashMap<String, Object>();
            attrused.put("Unit ID", mUnitDataTemplate.data.unit);
            AmplitudeTracker.getInstance().logEventWithProperties("Unit Complete", attrused);
        }
    }

    private boolean isLastSubCourseFragmetnOfUnit(UnitDataTemplate unitTemplate) {
        // True only inside MainActivity with the indicator on the last course index; with 7
        // courses, mCurIndicatorIndex must be 6.
        if (getActivity() instanceof MainActivity) {
            return mCurIndicatorIndex == unitTemplate.data.courses.size() - 1;
        }
        return false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is used by every report launch in this fragment. On return inside
        // MainActivity the sub-content flag is cleared, and for non-interactive courses
        // DelayRunnable moves the pager on after 300 ms. resultCode and data are not examined.
        if (requestCode == 0 && getActivity() instanceof MainActivity) {
            mJumpInfoSubCourseContent = false;

            if (mCourseData != null && !mCourseData.isInteractCourse()) {
                mFakeVp.postDelayed(mDelayRunnable, 300L);
            }

        }

    }

    private void doShareCourseReport() {
        if(!isAdded()){
            return;
        }
        // Builds the report URL for the selected course, only once that course is completed.
        // Single units use the first course's weike URL when it is interactive, and the course
        // preview URL otherwise. Roadmap units use the unit preview URL when the indicator is on
        // the last course, and the course preview URL otherwise. The URL stays empty for a single
        // interactive course without a weike URL.
        if (mUnitDataTemplate != null && mUnitDataTemplate.data != null) {
            int index = mFakeVp.getCurrentItem();
            UnitDataTemplate.CourseData data = mUnitDataTemplate.data.courses.get(index);
            if (data.isCompleted()) {
                String userId = UserManager.getInstance().getUserId();
                String babyId = UserManager.getInstance().getCurrentBabyId();
                String url = "";

                if (mUnitDataTemplate.data.isSingle()) {
                    if(mUnitDataTemplate.data.hasCourse()){
                        UnitDataTemplate.CourseData courseData = mUnitDataTemplate.data.courses.get(0);
                        if (courseData.isInteractCourse()) {
                            if (courseData.hasWeiKe()) {
                                if (!TextUtils.isEmpty(courseData.weike.url)) {
                                    url = courseData.weike.url;
                                }
                            }
                        } else {
                            url = ShareUrlBuilder.buildCoursePreviewUrl(data._id, userId, babyId, true);
                        }
                    }

                } else {
                    url = isLastSubCourseFragmetnOfUnit(mUnitDataTemplate)
                            ?ShareUrlBuilder.buildUnitPreviewUrl( mUnitDataTemplate.data._id)
                            :ShareUrlBuilder.buildCoursePreviewUrl(data._id, userId, babyId, true);
                }

                Intent intent = new Intent(getActivity(), InternalWebActivity.class);
                intent.putExtra("key_url", url);
                intent.putExtra("NEED_OUTER_BROWSER", false);
                intent.putExtra("SHARE_THUMB", data.thmb);
                intent.putExtra("SHARE_TTL", data.ttl);
                intent.putExtra("SHARE_DESC", "");
                intent.putExtra("SHARE_RID", data._id);
                intent.putExtra("SHOW_DEFALUT_BACK", false);
                if (data != null) {
                    intent.putExtra("SHARE_TYPE", 5);
                } else {
                    intent.putExtra("SHARE_TYPE", 7);
                }
                startActivityForResult(intent, 0);
                getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                Map<String, Object> attrused = new HashMap<String, Object>();
                attrused.put("ID", data._id);
                attrused.put("Category", data.cat);
                AmplitudeTracker.getInstance().logEventWithProperties("Lesson Report View", attrused);
            } else {
                SystemMsgService.showMessage("抱歉，课程还未完成！");
            }
        }
    }


    private void doShareUnitReport() {
        // Launches the same report screen with request code 0 but always with the unit preview
        // URL. The completion check is still made against the selected course, and
        // SHOW_DEFALUT_BACK is not passed here.
        if (mUnitDataTemplate != null && mUnitDataTemplate.data != null) {
            int index = mFakeVp.getCurrentItem();
            UnitDataTemplate.CourseData data = mUnitDataTemplate.data.courses.get(index);
            if (data.isCompleted()) {
                String userId = UserManager.getInstance().getUserId();
                String babyId = UserManager.getInstance().getCurrentBabyId();
                String url = "";

               url = ShareUrlBuilder.buildUnitPreviewUrl( mUnitDataTemplate.data._id);

                Intent intent = new Intent(getActivity(), InternalWebActivity.class);
                intent.putExtra("key_url", url);
                intent.putExtra("NEED_OUTER_BROWSER", false);
                intent.putExtra("SHARE_THUMB", data.thmb);
                intent.putExtra("SHARE_TTL", data.ttl);
                intent.putExtra("SHARE_DESC", "");
                intent.putExtra("SHARE_RID", data._id);
                if (data != null) {
                    intent.putExtra("SHARE_TYPE", 5);
                } else {
                    intent.putExtra("SHARE_TYPE", 7);
                }
                startActivityForResult(intent, 0);
                getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                Map<String, Object> attrused = new HashMap<String, Object>();
                attrused.put("ID", data._id);
                attrused.put("Category", data.cat);
                AmplitudeTracker.getInstance().logEventWithProperties("Lesson Report View", attrused);
            } else {
                SystemMsgService.showMessage("抱歉，单元还未完成！");
            }
        }
    }


    private void handleUnLoginAndNoBabyThenShareCourseReport(boolean forceShare) {
        // The order matters: sign-in comes first, then baby onboarding, and only a logged-in user
        // with a baby reaches a share. Both callers set mCurClickId just before calling. Both
        // share branches read mCourseData, so a template must already have arrived.
        if (!UserManager.getInstance().isLoggedIn()) {
            if (mCurClickId == R.id.share_course_report) {
                SystemMsgService.showMessageResId(R.string.course_report_login_info);
                startActivity(SignInActivity.makeIntent(getActivity()));
            }
        } else if (!UserManager.getInstance().hasBaby()) {
            startActivity(OnBoardingIntentHelper.newBabyOnBoardIntent(getActivity()));
            getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        } else if (mUnitDataTemplate != null && mUnitDataTemplate.data != null && mUnitDataTemplate.data.isSingle()) {
            if (mCourseData.isInteractCourse()) {
                // 二课微课
                if (mCourseData.weike != null && !TextUtils.isEmpty(mCourseData.weike.url)) {
                    doShareInteractLessonCourseReport(mCourseData.weike.url);
                }
            } else {
                doShareCourseReport();
            }
        } else if ((mUnitDataTemplate != null && mUnitDataTemplate.data != null)
                && mUnitDataTemplate.data.isRoadMap()) {
            if (mCourseData.isInteractCourse()) {
                // 二课微课
                if (mCourseData.weike != null && !TextUtils.isEmpty(mCourseData.weike.url)) {
                    doShareInteractLessonCourseReport(mCourseData.weike.url);
                }
            } else if (isUnitCompleted() && !mUnitDataTemplate.data.isSingle()) {
                doShareUnitReport();
            } else {
                doShareCourseReport();
            }
        }
    }

    private void doShareCourseShare() {
        // Shares the course at the template's courseindex, not the selected page. The dialog opens
        // only when it is hidden or not yet added, and only when the thumbnail, the joined title
        // and the id are all non-empty. The title joins ttl and cttl, reading each null as empty.
        if (mUnitDataTemplate != null && mUnitDataTemplate.data != null) {
            FragmentManager manager = getFragmentManager();
            ShareDialogFragment dialog = ShareDialogFragment.findOrCreateFragment(manager);
            UnitDataTemplate.CourseData data = mUnitDataTemplate.data.courses.get(mUnitDataTemplate.data.courseindex);
            if (!dialog.isAdded() || dialog.isHidden()) {
                final String title = (data.ttl == null ? "" : data.ttl) + (data.cttl == null ? "" : data.cttl);
                if (!TextUtils.isEmpty(data.thmb) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(data._id)) {
                    dialog.setData(data.thmb, title, data.desc, data._id, 6);
                    dialog.setSource("lesson");
                    dialog.setClassData("","");
                    dialog.show(manager);
                    String courseId = data._id;
                    Map<String, Object> attrused = new HashMap<String, Object>();
                    attrused.put("ID", courseId);
                    AmplitudeTracker.getInstance().logEventWithProperties("Wei Lesson Share Dialog", attrused);
                }
            }
        }
    }

    static class ShareReportRunnable implements Runnable {
        /**
         * Held weakly so that a queued share does not keep a destroyed fragment alive.
         */
        WeakReference<UnitFragment> fragmentRef;

        public ShareReportRunnable(UnitFragment fragment) {
            fragmentRef = new WeakReference<UnitFragment>(fragment);
        }

        @Override
        public void run() {

            UnitFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAdded()) {
                return;
            }
            // Removes any still-queued post of this same runnable instance before the share
            // starts.
            fragmentRef.get().mFakeVp.removeCallbacks(this);
            fragment.doDirectlyShareH5Report();

        }
    }

    @Override
    public void refreshUnitDataSuccess() {
        // Presenter callback after a refresh. An interactive mCourseData with a weike URL gets the
        // automatic-report flag, a recommendation request and its weike report; other courses get
        // nothing here. mCourseData must be set.
        if (mCourseData.isInteractCourse()) {
            // 二课微课
            if (mCourseData.weike != null && !TextUtils.isEmpty(mCourseData.weike.url)) {
                mIsAutoCourseReport = true;
                mUnitPresenter.requestRecommendCourse();
                doShareInteractLessonCourseReport(mCourseData.weike.url);
            }

        }
    }

    @Override
    public void onRequestDataSuccess(UnitDataTemplate template) {
        // Applies a template in a fixed order: titles, the previous-template pointer, type
        // visibility, pager size and position, the course fragment, and last the finish snapshot.
        // On the first arrival the snapshot is built before switchCourse, so courses that are
        // already completed are not treated as newly completed. On later arrivals switchCourse
        // still sees the previous snapshot, and only afterwards is it rebuilt.
        if (template == null || template.data == null) {
            return;
        }
        if (!isAdded()) {
            return;
        }

        //update titles
        updateTitle(template);

        if (mUnitDataTemplate == null && template != null) {
            //init for first plot
            generateCourseState(template);
        }

        if (mUnitDataTemplate == null ) {
            // mLastUnitTemplete becomes the template being replaced, or the new one on the first
            // arrival.
            mLastUnitTemplete = template;
        } else {
            mLastUnitTemplete = mUnitDataTemplate;
        }

        mUnitDataTemplate = template;

        if (mUnitDataTemplate == null) {
            return;
        } else {
            JlglLog.logInfo(TAG, "onRequestDataSuccess.");
        }

        mCurServerIndex = template.data.courseindex;

        if (mUnitDataTemplate != null && mUnitDataTemplate.data != null && mUnitDataTemplate.data.typ != null) {
            updateVisibilityAccordingToType(mUnitDataTemplate.data.typ);
        }

        // The size is set before the position, because ViewPager clamps setCurrentItem to count
        // minus one. The indicator reads the same count.
        mFakeVPAdapter.updateData(mUnitDataTemplate.data.courses.size());
        mFakeVPAdapter.notifyDataSetChanged();

        // When the position changes, ViewPager calls onPageSelected synchronously here, and that
        // runs switchCourse with a transition. The explicit call below then runs it again without
        // one, and it is the only switch when the position stays the same.
        mFakeVp.setCurrentItem(mCurServerIndex, false);

        mCourseData = mUnitDataTemplate.data.courses.get(mCurServerIndex);
        switchCourse(mCurServerIndex,false);

        //generate state then
        generateCourseState(mUnitDataTemplate);

        // For non-weike courses, an empty status leaves the visibility set by updateTextAndBtn.
        // For weike courses, the weike's availability decides and can show the button that
        // updateTextAndBtn hid.
        if (!mCourseData.isWeiKe()) {
            if (!TextUtils.isEmpty(mCourseData.status)) {
                mShare.setVisibility(mCourseData.status.equalsIgnoreCase("locked") || mCourseData.status.equalsIgnoreCase("unavailable") ? View.GONE : View.VISIBLE);
            }
        } else {
            if (mCourseData != null && mCourseData.weike != null) {
                mShare.setVisibility(mCourseData.weike.isUnAvailable() ? View.GONE : View.VISIBLE);
            }
        }

        // Both checks act on the server's course: the paid-unlock dialog may open, and the
        // unlock-description dialog closes once that course is available.
        showWeiKeDialog(mCurServerIndex);

        checkWeChatUnBindDescDialog();

        isInflating.set(false);
    }

    private void checkWeChatUnBindDescDialog() {
        // update weChat Unbind desc dialog status
        if (mCourseData != null && mCourseData.isAvailable()) {
            dismissUnBindDescDialog();
        }
    }

    // record index
    @Override
    public void report(int index) {
        JlglLog.logDebug(TAG, "[report] [lesson view] index = %d, mUnitDataTemplate = %s", index, mUnitDataTemplate);
        // Lesson views are not logged until a template exists. The presenter receives the whole
        // template together with the index.
        if (mUnitDataTemplate != null) {
            mUnitPresenter.reportLessonViewAmplitude(mUnitDataTemplate, index);
        }
    }

    @Override
    public int getCurrentIndicatorIndex() {
        return mCurIndicatorIndex;
    }

    @Override
    public void onRequestDataFail(String reason) {
        // Clears isInflating; the reason string is not shown or logged.
        isInflating.set(false);
    }

    @Override
    public void onRecommendCourseSuccess(RecommendCoursePopTemplete templete) {
        // Only stored here. showRecommendPop and getContinueStudyDialog read it when a report
        // closes.
        mRecommendCoursePopTemplete = templete;
    }

    private void switchCourse(int index, boolean showTransition) {
        // Shows the course at index in a new CourseFragment. A course whose fresh status is
        // completed, but that was not completed in the previous snapshot, schedules the automatic
        // report share and logs lesson completion, as long as mCourseData is not interactive. Any
        // exception, such as an index outside the list, is logged and leaves the old child in
        // place.
        JlglLog.logDebug(TAG, "[switchCourse] index = %d", mCurServerIndex);

        try {
            UnitDataTemplate.CourseData data = mUnitDataTemplate.data.courses.get(index);

            updateTextAndBtn(data);
            //do report here, using finish state to check out whether need report
            boolean courseFinishState = data.status.equalsIgnoreCase("completed");
            // Read before generateCourseState runs for this arrival, so it reflects the data as it
            // was before the refresh.
            courseFinishedBeforeRefresh = getCourseFinishState(index);
            if (!mCourseData.isInteractCourse() && !courseFinishedBeforeRefresh && courseFinishState) {
                showShare();
                // 打开了Sub Course,返回后，会报这个明细
                mUnitPresenter.reportLessonCompleteAmplitude(mUnitDataTemplate);
            }

            // Without a transition (a data refresh) the new fragment resumes at the sub course the
            // old one last showed. With a transition (a day change) it starts at sub course 0.
            int mCurShowingIndex = 0;
            if (mCourseFragment != null && !showTransition) {
                mCurShowingIndex = mCourseFragment.getLastSubCourseIndex();
            }

            // True when a live CourseFragment's last sub course is not recorded as finished. For
            // example, snapshot subs {0: true, 1: false} with last index 1 give true; with last
            // index 0 they give false.
            if (mCourseFragment != null && mCourseFragment.isAdded()) {
                mJumpInfoSubCourseContent = !getSubCourseFinishState(index, mCurShowingIndex);
            } else {
                mJumpInfoSubCourseContent = false;
            }

            mCourseFragment = (CourseFragment) CourseFragment.instantiate(getActivity(), CourseFragment.FRAGMENT_TAG);
            mCourseFragment.setShareDialogListener(this);

            // The previous template must hold a course at the same index. The fragment receives
            // both the new and the previous data for that index.
            mCourseFragment.setCourseData(data, mCurShowingIndex, courseFinishState, mJumpInfoSubCourseContent, showTransition, mLastUnitTemplete.data.courses.get(index));

            addOrReplaceSubCourse();

        } catch (Exception e) {
            JlglLog.logErrorWithThrowable(TAG, "Exception occurred.", e);
        }
    }

    private boolean getCourseFinishState(int index) {
        // Returns false for an index with no snapshot entry.
        return mCourseFinishState.get(index) == null ? false : mCourseFinishState.get(index).completed;
    }

    private boolean getSubCourseFinishState(int parentIndex, int subIndex) {
        // A missing sub key yields null, whose unboxing throws; the catch turns that into false,
        // as does a missing course entry.
        CourseFinishState state = mCourseFinishState.get(parentIndex);

        if (state == null || state.subFinishStates == null) {
            return false;
        }
        try {
            return state.subFinishStates.get(subIndex).booleanValue();
        } catch (Exception e) {
            JlglLog.logVerbose(TAG, "getSubCourseFinishState error.", e);
            return false;
        }
    }

    private void generateCourseState(UnitDataTemplate template) {
        //generate state
        int size = template.data.coursecount;
        mCourseFinishState.clear();
        for (int i = 0; i < size; i++) {
            UnitDataTemplate.CourseData data = template.data.courses.get(i);
            if (data == null) {
                continue;
            }

            CourseFinishState state = new CourseFinishState();
            state.completed = "completed".equalsIgnoreCase(data.status);
            state.subFinishStates.clear();
            int subSize = data.subs.size();
            for (int j = 0; j < subSize; j++) {
                state.subFinishStates.put(j, data.subs.get(j).isCompleted());
            }
            mCourseFinishState.put(i, state);
        }
    }


    @Override
    public void shareComplete() {
        // Runs after a successful share in the weike or unit share dialogs, which both register
        // this fragment. Without a current baby id nothing happens. Otherwise the share button is
        // shown, and the weike status for the selected course is posted on the io scheduler. A
        // returned template reaches CourseFragment on the main thread, and onError does nothing.
        Log.i(TAG, "shareComplete");

        String currentBabyId = UserManager.getInstance().getCurrentBabyId();
        if (TextUtils.isEmpty(currentBabyId))
            return;
        mShare.setVisibility(View.VISIBLE);
        getSubscriptions().add(ApiClient.getInstance().getApiService().postWeiKeStatus(new WeiKeEntity(mUnitDataTemplate.data.courses.get(getCurrentItem())._id, currentBabyId))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UnitDataTemplate>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(UnitDataTemplate unitDataTemplate) {
                        handleTemplate(unitDataTemplate);
                    }

                    private void handleTemplate(UnitDataTemplate template) {
                        if (template != null) {
                            notifyData(template);
                        }
                    }
                }));
    }


    @Override
    public void shareCancel() {

    }

    @Override
    public void shareError() {

    }


    public int getCurrentItem() {
        // Returns 0 before the view exists.
        if (mFakeVp != null) {
            return mFakeVp.getCurrentItem();
        }
        return 0;
    }

    public boolean isUnitCompleted() {
        // True only on the last day, and only when the last sub of the last course is completed.
        // Empty subs or missing data give false through the catch.
        try {
            if (isOnLastDay()) {
                int last = mUnitDataTemplate.data.courses.size() - 1;
                ArrayList<UnitDataTemplate.SubData> subs = mUnitDataTemplate.data.courses.get(last).subs;
                return subs.get(subs.size() - 1).isCompleted();
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
            return false;
        }

    }

    public void notifyData(UnitDataTemplate data) {
        // mCourseFragment must exist; it takes the template as it is.
        mCourseFragment.updateData(data);
    }

    /**
     * 显示二课微课分享付费解锁弹框
     */
    private void showDialogFragment() {
        // Configures the weike share dialog from the selected course and then logs it. Only
        // IllegalStateException, which showing after state has been saved can raise, is caught and
        // reported.
        try {
            UnitDataTemplate.CourseData course = mUnitDataTemplate.data.courses.get(getCurrentItem());
            UnitDataTemplate.WeiKe weike = course.weike;
            WeiKeShareFragment dialog = (WeiKeShareFragment) WeiKeShareFragment.findOrCreateFragment(getFragmentManager())
                    .setData(weike.icon, weike.ttl, course.desc, course._id, 10, "", "",
                            false, 0, "0",
                            null,
                            R.drawable.round_corner_fb8295_bg,
                            getString(R.string.weike_title),
                            getString(R.string.weike_content),
                            0.65f);
            dialog.setTopIconRes(R.drawable.img_pop_unlock);
            dialog.setDirectShareUrl(weike.url);
            dialog.setSource("wei lesson");
            dialog.setImageUrl("");
            dialog.setShareSuccessListener(this);
            dialog.show(getFragmentManager());

            reportWeiShareDialog();
        } catch (IllegalStateException e) {
            JlglLog.logErrorWithThrowable(TAG, "", e);
            CrashReporter.logException(e);
        }
    }

    private void reportWeiShareDialog() {
        Map<String, Object> param = new HashMap<>();
        // Logs with the id of mCourseData, the course at the server's courseindex.
        param.put("ID", mCourseData._id);
        AmplitudeTracker.getInstance().logEventWithProperties("Wei Lesson Share Dialog", param);
    }

    @Override
    public void showCourseShareDialog() {
        showDialogFragment();
    }

    @Override
    public void showWetChatBindPop() {
        showWeChatBindDialog();
    }

    @Override
    public void showWetChatUnBindDescPop(boolean refresh, boolean isUnlock) {
        // A refresh-driven request always shows the dialog. Other requests are ignored once
        // unlockWeChatCourse has refreshed.
        if (refresh) {
            showUnBindDescPopDialog(isUnlock);
        } else {
            if (!hasRefresh) {
                showUnBindDescPopDialog(isUnlock);
            }
        }
    }

    @Override
    public void disMissWeChatBindPop() {
        dismissWeChatBindDialog();
    }

    @Override
    public void disMissUnBindWetChatDescPop() {
        dismissUnBindDescDialog();
    }

    /**
     * showUnitShareDialog
     */
    @Override
    public void showUnitShareDialog() {

        // Logs the dialog view before building it. The dialog takes the unit icon and joined
        // title, and an IllegalStateException from showing it is caught and reported.
        mUnitPresenter.reportUnitShareDialogAmplitude(unitId);
        try {
            UnitShareFragment dialog = (UnitShareFragment) UnitShareFragment.findOrCreateFragment(getFragmentManager())
                    .setData(getShareIconUrl(), getShareTitle(), "", "", 12, "", "",
                            false, 0, unitId,
                            null,
                            R.drawable.round_corner_fb8295_bg,
                            getString(R.string.do_good),
                            getString(R.string.complete_course_txt),
                            0.65f);
            dialog.setTopIconRes(R.drawable.img_pop_unlock);
            dialog.setSource("Unit Unlock");
            dialog.setShareSuccessListener(this);
            dialog.show(getFragmentManager());
        } catch (IllegalStateException e) {
            JlglLog.logErrorWithThrowable(TAG, "", e);
            CrashReporter.logException(e);
        }
    }

    private String getShareIconUrl() {
        // Appends ".png" to the icon field; an icon value ending in /unit1 gives /unit1.png.
        return mUnitDataTemplate.data.icon + ".png";
    }

    private String getShareTitle() {
        // Joins title and ctitle with no separator, unlike the space used in updateTitle.
        return mUnitDataTemplate.data.title + mUnitDataTemplate.data.ctitle;
    }

    @Override
    public void sendCourseReportSuccess() {
        // Only single units whose mCourseData has subs log completion for their first sub and for
        // the lesson. Every unit is then refreshed with autoUnlock true.
        if (mCourseData != null) {
            if (mCourseData.hasSub()) {
                if (mUnitDataTemplate.data.isSingle()) {
                    UnitDataTemplate.SubData subData = mCourseData.subs.get(0);
                    sendReport(subData._id, 0, subData.typ);
                    mUnitPresenter.reportLessonCompleteAmplitude(mUnitDataTemplate);
                }
            }
        }
        refreshUnitDataAfterCourseReport(true);
    }


    public void refreshUnitData(){
        // Repeats the initial request with the same parameters.
        if (mUnitPresenter != null) {
            mUnitPresenter.requestUnitData(bid, unitId, courseId, unlock);
        }
    }

    public void refreshUnitDataAfterCourseReport(boolean autoUnlock){
        if (mUnitPresenter != null) {
            // Unlike refreshUnitUnlockSuccess, this is anchored on the courseId taken from the
            // arguments, not on the selected course.
            mUnitPresenter.refreshUnitData(bid, unitId, courseId, unlock, autoUnlock, false, false);
        }
    }

    private void fetchCourseInfoAndReport(UnitDataTemplate.CourseData data, String subId, int courseIndex) {
        // Logs the first sub whose id equals subId, together with its position. A null subId logs
        // nothing.
        for (int i = 0; i < data.subs.size(); i++) {
            if (subId != null && data.subs.get(i) != null && subId.equals(data.subs.get(i)._id)) {
                sendReport(subId, i, data.subs.get(i).typ);
                break;
            }
        }
    }

    private void sendReport(String subId, int subOrder, String typ) {
        Map<String, Object> param = new HashMap<>();
        param.put("ID", subId);
        param.put("Type", typ);
        // Lesson Type carries a boolean: whether the host is MainActivity.
        param.put("Lesson Type", isFromRoadMap());
        AmplitudeTracker.getInstance().logEventWithProperties("Sub Lesson Complete", param);
    }


    /**
     * Snapshot of one course taken on the previous data arrival: its own completion and each sub's
     * completion, keyed by position.
     */
    static class CourseFinishState {

        boolean completed;
        /**
         * 子课程完成状态，按子课程序号保存
         */
        SparseArray<Boolean> subFinishStates = new SparseArray<>();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The index is recorded first, so report and switchCourse both use it. This also fires
        // from the programmatic setCurrentItem calls in onRequestDataSuccess and DelayRunnable. A
        // lesson view is logged unless a bus template is being applied, and the course then
        // switches with a transition.
        mCurIndicatorIndex = position;
        if (!isInflating.get()) {
            report(mCurIndicatorIndex);
        }
        switchCourse(mCurIndicatorIndex, true);
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Supplies only a count and day labels: index 0 is labelled "Day 1". The size must be set
     * through updateData before notifyDataSetChanged. getCnt returns the total whatever page index
     * it is given.
     */
    public static class FakeVPAdapter extends PagerAdapter implements IndicatorAdapter {

        private WeakReference<Context> mContextRef;
        private int mSize;

        private static final String PREFIX_STR = "Day ";

        public FakeVPAdapter(Context context) {
            // The context is held weakly, so the adapter does not keep the activity alive.
            mContextRef = new WeakReference<Context>(context);
        }

        public void updateData(int size) {
            this.mSize = size;
        }

        @Override
        public int getCount() {
            return mSize;
        }


        @Override
        public String getResStr(int index) {
            return PREFIX_STR + (index + 1);
        }

        @Override
        public int getCnt(int pageIndex) {
            return mSize;
        }

        @Override
        public int getIconResId(int index) {
            return 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getResStr(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a TextView showing its position. It fills the pager and is returned as
            // the page key, which isViewFromObject compares by identity.
            TextView textView = new TextView(mContextRef.get());
            textView.setTextColor(Color.parseColor("#00ff00"));
            textView.setTextSize(30);
            textView.setText(position + "");
            container.addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return textView;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Null arguments are ignored; otherwise the page view itself is removed.
            if (container == null || object == null) {
                return;
            }
            container.removeView((View) object);
        }

    }

    /**
     * WeChat bind stuff
     */
    @Override
    public void onBtnClick() {
        // Click on the bind dialog, which has this fragment as its listener. Without WeChat
        // installed a message is shown; otherwise LoginActivity opens with login type 4097 and the
        // bind source.
        if (!AppInstallChecker.getInstance().isWeChatInstalled()) {
            SystemMsgService.showMessage("抱歉，您的设备没有安装微信哦");
            return;
        }
        bindWechatNow(4097);
    }


    public void showWeChatBindDialog() {
        // Logged on every show. The dialog is built once and then reused.
        reportWeiXinConnectedDialog();
        if (mBindWeChatPopDialog == null) {
            mBindWeChatPopDialog = new ConfigurableStandPopDialog(getActivity());
            mBindWeChatPopDialog.setImageResource(R.drawable.popimg_weixin_unlock);
            mBindWeChatPopDialog.setContent(getString(R.string.unlock_course_tips));
            mBindWeChatPopDialog.setShareText("绑定微信");
            mBindWeChatPopDialog.setCancelableAndOutside(true);
            mBindWeChatPopDialog.setListener(this);
        }

        mBindWeChatPopDialog.show();
    }

    private void reportWeiXinConnectedDialog() {
        if (mCourseData == null) {
            return;
        }


        Map<String, Object> attrused = new HashMap<String, Object>();
        attrused.put("ID", mCourseData._id);
        AmplitudeTracker.getInstance().logEventWithProperties("Wei Xin Connected Dialog", attrused);
    }

    /**
     *  remove Dialog stuff
     */

    public void dismissWeChatBindDialog() {
        if (mBindWeChatPopDialog != null) {
            mBindWeChatPopDialog.dismiss();
        }
    }

    public void dismissUnBindDescDialog() {
        if (mUnBindDescPopDialog != null) {
            mUnBindDescPopDialog.dismiss();
        }
    }

    public void showUnBindDescPopDialog(boolean isUnlock) {
        // Logged on every show. The dialog, its listener and its course data are set only on first
        // creation. Later calls show it with the course selected at that time and the first
        // isUnlock value.
        reportUbBindDescDialogAmplitude();
        if (mUnBindDescPopDialog == null) {
            mUnBindDescPopDialog = WxUnlockDlg.findOrCreateFragment(getFragmentManager());
            mUnBindDescPopDialog.setOnActionListener(new WxUnlockDlg.OnActionListener() {
                @Override
                public void onComplete() {
                    unlockWeChatCourse(true);
                }

                @Override
                public void onCancel() {
                    unlockWeChatCourse(false);
                }
            });

            UnitDataTemplate.CourseData data = mUnitDataTemplate.data.courses.get(getCurrentItem());

            mUnBindDescPopDialog.setData(data, isUnlock);
        }
        mUnBindDescPopDialog.show(getFragmentManager());
    }

    private void reportUbBindDescDialogAmplitude() {
        if (mCourseData == null) {
            return;
        }
        Map<String, Object> attrused = new HashMap<String, Object>();
        attrused.put("ID", mCourseData._id);
        AmplitudeTracker.getInstance().logEventWithProperties("Lesson Unlock Instruction Dialog", attrused);
    }

    private void bindWechatNow(int loginType) {
        // Started through the activity with no request code, so no result comes back to this
        // fragment.
        Intent intent = new Intent(getActivity(), LoginActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt("login_type", loginType);
        bundle.putString("source", "bind_weichat");
        intent.putExtras(bundle);

        getActivity().startActivity(intent);
    }
}
