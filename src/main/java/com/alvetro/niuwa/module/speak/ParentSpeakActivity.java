/*
 * Runs one parent speaking-practice lesson as a sequence of sentence cards. After an optional
 * three-second countdown, the flash card pager plays the current card and a recording widget is
 * overlaid; the voice evaluation wrapper records the child, reports a score through onRun, and a
 * score sound and delayed messages re-enable the card. The next button advances currentPageIndex,
 * which indexes the card list, the presenter's per-page audio and score slots, and the page label
 * together. On the last page the recording is stopped or the merged audio is uploaded, then the
 * activity exits. Delayed and cross-thread steps go through CustomHandler messages, and every
 * pending message is cleared on exit.
 */
package com.alvetro.niuwa.module.speak;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.dialog.ProgressDialog;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DensityUtils;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.common.util.xutils.util.TaskExecutor;
import com.alvetro.niuwa.common.widget.NoScrollViewPager;
import com.alvetro.niuwa.common.widget.NoticeDialogFragment;
import com.alvetro.niuwa.common.widget.customview.ErrorPageListener;
import com.alvetro.niuwa.common.widget.customview.SuperView;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.analytics.SubLessonReporter;
import com.alvetro.niuwa.logic.cache.KeyValueCache;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.json.FlashCardModel;
import com.alvetro.niuwa.logic.network.json.RecordTemplete;
import com.alvetro.niuwa.logic.network.json.SpeakCardModelTemplete;
import com.alvetro.niuwa.logic.network.json.SpeakModelTemplate;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.EventMessage;
import com.alvetro.niuwa.logic.sound.SoundPlayer;
import com.alvetro.niuwa.module.audio.AudioFocusHelper;
import com.alvetro.niuwa.module.course.main.fragment.OnCourseExitFragment;
import com.alvetro.niuwa.module.course.model.SubCourseTicket;
import com.alvetro.niuwa.module.flashcard.FlashCardInterface;
import com.alvetro.niuwa.module.flashcard.fragment.FlashCardFragment;
import com.alvetro.niuwa.module.flashcard.presenter.FlashCardPresenter;
import com.alvetro.niuwa.module.flashcard.presenter.FlashCardView;
import com.alvetro.niuwa.module.interact.course.viewwidget.speak.VoiceEvaluationWrapper;
import com.alvetro.niuwa.module.mcphonics.detail.Model.McPcSubTaskTicket;
import com.alvetro.niuwa.module.mediaplayer.SimpleMediaPlayer;
import com.alvetro.niuwa.module.speak.model.Result;
import com.alvetro.niuwa.module.speak.presenter.ParentSpeakPresenter;
import com.alvetro.niuwa.module.speak.presenter.SpeakView;
import com.alvetro.niuwa.module.speak.view.CaptionsView;
import com.alvetro.niuwa.module.speak.view.ParentSpeakWidget;
import com.alvetro.niuwa.module.speak.view.SpeakViewWidget;
import com.alvetro.niuwa.services.SystemMsgService;
import com.alvetro.niuwa.watchers.HomeKeyWatcher;
import com.nineoldandroids.animation.ObjectAnimator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the view for two presenters (FlashCardPresenter through FlashCardViewCallback, and
 * ParentSpeakPresenter through SpeakView) and as the callback target for the recorder, the overlay
 * widget, the exit dialog and the home-key watcher. All of them share the fields below, above all
 * currentPageIndex.
 */
public class ParentSpeakActivity extends BaseActivity implements View.OnClickListener,ErrorPageListener,
        OnCourseExitFragment.OnExitCallback,
        FlashCardInterface,
        VoiceEvaluationWrapper.CallBack,
        MaskListener,
        SpeakView,
        ParentSpeakWidget.CallBack,
        HomeKeyWatcher.HomeKeyListener {
    public final static String TAG = "ParentSpeakActivity";
    /**
     * Message codes dispatched by CustomHandler. Each value only needs to differ from the others,
     * because dispatchMessage switches on them.
     */
    private static final int MSG_RESTORE_SPEAK_VIEW = 4105;
    private static final String KEY_TEMPLATE = "key_template";
    private static final int MSG_ADD_SPEAK_VIEW_DELAY = 4111;
    private static final int MSG_AUTO_RECORD = 4110;
    private static final int MSG_ADD_MASK_VIEW = 4104;
    private static final int MSG_SHOW_COUNT_DOWN_DIALOG = 4109;
    private static final int MSG_START_PLAY_VIDEO = 4102;
    private static final int MSG_PLAY_AUDIO_RECORD = 4103;
    /**
     * Fallback delay in milliseconds for startPlay. If the recording widget has not been added
     * 6000 ms after a card starts playing, MSG_ADD_SPEAK_VIEW_DELAY adds it.
     */
    private static final long AUTO_RECORD_DELAY_CARD = 6 * 1000;
    private static final int MSG_DO_AFTER_SCORE_SOUND_PLAY = 4108;
    private static final int MSG_REMOVE_ALL_MASK_VIEW = 4106;
    private static final int MSG_ENABLE_PLAY = 4107;
    private static final int MSG_START_RECORD = 4098;
    private static final int MSG_STOP_RECORD = 4099;
    /**
     * Shared 200 ms delay used for the playback progress polling interval, the delayed stop of an
     * active recording, and resetting the progress bar after playback completes.
     */
    private static final int REFRESH_DELAY = 200;
    private static final int MSG_UPDATE_PROGRESS = 4100;
    private static final int COUNT_DOWN_NUM = 3;

    /**
     * Pixel height read from the rate_bar_height dimension and handed to the recording widget each
     * time it is shown.
     */
    private int mTotalHeight;
    private String mCourseId;
    private SubCourseTicket mTaskTicket;
    /**
     * Filled only by updateView on the restored-state path. The fresh path never writes it.
     */
    public ArrayList<SpeakModelTemplate.VideoSentence> mSentence = new ArrayList<>();
    private SpeakModelTemplate mTemplate;
    private NoScrollViewPager mFlashCardViewPager;
    private SuperView mSuperView;
    private RelativeLayout mContainer;
    private ParentSpeakAdapter mFlashCardAdapter;
    private List<FlashCardModel> mFlashCardPlayList;
    private CustomHandler mCustomHandler;
    /**
     * Mirrors the window focus. MSG_START_PLAY_VIDEO waits for it before calling startPlay, and
     * the score sound in onEndOfProgressAnim plays only while it is true.
     */
    boolean hasFocus = false;
    private String resourceId;
    private String mSubTaskID;
    private ScreenReceiver mScreenBroadcastReceiver;
    private IntentFilter mScreenFilter;
    private FlashCardPresenter mFlashCardPresenter;
    public ParentSpeakPresenter mSpeakPresenter;
    private FrameLayout mFlashCardMaskView;
    /**
     * Set as soon as addSpeakView is called, before its runnable runs. autoShowRecord checks it so
     * the 6-second fallback does not add the widget a second time.
     */
    private boolean mHasAddedSpeakView;
    /**
     * Written as a side effect of getEvluateStr, then handed to the presenter by onStopEvluate and
     * onEndOfSpeech. getEvluateStr must therefore run for the current page before either callback.
     */
    private String mAudioSavePath;
    private VoiceEvaluationWrapper mChiShenRecorder;
    private TextView mEvaluateScoreTips;
    private ParentSpeakWidget mSpeakViewWidget;
    /**
     * Read from the "show_score" extra. When it is false, the previous-score label is never made
     * visible.
     */
    private boolean mShowScore;
    private TextView mOldScore;
    private CaptionsView mCaptionsView;
    private CaptionsView mNormalCaptionsView;
    private ProgressDialog mProgressDialogFragment;

    View.OnTouchListener canTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    };
    View.OnTouchListener mNoTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };
    /**
     * Zero-based index of the card on screen. The only increment is in onClickNextBtn. It
     * addresses mFlashCardPlayList, the presenter's audio and score slots, the template sentences
     * and the fragment lookup.
     */
    private int currentPageIndex = 0;
    private int lastPosIndex = 0;
    private boolean needRedownload = false;
    private TextView mCountDownTv;
    /**
     * Remaining countdown ticks. showCountDownPage sets it to 3, and each
     * MSG_SHOW_COUNT_DOWN_DIALOG tick shows the value and then decrements it.
     */
    private int mCounter;
    private Dialog mCountDownDlg;
    private ImageButton mBackBtn;
    private TextView mPageNum;
    private SpeakCardModelTemplete mSpeakCardModelTemplete;
    private SoundPlayer mSoundPool;
    private int countingSoundId;
    private McPcSubTaskTicket mcPcSubTaskTicket;
    private ArrayList<SpeakCardModelTemplete.SpeakSentence> mSpeakSentences;
    /**
     * Debouncer for card taps via isFastClick. The same instance is exposed through
     * getClickManager so other click sources share one timing window.
     */
    private ClickManager mClickManager = new ClickManager();
    private boolean mIsRedownload;
    private boolean mIsCourseFinished;
    private HomeKeyWatcher mHomeKeyWatcher;
    private int mTryAgainSoundId;
    private int mExcellentSoundId;
    private int mGreatSoundId;
    private int mGoodJobSoundId;
    private int mPerfectSoundId;
    private int mRecordSoundId;
    /**
     * Read from the "cancel_cd" extra. When true, showCountDownPage skips the dialog and sends
     * MSG_START_PLAY_VIDEO immediately.
     */
    private boolean mCancelCd;

    /**
     * Loads the countdown tick, the five score sounds and the record cue. The returned ids are
     * compared by value in getDelayTimeBySound and getSoundByScore, so this must run before any
     * score is shown, which is why onCreate calls it first.
     */
    private void initSoundPool() {
        mSoundPool = new SoundPlayer(this);
        countingSoundId = mSoundPool.loadSound(R.raw.sound_counting);
        mTryAgainSoundId = mSoundPool.loadSound(R.raw.try_again);
        mExcellentSoundId = mSoundPool.loadSound(R.raw.excellent);
        mGoodJobSoundId = mSoundPool.loadSound(R.raw.good_job);
        mGreatSoundId = mSoundPool.loadSound(R.raw.great);
        mPerfectSoundId = mSoundPool.loadSound(R.raw.perfect);
        mRecordSoundId = mSoundPool.loadSound(R.raw.sound_comein);
    }

    /**
     * Silently does nothing once releaseSoundPool has nulled the player, so score callbacks that
     * arrive after exit make no sound.
     */
    private void playSound(int soundId) {
        if (mSoundPool!=null)
            mSoundPool.playSound(soundId);
    }

    /**
     * Nulls the field after releasing, so the second call from onDestroy after performExit is a
     * no-op.
     */
    private void releaseSoundPool() {
        if (mSoundPool!=null){
            mSoundPool.release();
            mSoundPool = null;
        }
    }

    /**
     * Creates the sound pool, home-key watcher, recorder, handler and speak presenter before any
     * branch. Later callbacks and onDestroy rely on them being non-null, even when the method then
     * bails out through onBackPressed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JlglLog.logInfo(TAG, "!!!--> oncreate");
        DeviceUtil.enableFullScreen(this);
        // Read once here and passed to the widget in addSpeakView.
        mTotalHeight = getResources().getDimensionPixelOffset(R.dimen.rate_bar_height);
        initSoundPool();
        addHomeKeyWatcher();

        // The handler and presenter are built before initUI, so callbacks triggered by the flash
        // card presenter it creates can already post messages and reach the presenter.
        mChiShenRecorder = new VoiceEvaluationWrapper(getApplicationContext());
        mChiShenRecorder.setCallBack(this);
        mCustomHandler = new CustomHandler(this);
        mSpeakPresenter = new ParentSpeakPresenter(this);

        // Restore path, taken only when a saved template parcel exists. It rebuilds the UI from
        // the template and returns before the intent extras are read, so resourceId, mSubTaskID,
        // the tickets and the flags keep their default values on this path.
        if (savedInstanceState != null && savedInstanceState.getParcelable(KEY_TEMPLATE) != null) {
            mTemplate = savedInstanceState.getParcelable(KEY_TEMPLATE);
            if (mTemplate != null && mTemplate.data != null) {
                initUI();
                updateView();
            } else {
                // mIsCourseFinished is still false here, so this shows the exit confirmation
                // fragment rather than finishing directly.
                onBackPressed();
            }
            return;
        }

        if (getIntent() == null || getIntent().getExtras() == null) {
            onBackPressed();
            return;
        }
        // Fresh path: ids and tickets come from the launching intent. mTaskTicket later chooses
        // between uploading and finishing in executeUpload, and mcPcSubTaskTicket receives the
        // section scores in onUpLoadSucceed.
        resourceId = getIntent().getExtras().getString("rid");
        mSubTaskID = getIntent().getExtras().getString("subtask_id");
        mCourseId = getIntent().getExtras().getString("course_id");
        mTaskTicket = getIntent().getParcelableExtra("PARAM_COURSE_TICKET");
        mcPcSubTaskTicket = (McPcSubTaskTicket) getIntent().getSerializableExtra("mc_pc_sub_task_ticket");
        mCancelCd = getIntent().getBooleanExtra("cancel_cd", false);
        mShowScore = getIntent().getBooleanExtra("show_score", false);
        initUI();
    }

    public McPcSubTaskTicket getSubTaskTicket() {
        return mcPcSubTaskTicket;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves only mTemplate. On the fresh path that field is never assigned, so the saved value
        // is null and a recreated activity takes the intent path again in onCreate.
        outState.putParcelable(KEY_TEMPLATE, mTemplate);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
        JlglLog.logDebug(TAG, "onRestoreInstanceState");
    }

    /**
     * Reports false while the widget has not been created yet.
     */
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

    /**
     * Until onFinishSubTask sets mIsCourseFinished, back goes through the exit dialog, whose
     * confirmExit callback reports the exit and then calls performExit. After completion it exits
     * immediately.
     */
    @Override
    public void onBackPressed() {
        if (!mIsCourseFinished) {
            OnCourseExitFragment.findOrCreateFragment(getSupportFragmentManager()).show(getSupportFragmentManager());
        } else {
            performExit();
        }
    }

    /**
     * Clears every pending handler message so that no delayed countdown, auto-record, mask or
     * progress step runs against a finishing activity. The transition animation is set right after
     * finish so it applies to this close.
     */
    private void performExit() {
        unregisterScreenReceiver();
        mCustomHandler.removeCallbacksAndMessages(null);
        releaseSoundPool();
        mSpeakPresenter.onBackPressed();
        finish();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    /**
     * Registration can fail, so unregistering may throw. The exception is logged, and the field is
     * nulled either way so the later call from onDestroy skips it.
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

    /**
     * removeCallBack runs on the main thread first. Only afterwards is the recorder's releaseRes
     * handed to TaskExecutor, keeping that release off the main thread.
     */
    @Override
    protected void onDestroy() {
        JlglLog.logInfo(TAG, "!!!--> onDestroy");
        super.onDestroy();
        if (mSpeakPresenter != null) {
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
     * Builds the screen. The content container stays invisible and the back button, page label and
     * score label stay gone until the countdown finishes and MSG_START_PLAY_VIDEO shows them. The
     * flash card presenter receives mSubTaskID and resourceId, which are null on the restore path
     * because onCreate returns before reading them.
     */
    private void initUI() {
        setContentView(R.layout.activity_parent_speak);
        mSuperView = (SuperView) findViewById(R.id.superView);
        mSuperView.showLoading();
        mContainer = (RelativeLayout) findViewById(R.id.container_fragments);
        mContainer.setVisibility(View.INVISIBLE);

        mSuperView.hideStatus();
        mSuperView.setOnErrorClickListener(this);

        mPageNum = (TextView) findViewById(R.id.pageNum);
        mPageNum.setVisibility(View.GONE);

        mOldScore = (TextView) findViewById(R.id.old_score_txt);
        mOldScore.setVisibility(View.GONE);

        mBackBtn = (ImageButton) findViewById(R.id.top_back_btn);
        mBackBtn.setVisibility(View.GONE);
        mBackBtn.setOnClickListener(this);
        mProgressDialogFragment = ProgressDialog.getInstance(getSupportFragmentManager());

        mFlashCardPresenter = new FlashCardPresenter(new FlashCardViewCallback(), this);
        mFlashCardPresenter.setType(FlashCardPresenter.TYPE_PARENT_SPEAK);
        mFlashCardPresenter.setSpeakView(this);
        mFlashCardPresenter.setSubTaskId(mSubTaskID);
        mFlashCardPresenter.setRid(resourceId);

        mFlashCardViewPager = (NoScrollViewPager) findViewById(R.id.flashcard_container);
        mFlashCardViewPager.setVisibility(View.VISIBLE);
        mFlashCardPresenter.registerMediaPlayService();
        // Swiping is disabled, so pages change only through setCurrentItem in onClickNextBtn,
        // keeping the pager in step with currentPageIndex.
        mFlashCardViewPager.setNoScroll(true);
        mFlashCardAdapter = new ParentSpeakAdapter(getSupportFragmentManager());
        mFlashCardAdapter.setNeedBottomBarPlaceHolder(false);
        mFlashCardAdapter.setBgColorId(R.color.speak_color);
        mFlashCardAdapter.setFlashCard(false);
        mFlashCardViewPager.setAdapter(mFlashCardAdapter);

        mFlashCardMaskView = (FrameLayout) findViewById(R.id.flashcard_maskview);
        mEvaluateScoreTips = (TextView) findViewById(R.id.evaluate_score_tips);
        registerScreenIntentFilter();
    }

    /**
     * Listens for screen off and on. A registration failure goes to CrashReporter, but the
     * receiver field stays set, so unregisterScreenReceiver will still try and log.
     */
    private void registerScreenIntentFilter() {
        mScreenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        mScreenFilter.addAction(Intent.ACTION_SCREEN_ON);
        mScreenBroadcastReceiver = new ScreenReceiver(this);
        try {
            registerReceiver(mScreenBroadcastReceiver, mScreenFilter);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_back_btn:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Toggle for the play button: a playing recording is stopped and its progress reset; otherwise
     * the presenter starts playing the recording stored for currentPageIndex.
     */
    private void playRecordByXunFeiKeDa() {
        if (mSpeakPresenter == null){
            return;
        }
        if (mSpeakPresenter.isRecordPlaying()) {
            stopPlayAudioRecordAndResetProgress();
        } else {
            mSpeakPresenter.onStartPlayRecord(currentPageIndex);
        }
    }

    /**
     * With a course ticket, the presenter uploads the merged audio and reports back through
     * onUpLoadStart, onUpLoadFailed and onUpLoadSucceed. Without one, the task is finished
     * immediately via onFinishSubTask.
     */
    private void executeUpload() {
        if (mTaskTicket != null) {
            mSpeakPresenter.updateMergeAudio(mTaskTicket.getCourseId(), mTaskTicket.getTaskId());
        } else {
            onFinishSubTask();
        }
    }

    /**
     * Volume keys are consumed here and routed through AudioFocusHelper, which is initialized on
     * every press. Returning true keeps the default volume handling from also running.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            AudioFocusHelper.getInstance().initialize(MyApplication.getContext());
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    AudioFocusHelper.getInstance().raiseVolume();
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    AudioFocusHelper.getInstance().lowerVolume();
                    break;
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public FragmentManager getFragmentMgr() {
        return getSupportFragmentManager();
    }

    @Override
    public void onRecordPlayStart(int pos) {
        JlglLog.logInfo(TAG, "onRecordPlayStart");
        if (mSpeakViewWidget != null){
            mSpeakViewWidget.updatePlayStatusIv(R.drawable.avatar_stop_button_bg);
        }
    }

    /**
     * Sets the bar maximum to the recording duration, then starts the MSG_UPDATE_PROGRESS loop,
     * which re-posts itself every 200 ms until completion or a stop removes it.
     */
    @Override
    public void onRecordPlayPrepared(int pos) {
        JlglLog.logInfo(TAG, "onRecordPlayPrepared");
        if(mSpeakViewWidget != null) {
            mSpeakViewWidget.setMax(mSpeakPresenter.getRecordDuration());
            mSpeakViewWidget.updatePlayStatusIv(R.drawable.avatar_stop_button_bg);
        }
        mCustomHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
    }

    /**
     * Removes the polling loop first so it cannot overwrite the final value. The bar is then
     * filled to the full duration, and a post 200 ms later resets it to 0 so it ends empty and
     * ready for the next play.
     */
    @Override
    public void onRecordPlayComplete(int pos) {
        JlglLog.logInfo(TAG, "MSG_UPDATE_PROGRESS onRecordPlayComplete");
        if(mCustomHandler.hasMessages(MSG_UPDATE_PROGRESS)) {
            mCustomHandler.removeMessages(MSG_UPDATE_PROGRESS);
        }
        if(mSpeakViewWidget != null) {
            mSpeakViewWidget.setProgress(mSpeakPresenter.getRecordDuration());
            mSpeakViewWidget.updatePlayStatusIv(R.drawable.avatar_play_button_bg);
        }

        mContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSpeakViewWidget.setProgress(0);
            }
        }, REFRESH_DELAY);
    }


    /**
     * Stores the displayed, processed score as a string in the presenter slot for the page.
     * putRealScore below stores the raw overall score for the same page separately.
     */
    private void putScore(int pagepos, int score) {
        mSpeakPresenter.putScores(String.valueOf(score), pagepos);
    }

    private void putRealScore(int pagepos, int score) {
        mSpeakPresenter.putRealScores(String.valueOf(score), pagepos);
    }

    @Override
    public void onRecordPlayError(int pos) {
        JlglLog.logInfo(TAG, "onRecordPlayError");
        if(mSpeakViewWidget != null) {
            mSpeakViewWidget.updatePlayStatusIv(R.drawable.nicon_speak_play);
        }
    }

    @Override
    public void onRecordPlayStop(int pos) {
        JlglLog.logInfo(TAG, "onRecordPlayStop");
        if(mSpeakViewWidget != null) {
            mSpeakViewWidget.updatePlayStatusIv(R.drawable.avatar_play_button_bg);
        }
    }


    /**
     * Recording and media playback must not overlap, so the presenter stops video playback as soon
     * as recording begins.
     */
    @Override
    public void onAudioRecordStart() {
        mSpeakPresenter.onStopPlayVideo(true);
    }

    @Override
    public void onAudioRecordStop() {
        JlglLog.logInfo(TAG, "onAudioRecordStop");

    }


    /**
     * Captions are only added when the current template sentence has no audiourl. hasVideoRecorded
     * returns false on any exception, so captions are also attempted in that case.
     */
    @Override
    public void onVideoPlayPrepared() {
        if (!hasVideoRecorded()) {
            addCaptionsView();
        }
    }

    @Override
    public void onVideoPlayComplete() {
        removeCaptionView();
    }

    /**
     * Linear scan of the container's children by the caption view id. It returns the first match,
     * or null when no caption view has been added.
     */
    public CaptionsView getCaptionView(){
        for (int i =0;i< mContainer.getChildCount();i++){
            View captionsView = mContainer.getChildAt(i);
            if (captionsView.getId() == R.id.color_captions_view){
                return (CaptionsView) captionsView;
            }
        }
        return null;
    }

    /**
     * Posted to the handler so that the removal runs on the main looper after this callback
     * returns.
     */
    @Override
    public void onVideoCheckPause() {
        mCustomHandler.post(new Runnable() {
            @Override
            public void run() {
                removeCaptionView();
            }
        });
    }

    /**
     * Calls getCaptionView twice: once to check and once to get the view to remove.
     */
    public void removeCaptionView() {
        if (getCaptionView()!=null){
            mContainer.removeView(getCaptionView());
        }
    }

    @Override
    public void onVideoPlayResume() {
        addCaptionsView();
        hideSpeaViewAndScoreView();
        JlglLog.logInfo(TAG, "****-->,onVideoPlayResume");
    }


    /**
     * Brings the loading view in front of the pager and overlays before switching it to its
     * downloading state. Skipped while the activity is finishing.
     */
    @Override
    public void onStartDownloadVideo() {
        if(isFinishing()) {
            return;
        }
        mSuperView.getLoadingView().bringToFront();
        mSuperView.showDownloading();
    }

    @Override
    public void onUpLoadStart() {
        showLoadingProgress();
    }

    /**
     * Shows a failure message, then restores the next button so the user can trigger the upload
     * again.
     */
    @Override
    public void onUpLoadFailed() {
        SystemMsgService.showMessage("上传失败");
        hideLoadingProgress();
        if (mSpeakViewWidget != null) {
            mSpeakViewWidget.showNextButton();
        }
    }

    /**
     * Copies the presenter's section scores onto the ticket when one exists. It then posts an
     * EventMessage with code 4131 carrying that ticket, which may be null.
     */
    @Override
    public void onUpLoadSucceed() {
        hideLoadingProgress();
        if (mcPcSubTaskTicket != null) {
            mcPcSubTaskTicket.setSectionScoreMap(mSpeakPresenter.getSectionCompleteTemplete());
        }
        EventBus.getInstance().post(new EventMessage(4131, mcPcSubTaskTicket));
    }

    /**
     * The flag must be set before onBackPressed so that the call takes the performExit branch
     * instead of showing the exit dialog.
     */
    @Override
    public void onFinishSubTask() {
        mIsCourseFinished = true;
        onBackPressed();
    }

    /**
     * Shows the progress dialog unless it is already added and hidden, mirroring
     * showLoadingProgress.
     */
    @Override
    public void onEncodeStart() {
        if (mProgressDialogFragment != null && (!mProgressDialogFragment.isAdded() || !mProgressDialogFragment.isHidden())) {
            mProgressDialogFragment.showIfNotShown(getSupportFragmentManager());
        }
    }

    /**
     * When the widget exists and its finish button is not clickable, the finished encode is
     * treated as the final one and the upload starts. In every other case, including a null
     * widget, the dialog is dismissed, an active recording is stopped after 200 ms, and recorded
     * playback is toggled for the current page.
     */
    @Override
    public void onEncodeEnd() {
        if (mSpeakViewWidget != null && !mSpeakViewWidget.isFinishBtnClickable()) {
            executeUpload();
        } else {
            if (mProgressDialogFragment !=null && mProgressDialogFragment.isAdded()) {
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
            }
        }
    }

    @Override
    public void onEncodePermissionError() {
        if (mProgressDialogFragment !=null && mProgressDialogFragment.isAdded()) {
            mProgressDialogFragment.dismissAllowingStateLoss();
        }
        SystemMsgService.showMessageResId(R.string.record_failed);
    }


    /**
     * Called with the speak card data. The countdown or direct start is triggered before the
     * sentence check, so playback still proceeds when the data has no sentences. Each
     * SpeakSentence is copied into a VideoSentence in the same order, so list index i stays
     * aligned with page i in the presenter container.
     */
    @Override
    public void initSpeachVp(SpeakCardModelTemplete mSpeakCardModelTemplete) {
        JlglLog.logInfo(TAG, "initSpeachVp-->");
        mSuperView.hideStatus();
        // While the activity is finishing, the countdown is skipped and the container is only made
        // visible.
        if (!isFinishing()) {
            showCountDownPage();
        } else {
            mContainer.setVisibility(View.VISIBLE);
        }

        if (!mSpeakCardModelTemplete.hasSentences()) {
            return;
        }
        this.mSpeakCardModelTemplete = mSpeakCardModelTemplete;
        mSpeakSentences = mSpeakCardModelTemplete.data.sentences;
        ArrayList<SpeakModelTemplate.VideoSentence> list = new ArrayList<>();
        for (SpeakCardModelTemplete.SpeakSentence it : mSpeakSentences) {
            SpeakModelTemplate.VideoSentence videoSentence = new SpeakModelTemplate.VideoSentence();
            videoSentence._id = it._id;
            videoSentence.audiourl = it.audiourl;
            videoSentence.score = it.score;
            list.add(videoSentence);
        }
        mSpeakPresenter.initContainer(list);
    }

    /**
     * Shows the widget. When the presenter holds no valid audio for this page, recording starts
     * automatically 300 ms later through MSG_AUTO_RECORD.
     */
    @Override
    public void onStartVideoRecord() {
        addSpeakView();
        if (!mSpeakPresenter.validAudioExist(currentPageIndex) && mCustomHandler != null) {
            mCustomHandler.sendEmptyMessageDelayed(MSG_AUTO_RECORD, 300);
        }
    }

    /**
     * Tears down the recording widget, the score view and the next button together.
     * MSG_REMOVE_ALL_MASK_VIEW calls this and then re-enables card playback.
     */
    private void removeAllMaskView() {
        removeSpeakView();
        removeScoreView();
        hideNextBtn();
    }

    /**
     * Matches any SpeakViewWidget child in the container, so it removes whichever widget instance
     * was attached.
     */
    private void removeSpeakView() {
        if (mContainer != null && hasAddSpeakView()) {
            mContainer.removeView(getSpeakView());
        }
    }

    /**
     * The widget is created once and reused across pages, getting its height, callback and record
     * icon refreshed on each call. It is attached through addMaskView, so it actually appears 300
     * ms later, when MSG_ADD_MASK_VIEW is handled.
     */
    public void addSpeakView() {
        mHasAddedSpeakView = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSpeakViewWidget == null) {
                    mSpeakViewWidget = createSpeakViewWidget();
                }
                mSpeakViewWidget.setTotalHeight(mTotalHeight);
                mSpeakViewWidget.setVisibility(View.VISIBLE);
                mSpeakViewWidget.setCallBack(ParentSpeakActivity.this);
                if (mSpeakPresenter != null) {
                    mSpeakViewWidget.changeRecordIconByRecordStatus(mSpeakPresenter.validAudioExist(currentPageIndex));
                }
                mSpeakViewWidget.addOnGlobalLayoutListener();
                addMaskView(mSpeakViewWidget, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), false);
            }
        });
    }

    /**
     * Factory kept separate so a subclass can supply a different widget. addSpeakView calls it
     * only while mSpeakViewWidget is null.
     */
    protected ParentSpeakWidget createSpeakViewWidget() {
        return new ParentSpeakWidget(this);
    }

    /**
     * Target of the 6-second fallback posted by startPlay. It does nothing once addSpeakView has
     * run even once.
     */
    private void autoShowRecord() {
        if (!mHasAddedSpeakView) {
            addSpeakView();
        }
    }

    @Override
    public void playFlashCard(SimpleMediaPlayer player, String pic) {
        player.start(pic);
    }

    /**
     * Called on screen off: stops an active recording after 200 ms and stops recorded playback, so
     * neither continues while the screen is off.
     */
    private void pauseAll() {
        if (mSpeakPresenter != null) {
            if (mSpeakPresenter.isAudioRecording()) {
                mCustomHandler.sendEmptyMessageDelayed(MSG_STOP_RECORD, REFRESH_DELAY);
            }
            stopVideoAudioPlay(true);
        }
    }

    /**
     * update数据
     */
    private void updateView() {
        JlglLog.logInfo(TAG, "updateView-->");
        // Restore path only: hands the template sentences to the presenter and shows "1/n"
        // together with the first sentence's saved score, or an empty label when there are no
        // sentences.
        mSpeakPresenter.initContainer(mTemplate.data.sentences);
        mSentence = mTemplate.data.sentences;
        mPageNum.setText("1/" + mSentence.size());
        if(mSentence.size() > 0) {
            mOldScore.setText(mSentence.get(0).score + "分");
        } else {
            mOldScore.setText("");
        }
    }

    /**
     * Reads the sentence for the current page from mTemplate. Any exception, including a null
     * template on the fresh path or an index past the list, is logged and leaves the captions
     * unchanged. An existing caption view is reused and only its texts are replaced.
     */
    private void addCaptionsView() {
        try {
            SpeakModelTemplate.VideoSentence videoSentence = mTemplate.data.sentences.get(currentPageIndex);
            if (getCaptionView() == null){
                mCaptionsView = new CaptionsView(this);
                mCaptionsView.setId(R.id.color_captions_view);
                mCaptionsView.updateWithColorStyle();
                mCaptionsView.setEngTxt(videoSentence.et);
                mCaptionsView.setChineseTxt(videoSentence.ct);
                // Bottom-centered with a 10 dp margin above the container's bottom edge.
                int bottom = DensityUtils.dp2px(10f);
                RelativeLayout.LayoutParams params =
                        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.bottomMargin = bottom;
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                mContainer.addView(mCaptionsView, params);
            } else {
                getCaptionView().setEngTxt(videoSentence.et);
                getCaptionView().setChineseTxt(videoSentence.ct);
            }
        } catch (Exception e) {
            JlglLog.logError(TAG, e.toString());
        }
    }

    /**
     * Builds the plain-style caption view on first use, 150 dp above the bottom and full width,
     * then fills it with the current card's word and cword. Returns null if the list or index
     * lookup throws.
     */
    private CaptionsView getNormaCaptionslView(){
        try {
            FlashCardModel flashCardModel = mFlashCardPlayList.get(currentPageIndex);
            String word = flashCardModel.word;
            String cword = flashCardModel.cword;
            if (mNormalCaptionsView == null){
                mNormalCaptionsView = new CaptionsView(this);
                mNormalCaptionsView.updateNormalColorStyle();
                int bottom = DensityUtils.dp2px(150f);
                RelativeLayout.LayoutParams params =
                        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.bottomMargin = bottom;
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                mContainer.addView(mNormalCaptionsView,params);
            }
            mNormalCaptionsView.setEngTxt(word);
            mNormalCaptionsView.setChineseTxt(cword);
            return mNormalCaptionsView;
        }catch (Exception e){
            JlglLog.logError(TAG, e.toString());
        }
        return null;

    }
    /**
     * Returns the saved score string for the current page, or null when the speak card data is
     * missing or the index is out of range. addScoreView relies on that null to skip.
     */
    private String getScore() {
        try {
            return mSpeakCardModelTemplete.data.sentences.get(currentPageIndex).score;
        }catch (Exception e){
            return null;
        }
    }

    private void justSetVideoSourceButNotPrepare(){
        KeyValueCache.getInstance().get(mTemplate.data._id);
    }

    /**
     * True when the current template sentence has a non-empty audiourl. Any failure, such as a
     * null template, counts as not recorded.
     */
    private boolean hasVideoRecorded() {
        try{
            return !TextUtils.isEmpty(mTemplate.data.sentences.get(currentPageIndex).audiourl);
        }catch (Exception e){
            JlglLog.logInfo(TAG,e.getMessage());
            return false;
        }
    }

    @Override
    protected void onStart() {
        JlglLog.logInfo(TAG, "!!!--> onStart");
        super.onStart();
    }

    /**
     * Immersive flags are reapplied on every resume, because the system can clear them while the
     * activity is in the background.
     */
    @Override
    protected void onResume() {
        JlglLog.logInfo(TAG, "!!!--> onResume");
        super.onResume();
        DeviceUtil.setImmersiveFlags(this);
        if (mSpeakPresenter!=null){
            mSpeakPresenter.onResume();
        }
    }

    @Override
    protected void onPause() {
        JlglLog.logInfo(TAG, "!!!--> onPause");
        super.onPause();

        if (mSpeakPresenter!=null){
            mSpeakPresenter.onPause();
        }
    }

    /**
     * Called from the exit dialog: the exit is reported with the current page before cleanup and
     * finish.
     */
    @Override
    public void confirmExit() {
        sendCourseTaskExitReport();
        performExit();
    }

    /**
     * Sends the zero-based page index as a string. Leaving from the first card reports "0".
     */
    public void sendCourseTaskExitReport() {
        new SubLessonReporter().reportCourseLessonExit(mTaskTicket, null, String.valueOf(currentPageIndex), null);
    }


    /**
     * Besides storing focus for the start and sound gates, focus regain reapplies the immersive
     * flags, which dialogs and system bars can reset.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        JlglLog.logDebug(TAG, "onWindowFocusChanged:" + hasFocus);
        this.hasFocus = hasFocus;
        if (hasFocus) {
            DeviceUtil.setImmersiveFlags(ParentSpeakActivity.this);
        }
    }

    /**
     * Debounced by mClickManager. A tap replays the card only when the widget is raised and not
     * waiting to auto-record, which keeps a replay from racing the scheduled MSG_AUTO_RECORD.
     * Replay stops recorded playback, plays the card, hides the widget and score view, and
     * refreshes the old-score label.
     */
    @Override
    public void clickFlashCardItemToPlay() {
        if (mClickManager.isFastClick()) return;
        boolean manuallyClickCurItemToPlayFlashCard = mSpeakViewWidget != null && mSpeakViewWidget.isTranslateUp() && !mSpeakViewWidget.isWaitingRecord();
        if (manuallyClickCurItemToPlayFlashCard) {
            stopPlayAudioRecordAndResetProgress();
            if (mFlashCardPresenter != null) {
                mFlashCardPresenter.play(currentPageIndex, true);
            }
            hideSpeaViewAndScoreView();
            showOldScoreText();
        }
    }

    /**
     * Hides rather than removes, so onFlashCardPlayComplete can bring both views back with
     * showSpeaViewAndScoreView without rebuilding them.
     */
    public void hideSpeaViewAndScoreView(){
        if (mSpeakViewWidget!=null){
            mSpeakViewWidget.setVisibility(View.INVISIBLE);
        }

        View score = getScoreView();
        if (score!=null){
            score.setVisibility(View.INVISIBLE);
        }
    }

    public void showSpeaViewAndScoreView(){
        if (mSpeakViewWidget!=null){
            mSpeakViewWidget.setVisibility(View.VISIBLE);
        }

        View score = getScoreView();
        if (score!=null){
            score.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds FlashCardFragment instances whose picture URL equals the model's pic for the given
     * page and runs their scale animation. Every matching fragment scales, not just the first.
     */
    private void scaleItem(int curPos) {
        if(mFlashCardAdapter == null) return;
        FlashCardModel model = mFlashCardAdapter.getDataModel(curPos);
        if (model != null) {
            for (Fragment item : getSupportFragmentManager().getFragments()) {
                if (item != null && item instanceof FlashCardFragment) {
                    FlashCardFragment fragment = (FlashCardFragment)item;
                    String picUrl = fragment.getPicUrl();
                    if (picUrl != null && picUrl.equals(model.pic)) {
                        fragment.doScale();
                    }
                }
            }
        }
    }

    private void stopVideoAudioPlay(boolean withUI) {
        if (mSpeakPresenter.isRecordPlaying()) {
            stopPlayAudioRecordAndResetProgress();
        }
    }

    /**
     * The polling message is removed before stopping so a queued tick cannot set a stale position
     * after the bar is reset to 0.
     */
    private void stopPlayAudioRecordAndResetProgress() {
        if(mCustomHandler.hasMessages(MSG_UPDATE_PROGRESS)) {
            mCustomHandler.removeMessages(MSG_UPDATE_PROGRESS);
        }
        mSpeakPresenter.onStopPlayRecord(currentPageIndex);
        if (mSpeakViewWidget != null) {
            mSpeakViewWidget.setProgress(0);
        }
    }

    /**
     * Shows the shared progress dialog unless it is already added and hidden. showIfNotShown keeps
     * repeated calls from stacking dialogs.
     */
    private void showLoadingProgress() {
        if (mProgressDialogFragment != null && (!mProgressDialogFragment.isAdded() || !mProgressDialogFragment.isHidden())) {
            mProgressDialogFragment.showIfNotShown(getSupportFragmentManager());
        }
    }

    private void hideLoadingProgress() {
        if (mProgressDialogFragment != null && mProgressDialogFragment.isAdded()) {
            mProgressDialogFragment.dismissAllowingStateLoss();
        }
    }
    /**
     * Makes the content visible and plays the current card. A failure goes to CrashReporter. The
     * 6-second fallback that adds the recording widget is scheduled in every case, even when the
     * activity is finishing or play threw.
     */
    private void startPlay(){
        try {
            if (!isFinishing()) {
                mContainer.setVisibility(View.VISIBLE);
                if (mFlashCardPresenter != null) {
                    mFlashCardPresenter.play(currentPageIndex, true);
                }
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        mCustomHandler.sendEmptyMessageDelayed(MSG_ADD_SPEAK_VIEW_DELAY, AUTO_RECORD_DELAY_CARD);
    }
    /**
     * Wraps the view and its options in a MaskViewEntry and delivers it 300 ms later. Each call
     * posts its own message, so two calls inside that window both reach MSG_ADD_MASK_VIEW.
     */
    @Override
    public void addMaskView(View view, FrameLayout.LayoutParams params, boolean removeScoreView) {
        JlglLog.logDebug(TAG, "[addMaskView]");
        MaskViewEntry entry = new MaskViewEntry(view, params, removeScoreView);
        Message message = mCustomHandler.obtainMessage(MSG_ADD_MASK_VIEW);
        message.obj = entry;
        mCustomHandler.sendMessageDelayed(message, 300);
    }

    /**
     * Logs a "play" click for the current card, then collapses pending play requests: any queued
     * MSG_PLAY_AUDIO_RECORD is dropped before a new one is sent, so at most one toggle is waiting.
     */
    @Override
    public void playRecordFile(String absoluteFilePath) {
        try {
            reportSublessonClick(mFlashCardPlayList.get(currentPageIndex)._id, "play");
        }catch (Exception e){
            e.printStackTrace();
        }
        if (mCustomHandler.hasMessages(MSG_PLAY_AUDIO_RECORD)) {
            mCustomHandler.removeMessages(MSG_PLAY_AUDIO_RECORD);
        }
        mCustomHandler.sendEmptyMessage(MSG_PLAY_AUDIO_RECORD);
    }

    /**
     * Stops recorded playback first. On a non-last page it logs "next", advances currentPageIndex,
     * moves the pager, and plays the new card, since hasFlashCardRecorded returns false. On the
     * last page it hands off to doAfterCourseDone instead.
     */
    @Override
    public void onClickNextBtn() {
        if (mSpeakPresenter != null) {
            mSpeakPresenter.onStopPlayRecord(currentPageIndex);
        }
        if (!isLastPage()) {
            try {
                reportSublessonClick(mFlashCardPlayList.get(currentPageIndex)._id, "next");
            }catch (Exception e){
                e.printStackTrace();
            }
            currentPageIndex++;
            JlglLog.logInfo(TAG, "$$$$,currentPageIndex-->" + currentPageIndex);
            hideFlashCardMask();
            if (mSpeakPresenter != null) {
                mFlashCardViewPager.setCurrentItem(currentPageIndex);
                if (!hasFlashCardRecorded()) {
                    mFlashCardPresenter.play(currentPageIndex, true);
                } else {
                    addSpeakView();
                }
            }

            // Because hasFlashCardRecorded returns false, an existing score view is removed here.
            // When none exists, addScoreView is attempted, and it shows nothing unless getScore
            // finds a numeric saved score for the new page.
            if (getScoreView() != null && !hasFlashCardRecorded()) {
                mContainer.removeView(getScoreView());
            } else {
                addScoreView();
            }

            if(!CollectionUtils.isEmpty(mFlashCardPlayList)) {
                // Labels are one-based: with five cards and currentPageIndex 2 the text becomes
                // "3/5".
                mPageNum.setText((currentPageIndex + 1) + "/" + mFlashCardPlayList.size());
            }

            showOldScoreText();
            setUiHasBg();
        } else {
            doAfterCourseDone();
        }

    }

    /**
     * Sends one analytics event per button, carrying the card id and a button tag such as "play",
     * "next" or "redo".
     */
    private void reportSublessonClick(String _id, String button) {
        Map<String, Object> map = new HashMap<>();
        map.put("ID", _id);
        map.put("BUTTON", button);
        AmplitudeTracker.getInstance().logEventWithProperties("Sublesson Click", map);
    }

    /**
     * Parses the saved score string. A non-numeric value throws NumberFormatException, which is
     * logged, and no score view is added.
     */
    private void addScoreView() {
        try {
            if (getScore() != null) {
                if (mSpeakViewWidget != null) {
                    mSpeakViewWidget.addScoreView(Integer.parseInt(getScore()),false);
                }
            }
        } catch (Exception e) {
            JlglLog.logError(TAG, e.toString());
        }
    }

    /**
     * If recording is still active, only a stop is scheduled 200 ms later and no upload starts
     * here. The upload or finish happens directly only when nothing is recording.
     */
    public void doAfterCourseDone() {
        if (mSpeakPresenter!=null){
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
     * Compares against the last index of the card list. A null list throws, which is logged and
     * reported as not last, so onClickNextBtn then attempts to advance.
     */
    @Override
    public boolean isLastPage() {
        try{
            return currentPageIndex == mFlashCardPlayList.size() - 1;
        }catch (Exception e){
            JlglLog.logError(TAG,e.toString());
            return false;
        }
    }

    @Override
    public void onStopEvluate() {
        mSpeakPresenter.addToAudioList(currentPageIndex, mAudioSavePath);
    }

    /**
     * Refreshes the record icon from whether valid audio now exists for the page, locks the record
     * button, and stores the processed score for this page.
     */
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

    /**
     * Java evaluates the arguments left to right, so getEvluateStr sets mAudioSavePath for the
     * current page before getSaveFileName is read.
     */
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

    /**
     * Plays the record cue and stops recorded playback so the recording does not capture it.
     */
    @Override
    public void onStartRecord() {
        playSound(mRecordSoundId);
        stopVideoAudioPlay(false);
    }

    /**
     * Logs a "redo" click, drops the mask, then goes through the normal replay path, which is
     * itself debounced and requires a raised, non-waiting widget.
     */
    @Override
    public void onRetryClick() {
        try {
            reportSublessonClick(mFlashCardPlayList.get(currentPageIndex)._id, "redo");
        }catch (Exception e){
            e.printStackTrace();
        }
        hideFlashCardMask();
        clickFlashCardItemToPlay();
    }

    @Override
    public void onBiginOfSpeech() {
        mCustomHandler.sendEmptyMessage(MSG_RESTORE_SPEAK_VIEW);
    }

    /**
     * Back is disabled while the score animation runs and re-enabled in onEndOfProgressAnim, so
     * the exit dialog cannot open mid-animation.
     */
    @Override
    public void onStartProgressAnim() {
        onShowScore();
        if(mBackBtn != null) {
            mBackBtn.setEnabled(false);
        }
    }

    /**
     * Puts the mask over the card, blocks card replay and hides its word, and hides the tip and
     * old-score labels. Replay comes back via MSG_ENABLE_PLAY once the score sound's delay has
     * passed.
     */
    private void onShowScore() {
        showFlashCardMask();
        ParentSpeakItemFragment currentFlashCardFragment = getCurrentFlashCardFragment();
        if (currentFlashCardFragment != null) {
            currentFlashCardFragment.disablePlayFlashCard();
            currentFlashCardFragment.hideWordContainer();
        }
        if (mEvaluateScoreTips != null) {
            mEvaluateScoreTips.setVisibility(View.GONE);
        }
        if(mOldScore != null) {
            mOldScore.setVisibility(View.GONE);
        }
    }

    /**
     * The score sound plays only while the window has focus, but both delayed follow-ups are
     * scheduled regardless, so the card is re-enabled even when the sound is skipped.
     */
    @Override
    public void onEndOfProgressAnim(int finalScore) {
        if(mBackBtn != null) {
            mBackBtn.setEnabled(true);
        }
        int soundId = getSoundByScore(finalScore);
        if(hasFocus) {
            playSound(soundId);
        }
        sendMessageEnablePlay(soundId);
        sendMessDoAfterPalyScoreSound(soundId);
    }

    /**
     * Any earlier pending MSG_ENABLE_PLAY is replaced, so two quick results re-enable play only
     * once, after the later sound's delay.
     */
    private void sendMessageEnablePlay(int soundId) {
        if (mCustomHandler.hasMessages(MSG_ENABLE_PLAY)) {
            mCustomHandler.removeMessages(MSG_ENABLE_PLAY);
        }
        mCustomHandler.sendEmptyMessageDelayed(MSG_ENABLE_PLAY, getDelayTimeBySound(soundId));
    }
    /**
     * Same replacement rule for the widget's post-sound step, using the same delay as
     * MSG_ENABLE_PLAY so both fire together.
     */
    private void sendMessDoAfterPalyScoreSound(int soundId) {
        if (mCustomHandler.hasMessages(MSG_DO_AFTER_SCORE_SOUND_PLAY)) {
            mCustomHandler.removeMessages(MSG_DO_AFTER_SCORE_SOUND_PLAY);
        }
        mCustomHandler.sendEmptyMessageDelayed(MSG_DO_AFTER_SCORE_SOUND_PLAY, getDelayTimeBySound(soundId));
    }
    /**
     * Delay matched by sound id: try again waits 3000 ms, good job 2000 ms, and great, excellent,
     * perfect or any other id 1000 ms. A score of 65 maps to good job and therefore a 2000 ms
     * delay.
     */
    private long getDelayTimeBySound(int soundId) {
        if (soundId==mTryAgainSoundId){
            return 3000;
        }else if (soundId == mGoodJobSoundId){
            return 2000;
        }else if (soundId == mGreatSoundId){
            return 1000;
        }else if(soundId == mExcellentSoundId){
            return 1000;
        }else{
            return 1000;
        }
    }

    /**
     * Looks the fragment up twice, once to check and once to call. Runs from MSG_ENABLE_PLAY and
     * MSG_REMOVE_ALL_MASK_VIEW.
     */
    private void enablePlayFlashCardOrVideo() {
        if (getCurrentFlashCardFragment() != null) {
            getCurrentFlashCardFragment().enablePlayFlashCard();
        }
    }

    @Override
    public ClickManager getClickManager() {
        return mClickManager;
    }

    /**
     * Bands: below 60 try again, 60 to 69 good job, 70 to 79 great, 80 to 89 excellent, 90 and
     * above perfect. A score of 85 maps to excellent, and negative scores fall into try again.
     */
    private int getSoundByScore(int finalScore) {
        if (finalScore < 60) {
            return mTryAgainSoundId;
        } else if (finalScore >= 60 && finalScore < 70) {
            return mGoodJobSoundId;
        } else if (finalScore >= 70 && finalScore < 80) {
            return mGreatSoundId;
        } else if (finalScore >= 80 && finalScore < 90) {
            return mExcellentSoundId;
        } else {
            return mPerfectSoundId;
        }
    }

    /**
     * Sets mAudioSavePath to DEFAULT_STORAGE_PATH + "/" + card id + ".wav" and returns the card
     * word. Returns null when the word is empty, and "" when any lookup throws. A null model
     * throws at the path line before the null check, so it also yields "".
     */
    @Override
    public String getEvluateStr() {
        try {
            FlashCardModel model = mFlashCardAdapter.getDataModel(currentPageIndex);
            mAudioSavePath = VoiceEvaluationWrapper.DEFAULT_STORAGE_PATH + "/" + model._id + ".wav";
            if (model != null && !TextUtils.isEmpty(model.word)) {
                return model.word;
            }
        } catch (Exception e) {
            JlglLog.logError(TAG, e.toString());
            return "";
        }
        return null;
    }

    /**
     * Returns the card id for the current page as the recorder's file name, or "" when the list is
     * missing or the index is out of range.
     */
    @Override
    public String getSaveFileName() {
        try {
            return mFlashCardPlayList.get(currentPageIndex)._id;
        }catch (Exception e){
            JlglLog.logError(TAG,e.toString());
            return "";
        }
    }
    @Override
    public void onEndOfSpeech() {
        mSpeakPresenter.addToAudioList(currentPageIndex, mAudioSavePath);
    }

    public void removeScoreView() {
        if (hasAddScoreView()) {
            View score = getScoreView();
            if (mContainer != null && score != null) {
                mContainer.removeView(score);
            }
        }
    }

    /**
     * A View can have only one parent, and adding an attached view throws IllegalStateException.
     * The reused widget is therefore detached from wherever it sits before being added with the
     * entry's params.
     */
    public void addView(MaskViewEntry entry) {
        if (entry.view.getParent() != null) {
            ((ViewGroup)entry.view.getParent()).removeView(entry.view);
        }
        mContainer.addView(entry.view, entry.params);
    }

    /**
     * Linear scan for the child carrying the score_view id. Returns the first match, or null when
     * none is attached.
     */
    private View getScoreView() {
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            View scoreView = mContainer.getChildAt(i);
            if (scoreView.getId() == R.id.score_view) {
                return scoreView;
            }
        }
        return null;
    }

    private boolean hasAddSpeakView() {
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            if (mContainer.getChildAt(i) instanceof SpeakViewWidget) {
                return true;
            }
        }
        return false;
    }

    private SpeakViewWidget getSpeakView() {
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            View speakView = mContainer.getChildAt(i);
            if (speakView instanceof SpeakViewWidget) {
                return (SpeakViewWidget) speakView;
            }
        }
        return null;
    }

    private boolean hasAddScoreView() {
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            if (mContainer.getChildAt(i).getId() == R.id.score_view) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void cancel() {
    }

    @Override
    public void cancelCurrentAudioRecord() {
    }

    @Override
    public void calculateGrade() {

    }

    @Override
    public void onEndOfOpenRecordUI() {
    }

    @Override
    public void onEndOfTranslateUI() {

    }

    @Override
    public void checkVideoPlay() {
    }
    @Override
    public void onAudioRecordCancel(int pagePos) {
    }
    /***********************************************the view and data ****************************************************************/
    class FlashCardViewCallback implements FlashCardView {
        /*** 课程下载网络错误 **/
        @Override
        public void onNetworkError() {
            // Switches to the UI thread before showing the error view, bringing it in front of the
            // pager and overlays.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mSuperView != null) {
                        mSuperView.getErrorView().bringToFront();
                        mSuperView.showError();
                    }
                }
            });
        }

        @Override
        public void changeVPView(int pos) {
        }

        @Override
        public void onUpdateSpeakCardModelTemplete(SpeakCardModelTemplete speakCardModelTemplete) {

        }

        @Override
        public void enableButton(boolean enable) {
        }

        @Override
        public void onFlashCardPlayComplete(int index) {
            // Uses currentPageIndex rather than the index argument. When audio already exists, the
            // hidden widget and score view are shown again. Otherwise the widget is added,
            // recording is scheduled 300 ms later, and the widget is marked as waiting, which
            // blocks manual replay in clickFlashCardItemToPlay until recording begins.
            if (hasFlashCardRecorded() || mSpeakPresenter.validAudioExist(currentPageIndex)) {
                showSpeaViewAndScoreView();
            } else {
                addSpeakView();
                if(mCustomHandler != null) {
                    mCustomHandler.sendEmptyMessageDelayed(MSG_AUTO_RECORD, 300);
                    if (mSpeakViewWidget != null) {
                        mSpeakViewWidget.setWaitingRecord(true);
                    }
                }
            }
            ParentSpeakItemFragment currentFlashCardFragment = getCurrentFlashCardFragment();
            if(currentFlashCardFragment != null) {
                currentFlashCardFragment.hideTitleContainer();
            }
        }

        @Override
        public void updateVPData(ArrayList<FlashCardModel> flashCardPlayList) {
            JlglLog.logInfo(TAG,"updateVPData-->");
            // The list is stored before prepareFlashCardLogic and setUiHasBg run, because
            // setUiHasBg reads its size and throws while it is still null.
            mFlashCardPlayList = flashCardPlayList;
            if (mFlashCardAdapter != null) {
                mFlashCardAdapter.updateData(flashCardPlayList);
            }
            prepareFlashCardLogic();
            if(!CollectionUtils.isEmpty(flashCardPlayList)) {
                mPageNum.setText("1/" + flashCardPlayList.size());
            }
            showOldScoreText();
            setUiHasBg();
        }

        @Override
        public void onShowLoading() {

        }

        @Override
        public void onDismissLoading() {

        }

        @Override
        public void onSubCourseReportSucceed(UnitDataTemplate subCourseTemplate, String jsonStr) {

        }

        @Override
        public void onSubCourseReportFailed() {

        }

        @Override
        public rx.subscriptions.CompositeSubscription getSubscriptions() {
            // Shares the activity's subscription container so the presenter's requests are tied to
            // this activity's lifetime.
            return ParentSpeakActivity.this.getSubscriptions();
        }

        @Override
        public void onNetworkResponse() {

        }

        @Override
        public boolean isChannelShowing() {
            return false;
        }

        @Override
        public void onPrepared() {
            // Shows the title and word of the current card once it is prepared. These are later
            // hidden by onFlashCardPlayComplete and onShowScore.
            ParentSpeakItemFragment currentFlashCardFragment = getCurrentFlashCardFragment();
            if (currentFlashCardFragment != null) {
                currentFlashCardFragment.showTitleContainer();
                currentFlashCardFragment.showWordContainer();
            }
        }

        @Override
        public void onDoScaleAnimation(int pagePos) {
            scaleItem(pagePos);
        }
    }

    /**
     * The error page's retry button repeats the flash card presenter's server request.
     */
    @Override
    public void onRefreshButtonClick() {
        if (mFlashCardPresenter != null) {
            mFlashCardPresenter.doServerRequest();
        }
    }

    @Override
    public void onErrorPageBackBtnClick() {
        onBackPressed();
    }

    /**
     * Fades the view out and back in (alpha 1 to 0 to 1) over 500 ms, which fits inside each
     * one-second countdown tick.
     */
    public void showFadeAnimation(final View whoNeedHide) {
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(whoNeedHide, "alpha", 1f, 0f, 1f).setDuration(500);
        fadeOut.start();
    }
    /**
     * Holds the activity only weakly, so the registered receiver does not keep a destroyed
     * activity alive. Screen off pauses recording and playback; screen on is only logged.
     */
    static class ScreenReceiver extends BroadcastReceiver {
        private WeakReference<ParentSpeakActivity> activityRef;

        public ScreenReceiver(ParentSpeakActivity activity) {
            activityRef = new WeakReference<ParentSpeakActivity>(activity);;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if(activityRef.get() == null) {
                return;
            }
            if (activityRef.get() == null) {
                return;
            }
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) { //屏幕休眠
                JlglLog.logVerbose(TAG, "[onReceive] ACTION_SCREEN_OFF");
                activityRef.get().pauseAll();
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) { //屏幕亮了

                JlglLog.logVerbose(TAG, "[onReceive] ACTION_SCREEN_ON");
            }
        }
    }

    /**
     * Shows the presenter's stored score for the page with a unit suffix, or an empty label.
     * SparseArray.size counts entries, not the highest key: with scores stored only for pages 0
     * and 1, page 1 passes the check and shows its score, while page 2 gets an empty label.
     */
    private void showOldScoreText() {
        if (mShowScore) {
            mOldScore.setVisibility(View.VISIBLE);
            SparseArray<String> externalScores = mSpeakPresenter.getScores();
            if (externalScores != null && externalScores.size() > currentPageIndex) {
                if (!TextUtils.isEmpty(externalScores.get(currentPageIndex))) {
                    mOldScore.setText(externalScores.get(currentPageIndex) + "分");
                } else {
                    mOldScore.setText("");
                }
            }else {
                mOldScore.setText("");
            }
        }
    }

    /**
     * A non-empty clr on the current card means a colored background, so the white back icon is
     * used; otherwise the default icon. mFlashCardPlayList must already be set.
     */
    private void setUiHasBg() {
        boolean hasBg = false;
        if (mFlashCardPlayList.size() > currentPageIndex){
            hasBg = !TextUtils.isEmpty(mFlashCardPlayList.get(currentPageIndex).clr);
        }
        mBackBtn.setBackgroundResource(hasBg ? R.drawable.icon_back_white : R.drawable.nav_icon_back);
    }

    /**
     * Payload of MSG_ADD_MASK_VIEW. removeScore asks the handler to drop the existing score view
     * before adding, but only when both the widget and a score view are already present.
     */
    static class MaskViewEntry {
        public View view;

        public FrameLayout.LayoutParams params;

        public boolean removeScore;

        public MaskViewEntry(View view, FrameLayout.LayoutParams params, boolean removeScore) {
            this.view = view;
            this.params = params;
            this.removeScore = removeScore;
        }
    }


    /**
     * The dialog is built once, not cancelable by back or by touching outside, and reused
     * afterwards. A showing instance is dismissed first so show() restarts it cleanly.
     */
    private Dialog getCountDownDlg() {
        if (mCountDownDlg != null) {
            if (mCountDownDlg.isShowing()) {
                mCountDownDlg.dismiss();
            }
        }
        if (mCountDownDlg == null) {
            mCountDownDlg = new Dialog(this, R.style.FullScreenDialog);
            View view = View.inflate(this, R.layout.layout_dialog_gray, null);
            mCountDownTv = (TextView) view.findViewById(R.id.count_down_num);
            mCountDownDlg.setContentView(view);
            mCountDownDlg.setCancelable(false);
            mCountDownDlg.setCanceledOnTouchOutside(false);
        }
        return mCountDownDlg;
    }

    /**
     * Starts at 3. Each tick shows the counter and decrements it one second apart: "3", "2", "1".
     * The fourth tick, three seconds after the first, finds 0, dismisses the dialog and sends
     * MSG_START_PLAY_VIDEO.
     */
    private void showCountDownPage() {
        if(!mCancelCd) {
            mCountDownDlg = getCountDownDlg();
            mCountDownDlg.show();
            mCounter = 3;
            mCustomHandler.sendEmptyMessage(MSG_SHOW_COUNT_DOWN_DIALOG);
        } else {
            mCustomHandler.sendEmptyMessage(MSG_START_PLAY_VIDEO);
        }
    }
    /**
     * Toggles the widget into recording. It does nothing while the widget has not been created.
     */
    private void autoRecord() {
        if (mSpeakViewWidget != null) {
            mSpeakViewWidget.toggleRecord();
        }
    }
    /**
     * Weak reference, so queued delayed messages do not keep a finished activity alive. All posted
     * messages and runnables are dropped once the activity is collected.
     */
    private static class CustomHandler extends Handler {

        private WeakReference<ParentSpeakActivity> activityRef;

        public CustomHandler(ParentSpeakActivity activity) {
            activityRef = new WeakReference<ParentSpeakActivity>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            if (activityRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case MSG_ADD_SPEAK_VIEW_DELAY:

                    activityRef.get().autoShowRecord();
                    break;
                case MSG_ENABLE_PLAY:
                    activityRef.get().enablePlayFlashCardOrVideo();
                    break;
                case MSG_DO_AFTER_SCORE_SOUND_PLAY:
                    if (activityRef.get().mSpeakViewWidget != null) {
                        activityRef.get().mSpeakViewWidget.doAfterPlayScoreSound();
                    }
                    break;
                // Sent when speech begins: clears the previous score and next button so the new
                // attempt starts on a clean widget.
                case MSG_RESTORE_SPEAK_VIEW:
                    activityRef.get().removeScoreView();
                    activityRef.get().hideNextBtn();
                    break;
                case MSG_REMOVE_ALL_MASK_VIEW:
                    activityRef.get().removeAllMaskView();
                    activityRef.get().enablePlayFlashCardOrVideo();
                    break;

                case MSG_PLAY_AUDIO_RECORD:
                    activityRef.get().playRecordByXunFeiKeDa();
                    break;

                // Both record cases check the presenter state first, so a duplicate start or a
                // stop with nothing recording is ignored.
                case MSG_START_RECORD:
                    if(!activityRef.get().mSpeakPresenter.isAudioRecording()) {
                        activityRef.get().mSpeakPresenter.onStartAudioRecord(activityRef.get().currentPageIndex);
                    }
                    break;

                case MSG_STOP_RECORD:
                    if(activityRef.get().mSpeakPresenter.isAudioRecording()) {
                        activityRef.get().mSpeakPresenter.onStopAudioRecord(activityRef.get().currentPageIndex);
                    }
                    break;
                // Self-rescheduling progress loop. Each tick reads the playback position, updates
                // the bar, and re-posts itself 200 ms later until
                // stopPlayAudioRecordAndResetProgress or onRecordPlayComplete removes it.
                case MSG_UPDATE_PROGRESS:
                    int progress = activityRef.get().mSpeakPresenter.getRecordCurrentPos();
                    JlglLog.logDebug(TAG, "MSG_UPDATE_PROGRESS progress = %d", progress);
                    JlglLog.logDebug(TAG, "MSG_UPDATE_PROGRESS duration = %d",
                            activityRef.get().mSpeakPresenter.getRecordDuration());
                    if(activityRef.get().mSpeakViewWidget != null) {
                        activityRef.get().mSpeakViewWidget.setProgress(progress);
                    }
                    activityRef.get().mCustomHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, REFRESH_DELAY);
                    break;
                // The entry is always added. Only in the third branch, when both a widget and a
                // score view are present, is the score view optionally removed first and a visible
                // next button hidden.
                case MSG_ADD_MASK_VIEW: {
                    if (!activityRef.get().hasAddSpeakView()) {
                        MaskViewEntry entry = (MaskViewEntry)(msg.obj);
                        activityRef.get().addView(entry);
                    } else if(!activityRef.get().hasAddScoreView()){
                        MaskViewEntry entry = (MaskViewEntry)(msg.obj);
                        activityRef.get().addView(entry);
                    } else {
                        MaskViewEntry entry = (MaskViewEntry)(msg.obj);
                        if (entry.removeScore) {
                            View scoreView = activityRef.get().getScoreView();
                            if (scoreView != null) {
                                activityRef.get().mContainer.removeView(scoreView);
                            }
                        }
                        if (activityRef.get().isNextBtnVisible()) {
                            activityRef.get().hideNextBtn();
                        }
                        activityRef.get().addView(entry);
                    }
                    break;
                }
                // Reveals the back button, page label and, if enabled, the old score. It then
                // starts the card once the window has focus, retrying every 200 ms until focus
                // arrives.
                case MSG_START_PLAY_VIDEO:
                    if (activityRef.get().mBackBtn != null){
                        activityRef.get().mBackBtn.setVisibility(View.VISIBLE);
                    }
                    if (activityRef.get().mPageNum != null){
                        activityRef.get().mPageNum.setVisibility(View.VISIBLE);
                    }
                    if (activityRef.get().mShowScore && activityRef.get().mOldScore!=null){
                        activityRef.get().mOldScore.setVisibility(View.VISIBLE);
                    }
                    if (activityRef.get().hasFocus) {
                        activityRef.get().startPlay();
                    }else {
                        sendEmptyMessageDelayed(MSG_START_PLAY_VIDEO,200);
                    }
                    break;
                case MSG_SHOW_COUNT_DOWN_DIALOG:
                    // Stops ticking when the activity is finishing, so the countdown never starts
                    // playback on a closing screen.
                    if (activityRef.get().isFinishing()) {
                        removeMessages(MSG_SHOW_COUNT_DOWN_DIALOG);
                        return;
                    }
                    if (activityRef.get().mCounter <= 0) {
                        try {
                            activityRef.get().mCountDownDlg.dismiss();
                        } catch (Exception e) {
                            JlglLog.logError(TAG, e.toString());
                        }
                        sendEmptyMessage(MSG_START_PLAY_VIDEO);
                    } else {
                        activityRef.get().playCountDownAudioEffect();
                        activityRef.get().mCountDownTv.setText("" + (activityRef.get().mCounter--));
                        activityRef.get().showFadeAnimation(activityRef.get().mCountDownTv);
                        sendMessageDelayed(obtainMessage(MSG_SHOW_COUNT_DOWN_DIALOG), 1000);
                    }
                    break;
                case MSG_AUTO_RECORD:
                    activityRef.get().autoRecord();
                    break;
                default:
                    super.dispatchMessage(msg);
                    break;
            }
        }
    }

    /**
     * Finds the item fragment whose sentence id equals the current model's _id, since pager
     * fragments are not indexed by position. Returns null when nothing matches or a lookup throws.
     */
    public ParentSpeakItemFragment getCurrentFlashCardFragment() {
        try {
            FlashCardModel model = mFlashCardAdapter.getDataModel(currentPageIndex);
            if (model != null) {
                for (Fragment item : getSupportFragmentManager().getFragments()) {
                    if (item != null && item instanceof ParentSpeakItemFragment) {
                        ParentSpeakItemFragment fragment = (ParentSpeakItemFragment) item;
                        String pic = fragment.getSentenceId();
                        if(pic != null && pic.equals(model._id)) {
                            return fragment;
                        }
                    }
                }
            }
        } catch (Exception e) {
            JlglLog.logError(TAG, e.toString());
        }
        return null;
    }

    private boolean hasFlashCardRecorded() {
        return false;
    }

    /**
     * Runs after the card list arrives. When the first page already has valid audio, the mask,
     * widget and saved score are shown at once instead of waiting for the card to finish playing.
     */
    public void prepareFlashCardLogic() {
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

    private void playCountDownAudioEffect() {
        if (mSoundPool!=null){
            mSoundPool.playSound(countingSoundId);
        }
    }

    /**
     * Hops to the UI thread before onBiginOfSpeech, because that handler touches views through the
     * handler message.
     */
    @Override
    public void onStarted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onBiginOfSpeech();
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



    /**
     * Shows the failure message, then switches the widget into its error state on the UI thread.
     */
    @Override
    public void onError(String error) {
        SystemMsgService.showMessage(getApplicationContext().getString(R.string.record_failed));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showRecordError();
            }
        });
    }


    @Override
    public void onData(byte[] buffer, int readBytes) {
    }

    /**
     * Parses every recorder JSON on the UI thread. Volume callbacks only move the volume icon. A
     * scored result is processed for display, stored both as the processed and the raw overall
     * score, and the wrapper's wave path is added for this page. Errors show the record-error UI
     * plus either a notice dialog for one error id or a network tip.
     */
    @Override
    public void onRun(final String json) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RecordTemplete result = JsonUtil.fromJson(json, RecordTemplete.class);
                JlglLog.logDebug(TAG, "result-->" + json);
                if (result.isVolumeCallBack()) {
                    if (mSpeakViewWidget!=null){
                        mSpeakViewWidget.changeVolumeIcon(result.sound_intensity);
                    }
                } else{
                    if (!result.isErrorResult()) {
                        int myScore = result.result.overall;
                        // The raw overall score and the displayed score can differ: processScore
                        // produces what the widget animates, while putRealScore below keeps the
                        // raw value.
                        int processScore =  result.processScore(myScore);
                        JlglLog.logDebug(TAG, "result,result:%s,score:%s", json, processScore);
                        if (mSpeakViewWidget!=null){
                            mSpeakViewWidget.changeVolumeIcon(0.0);
                            Result com = new Result();
                            com.content = result.getRefTextString();
                            mSpeakViewWidget.onScoreAnswer(processScore, com);
                            onResult(processScore, com);
                            putRealScore(currentPageIndex, myScore);
                        }
                        if (mChiShenRecorder != null) {
                            mSpeakPresenter.addToAudioList(currentPageIndex, mChiShenRecorder.getWavePath());
                        }
                    } else {
                        JlglLog.logDebug(TAG, "result,error-->" + result.errId);
                        showRecordError();
                        if ("40092".equals(result.errId)) {
                            NoticeDialogFragment.findOrCreate(getSupportFragmentManager()).showIfNotAdded(getSupportFragmentManager());
                        } else {
                            JlglLog.logWarn(TAG, "record error[%s]", result.error);
                            SystemMsgService.showMessage(getString(R.string.network_error_tips));
                        }
                    }
                }
            }
        });
    }

    /**
     * Reuses the score-display setup (mask on, replay blocked, labels hidden) and then lets the
     * widget show its error state.
     */
    private void showRecordError() {
        onShowScore();
        if (mSpeakViewWidget != null) {
            mSpeakViewWidget.onError();
        }
    }

    /**
     * On recorder initialization failure, shows an explanatory notice dialog and the same error UI
     * that a failed recording produces.
     */
    @Override
    public void onInitFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NoticeDialogFragment.create(getSupportFragmentManager(), R.layout.layout_chishen_init, 0.4)
                        .showIfNotAdded(getSupportFragmentManager());
                showRecordError();
            }
        });
    }



    /**
     * Stops recorded playback when the user leaves with the home key, so it does not continue in
     * the background.
     */
    @Override
    public void onHomePressed() {
        JlglLog.logInfo(TAG, "[onHomePressed]");
        if(mSpeakPresenter != null && mSpeakPresenter.isRecordPlaying()) {
            stopPlayAudioRecordAndResetProgress();
        }
    }

    @Override
    public void onHomeLongPressed() {

    }

    @Override
    public void onDownloadVideoSuccess(String localVideoPath) {

    }

    @Override
    public void onDownloadVideoProgress(int progress) {

    }

    @Override
    public void onDownloadVideoFailed() {

    }

    @Override
    public void onUpLoadProgress(int progress) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height) {

    }

    @Override
    public void onVideoPlayError(int pagePos) {

    }

    @Override
    public void onVideoPlayPaused() {

    }

    @Override
    public void onEndOfShowPartOfRecordUI() {

    }

    /**
     * Created in onCreate and stopped in onDestroy through stopHomeKeyWatcher, so home-key
     * callbacks arrive only during that span.
     */
    public void addHomeKeyWatcher() {
        mHomeKeyWatcher = new HomeKeyWatcher(this);
        mHomeKeyWatcher.setHomeListener(this);
        mHomeKeyWatcher.startWatch();
    }

    public void stopHomeKeyWatcher() {
        if(mHomeKeyWatcher != null) {
            mHomeKeyWatcher.stopWatch();
        }
    }
}
