/*
 * Runs a speaking exercise in one of two modes, chosen from the "sub_res_type" extra. In video
 * mode, a downloaded clip plays one sentence segment per page. In card mode, a ViewPager of flash
 * cards plays each card's audio. In both modes the learner records the current sentence, the voice
 * evaluator returns JSON that is turned into a score, and SpeakPresenter keeps the score and
 * recording per page; a score sound then plays before playback is enabled again. Delayed work goes
 * through MessageHandler, which holds the activity weakly and drives the countdown, automatic
 * recording, progress polling and overlay insertion. currentPageIndex is the page cursor shared by
 * the playback, recording and scoring code; after the last page the recordings are uploaded.
 */
package com.alvetro.niuwa.module.speak;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.dialog.AudioVideoNetworkDialog;
import com.alvetro.niuwa.common.dialog.ProgressDialog;
import com.alvetro.niuwa.common.util.DensityUtils;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.FileUtils;
import com.alvetro.niuwa.common.util.MultiProcessPrefsUtils;
import com.alvetro.niuwa.common.util.NetworkUtil;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.common.util.xutils.util.TaskExecutor;
import com.alvetro.niuwa.common.widget.customview.ErrorPageListener;
import com.alvetro.niuwa.common.widget.NoScrollViewPager;
import com.alvetro.niuwa.common.widget.circleprogressbar.CircleProgressBar;
import com.alvetro.niuwa.common.widget.customview.SuperView;
import com.alvetro.niuwa.common.widget.NoticeDialogFragment;
import com.alvetro.niuwa.logic.analytics.SubLessonReporter;
import com.alvetro.niuwa.logic.cache.KeyValueCache;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.json.FlashCardModel;
import com.alvetro.niuwa.logic.network.json.RecordTemplete;
import com.alvetro.niuwa.logic.network.json.SpeakCardModelTemplete;
import com.alvetro.niuwa.logic.network.json.SpeakModelTemplate;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.alvetro.niuwa.logic.sound.SoundPlayer;
import com.alvetro.niuwa.module.audio.AudioFocusHelper;
import com.alvetro.niuwa.module.course.main.fragment.OnCourseExitFragment;
import com.alvetro.niuwa.module.course.model.SubCourseTicket;
import com.alvetro.niuwa.module.flashcard.FlashCardInterface;
import com.alvetro.niuwa.module.flashcard.adapter.FlashCardAdapter;
import com.alvetro.niuwa.module.flashcard.fragment.FlashCardFragment;
import com.alvetro.niuwa.module.flashcard.presenter.FlashCardPresenter;
import com.alvetro.niuwa.module.flashcard.presenter.FlashCardView;
import com.alvetro.niuwa.module.interact.course.viewwidget.speak.VoiceEvaluationWrapper;
import com.alvetro.niuwa.module.mediaplayer.SimpleMediaPlayer;
import com.alvetro.niuwa.module.speak.model.Result;
import com.alvetro.niuwa.module.speak.presenter.SpeakPresenter;
import com.alvetro.niuwa.module.speak.presenter.SpeakView;
import com.alvetro.niuwa.module.speak.view.CaptionsView;
import com.alvetro.niuwa.module.speak.view.SpeakViewWidget;
import com.alvetro.niuwa.services.SystemMsgService;
import com.alvetro.niuwa.watchers.HomeKeyWatcher;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements the callback interfaces of the presenter, the voice evaluator, the speak overlay
 * widget, the flash card code and the home-key watcher, so all of their events come back into this
 * one activity and act on its shared fields.
 */
public class SpeakActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener,
ErrorPageListener, OnCourseExitFragment.OnExitCallback, FlashCardInterface,
VoiceEvaluationWrapper.CallBack, MaskListener, SpeakView, SpeakViewWidget.CallBack,
HomeKeyWatcher.HomeKeyListener {

    /**
     * startPlay uses both delays for MSG_ADD_SPEAK_VIEW_DELAY. When that message fires, the record
     * overlay is added only if it was never added and the video is not playing.
     */
    private static final long AUTO_RECORD_DELAY_CARD = 6000; //卡片自动显示录音视图延迟时间

    private static final long AUTO_RECORD_DELAY_VIDEO = 10000; //视频自动显示录音视图延迟时间

    public static final String TAG = "SpeakActivity";

    /**
     * Message codes for MessageHandler. They must stay distinct and non-zero: hasMessages and
     * removeMessages match on them, and posted Runnables arrive with code 0.
     */
    private static final int MSG_START_RECORD = 0x1002;

    private static final int MSG_STOP_RECORD = 0x1003;

    private static final int MSG_UPDATE_PROGRESS = 0x1004;

    private static final int MSG_START_PLAY_VIDEO = 0x1006;

    private static final int MSG_ADD_MASK_VIEW = 0x1008;

    private static final int MSG_RESTORE_SPEAK_VIEW = 0x1009;

    private static final int MSG_PLAY_AUDIO_RECORD = 0x1007;

    private static final int MSG_REMOVE_ALL_MASK_VIEW = 0x100a;

    private static final int MSG_ENABLE_PLAY = 0x100b;

    private static final int MSG_DO_AFTER_SCORE_SOUND_PLAY = 0x100c;

    private static final int MSG_SHOW_COUNT_DOWN_DIALOG = 0x100d;

    /**
     * Starting value of mCounter. Each one-second tick shows the counter and then decrements it,
     * so the dialog shows 3, 2 and 1, and at 0 it is dismissed and playback starts.
     */
    private static final int COUNT_DOWN_NUM = 3;

    private static final int MSG_AUTO_RECORD = 0x100e;

    private static final int MSG_ADD_SPEAK_VIEW_DELAY = 0x100f;

    /**
     * A 200 ms interval used for record-progress polling, the delayed stop of a recording, the
     * retry while the window lacks focus, and the progress reset after a record finishes playing.
     */
    private static final int REFRESH_DELAY = 200;

    /**
     * Bundle key under which onSaveInstanceState stores mTemplate and onCreate looks for it.
     */
    private static final String KEY_TEMPLATE = "key_template";

    private SurfaceHolder mSurfaceHolder;

    private SurfaceView mSurfaceView;

    private View mVideoMask;

    private ImageView mVideoPlayBtn;

    /**
     * Always the raw "rid" extra, which is handed to the flash card presenter. rid, by contrast,
     * may be replaced by the ticket's resource id or by the template's own id.
     */
    private String resourceId;

    /**
     * The sub-lesson from the intent. showCountDownPage shows the countdown only when this is
     * non-null and not completed.
     */
    public UnitDataTemplate.SubData mSub;

    /**
     * Taken from the template in updateView. Its size is the page total in the "n/total" label in
     * video mode.
     */
    public ArrayList<SpeakModelTemplate.VideoSentence> mSentence = new ArrayList<>();

    private TextView mPageNum;

    private SuperView mSuperView;

    private ImageButton mBackBtn;

    private SpeakViewWidget mSpeakViewWidget;

    private AudioVideoNetworkDialog mNetworkChangeFragment;

    private TextView mCountDownTv;

    private Dialog mCountDownDlg;

    /**
     * Countdown value, read and decremented only by MSG_SHOW_COUNT_DOWN_DIALOG.
     */
    private int mCounter;

    private IntentFilter mScreenFilter;

    private ScreenStateReceiver mScreenBroadcastReceiver;

    /**
     * Listens for screen on/off broadcasts while holding the activity only through a
     * WeakReference, so a registration left behind does not keep the activity alive. Screen off
     * pauses recording and playback through pauseAll; screen on is only logged.
     */
    static class ScreenStateReceiver extends BroadcastReceiver {

        private WeakReference<SpeakActivity> activityRef;

        public ScreenStateReceiver(SpeakActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The activity may already have been collected; the broadcast is then ignored.
            if (activityRef.get() == null || activityRef.get() == null) {
                return;
            }
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                JlglLog.logVerbose(TAG, "[onReceive] ACTION_SCREEN_OFF");
                activityRef.get().pauseAll();
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                JlglLog.logVerbose(TAG, "[onReceive] ACTION_SCREEN_ON");
            }

        }
    }

    /**
     * Mirrors the window focus state. MSG_START_PLAY_VIDEO starts playback only while this is true
     * and otherwise re-posts itself every 200 ms.
     */
    boolean hasFocus = false;

    /**
     * Set on the flash card mask after the partial record UI. It returns false, so the mask does
     * not consume the touch itself.
     */
    View.OnTouchListener canTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    };

    /**
     * Set on the flash card mask after the open-record and translate animations. It returns true,
     * so every touch on the visible mask is consumed and the card below cannot be tapped.
     */
    View.OnTouchListener mNoTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    /**
     * Zero-based index of the sentence or card being practised. It is advanced only in
     * onClickNextBtn and read by the recording, scoring, caption and playback code.
     */
    private int currentPageIndex = 0;

    private int lastPosIndex = 0;

    private RelativeLayout mContainer;

    private NoScrollViewPager mFlashCardViewPager;

    private FlashCardAdapter mFlashCardAdapter;

    public SpeakPresenter mSpeakPresenter;

    private FlashCardPresenter mFlashCardPresenter;
    /**
     * Card list delivered by FlashCardViewListener.updateVPData. isLastPage, getSaveFileName and
     * the card captions index into it.
     */
    private List<FlashCardModel> mFlashCardPlayList;

    private TextView mEvaluateScoreTips;

    private CaptionsView mCaptionsView;

    private CaptionsView mNormalCaptionsView;

    private ProgressDialog mProgressDialogFragment;

    private MessageHandler mCustomHandler;

    private FrameLayout mFlashCardMaskView;

    //卡片
    private SpeakCardModelTemplete mSpeakCardModelTemplete;
    /**
     * Sentences of the card template. hasFlashCardRecorded checks their audiourl, so a card counts
     * as recorded when the server already has audio for it.
     */
    private ArrayList<SpeakCardModelTemplete.SpeakSentence> mSpeakSentences;
    //视频录音
    private SpeakModelTemplate mTemplate;
    /**
     * When true, onBackPressed exits at once instead of showing the exit confirmation.
     * onFinishSubTask sets it.
     */
    private boolean mIsCourseFinished;
    /**
     * Set when the cached video file is absent or too small. The next play click then downloads
     * again instead of playing.
     */
    private boolean needRedownload = false;
    private boolean isShowVideo = false;
    /**
     * prepareVideoLogic skips the countdown while this is true; onDownloadVideoSuccess clears it.
     */
    private boolean mIsRedownload;
    /**
     * Set as soon as addSpeakView is called. autoShowRecord checks it so the timed fallback does
     * not add the overlay a second time.
     */
    private boolean mHasAddedSpeakView;
    private ClickManager mClickManager = new ClickManager();

    private SoundPlayer mSoundPool;
    private int countingSoundId;
    private int mTryAgainSoundId;
    private int mExcellentSoundId;
    private int mGoodJobSoundId;
    private int mGreatSoundId;
    private int mPerfectSoundId;
    private String mAudioSavePath;
    private String mCourseId;

    //跟踪home键
    private HomeKeyWatcher mHomeKeyWatcher;

    /**
     * Shorter screen side minus 100 dp, handed to the overlay widget. On a 1920x1080 screen where
     * dp2px(100) is 300, this gives 1080 - 300 = 780 px.
     */
    private int mTotalHeight;

    /**
     * Loads the countdown tick and the five score sounds once. getSoundByScore and
     * getDelayTimeBySound compare against the ids stored here.
     */
    private void initSoundPool() {
        mSoundPool = new SoundPlayer(this);
        countingSoundId = mSoundPool.loadSound(R.raw.sound_counting);
        mTryAgainSoundId = mSoundPool.loadSound(R.raw.try_again);
        mExcellentSoundId = mSoundPool.loadSound(R.raw.excellent);
        mGoodJobSoundId = mSoundPool.loadSound(R.raw.good_job);
        mGreatSoundId = mSoundPool.loadSound(R.raw.great);
        mPerfectSoundId = mSoundPool.loadSound(R.raw.perfect);
    }

    /**
     * Does nothing after releaseSoundPool has cleared the player.
     */
    private void playSound(final int id) {
        if (mSoundPool != null) {
            mSoundPool.playSound(id);
        }
    }

    /**
     * Clearing the field makes the second call (performExit and onDestroy both call this) a no-op
     * rather than a second release.
     */
    private void releaseSoundPool() {
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
    }


    /**
     * Voice evaluation recorder. Its CallBack results arrive in onStarted, onRun, onError and
     * onInitFailed, and onDestroy detaches and frees it.
     */
    private VoiceEvaluationWrapper mChiShenRecorder;
    private String rid;
    /**
     * Course ticket from the intent. When present, its course id takes precedence over mCourseId
     * and its resource id over the "rid" extra. executeUpload reads it without a null check.
     */
    private SubCourseTicket mTaskTicket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JlglLog.logInfo(TAG, "!!!--> oncreate");

        DeviceUtil.enableFullScreen(this);
        mTotalHeight = Math.min(DeviceUtil.getScreenHeight(), DeviceUtil.getScreenWidth()) - DensityUtils.dp2px(100);
        initSoundPool();
        addHomeKeyWatcher();
        mChiShenRecorder = new VoiceEvaluationWrapper(getApplicationContext());
        mChiShenRecorder.setCallBack(this);
        // The handler and presenter are created before initUI and updateView, because both of
        // those use them.
        mCustomHandler = new MessageHandler(this);
        mSpeakPresenter = new SpeakPresenter(this);

        // Only mTemplate is saved (see onSaveInstanceState); the other fields are read again from
        // the intent. Without a saved template the screen is built as on a first launch, and
        // without its data the flow goes straight to onBackPressed.
        if (savedInstanceState != null && savedInstanceState.getParcelable(KEY_TEMPLATE) != null) {
            mTemplate = savedInstanceState.getParcelable(KEY_TEMPLATE);
            if (mTemplate == null || mTemplate.data == null) {
                onBackPressed();
                return;
            }
            // On the restore path, extras are read straight from getExtras(), so this path expects
            // the original launch intent to still carry them.
            resourceId = getIntent().getExtras().getString("rid");
            mCourseId = getIntent().getExtras().getString("courseId");
            mSub = (UnitDataTemplate.SubData) getIntent().getExtras().getSerializable("sub");
            mTaskTicket = getIntent().getParcelableExtra("PARAM_COURSE_TICKET");
            isShowVideo = getFlag(getIntent().getExtras().getString("sub_res_type"));
            // After a restore the request id comes from the saved template rather than from the
            // intent or the ticket.
            rid = mTemplate.data._id;
            initUI();
            // A restored video screen starts its download here with no mobile-network check;
            // checkRequestNoWifi runs only on a first launch.
            updateView();
        } else {
            if (getIntent() != null) {
                rid = getIntent().getStringExtra("rid");
                resourceId = getIntent().getExtras().getString("rid");
                mCourseId = getIntent().getExtras().getString("courseId");
                String subResType = getIntent().getExtras().getString("sub_res_type");
                mSub = (UnitDataTemplate.SubData) getIntent().getExtras().getSerializable("sub");
                String babyId = UserManager.getInstance().getCurrentBabyId();
                mTaskTicket = getIntent().getParcelableExtra("PARAM_COURSE_TICKET");
                if (mTaskTicket != null) {
                    // The ticket's resource id overrides the "rid" extra for the server request.
                    rid = mTaskTicket.getResourceId();
                }
                isShowVideo = getFlag(subResType);
                JlglLog.logVerbose(TAG, "rid = %s, bid = %s, courseid = %s", rid, babyId, mTaskTicket != null ? mTaskTicket.getCourseId() : mCourseId);
                if (isShowVideo) {
                    // When the mobile-network dialog is shown, the request is deferred; the
                    // dialog's play button calls requestSpeak later. Card mode makes no request
                    // here.
                    if (checkRequestNoWifi()) {
                        requestSpeak();
                    }
                }
                initUI();
                // Video controls stay disabled until onDownloadVideoSuccess or
                // onDownloadVideoFailed enables them.
                enableBtn(false);
            } else {
                onBackPressed();
            }
        }

    }

    /**
     * @return true不用显示对话框，直接加载视频 false显示对话框
     */
    private boolean checkRequestNoWifi() {
        int type = NetworkUtil.getNetworkType(MyApplication.getContext());
        boolean enable = MultiProcessPrefsUtils.Companion.getInstance()
                .getBoolean("NONE_WIFI_NOTIFY_ENABLE", true);
        // The dialog shows only when all three hold: playback has not been allowed in this process
        // (a static flag on MyApplication), the "NONE_WIFI_NOTIFY_ENABLE" preference is on (its
        // default is true), and the network is mobile.
        if (!MyApplication.VideoPlayNoneWifiEnable && enable && (type == NetworkUtil.NETWORK_MOBILE)) {
            // The dialog is created lazily once and reused on later checks.
            if (mNetworkChangeFragment == null) {
                initNetworkChangeFragment();
            }
            // Prevents stacking a second copy of the dialog when it is already showing.
            if (mNetworkChangeFragment.getDialog() == null || !mNetworkChangeFragment.getDialog().isShowing()) {
                mNetworkChangeFragment.showDialog(getSupportFragmentManager());
            }
            return false;
        }
        return true;
    }

    /**
     * 初始化非wifi下播放视频的提示对话框
     */
    private void initNetworkChangeFragment() {
        mNetworkChangeFragment = AudioVideoNetworkDialog.getInstance(getSupportFragmentManager());
        mNetworkChangeFragment.setCancelableOnTouchOutside(false);
        // Exit clears the process-wide flag and leaves the screen. Play sets the flag, so later
        // checks in this process skip the dialog, and then starts the request.
        mNetworkChangeFragment.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    switch (v.getId()) {
                        case R.id.exit_btn:
                            MyApplication.VideoPlayNoneWifiEnable = false;
                            if (mNetworkChangeFragment != null && mNetworkChangeFragment.isAdded()) {
                                mNetworkChangeFragment.dismissAllowingStateLoss();
                            }
                            performExit();
                            break;
                        case R.id.play_btn:
                            MyApplication.VideoPlayNoneWifiEnable = true;
                            if (mNetworkChangeFragment != null && mNetworkChangeFragment.isAdded()) {
                                mNetworkChangeFragment.dismissAllowingStateLoss();
                            }
                            try {
                                requestSpeak();
                            } catch (Exception e) {
                                CrashReporter.logException(e);
                            }
                            break;
                    }
                } catch (Exception e) {
                    CrashReporter.logException(e);
                }
            }
        });
        // Cancelling the dialog counts as choosing to leave.
        mNetworkChangeFragment.setCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                performExit();
            }
        });
    }

    /**
     * Loads the video template for rid and the effective course id. When no baby id is available
     * it returns silently and shows neither content nor an error page.
     */
    private void requestSpeak() {
        String babyId = UserManager.getInstance().getCurrentBabyId();
        if (TextUtils.isEmpty(babyId)) {
            return;
        }
        // The work runs on the io scheduler and results arrive on the main thread. The
        // subscription is stored in the activity's subscription set.
        getSubscriptions().add(ApiClient.getInstance().getApiService().getSpeak(rid, mTaskTicket != null ? mTaskTicket.getCourseId() : mCourseId, babyId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        JlglLog.logInfo(TAG, e.toString());
                        // The error page's refresh button leads to onRefreshButtonClick, which
                        // calls requestSpeak again.
                        mSuperView.showError();
                    }

                    @Override
                    public void onNext(Object models) {
                        handleTemplate((SpeakModelTemplate) models);
                    }

                    public void handleTemplate(SpeakModelTemplate templete) {
                        // In card mode a late template is ignored.
                        if (!isShowVideo) return;
                        if (templete != null) {
                            mTemplate = templete;
                            updateView();
                            // A recording already stored for the current page shows the replay
                            // button straight away.
                            if (mSpeakPresenter != null && mSpeakPresenter.validAudioExist(currentPageIndex)) {
                                showVideoPlayBtnWithReplay(true);
                            }
                        }

                    }
                }));
    }

    /**
     * Only "speak" selects video mode. "speakcard", null, empty and any other value select card
     * mode.
     */
    private boolean getFlag(String subResType) {
        if (TextUtils.isEmpty(subResType)) {
            return false;
        }
        if (subResType.equals("speak")) {
            return true;
        } else if (subResType.equals("speakcard")) {
            return false;
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the template is saved. In card mode it is null, so a recreated card screen does not
        // take the restore branch and starts fresh.
        outState.putParcelable(KEY_TEMPLATE, mTemplate);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
        JlglLog.logDebug(TAG, "onRestoreInstanceState");
    }

    private boolean isNextBtnVisible() {
        if (mSpeakViewWidget != null) {
            return mSpeakViewWidget.isNextBtnVisible();
        }
        return false;
    }

    public void hideNextBtn() {
        if (mSpeakViewWidget != null) {
            mSpeakViewWidget.hideNextBtn();
        }
    }

    @Override
    public void onBackPressed() {
        // Unless the course is finished, the exit fragment asks first; its confirmation returns
        // through confirmExit.
        if (!mIsCourseFinished) {
            OnCourseExitFragment exit = OnCourseExitFragment.findOrCreateFragment(getSupportFragmentManager());
            exit.show(getSupportFragmentManager());
        } else {
            performExit();
        }
    }

    /**
     * The receiver is dropped and all handler messages are cleared before finishing, so no queued
     * countdown, record or progress message runs against a finishing activity.
     */
    private void performExit() {
        unregisterScreenReceiver();
        mCustomHandler.removeCallbacksAndMessages(null);
        if (mSurfaceHolder != null) {
            mSurfaceHolder.removeCallback(this);
        }
        releaseSoundPool();
        mSpeakPresenter.onBackPressed();
        finish();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    protected void onDestroy() {
        JlglLog.logInfo(TAG, "!!!--> onDestroy");
        super.onDestroy();
        if (mSpeakPresenter != null) {
            // Presenter teardown, media service unregistering and recorder callback removal all
            // happen before resources are freed.
            mSpeakPresenter.onDestroy();
        }
        if (mFlashCardPresenter != null) {
            mFlashCardPresenter.unRegisterMediaPlayService();
        }
        if (mChiShenRecorder != null) {
            mChiShenRecorder.removeCallBack();
        }
        stopHomeKeyWatcher();
        unregisterScreenReceiver();
        releaseSoundPool();
        // The evaluator's resources are released on TaskExecutor rather than on the main thread.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (mChiShenRecorder != null) {
                    mChiShenRecorder.releaseRes();
                }
            }
        });
    }

    /**
     * Builds the shared layout and then wires up only the mode that isShowVideo selects. The
     * content container stays invisible until a download succeeds or card playback starts.
     */
    private void initUI() {
        setContentView(R.layout.layout_speech);
        mSuperView = (SuperView) findViewById(R.id.superview);
        mSuperView.reset();
        mContainer = (RelativeLayout) findViewById(R.id.speak_container);
        mContainer.setVisibility(View.INVISIBLE);
        mSuperView.showContent();
        mSuperView.setOnErrorClickListener(this);
        mPageNum = (TextView) findViewById(R.id.pageNum);
        mPageNum.setVisibility(View.GONE);

        mBackBtn = (ImageButton) findViewById(R.id.top_back_btn);
        mBackBtn.setVisibility(View.GONE);
        mBackBtn.setOnClickListener(this);
        mProgressDialogFragment = ProgressDialog.getInstance(getSupportFragmentManager());
        // Card mode creates the flash card presenter with this activity as its speak view and
        // connects the no-scroll pager and its adapter.
        if (!isShowVideo) {//单词卡
            mFlashCardPresenter = new FlashCardPresenter(new FlashCardViewListener(), this);
            mFlashCardPresenter.setType(FlashCardPresenter.TYPE_FLASH_CARD_SPEAK);
            mFlashCardPresenter.setSpeakView(this);
            mFlashCardPresenter.setCourseId(mCourseId);
            mFlashCardPresenter.setRid(resourceId);
            mFlashCardViewPager = (NoScrollViewPager) findViewById(R.id.flashcard_container);
            mFlashCardViewPager.setVisibility(View.VISIBLE);
            mFlashCardPresenter.registerMediaPlayService();
            // With scrolling disabled, the learner cannot swipe; pages change only through
            // setCurrentItem.
            mFlashCardViewPager.setNoScroll(true);
            mFlashCardAdapter = new FlashCardAdapter(getSupportFragmentManager());
            mFlashCardAdapter.setNeedBottomBarPlaceHolder(false);
            mFlashCardAdapter.setBgColorId(R.color.speak_color);
            mFlashCardAdapter.setFlashCard(false);
            mFlashCardViewPager.setAdapter(mFlashCardAdapter);
            mFlashCardMaskView = (FrameLayout) findViewById(R.id.flashcard_maskview);
        }
        mEvaluateScoreTips = (TextView) findViewById(R.id.evaluate_score_tips);
        mSurfaceView = (SurfaceView) findViewById(R.id.video_surface);
        // Video mode registers the surface callback, which forwards surface events to the
        // presenter, and wires the play button and the surface to onClick.
        if (isShowVideo) {
            mSurfaceView.setOnClickListener(this);
            mSurfaceHolder = mSurfaceView.getHolder();
            mSurfaceHolder.addCallback(this);
            mVideoPlayBtn = (ImageView) findViewById(R.id.video_play_pause_btn);
            mVideoMask = findViewById(R.id.video_mask);
            mVideoPlayBtn.setOnClickListener(this);
        } else {
            mSurfaceView.setVisibility(View.GONE);
        }
        registerScreenIntentFilter();
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * failures are logged, and the field is cleared so later calls do nothing.
     */
    private void unregisterScreenReceiver() {
        if (mScreenBroadcastReceiver != null) {
            try {
                unregisterReceiver(mScreenBroadcastReceiver);
            } catch (Exception e) {
                JlglLog.logError(TAG, e.toString());
            }
            mScreenBroadcastReceiver = null;
        }
    }

    private void registerScreenIntentFilter() {
        // Screen on and off broadcasts reach only receivers registered at runtime, which is why
        // this is done in code and undone in performExit or onDestroy.
        mScreenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        mScreenFilter.addAction(Intent.ACTION_SCREEN_ON);
        mScreenBroadcastReceiver = new ScreenStateReceiver(this);
        try {
            registerReceiver(mScreenBroadcastReceiver, mScreenFilter);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Has an effect in video mode only. Card mode has no play button or surface to toggle.
     */
    private void enableBtn(boolean enable) {
        JlglLog.logDebug(TAG, "[enableBtn] enable = %b", enable);
        if (isShowVideo) {
            mVideoPlayBtn.setEnabled(enable);
            mSurfaceView.setEnabled(enable);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_btn:
                // A running recording is stopped 200 ms later, and any pending playback of the
                // record is cancelled before the page changes.
                if (mSpeakPresenter.isAudioRecording()) {
                    mCustomHandler.sendEmptyMessageDelayed(MSG_STOP_RECORD, REFRESH_DELAY);
                }
                mCustomHandler.removeMessages(MSG_PLAY_AUDIO_RECORD);

                // The pager moves one past lastPosIndex; currentPageIndex is not changed here.
                int currentIndex = lastPosIndex + 1;

                if (mFlashCardViewPager != null) {
                    mFlashCardViewPager.setCurrentItem(currentIndex);
                }
                break;
            case R.id.video_play_pause_btn:
                JlglLog.logInfo(TAG, "****-->,video_play_pause_btn click");
                // Rapid repeated taps are dropped by the shared ClickManager.
                if (mClickManager.isFastClick()) {
                    return;
                }
                JlglLog.logInfo(TAG, "****-->,cross video pause");
                if (mTemplate != null && mTemplate.data != null) {
                    // The cached path of the downloaded video is looked up by the template id.
                    String file_path = KeyValueCache.getInstance().get(mTemplate.data._id);
                    JlglLog.logInfo(TAG, "[click play btn] file_path = %s", file_path);
                    if (!TextUtils.isEmpty(file_path) && new File(file_path).exists()) {
                        // A file of 1024 bytes or less counts as a bad download. An 800-byte file,
                        // for example, sets needRedownload and triggers a new download.
                        if (FileUtils.getFileSize(file_path) <= 1 * 1024) {
                            JlglLog.logInfo(TAG, "[click play btn] file size <= 1024");
                            needRedownload = true;
                        } else {
                            JlglLog.logInfo(TAG, "[click play btn] file size > 1024");
                            needRedownload = false;
                        }
                    } else {
                        JlglLog.logInfo(TAG, "[click play btn] file not exist");
                        needRedownload = true;
                    }
                    JlglLog.logInfo(TAG, "[click play btn] needRedownload = %b", needRedownload);
                    if (needRedownload) {
                        JlglLog.logInfo(TAG, "[click play btn] redownload.");
                        enableBtn(false);
                        reDownload();
                    } else {
                        JlglLog.logInfo(TAG, "[click play btn] play.");

                        if (mSpeakPresenter != null) {
                            // If the current sentence already has a recording, the player seeks to
                            // that sentence's start and end and resumes. If the video is playing,
                            // nothing happens. Otherwise it resumes only when the overlay is
                            // absent or moved up.
                            if (hasVideoRecorded()) {
                                mSpeakPresenter.onStartPlayVideo(mTemplate.data.sentences.get(currentPageIndex).start, mTemplate.data.sentences.get(currentPageIndex).end);
                                mSpeakPresenter.onResumePlayVideo();
                            } else if (mSpeakPresenter.isVideoPlaying()) {
                                JlglLog.logInfo(TAG, "video is playing");
                            } else if (((mSpeakViewWidget == null || mSpeakViewWidget.isTranslateUp()) || (mSpeakViewWidget == null)))
                                mSpeakPresenter.onResumePlayVideo();
                            // Stopping any recording or record playback keeps the video from
                            // playing over the learner's own audio.
                            if (mSpeakPresenter.isAudioRecording()) {
                                mCustomHandler.sendEmptyMessageDelayed(MSG_STOP_RECORD, REFRESH_DELAY);
                            }
                            if (mSpeakPresenter.isRecordPlaying()) {
                                mCustomHandler.sendEmptyMessageDelayed(MSG_STOP_RECORD, REFRESH_DELAY);
                                stopPlayAudioRecordAndResetProgress();
                            }
                        }
                    }
                }
                break;
            case R.id.top_back_btn:
                onBackPressed();
                break;
        }
    }

    /**
     * Toggles playback of the current page's recording, and stops the video in either case so the
     * two never play together.
     */
    private void playRecordByXunFeiKeDa() {
        if (mSpeakPresenter == null) return;
        if (mSpeakPresenter.isRecordPlaying()) {
            stopPlayAudioRecordAndResetProgress();
        } else {
            mSpeakPresenter.onStartPlayRecord(currentPageIndex);
        }
        if (mSpeakPresenter.isVideoPlaying()) {
            mSpeakPresenter.onStopPlayVideo(true);
        }
    }

    /**
     * Uploads the merged recordings under the ticket's course and task ids.
     */
    private void executeUpload() {
        mSpeakPresenter.updateMergeAudio(mTaskTicket.getCourseId(), mTaskTicket.getTaskId());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed and handled by AudioFocusHelper, which is initialized on every
        // press. All other keys go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            AudioFocusHelper.getInstance().initialize(MyApplication.getContext());
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    AudioFocusHelper.getInstance().raiseVolume();
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    AudioFocusHelper.getInstance().lowerVolume();
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public FragmentManager getFragmentMgr() {
        return getSupportFragmentManager();
    }

    //录音播放开始
    @Override
    public void onRecordPlayStart(final int position) {
        JlglLog.logInfo(TAG, "onRecordPlayStart");
        if (mSpeakViewWidget != null) {
            mSpeakViewWidget.updatePlayStatusIv(R.drawable.avatar_stop_button_bg);
        }
    }

    //录音播放就绪
    @Override
    public void onRecordPlayPrepared(final int position) {
        // The bar's maximum is set to the record's duration, then polling starts;
        // MSG_UPDATE_PROGRESS re-posts itself every 200 ms until it is removed.
        JlglLog.logInfo(TAG, "onRecordPlayPrepared");
        if (mSpeakViewWidget != null) {
            mSpeakViewWidget.setMax(mSpeakPresenter.getRecordDuration());
            mSpeakViewWidget.updatePlayStatusIv(R.drawable.avatar_stop_button_bg);
        }
        mCustomHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
    }

    //录音播放完成
    @Override
    public void onRecordPlayComplete(final int position) {
        JlglLog.logInfo(TAG, "MSG_UPDATE_PROGRESS onRecordPlayComplete");
        // Polling stops first, so a late tick cannot move the bar after it has been filled.
        if (mCustomHandler.hasMessages(MSG_UPDATE_PROGRESS)) {
            mCustomHandler.removeMessages(MSG_UPDATE_PROGRESS);
        }
        if (mSpeakViewWidget != null) {
            mSpeakViewWidget.setProgress(mSpeakPresenter.getRecordDuration());
            mSpeakViewWidget.updatePlayStatusIv(R.drawable.avatar_play_button_bg);
        }
        // The bar shows full for 200 ms and is then reset to zero.
        mContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSpeakViewWidget.setProgress(0);
            }
        }, REFRESH_DELAY);

    }

    /**
     * Scores are stored per page as strings; a score of 87 is stored as "87" at the current index.
     */
    private void putScore(int currentItem, int score) {
        mSpeakPresenter.putScores(String.valueOf(score), currentItem);
    }

    //录音错误
    @Override
    public void onRecordPlayError(int position) {
        JlglLog.logInfo(TAG, "onRecordPlayError");
        if (mSpeakViewWidget != null) {
            mSpeakViewWidget.updatePlayStatusIv(R.drawable.avatar_play_button_bg);
        }
    }

    @Override
    public void onRecordPlayStop(int position) {
        JlglLog.logInfo(TAG, "onRecordPlayStop");
        if (mSpeakViewWidget != null) {
            mSpeakViewWidget.updatePlayStatusIv(R.drawable.avatar_play_button_bg);
        }
    }

    @Override
    public void onAudioRecordStart() {
        // The video stops as soon as a recording begins.
        mSpeakPresenter.onStopPlayVideo(true);
    }

    @Override
    public void onAudioRecordStop() {
        JlglLog.logInfo(TAG, "onAudioRecordStop");
    }

    @Override
    public void onVideoPlayPrepared() {
        // On a page not yet recorded, the player shows the live video with captions. In both cases
        // the player is pointed at the current sentence's start and end.
        if (!hasVideoRecorded()) {
            hideVideoPauseAndVideoMak();
            addCaptionsView();
        }
        mSpeakPresenter.onStartPlayVideo(mTemplate.data.sentences.get(currentPageIndex).start, mTemplate.data.sentences.get(currentPageIndex).end);
    }

    private void hideVideoPauseAndVideoMak() {
        if (mVideoPlayBtn != null) {
            mVideoPlayBtn.setVisibility(View.GONE);
        }
        if (mVideoMask != null) {
            mVideoMask.setVisibility(View.GONE);
        }
    }

    @Override
    public void onVideoPlayComplete() {
        // At the end of a segment the captions go and the replay button with the mask comes back.
        removeCaptionView();
        showVideoPlayBtnWithReplay(true);
    }

    /**
     * Finds the coloured caption view by id among mContainer's direct children, or returns null
     * when it has not been added.
     */
    public CaptionsView getCaptionView() {
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            View child = mContainer.getChildAt(i);
            if (child.getId() == R.id.color_captions_view) {
                return (CaptionsView) child;
            }
        }
        return null;
    }

    @Override
    public void onVideoPlayPaused() {
        // Posted to the handler so the change runs on the main thread. A posted Runnable has
        // message code 0, so it reaches super.dispatchMessage through the default branch, which
        // runs it.
        mCustomHandler.post(new Runnable() {
            @Override
            public void run() {
                removeCaptionView();
                if (mSpeakViewWidget == null || mSpeakViewWidget.isTranslateUp()) {
                    // The play button is shown only when the page has a recording, either from the
                    // server or saved locally; otherwise only the mask appears.
                    showVideoPlayBtnWithReplay(hasVideoRecorded() || mSpeakPresenter.hasLocalAudioSavePath(currentPageIndex));
                }
            }
        });

    }

    @Override
    public void onVideoCheckPause() {
        mCustomHandler.post(new Runnable() {
            @Override
            public void run() {
                removeCaptionView();
                // While the overlay is down, the mask is left unchanged.
                if (mSpeakViewWidget != null && !mSpeakViewWidget.isTranslateUp()) return;
                if (mVideoMask != null) {
                    mVideoMask.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void removeCaptionView() {
        if (getCaptionView() != null) {
            // Removes the coloured caption view; the next addCaptionsView builds a new one.
            mContainer.removeView(getCaptionView());
        }
    }

    @Override
    public void onVideoPlayResume() {
        // Resumed playback brings back the captions and clears the play button, the mask, the
        // overlay and the score view.
        addCaptionsView();
        hideVideoPauseAndVideoMak();
        hideSpeaViewAndScoreView();
        JlglLog.logInfo(TAG, "****-->,onVideoPlayResume");
    }

    @Override
    public void onVideoPlayError(int error) {
        // Error code -38 hides the play button and leaves only the mask; every other code shows
        // the replay button.
        if (error == -38) {
            showVideoPlayBtnWithReplay(false);
        } else {
            showVideoPlayBtnWithReplay(true);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        requestSurfaceLayout(width, height);
    }

    /**
     * Scales the surface to the video's aspect ratio inside the decor view. On a 1920x1080 screen
     * (ratio 1.78), a 2:1 video is wider, so it gets height 1920 / 2 = 960 and width 1920. A
     * 640x480 video (ratio 1.33) keeps height 1080 and gets width 1080 x 1.33 = 1440.
     */
    private void requestSurfaceLayout(int videoWidth, int videoHeight) {
        // A zero dimension would make the ratio zero or infinite, so such sizes are ignored.
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }
        int screenWidth = DeviceUtil.getDecorWidth(this);
        int screenHeight = DeviceUtil.getDecorHeight(this);
        JlglLog.logVerbose(TAG, "[requestSurfaceLayout] screenWidth, screenHeight = %d, %d", screenWidth, screenHeight);

        float videoRatio = (float) videoWidth / (float) videoHeight;
        float screenRatio = (float) screenWidth / (float) screenHeight;

        // 视频比屏幕更宽时按屏幕宽度缩放高度，宽度始终按高度和视频比例计算
        if (videoRatio >= screenRatio) {
            screenHeight = (int) (screenWidth / videoRatio);
        }
        int surfaceWidth = (int) (screenHeight * videoRatio);

        // The layout params are cast to FrameLayout.LayoutParams, so the surface view has to sit
        // in a FrameLayout.
        if (mSurfaceView != null && surfaceWidth != 0 && screenHeight != 0) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mSurfaceView.getLayoutParams();
            lp.width = surfaceWidth;
            lp.height = screenHeight;
            JlglLog.logVerbose(TAG, "[requestSurfaceLayout] video after stretch w, h = %d, %d", surfaceWidth, screenHeight);
            mSurfaceView.setLayoutParams(lp);
            mSurfaceView.requestLayout();

        }
    }

    @Override
    public void onStartDownloadVideo() {
        // The loading view is brought in front of the content so the progress circle is visible
        // during the download.
        if (!isFinishing()) {
            enableBtn(false);
            mSuperView.getLoadingView().bringToFront();
            mSuperView.showLoading();
        }
    }

    @Override
    public void onDownloadVideoProgress(int progress) {
        JlglLog.logInfo(TAG, "progress-->" + progress);
        if (!isFinishing()) {
            if (mSuperView.getLoadingView() != null) {
                // The progress value goes to the circle inside the loading view; the controls stay
                // disabled for the whole download.
                CircleProgressBar mProgressBar = (CircleProgressBar) mSuperView.getLoadingView().findViewById(R.id.loading_view);
                mProgressBar.setProgress(progress);
            }
            enableBtn(false);
        }
    }

    private void resetDownloadProgressNumber() {
        if (mSuperView.getLoadingView() != null) {
            CircleProgressBar mProgressBar = (CircleProgressBar) mSuperView.getLoadingView().findViewById(R.id.loading_view);
            mProgressBar.setProgress(0);
        }
    }

    @Override
    public void onDownloadVideoSuccess(String file_path) {
        // Content is shown and the progress circle reset before the finishing check, so the screen
        // leaves the loading state either way.
        mSuperView.showContent();
        resetDownloadProgressNumber();
        mContainer.setVisibility(View.VISIBLE);
        if (!isFinishing()) {
            enableBtn(true);
            // A file under 1024 bytes is kept out of playback and flagged, and the next play tap
            // downloads again; a good file goes on to prepareVideoLogic.
            if (FileUtils.getFileSize(file_path) < 1 * 1024) {
                needRedownload = true;
                SystemMsgService.showMessageResId(R.string.course_download_failed);
            } else {
                prepareVideoLogic();
                needRedownload = false;
            }
        }
        mIsRedownload = false;
    }

    @Override
    public void onDownloadVideoFailed() {
        // The error page offers a refresh, which in video mode requests the template again and so
        // downloads again.
        if (!isFinishing()) {
            enableBtn(true);
            mSuperView.showContent();
            mSuperView.showError();
            SystemMsgService.showMessageResId(R.string.course_download_failed);
        }
    }

    /**
     * Downloads the video again from the template's id and URL; the result comes back through the
     * download callbacks.
     */
    private void reDownload() {
        JlglLog.logDebug(TAG, "[reDownload] _id = %s, url = %s", mTemplate.data._id, mTemplate.data.videourl);
        mSpeakPresenter.downloadVideo(mTemplate.data._id, mTemplate.data.videourl);
    }

    @Override
    public void onUpLoadStart() {
        showLoadingProgress();
    }

    @Override
    public void onUpLoadProgress(int progress) {
    }

    @Override
    public void onUpLoadFailed() {
        // The controls turned off by doAfterCourseDone are enabled again so the learner can retry.
        enableBtn(true);
        SystemMsgService.showMessage("上传失败");
        hideLoadingProgress();
    }

    @Override
    public void onUpLoadSucceed() {
        hideLoadingProgress();
    }

    @Override
    public void onFinishSubTask() {
        // The flag is set first so that onBackPressed exits without the confirmation.
        mIsCourseFinished = true;
        onBackPressed();
    }

    @Override
    public void onEncodeStart() {
        // The dialog is shown when it has not been added or is not hidden; showIfNotShown keeps it
        // from being shown twice.
        if (null != mProgressDialogFragment && (!mProgressDialogFragment.isAdded() || !mProgressDialogFragment.isHidden())) {
            mProgressDialogFragment.showIfNotShown(getSupportFragmentManager());
        }
    }

    @Override
    public void onEncodeEnd() {
        // When the widget's finish button is not clickable, the encoded audio is uploaded.
        // Otherwise the dialog closes, any recording is stopped, playback of the current record is
        // toggled, and the video is stopped.
        if (mSpeakViewWidget != null && !mSpeakViewWidget.isFinishBtnClickable()) {
            executeUpload();
        } else {
            if (mProgressDialogFragment != null && mProgressDialogFragment.isAdded()) {
                mProgressDialogFragment.dismissAllowingStateLoss();
            }
            if (mSpeakPresenter != null) {
                if (mSpeakPresenter.isAudioRecording()) {
                    mCustomHandler.sendEmptyMessageDelayed(MSG_STOP_RECORD, REFRESH_DELAY);
                }
                if (mSpeakPresenter.isRecordPlaying()) {
                    stopPlayAudioRecordAndResetProgress();
                } else {
                    mSpeakPresenter.onStartPlayRecord(currentPageIndex);
                }
                if (mSpeakPresenter.isVideoPlaying()) {
                    mSpeakPresenter.onStopPlayVideo(true);
                }
            }
        }
    }

    @Override
    public void onEncodePermissionError() {
        if (mProgressDialogFragment != null && mProgressDialogFragment.isAdded()) {
            mProgressDialogFragment.dismissAllowingStateLoss();
        }
        SystemMsgService.showMessageResId(R.string.record_failed);
    }

    @Override
    public void initSpeachVp(SpeakCardModelTemplete speakCardModelTemplete) {
        JlglLog.logInfo(TAG, "initSpeachVp-->");
        if (!isShowVideo) {
            mSuperView.showContent();
            if (!isFinishing()) {
                showCountDownPage();
            } else {
                mContainer.setVisibility(View.VISIBLE);
            }
        }
        // Without sentences nothing is stored. mSpeakSentences then stays null, and
        // hasFlashCardRecorded reports false through its catch.
        if (!speakCardModelTemplete.hasSentences()) {
            return;
        }
        mSpeakCardModelTemplete = speakCardModelTemplete;
        mSpeakSentences = speakCardModelTemplete.data.sentences;
        ArrayList<SpeakModelTemplate.VideoSentence> sentences = new ArrayList<>();
        for (SpeakCardModelTemplete.SpeakSentence s : mSpeakSentences) {
            SpeakModelTemplate.VideoSentence sentence = new SpeakModelTemplate.VideoSentence();
            sentence._id = s._id;
            sentence.audiourl = s.audiourl;
            sentence.score = s.score;
            sentences.add(sentence);
        }
        mSpeakPresenter.initContainer(sentences);
    }

    @Override
    public void onStartVideoRecord() {
        // The overlay is shown, and when no valid recording exists for the page, recording starts
        // by itself after 300 ms through MSG_AUTO_RECORD.
        addSpeakView();
        if (!mSpeakPresenter.validAudioExist(currentPageIndex) && mCustomHandler != null) {
            mCustomHandler.sendEmptyMessageDelayed(MSG_AUTO_RECORD, 300);
        }
    }

    /**
     * Removes the overlay and the score view and hides the next button.
     */
    private void removeAllMaskView() {
        removeSpeakView();
        removeScoreView();
        hideNextBtn();
    }

    private void removeSpeakView() {
        if (mContainer != null && hasAddSpeakView()) {
            mContainer.removeView(getSpeakView());
        }
    }

    //显示speakview缩略图和得分view
    public void addSpeakView() {
        // The flag is set before the UI-thread hop so that autoShowRecord sees it immediately. The
        // widget is built once and reused, its record icon reflects whether the page already has
        // audio, and it is inserted 300 ms later through addMaskView.
        mHasAddedSpeakView = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSpeakViewWidget == null) {
                    mSpeakViewWidget = createSpeakViewWidget();
                }
                mSpeakViewWidget.setTotalHeight(mTotalHeight);
                mSpeakViewWidget.setVisibility(View.VISIBLE);
                mSpeakViewWidget.setCallBack(SpeakActivity.this);
                if (mSpeakPresenter != null) {
                    mSpeakViewWidget.changeRecordIconByRecordStatus(mSpeakPresenter.validAudioExist(currentPageIndex));
                }
                mSpeakViewWidget.addOnGlobalLayoutListener();
                addMaskView(mSpeakViewWidget, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), false);

                View scoreView = getScoreView();
                if (scoreView != null) {
                    scoreView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Factory method, kept protected so a subclass can supply a different widget.
     */
    protected SpeakViewWidget createSpeakViewWidget() {
        return new SpeakViewWidget(this);
    }

    /**
     * Timed fallback from startPlay. It shows the overlay if nothing has shown it yet and the
     * video is not playing.
     */
    private void autoShowRecord() {
        if (!mHasAddedSpeakView && !mSpeakPresenter.isVideoPlaying()) {
            addSpeakView();
        }
    }

    @Override
    public void playFlashCard(SimpleMediaPlayer player, String audioUrl) {
        player.start(audioUrl);
    }

    /**
     * Called when the screen turns off. A running recording is stopped 200 ms later, and record
     * and video playback stop now.
     */
    private void pauseAll() {
        if (mSpeakPresenter != null) {
            if (mSpeakPresenter.isAudioRecording()) {
                mCustomHandler.sendEmptyMessageDelayed(MSG_STOP_RECORD, REFRESH_DELAY);
            }
            stopVideoAudioPlay(true);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        JlglLog.logVerbose(TAG, "[surfaceCreated]   ...");
        CrashReporter.log("[surfaceCreated]...");
        // With an invalid surface, the view's visibility is toggled and the presenter is not told;
        // only a valid surface is handed on.
        Surface surface = surfaceHolder.getSurface();
        if (null == surface || !surface.isValid()) {
            CrashReporter.log("[set visibility]...surface is inValid.");
            CrashReporter.logException(new Exception("Invalid surface view."));
            JlglLog.logVerbose(TAG, "[set surface visibility]...");
            mSurfaceView.setVisibility(View.INVISIBLE);
            mSurfaceView.setVisibility(View.VISIBLE);
            return;
        }
        if (mSpeakPresenter != null) {
            mSpeakPresenter.surfaceCreated(surfaceHolder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        JlglLog.logVerbose(TAG, "[surfaceChanged]...width,height = %d, %d", width, height);
        CrashReporter.log("[surfaceChanged]");
        // A zero width or height is reported to the presenter as a malformed video.
        if ((width == 0 || height == 0) && mSpeakPresenter != null) {
            mSpeakPresenter.handleMalFormedVideo();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The presenter lets go of the holder before the surface itself is released; a failed
        // release is only logged.
        JlglLog.logDebug(TAG, "[surfaceDestroyed]...");
        if (mSpeakPresenter != null) {
            mSpeakPresenter.surfaceDestroyed(surfaceHolder);
        }
        try {
            Surface surface = surfaceHolder.getSurface();
            surface.release();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        CrashReporter.log("[surfaceDestroyed]");
    }

    /**
     * Runs after a successful download. If the current sentence already has a recording, the video
     * source is set but held paused, and the controls, overlay, score, page label and back button
     * appear. Otherwise the countdown starts, and it leads to startPlay.
     */
    private void prepareVideoLogic() {
        if (hasVideoRecorded()) {
            justSetVideoSourceButNotPrepare();
            enableBtn(true);
            addSpeakView();
            addScoreView();
            if (mPageNum != null) {
                mPageNum.setVisibility(View.VISIBLE);
            }
            if (mBackBtn != null) {
                mBackBtn.setVisibility(View.VISIBLE);
            }
        } else {
            if (!mIsRedownload && !isFinishing()) {
                showCountDownPage();
            }
        }
    }

    /**
     * Needs mTemplate.data to be non-null. It starts the download, registers the sentences with
     * the presenter and sets the label; with 5 sentences the label reads "1/5".
     */
    private void updateView() {
        JlglLog.logInfo(TAG, "updateView-->");
        mSpeakPresenter.downloadVideo(mTemplate.data._id, mTemplate.data.videourl);
        mSpeakPresenter.initContainer(mTemplate.data.sentences);
        mSentence = mTemplate.data.sentences;
        mPageNum.setText("1" + "/" + mSentence.size());
    }

    private void addCaptionsView() {
        try {
            // Any failure, such as an index past the sentence list, is caught and logged below, so
            // no caption appears.
            SpeakModelTemplate.VideoSentence sentences = mTemplate.data.sentences.get(currentPageIndex);
            // An existing caption view is reused and only its English and Chinese text is
            // replaced.
            if (getCaptionView() == null) {
                mCaptionsView = new CaptionsView(this);
                mCaptionsView.setId(R.id.color_captions_view);
                mCaptionsView.updateWithColorStyle();
                mCaptionsView.setEngTxt(sentences.et);
                mCaptionsView.setChineseTxt(sentences.ct);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.bottomMargin = DensityUtils.dp2px(10);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

                mContainer.addView(mCaptionsView, layoutParams);
            } else {
                getCaptionView().setEngTxt(sentences.et);
                getCaptionView().setChineseTxt(sentences.ct);
            }
        } catch (Exception e) {
            JlglLog.logError(TAG, e.toString());
        }
    }

    /**
     * Returns the plain-style caption, built once, placed full width 150 dp above the bottom, and
     * filled with the current sentence or card words. Returns null on any failure. Each call
     * writes the text again, so callers that call it twice get the same view.
     */
    private CaptionsView getNormaCaptionslView() {
        try {
            String engTxt;
            String cnTxt;
            if (isShowVideo) {
                SpeakModelTemplate.VideoSentence sentences = mTemplate.data.sentences.get(currentPageIndex);
                engTxt = sentences.et;
                cnTxt = sentences.ct;
            } else {
                FlashCardModel flashCardModel = mFlashCardPlayList.get(currentPageIndex);
                engTxt = flashCardModel.word;
                cnTxt = flashCardModel.cword;
            }

            if (mNormalCaptionsView == null) {
                mNormalCaptionsView = new CaptionsView(this);
                mNormalCaptionsView.updateNormalColorStyle();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.bottomMargin = DensityUtils.dp2px(150);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                mContainer.addView(mNormalCaptionsView, params);
            }

            mNormalCaptionsView.setEngTxt(engTxt);
            mNormalCaptionsView.setChineseTxt(cnTxt);
            return mNormalCaptionsView;
        } catch (Exception e) {
            JlglLog.logError(TAG, e.toString());
        }
        return null;
    }

    /**
     * Returns the stored score text of the current sentence or card, or null when the template or
     * index is not available.
     */
    private String getScore() {
        try {
            String score = null;
            if (isShowVideo) {
                score = mTemplate.data.sentences.get(currentPageIndex).score;
            } else {
                score = mSpeakCardModelTemplete.data.sentences.get(currentPageIndex).score;
            }
            return score;
        } catch (Exception e) {
        }
        return null;
    }

    private void sendMsgPlayerVideo() {
        mCustomHandler.sendEmptyMessage(MSG_START_PLAY_VIDEO);
    }

    /**
     * Gives the presenter the cached file so the video loads and stays paused, without playing.
     */
    private void justSetVideoSourceButNotPrepare() {
        String file_path = KeyValueCache.getInstance().get(mTemplate.data._id);
        mSpeakPresenter.startAndPauseWhilePrepared(file_path);
    }

    /**
     * Sets the cached video file as the player source; failures are logged only.
     */
    private void setVideoSource() {
        try {
            String file_path = KeyValueCache.getInstance().get(mTemplate.data._id);
            mSpeakPresenter.setVideoSource(file_path);
        } catch (Exception e) {
            JlglLog.logError(TAG, e.toString());
        }

    }

    private void startPlayVideo() {
        try {
            setVideoSource();
        } catch (Exception e) {
            JlglLog.logError(TAG, e.toString());
        }
    }

    /**
     * A page counts as recorded when its sentence carries a non-empty audio URL. A null template
     * or an index out of range gives false.
     */
    private boolean hasVideoRecorded() {
        try {

            return !TextUtils.isEmpty(mTemplate.data.sentences.get(currentPageIndex).audiourl) ? true : false;
        } catch (Exception e) {
            JlglLog.logInfo(TAG, e.getMessage());
        }
        return false;
    }

    /**
     * The card counterpart of hasVideoRecorded, reading mSpeakSentences; it returns false until
     * initSpeachVp has stored sentences.
     */
    private boolean hasFlashCardRecorded() {
        try {

            return !TextUtils.isEmpty(mSpeakSentences.get(currentPageIndex).audiourl) ? true : false;
        } catch (Exception e) {
            JlglLog.logInfo(TAG, e.getMessage());
        }
        return false;
    }

    @Override
    protected void onStart() {
        JlglLog.logInfo(TAG, "!!!--> onStart");
        super.onStart();
    }

    @Override
    protected void onResume() {
        JlglLog.logInfo(TAG, "!!!--> onResume");
        super.onResume();
        // Immersive full-screen flags are applied again on every resume, and also whenever focus
        // returns.
        DeviceUtil.setImmersiveFlags(this);
        if (mSpeakPresenter != null) {
            mSpeakPresenter.onResume();
        }
    }

    @Override
    protected void onPause() {
        JlglLog.logInfo(TAG, "!!!--> onPause");
        super.onPause();
        if (mSpeakPresenter != null) {
            mSpeakPresenter.onPause();
        }
    }

    @Override
    public void confirmExit() {
        sendCourseTaskExitReport();
        performExit();
    }

    /**
     * The page index is sent as text, for example "2" when the learner leaves on the third page.
     */
    public void sendCourseTaskExitReport() {
        SubLessonReporter lessonReporter = new SubLessonReporter();
        lessonReporter.reportCourseLessonExit(mTaskTicket, null, String
                .valueOf(currentPageIndex), null);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        JlglLog.logDebug(TAG, "onWindowFocusChanged:" + hasFocus);
        this.hasFocus = hasFocus;
        if (hasFocus) {
            DeviceUtil.setImmersiveFlags(this);
        }
    }

    @Override
    public void clickFlashCardItemToPlay() {
        if (mClickManager.isFastClick()) {
            return;
        }
        boolean translateUp = mSpeakViewWidget != null && mSpeakViewWidget.isTranslateUp() && !mSpeakViewWidget.isWaitingRecord();
        if (translateUp) {
            stopPlayAudioRecordAndResetProgress();
            if (mFlashCardPresenter != null) {
                mFlashCardPresenter.play(currentPageIndex, true);
            }
            hideSpeaViewAndScoreView();
        }
    }

    public void hideSpeaViewAndScoreView() {
        if (mSpeakViewWidget != null) {
            mSpeakViewWidget.setVisibility(View.INVISIBLE);
        }
        View view = getScoreView();
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    public void showSpeaViewAndScoreView() {
        if (mSpeakViewWidget != null) {
            mSpeakViewWidget.setVisibility(View.VISIBLE);
        }
        View view = getScoreView();
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every FlashCardFragment whose picture URL equals the model's picture is scaled, so two cards
     * with the same picture both animate.
     */
    private void scaleItem(int curPos) {
        if (mFlashCardAdapter == null) {
            return;
        }
        FlashCardModel model = mFlashCardAdapter.getDataModel(curPos);
        if (null != model) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = fragments.get(i);
                if (fragment != null && fragment instanceof FlashCardFragment) {
                    String pic = ((FlashCardFragment) fragment).getPicUrl();
                    if (null != pic && pic.equals(model.pic)) {
                        ((FlashCardFragment) fragment).doScale();
                    }
                }
            }
        }
    }

    /**
     * pauseAll passes true and onStartRecord passes false; the flag goes to the presenter
     * unchanged.
     */
    private void stopVideoAudioPlay(boolean stopIfNeed) {
        if (mSpeakPresenter.isRecordPlaying()) {
            stopPlayAudioRecordAndResetProgress();
        }
        if (mSpeakPresenter.isVideoPlaying()) {
            mSpeakPresenter.onStopPlayVideo(stopIfNeed);
        }

    }

    /**
     * Polling is removed before stopping, so a queued tick cannot move the bar after it is reset
     * to zero.
     */
    private void stopPlayAudioRecordAndResetProgress() {
        if (mCustomHandler.hasMessages(MSG_UPDATE_PROGRESS)) {
            mCustomHandler.removeMessages(MSG_UPDATE_PROGRESS);
        }
        mSpeakPresenter.onStopPlayRecord(currentPageIndex);
        if (mSpeakViewWidget != null) {
            mSpeakViewWidget.setProgress(0);
        }
    }

    private void showLoadingProgress() {
        if (null != mProgressDialogFragment && (!mProgressDialogFragment.isAdded() ||
                !mProgressDialogFragment.isHidden())) {
            mProgressDialogFragment.showIfNotShown(getSupportFragmentManager());
        }
    }

    private void hideLoadingProgress() {
        if (mProgressDialogFragment != null && mProgressDialogFragment.isAdded()) {
            mProgressDialogFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Called after the countdown, once the window has focus. Video mode sets the source and
     * enables the controls. Card mode shows the container and plays the current card, passing true
     * when the card has no recording yet.
     */
    private void startPlay() {
        try {
            if (!isFinishing()) {
                if (isShowVideo) {
                    startPlayVideo();
                    enableBtn(true);
                } else {
                    mContainer.setVisibility(View.VISIBLE);
                    if (mFlashCardPresenter != null) {
                        mFlashCardPresenter.play(currentPageIndex, !hasFlashCardRecorded());
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        // The overlay fallback is scheduled in both modes: 10 s after a video starts, 6 s after a
        // card starts.
        long delay = isShowVideo ? AUTO_RECORD_DELAY_VIDEO : AUTO_RECORD_DELAY_CARD;
        mCustomHandler.sendEmptyMessageDelayed(MSG_ADD_SPEAK_VIEW_DELAY, delay);
    }

    @Override
    public void addMaskView(View view, FrameLayout.LayoutParams params, boolean removeScore) {
        JlglLog.logDebug(TAG, "[addMaskView]");
        MaskViewHolder holder = new MaskViewHolder(view, params, removeScore);
        Message message = mCustomHandler.obtainMessage(MSG_ADD_MASK_VIEW);
        message.obj = holder;
        mCustomHandler.sendMessageDelayed(message, 300);
    }

    @Override
    public void playRecordFile(String path) {
        if (mCustomHandler.hasMessages(MSG_PLAY_AUDIO_RECORD)) {
            mCustomHandler.removeMessages(MSG_PLAY_AUDIO_RECORD);
        }
        mCustomHandler.sendEmptyMessage(MSG_PLAY_AUDIO_RECORD);
    }

    @Override
    public void onClickNextBtn() {
        if (mSpeakPresenter != null) {
            mSpeakPresenter.onStopPlayRecord(currentPageIndex);
        }
        if (!isLastPage()) {
            currentPageIndex++;
            JlglLog.logInfo(TAG, "$$$$,currentPageIndex-->" + currentPageIndex);
            if (isShowVideo) {
                if (mSpeakPresenter != null) {
                    // The player seeks to the new sentence's segment. An unrecorded sentence
                    // plays; a recorded one shows the overlay instead.
                    mSpeakPresenter.onStartPlayVideo(mTemplate.data.sentences.get(currentPageIndex).start, mTemplate.data.sentences.get(currentPageIndex).end);
                    if (!hasVideoRecorded()) {
                        mSpeakPresenter.onResumePlayVideo();
                    } else {
                        addSpeakView();
                    }
                }
                // The score view is removed for an unrecorded page; otherwise addScoreView runs,
                // and it adds nothing when the page has no score.
                if (getScoreView() != null && !hasVideoRecorded()) {
                    mContainer.removeView(getScoreView());
                } else {
                    addScoreView();
                }
                mPageNum.setText(currentPageIndex + 1 + "/" + mSentence.size());
            } else {
                if (mSpeakPresenter != null) {
                    // The pager moves to the new card. An unrecorded card plays its audio; a
                    // recorded one shows the overlay.
                    mFlashCardViewPager.setCurrentItem(currentPageIndex);
                    if (!hasFlashCardRecorded()) {
                        mFlashCardPresenter.play(currentPageIndex, true);
                    } else {
                        addSpeakView();
                    }
                }
                if (getScoreView() != null && !hasFlashCardRecorded()) {
                    mContainer.removeView(getScoreView());
                } else {
                    addScoreView();
                }
                if (!CollectionUtils.isEmpty(mFlashCardPlayList)) {
                    mPageNum.setText(currentPageIndex + 1 + "/" + mFlashCardPlayList.size());
                }
            }
        } else {
            doAfterCourseDone();
        }
    }

    /**
     * Disables the controls and stops all playback. When a recording is still running, only its
     * stop is scheduled and executeUpload is not called from here.
     */
    public void doAfterCourseDone() {
        enableBtn(false);
        if (mSpeakPresenter != null) {
            if (mSpeakPresenter.isVideoPlaying()) {
                mSpeakPresenter.onStopPlayVideo(true);
            }
            if (mSpeakPresenter.isRecordPlaying()) {
                stopPlayAudioRecordAndResetProgress();
            }
            if (mSpeakPresenter.isAudioRecording()) {
                mCustomHandler.sendEmptyMessageDelayed(MSG_STOP_RECORD, REFRESH_DELAY);
            } else {
                executeUpload();
            }
        }
    }

    /**
     * Static and holding the activity weakly, so queued messages do not keep it alive. It
     * overrides dispatchMessage, so every message, posted Runnables included, is dropped once the
     * activity is gone.
     */
    private static class MessageHandler extends Handler {

        private WeakReference<SpeakActivity> activityRef;

        public MessageHandler(SpeakActivity activity) {
            activityRef = new WeakReference<SpeakActivity>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            if (null == activityRef || activityRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case MSG_PLAY_AUDIO_RECORD:
                    activityRef.get().playRecordByXunFeiKeDa();
                    break;
                case MSG_STOP_RECORD:
                    // Recording state is checked again at dispatch, so several queued stop
                    // messages stop the recording only once.
                    if (activityRef.get().mSpeakPresenter.isAudioRecording()) {
                        activityRef.get().mSpeakPresenter.onStopAudioRecord(activityRef.get().currentPageIndex);
                    }
                    break;
                case MSG_START_RECORD:
                    // Guarded so a second start request does not restart a running recording.
                    if (!activityRef.get().mSpeakPresenter.isAudioRecording()) {
                        activityRef.get().mSpeakPresenter.onStartAudioRecord(activityRef.get().currentPageIndex);
                    }
                    break;
                case MSG_UPDATE_PROGRESS:
                    // Copies the record player's position to the bar and re-posts itself every 200
                    // ms. Only removeMessages in the completion and stop paths, or the handler
                    // clear in performExit, ends the loop.
                    int progress = activityRef.get().mSpeakPresenter.getRecordCurrentPos();
                    JlglLog.logDebug(TAG, "MSG_UPDATE_PROGRESS progress = %d", progress);
                    JlglLog.logDebug(TAG, "MSG_UPDATE_PROGRESS duration = %d", activityRef.get().mSpeakPresenter.getRecordDuration());

                    if (activityRef.get().mSpeakViewWidget != null) {
                        activityRef.get().mSpeakViewWidget.setProgress(progress);
                    }
                    activityRef.get().mCustomHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, REFRESH_DELAY);
                    break;
                case MSG_START_PLAY_VIDEO:

                    if (activityRef.get().mBackBtn != null) {
                        activityRef.get().mBackBtn.setVisibility(View.VISIBLE);
                    }
                    if (activityRef.get().mPageNum != null) {
                        activityRef.get().mPageNum.setVisibility(View.VISIBLE);
                    }
                    if (activityRef.get().mSurfaceView != null) {
                        // Clears the solid colour that showCountDownPage put on the surface, so
                        // the video shows through.
                        activityRef.get().mSurfaceView.setBackgroundResource(R.color.transparent);
                    }
                    // Playback waits for window focus, retrying every 200 ms.
                    if (activityRef.get().hasFocus) {
                        activityRef.get().startPlay();
                    } else {
                        activityRef.get().mCustomHandler.sendEmptyMessageDelayed(MSG_START_PLAY_VIDEO, REFRESH_DELAY);
                    }

                    break;
                case MSG_ADD_MASK_VIEW:
                    // If the container has no overlay widget yet, the view is added. Else, if it
                    // has no score view, the view is added. Otherwise the score view is removed
                    // when removeScore is set, the next button is hidden, and then the view is
                    // added. In every case the view ends up added.
                    if (!activityRef.get().hasAddSpeakView()) {
                        MaskViewHolder holder = (MaskViewHolder) msg.obj;
                        activityRef.get().addView(holder);
                    } else if (!activityRef.get().hasAddScoreView()) {
                        MaskViewHolder holder = (MaskViewHolder) msg.obj;
                        activityRef.get().addView(holder);
                    } else {
                        MaskViewHolder holder = (MaskViewHolder) msg.obj;
                        if (holder.removeScore) {
                            View view = activityRef.get().getScoreView();
                            if (view != null) {
                                activityRef.get().mContainer.removeView(view);
                            }
                        }
                        if (activityRef.get().isNextBtnVisible()) {
                            activityRef.get().hideNextBtn();
                        }
                        activityRef.get().addView(holder);
                    }
                    break;
                case MSG_RESTORE_SPEAK_VIEW: {
                    // Sent when speech begins, so the previous score and the next button disappear
                    // while the learner speaks.
                    activityRef.get().removeScoreView();
                    activityRef.get().hideNextBtn();
                }
                break;
                case MSG_REMOVE_ALL_MASK_VIEW: {
                    activityRef.get().removeAllMaskView();
                }
                case MSG_ENABLE_PLAY: {
                    activityRef.get().enablePlayFlashCardOrVideo();
                }
                break;
                case MSG_DO_AFTER_SCORE_SOUND_PLAY: {
                    if (activityRef.get().mSpeakViewWidget != null)
                        activityRef.get().mSpeakViewWidget.doAfterPlayScoreSound();
                }
                break;
                case MSG_SHOW_COUNT_DOWN_DIALOG: {
                    // While the activity is finishing, the loop ends by removing its own messages.
                    if (activityRef.get().isFinishing()) {
                        removeMessages(MSG_SHOW_COUNT_DOWN_DIALOG);
                    } else if (activityRef.get().mCounter <= 0) {
                        try {
                            activityRef.get().mCountDownDlg.dismiss();
                        } catch (Exception e) {
                            JlglLog.logError(TAG, e.toString());
                        }
                        sendEmptyMessage(MSG_START_PLAY_VIDEO);
                    } else {
                        // Plays the tick, shows the current value, decrements it and fades the
                        // digit, then comes back after 1 s.
                        activityRef.get().playCountDownAudioEffect();
                        activityRef.get().mCountDownTv.setText("" + activityRef.get().mCounter--);
                        activityRef.get().showFadeAnimation(activityRef.get().mCountDownTv);
                        sendMessageDelayed(obtainMessage(MSG_SHOW_COUNT_DOWN_DIALOG), 1000);
                    }
                }
                break;
                case MSG_AUTO_RECORD:
                    activityRef.get().autoRecord();
                    break;
                case MSG_ADD_SPEAK_VIEW_DELAY:
                    activityRef.get().autoShowRecord();
                    break;
                default:
                    super.dispatchMessage(msg);
            }
        }
    }

    /**
     * Receives the flash card presenter's callbacks in card mode. Several callbacks have no body
     * here.
     */
    class FlashCardViewListener implements FlashCardView {

        @Override
        public void onDoScaleAnimation(int position) {
            scaleItem(position);
        }

        @Override
        public void updateVPData(final ArrayList<FlashCardModel> flashCardData) {
            JlglLog.logInfo(TAG, "updateVPData-->");
            mFlashCardPlayList = flashCardData;
            if (mFlashCardAdapter != null) {
                mFlashCardAdapter.updateData(flashCardData);
            }
            prepareFlashCardLogic();
            if (!CollectionUtils.isEmpty(flashCardData)) {
                mPageNum.setText("1" + "/" + flashCardData.size());
            }
        }

        @Override
        public void onUpdateSpeakCardModelTemplete(SpeakCardModelTemplete model) {

        }

        @Override
        public void onNetworkError() {
            if (mSuperView != null) {
                mSuperView.showError();
            }
        }

        @Override
        public void onNetworkResponse() {

        }

        @Override
        public void onFlashCardPlayComplete(int position) {
            // An unrecorded card opens the overlay and starts recording after 300 ms. The widget
            // is marked as waiting, so clickFlashCardItemToPlay ignores card taps in the meantime.
            if (!hasFlashCardRecorded() && !mSpeakPresenter.validAudioExist(currentPageIndex)) {
                addSpeakView();
                if (mCustomHandler != null) {
                    mCustomHandler.sendEmptyMessageDelayed(MSG_AUTO_RECORD, 300);
                    if (mSpeakViewWidget != null) {
                        mSpeakViewWidget.setWaitingRecord(true);
                    }
                }
            } else {
                showSpeaViewAndScoreView();
            }

            // After a card's audio ends, the mask covers the card and its title is hidden.
            showFlashCardMask();
            FlashCardFragment currentFlashCardFragment = getCurrentFlashCardFragment();
            if (currentFlashCardFragment != null) {
                currentFlashCardFragment.hideTitleContainer();
            }
        }

        @Override
        public void enableButton(boolean enable) {
        }

        @Override
        public void onPrepared() {
            FlashCardFragment currentFlashCardFragment = getCurrentFlashCardFragment();
            if (currentFlashCardFragment != null) {
                currentFlashCardFragment.showTitleContainer();
            }

            hideFlashCardMask();
        }

        @Override
        public rx.subscriptions.CompositeSubscription getSubscriptions() {
            return SpeakActivity.this.getSubscriptions();
        }

        @Override
        public void changeVPView(int position) {
        }

        @Override
        public void onShowLoading() {
        }

        @Override
        public void onDismissLoading() {
        }

        @Override
        public void onSubCourseReportSucceed(UnitDataTemplate templete, String messasge) {
        }

        @Override
        public void onSubCourseReportFailed() {
        }

        @Override
        public boolean isChannelShowing() {
            return false;
        }
    }

    @Override
    public void onStopEvluate() {
        if (isShowVideo) {
            mVideoPlayBtn.setVisibility(View.GONE);
        }
        mSpeakPresenter.addToAudioList(currentPageIndex, mAudioSavePath);
    }

    @Override
    public void calculateGrade() {
    }

    @Override
    public void onResult(int score, Result result) {
        if (mSpeakPresenter != null) {
            mSpeakViewWidget.changeRecordIconByRecordStatus(mSpeakPresenter.validAudioExist(currentPageIndex));
        }
        if (mSpeakViewWidget != null) {
            mSpeakViewWidget.disableRecordButton();
        }
        putScore(currentPageIndex, score);
    }

    @Override
    public void cancel() {
    }

    @Override
    public void checkVideoPlay() {
        if (mSpeakPresenter.isVideoPlaying()) {
            mSpeakPresenter.checkVideoPlay();
        }
    }

    @Override
    public void onEndOfOpenRecordUI() {
        if (isShowVideo) {
            showVideoPlayBtnWithOutReplay();
        } else {
            if (mFlashCardMaskView != null) {
                mFlashCardMaskView.setOnTouchListener(mNoTouchListener);
                mFlashCardMaskView.setVisibility(View.VISIBLE);
            }
        }
        if (getNormaCaptionslView() != null) {
            getNormaCaptionslView().setVisibility(View.VISIBLE);
        }
    }

    public void showVideoPlayBtnWithOutReplay() {
        if (mVideoPlayBtn != null) {
            mVideoPlayBtn.setVisibility(View.GONE);
        }
        if (mVideoMask != null) {
            mVideoMask.setVisibility(View.VISIBLE);
        }
    }

    public void showVideoPlayBtnWithReplay(boolean isShown) {
        if (mVideoPlayBtn != null) {
            if (isShown) {
                mVideoPlayBtn.setVisibility(View.VISIBLE);
            } else {
                mVideoPlayBtn.setVisibility(View.GONE);
            }
        }
        if (mVideoMask != null) {
            mVideoMask.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onEndOfTranslateUI() {
        if (getNormaCaptionslView() != null) {
            getNormaCaptionslView().setVisibility(View.GONE);
        }
        if (isShowVideo) {
            if (mVideoMask != null) {
                mVideoMask.setVisibility(View.VISIBLE);
            }
        } else {
            mFlashCardMaskView.setOnTouchListener(mNoTouchListener);
            mFlashCardMaskView.setVisibility(View.VISIBLE);
        }

        if (mEvaluateScoreTips != null) {
            mEvaluateScoreTips.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onEndOfShowPartOfRecordUI() {
        if (getNormaCaptionslView() != null) {
            getNormaCaptionslView().setVisibility(View.GONE);
        }
        if (isShowVideo) {
            if (mVideoMask != null) {
                mVideoMask.setVisibility(View.VISIBLE);
            }
        } else {
            mFlashCardMaskView.setOnTouchListener(canTouchListener);
            mFlashCardMaskView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public String getEvluateStr() {
        try {
            if (isShowVideo) {
                if (mTemplate == null || mTemplate.data == null
                        || mTemplate.data.sentences == null) return null;
                SpeakModelTemplate.VideoSentence sentence = mTemplate.data.sentences.get(currentPageIndex);

                mAudioSavePath = VoiceEvaluationWrapper.DEFAULT_STORAGE_PATH + "/" + sentence._id + ".wav";
                JlglLog.logInfo(TAG, "@@@saveFilePath-->" + mAudioSavePath);
                return sentence.et;
            }
            // 卡片
            FlashCardModel flashCardModel = mFlashCardAdapter.getDataModel(currentPageIndex);
            mAudioSavePath = VoiceEvaluationWrapper.DEFAULT_STORAGE_PATH + "/" + flashCardModel._id + ".wav";
            if (flashCardModel != null && !TextUtils.isEmpty(flashCardModel.word)) {
                return flashCardModel.word;
            }

        } catch (Exception e) {
            JlglLog.logError(TAG, e.toString());
            return "";
        }
        return null;
    }

    @Override
    public String getSaveFileName() {
        try {
            if (isShowVideo) {
                return mTemplate.data.sentences.get(currentPageIndex)._id;
            }
            return mFlashCardPlayList.get(currentPageIndex)._id;
        } catch (Exception e) {
            JlglLog.logError(TAG, e.toString());
        }
        return "";
    }

    @Override
    public void onEndOfSpeech() {
        mSpeakPresenter.addToAudioList(currentPageIndex, mAudioSavePath);
    }

    @Override
    public void onStartRecord() {
        // Recording start stops record playback and passes false to the video stop.
        stopVideoAudioPlay(false);
    }

    @Override
    public void onBiginOfSpeech() {
        // Clearing the score and the next button goes through the handler, so it runs on the
        // handler's thread after pending messages.
        mCustomHandler.sendEmptyMessage(MSG_RESTORE_SPEAK_VIEW);
    }

    @Override
    public void onStartProgressAnim() {
        if (isShowVideo) {
            if (mVideoPlayBtn != null) {
                mVideoPlayBtn.setEnabled(false);
                mVideoPlayBtn.setVisibility(View.GONE);
            }
        } else {
            getCurrentFlashCardFragment().disablePlayFlashCard();
        }
        if (mBackBtn != null) {
            mBackBtn.setEnabled(false);
        }

        if (mEvaluateScoreTips != null) {
            mEvaluateScoreTips.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEndOfProgressAnim(int score) {
        int id = getSoundByScore(score);
        playSound(id);
        if (mBackBtn != null) {
            mBackBtn.setEnabled(true);
        }
        sendMessageEnablePlay(id);
        sendMessDoAfterPalyScoreSound(id);
    }

    private void sendMessageEnablePlay(int id) {
        // A pending message is replaced, so only the latest score's delay applies.
        if (mCustomHandler.hasMessages(MSG_ENABLE_PLAY)) {
            mCustomHandler.removeMessages(MSG_ENABLE_PLAY);
        }
        mCustomHandler.sendEmptyMessageDelayed(MSG_ENABLE_PLAY, getDelayTimeBySound(id));
    }

    private void sendMessDoAfterPalyScoreSound(int id) {
        if (mCustomHandler.hasMessages(MSG_DO_AFTER_SCORE_SOUND_PLAY)) {
            mCustomHandler.removeMessages(MSG_DO_AFTER_SCORE_SOUND_PLAY);
        }
        mCustomHandler.sendEmptyMessageDelayed(MSG_DO_AFTER_SCORE_SOUND_PLAY, getDelayTimeBySound(id));
    }

    @Override
    public ClickManager getClickManager() {
        return mClickManager;
    }

    /**
     * Waits 3000 ms after try-again, 2000 ms after good-job, and 1000 ms after every other sound,
     * perfect included.
     */
    private long getDelayTimeBySound(int id) {
        if (id == mTryAgainSoundId) {
            return 3000;
        } else if (id == mGoodJobSoundId) {
            return 2000;
        } else if (id == mGreatSoundId) {
            return 1000;
        } else if (id == mExcellentSoundId) {
            return 1000;
        }
        return 1000;
    }

    /**
     * Ends the disabled state set in onStartProgressAnim, for the video button or the current
     * card.
     */
    private void enablePlayFlashCardOrVideo() {
        if (isShowVideo) {
            if (mVideoPlayBtn != null) {
                mVideoPlayBtn.setEnabled(true);
                mVideoPlayBtn.setVisibility(View.VISIBLE);
            }
        } else {
            if (getCurrentFlashCardFragment() != null) {
                getCurrentFlashCardFragment().enablePlayFlashCard();
            }
        }
    }

    /**
     * Bands: below 60 try-again, 60 to 69 good-job, 70 to 79 great, 80 to 89 excellent, and 90 or
     * more perfect. A score of 85 plays excellent, and a negative score falls into try-again.
     */
    private int getSoundByScore(int score) {
        if (score < 60) {
            return mTryAgainSoundId;
        } else if (score >= 60 && score < 70) {
            return mGoodJobSoundId;
        } else if (score >= 70 && score < 80) {
            return mGreatSoundId;
        } else if (score >= 80 && score < 90) {
            return mExcellentSoundId;
        } else {
            return mPerfectSoundId;
        }
    }

    /**
     * Parses the stored score text, for example "87" as 87, and hands it to the widget.
     * Non-numeric text is logged and no score view appears.
     */
    private void addScoreView() {
        try {
            String score = getScore();
            if (score != null && mSpeakViewWidget != null) {
                mSpeakViewWidget.addScoreView(Integer.parseInt(score), false);
            }
        } catch (Exception e) {
            JlglLog.logError(TAG, e.toString());
        }
    }

    /**
     * The view is detached from any current parent first, since adding a view that still has a
     * parent throws IllegalStateException.
     */
    public void addView(MaskViewHolder holder) {
        if (null != holder.view.getParent()) {
            ((ViewGroup) holder.view.getParent()).removeView(holder.view);
        }
        mContainer.addView(holder.view, holder.layoutParams);
    }

    /**
     * Removes the score view from the container when one is present.
     */
    public void removeScoreView() {
        if (hasAddScoreView()) {
            View view = getScoreView();
            if (mContainer != null && view != null) {
                mContainer.removeView(view);
            }
        }
    }

    /**
     * Finds the score view by its id among mContainer's direct children; views nested deeper are
     * not found.
     */
    private View getScoreView() {
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            View child = mContainer.getChildAt(i);
            if (child.getId() == R.id.score_view) {
                return child;
            }
        }
        return null;
    }

    /**
     * Detects the overlay by type rather than by id.
     */
    private boolean hasAddSpeakView() {
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            View child = mContainer.getChildAt(i);
            if (child instanceof SpeakViewWidget) {
                return true;
            }
        }
        return false;
    }

    private SpeakViewWidget getSpeakView() {
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            View child = mContainer.getChildAt(i);
            if (child instanceof SpeakViewWidget) {
                return (SpeakViewWidget) child;
            }
        }
        return null;
    }

    private boolean hasAddScoreView() {
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            View child = mContainer.getChildAt(i);
            if (child.getId() == R.id.score_view) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isLastPage() {
        try {
            if (isShowVideo) {
                return currentPageIndex == mTemplate.data.sentences.size() - 1 ? true : false;
            }
            return currentPageIndex == mFlashCardPlayList.size() - 1 ? true : false;
        } catch (Exception e) {
            JlglLog.logError(TAG, e.toString());
        }
        return false;
    }

    @Override
    public void onRefreshButtonClick() {
        if (isShowVideo) {
            requestSpeak();
        } else {
            if (mFlashCardPresenter != null) {
                mFlashCardPresenter.doServerRequest();
            }
        }
    }

    @Override
    public void onErrorPageBackBtnClick() {
        onBackPressed();
    }

    public FlashCardFragment getCurrentFlashCardFragment() {
        // Picks the fragment whose picture URL matches the current card's picture and returns the
        // first match. It returns null when nothing matches or the adapter is unavailable.
        try {
            FlashCardModel model = mFlashCardAdapter.getDataModel(currentPageIndex);
            if (null != model) {
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                for (int i = 0; i < fragments.size(); i++) {
                    Fragment fragment = fragments.get(i);
                    if (fragment != null && fragment instanceof FlashCardFragment) {
                        String pic = ((FlashCardFragment) fragment).getPicUrl();
                        if (null != pic && pic.equals(model.pic)) {
                            return ((FlashCardFragment) fragment);
                        }
                    }
                }
            }
        } catch (Exception e) {
            JlglLog.logError(TAG, e.toString());
        }
        return null;
    }

    public void showFadeAnimation(View view) {
        // Fades the view out and back in over 500 ms, which fits inside each one-second countdown
        // tick.
        ObjectAnimator.ofFloat(view, "alpha", 1.f, 0.f, 1.f).setDuration(500).start();
    }

    public void prepareFlashCardLogic() {
        // A card that is already recorded, on the server or locally, opens with the mask, the
        // overlay and its score.
        if (hasFlashCardRecorded() || mSpeakPresenter.validAudioExist(currentPageIndex)) {
            showFlashCardMask();
            addSpeakView();
            addScoreView();
        }
    }

    private void showFlashCardMask() {
        if (mFlashCardMaskView != null) {
            mFlashCardMaskView.setVisibility(View.VISIBLE);
        }
    }

    private void hideFlashCardMask() {
        if (mFlashCardMaskView != null) {
            mFlashCardMaskView.setVisibility(View.GONE);
        }
    }

    /**
     * Starts or stops recording through the widget's own toggle, so the widget's state stays in
     * step.
     */
    private void autoRecord() {
        if (mSpeakViewWidget != null) {
            mSpeakViewWidget.toggleRecord();
        }
    }


    @Override
    public void startRecordByChiShen() {
        if (mChiShenRecorder != null) {
            mChiShenRecorder.startRecord(getEvluateStr(), getSaveFileName());
        }
    }

    @Override
    public void stopRecordByChiShen() {
        if (mChiShenRecorder != null) {
            mChiShenRecorder.stopRecord();
        }
    }

    @Override
    public void cancelCurrentAudioRecord() {

    }

    @Override
    public void onAudioRecordCancel(int position) {

    }

    @Override
    public void onData(byte[] buffer, int readBufferSize) {

    }

    private void playCountDownAudioEffect() {
        if (mSoundPool != null) {
            mSoundPool.playSound(countingSoundId);
        }
    }

    @Override
    public void onStarted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SpeakActivity.this.onBiginOfSpeech();
            }
        });
    }

    @Override
    public void onStopped() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public void onError(String error) {
        SystemMsgService.showMessage(getApplicationContext().getString(R.string.record_failed));
        reportErrorMessage(error);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSpeakViewWidget != null) {
                    mSpeakViewWidget.onError();
                }
            }
        });
    }

    private void reportErrorMessage(String stat) {

    }


    @Override
    public void onRun(final String result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RecordTemplete recordTemplete = JsonUtil.fromJson(result, RecordTemplete.class);
                JlglLog.logDebug(TAG, "result-->" + result);
                if (recordTemplete.isVolumeCallBack()) {
                    if (mSpeakViewWidget != null) {
                        mSpeakViewWidget.changeVolumeIcon(recordTemplete.sound_intensity);
                    }
                } else {
                    if (!recordTemplete.isErrorResult()) {
                        int score = recordTemplete.processScore(recordTemplete.result.overall);
                        JlglLog.logDebug(TAG, "result,result:%s,score:%s", result, score);
                        if (mSpeakViewWidget != null) {
                            mSpeakViewWidget.changeVolumeIcon(0.d);
                            Result mResult = new Result();
                            mResult.content = recordTemplete.getRefTextString();
                            mSpeakViewWidget.onScoreAnswer(score, mResult);
                            onResult(score, mResult);
                        }
                        if (mChiShenRecorder != null) {
                            mSpeakPresenter.addToAudioList(currentPageIndex, mChiShenRecorder.getWavePath());
                        }
                    } else {
                        JlglLog.logDebug(TAG, "result,error-->" + recordTemplete.errId);
                        reportErrorMessage(recordTemplete.error);
                        if (mSpeakViewWidget != null) {
                            mSpeakViewWidget.onError();
                        }
                        // The error id "40092" shows a notice dialog; every other error shows its
                        // message as a toast.
                        if ("40092".equals(recordTemplete.errId)) {
                            NoticeDialogFragment.findOrCreate(getSupportFragmentManager())
                                    .showIfNotAdded(getSupportFragmentManager());
                        } else {
                            SystemMsgService.showMessage(recordTemplete.error);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onInitFailed() {
        // A failed evaluator start shows a notice layout and returns the widget to its error
        // state.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NoticeDialogFragment.create(getSupportFragmentManager(), R.layout.layout_chishen_init, 0.4)
                        .showIfNotAdded(getSupportFragmentManager());
                if (mSpeakViewWidget != null) {
                    mSpeakViewWidget.onError();
                }
            }
        });
    }

    @Override
    public void onHomePressed() {
        JlglLog.logInfo(TAG, "[onHomePressed]");
        if (mSpeakPresenter != null && mSpeakPresenter.isRecordPlaying()) {
            stopPlayAudioRecordAndResetProgress();
        }
    }

    @Override
    public void onHomeLongPressed() {

    }


    /**
     * A showing dialog is dismissed and reused. It is built once, with the digit view kept in
     * mCountDownTv, and cannot be cancelled, so the learner cannot skip the countdown.
     */
    private Dialog getCountDownDlg() {
        if (mCountDownDlg != null && mCountDownDlg.isShowing()) {
            mCountDownDlg.dismiss();
        }
        if (mCountDownDlg == null) {
            mCountDownDlg = new Dialog(this, R.style.FullScreenDialog);
            View contentView = View.inflate(this, R.layout.layout_dialog_gray, null);
            mCountDownTv = (TextView) contentView.findViewById(R.id.count_down_num);
            mCountDownDlg.setContentView(contentView);
            mCountDownDlg.setCancelable(false);
            mCountDownDlg.setCanceledOnTouchOutside(false);
        }
        return mCountDownDlg;
    }

    /**
     * Puts a solid colour on the video surface during the countdown. A completed or missing
     * sub-lesson skips the countdown and starts playback at once.
     */
    private void showCountDownPage() {
        if (isShowVideo && mSurfaceView != null) {
            mSurfaceView.setBackgroundResource(R.color.speak_color);
        }
        mCountDownDlg = getCountDownDlg();
        if (null != mSub && !mSub.isCompleted()) {
            mCountDownDlg.show();
            mCounter = COUNT_DOWN_NUM;
            mCustomHandler.sendEmptyMessage(MSG_SHOW_COUNT_DOWN_DIALOG);
        } else {
            mCustomHandler.sendEmptyMessage(MSG_START_PLAY_VIDEO);
        }
    }

    /**
     * Starts watching for home key presses; onHomePressed receives them.
     */
    public void addHomeKeyWatcher() {
        mHomeKeyWatcher = new HomeKeyWatcher(this);
        mHomeKeyWatcher.setHomeListener(this);
        mHomeKeyWatcher.startWatch();
    }


    public void stopHomeKeyWatcher() {
        if (null != mHomeKeyWatcher) {
            mHomeKeyWatcher.stopWatch();
        }
    }

    /**
     * Carries a view, its layout params and the removeScore choice from addMaskView to
     * MSG_ADD_MASK_VIEW.
     */
    static class MaskViewHolder {
        public View view;
        public FrameLayout.LayoutParams layoutParams;
        public boolean removeScore;

        public MaskViewHolder(View view, FrameLayout.LayoutParams layoutParams, boolean removeScore) {
            this.view = view;
            this.layoutParams = layoutParams;
            this.removeScore = removeScore;
        }
    }

}
