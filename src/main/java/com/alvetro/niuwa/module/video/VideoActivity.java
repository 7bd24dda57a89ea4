/*
 * Runs video playback as the view half of an MVP pair. VideoPresenter owns the player, play list,
 * favorites and network requests, and calls back into this activity through the VideoView methods;
 * this activity turns taps, seek-bar drags, surface lifecycle, network and screen changes and bus
 * events into presenter calls. One ActivityHandler runs delayed UI work by message code:
 * controller fade-out, progress display, error alert, loading spinner and child-lock hint. A
 * separate TimeRunnable counts watched seconds against the watch-time limit. Portrait and
 * landscape have separate controller views, picked by the requested orientation and kept in step.
 * Exit goes through a pause dialog, a rotation back to portrait, or performExit, depending on
 * practice, lesson and child-lock state.
 */
package com.alvetro.niuwa.module.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpActivity;
import com.alvetro.niuwa.common.dialog.AudioVideoNetworkDialog;
import com.alvetro.niuwa.common.dialog.BaseNoticeDialog;
import com.alvetro.niuwa.common.dialog.ProgressDialog;
import com.alvetro.niuwa.common.dialog.WheelDialogFragment;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.MultiProcessPrefsUtils;
import com.alvetro.niuwa.common.util.NetworkUtil;
import com.alvetro.niuwa.common.util.PreferenceHelper;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.util.xutils.util.VideoTimeCalculator;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.analytics.SubLessonReporter;
import com.alvetro.niuwa.logic.cache.VideoFavStore;
import com.alvetro.niuwa.logic.play.PlayListManager;
import com.alvetro.niuwa.logic.playtime.VideoPlayTimer;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.CourseEvent;
import com.alvetro.niuwa.logic.rxbus.event.EventMessage;
import com.alvetro.niuwa.logic.rxbus.event.LoginEvent;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.json.AbstractResData;
import com.alvetro.niuwa.logic.network.json.LessonProgressTemplate;
import com.alvetro.niuwa.logic.network.json.Lessons;
import com.alvetro.niuwa.logic.network.json.SingleVideoData;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.alvetro.niuwa.logic.network.json.VideoChannelTemplate;
import com.alvetro.niuwa.logic.timelimit.VideoTimeControl;
import com.alvetro.niuwa.module.album.multi_image_selector.utils.TimeUtils;
import com.alvetro.niuwa.module.course.main.fragment.AudioVideoShareFragment;
import com.alvetro.niuwa.module.course.model.SubCourseTicket;
import com.alvetro.niuwa.module.game.CurrencyRewardDialog;
import com.alvetro.niuwa.module.game.GameExitFragment;
import com.alvetro.niuwa.module.game.GuavatarRewardDialog;
import com.alvetro.niuwa.module.interfaces.ChannelSelectInfo;
import com.alvetro.niuwa.module.interfaces.IChannelActionListener;
import com.alvetro.niuwa.module.mcphonics.detail.Model.McPcSubTaskTicket;
import com.alvetro.niuwa.module.onboading.OnBoardingIntentHelper;
import com.alvetro.niuwa.module.settings.login.SignInActivity;
import com.alvetro.niuwa.module.share.ShareDialogFragment;
import com.alvetro.niuwa.module.unit.fragment.CourseFinishAnimDlg;
import com.alvetro.niuwa.module.video.fragment.VideoChannelListFragment;
import com.alvetro.niuwa.module.video.presenter.VideoPresenter;
import com.alvetro.niuwa.module.video.presenter.VideoView;
import com.alvetro.niuwa.module.video.render.ConnectDialog;
import com.alvetro.niuwa.module.video.render.listener.IRenderChooserAction;
import com.alvetro.niuwa.module.video.render.model.RenderInfo;
import com.alvetro.niuwa.services.SystemMsgService;
import com.alvetro.niuwa.watchers.NetworkStateWatcher;
import com.alvetro.niuwa.watchers.ScreenStateWatcher;
import com.kyleduo.switchbutton.SwitchButton;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

/**
 * The activity implements every listener interface itself, so the listeners registered in initUI,
 * registerWatchers and the dialogs all land in methods of this class; onClick and onTouch pick
 * their action by view id.
 */
public class VideoActivity extends BaseMvpActivity<VideoPresenter, VideoView> implements
        ComponentCallbacks,
        AudioManager.OnAudioFocusChangeListener, SurfaceHolder.Callback, View.OnClickListener, View.OnTouchListener,
        Animation.AnimationListener, SeekBar.OnSeekBarChangeListener, GameExitFragment.CallBack, IChannelActionListener, VideoView
        , NetworkStateWatcher.NetworkStateListener, ScreenStateWatcher.ScreenStateListener {
    private static final String TAG = VideoActivity.class.getSimpleName();

    public static final int BEGIN_RECORD_TIME = 0;
    /**
     * Bundle keys shared with VideoChannelListFragment through the arguments built in
     * gotoChannelSelect and onShowVideoChannel; KEY_CHANNEL is also the intent extra read in
     * onCreate.
     */
    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_CHANNEL_DATA = "channel_data";
    public static final String KEY_CHANNEL_TTL = "title";
    public static final String KEY_INDEX = "index";
    public static final String KEY_LEVEL = "LEVEL";
    public static final String REMAINING_TIME = "remaining_time";
    public static final String TYPE_INTRODUCTION = "introduction";
    /**
     * Milliseconds the unlock label must be held before ChildrenLockRunnable toggles the lock;
     * UNLOCK_COUNTER and UNLOCK_TICK_TIME drive the visible 3, 2, 1 countdown that runs alongside
     * it, one step per second.
     */
    private static final int LONG_CLICK_TIME = 3000;
    private static final int UNLOCK_COUNTER = 3;
    private static final int UNLOCK_TICK_TIME = 1000;

    /**
     * FADE_OUT and the other message codes declared below (SHOW_PROGRESS through
     * MSG_PAUSE_VIDEO_PLAY) are all dispatched by the one ActivityHandler on msg.what, so every
     * code must stay distinct.
     */
    private static final int FADE_OUT = 1;
    /**
     * Delay in milliseconds before the landscape controllers or the child-lock hint are hidden;
     * each call to prepareForFadeOut or prepareChildrenLockerFadeOut removes the pending message
     * and restarts this delay.
     */
    private static final int S_DEFAULT_TIMEOUT = 3000;
    /**
     * Keys under which the four container dimensions are written in onSaveInstanceState and read
     * back in onCreate, so a recreated activity keeps the sizes it computed before.
     */
    private static final String KEY_LAND_WIDTH = "KEY_LAND_WIDTH";
    private static final String KEY_LAND_HEIGHT = "KEY_LAND_HEIGHT";
    private static final String KEY_PORT_WIDTH = "KEY_PORT_WIDTH";
    private static final String KEY_PORT_HEIGHT = "KEY_PORT_HEIGHT";

    private static final int SHOW_PROGRESS = 2;
    private static final int SHOW_ALERT = 3;
    private static final int ALERT_FADE = 4;
    private static final int MSG_HIDE_PB = 5;
    private static final int MSG_SHOW_PB = 6;
    private static final int MSG_FADE_CHILDREN_LOCKER = 7;

    /**
     * Created with the activity on the main thread, so its messages run on the main looper. It
     * holds the activity only through a weak reference, and onDestroy clears its queue and sets
     * the field to null, which is why most callers check it for null first.
     */
    private ActivityHandler mHandler = new ActivityHandler(this);
    private AudioManager mAudioManager;
    private GameExitFragment mGameExitFragment;
    /**
     * True while the controllers for the current orientation are on screen. onProgressUpdate
     * forwards progress only while it is set, and a landscape tap on the surface uses it to choose
     * between hiding and showing.
     */
    private boolean mShowing;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch. While it is set, onProgressUpdate
     * sends nothing and setProgress returns early, so the player's position reports cannot pull
     * the thumb away from the user's drag.
     */
    private boolean mDragging;
    /**
     * Milliseconds onCreate waits before asking the presenter to set up its render manager.
     */
    private static final int RENDER_INIT_DELAY = 800;
    /**
     * Length of the current clip in milliseconds, as last passed to setProgress; seek-bar values
     * on the 0 to 1000 scale are converted to positions against it, and 0 is stored when the
     * duration is unknown.
     */
    private long mDuration;
    private SurfaceView mVideoSurface;
    /**
     * Default width-to-height ratio, used for the portrait container height and by
     * requestSurfaceLayout whenever the parent or the video size is zero.
     */
    private static final float W_H_16_9_RATIO = 16 / 9.0f;
    /**
     * Frame size reported by onPrepareAdjustVideoSize; requestSurfaceLayout derives the video
     * aspect ratio from these two values.
     */
    int mVideoWidth;
    int mVideoHeight;
    /**
     * Landscape container size. initUI stores the shorter screen side in the width field and the
     * longer side in the height field, and callers pass them swapped (height, width) as the
     * landscape parent size; for a 1080 x 1920 screen that is 1920 x 1080.
     */
    int landVideoContainerWidth;
    int landVideoContainerHeight;
    /**
     * Portrait container size, set in requestSurfaceParentSize to the screen width and that width
     * divided by 16/9.
     */
    int portVideoContainerWidth;
    int portVideoContainerHeight;
    private SurfaceHolder mSurfaceHolder;
    private ImageView mFavVideo;
    private View mVideoContainer;
    private View mRoot;
    private SeekBar mSeekBar;
    private TextView mRemaingTimeLimit;
    private TextView mCurrentTimeTv;
    private TextView mTotalTimeTv;
    private TextView mChannelName;
    private ImageView mShareBtn;
    private ImageView mPlayBtn;
    private ImageView mPlayNextBtn;
    private ImageView mPlayPreBtn;
    private RelativeLayout mSeekBarPortaitControllerContainer;
    private ImageView mMirrorRenderBtn;
    private ImageView mAirplayStaticBg;
    private ImageView mMirrorRenderBtnLand;
    private ImageView mPlayBtnLand;
    private ImageView mPlayNextBtnLand;
    private ImageView mPlayPreBtnLand;
    private SeekBar mSeekBarLand;
    private ImageView loopBtn;
    private RelativeLayout titleContainer;
    private TextView mCurrentTimeTvLand;
    private TextView mTotalTimeTvLand;
    private ImageView mFavVideoLand;
    private LinearLayout mediaControllerLand;
    private LinearLayout mBottomMediaControllContainer;
    private TextView mChannelNameLand;
    private TextView mShowListTip;
    private TextView loopTipsTv;
    private TextView shareTipsTv;
    private View mSurfaceCover;
    /**
     * Favorite state of the current video, kept so the more-tools dialog, which is rebuilt on each
     * opening, shows the right bookmark icon.
     */
    private boolean mIsCurrentFav;
    private View mMenuLand;
    private Animation mScaleAnimation;
    private Dialog mErrorDialog;
    private BaseNoticeDialog mNetworkChangefragment;
    private ProgressDialog mProgressDialogFragment;
    private Dialog mTakeBreakDialog;
    private VideoChannelListFragment mVideoChannelListFragment;
    /**
     * Channel whose list is played. It is reset by setElements whenever the channel list or one of
     * its sub-lists is hidden, and onCreate falls back to a fixed id when the intent carries none.
     */
    private String mChannelId;
    private String mChannelNm;
    private String mChannelTitle;
    /**
     * Last channel list from the presenter; onShowVideoChannel passes it into the list fragment's
     * arguments.
     */
    private ArrayList<VideoChannelTemplate.DataPart> mVideoChannelData;
    private View mMenu;
    private ImageView moreToolsBtn;
    private ImageView moreToolsBtnLand;
    /**
     * Id of a single requested video. When it is non-empty the screen is in single-video mode: a
     * fixed channel label, no previous or next buttons and no loop option. When it is empty, a
     * channel is played.
     */
    String mRid = null;
    private String mType;
    private String mTypeLevel;
    /**
     * Stays false in this class, so a drag seeks the player once in onStopTrackingTouch rather
     * than on every progress change.
     */
    private boolean mInstantSeeking = false;
    /**
     * Intent flag for practice playback: it forces landscape, hides the channel controls and
     * bottom indicators, changes the exit flow and sends progress reports on completion.
     */
    boolean isFromPractice = false;
    /**
     * Starts as the opposite of isFromPractice and is set to true once a lesson report succeeds.
     * onExit uses it to choose between the pause dialog and leaving directly.
     */
    private boolean mIsCourseFinished;
    /**
     * While true, the controllers stay hidden, onExit ignores back, surface taps only toggle the
     * unlock hint, and onPrepareAdjustVideoSize skips its relayout.
     */
    private boolean isChildrenLock = false;
    private SwitchButton videoLmtCtlSwitch;
    private SwitchButton mSwitchButton;
    private ImageView videoLmtCtlIv;
    private TextView videoLmtCtlTv;
    private TextView videoLmtCtlNumTv;
    private Dialog mMoreToolsDlg;
    private ImageView childrenLockIv;
    private TextView childrenTipsTv;
    private boolean hasClickListTip;
    private SubCourseTicket mTaskTicket;
    private ConnectDialog mConnectDialog;
    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;
    /**
     * Wall-clock milliseconds at the last onResume; onPause reports the time since then as the
     * watch duration.
     */
    private long m_start_time = -1;
    private long m_end_time = -1;
    private View topBarContainer;
    private View topBarContainerLand;
    private View topBackLand;
    private TextView titleLand;
    private TextSwitcher mCountDownSwitcher;
    private TextView childrenUnlockTv;
    /**
     * Seconds left on the unlock countdown; set to UNLOCK_COUNTER on touch down and decremented by
     * CountDownRunnable.
     */
    private int currentCounter;
    private ChildrenLockRunnable runnable;
    private CountDownRunnable countDownRunnable;
    private View progressBar;
    private static final int MSG_SHOW_VIDEO_CHANNEL = 8;
    private static final int MSG_PAUSE_VIDEO_PLAY = 9;
    /**
     * Set when the watcher reports a non-wifi connection; onPlayPrepared then pauses playback and
     * asks for consent unless the user already allowed it.
     */
    private boolean isNoneWifiState = false;
    public static final int SEARCH_VIDEO = 4096;
    /**
     * 3,600,000 ms; setProgress ignores any position or duration at or above this value.
     */
    private static final int SIXTY_MINUTES = 1 * 60 * 60 * 1000;
    /**
     * Network availability at the last watcher callback. onWifiConnection uses it to re-select the
     * current channel only when coming back from no network.
     */
    private boolean mLastHasNetWork;
    public static final String IS_WATCH = "IS_WATCH";
    private boolean mIsWatch;
    private int mIndex;
    private ScreenStateWatcher mScreenStateWatcher;
    private NetworkStateWatcher mNetworkStateWatcher;
    private GuavatarRewardDialog grd;
    /**
     * Watch-time limit ticker and the plain main-thread Handler it reposts itself on every second;
     * it is stopped separately in onDestroy because it does not use mHandler.
     */
    private TimeRunnable mTimeRunnable = new TimeRunnable();
    private Handler mTimeHandler = new Handler();
    /**
     * Mirrors the loop strategy the presenter reports through updateLoopBtn; it picks the loop
     * icon and the layout of the bottom indicators.
     */
    private boolean singleLoop = false;
    /**
     * Intent flag that, together with a non-empty mRid, makes isNotLesson and isNotModelLesson
     * true.
     */
    private boolean mHasModel;
    /**
     * Level and index of the last channel-list selection, passed back to the list fragment in
     * gotoChannelSelect.
     */
    private int mLevel = 0;
    private static final String DEFAULT_CHANNEL_ID = "0";
    private TextView bottomRightText;
    private TextView bottomCenterText;
    private TextView bottomLeftText;
    private ImageView bottomRightMark;
    private ImageView bottomCenterMark;
    private ImageView bottomLeftMark;
    private ImageView bottomRightMarkLand;
    private ImageView bottomCenterMarkLand;
    private ImageView bottomLeftMarkLand;
    private TextView bottomRightTextLand;
    private TextView bottomCenterTextLand;
    private TextView bottomLeftTextLand;
    private ViewGroup bottomRightContainer;
    private ViewGroup bottomCenterContainer;
    private ViewGroup bottomLeftContainer;
    private ViewGroup bottomRightContainerLand;
    private ViewGroup bottomCenterContainerLand;
    private ViewGroup bottomLeftContainerLand;
    /**
     * Guards showPauseDialog against repeated taps opening the exit dialog twice.
     */
    private ClickManager clickManager = new ClickManager();
    /**
     * Time of the last click accepted by isFastDoubleClick; rejected clicks do not move it.
     */
    private long lastClickTime;
    /**
     * Search state returned by the search screen and read back by the presenter through
     * getSearchKeyWord, getSearchFirstPos and getLstSearchResult.
     */
    ArrayList<SingleVideoData> searchResult = new ArrayList<>();
    int searchFirstPos;
    String searchKeyword;
    private McPcSubTaskTicket mcPcSubTaskTicket;

    @Override
    protected VideoPresenter createPresenter() {
        return new VideoPresenter();
    }

    /**
     * The order of steps matters. The player is prepared first. The intent extras then set mRid,
     * mChannelId and the practice flags that initUI and changeVisibilityViaRid read. Only after
     * that is the presenter given the rid, channel and course type, before setPlayRecord.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JlglLog.logDebug(TAG, "[onCreate]...");
        VideoTimeControl.getInstance().checkBreakTime();
        // Seeds the last-known network state so the first watcher callback can tell a reconnect
        // from a connection that never dropped.
        mLastHasNetWork = NetworkUtil.isNetworkAvailable();
        runnable = new ChildrenLockRunnable(this);
        countDownRunnable = new CountDownRunnable(this);
        mProgressDialogFragment = ProgressDialog.getInstance(getSupportFragmentManager());
        initDialogs();
        // Value kept only when no intent is present; with an intent, the channel extra or a fixed
        // fallback replaces it.
        mChannelId = DEFAULT_CHANNEL_ID;
        addEventObserver();
        registerWatchers();
        // On recreation the saved container sizes replace the zero defaults. A missing key gives
        // -1, and the landscape fill-in in initUI then does not run, because it checks for both
        // fields being 0.
        if (savedInstanceState != null) {
            landVideoContainerWidth = savedInstanceState.getInt(KEY_LAND_WIDTH, -1);
            landVideoContainerHeight = savedInstanceState.getInt(KEY_LAND_HEIGHT, -1);
            portVideoContainerWidth = savedInstanceState.getInt(KEY_PORT_WIDTH, -1);
            portVideoContainerHeight = savedInstanceState.getInt(KEY_PORT_HEIGHT, -1);
            getPresenter().onRestoreInstanceState(savedInstanceState);
        }
        getPresenter().prepareMediaPlayer();
        Intent intent = getIntent();
        boolean mShowAlert = false;
        if (intent != null) {
            isFromPractice = intent.getBooleanExtra("from_practise", false);
            mHasModel = intent.getBooleanExtra("has_model", false);
            mIsWatch = intent.getBooleanExtra(IS_WATCH, false);
            getPresenter().setIsWatch(mIsWatch);
            // Non-practice playback counts as already finished, which sends onExit to the
            // rotate-or-exit branch instead of the pause dialog.
            mIsCourseFinished = !isFromPractice;
            mRid = intent.getStringExtra("rid");

            mTaskTicket = getIntent().getParcelableExtra("PARAM_COURSE_TICKET");
            mcPcSubTaskTicket = (McPcSubTaskTicket) getIntent().getSerializableExtra("mc_pc_sub_task_ticket");
            // A course ticket overrides any rid passed directly, so the lesson's resource is the
            // one played.
            if (mTaskTicket != null) {
                mRid = mTaskTicket.getResourceId();
            }

            mChannelId = intent.getStringExtra(KEY_CHANNEL);
            // An absent or empty channel extra falls back to a fixed channel id.
            if (TextUtils.isEmpty(mChannelId)) {
                mChannelId = "26";
            }

            mShowAlert = intent.getBooleanExtra("extra", false);
            mChannelTitle = intent.getStringExtra("channel_nm");
            // An absent or empty title falls back to a fixed default title.
            mChannelTitle = TextUtils.isEmpty(mChannelTitle) ? "The Kiboomers" : mChannelTitle;
            mType = intent.getStringExtra("typ");
            mTypeLevel = intent.getStringExtra("lv");
            reportIntroductionView();
        }

        // Passes the practice flag to the time-limit singleton as its override setting.
        VideoTimeControl.getInstance().setOverride(isFromPractice);

        // Logs the watch-view event for free watching or for a modelled single resource, and
        // attaches the resource id when one is known.
        if (!isFromPractice || isNotLesson()) {
            if (!TextUtils.isEmpty(mRid)) {
                Map<String, Object> props = new HashMap<>();
                props.put("ID", mRid);
                AmplitudeTracker.getInstance().logEventWithProperties("Watch View", props);
            } else {
                AmplitudeTracker.getInstance().logEvent("Watch View");
            }
        }

        // initUI has to run after the extras are read, because it forces landscape and hides the
        // channel controls when isFromPractice is set.
        initUI();
        changeVisibilityViaRid();

        // In channel mode without the alert extra, resumes the channel the play list manager last
        // played, if it has one, and takes its name too when that is non-empty.
        if (TextUtils.isEmpty(mRid)) {
            if (!mShowAlert) {
                String plid = PlayListManager.getInstance().getCurrentChannelId();
                if (!TextUtils.isEmpty(plid)) {
                    mChannelId = plid;
                    String chn = PlayListManager.getInstance().getCurrentChannelName();
                    if (!TextUtils.isEmpty(chn)) {
                        mChannelTitle = chn;
                    }
                }
            }
        }
        getPresenter().setRid(mRid);
        getPresenter().setChannelId(mChannelId);
        getPresenter().setMcPhCourse(isMcPhCourse());
        getPresenter().setPlayRecord();
        // Render setup is postponed by RENDER_INIT_DELAY ms; the handler keeps only a weak
        // reference to the activity, but this anonymous runnable holds it strongly until it runs
        // or onDestroy clears the queue.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getPresenter().initRenderManager();
            }
        }, RENDER_INIT_DELAY);
    }

    /**
     * True only for practice playback that came with an McPcSubTaskTicket; onPlayComplete and the
     * reward dialogs rely on that ticket being present.
     */
    private boolean isMcPhCourse() {
        return isFromPractice && mcPcSubTaskTicket != null;
    }

    /**
     * Opens the channel list after 500 ms, only outside practice and only in channel mode (mRid
     * null). It also needs the watch-time limit to be off or not yet reached. With a rid, hasTime
     * stays false and nothing is posted.
     */
    private void showVideoChannel() {
        if (!isFromPratise()) {
            boolean hasTime = false;
            if (mRid == null) {
                VideoTimeControl videoTimeControl = VideoTimeControl.getInstance();
                if (videoTimeControl.isLimitOn()) {
                    if (videoTimeControl.isLimitReached()) {
                        hasTime = false;
                    } else {
                        hasTime = true;
                    }
                } else {
                    hasTime = true;
                }
            }

            if(hasTime) {
                mHandler.sendEmptyMessageDelayed(MSG_SHOW_VIDEO_CHANNEL, 500);
            }
        }
    }

    /**
     * Starts the screen and network watchers with this activity as listener; the network callbacks
     * below drive the reconnect and non-wifi logic.
     */
    protected void registerWatchers() {
        mScreenStateWatcher = new ScreenStateWatcher(this);
        mScreenStateWatcher.setScreenListener(this);
        mScreenStateWatcher.startWatch();

        mNetworkStateWatcher = new NetworkStateWatcher(this);
        mNetworkStateWatcher.setNetworkListener(this);
        mNetworkStateWatcher.startWatch();
    }

    /**
     * The null checks allow this to run before registerWatchers. It is reached both through
     * justExitPge and through onDestroy, so it may run twice.
     */
    protected void unregisterWatchers() {
        if (mNetworkStateWatcher != null) {
            mNetworkStateWatcher.stopWatch();
        }
        if (mScreenStateWatcher != null) {
            mScreenStateWatcher.stopWatch();
        }
    }

    /**
     * Only portrait sets a size here. For a screen 1080 px wide, the container is 1080 x 607,
     * since 1080 / 1.777… is 607.5, truncated. In landscape it only logs, and the size comes later
     * from requestLandscape or onPrepareAdjustVideoSize.
     */
    private void requestSurfaceParentSize() {
        int orientation = getRequestedOrientation();
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            JlglLog.logDebug(TAG, "[requestSurfaceParentSize] ActivityInfo.SCREEN_ORIENTATION_PORTRAIT");
            portVideoContainerWidth = DeviceUtil.getRealWidth();
            portVideoContainerHeight = (int) (portVideoContainerWidth / W_H_16_9_RATIO);
            requestParentLayout(portVideoContainerWidth, portVideoContainerHeight);
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            JlglLog.logDebug(TAG, "[requestSurfaceParentSize] ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE");
        }
    }

    /**
     * The factory builds both TextViews the switcher alternates between, so every countdown digit
     * gets the same centred white large text, and the fade animations play on each setText.
     */
    private void initTextSwitcher() {
        mCountDownSwitcher = (TextSwitcher) findViewById(R.id.video_unlock_count_down);
        mCountDownSwitcher.setVisibility(View.GONE);
        mCountDownSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView t = new TextView(VideoActivity.this);
                t.setGravity(Gravity.CENTER);
                t.setTextColor(Color.WHITE);
                t.setTextSize(getResources().getDimension(R.dimen.content_x_large_size));
                return t;
            }
        });
        Animation in = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        Animation out = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        mCountDownSwitcher.setInAnimation(in);
        mCountDownSwitcher.setOutAnimation(out);
    }

    /**
     * Binds every view, registers this activity as click, touch and seek listener, then sets the
     * orientation-dependent layout. The SurfaceHolder callback is added last, after the container
     * has been sized.
     */
    private void initUI() {
        setContentView(R.layout.video_fragment_layout);

        initTextSwitcher();

        mAirplayStaticBg = (ImageView) findViewById(R.id.airplay_static_bg);
        mAirplayStaticBg.setOnTouchListener(this);

        bottomRightContainer = (ViewGroup) findViewById(R.id.more_tools_bottom_right_container);
        bottomRightMark = (ImageView) findViewById(R.id.more_tools_bottom_right);
        bottomRightText = (TextView) findViewById(R.id.more_tools_bottom_right_text);
        bottomCenterContainer = (ViewGroup) findViewById(R.id.more_tools_bottom_center_container);
        bottomCenterMark = (ImageView) findViewById(R.id.more_tools_bottom_center);
        bottomCenterText = (TextView) findViewById(R.id.more_tools_bottom_center_text);

        bottomLeftContainer = (ViewGroup) findViewById(R.id.more_tools_bottom_left_container);
        bottomLeftMark = (ImageView) findViewById(R.id.more_tools_bottom_left);
        bottomLeftText = (TextView) findViewById(R.id.more_tools_bottom_left_text);

        bottomRightContainerLand = (ViewGroup) findViewById(R.id.more_tools_bottom_right_container_land);
        bottomRightMarkLand = (ImageView) findViewById(R.id.more_tools_bottom_right_land);
        bottomRightMarkLand.setColorFilter(getResources().getColor(R.color.white));
        bottomRightTextLand = (TextView) findViewById(R.id.more_tools_bottom_right_text_land);

        bottomCenterContainerLand = (ViewGroup) findViewById(R.id.more_tools_bottom_center_container_land);
        bottomCenterMarkLand = (ImageView) findViewById(R.id.more_tools_bottom_center_land);
        bottomCenterMarkLand.setColorFilter(getResources().getColor(R.color.white));
        bottomCenterTextLand = (TextView) findViewById(R.id.more_tools_bottom_center_text_land);

        bottomLeftContainerLand = (ViewGroup) findViewById(R.id.more_tools_bottom_left_container_land);
        bottomLeftMarkLand = (ImageView) findViewById(R.id.more_tools_bottom_left_land);
        bottomLeftMarkLand.setColorFilter(getResources().getColor(R.color.white));
        bottomLeftTextLand = (TextView) findViewById(R.id.more_tools_bottom_left_text_land);

        mRoot = findViewById(R.id.root);

        progressBar = findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);

        topBarContainerLand = findViewById(R.id.top_container_landscape);
        topBarContainerLand.setOnTouchListener(this);

        topBackLand = findViewById(R.id.audio_top_back_btn_landscape);
        if (isFromPractice) {
            topBackLand.setBackgroundResource(R.drawable.nav_icon_close);
        }
        topBackLand.setOnClickListener(this);
        titleLand = (TextView) findViewById(R.id.video_name_landscape);

        moreToolsBtnLand = (ImageView) findViewById(R.id.more_tools_land);
        moreToolsBtnLand.setOnClickListener(this);

        childrenUnlockTv = (TextView) findViewById(R.id.children_unlock);
        // Tints the label's left drawable and sets explicit bounds before reattaching it, because
        // setCompoundDrawables draws a drawable only with bounds already set.
        Drawable unlock = childrenUnlockTv.getCompoundDrawables()[0];
        unlock.setColorFilter(getResources().getColor(R.color.watch_color), PorterDuff.Mode.SRC_ATOP);
        unlock.setBounds(0, 0, unlock.getIntrinsicWidth(), unlock.getIntrinsicHeight());
        childrenUnlockTv.setCompoundDrawables(unlock, null, null, null);
        childrenUnlockTv.setOnTouchListener(this);
        moreToolsBtn = (ImageView) findViewById(R.id.more_tools);
        moreToolsBtn.setOnClickListener(this);
        mVideoContainer = findViewById(R.id.video_parent_container);

        mMenu = findViewById(R.id.nav_menu);
        mMenu.setOnClickListener(this);
        mMenuLand = findViewById(R.id.nav_menu_land);
        mMenuLand.setOnClickListener(this);

        mCurrentTimeTv = (TextView) findViewById(R.id.current_time_tv);
        mCurrentTimeTv.setText("00:00");

        mTotalTimeTv = (TextView) findViewById(R.id.total_time_tv);
        mTotalTimeTv.setText("00:00");

        mCurrentTimeTvLand = (TextView) findViewById(R.id.current_time_tv_land);
        mCurrentTimeTvLand.setText("00:00");

        mTotalTimeTvLand = (TextView) findViewById(R.id.total_time_tv_land);
        mTotalTimeTvLand.setText("00:00");

        mChannelName = (TextView) findViewById(R.id.channel_name);
        mChannelNameLand = (TextView) findViewById(R.id.channel_name_land);
        mChannelNameLand.setVisibility(View.VISIBLE);
        titleLand.setVisibility(View.GONE);

        mFavVideo = (ImageView) findViewById(R.id.fav_this_video);
        mFavVideo.setOnClickListener(this);

        mPlayBtn = (ImageView) findViewById(R.id.btn_play_video);
        mPlayBtn.setOnClickListener(this);

        mPlayNextBtn = (ImageView) findViewById(R.id.btn_play_next_video);
        mPlayNextBtn.setOnClickListener(this);
        mPlayPreBtn = (ImageView) findViewById(R.id.btn_play_pre_video);
        mPlayPreBtn.setOnClickListener(this);

        // Both seek bars use a 0 to 1000 scale, so progress is in thousandths of the clip;
        // onProgressChanged and setProgress convert through mDuration.
        mSeekBar = (SeekBar) findViewById(R.id.controller_container).findViewById(R.id.media_controller_seek_bar);
        mSeekBar.setProgress(0);
        mSeekBar.setMax(1000);
        mSeekBar.setOnSeekBarChangeListener(this);

        findViewById(R.id.full_screen_btn).setOnClickListener(this);

        mPlayBtnLand = (ImageView) findViewById(R.id.btn_play_video_land);
        mPlayBtnLand.setOnClickListener(this);
        mPlayNextBtnLand = (ImageView) findViewById(R.id.btn_play_next_video_land);
        mPlayNextBtnLand.setOnClickListener(this);
        mPlayPreBtnLand = (ImageView) findViewById(R.id.btn_play_pre_video_land);
        mPlayPreBtnLand.setOnClickListener(this);

        mediaControllerLand = (LinearLayout) findViewById(R.id.media_controller_land);
        mediaControllerLand.setOnTouchListener(this);
        mediaControllerLand.setVisibility(View.GONE);

        mSeekBarLand = (SeekBar) mediaControllerLand.findViewById(R.id.media_controller_seek_bar_land);
        mSeekBarLand.setProgress(0);
        mSeekBarLand.setMax(1000);
        mSeekBarLand.setOnSeekBarChangeListener(this);

        findViewById(R.id.full_screen_btn_land).setOnClickListener(this);

        mMirrorRenderBtn = (ImageView) findViewById(R.id.mirror_render_btn);
        mMirrorRenderBtn.setOnClickListener(this);


        mMirrorRenderBtnLand = (ImageView) findViewById(R.id.mirror_render_btn_land);
        mMirrorRenderBtnLand.setOnClickListener(this);

        titleContainer = (RelativeLayout) findViewById(R.id.title_container);
        mBottomMediaControllContainer = (LinearLayout) findViewById(R.id.bottom_media_controll_container);
        mSeekBarPortaitControllerContainer = (RelativeLayout) findViewById(R.id.seekbar_controller_container_portait);
        topBarContainer = findViewById(R.id.top_bar);
        findViewById(R.id.audio_top_back_btn_portrait).setOnClickListener(this);


        //init list hint
        initListTip();

        // Runs only on a fresh start, when both fields are still 0. For a 1080 x 1920 screen it
        // stores width 1080 and height 1920, which later become a 1920 x 1080 landscape parent.
        if (landVideoContainerWidth  == 0 && landVideoContainerHeight == 0) {
            int realHeight = DeviceUtil.getRealHeight();
            int realWidth = DeviceUtil.getRealWidth();
            landVideoContainerWidth = Math.min(realHeight, realWidth);
            landVideoContainerHeight = Math.max(realHeight, realWidth);
        }
        // Practice playback starts in landscape and hides the channel name, full-screen toggle,
        // more-tools and list buttons, so the user cannot leave the lesson video for other
        // content.
        if (isFromPractice) {
            //默认横屏
            requestLandscape();
            findViewById(R.id.channel_name_land).setVisibility(View.GONE);
            findViewById(R.id.full_screen_btn_land).setVisibility(View.GONE);
            findViewById(R.id.more_tools_land).setVisibility(View.GONE);
            findViewById(R.id.nav_menu_land).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.audio_top_back_btn_portrait)).setImageResource(R.drawable.nav_icon_back);
            updateViewViaOrientation();
        }

        mVideoSurface = (SurfaceView) findViewById(R.id.video_surface);
        mSurfaceCover = findViewById(R.id.surface_view_cover);
        // Sets the portrait container before the holder callback is added; in landscape this only
        // logs.
        requestSurfaceParentSize();
        mSurfaceHolder = mVideoSurface.getHolder();
        // surfaceCreated is where the presenter receives the display, so the player needs this
        // callback before it can render.
        mSurfaceHolder.addCallback(this);

        mVideoSurface.setOnTouchListener(this);
        initErrorDialog();
    }

    /**
     * The hint's click handler and its first visibility depend on a stored flag, so a hint
     * dismissed once stays hidden on later launches.
     */
    private void initListTip() {
        mShowListTip = (TextView) findViewById(R.id.show_list_tip);
        mShowListTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setHasClickedListTip();
            }
        });
        hasClickListTip = PreferenceHelper.getBoolean("VIDEO_LIST_TIPS_CLICK_FLAG", false);
        showListTip();
    }

    /**
     * Stores the flag once and re-evaluates visibility; repeated calls after the first do nothing.
     */
    private void setHasClickedListTip() {
        if (!hasClickListTip) {
            hasClickListTip = true;
            PreferenceHelper.putBooleanAsync("VIDEO_LIST_TIPS_CLICK_FLAG", true);
            showListTip();
        }
    }

    /**
     * The hint shows only outside practice, before it was ever clicked, and while a top bar for
     * either orientation is visible; every controller show or hide calls this again to keep it in
     * step.
     */
    private void showListTip() {
        if (!isFromPractice && !hasClickListTip && (topBarContainer.getVisibility() == View.VISIBLE || topBarContainerLand.getVisibility() == View.VISIBLE)) {
            mShowListTip.setVisibility(View.VISIBLE);
        } else {
            mShowListTip.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes are written before the presenter adds its own state and before the superclass saves
     * view state, so onCreate can read all of them from the same bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_LAND_WIDTH, landVideoContainerWidth);
        outState.putInt(KEY_LAND_HEIGHT, landVideoContainerHeight);
        outState.putInt(KEY_PORT_WIDTH, portVideoContainerWidth);
        outState.putInt(KEY_PORT_HEIGHT, portVideoContainerHeight);
        if (getPresenter() != null) {
            getPresenter().onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Width is eight ninths of the screen width, so 1080 px gives 960 px. The dialog is cancelable
     * by back and by touch outside, and the handler also dismisses it after 400 ms.
     */
    private void initErrorDialog() {
        mErrorDialog = new Dialog(this, R.style.FullScreenDialog);
        int realWidth = DeviceUtil.getRealWidth();
        int width = (realWidth * 8) / 9;
        mErrorDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(this).inflate(R.layout.alert_dialog_layout, null);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mErrorDialog.setContentView(view, lp);
        mErrorDialog.setCancelable(true);
        mErrorDialog.setCanceledOnTouchOutside(true);
        TextView tipTv = (TextView) mErrorDialog.findViewById(R.id.alert_text);
        tipTv.setText(R.string.video_error);
        ImageView iconIv = (ImageView) mErrorDialog.findViewById(R.id.alert_icon);
        iconIv.setImageResource(R.drawable.icon_alert);
    }

    /**
     * Dismisses any showing copy and builds a fresh dialog each time; it is not shown once the
     * activity is finishing, which avoids showing a window for a closing activity.
     */
    private void showErrorDialog() {
        if (mErrorDialog != null) {
            if (mErrorDialog.isShowing()) {
                mErrorDialog.dismiss();
            }
        }

        if (!isFinishing()) {
            initErrorDialog();
            mErrorDialog.show();
        }
    }

    /**
     * Pauses playback, shows the play icon and opens the channel list with the current channel,
     * title, index and level; a failure while pausing is logged and the list still opens.
     */
    @Override
    public void gotoChannelSelect() {
        try {
            if (getPresenter() != null) {
                getPresenter().setPlayPause();
            }
        } catch (Exception ex) {
            CrashReporter.logException(ex);
        }
        updatePlayButton(true);
        Bundle args = new Bundle();
        if (mChannelId != null) {
            args.putString(KEY_CHANNEL, mChannelId);
            args.putString(KEY_CHANNEL_TTL, mChannelName.getText().toString());
            args.putInt(KEY_INDEX, mIndex);
            args.putInt(KEY_LEVEL, mLevel);
        }
        onShowVideoChannel(args);
    }

    /**
     * Reuses a fragment already held by the manager. An added one is refreshed and shown; a new
     * one gets the arguments and is added over the root and pushed on the back stack, which is the
     * entry hideChannelFragment later finds. The channel data goes into the arguments in both
     * cases.
     */
    private void onShowVideoChannel(Bundle args) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_from_top, R.anim.slide_out_to_top,
                R.anim.slide_in_from_top, R.anim.slide_out_to_top);
        mVideoChannelListFragment = VideoChannelListFragment.findOrCreateFragment(fragmentManager);
        args.putParcelableArrayList(KEY_CHANNEL_DATA, mVideoChannelData);
        if (mVideoChannelListFragment.isAdded()) {
            mVideoChannelListFragment.refreshUI(args);
            transaction.show(mVideoChannelListFragment);
        } else {
            mVideoChannelListFragment.setArguments(args);
            transaction.add(R.id.root, mVideoChannelListFragment, VideoChannelListFragment.FRAGMENT_TAG);
            transaction.addToBackStack(VideoChannelListFragment.FRAGMENT_TAG);
        }
        transaction.commit();
    }

    /**
     * A created fragment that is not hidden counts as showing; before gotoChannelSelect first
     * creates it, this is false.
     */
    public boolean isVideoChannelListFragmentShowing() {
        if (mVideoChannelListFragment == null) {
            return false;
        } else {
            return !mVideoChannelListFragment.isHidden();
        }
    }

    public void onChangeChannel(String chnId, String rid, String chnName, int index, boolean autoPlay, boolean withToast) {
        changeChannel(chnId, rid, chnName, index, autoPlay, withToast);
    }

    @Override
    public void onAlreadySwitchToFirst() {
        SystemMsgService.showMessage("已到第一个视频");
    }

    /**
     * Switching channel clears mRid, moving the screen back to channel mode. The presenter gets
     * the new channel before doChannelSelectAction plays the given rid or index, and then the
     * favorite icon and channel-mode controls are refreshed.
     */
    public void changeChannel(String channelId, String rid, String channelName, int index, boolean autoPlay, boolean isNetworkEvent) {
        updatePlayButton(false);
        mChannelId = channelId;
        mChannelTitle = channelName;
        mRid = null;
        if (getPresenter() != null) {
            getPresenter().setRid(mRid);
            getPresenter().setChannelId(mChannelId);
            getPresenter().doChannelSelectAction(rid, index, autoPlay, isNetworkEvent);
        }
        if (getPresenter() != null) {
            getPresenter().updateFavIcon();
        }
        changeVisibilityViaRid();
    }

    /**
     * The search result screen returns here. On OK, the chosen video plays as a single rid under
     * channel "0" and the channel list is hidden. On cancel, the presenter is marked as last
     * paused and the keyword, position and results are kept for the next search. Every request
     * code ends by refreshing the favorite icon and rid-dependent controls.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        JlglLog.logDebug(TAG, "requestCode, resultCode = %d, %d", requestCode, resultCode);
        switch (requestCode) {
            case SEARCH_VIDEO:
                if (resultCode == RESULT_OK) {
                    if (data == null) {
                        return;
                    }
                    searchKeyword = data.getStringExtra("KEY_KEY_WORD");
                    searchFirstPos = data.getIntExtra("KEY_FIRST_POSITION", 0);
                    searchResult = data.getParcelableArrayListExtra("KEY_SEARCH_DATA");
                    mRid = data.getStringExtra("KEY_SEARCH_RESULT");
                    if (getPresenter() != null) {
                        getPresenter().setRid(mRid);
                        getPresenter().setChannelId("0");
                        getPresenter().doChannelSelectAction(mRid, 0, false, true);
                    }
                    // Hides only the channel list, without the secondary-fragment and exit
                    // handling of the no-argument onBackPressed.
                    onBackPressed(true);
                }else if (resultCode == RESULT_CANCELED) {
                    if (getPresenter() != null) {
                        getPresenter().setLastPaused(true);
                    }
                    if (data == null) {
                        return;
                    }
                    searchKeyword = data.getStringExtra("KEY_KEY_WORD");
                    searchFirstPos = data.getIntExtra("KEY_FIRST_POSITION", 0);
                    searchResult = data.getParcelableArrayListExtra("KEY_SEARCH_DATA");
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
        if (getPresenter() != null) {
            getPresenter().updateFavIcon();
        }
        changeVisibilityViaRid();
    }

    /**
     * With a rid, the channel label shows a fixed label and previous and next are hidden. Portrait
     * uses INVISIBLE to keep the button row's spacing, while landscape uses GONE.
     */
    private void changeVisibilityViaRid() {
        mChannelName.setText(TextUtils.isEmpty(mRid) ? mChannelTitle : "频道");
        mChannelNameLand.setText(TextUtils.isEmpty(mRid) ? mChannelTitle : "频道");
        mPlayNextBtn.setVisibility(TextUtils.isEmpty(mRid) ? View.VISIBLE : View.INVISIBLE);
        mPlayNextBtnLand.setVisibility(TextUtils.isEmpty(mRid) ? View.VISIBLE : View.GONE);
        mPlayPreBtn.setVisibility(TextUtils.isEmpty(mRid) ? View.VISIBLE : View.INVISIBLE);
        mPlayPreBtnLand.setVisibility(TextUtils.isEmpty(mRid) ? View.VISIBLE : View.GONE);
    }

    /**
     * Asks whether to continue after a single-loop run. OK plays the next video with false passed
     * to playNext; cancel finishes with a slide-out. Width is half the screen in landscape and 90%
     * in portrait (1920 px gives 960 px, 1080 px gives 972 px); it stays 0 if neither orientation
     * is requested.
     */
    @Override
    public void showSingleLoopDialog() {
        final Dialog dialog = new Dialog(this, R.style.FullScreenDialog);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        dialog.setContentView(R.layout.single_loop_dialog);
        int width = 0;
        if (isOrientationLandScape()) {
            int realWidth = DeviceUtil.getRealWidth();
            width = (realWidth * 5) / 10;
        } else if (isOrientationPortrait()) {
            int realWidth = DeviceUtil.getRealWidth();
            width = (realWidth * 9) / 10;
        }
        dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.findViewById(R.id.wifi_disconnect_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (getPresenter() != null) {
                    getPresenter().playNext(false);
                }
            }
        });
        dialog.findViewById(R.id.wifi_disconnect_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
                overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
            }
        });
        try {
            dialog.show();
        } catch (Exception e) {
            JlglLog.logErrorWithThrowable(TAG, "error while show dialog.", e);
        }

    }

    /**
     * Reuses one dialog but resets its layout on every call, so it matches the orientation at that
     * moment. It is not cancelable, and its only button leaves the activity. show is skipped while
     * it is already showing.
     */
    @Override
    public void onShowVideoLimitDialog() {

        if (mTakeBreakDialog == null) {
            mTakeBreakDialog = new Dialog(this, R.style.FullScreenDialog);
        }
        WindowManager.LayoutParams params = mTakeBreakDialog.getWindow().getAttributes();
        if (isOrientationLandScape()) {
            mTakeBreakDialog.setContentView(R.layout.layout_video_limit_dlg_land);
        } else {
            mTakeBreakDialog.setContentView(R.layout.layout_video_limit_dlg);
        }
        int width = 0;
        if (isOrientationLandScape()) {
            int realWidth = DeviceUtil.getRealWidth();
            width = (realWidth * 5) / 10;
        } else if (isOrientationPortrait()) {
            int realWidth = DeviceUtil.getRealWidth();
            width = (realWidth * 9) / 10;
        }
        mTakeBreakDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        mTakeBreakDialog.setCancelable(false);
        mTakeBreakDialog.setCanceledOnTouchOutside(false);

        mTakeBreakDialog.findViewById(R.id.dialog_root).setBackgroundColor(Color.parseColor("#ffffff"));

        mTakeBreakDialog.findViewById(R.id.wifi_disconnect_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTakeBreakDialog.dismiss();
                finish();
                overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
            }
        });

        try {
            if (!mTakeBreakDialog.isShowing()) {
                mTakeBreakDialog.show();
            }
        } catch (Exception e) {
            JlglLog.logErrorWithThrowable(TAG, "error while show dialog.", e);
        }
    }

    /**
     * Removes any queued alert and queues a fresh one, so a burst of errors produces one dialog;
     * the handler then dismisses it 400 ms later through ALERT_FADE.
     */
    @Override
    public void showErrorAlertDialog() {
        if (mHandler != null) {
            if (mHandler.hasMessages(SHOW_ALERT)) {
                mHandler.removeMessages(SHOW_ALERT);
            }
            mHandler.obtainMessage(SHOW_ALERT).sendToTarget();
        }
    }

    /**
     * Called when the player knows the frame size. Unless the child lock is on, it shows the
     * progress, schedules the landscape fade, then sizes the container and the surface for the
     * requested orientation. The landscape parent is the swapped landscape pair, so the surface
     * fits the long side.
     */
    @Override
    public void onPrepareAdjustVideoSize(int videoWidth, int videoHeight) {
        // Adjust surface size
        if (!isChildrenLock) {
            if (isOrientationPortrait()) {
                mShowing = true;
            }
            resumeUpdateProgress();
            prepareForFadeOut();
        }

        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
        JlglLog.logInfo(TAG, "[onPrepareAdjustVideoSize] videoW, videoH = %d, %d", videoWidth, videoHeight);

        if (!isChildrenLock) {
            if (isOrientationPortrait()) {
                showStatusBar(true);
                updateViewViaOrientation();
                requestParentLayout(DeviceUtil.getRealWidth(), portVideoContainerHeight);
                requestSurfaceLayout(portVideoContainerWidth, portVideoContainerHeight);
            } else if (isOrientationLandScape()) {
                showStatusBar(false);
                updateViewViaOrientation();
                mChannelName.setVisibility(View.INVISIBLE);
                requestParentLayout(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtil.getRealWidth());
                requestSurfaceLayout(landVideoContainerHeight, landVideoContainerWidth);
            }
        }
    }

    /**
     * Marks the course finished at once, so a back press during the 400 ms wait goes through
     * performExit instead of the pause dialog. Dismissing the finish animation leaves the screen
     * and posts a course event carrying the unit data and resource id.
     */
    @Override
    public void onSubCourseReportSucceed(final UnitDataTemplate unitData, final String reId) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHandler.removeCallbacks(this);
                CourseFinishAnimDlg courseFinishAnimDlg = CourseFinishAnimDlg
                        .findOrCreateFragment(getSupportFragmentManager());
                courseFinishAnimDlg.show(getSupportFragmentManager());

                courseFinishAnimDlg.setIDismissListener(new CourseFinishAnimDlg.IDismissListener() {
                    @Override
                    public void onDismiss() {
                        onBackPressed();
                        EventBus.getInstance().post(new CourseEvent(4114, unitData, reId));
                    }
                });
            }
        }, 400);
        mIsCourseFinished = true;
    }

    /**
     * Posts the course cancel event before leaving, so listeners learn the sub-course did not
     * complete.
     */
    @Override
    public void onSubCourseReportFailed() {
        cancelSubCourse();
        onBackPressed();
    }

    private void cancelSubCourse() {
        EventBus.getInstance().post(new CourseEvent(4116));
    }

    /**
     * Posted to the UI thread so the caller's thread does not matter; both orientations' mirror
     * buttons always get the same visibility and clickability.
     */
    @Override
    public void onUpdateRenderIcon(final boolean visible, final boolean clickable) {
        if (mMirrorRenderBtn != null && mMirrorRenderBtnLand != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mMirrorRenderBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
                    mMirrorRenderBtn.setClickable(clickable);
                    mMirrorRenderBtnLand.setVisibility(visible ? View.VISIBLE : View.GONE);
                    mMirrorRenderBtnLand.setClickable(clickable);
                }
            });
        }
    }

    @Override
    public boolean isFromPratise() {
        return isFromPractice;
    }

    /**
     * Returns null without a course ticket, otherwise a two-element array: course id, then task
     * id.
     */
    @Override
    public String[] getCourseIds() {
        String[] rlt = null;
        if (mTaskTicket != null) {
            rlt = new String[]{mTaskTicket.getCourseId(), mTaskTicket.getTaskId()};
        }
        return rlt;
    }

    /**
     * Replaces any showing chooser with a new one built from the presenter's current renderer map;
     * choosing an entry hands it back to the presenter.
     */
    @Override
    public void showRenderChooser() {
        if (mConnectDialog != null && mConnectDialog.isShowing()) {
            mConnectDialog.dismiss();
        }
        Map<String, RenderInfo> infos = getPresenter().getMirrorRenderInfo();
        mConnectDialog = new ConnectDialog(this, new IRenderChooserAction() {
            @Override
            public void onRenderSelected(RenderInfo selected) {
                getPresenter().onRenderClicked(selected);
            }
        }, infos.values());

        mConnectDialog.setCanceledOnTouchOutside(true);
        mConnectDialog.show();

    }

    /**
     * Calls setPlayPause on the UI thread when the remote renderer starts, the same call used
     * elsewhere to pause before a dialog; failures are only logged.
     */
    @Override
    public void onRenderPlayStart() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getPresenter() != null) {
                        getPresenter().setPlayPause();
                    }
                } catch (Exception ex) {
                    CrashReporter.logException(ex);
                }
            }
        });
    }

    /**
     * While a remote renderer is connected, the surface is hidden behind a static image and the
     * more-tools buttons are hidden. Both mirror buttons stay selected and the controllers stay
     * enabled to drive the remote playback.
     */
    @Override
    public void onRenderPlayConntected() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAirplayStaticBg.setVisibility(View.VISIBLE);
                mVideoSurface.setVisibility(View.INVISIBLE);
                mMirrorRenderBtn.setSelected(true);
                mMirrorRenderBtnLand.setSelected(true);
                ((ViewGroup) moreToolsBtn.getParent()).setVisibility(View.INVISIBLE);
                ((ViewGroup) moreToolsBtnLand.getParent()).setVisibility(View.INVISIBLE);
                setControllerEnable(true);
            }
        });
    }

    /**
     * Restores the local surface, mirror buttons and tools, restarts progress updates and asks the
     * presenter to continue locally; nothing is done if the activity is already finishing.
     */
    @Override
    public void onRenderPlayDisConntected() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!VideoActivity.this.isFinishing()) {
                    mAirplayStaticBg.setVisibility(View.INVISIBLE);
                    mMirrorRenderBtn.setSelected(false);
                    mMirrorRenderBtnLand.setSelected(false);
                    ((ViewGroup) moreToolsBtn.getParent()).setVisibility(View.VISIBLE);
                    ((ViewGroup) moreToolsBtnLand.getParent()).setVisibility(View.VISIBLE);
                    resumeUpdateProgress();
                    try {
                        mVideoSurface.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        JlglLog.logErrorWithThrowable(TAG, "Error.", e);
                    }
                    if (getPresenter() != null) {
                        getPresenter().onPlayFromRender();
                    }
                }
            }
        });
    }

    @Override
    public void onRenderPlaySeek() {

    }

    /**
     * Renderer stop is handled as a local play request through the presenter.
     */
    @Override
    public void onRenderPlayStop() {
        if (getPresenter() != null) {
            getPresenter().onPlay();
        }
    }

    /**
     * Only two login event codes are acted on: one leads to onLoginSucceed and the other to
     * onChildGained. Other codes are ignored, and stream errors are logged rather than rethrown.
     */
    private void addEventObserver() {
        getSubscriptions()
            .add(
                EventBus.getInstance().toObservable(LoginEvent.class).subscribe(new Action1<LoginEvent>() {
                    @Override
                    public void call(LoginEvent loginEvent) {
                        JlglLog.logInfo(TAG, "login received, LoginEvent = %s", loginEvent);
                        switch (loginEvent.code) {
                            case 4097:
                                onLoginSucceed();
                                break;
                            case 4103:
                                onChildGained();
                                break;
                            default:
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        JlglLog.logWarnWithThrowable(TAG, "error", throwable);
                    }
                })
            );
    }

    /**
     * After login, a user without a child profile is sent to the add-child flow; otherwise the
     * favorite icon is refreshed for the new account.
     */
    public void onLoginSucceed() {
        if (UserManager.getInstance().hasBaby()) {
            if (getPresenter() != null) {
                getPresenter().updateFavIcon();
            }
        } else {
            showAddBabyPage();
        }
    }

    public void onChildGained() {
        if (getPresenter() != null) {
            getPresenter().updateFavIcon();
        }
    }

    /**
     * On a valid surface, the loading spinner is queued (unless playback was left paused) and the
     * presenter attaches the player display. On an invalid one, the SurfaceView is hidden and
     * shown again so that it creates a new surface and this callback runs again.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        JlglLog.logVerbose(TAG, "[surfaceCreated]...");
        CrashReporter.log("[surfaceCreated]...");
        Surface surface = holder.getSurface();
        if (surface != null && surface.isValid()) {
            boolean isLastPaused = getPresenter().isLastPaused();
            if (!isLastPaused) {
                showLoadingProgress();
            }
            if (getPresenter() != null) {
                getPresenter().setMediaPlayerDisplay(holder, true);
            }
        } else {
            CrashReporter.log("[set visibility]...surface is inValid.");
            CrashReporter.logException(new Exception("Invalid surface view."));
            JlglLog.logVerbose(TAG, "[set surface visibility]...");
            mVideoSurface.setVisibility(View.INVISIBLE);
            mVideoSurface.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A zero width or height means the stream has no usable frame size, so the presenter's
     * malformed-video handling takes over.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        JlglLog.logVerbose(TAG, "[surfaceChanged]...width,height = %d, %d", w, h);
        CrashReporter.log("[surfaceChanged]");
        if ((w == 0 || h == 0) && getPresenter() != null) {
            getPresenter().handleMalFormedVideo();
        }
    }

    /**
     * The surface is released and the presenter saves the playback position, so playback can
     * resume from there when a surface is created again.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        JlglLog.logDebug(TAG, "[surfaceDestroyed]...");
        try {
            holder.getSurface().release();
        } catch (Exception ex) {
            CrashReporter.logException(ex);
        }
        CrashReporter.log("[surfaceDestroyed]");
        if (getPresenter() != null) {
            getPresenter().savePosWhilePause();
        }
    }

    /**
     * Posted to the UI thread so the caller's thread does not matter; each label is checked for
     * null because this can arrive before initUI bound them.
     */
    @Override
    public void updateChannelName(final String channelName) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mChannelName != null) {
                    mChannelName.setText(channelName);
                }
                if (mChannelNameLand != null) {
                    mChannelNameLand.setText(channelName);
                }
            }
        });
    }

    /**
     * Keeps its own copy for the next channel-list fragment and refreshes a fragment already
     * attached under the list tag.
     */
    @Override
    public void updateVideoChannelData(ArrayList<VideoChannelTemplate.DataPart> videoChannelData) {
        mVideoChannelData = new ArrayList<>(videoChannelData);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(VideoChannelListFragment.FRAGMENT_TAG);
        if (fragment instanceof VideoChannelListFragment) {
            ((VideoChannelListFragment) fragment).refreshList(videoChannelData);
        }
    }

    /**
     * The landscape title is shown only in practice, where the channel name is hidden; otherwise
     * only the portrait song title changes.
     */
    @Override
    public void updateTitle(String title) {
        ((TextView) findViewById(R.id.song_title)).setText(title);
        if (isFromPractice) {
            titleLand.setVisibility(View.VISIBLE);
            titleLand.setText(title);
        }
    }

    @Override
    public void updateArtist(String artistName) {
        ((TextView) findViewById(R.id.artist_name)).setText("by " + artistName);
    }

    /**
     * Volume keys request music audio focus and step the music stream with the system volume UI.
     * Both consume the event; all other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            mAudioManager = (AudioManager) MyApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    return true;
                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Rebuilds the bottom sheet on every opening, so the row states reflect the current loop,
     * favorite, lock and limit values. The loop row appears only in channel mode and the favorite
     * row only in landscape.
     */
    public void showMoreToolsDlg() {
        if (mMoreToolsDlg == null) {
            mMoreToolsDlg = new Dialog(this, R.style.FullScreenBottomUpTransDialogStyle);
        }
        if (mMoreToolsDlg != null && mMoreToolsDlg.isShowing()) {
            mMoreToolsDlg.dismiss();
        }
        mMoreToolsDlg.getWindow().getAttributes();
        mMoreToolsDlg.getWindow().setGravity(Gravity.BOTTOM);
        mMoreToolsDlg.getWindow().getAttributes().windowAnimations = R.style.FullScreenBottomUpTransDialogStyle;
        mMoreToolsDlg.setContentView(R.layout.video_tools_pop_layout);
        mMoreToolsDlg.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mMoreToolsDlg.setCancelable(true);
        mMoreToolsDlg.setCanceledOnTouchOutside(true);
        mMoreToolsDlg.findViewById(R.id.loop_container).setVisibility(TextUtils.isEmpty(mRid) ? View.VISIBLE : View.GONE);
        mMoreToolsDlg.findViewById(R.id.fav_container).setVisibility(isOrientationLandScape() ? View.VISIBLE : View.GONE);

        mFavVideoLand = (ImageView) mMoreToolsDlg.findViewById(R.id.fav_this_video_land);
        mFavVideoLand.setColorFilter(getResources().getColor(R.color.watch_color));
        mFavVideoLand.setOnClickListener(this);
        mFavVideoLand.setImageResource(mIsCurrentFav ? R.drawable.control_btn_bookmarked : R.drawable.control_btn_unbookmark);

        loopBtn = (ImageView) mMoreToolsDlg.findViewById(R.id.loop_btn);
        loopBtn.setOnClickListener(this);
        loopBtn.setImageResource(singleLoop ? R.drawable.control_btn_loop_on : R.drawable.control_btn_loop_off);
        loopBtn.setColorFilter(getResources().getColor(R.color.watch_color));
        loopTipsTv = (TextView) mMoreToolsDlg.findViewById(R.id.loop_btn_tips);
        loopTipsTv.setOnClickListener(this);
        loopTipsTv.setText(singleLoop ? R.string.single_loop_tips : R.string.all_loop_tips);

        childrenLockIv = (ImageView) mMoreToolsDlg.findViewById(R.id.children_lock);
        childrenLockIv.setColorFilter(getResources().getColor(R.color.watch_color));
        childrenLockIv.setOnClickListener(this);
        childrenTipsTv = (TextView) mMoreToolsDlg.findViewById(R.id.children_lock_btn_tips);
        childrenTipsTv.setOnClickListener(this);

        mShareBtn = (ImageView) mMoreToolsDlg.findViewById(R.id.share_this_video);
        mShareBtn.setColorFilter(getResources().getColor(R.color.watch_color));
        mShareBtn.setOnClickListener(this);
        shareTipsTv = (TextView) mMoreToolsDlg.findViewById(R.id.share_btn_tips);
        shareTipsTv.setOnClickListener(this);

        videoLmtCtlIv = (ImageView) mMoreToolsDlg.findViewById(R.id.video_limit_control_iv);
        videoLmtCtlIv.setColorFilter(getResources().getColor(R.color.watch_color));
        videoLmtCtlIv.setOnClickListener(this);
        videoLmtCtlNumTv = (TextView) mMoreToolsDlg.findViewById(R.id.video_limit_control_tv);
        videoLmtCtlNumTv.setTextColor(getResources().getColor(R.color.watch_color));
        videoLmtCtlIv.setImageResource(R.drawable.icon_minute_1);
        videoLmtCtlNumTv.setVisibility(View.VISIBLE);
        // The stored limit defaults to the third preset minute value, and a stored 0 is displayed
        // as the second preset, so the label always shows a real number of minutes.
        int ctrlTime = PreferenceHelper.getInt("PREFS_KEY_VIDEO_CTRL_TIME", VideoTimeControl.minuteValues[2]);
        int displayTime = ctrlTime == 0 ? VideoTimeControl.minuteValues[1] : ctrlTime;
        videoLmtCtlNumTv.setText("" + displayTime);
        videoLmtCtlNumTv.setOnClickListener(this);
        videoLmtCtlTv = (TextView) mMoreToolsDlg.findViewById(R.id.video_limit_control_tips);
        videoLmtCtlTv.setOnClickListener(this);

        mRemaingTimeLimit = (TextView) mMoreToolsDlg.findViewById(R.id.remaing_time_limit);
        // With the limit on, the remaining minutes replace the hint label; with it off, the hint
        // is shown instead.
        if (VideoTimeControl.getInstance().isLimitOn()) {
            videoLmtCtlTv.setVisibility(View.GONE);
            mRemaingTimeLimit.setText("剩余时间" + VideoTimeCalculator.getRemainingVideoMinutes() + "分钟");
        } else {
            videoLmtCtlTv.setVisibility(View.VISIBLE);
        }

        // setCheckedImmediately sets the state before the listener is attached, so opening the
        // sheet does not itself turn the limit on or off. The switch is on only when the limit is
        // on with a nonzero time.
        videoLmtCtlSwitch = (SwitchButton) mMoreToolsDlg.findViewById(R.id.video_time_control_switch);
        if (VideoTimeControl.getInstance().isLimitOn()) {
            if (VideoTimeControl.getInstance().getCtrlTime() == 0) {
                videoLmtCtlSwitch.setCheckedImmediately(false);
            } else {
                videoLmtCtlSwitch.setCheckedImmediately(true);
            }
        } else {
            videoLmtCtlSwitch.setCheckedImmediately(false);
        }
        // Turning on starts the ticker if playing. A positive stored time is simply enabled, 0 is
        // first replaced by the second preset, and a negative value flips the switch back off.
        // Turning off disables only a positive time and always stops the ticker. The sheet closes
        // 500 ms later so the switch animation can finish.
        videoLmtCtlSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int time = VideoTimeControl.getInstance().getCtrlTime();
                if (isChecked) {
                    if (getPresenter().isInPlaybackState()) {
                        mTimeRunnable.start();
                    }
                    if (time > 0) {
                        VideoTimeControl.getInstance().setLimitOn(true);
                    } else if (time == 0) {
                        VideoTimeControl.getInstance().setCtrlTime(VideoTimeControl.minuteValues[1]);
                        VideoTimeControl.getInstance().setLimitOn(true);
                    } else {
                        videoLmtCtlSwitch.setChecked(false);
                    }
                } else {
                    if (time > 0) {
                        VideoTimeControl.getInstance().setLimitOn(false);
                    }
                    mTimeRunnable.stop();
                }
                updateMoreToolsIcons();
                if (mMoreToolsDlg != null) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mMoreToolsDlg.dismiss();
                        }
                    }, 500);
                }
            }
        });

        try {
            mMoreToolsDlg.show();
        } catch (Exception e) {
            JlglLog.logErrorWithThrowable(TAG, "error while show dialog.", e);
        }
    }

    /**
     * Static so queued messages do not keep the activity alive; every message is dropped once the
     * weak reference has cleared.
     */
    static class ActivityHandler extends Handler {
        private WeakReference<VideoActivity> activityRef;

        public ActivityHandler(VideoActivity activity) {
            this.activityRef = new WeakReference<VideoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef != null && activityRef.get() != null) {
                switch (msg.what) {
                    case FADE_OUT:
                        activityRef.get().hide();
                        break;
                    case SHOW_PROGRESS:
                        int pos, duration;
                        pos = msg.arg1;
                        duration = msg.arg2;
                        JlglLog.logDebug(TAG, "handler SHOW_PROGRESS curPosition, duration = %d, %d", pos, duration);
                        // A report where both position and duration are 0 carries no information
                        // and is skipped, so the labels keep their last values.
                        if (pos != 0 || duration != 0) {
                            activityRef.get().setProgress(pos, duration);
                        }
                        break;
                    case SHOW_ALERT:
                        // The alert is dismissed 400 ms after it is shown, so an error message
                        // stays on screen only briefly.
                        activityRef.get().showErrorDialog();
                        if (activityRef.get().mHandler != null) {
                            activityRef.get().mHandler.sendEmptyMessageDelayed(ALERT_FADE, 400);
                        }
                        break;
                    case ALERT_FADE:
                        if (activityRef.get().mErrorDialog != null) {
                            if (activityRef.get().mErrorDialog.isShowing()) {
                                activityRef.get().mErrorDialog.dismiss();
                            }
                        }
                        break;
                    case MSG_HIDE_PB:
                        JlglLog.logVerbose(TAG, "progress-------> " + " MSG_HIDE_PB");
                        if (activityRef.get().progressBar != null) {
                            activityRef.get().progressBar.setVisibility(View.GONE);
                        }
                        break;
                    case MSG_SHOW_PB:
                        JlglLog.logVerbose(TAG, "progress-------> " + " MSG_SHOW_PB");
                        if (activityRef.get().progressBar != null) {
                            activityRef.get().progressBar.setVisibility(View.VISIBLE);
                        }
                        break;
                    case MSG_FADE_CHILDREN_LOCKER:
                        // Hides the unlock hint; showChildrenUnlock only acts while the lock is
                        // on.
                        activityRef.get().showChildrenUnlock(false);
                        break;
                    case MSG_SHOW_VIDEO_CHANNEL:
                        if (activityRef.get() != null && activityRef.get().getPresenter() != null) {
                            activityRef.get().getPresenter().doChannelSelect();
                        }
                        break;
                    // Pauses only if the channel list is still showing when the message runs.
                    case MSG_PAUSE_VIDEO_PLAY:
                        if (activityRef.get() != null && activityRef.get().getPresenter() != null) {
                            boolean isVideoChannelShow = activityRef.get().isVideoChannelListFragmentShowing();
                            JlglLog.logInfo(TAG, "isVideoChannelShow-->" + isVideoChannelShow);
                            if (isVideoChannelShow) {
                                activityRef.get().getPresenter().setPlayPause();
                            }
                        }
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        }
    }

    /**
     * Only user drags update the display. For a 180,000 ms clip, progress 250 gives 45,000 ms,
     * shown as the current time in both orientations. The player itself seeks here only when
     * mInstantSeeking is set.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        long newposition = (mDuration * progress) / 1000L;
        String timeText = StringUtils.formatDuration(newposition);
        if (mInstantSeeking && getPresenter() != null) {
            getPresenter().seekTo((int) newposition);
        }
        if (mCurrentTimeTv != null) {
            mCurrentTimeTv.setText(timeText);
        }
        mCurrentTimeTvLand.setText(timeText);
    }

    /**
     * Stops the watch-time tick, clears the time labels and shows the controllers while the thumb
     * is held; mDragging freezes incoming progress until release.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        VideoPlayTimer.getInstance().pauseTick();
        mDragging = true;
        showController();
        if (mCurrentTimeTv != null) {
            mCurrentTimeTv.setText("");
            mCurrentTimeTv.setVisibility(View.VISIBLE);
            mCurrentTimeTvLand.setText("");
        }
        JlglLog.logDebug(TAG, "mDuration = %d", mDuration);
    }

    /**
     * Seeks once to the released position, using the same thousandths conversion as
     * onProgressChanged, then restarts the landscape fade timer before clearing mDragging.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (!mInstantSeeking) {
            if (getPresenter() != null) {
                getPresenter().seekTo((int) (mDuration * seekBar.getProgress() / 1000));
            }
        }
        prepareForFadeOut();
        mDragging = false;
    }

    /**
     * Always refreshes the channel and favorite data. Only when the last state had no network does
     * it clear the non-wifi flag and re-select the current rid or channel, so a wifi change alone
     * does not restart playback.
     */
    @Override
    public void onWifiConnection() {
        JlglLog.logInfo(TAG, "wifi!!!,onWifiConnection,mLastHasNetWork:%s", mLastHasNetWork);
        requestChannel();

        if (!mLastHasNetWork) {
            mLastHasNetWork = true;
            isNoneWifiState = false;
            getPresenter().doChannelSelectAction(mRid, 0, false, !TextUtils.isEmpty(mRid), true);
        }
    }

    /**
     * Marks the non-wifi state, which onPlayPrepared checks, and re-requests data and re-selects
     * the current rid or channel.
     */
    @Override
    public void onNoneWifiConnection() {
        JlglLog.logInfo(TAG, "wifi!!!,onNoneWifiConnection,mLastHasNetWork:%s", mLastHasNetWork);
        mLastHasNetWork = true;
        isNoneWifiState = true;
        requestChannelWhileGainNetworkConnection();
    }

    /**
     * Only records the loss and shows a toast; playback is left to the presenter.
     */
    @Override
    public void onConnectionLost() {
        JlglLog.logInfo(TAG, "wifi!!!,onConnectionLost,mLastHasNetWork:%s", mLastHasNetWork);

        mLastHasNetWork = false;

        SystemMsgService.showMessageResId(R.string.no_wifi_connection);
    }

    /**
     * The last flag passed to doChannelSelectAction is true exactly when a single rid is being
     * played.
     */
    private void requestChannelWhileGainNetworkConnection() {
        requestChannel();
        getPresenter().doChannelSelectAction(mRid, 0, false, !TextUtils.isEmpty(mRid));
    }

    private void requestChannel() {
        getPresenter().requestVideoChannel();
        getPresenter().reqeustVideoFavData();
    }

    /**
     * Dispatches every click registered in initUI and showMoreToolsDlg, and the non-wifi dialog
     * buttons, by view id; portrait and landscape copies of a control share one case.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nav_menu:
            case R.id.nav_menu_land:
                setHasClickedListTip();
                if (getPresenter() != null) {
                    reportChannelListViewAmplitude();
                    getPresenter().doChannelSelect();
                }
                break;
            case R.id.btn_play_video:
            case R.id.btn_play_video_land:
                if (getPresenter() != null) {
                    getPresenter().onPlay();
                }
                prepareForFadeOut();
                break;
            case R.id.fav_this_video:
            case R.id.fav_this_video_land:
                if (getPresenter() != null) {
                    getPresenter().clickFavThisVideo();
                }
                break;
            case R.id.btn_play_next_video:
            case R.id.btn_play_next_video_land:
                if (getPresenter() != null) {
                    getPresenter().playNext();
                }
                // Drops a queued progress update from the old clip so it cannot move the seek bar
                // after the switch.
                if (mHandler != null) {
                    mHandler.removeMessages(SHOW_PROGRESS);
                }
                break;
            case R.id.btn_play_pre_video:
            case R.id.btn_play_pre_video_land:
                if (getPresenter() != null) {
                    getPresenter().playPrev();
                }
                break;
            case R.id.full_screen_btn:
            case R.id.full_screen_btn_land:
                changeScreenOrientation();
                break;
            case R.id.mirror_render_btn:
            case R.id.mirror_render_btn_land:
                // Both mirror buttons are selected before the presenter acts, so the selection
                // shows at once; the disconnect callback clears it.
                mMirrorRenderBtn.setSelected(true);
                mMirrorRenderBtnLand.setSelected(true);
                getPresenter().onClickMirrorRenderBtn();
                break;
            case R.id.audio_top_back_btn_portrait:
            case R.id.audio_top_back_btn_landscape:
                onBackPressed();
                break;
            case R.id.more_tools:
            case R.id.more_tools_land:
                showMoreToolsDlg();
                break;
            case R.id.loop_btn:
            case R.id.loop_btn_tips:
                if (getPresenter() != null) {
                    getPresenter().changeLoopStrategy();
                }
                break;
            case R.id.share_this_video:
            case R.id.share_btn_tips:
                if (getPresenter() != null) {
                    getPresenter().doShareThisVideo();
                }
                if (mMoreToolsDlg != null) {
                    mMoreToolsDlg.dismiss();
                }
                break;
            // Opens the watch-limit wheel, or reuses one the fragment manager still holds, and
            // closes the tools sheet. A selection stores the chosen preset, turns the limit on,
            // refreshes the indicators and starts the ticker if playing.
            case R.id.video_limit_control_iv:
            case R.id.video_limit_control_tips:
            case R.id.video_limit_control_tv:
                WheelDialogFragment dlg = WheelDialogFragment.findFragment(getSupportFragmentManager());
                final VideoTimeControl timeControl = VideoTimeControl.getInstance();
                if (dlg == null) {
                    // The stored watched time is kept in seconds and converted to minutes for the
                    // subtitle.
                    int videoWatchedTime = PreferenceHelper.getInt("PREFS_KEY_VIDEO_CUR_TIME_RECORD", 0);
                    videoWatchedTime = TimeUtils.secToMin(videoWatchedTime); // second to minute
                    int defaultPos = timeControl.getCtrlTime();
                    // binarySearch assumes the preset array is sorted ascending; a stored time
                    // that matches no preset preselects index 1.
                    defaultPos = Arrays.binarySearch(VideoTimeControl.minuteValues, defaultPos);
                    if (defaultPos < 0) {
                        defaultPos = 1;
                    }
                    WheelDialogFragment.Builder builder = new WheelDialogFragment.Builder()
                            .setTitle(getString(R.string.video_time_control_title))
                            .setSubtitle(getString(R.string.video_time_control_subtitle, videoWatchedTime))
                            .setDataSource(Arrays.asList(VideoTimeControl.timeLabels))
                            .setGravity(Gravity.CENTER)
                            .setHasButtons(true)
                            .setSelectIndex(defaultPos)
                            .setRemainingTime("" + VideoTimeCalculator.getRemainingVideoMinutes())
                            .setShowTopTitles(true);

                    dlg = WheelDialogFragment.newInstance(getSupportFragmentManager(), builder);
                }
                dlg.setListener(new WheelDialogFragment.Listener() {
                    @Override
                    public void onDismiss() {
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onItemSelected(int position) {
                        Map<String, Object> values = new HashMap<>();
                        // Position 0 is logged as unlimited, any other position as its preset
                        // minute value.
                        if (position == 0) {
                            values.put("Value", "unlimited");
                        } else {
                            values.put("Value", VideoTimeControl.minuteValues[position]);
                        }
                        AmplitudeTracker.getInstance().logEventWithProperties("Watch Time Control", values);
                        timeControl.setCtrlTime(VideoTimeControl.minuteValues[position]);
                        timeControl.setLimitOn(true);
                        updateMoreToolsIcons();
                        if (getPresenter().isInPlaybackState()) {
                            mTimeRunnable.start();
                        }
                    }
                });
                dlg.show(getSupportFragmentManager());
                if (mMoreToolsDlg != null) {
                    mMoreToolsDlg.dismiss();
                }
                break;
            case R.id.children_lock:
            case R.id.children_lock_btn_tips:
                AmplitudeTracker.getInstance().logEvent("Watch Child Lock");

                // Reports the lock to both analytics services before toggling, then closes the
                // tools sheet.
                Map<String, String> lockMap = new HashMap<>();
                lockMap.put("Type", "Video");

                //umeng event:
                MobclickAgent.onEvent(MyApplication.getContext(), "Lock", lockMap);

                toggleChildrenLock();
                if (mMoreToolsDlg != null) {
                    mMoreToolsDlg.dismiss();
                }
                break;
            // These two cases handle the non-wifi dialog buttons. Refusing clears the app-wide
            // non-wifi consent and leaves the screen; accepting sets the consent and resumes
            // playback.
            case R.id.wifi_disconnect_cancel:
                MyApplication.VideoPlayNoneWifiEnable = false;
                if (mNetworkChangefragment != null && mNetworkChangefragment.isAdded()) {
                    mNetworkChangefragment.dismissAllowingStateLoss();
                }
                onBackPressed();
                break;
            case R.id.wifi_disconnect_ok:
                MyApplication.VideoPlayNoneWifiEnable = true;
                if (mNetworkChangefragment != null && mNetworkChangefragment.isAdded()) {
                    mNetworkChangefragment.dismissAllowingStateLoss();
                }
                try {
                    if (getPresenter() != null) {
                        getPresenter().onPlay();
                    }
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
                break;
            default:
                break;
        }
    }

    private void reportChannelListViewAmplitude() {
        AmplitudeTracker.getInstance().logEvent("Channel List View");
    }

    private void reportIntroductionView() {
        if (TYPE_INTRODUCTION.equals(mType)) {
            Map<String, Object> props = new HashMap<>();
            props.put("Type", mTypeLevel);
            AmplitudeTracker.getInstance().logEventWithProperties("Introduction Video View", props);
        }
    }

    private void reportIntroductionComplete() {
        if (TYPE_INTRODUCTION.equals(mType)) {
            Map<String, Object> props = new HashMap<>();
            props.put("Type", mTypeLevel);
            AmplitudeTracker.getInstance().logEventWithProperties("Introduction Video Complete", props);
        }
    }

    /**
     * Grows the view to twice its size around its centre over 300 ms; this activity is the
     * listener, so the icon switch and the follow-up animation happen in the callbacks below.
     */
    private void doLoveScaleAnimation(View view) {
        mScaleAnimation = new ScaleAnimation(1f, 2f, 1f, 2f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        mScaleAnimation.setDuration(300);
        mScaleAnimation.setRepeatCount(0);
        mScaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        mScaleAnimation.setAnimationListener(this);
        view.startAnimation(mScaleAnimation);
    }

    /**
     * The bookmarked icon is shown as the pop starts, on both orientations' favorite buttons.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        mFavVideo.setImageResource(R.drawable.control_btn_bookmarked);
        if (mFavVideoLand != null) {
            mFavVideoLand.setImageResource(R.drawable.control_btn_bookmarked);
        }
    }

    /**
     * The follow-up pulse on the channel name has no listener, so the chain stops after one step.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        mScaleAnimation = new ScaleAnimation(1f, 1.3f, 1f, 1.3f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        mScaleAnimation.setDuration(400);
        mScaleAnimation.setRepeatCount(0);
        mScaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        mChannelName.startAnimation(mScaleAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Left empty: audio focus is requested on volume keys, but focus changes are not acted on.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
    }

    @Override
    public void showChannel(Bundle args) {
    }

    @Override
    public void pausePlayOnChannelShow() {
    }

    @Override
    public void onSearchAction() {
    }

    /**
     * Explains through a toast that favorites need login, then opens sign-in.
     */
    @Override
    public void showLoginPage() {
        SystemMsgService.showMessageResId(R.string.fav_login_info);
        startActivity(SignInActivity.makeIntent(this));
    }

    @Override
    public void showAddBabyPage() {
        Intent intent = OnBoardingIntentHelper.newBabyOnBoardIntent(this);
        startActivity(intent);
        overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    /**
     * Records the new state first so a rebuilt tools sheet shows it. The landscape button animates
     * only when the portrait one is visible and the sheet has created it.
     */
    @Override
    public void onClickFavThisVideo() {
        mIsCurrentFav = true;
        if (mFavVideo.getVisibility() == View.VISIBLE) {
            doLoveScaleAnimation(mFavVideo);
        }
        if (mFavVideo.getVisibility() == View.VISIBLE && mFavVideoLand != null) {
            doLoveScaleAnimation(mFavVideoLand);
        }
        AmplitudeTracker.getInstance().incrementUserProperty("Fav Video");
        SystemMsgService.showMessage("收藏成功");
    }

    /**
     * Asks the presenter to remove the favorite, then swaps both icons and confirms with a toast;
     * the state flag is cleared first.
     */
    @Override
    public void onClickUnFavThisVideo(String resId) {
        mIsCurrentFav = false;
        if (getPresenter() != null) {
            getPresenter().confirmUnFavThisVideo(resId);
        }
        mFavVideo.setImageResource(R.drawable.control_btn_unbookmark);
        if (mFavVideoLand != null) {
            mFavVideoLand.setImageResource(R.drawable.control_btn_unbookmark);
        }
        SystemMsgService.showMessage("取消收藏成功");
    }

    /**
     * onPlayResume expects the UI thread, while the OnUi variants post to it for callers on other
     * threads.
     */
    @Override
    public void onPlayResume() {
        updatePlayButton(false);
    }

    @Override
    public void onPlayResumeOnUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updatePlayButton(false);
            }
        });
    }

    @Override
    public void onPlayPauseOnUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A pause also stops the watch-time ticker so paused time is not counted.
                onStopTimer();
                updatePlayButton(true);
            }
        });
    }

    /**
     * Marks the course finished at once, then shows the finish animation after 400 ms. Its
     * dismissal starts the reward chain: the currency dialog when the response carries currency,
     * then the avatar reward, and finally the completion event and exit.
     */
    @Override
    public void onSendProgressSuccess(final LessonProgressTemplate lessonProgressTemplate) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mHandler != null) {
                    mHandler.removeCallbacks(this);
                }
                CourseFinishAnimDlg courseFinishAnimDlg = CourseFinishAnimDlg
                        .findOrCreateFragment(getSupportFragmentManager());
                courseFinishAnimDlg.show(getSupportFragmentManager());

                courseFinishAnimDlg.setIDismissListener(new CourseFinishAnimDlg.IDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (lessonProgressTemplate != null
                                && lessonProgressTemplate.data != null
                                && lessonProgressTemplate.data.currency != null) {

                            showCurrencyRewardDialog(lessonProgressTemplate);
                        } else {
                            showReward(lessonProgressTemplate);
                        }
                    }
                });
            }
        }, 400);
        mIsCourseFinished = true;
    }

    /**
     * Shows the avatar reward when the response has one and leaves after it is dismissed; without
     * one it posts the completion event and leaves at once.
     */
    private void showReward(LessonProgressTemplate lessonProgressTemplate) {
        if (lessonProgressTemplate != null &&
                lessonProgressTemplate.data != null &&
                lessonProgressTemplate.data.guavatar != null) {
            grd = new GuavatarRewardDialog(VideoActivity.this);
            grd.setGuavatar(lessonProgressTemplate.data.guavatar, mcPcSubTaskTicket);
            grd.setDismissListener(new GuavatarRewardDialog.DismissListener() {
                @Override
                public void onDismiss() {
                    postAndBack();
                }
            });
            grd.show();
        } else {
            postAndBack();
        }
    }

    /**
     * Expects mcPcSubTaskTicket to be set. The dialog gets the sub-lesson id, the currency amount
     * and whether the cap was reached, and its dismissal moves on to showReward.
     */
    private void showCurrencyRewardDialog(final LessonProgressTemplate lessonProgressTemplate) {
        Lessons.SubsBean sub = mcPcSubTaskTicket.getSub();
        // Without a sub-lesson id, no currency dialog is shown, and the guavatar reward or
        // postAndBack follows directly.
        if (sub == null || TextUtils.isEmpty(sub._id)) {
            showReward(lessonProgressTemplate);
            return;
        }

        int current = lessonProgressTemplate.data.currency.num;
        boolean isMax = lessonProgressTemplate.data.currency.reachLimit;

        final CurrencyRewardDialog dialog = CurrencyRewardDialog.newInstance(
                sub._id, current, isMax);
        dialog.setDismissListener(new GuavatarRewardDialog.DismissListener() {
            @Override
            public void onDismiss() {
                showReward(lessonProgressTemplate);
            }
        });
        dialog.show(getFragmentManager(), "CurrencyRewardDialog");
    }

    /**
     * Posts a completion event with the sub-task ticket before leaving.
     */
    private void postAndBack() {
        EventBus.getInstance().post(new EventMessage(4131,
                mcPcSubTaskTicket));
        onBackPressed();
    }

    /**
     * Posts a failure event with the sub-task ticket, then leaves the screen.
     */
    @Override
    public void onSendProgressFail() {
        EventBus.getInstance().post(new EventMessage(4133,
                mcPcSubTaskTicket));
        onBackPressed();
    }

    @Override
    public void showSurfaceCover(boolean visiable) {
        mSurfaceCover.setVisibility(visiable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showToast(String msg) {
        SystemMsgService.showMessage(msg);
    }

    @Override
    public void onPlayPause() {
        onStopTimer();
        updatePlayButton(true);
    }

    /**
     * Playback became ready, so the spinner goes and mirroring becomes available. On a non-wifi
     * network, with the notice enabled and no consent yet, playback is paused and the consent
     * dialog is shown once.
     */
    @Override
    public void onPlayPrepared(long seconds) {
        hideLoadingProgress();

        mMirrorRenderBtn.setClickable(true);
        mMirrorRenderBtnLand.setClickable(true);

        if (isNoneWifiState && MultiProcessPrefsUtils.Companion.getInstance().getBoolean("NONE_WIFI_NOTIFY_ENABLE", true) && (!MyApplication.VideoPlayNoneWifiEnable)) {
            try {
                if (getPresenter() != null) {
                    getPresenter().setPlayPause();
                }
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
            updatePlayButton(true);
            if (!mNetworkChangefragment.isAdded()) {
                mNetworkChangefragment.showDialog(getSupportFragmentManager());
            }
        }
    }

    /**
     * Progress from the player reaches the UI only while controls are shown and no drag is in
     * progress; position and duration travel in arg1 and arg2 of one message.
     */
    @Override
    public void onProgressUpdate(int pos, int duration) {
        if (mShowing && !mDragging) {
            if (mHandler != null) {
                Message msg = mHandler.obtainMessage(SHOW_PROGRESS);
                msg.arg1 = pos;
                msg.arg2 = duration;
                msg.sendToTarget();
            }
        }
    }

    /**
     * Returns true when this screen handled completion. Practice with a course ticket sends the
     * practice report; practice with a sub-task ticket sends sub-lesson progress when the sub has
     * an id; a modelled single resource exits. Otherwise it returns false and the caller continues
     * with its own handling.
     */
    @Override
    public boolean onPlayComplete() {
        getPresenter().onComplete();
        reportIntroductionComplete();

        if (isFromPractice && mTaskTicket != null) {
            getPresenter().sendPractiseProgressReport(mTaskTicket.getCourseId(), mTaskTicket.getTaskId());
            return true;
        }

        if (isFromPractice && mcPcSubTaskTicket != null) {
            Lessons.SubsBean sub = mcPcSubTaskTicket.getSub();
            if (sub != null && !TextUtils.isEmpty(sub._id)) {
                getPresenter().sendMcPcProgress(mcPcSubTaskTicket, sub._id);
            }
            return true;
        }

        if (!TextUtils.isEmpty(mRid) && mHasModel) {
            justExitPge();
            return true;
        }

        return false;
    }

    @Override
    public boolean onPlayError() {
        return false;
    }

    @Override
    public void onNetworkUnavailable() {
        SystemMsgService.showMessage("当前网络不可用,请检查网络连接");
    }

    /**
     * Opens the share sheet only when it is not already visible; the 2 and the source are passed
     * through to the share fragment.
     */
    @Override
    public void doShareAction(String title, String textContent, String entityImage, String rid) {
        FragmentManager fm = getSupportFragmentManager();

        ShareDialogFragment shareDialogFragment = ShareDialogFragment.findOrCreateFragment(fm);

        if (!shareDialogFragment.isAdded() || shareDialogFragment.isHidden()) {
            shareDialogFragment.setData(title, textContent, entityImage, rid, 2);
            shareDialogFragment.setSource("watch");
            shareDialogFragment.show(fm);
        }
    }

    /**
     * Stores the strategy the presenter chose, updates the indicators and loop icon, and closes
     * the tools sheet.
     */
    @Override
    public void updateLoopBtn(boolean singleLoop) {
        this.singleLoop = singleLoop;
        updateMoreToolsIcons();
        if (mMoreToolsDlg != null) {
            mMoreToolsDlg.dismiss();
        }
    }

    /**
     * Sets the bottom indicators for both orientations. Loop with a limit shows minutes on the
     * left and the loop mark on the right; loop alone shows the loop mark in the centre; a limit
     * alone shows minutes in the centre; with neither, all are hidden. Practice hides everything.
     */
    private void updateMoreToolsIcons() {
        if (isFromPractice) {
            bottomLeftContainer.setVisibility(View.GONE);
            bottomCenterContainer.setVisibility(View.GONE);
            bottomRightContainer.setVisibility(View.GONE);
            bottomLeftContainerLand.setVisibility(View.GONE);
            bottomCenterContainerLand.setVisibility(View.GONE);
            bottomRightContainerLand.setVisibility(View.GONE);
            return;
        }

        boolean isTiming = VideoTimeControl.getInstance().isLimitOn();
        long time = VideoTimeControl.getInstance().getCtrlTime();
        if (singleLoop) {
            if (isTiming) {
                //init bottom left and right
                bottomCenterContainer.setVisibility(View.GONE);
                bottomLeftContainer.setVisibility(View.VISIBLE);
                bottomRightContainer.setVisibility(View.VISIBLE);
                bottomLeftMark.setImageResource(R.drawable.icon_minute_1);
                bottomLeftText.setVisibility(View.VISIBLE);
                bottomLeftText.setText(String.valueOf(time));
                bottomRightMark.setImageResource(R.drawable.indicator_loop);
                bottomRightText.setVisibility(View.GONE);

                //init bottom left and right (landscape)
                bottomCenterContainerLand.setVisibility(View.GONE);
                bottomLeftContainerLand.setVisibility(View.VISIBLE);
                bottomRightContainerLand.setVisibility(View.VISIBLE);
                bottomLeftMarkLand.setImageResource(R.drawable.icon_minute_1);
                bottomLeftTextLand.setVisibility(View.VISIBLE);
                bottomLeftTextLand.setText(String.valueOf(time));
                bottomRightMarkLand.setImageResource(R.drawable.indicator_loop);
                bottomRightTextLand.setVisibility(View.GONE);
            } else {
                //init bottom center
                bottomLeftContainer.setVisibility(View.GONE);
                bottomCenterContainer.setVisibility(View.VISIBLE);
                bottomRightContainer.setVisibility(View.GONE);
                bottomCenterMark.setImageResource(R.drawable.indicator_loop);
                bottomCenterText.setVisibility(View.GONE);

                //init bottom center (landscape)
                bottomLeftContainerLand.setVisibility(View.GONE);
                bottomCenterContainerLand.setVisibility(View.VISIBLE);
                bottomRightContainerLand.setVisibility(View.GONE);
                bottomCenterMarkLand.setImageResource(R.drawable.indicator_loop);
                bottomCenterTextLand.setVisibility(View.GONE);
            }
            if (loopBtn != null) {
                loopBtn.setImageResource(R.drawable.control_btn_loop_on);
            }
        } else {
            if (isTiming) {
                //init bottom center
                bottomLeftContainer.setVisibility(View.GONE);
                bottomCenterContainer.setVisibility(View.VISIBLE);
                bottomRightContainer.setVisibility(View.GONE);
                bottomCenterMark.setImageResource(R.drawable.icon_minute_1);
                bottomCenterText.setVisibility(View.VISIBLE);
                bottomCenterText.setText(String.valueOf(time));

                //init bottom center (landscape)
                bottomLeftContainerLand.setVisibility(View.GONE);
                bottomCenterContainerLand.setVisibility(View.VISIBLE);
                bottomRightContainerLand.setVisibility(View.GONE);
                bottomCenterMarkLand.setImageResource(R.drawable.icon_minute_1);
                bottomCenterTextLand.setVisibility(View.VISIBLE);
                bottomCenterTextLand.setText(String.valueOf(time));
                if (loopBtn != null) {
                    loopBtn.setImageResource(R.drawable.control_btn_loop_off);
                }
            } else {
                //hide all bottom marks
                bottomLeftContainer.setVisibility(View.GONE);
                bottomCenterContainer.setVisibility(View.GONE);
                bottomRightContainer.setVisibility(View.GONE);

                //hide all bottom marks (landscape)
                bottomLeftContainerLand.setVisibility(View.GONE);
                bottomCenterContainerLand.setVisibility(View.GONE);
                bottomRightContainerLand.setVisibility(View.GONE);
                if (loopBtn != null) {
                    loopBtn.setImageResource(R.drawable.control_btn_loop_off);
                }
            }
        }
    }

    /**
     * Sets both bookmark icons and the state flag together, so the tools sheet and the buttons
     * agree.
     */
    @Override
    public void updateFavIcon(boolean isFav) {
        mIsCurrentFav = isFav;
        mFavVideo.setImageResource(isFav ? R.drawable.control_btn_bookmarked : R.drawable.control_btn_unbookmark);
        if (mFavVideoLand != null) {
            mFavVideoLand.setImageResource(isFav ? R.drawable.control_btn_bookmarked : R.drawable.control_btn_unbookmark);
        }
    }

    /**
     * Skipped entirely while dragging. A position or duration of an hour or more is ignored. With
     * a positive duration the bars move: position 45,000 of 180,000 ms gives 250 of 1000.
     */
    private void setProgress(int position, int duration) {
        if (!mDragging) {
            JlglLog.logVerbose(TAG, "position = %d, duration = %d", position, duration);
            if (position >= SIXTY_MINUTES || duration >= SIXTY_MINUTES) {
                return;
            }

            if (mSeekBar != null && mSeekBarLand != null && duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                mSeekBar.setProgress((int) pos);
                mSeekBarLand.setProgress((int) pos);
            }

            // A zero or negative duration is stored as 0, so later seek conversions land at
            // position 0.
            mDuration = duration > 0 ? duration : 0;
            mTotalTimeTv.setText(StringUtils.formatDuration(mDuration));
            mCurrentTimeTv.setText(StringUtils.formatDuration(position));
            mTotalTimeTvLand.setText(StringUtils.formatDuration(mDuration));
            mCurrentTimeTvLand.setText(StringUtils.formatDuration(position));
        }
    }

    /**
     * Hides both controller sets and pauses progress updates; an IllegalArgumentException is only
     * logged.
     */
    public void hide() {
        try {
            hideController();
        } catch (IllegalArgumentException ex) {
            JlglLog.logDebug(TAG, "MediaController already removed");
        }
    }

    /**
     * Only landscape fades; the pending FADE_OUT is replaced, so the controls hide 3 seconds after
     * the last interaction.
     */
    public void prepareForFadeOut() {
        if (isOrientationLandScape() && mHandler != null) {
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT), S_DEFAULT_TIMEOUT);
        }
    }

    /**
     * Restarts the 3-second landscape timer that hides the unlock hint.
     */
    public void prepareChildrenLockerFadeOut() {
        if (isOrientationLandScape() && mHandler != null) {
            mHandler.removeMessages(MSG_FADE_CHILDREN_LOCKER);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_FADE_CHILDREN_LOCKER), S_DEFAULT_TIMEOUT);
        }
    }

    /**
     * isPlay true shows the play icon, meaning playback is paused; false shows the pause icon.
     */
    private void updatePlayButton(boolean isPlay) {
        JlglLog.logVerbose(TAG, "updatePlayButton... ");
        if (mPlayBtn != null) {
            mPlayBtn.setImageResource(isPlay ? R.drawable.control_btn_play : R.drawable.control_btn_pause);
        }
        if (mPlayBtnLand != null) {
            mPlayBtnLand.setImageResource(isPlay ? R.drawable.control_btn_play_landscape : R.drawable.control_btn_pause_landscape);
        }
    }

    protected boolean isInPlaybackState() {
        if (getPresenter() != null) {
            return getPresenter().isInPlaybackState();
        } else {
            return false;
        }
    }

    /**
     * Keeps the screen on while visible, starts the duration timer and restores immersive mode in
     * landscape, since leaving the activity may have brought the system bars back.
     */
    @Override
    protected void onResume() {
        JlglLog.logInfo(TAG, "onResume...");
        super.onResume();
        MobclickAgent.onResume(this);
        m_start_time = System.currentTimeMillis();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mChannelName.setText(TextUtils.isEmpty(mRid) ? mChannelTitle : "频道");
        mChannelNameLand.setText(TextUtils.isEmpty(mRid) ? mChannelTitle : "频道");
        if (isScreenLandScape()) {
            DeviceUtil.setImmersiveFlags(this);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (isScreenLandScape() && hasFocus) {
            DeviceUtil.setImmersiveFlags(this);
        }
    }

    /**
     * Reports the time since onResume in milliseconds: resuming at 10,000 and pausing at 100,000
     * reports 90,000.
     */
    @Override
    protected void onPause() {
        JlglLog.logInfo(TAG, "onPause...");
        super.onPause();
        MobclickAgent.onPause(this);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        m_end_time = System.currentTimeMillis();
        int duration = (int) (m_end_time - m_start_time);
        MobclickAgent.onEventValue(this, "Watch View", null, duration);
    }

    /**
     * The presenter is torn down before watchers and surface are released. The lock runnable's
     * reference, the audio focus and the network dialog listener are cleared. The handler's queue
     * is emptied and the field is set to null, so later handler users do nothing. The ticker and
     * reward dialog are stopped last.
     */
    @Override
    protected void onDestroy() {
        JlglLog.logVerbose(TAG, "onDestroy...");
        if (getPresenter() != null) {
            getPresenter().onDestroy();
        }
        unRegisterReceivers();
        super.onDestroy();
        mPowerManager = null;
        releaseSurface();
        if (mSeekBar != null) {
            mSeekBar.setOnSeekBarChangeListener(null);
        }
        if (mSeekBarLand != null) {
            mSeekBarLand.setOnSeekBarChangeListener(null);
        }
        if (runnable != null) {
            runnable.activityRef = null;
            runnable = null;
        }
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(this);
            mAudioManager = null;
        }
        if (mNetworkChangefragment != null) {
            mNetworkChangefragment.setButtonClickListener(null);
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.activityRef = null;
            mHandler = null;
        }
        mTimeRunnable.stop();

        if (grd != null) {
            grd.dismiss();
        }
    }

    private void adjustAspectRatio(int videoWidth, int videoHeight) {
        int viewWidth = 0;
        int viewHeight = 0;
        double videoAspectRatio = (double) videoHeight / videoWidth;
        int newWidth, newHeight;
        int tempHeight = (int) (viewWidth * videoAspectRatio);
        if (viewHeight > tempHeight) {
            // limited by narrow width; restrict height
            newWidth = viewWidth;
            newHeight = tempHeight;
        } else {
            // limited by short height; restrict width
            newWidth = (int) (viewHeight / videoAspectRatio);
            newHeight = viewHeight;
        }

        // Compute the top left corner of the new video.
        int xoff = (viewWidth - newWidth) / 2;
        int yoff = (viewHeight - newHeight) / 2;
        JlglLog.logVerbose(TAG, "video=" + videoWidth + "x" + videoHeight + " view=" + viewWidth);
        JlglLog.logVerbose(TAG, "x" + viewHeight + " newView=" + newWidth + "x" + newHeight + " off=" + xoff + "," + yoff);

        // Compute the matrix needed to set scale and position.
        Matrix matrix = new Matrix();
        matrix.setScale((float) newWidth / viewWidth, (float) newHeight / viewHeight);  // Scale first
        matrix.postTranslate(xoff, yoff);                           // Translate
    }

    /**
     * Runs LONG_CLICK_TIME after the unlock label is pressed, unless the press ends first; it
     * toggles the lock off and hides the countdown.
     */
    static class ChildrenLockRunnable implements Runnable {
        private WeakReference<VideoActivity> activityRef;

        public ChildrenLockRunnable(VideoActivity context) {
            this.activityRef = new WeakReference<VideoActivity>(context);
        }

        @Override
        public void run() {
            if (activityRef.get() != null) {
                activityRef.get().toggleChildrenLock();
                activityRef.get().mCountDownSwitcher.setVisibility(View.GONE);
            }
        }
    }

    /**
     * One countdown step per second: 3 becomes 2 and shows "2", then 1 and shows "1", then 0 hides
     * the switcher. No step is posted after 0, because the lock runnable finishes the unlock at
     * the same moment.
     */
    static class CountDownRunnable implements Runnable {
        private WeakReference<VideoActivity> activityRef;

        public CountDownRunnable(VideoActivity context) {
            this.activityRef = new WeakReference<VideoActivity>(context);
        }

        @Override
        public void run() {
            if (activityRef.get() != null) {
                activityRef.get().currentCounter -= 1;
                activityRef.get().mCountDownSwitcher.setVisibility(activityRef.get().currentCounter == 0 ? View.GONE : View.VISIBLE);
                JlglLog.logDebug(TAG, "set currentCounter = %d" + activityRef.get().currentCounter);
                if (activityRef.get().currentCounter >= 1) {
                    activityRef.get().mCountDownSwitcher.setText("" + activityRef.get().currentCounter);
                    activityRef.get().mHandler.postDelayed(activityRef.get().countDownRunnable, UNLOCK_TICK_TIME);
                }
            }
        }
    }

    /**
     * Back closes the innermost layer first: an open sub-list inside the channel list, then the
     * channel list itself, and only then onExit. Any exception is logged so back never crashes the
     * screen.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        try {
            if (fragmentManager.getBackStackEntryCount() > 0) {
                if (!hideAllSecondaryFragment(mVideoChannelListFragment)) {
                    if (!hideChannelFragment(fragmentManager)) {
                        onExit();
                    }
                }
            } else {
                onExit();
            }
        } catch (Exception e) {
            JlglLog.logErrorWithThrowable(TAG, "Error", e);
        }
    }

    /**
     * Used after a search result: it only hides the channel list, with no sub-list handling and no
     * exit.
     */
    public void onBackPressed(boolean isElse) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        try {
            if (fragmentManager.getBackStackEntryCount() > 0) {
                    hideChannelFragment(fragmentManager);
            }
        } catch (Exception e) {
            JlglLog.logErrorWithThrowable(TAG, "Error", e);
        }
    }

    /**
     * Back does nothing while the child lock is on. An unfinished lesson shows the pause dialog
     * unless it is a modelled single resource, which leaves directly. When finished, non-practice
     * landscape rotates to portrait first, and other cases leave.
     */
    public void onExit() {
        if (!isChildrenLock) {
            if (!mIsCourseFinished) {
                if (!isNotModelLesson()) {
                    showPauseDialog();
                } else {
                    performExit();
                }
            } else {
                if (isOrientationLandScape() && !isFromPractice) {
                    changeScreenOrientation();
                } else {
                    performExit();
                }
            }
        }
    }

    /**
     * Ignores fast repeated taps and a finishing activity. It pauses playback and shows one exit
     * dialog, whose exit, resume and cancel callbacks are handled below.
     */
    private void showPauseDialog() {
        if (clickManager.isFastClick()
                || isFinishing()) {
            return;
        }
        getPresenter().setPlayPause();
        mGameExitFragment = GameExitFragment.findOrCreateFragment(getSupportFragmentManager());
        mGameExitFragment.setCallBack(this);
        if (!mGameExitFragment.isShowing()) {
            mGameExitFragment.show(getSupportFragmentManager());
        }
    }

    /**
     * True only for a non-empty rid with the model flag; it selects both the analytics rules and
     * the direct-exit path.
     */
    @Override
    public boolean isNotLesson() {
        return !TextUtils.isEmpty(mRid) && mHasModel;
    }

    public boolean isNotModelLesson() {
        return !TextUtils.isEmpty(mRid) && mHasModel;
    }

    /**
     * Prefers the sub-task ticket over the course ticket and reports the watched seconds from the
     * play timer; with neither ticket nothing is sent.
     */
    public void sendExitReport() {
        if (mcPcSubTaskTicket != null) {
            reportSubLessonExit();
        } else if (mTaskTicket != null) {
            SubLessonReporter subReporter = new SubLessonReporter();
            long duration = VideoPlayTimer.getInstance().getDurationSeconds();
            subReporter.reportCourseLessonExit(mTaskTicket, String.valueOf(duration), null, null);
        }
    }

    public void reportSubLessonExit() {
        SubLessonReporter subReporter = new SubLessonReporter();
        long duration = VideoPlayTimer.getInstance().getDurationSeconds();
        subReporter.reportSubLessonExit(mcPcSubTaskTicket,
                "MC-video", String.valueOf(duration), null, null, null, null);
    }

    /**
     * Sends the progress report and destroys the player off the main thread, holding the activity
     * only weakly so a finished activity is not kept alive.
     */
    private static class ProgressReportTask extends AsyncTask {

        private WeakReference<VideoActivity> activityRef;

        public ProgressReportTask(VideoActivity activity) {
            activityRef = new WeakReference<VideoActivity>(activity);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            if (activityRef != null && activityRef.get() != null && activityRef.get().getPresenter() != null) {
                activityRef.get().getPresenter().sendProgressTrackerReport();
                activityRef.get().getPresenter().destroyMediaPlayer();
            }
            return null;
        }
    }

    /**
     * Reports the exit, resets the player state, hands the final report and teardown to the
     * background task and finishes; an error is logged and leaves the screen open.
     */
    private void performExit() {
        try {
            reportWatchExit();
            getPresenter().resetMediaPlayerStatus();
            new ProgressReportTask(this).execute();
            justExitPge();
        } catch (Exception e) {
            JlglLog.logError(TAG, e.toString());
        }
    }

    /**
     * Leaving from the exit dialog also sends the sub-lesson or course exit report.
     */
    @Override
    public void onExitClick() {
        performExit();
        sendExitReport();
    }

    /**
     * Resuming from the dialog closes it and restarts playback; cancelling it only restarts
     * playback.
     */
    @Override
    public void onResumeClick() {
        if (mGameExitFragment != null) {
            mGameExitFragment.dismiss();
        }
        getPresenter().setPlayResume();
    }

    @Override
    public void onCancel() {
        getPresenter().setPlayResume();
    }

    /**
     * Logged under the same rule as the view event in onCreate, and only when a rid is known.
     */
    private void reportWatchExit() {
        if (!isFromPractice || isNotLesson()) {
            Map<String, Object> props = new HashMap<>();
            if (!TextUtils.isEmpty(mRid)) {
                props.put("ID", mRid);
                AmplitudeTracker.getInstance().logEventWithProperties("Watch Exit", props);
            }
        }
    }

    /**
     * Stops the watchers before finishing so no network or screen callback reaches a closing
     * activity.
     */
    private void justExitPge() {
        unRegisterReceivers();
        finish();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    private void unRegisterReceivers() {
        unregisterWatchers();
    }

    /**
     * Detaches touch and surface callbacks and drops both references so the surface is not used
     * after destroy; the first release is guarded because it can fail.
     */
    private void releaseSurface() {
        if (mVideoSurface != null) {
            mVideoSurface.setOnTouchListener(null);
            try {
                mVideoSurface.getHolder().getSurface().release();
            } catch (Exception ex) {
                CrashReporter.logException(ex);
            }
            mVideoSurface = null;
        }

        if (mSurfaceHolder != null) {
            mSurfaceHolder.getSurface().release();
            mSurfaceHolder.removeCallback(this);
            mSurfaceHolder = null;
        }
    }

    /**
     * FLAG_FULLSCREEN hides the status bar; portrait clears it and landscape sets it.
     */
    private void showStatusBar(boolean show) {
        if (show) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Portrait swaps all controls for the unlock label. Landscape shows the unlock label and the
     * landscape controls for the new state, marks them showing and restarts both fade timers, so
     * the controls hide after 3 seconds.
     */
    private void toggleChildrenLock() {
        isChildrenLock = !isChildrenLock;
        if (isOrientationPortrait()) {
            showPortraitController(!isChildrenLock);
            childrenLockIv.setVisibility(isChildrenLock ? View.GONE : View.VISIBLE);
            childrenUnlockTv.setVisibility(isChildrenLock ? View.VISIBLE : View.GONE);
        } else if (isOrientationLandScape()) {
            childrenUnlockTv.setVisibility(isChildrenLock ? View.VISIBLE : View.GONE);
            showPortraitController(false);
            showLandScapeController(!isChildrenLock);
            mShowing = true;
            prepareForFadeOut();
            prepareChildrenLockerFadeOut();
        }
    }

    /**
     * Each controller change re-checks the list hint, because the hint depends on the top bars
     * being visible.
     */
    private void showPortraitController(boolean isShow) {
        hideOrShowMediaControllerPortait(isShow);
        topBarContainer.setVisibility(isShow ? View.VISIBLE : View.GONE);
        showListTip();
    }

    private void showLandScapeController(boolean isShow) {
        mediaControllerLand.setVisibility(isShow ? View.VISIBLE : View.GONE);
        topBarContainerLand.setVisibility(isShow ? View.VISIBLE : View.GONE);
        showListTip();
    }

    /**
     * Clears mShowing and pauses progress updates together, so no progress is posted while the
     * controls are hidden.
     */
    private void hideController() {
        mShowing = false;
        showPortraitController(false);
        showLandScapeController(false);
        if (getPresenter() != null) {
            getPresenter().pauseUpdateProgress();
        }
    }

    /**
     * Has effect only while the lock is on, so a late fade message cannot hide or show the label
     * after unlocking.
     */
    private void showChildrenUnlock(boolean isShow) {
        if (childrenUnlockTv != null) {
            if (isChildrenLock) {
                childrenUnlockTv.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Both checks compare the requested orientation, not the current configuration, so they
     * reflect what requestLandscape or requestPortrait asked for.
     */
    private boolean isOrientationPortrait() {
        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    private boolean isOrientationLandScape() {
        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    /**
     * Shows the set for the requested orientation and hides the other; landscape also schedules
     * the fade. Progress updates resume so the shown times are current.
     */
    private void showController() {
        mShowing = true;
        if (isOrientationPortrait()) {
            showPortraitController(true);
            showLandScapeController(false);
        } else {
            showLandScapeController(true);
            showPortraitController(false);
            prepareForFadeOut();
        }

        resumeUpdateProgress();
    }

    private void resumeUpdateProgress() {
        if (getPresenter() != null) {
            getPresenter().resumeUpdateProgress();
        }
    }

    /**
     * Posted to the UI thread; the landscape favorite button exists only after the tools sheet was
     * built, hence its null check.
     */
    @Override
    public void setControllerEnable(final boolean enable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPlayBtn.setEnabled(enable);
                mPlayBtnLand.setEnabled(enable);
                mPlayNextBtn.setEnabled(enable);
                mPlayNextBtnLand.setEnabled(enable);
                mPlayPreBtn.setEnabled(enable);
                mPlayPreBtnLand.setEnabled(enable);
                mSeekBar.setEnabled(enable);
                mSeekBarLand.setEnabled(enable);

                mFavVideo.setEnabled(enable);
                if (mFavVideoLand != null) {
                    mFavVideoLand.setEnabled(enable);
                }
                mMirrorRenderBtn.setEnabled(enable);
                mMirrorRenderBtnLand.setEnabled(enable);
            }
        });
    }

    /**
     * Counts watched seconds into a stored value once a second while running. With a 20-minute
     * limit the cutoff is 1,200 seconds. Reaching it resets playback, sends the progress report
     * only on the exact second, and stops the ticker.
     */
    public class TimeRunnable implements Runnable {

        private boolean mIsRunning;

        @Override
        public void run() {
            if (mIsRunning) {
                mTimeHandler.removeCallbacks(mTimeRunnable);
                if (mRemaingTimeLimit != null) {
                    mRemaingTimeLimit.setText("剩余时间" + VideoTimeCalculator.getRemainingVideoMinutes() + "分钟");
                }

                // The count is stored synchronously each second so it survives the activity and
                // can be compared against the limit on the next tick.
                int duration = PreferenceHelper.getInt("PREFS_KEY_VIDEO_CUR_TIME_RECORD", 0);
                ++duration;
                PreferenceHelper.putIntSync("PREFS_KEY_VIDEO_CUR_TIME_RECORD", duration);
                VideoTimeControl.getInstance().markRecordTimestamp();
                if (duration >= (60 * VideoTimeControl.getInstance().getCtrlTime())) {
                    getPresenter().playResetLink();
                    if (duration == (60 * VideoTimeControl.getInstance().getCtrlTime())) {
                        getPresenter().sendProgressTrackerReport();
                    }
                    stop();
                } else {
                    mTimeHandler.postDelayed(mTimeRunnable, 1000);
                }
            }
        }

        /**
         * Each start posts one more tick, and run first removes any pending copy; stop clears the
         * flag so a late tick does nothing.
         */
        public void start() {
            mIsRunning = true;
            mTimeHandler.postDelayed(mTimeRunnable, 1000);
        }

        public void stop() {
            mIsRunning = false;
            mTimeHandler.removeCallbacks(mTimeRunnable);
        }
    }

    /**
     * Landscape hides the title and portrait controls and schedules the fade. Portrait shows them
     * and hides the landscape set. The list hint is then re-checked.
     */
    private void updateViewViaOrientation() {
        if (isOrientationLandScape()) {
            JlglLog.logVerbose(TAG, "onConfigurationChanged, ORIENTATION_LANDSCAPE");
            titleContainer.setVisibility(View.GONE);
            hideOrShowMediaControllerPortait(false);
            topBarContainer.setVisibility(View.GONE);
            mShowing = false;
            prepareForFadeOut();
        } else if (isOrientationPortrait()) {
            JlglLog.logVerbose(TAG, "onConfigurationChanged, ORIENTATION_PORTRAIT");
            titleContainer.setVisibility(View.VISIBLE);
            hideOrShowMediaControllerPortait(true);
            topBarContainer.setVisibility(View.VISIBLE);
            topBarContainerLand.setVisibility(View.GONE);
            mediaControllerLand.setVisibility(View.GONE);
        }
        showListTip();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        JlglLog.logVerbose(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        updateViewViaOrientation();
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * Assumes the container sits in a RelativeLayout; width and height may be exact pixels or a
     * LayoutParams constant such as MATCH_PARENT.
     */
    private void requestParentLayout(int width, int height) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoContainer.getLayoutParams();
        params.height = height;
        params.width = width;
        JlglLog.logInfo(TAG, "[requestParentLayout] w:h = %dx%d", params.width, params.height);
        mVideoContainer.setLayoutParams(params);
        mVideoContainer.requestLayout();
    }

    /**
     * Fits the video inside the parent while keeping its shape. In a 1920 x 1080 parent, a 1280 x
     * 720 video fills 1920 x 1080 and a 640 x 480 video becomes 1440 x 1080. An unknown video size
     * falls back to a 16:9 fit.
     */
    private void requestSurfaceLayout(int parentWidth, int parentHeight) {
        JlglLog.logDebug(TAG, "[requestSurfaceLayout] parent size w, h = %d, %d", parentWidth, parentHeight);
        float requestedSizeRatio = W_H_16_9_RATIO;
        if (parentWidth != 0 && parentHeight != 0) {
            requestedSizeRatio = (float) parentWidth / parentHeight;
        }

        float aspectRatio = (float) mVideoWidth / mVideoHeight;

        int stretchedHeight, stretchedWidth;
        if (aspectRatio >= requestedSizeRatio) {
            stretchedWidth = parentWidth;
            stretchedHeight = (int) (parentWidth / aspectRatio);
        } else {
            if (mVideoWidth == 0 || mVideoHeight == 0) {
                stretchedHeight = parentHeight;
                stretchedWidth = (int) (parentHeight * W_H_16_9_RATIO);
            } else {
                stretchedHeight = parentHeight;
                stretchedWidth = (int) (parentHeight * aspectRatio);
            }
        }

        // A zero result (a zero video height gives a stretched height of 0) or a destroyed surface
        // leaves the current layout unchanged.
        if (mVideoSurface == null || stretchedWidth == 0 || stretchedHeight == 0) { // in case of null point exception
            return;
        }
        JlglLog.logDebug(TAG, "[requestSurfaceLayout] video after stretch w, h = %d, %d", stretchedWidth, stretchedHeight);
        layoutViewInFl(mVideoSurface, stretchedWidth, stretchedHeight);
        layoutViewInFl(mSurfaceCover, stretchedWidth, stretchedHeight);
    }

    /**
     * The surface and its cover get the same size so the cover always matches the picture; both
     * must be children of a FrameLayout.
     */
    private void layoutViewInFl(View view, int stretchedWidth, int stretchedHeight) {
        FrameLayout.LayoutParams videoSurfaceParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        videoSurfaceParams.width = stretchedWidth;
        videoSurfaceParams.height = stretchedHeight;
        view.setLayoutParams(videoSurfaceParams);
    }

    /**
     * Sets immersive mode and fullscreen before asking for landscape, then sizes the container and
     * fits the surface to the swapped landscape pair.
     */
    private void requestLandscape() {
        DeviceUtil.setImmersiveFlags(this);
        showStatusBar(false);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        int parentHeight = DeviceUtil.getRealWidth();
        requestParentLayout(ViewGroup.LayoutParams.MATCH_PARENT, parentHeight);
        requestSurfaceLayout(landVideoContainerHeight, landVideoContainerWidth);
        mChannelName.setVisibility(View.INVISIBLE);
    }

    /**
     * Restores the system UI, asks for portrait, reapplies the portrait container size and shows
     * the controls, which stay visible in portrait.
     */
    private void requestPortrait() {
        DeviceUtil.showSystemUi(this);
        showStatusBar(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        int parentWidth = portVideoContainerWidth;
        int parentHeight = portVideoContainerHeight;
        requestParentLayout(parentWidth, parentHeight);
        requestSurfaceLayout(parentWidth, parentHeight);
        mChannelName.setVisibility(View.VISIBLE);
        showController();
    }

    /**
     * Does nothing while no orientation is requested. A pending fade is dropped before flipping,
     * so the new layout is not hidden by a message from the old one.
     */
    private void changeScreenOrientation() {
        int orientation = getRequestedOrientation();
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            return;
        }

        if (mHandler != null) {
            if (mHandler.hasMessages(FADE_OUT)) {
                mHandler.removeMessages(FADE_OUT);
            }
        }

        if (isOrientationLandScape()) {
            requestPortrait();
        } else if (isOrientationPortrait()) {
            requestLandscape();
        }
    }

    /**
     * Both buttons record the app-wide non-wifi consent and close the dialog. Cancel then leaves
     * the screen; play asks the presenter to continue on mobile data.
     */
    private void initDialogs() {
        mNetworkChangefragment = AudioVideoNetworkDialog.getInstance(getSupportFragmentManager());
        mNetworkChangefragment.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    switch (v.getId()) {
                        case R.id.cancel_btn:
                            MyApplication.VideoPlayNoneWifiEnable = false;
                            if (mNetworkChangefragment != null && mNetworkChangefragment.isAdded()) {
                                mNetworkChangefragment.dismissAllowingStateLoss();
                            }
                            onBackPressed();
                            break;
                        case R.id.play_btn:
                            MyApplication.VideoPlayNoneWifiEnable = true;
                            if (mNetworkChangefragment != null && mNetworkChangefragment.isAdded()) {
                                mNetworkChangefragment.dismissAllowingStateLoss();
                            }

                            try {
                                getPresenter().perform3GContinue();
                            } catch (Exception e) {
                                CrashReporter.logException(e);
                            }

                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
            }
        });
    }

    @Override
    public FragmentManager getThisFragmentManager() {
        return getSupportFragmentManager();
    }

    /**
     * Shows the consent dialog unless it is already showing, then pauses; a pause failure is only
     * logged.
     */
    @Override
    public void show3GNetStateDialog() {
        if (mNetworkChangefragment.getDialog() == null || !mNetworkChangefragment.getDialog().isShowing()) {
            mNetworkChangefragment.showDialog(getSupportFragmentManager());
        }
        try {
            if (getPresenter() != null) {
                getPresenter().setPlayPause();
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Holding the unlock label starts the 3-second unlock, and releasing or cancelling restores
     * the lock label and aborts it. A tap on the surface or mirroring image toggles the landscape
     * controls; in portrait or while locked it toggles the unlock hint instead. Only the down
     * event of a surface tap is consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.children_unlock) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (mHandler.hasMessages(MSG_FADE_CHILDREN_LOCKER)) {
                        mHandler.removeMessages(MSG_FADE_CHILDREN_LOCKER);
                    }
                    currentCounter = UNLOCK_COUNTER;
                    mCountDownSwitcher.setVisibility(View.VISIBLE);
                    mCountDownSwitcher.setText("" + currentCounter);
                    childrenUnlockTv.setText(R.string.unlocking_tips);
                    Drawable unlock = MyApplication.getContext().getResources().getDrawable(R.drawable.control_btn_unlock);
                    unlock.setColorFilter(getResources().getColor(R.color.watch_color), PorterDuff.Mode.SRC_ATOP);
                    unlock.setBounds(0, 0, unlock.getIntrinsicWidth(), unlock.getIntrinsicHeight());
                    childrenUnlockTv.setCompoundDrawables(unlock, null, null, null);
                    JlglLog.logVerbose(TAG, "[onTouch] ACTION_DOWN");
                    if (mHandler != null && runnable != null) {
                        if (runnable != null) {
                            mHandler.postDelayed(runnable, LONG_CLICK_TIME);
                        }

                        if (countDownRunnable != null) {
                            mHandler.postDelayed(countDownRunnable, UNLOCK_TICK_TIME);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    mCountDownSwitcher.setVisibility(View.GONE);
                    JlglLog.logVerbose(TAG, "[onTouch] ACTION_UP");
                    childrenUnlockTv.setText(R.string.locking_tips);
                    Drawable lock = MyApplication.getContext().getResources().getDrawable(R.drawable.control_btn_lock);
                    lock.setColorFilter(getResources().getColor(R.color.watch_color), PorterDuff.Mode.SRC_ATOP);
                    lock.setBounds(0, 0, lock.getIntrinsicWidth(), lock.getIntrinsicHeight());
                    childrenUnlockTv.setCompoundDrawables(lock, null, null, null);
                    if (mHandler != null) {
                        if (runnable != null) {
                            mHandler.removeCallbacks(runnable);
                        }

                        if (countDownRunnable != null) {
                            mHandler.removeCallbacks(countDownRunnable);
                        }

                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    JlglLog.logVerbose(TAG, "[onTouch] ACTION_CANCEL");
                    mCountDownSwitcher.setVisibility(View.GONE);
                    childrenUnlockTv.setText(R.string.locking_tips);
                    Drawable lockCancel = MyApplication.getContext().getResources().getDrawable(R.drawable.control_btn_lock);
                    lockCancel.setColorFilter(getResources().getColor(R.color.watch_color), PorterDuff.Mode.SRC_ATOP);
                    lockCancel.setBounds(0, 0, lockCancel.getIntrinsicWidth(), lockCancel.getIntrinsicHeight());
                    childrenUnlockTv.setCompoundDrawables(lockCancel, null, null, null);
                    if (mHandler != null) {
                        if (runnable != null) {
                            mHandler.removeCallbacks(runnable);
                        }

                        if (countDownRunnable != null) {
                            mHandler.removeCallbacks(countDownRunnable);
                        }
                    }
                    prepareChildrenLockerFadeOut();
                    break;
            }
            return true;
        } else if (v.getId() == R.id.video_surface || v.getId() == R.id.airplay_static_bg) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {

                if (!isChildrenLock && isOrientationLandScape()) {
                    if (mShowing) {
                        hideController();
                    } else {
                        showController();
                    }
                } else {
                    if (childrenUnlockTv != null && childrenUnlockTv.getVisibility() == View.VISIBLE) {
                        showChildrenUnlock(false);
                    } else {
                        showChildrenUnlock(true);
                        prepareChildrenLockerFadeOut();
                    }
                }
                return true;
            } else {
                return false;
            }
        }

        // Touches on the landscape top bar and controller are consumed here so they do not fall
        // through to the surface and toggle the controls.
        return true;
    }

    /**
     * The spinner appears only if loading lasts over 800 ms, because hideLoadingProgress removes
     * the pending show.
     */
    @Override
    public void showLoadingProgress() {
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(MSG_SHOW_PB, 800);
        }
    }

    @Override
    public void hideLoadingProgress() {
        if (mHandler != null) {
            if (mHandler.hasMessages(MSG_SHOW_PB)) {
                mHandler.removeMessages(MSG_SHOW_PB);
            }
            mHandler.sendEmptyMessage(MSG_HIDE_PB);
        }
    }

    public void onPlay() {
        getPresenter().onPlay();
    }

    /**
     * A click within one second of the last accepted one counts as a double click and does not
     * move the reference time: with accepts at 0 ms, clicks at 800 and 1,200 return true and
     * false.
     */
    public boolean isFastDoubleClick() {
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastClickTime;
        if (timeD >= 0 && timeD <= 1 * 1000) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    /**
     * The selection is recorded even for a fast second tap; only the list hiding is skipped then.
     */
    @Override
    public void onChnItemClicked(ChannelSelectInfo channelSelectInfo) {
        if (channelSelectInfo != null) {
            setElements(channelSelectInfo.chnId, channelSelectInfo.clickIndex, channelSelectInfo.chnLevel);
            JlglLog.logDebug(TAG, "channelId = %s, index = %d, mLevel = %d", channelSelectInfo.chnId, channelSelectInfo.clickIndex, channelSelectInfo.chnLevel);
            if (!isFastDoubleClick()) {
                hideChannelFragment(getSupportFragmentManager());
            }
        }
    }

    /**
     * Hides the first visible sub-list on the channel list's own back stack and returns true; the
     * channel list itself stays open.
     */
    public boolean hideAllSecondaryFragment(VideoChannelListFragment videoChannelListFragment) {
        boolean onEdit = false;

        if (videoChannelListFragment != null
                && videoChannelListFragment.isAdded() && !videoChannelListFragment.isHidden()) {
            FragmentManager channelListFm = videoChannelListFragment.getChildFragmentManager();
            int count = channelListFm.getBackStackEntryCount();
            for (int i = 0; i < count; ++i) {
                FragmentManager.BackStackEntry backEntry = channelListFm.getBackStackEntryAt(i);
                if (backEntry != null) {
                    Fragment next = channelListFm.findFragmentByTag(backEntry.getName());
                    if (next != null && next.isAdded() && !next.isHidden()) {
                        channelListFm.beginTransaction()
                                .setCustomAnimations(R.anim.right_slide_in, R.anim.right_slide_out, R.anim.right_slide_in, R.anim.right_slide_out)
                                .hide(next).commit();
                        setElements(null, 0, 1);
                        onEdit = true;
                        return onEdit;

                    }
                }
            }
        }
        return onEdit;
    }

    /**
     * Reads the top back-stack entry at count - 1, so the stack must not be empty; both
     * onBackPressed variants check that. Only a visible channel list is hidden, and the selection
     * fields are then reset.
     */
    public boolean hideChannelFragment(final FragmentManager fragmentManager) {
        int count = fragmentManager.getBackStackEntryCount();
        FragmentManager.BackStackEntry backEntry = fragmentManager.getBackStackEntryAt(count - 1);
        if (backEntry != null) {
            JlglLog.logDebug(TAG, "[popoutChannelFragmentOneAtaTime] entry name = %s", backEntry.getName());
            Fragment fragment = fragmentManager.findFragmentByTag(backEntry.getName());
            if (fragment instanceof VideoChannelListFragment) {
                if (fragment.isHidden()) {
                    return false;
                }
                fragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_from_top, R.anim.slide_out_to_top,
                                R.anim.slide_in_from_top, R.anim.slide_out_to_top)
                        .hide(fragment).commit();
                setElements(null, 0, 0);
                return true;
            }
        }

        return false;
    }

    private void setElements(String channelId, int index, int level) {
        mChannelId = channelId;
        mIndex = index;
        mLevel = level;
    }

    @Override
    public String getSearchKeyWord() {
        return searchKeyword;
    }

    @Override
    public int getSearchFirstPos() {
        return searchFirstPos;
    }

    public boolean isScreenLandScape() {
        return isOrientationLandScape();
    }

    @Override
    public ArrayList<? extends AbstractResData> getLstSearchResult() {
        return searchResult;
    }

    /**
     * Shown only when the progress fragment is not yet added or is not hidden; showIfNotShown
     * prevents a second copy.
     */
    @Override
    public void showLoadingView() {
        if (mProgressDialogFragment != null && (!mProgressDialogFragment.isAdded() || !mProgressDialogFragment.isHidden())) {
            mProgressDialogFragment.showIfNotShown(getSupportFragmentManager());
        }
    }

    @Override
    public void dismissLoadingView() {
        if (mProgressDialogFragment != null && mProgressDialogFragment.isAdded()) {
            mProgressDialogFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Builds the favorite pop-up with the child's nickname and the video title and opens the share
     * fragment; an IllegalStateException from showing it is logged instead of crashing.
     */
    @Override
    public void showPop(SingleVideoData singleVideoData) {
        try {
            AudioVideoShareFragment audioVideoShareFragment = AudioVideoShareFragment.findOrCreateFragment(getSupportFragmentManager());
            SingleVideoData.MetaPart meta = singleVideoData.meta;
            String text = "我和" + UserManager.getInstance().getBabyNickname() + "在「小鹿乐园」看了「" + singleVideoData.meta.ttl + "」短片!";
            audioVideoShareFragment.setEventName("Watch View");
            String subTitleText = "赶快和宝贝一起来学吧";
            audioVideoShareFragment.setData(meta.img,
                    text,
                    subTitleText,
                    singleVideoData._id,
                    2,
                    "",
                    "",
                    false,
                    0,
                    "0",
                    null,
                    R.drawable.round_corner_light_pink_bg,
                    getString(R.string.collect_success),
                    getString(R.string.collect_video_notify_txt),
                    0.63f);
            audioVideoShareFragment.setSource("watch");
            audioVideoShareFragment.setTopIconRes(R.drawable.img_pop_favorvideo);
            audioVideoShareFragment.setShareText(getResources().getString(R.string.video_pop_sharetext));
            audioVideoShareFragment.show(getSupportFragmentManager());
        } catch (IllegalStateException e) {
            JlglLog.logErrorWithThrowable(TAG, "", e);
            CrashReporter.logException(e);
        }
    }

    /**
     * Starts and stops the ticker only outside practice and only while the limit is on.
     */
    @Override
    public void onStartTimer() {
        if (!isFromPractice
                && VideoTimeControl.getInstance().isLimitOn()) {
            mTimeRunnable.start();
        }
    }

    @Override
    public void onStopTimer() {
        if (!isFromPractice
                && VideoTimeControl.getInstance().isLimitOn()) {
            mTimeRunnable.stop();
        }
    }

    /**
     * Posted through the main-thread handler, so it may be called from any thread; empty values
     * leave the current text in place.
     */
    @Override
    public void updateTitleAndArtist(final String title, final String artist) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mHandler.removeCallbacks(this);
                if (!TextUtils.isEmpty(title)) {
                    updateTitle(title);
                }
                if (!TextUtils.isEmpty(artist)) {
                    updateArtist(artist);
                }
            }
        });
    }

    /**
     * Without a child profile the icon always shows as not favorited; otherwise the local favorite
     * store decides.
     */
    @Override
    public void updateFavImg(final String resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (UserManager.getInstance().hasBaby()) {
                    boolean isFav = VideoFavStore.getInstance().isFav(resId);
                    updateFavIcon(isFav);
                } else {
                    updateFavIcon(false);
                }
            }
        });
    }

    public void hideOrShowMediaControllerPortait(boolean isShow) {
        if (mSeekBarPortaitControllerContainer != null) {
            mSeekBarPortaitControllerContainer.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
        if (mBottomMediaControllContainer != null) {
            mBottomMediaControllContainer.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onScreenOn() {
        JlglLog.logVerbose(TAG, "[onScreenOn]");
    }

    /**
     * Turning the screen off pauses active playback; the screen turning on does not resume it.
     */
    @Override
    public void onScreenOff() {
        JlglLog.logVerbose(TAG, "[onScreenOff]");
        if (!getPresenter().isInPlaybackState()) {
            return;
        }

        getPresenter().setPlayPause();
    }

    @Override
    public Activity getContext() {
        return this;
    }

    @Override
    protected VideoView getUi() {
        return this;
    }
}
