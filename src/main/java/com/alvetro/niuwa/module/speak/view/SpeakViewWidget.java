/*
 * A speaking-practice panel: a record button, a volume icon and a record panel that slide up and
 * down with 200 ms animations, plus a score view and a next button. Clicks on the record button or
 * panel go through toggleRecord and translateRecord, which flip the button's selected state and
 * the mIsTranslateUp flag and tell the CallBack to start or stop recording. Results come back
 * through the SpeakViewUI methods. onScoreAnswer stores the score and posts a delayed message; the
 * handler then builds the score view and animates its progress, refreshing the text every 20 ms.
 * setCallBack must be called before any click or score arrives, because several of those paths
 * call mCallBack without a null check.
 */
package com.alvetro.niuwa.module.speak.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DensityUtils;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.widget.CircleImageView;
import com.alvetro.niuwa.common.widget.RoundProgressBar;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.module.speak.model.Result;
import com.alvetro.progressbar.vertical.VerticalProgressBar;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;

/**
 * 跟读评测Widget
 */
public class SpeakViewWidget extends RelativeLayout
        implements View.OnClickListener, SpeakViewUI {

    public static final String TAG = "SpeakViewWidget";

    private CallBack mCallBack;
    /**
     * True means the next translateRecord slides the controls up; each translateRecord inverts it
     * and onError sets it back to true, so start and stop calls must stay paired.
     */
    private boolean mIsTranslateUp = true;
    private ImageView mRecord;// 录音按钮
    private ImageView mVolumeIcon;// 音量图标,在打开录音面板的状态下，存在
    private ImageView mRecordBg;// 录音面板
    private View mPlaceHolder;
    /**
     * Latest score from onScoreAnswer; shown as the final text when the progress animation ends
     * and passed to onEndOfProgressAnim.
     */
    private int mScoreNum;
    private Result mResult;// 取最后一次答案
    /**
     * Cleared by every toggleRecord; only setWaitingRecord sets it to true.
     */
    private boolean mIsWaitingRecord;

    private TextView mEngText;
    private TextView mChineseText;
    private FadeInFadeOutNextButton mFadeInFadeOutBtn;

    private View mScoreView;
    private CircleImageView babyAvaIv;
    private TextView score;
    private View topBox;
    /**
     * Pixel height that updateTextAndShowProgress maps progress onto when placing the score box;
     * stays 0 until setTotalHeight is called.
     */
    private int totalHeight;
    private VerticalProgressBar verticalProgressBar;
    private RoundProgressBar mRoundProgressBar;
    private CircleImageView mPlayStatusIv;

    /**
     * Debounce owned by this widget, separate from the one returned by CallBack.getClickManager;
     * record clicks must pass both.
     */
    private ClickManager mClickManager = new ClickManager();

    /**
     * Handler message ids: one drives the 20 ms score-text loop, the other adds the score view
     * after a delay.
     */
    private static final int MSG_UPDATE_SCORE_PROGRESS = 4098;
    private static final int MSG_ADD_SCORE_ANSWER = 4099;

    private SpeakMessageHandler mCustomHandler;

    /**
     * Handler() binds to the Looper of the thread that builds it, so the widget should be
     * constructed on the UI thread. The WeakReference keeps pending delayed messages from holding
     * the widget alive.
     */
    static class SpeakMessageHandler extends Handler {

        private WeakReference<SpeakViewWidget> widgetRef;

        public SpeakMessageHandler(SpeakViewWidget widget) {
            widgetRef = new WeakReference<>(widget);
        }

        @Override
        public void handleMessage(final Message msg) {
            // The widget may already be collected while a delayed message is still queued; such
            // messages are dropped.
            if (null == widgetRef || null == widgetRef.get()) {
                return;
            }

            switch (msg.what) {
                case MSG_UPDATE_SCORE_PROGRESS:
                    widgetRef.get().updateTextAndUpdateProgress();
                    // Reposts itself, so the refresh runs every 20 ms until the animation end or
                    // onDetachedFromWindow removes the message.
                    sendEmptyMessageDelayed(MSG_UPDATE_SCORE_PROGRESS, 20);
                    break;
                case MSG_ADD_SCORE_ANSWER:
                    widgetRef.get().addScoreView();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only startIndicatorAnim assigns this; the set removes its own listeners when it ends.
     */
    private AnimatorSet moveAnimatorSet;

    /**
     * Host-side hooks. The widget reports recording, animation and score events here and asks the
     * host for the expected text, the next-page mode, the mask container and a shared click
     * debounce.
     */
    public interface CallBack {

        void onStartRecord();

        void onEndOfSpeech();

        void onBiginOfSpeech();

        void onResult(int score, Result result);

        void onStopEvluate();

        void onClickNextBtn();

        /**
         * 录音面板已经打开
         */
        void onEndOfOpenRecordUI();

        /**
         * 录音面板已经收起
         */
        void onEndOfTranslateUI();

        void onEndOfShowPartOfRecordUI();

        /**
         * 即将开始进度条动画
         */
        void onStartProgressAnim();

        /**
         * 进度条动画已经结束
         */
        void onEndOfProgressAnim(int score);

        void startRecordByChiShen();

        void stopRecordByChiShen();

        boolean isLastPage();

        void addMaskView(View view, FrameLayout.LayoutParams params, boolean center);

        String getEvluateStr();

        void playRecordFile(String filePath);

        String getSaveFileName();

        void checkVideoPlay();

        ClickManager getClickManager();
    }

    public SpeakViewWidget(Context context) {
        this(context, null);
    }

    public SpeakViewWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpeakViewWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setData();
    }

    /**
     * The handler and the controller are created before the views. initView must run before
     * setListener, measureControls and relayRecordControls, because all three dereference the
     * views it looks up.
     */
    public void setData() {
        mCustomHandler = new SpeakMessageHandler(this);
        // 录音事件监听
        mSpeakViewCtrlr = new SpeakViewControl(getContext(), this);
        initView();
        setListener();
        measureControls();
        relayRecordControls();
    }

    /**
     * Looks up child views by id in whatever createView returns. The next button starts hidden and
     * sends its clicks to onClick.
     */
    public void initView() {
        View view = createView();
        mRecord = (ImageView) view.findViewById(R.id.roadmap_speak_record);
        mVolumeIcon = (ImageView) view.findViewById(R.id.roadmap_speak_volume);
        mRecordBg = (ImageView) view.findViewById(R.id.roadmap_speak_bg);
        mPlaceHolder = view.findViewById(R.id.place_holder);
        mEngText = (TextView) view.findViewById(R.id.eng_text);
        mChineseText = (TextView) view.findViewById(R.id.chinese_txt);
        mFadeInFadeOutBtn = (FadeInFadeOutNextButton) view.findViewById(R.id.fade_in_fade_out_btn);
        mFadeInFadeOutBtn.hide();
        mFadeInFadeOutBtn.setOnClickListener(this);
    }

    /**
     * 子类重写,实现自定义
     */
    protected View createView() {
        // View.inflate with a root attaches the layout to this widget and returns the widget
        // itself. An override must supply the same view ids, or the casts in initView fail.
        return View.inflate(getContext(), R.layout.roadmap_speak_layout, this);
    }

    /**
     * The listener unregisters itself on the first global layout pass and does nothing else.
     */
    public void addOnGlobalLayoutListener() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from API 16; older releases only have the
                // deprecated removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    /**
     * 下一页按钮是否可见
     *
     * @return true 下一页按钮可见；false 下一页按钮不可见
     */
    public boolean isNextBtnVisible() {
        // A null button counts as not visible.
        return mFadeInFadeOutBtn != null && (mFadeInFadeOutBtn.getVisibility() == View.VISIBLE);
    }

    /**
     * Builds a 2000 ms accelerate-decelerate set and clears its listeners once it finishes.
     */
    private void startIndicatorAnim() {
        moveAnimatorSet = new AnimatorSet();
        final float[] scaleXValues = new float[]{30, 20, 10, 0, -10, -20, -30, -35, -40, -35, -30, -30, -30};
        final float[] translationYValues = new float[]{10, 0, 0, 0, 0, 0, 0, 0, 20, 0, 0, 0, 0};
        moveAnimatorSet.setDuration(2000);
        moveAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        moveAnimatorSet.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {

            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                moveAnimatorSet.removeAllListeners();
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

            }
        });
        moveAnimatorSet.start();
    }

    private void setListener() {
        mRecord.setOnClickListener(this);
        mRecordBg.setOnClickListener(this);
    }

    /*
     * 获取控件宽高
     */
    private void measureControls() {
        // A measure spec of 0 is UNSPECIFIED with size 0, so the views report their natural
        // content size; the sizes are only logged.
        mRecord.measure(0, 0);
        mRecordBg.measure(0, 0);
        JlglLog.logInfo(TAG, "width-->" + mRecordBg.getMeasuredWidth() + ",height-->" + mRecordBg.getMeasuredHeight());
    }

    @Override
    public void onBeginOfSpeech() {


    }

    @Override
    public void changeVolumeIcon(double data) {
        if (mVolumeIcon != null) {
            mVolumeIcon.setImageResource(getIconByVolume(data));
        }
    }

    @Override
    public void onEndOfSpeech() {
        stopRecord();
        enableRecordButton();
        if (mCallBack != null) {
            mCallBack.onEndOfSpeech();
        }

    }

    @Override
    public void onScoreAnswer(int scoreNum, Result result) {
        mScoreNum = scoreNum;
        mResult = result;
        if (mCustomHandler.hasMessages(MSG_ADD_SCORE_ANSWER)) {
            mCustomHandler.removeMessages(MSG_ADD_SCORE_ANSWER);
        }
        mCustomHandler.sendEmptyMessageDelayed(MSG_ADD_SCORE_ANSWER, 200);
    }

    /**
     * A score view is added only when the recognised content matches the host's expected text once
     * both go through StringUtils.removeNonLetters, ignoring case; otherwise the result is
     * silently not shown.
     */
    public void addScoreView() {
        if (mResult != null && mCallBack != null && mCallBack.getEvluateStr() != null) {
            if (StringUtils.removeNonLetters(mCallBack.getEvluateStr())
                    .equalsIgnoreCase(StringUtils.removeNonLetters(mResult.content))) {
                addScoreView(mScoreNum, true);
            }
        }
    }

    @Override
    public void onError() {
        if (isTranslateUp()) {
            // With the flag set, the animation starts from the raised offsets (-80dp, -70dp) and
            // ends at 0.
            openPartOfRecordUIIfTranslateUp();
        } else {
            if (mRecordBg != null) {
                mRecordBg.setImageResource(R.drawable.speaking_bg_status1);
            }
            // Otherwise the panel image is reset first and the animation runs from the lowered
            // offsets (+80dp, +85dp) to 0.
            openPartOfRecordUIIfTranslateDown();
        }
        if (mRecord != null) {
            mRecord.setSelected(false);
        }
        mIsTranslateUp = true;
        showNextButton();
    }

    @Override
    public void stopXunFeiRecord() {
        changeVolumeIcon(0);
    }

    /**
     * All three controls are anchored bottom-centre. The panel's -120dp and the volume icon's
     * -50dp bottom margins push them below the widget's bottom edge, and later translations lift
     * them into view.
     */
    public void relayRecordControls() {
        relayoutRecordBg();
        relayoutRecord();
        relayoutVolume();
    }

    private void relayoutRecordBg() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = DensityUtils.dp2px(-120f);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mRecordBg.setLayoutParams(layoutParams);
    }

    private void relayoutRecord() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = DensityUtils.dp2px(0f);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mRecord.setLayoutParams(layoutParams);
    }

    private void relayoutVolume() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = DensityUtils.dp2px(-50f);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mVolumeIcon.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fade_in_fade_out_btn:
                if (mCallBack == null || mCallBack.getClickManager().isFastDoubleClick()) {
                    return;
                }
                setVisibility(GONE);
                mFadeInFadeOutBtn.setVisibility(GONE);
                mCallBack.onClickNextBtn();
                break;
            case R.id.roadmap_speak_record:
            case R.id.roadmap_speak_bg:
                // Unlike the other branches, this one does not check mCallBack for null before
                // using it.
                if (mCallBack.getClickManager().isFastDoubleClick()) {
                    return;
                }
                if (!mClickManager.isFastDoubleClick()) {
                    toggleRecord();
                }
                break;
            case R.id.baby_avatar_iv:
                JlglLog.logInfo(TAG, "****-->,baby_avatar_iv,click");
                if (mClickManager.isFastDoubleClick() || mCallBack == null
                        || mCallBack.getClickManager().isFastDoubleClick()) {
                    return;
                }
                mCallBack.playRecordFile(mSpeakViewCtrlr.getCurrentSaveAudioFilePath());
                JlglLog.logInfo(TAG, "****-->,baby_avatar_iv,playRecordFile");
            // The avatar case has no break and falls into default, which only breaks.
            default:
                break;
        }
    }

    /**
     * The record button's selected state decides the action: unselected starts recording and
     * selected stops it.
     */
    public void toggleRecord() {

        mIsWaitingRecord = false;

        if (!isRecordSelected()) { // 开始记录

            startRecord();

        } else { // 结束记录
            stopRecord();
        }
    }

    /**
     * The host hears onStartRecord before the panel animation starts. Recording is started only
     * when a controller exists.
     */
    private void startRecord() {
        if (mCallBack != null) {
            mCallBack.onStartRecord();
        }
        if (mSpeakViewCtrlr != null) {
            translateRecord();
            if (mCallBack != null) {
                mCallBack.startRecordByChiShen();
            }
        }
    }

    /**
     * Mirrors startRecord without a start notification; with no controller, neither the animation
     * nor the host stop runs.
     */
    private void stopRecord() {
        if (mSpeakViewCtrlr != null) {
            translateRecord();
            if (mCallBack != null) {
                mCallBack.stopRecordByChiShen();
            }
        }

    }

    /**
     * The round bar only moves forward. 0 resets it, and values above max are ignored. With max
     * 100 and current 40: 30 is ignored, 60 is applied and 120 is ignored.
     */
    public void setProgress(int progress) {
        if (mRoundProgressBar != null) {
            if (progress == 0) {
                mRoundProgressBar.setProgress(0);
                return;
            }
            final int currentProgress = mRoundProgressBar.getProgress();
            if (progress <= 0 || progress > currentProgress) {
                if (progress > mRoundProgressBar.getMax()) {
                    return;
                }
                mRoundProgressBar.setProgress(progress);
            }
        }
    }

    private boolean isRecordSelected() {
        JlglLog.logInfo(TAG, "isRecord selected-->" + mRecord.isSelected());
        return mRecord.isSelected();
    }

    /**
     * 显示or收起麦克风Layout
     */
    public void translateRecord() {
        if (mRecord != null) {
            mRecord.setSelected(!mRecord.isSelected());// 反选
        }
        if (mIsTranslateUp) {
            openUpRecordUi();
        } else {
            packUpRecordUi();
        }
        mIsTranslateUp = !mIsTranslateUp;
    }

    public boolean isTranslateUp() {
        return mIsTranslateUp;
    }

    public boolean isWaitingRecord() {
        return mIsWaitingRecord;
    }

    public void setWaitingRecord(boolean isWaitingRecord) {
        mIsWaitingRecord = isWaitingRecord;
    }

    /**
     * 伸出
     */
    private void openUpRecordUi() {

        ObjectAnimator airAnimator = ObjectAnimator.ofFloat(mRecord, "translationY", 0, DensityUtils.dp2px(-80f));
        airAnimator.setDuration(200);
        airAnimator.start();

        ObjectAnimator airAnimator1 = ObjectAnimator.ofFloat(mVolumeIcon, "translationY", 0, DensityUtils.dp2px(-70f));
        airAnimator1.setDuration(200);
        airAnimator1.start();

        ObjectAnimator boxAnimator = ObjectAnimator.ofFloat(mRecordBg, "translationY", 0, DensityUtils.dp2px(-80f));
        boxAnimator.setDuration(200);
        boxAnimator.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                // The raised-panel image is set as the slide begins, and again at the end.
                mRecordBg.setImageResource(R.drawable.speaking_bg_status2);
            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                mRecordBg.setImageResource(R.drawable.speaking_bg_status2);
                if (mCallBack != null) {
                    mCallBack.onEndOfOpenRecordUI();
                }
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

            }
        });
        boxAnimator.start();
    }

    /**
     * 收回
     */
    private void packUpRecordUi() {
        // Starts from the raised offsets and goes past rest to +80dp (+85dp for the panel), so the
        // controls end up below the bottom edge.
        ObjectAnimator airAnimator = ObjectAnimator.ofFloat(mRecord, "translationY", DensityUtils.dp2px(-80f),
                DensityUtils.dp2px(80f));
        airAnimator.setDuration(200);
        airAnimator.start();

        ObjectAnimator airAnimator1 = ObjectAnimator.ofFloat(mVolumeIcon, "translationY", DensityUtils.dp2px(-70f),
                DensityUtils.dp2px(80f));
        airAnimator1.setDuration(200);
        airAnimator1.start();

        ObjectAnimator boxAnimator = ObjectAnimator.ofFloat(mRecordBg, "translationY", DensityUtils.dp2px(-80f),
                DensityUtils.dp2px(85f));
        boxAnimator.setDuration(200);
        boxAnimator.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                if (mCallBack != null) {
                    mCallBack.onEndOfTranslateUI();
                }
                // Resetting the icon after the slide keeps a stale volume level from showing on
                // the packed controls.
                changeVolumeIcon(0);
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
            }
        });
        boxAnimator.start();
    }

    /**
     * 仅显示部分,收回的时候显示Record,Volume
     */
    private void openPartOfRecordUIIfTranslateDown() {

        ObjectAnimator airAnimator = ObjectAnimator.ofFloat(mRecord, "translationY", DensityUtils.dp2px(80f), 0);
        airAnimator.setDuration(200);
        airAnimator.start();

        ObjectAnimator airAnimator1 = ObjectAnimator.ofFloat(mVolumeIcon, "translationY", DensityUtils.dp2px(80f), 0);
        airAnimator1.setDuration(200);
        airAnimator1.start();

        ObjectAnimator boxAnimator = ObjectAnimator.ofFloat(mRecordBg, "translationY", DensityUtils.dp2px(85f), 0);
        boxAnimator.setDuration(200);
        boxAnimator.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {

            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                if (mCallBack != null) {
                    mCallBack.onEndOfShowPartOfRecordUI();
                }
                changeVolumeIcon(0);
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

            }
        });
        boxAnimator.start();
    }

    /**
     * 仅显示部分,收回的时候显示Record,Volume
     */
    private void openPartOfRecordUIIfTranslateUp() {

        ObjectAnimator airAnimator = ObjectAnimator.ofFloat(mRecord, "translationY", DensityUtils.dp2px(-80f), 0);
        airAnimator.setDuration(200);
        airAnimator.start();

        ObjectAnimator airAnimator1 = ObjectAnimator.ofFloat(mVolumeIcon, "translationY", DensityUtils.dp2px(-70f), 0);
        airAnimator1.setDuration(200);
        airAnimator1.start();

        ObjectAnimator boxAnimator = ObjectAnimator.ofFloat(mRecordBg, "translationY", DensityUtils.dp2px(-80f), 0);
        boxAnimator.setDuration(200);
        boxAnimator.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {

            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                if (mCallBack != null) {
                    mCallBack.onEndOfShowPartOfRecordUI();
                }
                changeVolumeIcon(0);
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

            }
        });
        boxAnimator.start();
    }

    /**
     * The same callback is handed to the controller. Returns this so calls can be chained.
     */
    public SpeakViewWidget setCallBack(CallBack callBack) {
        mCallBack = callBack;
        mSpeakViewCtrlr.setInteractListener(mCallBack);
        return this;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        JlglLog.logDebug(TAG, "[onDetachedFromWindow]");
        if (mSpeakViewCtrlr != null) {
            mSpeakViewCtrlr.onDetach();
        }
        if (mCustomHandler != null) {
            mCustomHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Delegates to the button, which initView must already have looked up.
     */
    public boolean isFinishBtnClickable() {
        return mFadeInFadeOutBtn.isFinishBtnClickable();
    }

    public void hideNextBtn() {
        if (mFadeInFadeOutBtn != null) {
            mFadeInFadeOutBtn.hide();
        }
    }


    /**
     * status3 is the recording image and status1 the idle image; a null panel is skipped.
     */
    public void changeRecordIconByRecordStatus(boolean isRecording) {
        if (mRecordBg != null) {
            if (isRecording) {
                mRecordBg.setImageResource(R.drawable.speaking_bg_status3);
            } else {
                mRecordBg.setImageResource(R.drawable.speaking_bg_status1);
            }
        }
    }

    /**
     * Has no effect until addScoreView has created the round progress bar.
     */
    public void setMax(int max) {
        if (mRoundProgressBar != null) {
            mRoundProgressBar.setMax(max);
        }
    }

    /**
     * Each call inflates a fresh score view and hands it to the host's mask container, then waits
     * for layout so bar sizes are known. With array true the bar animates from 0. Otherwise it
     * jumps straight to the value, shows the next button and reveals the score box 50 ms later.
     */
    public void addScoreView(int evalProgress, boolean array) {
        final String avatarUrl = UserManager.getInstance().getCurrentBabyAvatar();
        mScoreView = createScoreView();
        mScoreView.setId(R.id.score_view);
        babyAvaIv = (CircleImageView) mScoreView.findViewById(R.id.baby_avatar_iv);
        babyAvaIv.setOnClickListener(this);
        score = (TextView) mScoreView.findViewById(R.id.score_text);
        topBox = mScoreView.findViewById(R.id.score_box);
        topBox.setVisibility(View.INVISIBLE);
        verticalProgressBar = (VerticalProgressBar) mScoreView.findViewById(R.id.rating_bar);
        mRoundProgressBar = (RoundProgressBar) mScoreView.findViewById(R.id.roundProgressBar);
        // Fixed at 100 here, so setProgress values above 100 are ignored.
        mRoundProgressBar.setMax(100);
        mPlayStatusIv = (CircleImageView) mScoreView.findViewById(R.id.play_status_iv);
        // 默认数字不显示
        verticalProgressBar.setProgressTextVisibility(VerticalProgressBar.ProgressTextVisibility.Invisible);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mCallBack.addMaskView(mScoreView, layoutParams, true);

        mScoreView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                ImageLoader.getInstance().displayImage(avatarUrl, babyAvaIv,
                        ImageOptionsProvider.getInstance().getAvatarImageOptions());
                // evalProgress is treated as a percentage and scaled to the vertical bar's max,
                // rounding up. With 73 and max 1000 the result is 730; with 73 and max 150 it is
                // 109.5, which becomes 110.
                int dst = (int) Math.ceil(((float) evalProgress * verticalProgressBar.getMax() / 100.0f));
                JlglLog.logDebug(TAG, "@@@dst = %d", dst);
                if (array) {
                    startProgressAnim(verticalProgressBar, dst);
                } else {
                    verticalProgressBar.setProgress(dst);
                    updateTextAndShowProgress();
                    showNextButton();
                    postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            topBox.setVisibility(View.VISIBLE);
                        }
                    }, 50);

                }

                // Removed after the first pass, so the avatar load and the progress setup run once
                // per score view.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mScoreView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mScoreView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    protected View createScoreView() {
        // Inflated without a parent; its layout params come from the host's addMaskView.
        return LayoutInflater.from(getContext()).inflate(R.layout.roadmap_speak_rating_layout, null, false);
    }

    /**
     * Runs only while the button is not yet visible, so repeated calls do not restart it. On the
     * last page the course-done variant is shown instead.
     */
    public void showNextButton() {
        if (mFadeInFadeOutBtn.getVisibility() != View.VISIBLE) {
            if (!mCallBack.isLastPage()) {
                mFadeInFadeOutBtn.showNextBtn();
            } else {
                mFadeInFadeOutBtn.showCourseDoneBtn();
            }
        }
    }

    /**
     * Used by the 20 ms handler loop; makes the box visible before each update.
     */
    private void updateTextAndUpdateProgress() {
        topBox.setVisibility(View.VISIBLE);
        updateTextAndShowProgress();
    }

    /**
     * The score text is ceil(progress / 10): progress 73 shows 8. The box is placed by its top
     * margin. With max 100, progress 73 and totalHeight 400, the offset is 27/100 of 400, so 108;
     * the top margin becomes 108px plus 40dp. Higher progress gives a smaller margin, so the box
     * rises with the bar.
     */
    private void updateTextAndShowProgress() {
        JlglLog.logDebug(TAG, "[updateTextAndUpdateProgress] verticalProgressBar.getProgress() = %d",
                verticalProgressBar.getProgress());
        int result = (int) Math.ceil(verticalProgressBar.getProgress() / 10.0f);
        JlglLog.logDebug(TAG, "@@@result = %d", result);
        score.setText(result + "");

        LayoutParams layoutParams = (LayoutParams) topBox.getLayoutParams();
        int bottom = -(int) ((verticalProgressBar.getMax() - verticalProgressBar.getProgress())
                / (float) verticalProgressBar.getMax() * totalHeight);
        layoutParams.setMargins(layoutParams.leftMargin, -bottom + DensityUtils.dp2px(40), layoutParams.rightMargin, 0);
        topBox.setLayoutParams(layoutParams);
        JlglLog.logDebug(TAG, "totalHeight: %d ,bottom: %d", totalHeight, bottom);
    }

    public void updatePlayStatusIv(int iconId) {
        if (mPlayStatusIv != null) {
            mPlayStatusIv.setImageResource(iconId);
        }
    }

    /**
     * Animates the bar's "progress" property linearly from 0 to dst over 2000 ms. The start kicks
     * off the 20 ms text loop and disables the avatar until doAfterPlayScoreSound.
     */
    private void startProgressAnim(final View progressBar, int dst) {
        topBox.setVisibility(View.INVISIBLE);
        final ObjectAnimator progressAnim = ObjectAnimator.ofFloat(progressBar, "progress", 0, dst);
        progressAnim.setDuration(2000);
        progressAnim.setInterpolator(new LinearInterpolator());
        progressAnim.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                mCustomHandler.sendEmptyMessage(MSG_UPDATE_SCORE_PROGRESS);
                babyAvaIv.setEnabled(false);
                if (mCallBack != null) {
                    mCallBack.onStartProgressAnim();
                }
            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                if (mCustomHandler.hasMessages(MSG_UPDATE_SCORE_PROGRESS)) {
                    mCustomHandler.removeMessages(MSG_UPDATE_SCORE_PROGRESS);
                }
                // The final text is the raw score rather than the ceil(progress / 10) value the
                // loop showed.
                score.setText(mScoreNum + "");
                progressBar.clearAnimation();
                progressAnim.removeAllListeners();
                if (mCallBack != null) {
                    mCallBack.onEndOfProgressAnim(mScoreNum);
                }
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

            }
        });
        progressAnim.start();

    }

    /**
     * Expects addScoreView to have run, because babyAvaIv is set only there. It also brings the
     * controls back from their lowered offset.
     */
    public void doAfterPlayScoreSound() {
        showNextButton();
        enableRecordButton();
        openPartOfRecordUIIfTranslateDown();
        babyAvaIv.setEnabled(true);
    }

    /**
     * Hides every record control, including the placeholder; enableRecordButton reverses each one.
     */
    public void disableRecordButton() {
        if (mRecord != null) {
            mRecord.setVisibility(GONE);
        }
        if (mRecordBg != null) {
            mRecordBg.setVisibility(GONE);
        }
        if (mVolumeIcon != null) {
            mVolumeIcon.setVisibility(GONE);
        }
        if (mPlaceHolder != null) {
            mPlaceHolder.setVisibility(GONE);
        }
    }

    private void enableRecordButton() {
        if (mRecord != null) {
            mRecord.setVisibility(VISIBLE);
        }
        if (mRecordBg != null) {
            mRecordBg.setVisibility(VISIBLE);
        }
        if (mVolumeIcon != null) {
            mVolumeIcon.setVisibility(VISIBLE);
        }
        if (mPlaceHolder != null) {
            mPlaceHolder.setVisibility(VISIBLE);
        }
    }

    /**
     * Created in setData, so it is never null after construction. It receives the callback in
     * setCallBack and supplies the saved audio path.
     */
    private SpeakViewControl mSpeakViewCtrlr;

    @Override
    public void onEvent() {

    }

    /**
     * Must be set before a score is shown; otherwise the box offset is always 0 and only the 40dp
     * margin applies.
     */
    public void setTotalHeight(int totalHeight) {
        this.totalHeight = totalHeight;
    }

    /**
     * Maps volume to a wave icon: (3,8) gives wave1, [8,16) wave2, [16,24) wave3 and [24,40)
     * wave4. Values at or below 3, at or above 40, or NaN fall to sound_wave0. For example, 10
     * gives wave2 and 45 gives sound_wave0.
     */
    private int getIconByVolume(double volume) {
        if (volume > 3 && volume < 8) {
            return R.drawable.icon_speaking_wave1;
        } else if (volume >= 8 && volume < 16) {
            return R.drawable.icon_speaking_wave2;
        } else if (volume >= 16 && volume < 24) {
            return R.drawable.icon_speaking_wave3;
        } else if (volume >= 24 && volume < 32) {
            return R.drawable.icon_speaking_wave4;
        } else if (volume >= 32 && volume < 40) {
            return R.drawable.icon_speaking_wave4;
        }
        return R.drawable.sound_wave0;
    }

}
