/*
 * Plays an interactive lesson: a video on a SurfaceView, with tap, drag or speak exercise views
 * laid over it in a mask container. The presenter drives playback and calls back through the
 * InteractView and InteractListener methods here to show widgets, record scores, show transitions
 * and signal the lesson's end. A Handler adds and removes mask views, animates the speaking score
 * and hides the playback controls after a delay. At the end of the lesson one of two paths runs,
 * chosen by the launch type. The normal path loads unit data through CourseProgressReporter. The
 * phonics path sends progress through SendLessonProgressManager. Each path then shows a finish
 * animation and optional reward dialogs before the activity releases the surface and player and
 * finishes.
 */
package com.alvetro.niuwa.module.interact.course;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpActivity;
import com.alvetro.niuwa.common.dialog.ProgressDialog;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DensityUtils;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.config.AppConfig;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.util.xutils.util.CourseProgressReporter;
import com.alvetro.niuwa.common.widget.StandardExitDialog;
import com.alvetro.niuwa.logic.analytics.SubLessonReporter;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.http.entity.DragWidget;
import com.alvetro.niuwa.logic.network.http.entity.InteractWidgetBase;
import com.alvetro.niuwa.logic.network.http.entity.SpeakWidget;
import com.alvetro.niuwa.logic.network.http.entity.TapWidget;
import com.alvetro.niuwa.logic.network.json.CourseProgressTemplate;
import com.alvetro.niuwa.logic.network.json.LessonProgressTemplate;
import com.alvetro.niuwa.logic.network.json.Lessons;
import com.alvetro.niuwa.logic.network.json.ProgressTemplete;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.EventMessage;
import com.alvetro.niuwa.module.NewRoadMap.SendLessonProgressManager;
import com.alvetro.niuwa.module.game.CurrencyRewardDialog;
import com.alvetro.niuwa.module.game.GameExitFragment;
import com.alvetro.niuwa.module.game.GuavatarRewardDialog;
import com.alvetro.niuwa.module.interact.course.presenter.InteractLessonPresenter;
import com.alvetro.niuwa.module.interact.course.view.InteractView;
import com.alvetro.niuwa.module.interact.course.viewwidget.InteractLessonTypeEnum;
import com.alvetro.niuwa.module.interact.course.viewwidget.InteractListener;
import com.alvetro.niuwa.module.interact.course.viewwidget.base.InterBaseView;
import com.alvetro.niuwa.module.interact.course.viewwidget.drag.DragItemGenerator;
import com.alvetro.niuwa.module.interact.course.viewwidget.drag.InterDragView;
import com.alvetro.niuwa.module.interact.course.viewwidget.loading.UnzipFileInterface;
import com.alvetro.niuwa.module.interact.course.viewwidget.speak.InterSpeakView;
import com.alvetro.niuwa.module.interact.course.viewwidget.tap.InterTapView;
import com.alvetro.niuwa.module.mainentrance.MainActivity;
import com.alvetro.niuwa.module.mcphonics.detail.Model.McPcSubTaskTicket;
import com.alvetro.niuwa.module.test.ui.entrancetest.EntranceTestTemplate;
import com.alvetro.niuwa.module.unit.fragment.CourseFinishAnimDlg;
import com.alvetro.niuwa.receivers.SendCourseReportReceiver;
import com.alvetro.niuwa.services.SystemMsgService;
import com.alvetro.niuwa.watchers.ScreenStateWatcher;
import com.alvetro.progressbar.vertical.VerticalProgressBar;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.lang.ref.WeakReference;

public class InteractLessonActivity extends BaseMvpActivity<InteractLessonPresenter, InteractView>
        implements SurfaceHolder.Callback2, View.OnClickListener, CourseProgressReporter.ProgressCallback, 
        SendLessonProgressManager.CallBack, GameExitFragment.CallBack, 
        InteractView, InteractListener, UnzipFileInterface, ScreenStateWatcher.ScreenStateListener {
    /**
     * Log tag used by every JlglLog call in this class.
     */
    private static final String TAG = InteractLessonActivity.class.getSimpleName();

    /**
     * Intent extra keys written by makeIntentForWholeLesson and read back in onCreate; the two
     * places must use the same keys.
     */
    private static final String ARG_FOLDER_NAME = "folder_name";
    private static final String ARG_SUB_COURSE_ID = "sub_course_id";

    /**
     * Handler "what" codes, dispatched in InteractLessonHandler.handleMessage.
     */
    private static final int MSG_ADD_MASK_VIEW = 0x1000;
    private static final int MSG_REMOVE_MASK_VIEW = 0x1001;
    private static final int MSG_UPDATE_SCORE_PROGRESS = 0x1002;
    private static final int MSG_SHOW_ACTION_BACK_BTN = 0x1003;
    private static final int MSG_HIDE_ACTION_BACK_BTN = 0x1004;
    private static final int MSG_EXIT_INTERACT_LESSON = 0x1005;

    /**
     * Bundle keys for onSaveInstanceState and onRestoreInstanceState; PARAM_COURSE_ID also serves
     * as the intent extra key for the course id.
     */
    private static final String PARAM_FOLDER_NAME = "FOLDER_NAME";
    private static final String PARAM_SCORE_NUM = "SCORE_NUM";
    private static final String PARAM_CURRENT_WIDGET = "CURRENT_WIDGET";
    private static final String PARAM_COURSE_ID = "COURSE_ID";
    private static final String PARAM_SUB_COURSE_ID = "SUB_COURSE_ID";
    private static final String PARAM_REPORT_TEMPLATE = "REPORT_TEMPLATE";

    /**
     * Size the video surface was fitted to by requestSurfaceLayout. Both values are static, so
     * they are shared by all instances and stay 0 until the first layout pass; the drag widget
     * lays out its items from them.
     */
    private static int sVideoW;
    private static int sVideoH;
    
    /**
     * Last value passed to onWindowFocusChanged, returned by hasFocus().
     */
    private boolean hasFocus;
    View mProgress;
    FrameLayout mMaskContainer;
    SurfaceView mSurfaceView;

    private FrameLayout mActionContainer;
    private ImageView mActionBack;
    private ImageView mActionPlay;

    private String mFolderName;
    private String mCourseId;
    private String mSubCourseId;

    /**
     * Score of the latest speak answer, with -1 stored as 0; it decides which score view
     * showScoreView adds.
     */
    private int mScoreNum;
    /**
     * Widget most recently passed to showInteractView; its id goes into exit reports and the sub
     * task ticket.
     */
    private InteractWidgetBase mCurWidget;
    /**
     * Exercise view now in the mask container; sound release, timeout progress and record toggling
     * are forwarded to it.
     */
    private InterBaseView mInterBaseView;

    private String mActionScriptId;

    /**
     * Set after a speak view is inflated; while set, further speak widgets are skipped until
     * resetShowSpeakFlag clears it.
     */
    private boolean mHasShowSpeak;
    /**
     * Cleared in removeMaskAllView, set in showScoreView, so a score view is added at most once
     * per mask cycle.
     */
    private boolean isScoreViewShowing = false;
    private StandardExitDialog standardExitFragment;
    private GameExitFragment mGameExitFragment;
    private CourseProgressReporter mReporter;
    private ClickManager clickManager = new ClickManager();
    // results of interact widgets in one interact section
    private int mSectionCount = 0;

    private ScreenStateWatcher mScreenStateWatcher;
    private GuavatarRewardDialog grd;

    private View mScoreView;
    private TextView score;
    private View topBox;
    private VerticalProgressBar progressBar;

    private McPcSubTaskTicket mcPcSubTaskTicket;

    //进行不同功能的判断的参数标识,进入为normal，测试为 mc / phonics
    private int mType;

    /**
     * Pairs a view with its layout params so both fit in Message.obj for MSG_ADD_MASK_VIEW.
     */
    static class MaskViewHolder {
        public View view;
        public FrameLayout.LayoutParams params;
        public MaskViewHolder(View view, FrameLayout.LayoutParams params) {
            this.view = view;
            this.params = params;
        }
    }

    /**
     * Holds the activity through a WeakReference, so delayed messages still queued do not keep a
     * finished activity alive; messages that arrive after the activity is collected are dropped.
     */
    static class InteractLessonHandler extends Handler {
        private WeakReference<InteractLessonActivity> activityRef;
        public InteractLessonHandler(InteractLessonActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if(activityRef == null || activityRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case MSG_ADD_MASK_VIEW:
                    // The container holds at most one overlay: any previous view is removed before
                    // the new one is added.
                    if(activityRef.get().mMaskContainer.getChildCount() > 0) {
                        activityRef.get().mMaskContainer.removeAllViews();
                    }
                    MaskViewHolder maskViewHolder = (MaskViewHolder) msg.obj;
                    activityRef.get().mMaskContainer.addView(maskViewHolder.view, maskViewHolder.params);
                    break;
                case MSG_REMOVE_MASK_VIEW:
                    if(activityRef.get().mMaskContainer.getChildCount() > 0) {
                        activityRef.get().mMaskContainer.removeAllViews();
                    }
                    break;
                case MSG_UPDATE_SCORE_PROGRESS:
                    // Refreshes the score text and box, then posts itself again 20 ms later; the
                    // loop runs until onAnimationEnd removes the pending message.
                    activityRef.get().updateTextAndUpdateProgress();
                    sendEmptyMessageDelayed(MSG_UPDATE_SCORE_PROGRESS, 20);
                    break;
                case MSG_SHOW_ACTION_BACK_BTN:
                    if(activityRef.get().mActionContainer != null) {
                        activityRef.get().mActionContainer.setVisibility(View.VISIBLE);
                        // Each show restarts the hide timer, so the controls stay visible for 3 s
                        // after the latest tap.
                        if (hasMessages(MSG_HIDE_ACTION_BACK_BTN)) {
                            removeMessages(MSG_HIDE_ACTION_BACK_BTN);
                        }
                        sendEmptyMessageDelayed(MSG_HIDE_ACTION_BACK_BTN, 3000);
                    }
                    break;
                case MSG_HIDE_ACTION_BACK_BTN:
                    if(activityRef.get().mActionContainer != null) {
                        activityRef.get().mActionContainer.setVisibility(View.GONE);
                    }
                    break;
                case MSG_EXIT_INTERACT_LESSON:
                    activityRef.get().onExitInteractLesson((UnitDataTemplate) msg.obj);

                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Created in onCreate after the folder name check; every deferred UI change in this class is
     * posted through it.
     */
    private InteractLessonHandler mCustomHandler;
    /**
     * Loading dialog, fetched in the first global layout callback; dismissDialog closes it once
     * the presenter reports that loading is done.
     */
    ProgressDialog dialog;

    /**
     * Builds the launch intent. The ticket is put as a serializable extra and cast back with
     * getSerializableExtra in onCreate; type picks the end of lesson path in onEndOfLesson.
     */
    public static Intent makeIntentForWholeLesson(Context context,
                                                  String folderName,
                                                  String courseId,
                                                  String subCourseId,
                                                  String actionScriptId,
                                                  int type,
                                                  McPcSubTaskTicket mcPcSubTaskTicket){
        Intent intent = new Intent();
        intent.setClass(context, InteractLessonActivity.class);
        intent.putExtra(ARG_FOLDER_NAME, folderName);
        intent.putExtra(PARAM_COURSE_ID, courseId);
        intent.putExtra("ACTION_SCRIPT_ID", actionScriptId);
        intent.putExtra(ARG_SUB_COURSE_ID, subCourseId);
        intent.putExtra("type", type);
        intent.putExtra("mc_pc_sub_task_ticket", mcPcSubTaskTicket);
        return intent;
    }

    @Override
    protected InteractLessonPresenter createPresenter() {
        return new InteractLessonPresenter();
    }

    public static int getVideoW() {
        return sVideoW;
    }

    public static int getVideoH() {
        return sVideoH;
    }

    private void addScreenStateWatcher(){
        mScreenStateWatcher = new ScreenStateWatcher(this);
        this.mScreenStateWatcher.setScreenListener(this);
        this.mScreenStateWatcher.startWatch();
    }

    private void stopScreenStateWatcher(){        
        if(mScreenStateWatcher != null){
            mScreenStateWatcher.stopWatch();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            mFolderName = intent.getStringExtra(ARG_FOLDER_NAME);
            mCourseId = intent.getStringExtra(PARAM_COURSE_ID);
            mSubCourseId = intent.getStringExtra(ARG_SUB_COURSE_ID);
            mActionScriptId = intent.getStringExtra("ACTION_SCRIPT_ID");
            mType = intent.getIntExtra("type", InteractLessonTypeEnum.NORMAL.code);
            mcPcSubTaskTicket = (McPcSubTaskTicket) intent.getSerializableExtra("mc_pc_sub_task_ticket");
            // The reporter is created only when an intent exists; later calls guard against it
            // being null.
            mReporter = new CourseProgressReporter(this, mCourseId, mSubCourseId, getPresenter().getSubscriptions());
            mReporter.setCallback(this);
        }
        // The folder name locates the lesson's files, so without one the activity shows a message
        // and finishes before any view or handler is set up.
        if (TextUtils.isEmpty(mFolderName)) {
            SystemMsgService.showMessage("Empty folder. Fail to start.");
            finish();
            return;
        }
        // Reset to true in releaseResAndExit, so the flag stays false only while this lesson is
        // open.
        MainActivity.S_IS_SUB_COURSE_VISIBLE = false;
        mCustomHandler = new InteractLessonHandler(this);

        // set folder name
        getPresenter().setFolderName(mFolderName);

        getPresenter().setReplay(true);

        setContentView(R.layout.activity_interact);

        initView();

        // Requesting the lesson content waits until the surface has its first layout. The listener
        // removes itself, so the request and the loading dialog happen once; the removal method
        // has a different name before and after Jelly Bean.
        mSurfaceView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                dialog = ProgressDialog.getInstance(getSupportFragmentManager());
                getPresenter().requestLessonContent(mActionScriptId);
                showDialog();
                if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mSurfaceView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mSurfaceView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
        // Fullscreen is entered here and again on every regained focus, because dialogs and system
        // UI can clear the immersive flags.
        toggleOnFullScreen();

        reportSubLessonViewSuccess();
    }

    private void reportSubLessonViewSuccess() {
        SubLessonReporter subLessonReporter = new SubLessonReporter();
        subLessonReporter.reportSubLessonView(mcPcSubTaskTicket);
    }

    /**
     * Skips the show when the dialog fragment is already added, so repeated calls do not add it
     * twice.
     */
    private void showDialog() {
        if (dialog != null && !dialog.isAdded()) {
            dialog.showIfNotShown(getSupportFragmentManager());
        }
    }

    private void dismissDialog() {
        // the lesson may arrive before the dialog's add has run: run it first, so the dialog is dismissed
        getSupportFragmentManager().executePendingTransactions();
        if (dialog != null && dialog.isAdded()) {
            try {
                // dismissAllowingStateLoss lets this run after onSaveInstanceState; any exception
                // is swallowed so a late dismiss cannot crash the lesson.
                dialog.dismissAllowingStateLoss();
            } catch (Exception e){
                // ignored
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        JlglLog.logDebug(TAG, "[onWindowFocusChanged] hasFocus = %b", hasFocus);
        this.hasFocus = hasFocus;
        // Playback counts as foreground only with focus and no exit dialog on screen; every other
        // case, including focus kept behind that dialog, moves the presenter to background.
        if(hasFocus && !isExitDialogShowing()) {
            getPresenter().setAsForeGround();
            toggleOnFullScreen();
        } else {
            getPresenter().setAsBackGround();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen is kept awake only between onResume and onPause.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        JlglLog.logWarn(TAG, "[onSaveInstanceState]");
        // Saves the ids, score, current widget and the reporter's progress template, so recorded
        // answers survive the activity being recreated; the presenter saves its own state after
        // this.
        if(outState != null){
            outState.putString(PARAM_FOLDER_NAME, mFolderName);
            outState.putInt(PARAM_SCORE_NUM, mScoreNum);
            outState.putSerializable(PARAM_CURRENT_WIDGET, mCurWidget);
            outState.putString(PARAM_COURSE_ID, mCourseId);
            outState.putString(PARAM_SUB_COURSE_ID, mSubCourseId);
            outState.putSerializable(PARAM_REPORT_TEMPLATE, mReporter.getProgressTemplate());
        }
        getPresenter().onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        JlglLog.logWarn(TAG, "[onRestoreInstanceState]");
        if(savedInstanceState != null) {
            mFolderName = savedInstanceState.getString(PARAM_FOLDER_NAME);
            mScoreNum = savedInstanceState.getInt(PARAM_SCORE_NUM);
            mCurWidget = (InteractWidgetBase) savedInstanceState.getSerializable(PARAM_CURRENT_WIDGET);
            mCourseId = savedInstanceState.getString(PARAM_COURSE_ID);
            mSubCourseId = savedInstanceState.getString(PARAM_SUB_COURSE_ID);
            // The reporter exists only if onCreate found an intent, so the saved template is
            // restored only in that case.
            if(mReporter != null){
                mReporter.setProgressTemplate(
                        (CourseProgressTemplate) savedInstanceState.getSerializable(PARAM_REPORT_TEMPLATE));
            }
        }
        getPresenter().onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Adds the fullscreen flag and immersive system UI flags; toggleOffFullScreen undoes both.
     */
    private void toggleOnFullScreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DeviceUtil.setImmersiveFlags(this);
    }

    private void toggleOffFullScreen() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DeviceUtil.showSystemUi(this);
    }

    /**
     * Binds the controls and the surface. The control container starts hidden and a tap on the
     * surface toggles it, handled in onClick. The surface holder callback set here drives
     * surfaceCreated and surfaceDestroyed.
     */
    private void initView() {
        mActionContainer = (FrameLayout) findViewById(R.id.action_container);
        mActionBack = (ImageView) findViewById(R.id.action_back);
        mActionPlay = (ImageView) findViewById(R.id.action_play);
        mActionContainer.setVisibility(View.GONE);
        mActionBack.setOnClickListener(this);
        mActionPlay.setOnClickListener(this);

        // Debug mode for test
        findViewById(R.id.action_debug_next).setVisibility(AppConfig.debugMenuEnabled
                ? View.VISIBLE : View.GONE);
        findViewById(R.id.action_debug_next).setOnClickListener(this);

        mSurfaceView = (SurfaceView) this.findViewById(R.id.surface);
        findViewById(R.id.surface).setOnClickListener(this);
        mSurfaceView.getHolder().addCallback(this);

        mProgress = this.findViewById(R.id.progress_bar);
        mProgress.setVisibility(View.GONE);
        mMaskContainer = (FrameLayout) this.findViewById(R.id.mask_container);
    }

    /**
     * Frees the sound resources of the current exercise view; each view type has its own release
     * method. Called before a new widget replaces the view and in onDestroy.
     */
    private void releaseSoundPlayerRes() {
        if (mInterBaseView != null &&
                mInterBaseView instanceof InterDragView) {
            ((InterDragView) mInterBaseView).releaseMediaPlay();
        }

        if (mInterBaseView != null
                && mInterBaseView instanceof InterTapView) {
            ((InterTapView) mInterBaseView).releaseSoundRes();
        }
        if (mInterBaseView != null
                && mInterBaseView instanceof InterSpeakView) {
            ((InterSpeakView) mInterBaseView).releaseSoundRes();
        }
    }

    /**
     * True only while a StandardExitDialog is set and its dialog is on screen.
     */
    private boolean isExitDialogShowing() {
        return standardExitFragment != null && standardExitFragment.getDialog() != null && standardExitFragment.getDialog().isShowing();
    }

    @Override
    public void onBackPressed() {
        // Ignores fast repeated presses and presses while finishing. findOrCreateFragment reuses
        // an existing exit fragment, and show runs only when it is not already showing.
        if(clickManager.isFastDoubleClick() || isFinishing()) return;

        mGameExitFragment = GameExitFragment.findOrCreateFragment(getSupportFragmentManager());
        mGameExitFragment.setCallBack(this);
        if(!mGameExitFragment.isShowing()){
            mGameExitFragment.show(getSupportFragmentManager());
        }
    }

    /**
     * Sends the exit event with the last widget id (null if none was shown) and the number of
     * section results gained so far.
     */
    public void reportSubLessonExit() {
        SubLessonReporter subLessonReporter = new SubLessonReporter();
        subLessonReporter.reportSubLessonExit(mcPcSubTaskTicket, null, null, mCurWidget == null? null : mCurWidget.id,
                String.valueOf(mSectionCount), null, null);
    }

    @Override
    public void releaseResAndExit() {
        // Removing the holder callback means surfaceDestroyed no longer runs for this holder, so
        // the presenter's media player is released here before finish.
        MainActivity.S_IS_SUB_COURSE_VISIBLE = true;
        if (mSurfaceView != null) {
            mSurfaceView.getHolder().removeCallback(this);
            mSurfaceView.getHolder().getSurface().release();
        }
        if (getPresenter() != null) {
            getPresenter().releaseMediaPlayer();
        }
        finish();
    }


    @Override
    public void onPrepareAdjustVideoSize(int videoW, int videoH) {
        requestSurfaceLayout(videoW, videoH);
    }

    /**
     * Fits the video into the decor size while keeping its aspect ratio. With a 1920x1080 decor
     * and a 4:3 video, videoRatio 1.333 is below 1.777, so height 1080 and width 1440. With a 2:1
     * video, height 1920/2 = 960 and width 1920. The results go into the static size and onto both
     * the surface and the mask container, so overlays line up with the video.
     */
    private void requestSurfaceLayout(int videoW, int videoH) {
        int screenW;
        int screenH;
        screenW = DeviceUtil.getDecorWidth(this);
        screenH = DeviceUtil.getDecorHeight(this);
        JlglLog.logVerbose(TAG, "[requestSurfaceLayout] screenWidth, screenHeight = %d, %d", screenW, screenH);
        float standardRatio = (float) screenW / (float) screenH;
        float videoRatio = (float) videoW / (float) videoH;

        int stretchedW;
        int stretchedH;

        // fit the video into the screen while keeping its aspect ratio
        if(videoRatio >= standardRatio) {
            stretchedH = (int) (((float)screenW) / videoRatio);
            stretchedW = (int) (videoRatio * ((float) stretchedH));
        } else {
            stretchedH = screenH;
            stretchedW = (int) (videoRatio * ((float) screenH));
        }
        sVideoW = stretchedW;
        sVideoH = stretchedH;

        // A 0 size, for example from a very small ratio, leaves the current layout unchanged,
        // though the static size has already been set to it.
        if (mSurfaceView == null || stretchedW == 0 || stretchedH == 0) {
            return;
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mSurfaceView.getLayoutParams();
        layoutParams.width = stretchedW;
        layoutParams.height = stretchedH;
        JlglLog.logVerbose(TAG, "[requestSurfaceLayout] video after stretch w, h = %d, %d", stretchedW, stretchedH);
        mSurfaceView.setLayoutParams(layoutParams);
        mSurfaceView.requestLayout();
        // The mask container gets the same params object, so the overlays cover exactly the video
        // area.
        mMaskContainer.setLayoutParams(layoutParams);
        mMaskContainer.requestLayout();
    }

    @Override
    public void removeMaskAllView() {
        JlglLog.logDebug(TAG, "[removeMaskAllView]");
        isScoreViewShowing = false;
        // The 300 ms delay matches addMaskView. A remove followed by an add is handled in the
        // order sent, so the new overlay is kept.
        mCustomHandler.sendEmptyMessageDelayed(MSG_REMOVE_MASK_VIEW, 300);
    }

    /**
     * The view is attached only after 300 ms, through MSG_ADD_MASK_VIEW, which first clears any
     * overlay already shown.
     */
    private void addMaskView(View v, FrameLayout.LayoutParams params) {
        JlglLog.logDebug(TAG, "[addMaskView]");
        MaskViewHolder viewHolder = new MaskViewHolder(v, params);
        Message msg = mCustomHandler.obtainMessage(MSG_ADD_MASK_VIEW);
        msg.obj = viewHolder;
        mCustomHandler.sendMessageDelayed(msg, 300);
    }

    /**
     * Counts only views already attached; in the 300 ms before a queued add runs, this still
     * returns false.
     */
    public boolean hasMaksView() {
        if (mMaskContainer != null) {
            return mMaskContainer.getChildCount() > 0;
        } else {
            return false;
        }
    }

    /**
     * Replaces the overlay with a view for the widget's type. The previous view's sounds are freed
     * first. A null widget is ignored. A type other than tap, drag or speak updates mCurWidget but
     * keeps the previous view.
     */
    @Override
    public void showInteractView(InteractWidgetBase interWidget) {
        if (interWidget == null) {
            return;
        }
        releaseSoundPlayerRes();
        mCurWidget = interWidget;
        switch (interWidget.widgetType) {
            case "tap":
                mInterBaseView = null;
                mInterBaseView = new InterTapView(this);
                ((InterTapView) mInterBaseView).setInteractListener(this).setFolderName(mFolderName);
                ((InterTapView) mInterBaseView).setData((TapWidget) interWidget);
                addMaskView(mInterBaseView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                break;
            case "drag":
                mInterBaseView = null;
                mInterBaseView = new InterDragView(this);
                // The generator places the drag items from the fitted video size, so
                // requestSurfaceLayout must have run before a drag widget arrives.
                DragItemGenerator dragItemGenerator = new DragItemGenerator((DragWidget) interWidget);
                dragItemGenerator.setFolderName(mFolderName);
                dragItemGenerator.renderData((InterDragView) mInterBaseView, this, getVideoW(), getVideoH());
                ((InterDragView) mInterBaseView).setInteractListener(this).setFolderName(mFolderName);

                addMaskView(mInterBaseView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));

                break;
            case "speak":
                // Several interact sections may share the same speak widget, so it is
                // only inflated once until the flag is reset via resetShowSpeakFlag().
                if (mHasShowSpeak) break;
                mInterBaseView = null;
                mInterBaseView = new InterSpeakView(this);
                ((InterSpeakView) mInterBaseView).setData((SpeakWidget) interWidget);
                ((InterSpeakView) mInterBaseView).setInteractListener(this).setFolderName(mFolderName);
                addMaskView(mInterBaseView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                mHasShowSpeak = true;
                break;
        }
    }

    @Override
    public void onEndOfLesson() {
        if (mType == InteractLessonTypeEnum.NORMAL.code) {
            if (mReporter != null) {
                mReporter.loadUnitData();
            }
        } else if (mType == InteractLessonTypeEnum.MC_PHONICS.code) {
            ProgressTemplete data = new ProgressTemplete();
            data.bid = UserManager.getInstance().getCurrentBabyId();
            data.lid = mCourseId;
            data.subtaskid = mSubCourseId;
            SendLessonProgressManager sendLessonProgressManager = new SendLessonProgressManager();
            sendLessonProgressManager.setCallBack(this);
            if (mcPcSubTaskTicket != null) {
                sendLessonProgressManager.setLessonType(mcPcSubTaskTicket.type);
            }
            sendLessonProgressManager.sendProgress(data);
        }
    }

    /**
     * Skipped without a reporter or a widget id; an empty score is recorded as "0".
     */
    private void reportScore(String courseId, String widgetId, String widgetType,
                             String scoreNum) {
        if (mReporter == null || TextUtils.isEmpty(widgetId))
            return;
        if (TextUtils.isEmpty(scoreNum))
            scoreNum = "0";
        mReporter.recordAnswer(courseId, widgetId, widgetType, scoreNum);
    }

    @Override
    public void surfaceRedrawNeeded(SurfaceHolder holder) {
        JlglLog.logVerbose(TAG, "[surfaceRedrawNeeded]");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        JlglLog.logVerbose(TAG, "[surfaceCreated]");

        Surface surface = holder.getSurface();
        // An invalid surface is logged, and the view is toggled invisible and visible so the
        // surface is created again and this callback runs once more. Only a valid surface starts
        // the screen watcher and is handed to the presenter's player.
        if (surface == null || !surface.isValid()) {
            CrashReporter.log("[set visibility]...surface is inValid.");
            CrashReporter.logException(new Exception("Invalid surface view."));
            JlglLog.logVerbose(TAG, "[set surface visibility]...");
            mSurfaceView.setVisibility(View.INVISIBLE);
            mSurfaceView.setVisibility(View.VISIBLE);
        } else {
            addScreenStateWatcher();
            if (holder != null && holder.getSurface().isValid()) {
                getPresenter().setMediaPlayer(holder);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        JlglLog.logVerbose(TAG, "[surfaceChanged] format = %d, width = %d, height = %d",
                format, width, height);
    }

    /**
     * Order matters: the presenter saves its state, fullscreen is left, the screen watcher stops,
     * playback moves to background, and only then is the player destroyed.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        JlglLog.logVerbose(TAG, "[surfaceDestroyed]");
        try {
            holder.getSurface().release();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        CrashReporter.log("[surfaceDestroyed]");
        if (getPresenter() != null) {
            getPresenter().saveStateWhileDestroy();
        }
        toggleOffFullScreen();
        stopScreenStateWatcher();
        getPresenter().setAsBackGround();
        //release mediaplayer after set background
        getPresenter().destoryMediaPlayer();
    }

    /**
     * Only a speak widget stops the presenter's transition watcher and hides the spinner; tap and
     * drag leave it as is. With no current widget the lesson exits.
     */
    @Override
    public void removeTransition() {
        InteractWidgetBase widget = getPresenter().getCurrentWidgetModel();
        if (widget != null) {
            String widgetType = widget.widgetType;
            switch (widgetType) {
                case "drag": {
                    break;
                }
                case "tap": {
                    break;
                }
                case "speak": {
                    getPresenter().removeTransitionHideWatcher();
                    hideTransition();
                    break;
                }
            }
        } else {
            releaseResAndExit();
        }
    }

    @Override
    public void notifyInteractLayerTimeOut() {
        if (mInterBaseView != null) {
            mInterBaseView.onInteractTimeOut();
        }
    }

    @Override
    public void dismissLoadingProgress() {
        dismissDialog();
    }

    /**
     * Each gained result counts one section; the count goes into exit reports and the ticket's
     * subSectionCount.
     */
    @Override
    public void onGainResult(String jumpId) {
        JlglLog.logDebug(TAG, "[onGainResult] jumpId = %s", jumpId);
        mSectionCount += 1;
        getPresenter().onGainResult(jumpId);
    }

    /**
     * Only for a speak widget, when no score view has been added since the last mask removal and
     * the presenter has not timed out. A score above 60 gets the animated bar; 60 or less gets the
     * encouragement image.
     */
    @Override
    public void showScoreView() {
        if(mCurWidget != null && mCurWidget.widgetType.equals("speak")
                && !isScoreViewShowing && !getPresenter().isTimeOut()) {
            JlglLog.logDebug(TAG, "showScoreView, isScoreViewShowing = %b", isScoreViewShowing);
            JlglLog.logDebug(TAG, "showScoreView, mScoreNum = %d", mScoreNum);
            if(mScoreNum > 60) {
                addScoreView(mScoreNum);
            } else {
                addTextScoreView();
            }
            isScoreViewShowing = true;
        }
    }
    
    /**
     * A 200dp square image, 75dp from the left and centred vertically: top margin is half the
     * screen height minus 100dp.
     */
    private void addTextScoreView() {
        ImageView imageView = new ImageView(MyApplication.getContext());
        imageView.setImageResource(R.drawable.img_do_it);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DensityUtils.dp2px(200f), DensityUtils.dp2px(200f));
        params.leftMargin = DensityUtils.dp2px(75f);
        params.topMargin = DeviceUtil.getScreenHeight() / 2 - DensityUtils.dp2px(100f);
        addMaskView(imageView, params);
    }

    @Override
    public void onRequestIteractLessonScriptError() {
        releaseResAndExit();
    }

    /**
     * Animates the view's "progress" property linearly from 0 to dst over 1.5 s. On start the
     * handler's 20 ms refresh loop begins. On end the loop stops, the text is set to the exact
     * score, and the listeners are removed.
     */
    private void startProgressAnim(final View view, final int dst) {
        final ObjectAnimator animator = ObjectAnimator.ofFloat(view, "progress", 0, dst);
        animator.setDuration(1500l);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mCustomHandler.sendEmptyMessage(MSG_UPDATE_SCORE_PROGRESS);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mCustomHandler.hasMessages(MSG_UPDATE_SCORE_PROGRESS)) {
                    mCustomHandler.removeMessages(MSG_UPDATE_SCORE_PROGRESS);
                }
                score.setText("" + mScoreNum);
                view.clearAnimation();

                animator.removeAllListeners();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }


    @Override
    public void onScoreAnswer(int score, String jumpId) {
        getPresenter().removeTransitionHideWatcher();
        hideTransition();

        // -1 is stored as score 0. The spinner is hidden before the result is counted through
        // onGainResult.
        if (score == -1) {
            score = 0;
        }
        mScoreNum = score;
        JlglLog.logDebug(TAG, "onScoreAnswer mScoreNum = %d", mScoreNum);
        onGainResult(jumpId);
    }

    @Override
    public int getScoreNum() {
        return mScoreNum;
    }

    @Override
    public String getCourseId() {
        return this.mCourseId;
    }

    /**
     * Asks whether to restart or continue from the saved record. The dialog is 4/5 of the shorter
     * screen side wide, for example 864 px on a 1080 px side. It cannot be cancelled by back or an
     * outside touch; the left button plays from the start and the right one from the record.
     */
    @Override
    public void showReplayDialog() {
        final Dialog replayDialog = new Dialog(this, R.style.FullScreenDialog);
        replayDialog.getWindow().getAttributes();
        replayDialog.setContentView(R.layout.layout_standardexitfragment);
        int minWidth = Math.min(DeviceUtil.getScreenWidth(), DeviceUtil.getScreenHeight());
        int dialog_width = minWidth * 4 / 5 ;
        replayDialog.getWindow().setLayout(dialog_width, ViewGroup.LayoutParams.WRAP_CONTENT);
        replayDialog.setCancelable(false);
        replayDialog.setCanceledOnTouchOutside(false);
        replayDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getPresenter().actionPlayFromStart();
            }
        });

        ((TextView) replayDialog.findViewById(R.id.title)).setText("欢迎回来!");
        ((TextView) replayDialog.findViewById(R.id.alert_text)).setText("继续上一次的学习进度吗？");
        ((Button) replayDialog.findViewById(R.id.leftBtn)).setText("从头学习");
        ((Button) replayDialog.findViewById(R.id.rightBtn)).setText("继续学习");
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                switch (id) {
                    case R.id.leftBtn:
                        replayDialog.dismiss();
                        getPresenter().actionPlayFromStart();
                        break;
                    case R.id.rightBtn:
                        replayDialog.dismiss();
                        getPresenter().actionPlayFromRecord();
                        break;
                }
            }
        };
        replayDialog.findViewById(R.id.leftBtn).setOnClickListener(listener);
        replayDialog.findViewById(R.id.rightBtn).setOnClickListener(listener);
        replayDialog.show();
    }

    @Override
    public void toastReplay() {
        // Shows the resume message 200 ms later, through the activity handler.
        mCustomHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SystemMsgService.showMessage("上次学习到此环节，为您续播");
            }
        }, 200);
    }

    /**
     * Inflates the rating view with the avatar hidden and queues it as the overlay. The bar
     * animation starts only in its first global layout, once the bar is measured and its max is
     * known. dst scales the 0 to 100 score to the bar's max: score 85 with max 1000 gives
     * ceil(85000/100) = 850.
     */
    private void addScoreView(int score) {
        mScoreView = LayoutInflater.from(InteractLessonActivity.this).inflate(R.layout.interact_speak_rating_layout, null, false);
        RoundedImageView avatarView = (RoundedImageView) mScoreView.findViewById(R.id.baby_avatar_iv);
        avatarView.setVisibility(View.GONE);
        this.score = (TextView) mScoreView.findViewById(R.id.score_text);
        topBox = mScoreView.findViewById(R.id.score_box);
        progressBar = (VerticalProgressBar) mScoreView.findViewById(R.id.rating_bar);
        progressBar.setProgressTextVisibility(VerticalProgressBar.ProgressTextVisibility.Invisible);

        UserManager.getInstance().getCurrentBabyAvatar();
        FrameLayout.LayoutParams scoreParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        scoreParams.bottomMargin = DensityUtils.dp2px(-5f);
        addMaskView(mScoreView, scoreParams);
        final int finalScore = score;
        mScoreView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                int dst = (int) Math.ceil((float) finalScore * (float) progressBar.getMax() / 100f);
                JlglLog.logDebug(TAG, "@@@dst = %d", dst);
                startProgressAnim(progressBar, dst);
                if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mScoreView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mScoreView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    /**
     * Called every 20 ms during the bar animation. The text shows progress divided by ten and
     * rounded up: progress 853 shows 86. The score box's top margin is the bar height times the
     * unfilled fraction plus 40dp, so it rises as the bar fills. With height 400 px, max 1000 and
     * progress 250, the margin is 300 px plus 40dp.
     */
    private void updateTextAndUpdateProgress() {
        int height = progressBar.getHeight();
        JlglLog.logDebug(TAG, "[updateTextAndUpdateProgress] progressBar.getProgress() = %d",
                progressBar.getProgress());
        int result = (int) Math.ceil((float) progressBar.getProgress() / 10);
        JlglLog.logDebug(TAG, "@@@result = %d", result);
        score.setText("" + result);

        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) topBox.getLayoutParams();
        float mProgress = (float) (progressBar.getMax() - progressBar.getProgress())  / (float) progressBar.getMax();
        int itemHeight = -(int) (height * mProgress);
        param.setMargins(param.leftMargin, -itemHeight + DensityUtils.dp2px(40f), param.rightMargin, 0);
        topBox.setLayoutParams(param);
    }

    /**
     * Shows the spinner, which also starts the presenter's transition watcher, and pauses playback
     * while the exercise is handled.
     */
    @Override
    public void onStopInteract() {
        JlglLog.logDebug(TAG, "[onStopInteract]");
        showTransition();
        getPresenter().pausePlay();
    }

    @Override
    public void reportInteractScoreToServer(String courseId, String widgetId,
                                            String widgetType, String scoreNum) {
        reportScore(courseId, widgetId, widgetType, scoreNum);
    }

    /**
     * Called with false by the presenter so that a later speak widget is inflated again.
     */
    @Override
    public void resetShowSpeakFlag(boolean flag) {
        this.mHasShowSpeak = flag;
    }

    /**
     * The spinner stays visible until hideTransition; the presenter's watcher is started alongside
     * it.
     */
    @Override
    public void showTransition() {
        JlglLog.logDebug(TAG, "[showTransition]");
        mProgress.setVisibility(View.VISIBLE);
        getPresenter().startTransitionHideWatcher();
    }

    @Override
    public void hideTransition() {
        JlglLog.logDebug(TAG, "[hideTransition]");
        // The spinner hides 800 ms after the call, not at once.
        mProgress.postDelayed(new Runnable() {
            @Override
            public void run() {
                mProgress.removeCallbacks(this);
                mProgress.setVisibility(View.GONE);
            }
        }, 800);
    }

    /**
     * Only a speak view records, so for other views the screen, resume and cancel callbacks do
     * nothing.
     */
    private void toggleRecord() {
        if(mInterBaseView instanceof InterSpeakView) {
            ((InterSpeakView)mInterBaseView).toggleRecord();
        }
    }

    @Override
    public void onScreenOn() {
        toggleRecord();
    }

    /**
     * The presenter saves its state while the screen is off, as it does when the surface is
     * destroyed.
     */
    @Override
    public void onScreenOff() {
        if (getPresenter() != null) {
            getPresenter().saveStateWhileDestroy();
        }
    }

    /**
     * Playback of the opening starts only after the lesson files are unzipped.
     */
    @Override
    public void onUnZipSuccess(String destFile) {
        JlglLog.logInfo(TAG, "InteractLessonActivity onSuccess-->");
        getPresenter().startPlayOpening();
    }

    @Override
    public void onUnZipFail() {
        JlglLog.logInfo(TAG, "InteractLessonActivity onFail-->");
    }

    /**
     * Stops the screen watcher, frees exercise sounds and dismisses any open reward dialog.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        toggleOnFullScreen();
        stopScreenStateWatcher();
        releaseSoundPlayerRes();
        if(grd != null) {
            grd.dismiss();
        }
    }

    @Override
    public void updateTimeOutProgress(int progress) {
        if (mInterBaseView != null)
            mInterBaseView.updateTimeOutProgress(progress);
    }

    @Override
    public void resetTimeOutProgress() {
        if (mInterBaseView != null)
            mInterBaseView.resetTimeOutProgress();
    }

    @Override
    public void hideTimeOutProgress() {
        if (mInterBaseView != null) {
            mInterBaseView.hideTimeOutProgress();
        }
    }

    @Override
    public void showTimeOutProgress() {
        if (mInterBaseView != null) {
            mInterBaseView.showTimeOutProgress();
        }
    }

    @Override
    public boolean hasFocus() {
        return hasFocus;
    }

    @Override
    public void refreshUnZipFileProgress(String url, int progress, String id) {

    }

    /**
     * Any exit message still pending is removed first, so only one finish sequence runs for the
     * latest response; the exit then runs on the next handler turn.
     */
    @Override
    public void reportSuccess(final UnitDataTemplate response) {
        JlglLog.logInfo(TAG, "");
        if(mCustomHandler.hasMessages(MSG_EXIT_INTERACT_LESSON)) {
            mCustomHandler.removeMessages(MSG_EXIT_INTERACT_LESSON);
        }
        Message msg = Message.obtain();
        msg.what = MSG_EXIT_INTERACT_LESSON;
        msg.obj = response;
        mCustomHandler.sendMessageDelayed(msg, 0);
    }

    @Override
    public void onReceiveEntranceTestReport(EntranceTestTemplate response) {}
    
    /**
     * Shows the finish animation; its dismissal leads to the reward step or straight to the exit.
     */
    public void onExitInteractLesson(final UnitDataTemplate response) {
        CourseFinishAnimDlg animDlg = CourseFinishAnimDlg.findOrCreateFragment(getSupportFragmentManager());
        animDlg.show(getSupportFragmentManager());
        animDlg.setIDismissListener(new CourseFinishAnimDlg.IDismissListener() {
            @Override
            public void onDismiss() {
                showInteractReward(response);
            }
        });
    }

    /**
     * Without a guavatar in the response, the report broadcast is sent and the lesson exits.
     * Otherwise the reward dialog is shown, and its dismissal does the same.
     */
    private void showInteractReward(UnitDataTemplate response) {
        if(response == null || response.data == null || response.data.guavatar == null) {
            sendAndBack();
        } else {
            grd = new GuavatarRewardDialog(InteractLessonActivity.this);
            grd.setGuavatar(response.data.guavatar, mcPcSubTaskTicket);
            grd.setReportId(mSubCourseId);
            grd.setDismissListener(new GuavatarRewardDialog.DismissListener() {
                @Override
                public void onDismiss() {
                    sendAndBack();
                }
            });
            grd.show();
        }
    }

    /**
     * Broadcasts the course report action before leaving.
     */
    private void sendAndBack(){
        sendBroadcast(new Intent(SendCourseReportReceiver.ACTION_SEND_COURSE_REPORT));
        releaseResAndExit();
    }

    @Override
    public void reportFail() {
        releaseResAndExit();
    }

    /**
     * Playback control and the surface tap are ignored while an overlay is attached. A surface tap
     * shows the controls, which hide again after 3 s, or hides them if they are visible.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_back:
                onBackPressed();
                break;
            // debug only
            case R.id.action_debug_next:
                getPresenter().debugJump();
                break;
            case R.id.action_play:
                if (!hasMaksView()) getPresenter().actionStartOrPause();
                break;
            case R.id.surface:
                if (!hasMaksView()) {
                    if (!isActionContainterVisible()) {
                        if (mCustomHandler.hasMessages(MSG_SHOW_ACTION_BACK_BTN)) {
                            mCustomHandler.removeMessages(MSG_SHOW_ACTION_BACK_BTN);
                        }
                        mCustomHandler.sendEmptyMessage(MSG_SHOW_ACTION_BACK_BTN);
                    } else {
                        mCustomHandler.sendEmptyMessage(MSG_HIDE_ACTION_BACK_BTN);
                    }
                }
                break;
        }
    }

    @Override
    public void setBtnPlay(boolean isPlay) {
        // isPlay true shows the play drawable and false shows the pause drawable.
        mActionPlay.setBackgroundResource(isPlay ? R.drawable.btn_play_sm : R.drawable.btn_pause_sm);
    }

    public boolean isActionContainterVisible() {
        return mActionContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * After a 400 ms delay the finish animation is shown. Its dismissal leads to the currency
     * reward if the response has currency, otherwise to the guavatar step. Every branch ends in
     * postAndBack.
     */
    @Override
    public void onSendProgressSuccess(final LessonProgressTemplate template) {
        mCustomHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCustomHandler.removeCallbacks(this);
                final CourseFinishAnimDlg animDlg = CourseFinishAnimDlg.findOrCreateFragment(getSupportFragmentManager());
                animDlg.show(getSupportFragmentManager());
                animDlg.setIDismissListener(new CourseFinishAnimDlg.IDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (template != null && template.data != null && template.data.currency != null) {
                            showCurrencyRewardDialog(template);
                        } else {
                            showMcPhReward(template);
                        }
                    }
                });
            }
        }, 400);
    }

    private void showCurrencyRewardDialog(final LessonProgressTemplate template) {
        // Without a ticket or a sub id the currency dialog is skipped, and the guavatar reward or
        // the exit follows directly.
        Lessons.SubsBean subsBean = mcPcSubTaskTicket == null ? null : mcPcSubTaskTicket.getSub();
        if (subsBean == null || TextUtils.isEmpty(subsBean._id)) {
            showMcPhReward(template);
            return;
        }
        CurrencyRewardDialog dialog = CurrencyRewardDialog.newInstance(subsBean._id, 
                template.data.currency.num, template.data.currency.reachLimit);
        dialog.setDismissListener(new GuavatarRewardDialog.DismissListener() {
            @Override
            public void onDismiss() {
                showMcPhReward(template);
            }
        });
        dialog.show(getFragmentManager(), "CurrencyRewardDialog");
    }

    /**
     * Without a guavatar the ticket is posted and the lesson exits; otherwise the reward dialog
     * comes first.
     */
    private void showMcPhReward(LessonProgressTemplate template) {
        if (template == null || template.data == null || template.data.guavatar == null ) {
            postAndBack();
        } else {
            grd = new GuavatarRewardDialog(InteractLessonActivity.this);
            grd.setGuavatar(template.data.guavatar, mcPcSubTaskTicket);
            grd.setDismissListener(new GuavatarRewardDialog.DismissListener() {
                @Override
                public void onDismiss() {
                    postAndBack();
                }
            });
            grd.show();
        }
    }

    /**
     * The ticket is filled before it is posted, so listeners get the section count and the last
     * widget.
     */
    private void postAndBack(){
        setTicket();
        // 4131: sub task result sent successfully
        EventBus.getInstance().post(new EventMessage(4131, mcPcSubTaskTicket));
        releaseResAndExit();
    }

    /**
     * On failure the ticket is still filled and posted, with the failure code, before exiting.
     */
    @Override
    public void onSendProgressFail() {
        setTicket();
        // 4133: sending the sub task result failed
        EventBus.getInstance().post(new EventMessage(4133, mcPcSubTaskTicket));
        releaseResAndExit();
    }

    /**
     * Writes the section result count and, if a widget was shown, its id into the ticket; nothing
     * happens without a ticket.
     */
    private void setTicket() {
        if (mcPcSubTaskTicket != null) {
            mcPcSubTaskTicket.subSectionCount = String.valueOf(mSectionCount);
            if (mCurWidget != null) {
                mcPcSubTaskTicket.subSection = mCurWidget.id;
            }
        }
    }

    /**
     * Reports the exit with progress so far, then frees resources and finishes.
     */
    @Override
    public void onExitClick() {
        reportSubLessonExit();
        releaseResAndExit();
    }

    /**
     * Closes the exit dialog and toggles speak recording, matching the toggle the screen watcher
     * does on screen on.
     */
    @Override
    public void onResumeClick() {
        if(mGameExitFragment != null){
            mGameExitFragment.dismiss();
        }
        toggleRecord();
    }

    @Override
    public void onCancel() {
        toggleRecord();
    }

    /**
     * The activity itself is the view the presenter talks to.
     */
    @Override
    protected InteractView getUi() {
        return this;
    }

    @Override
    public void onStartInteract() {

    }

    @Override
    public void onTimeOut() {

    }
}
