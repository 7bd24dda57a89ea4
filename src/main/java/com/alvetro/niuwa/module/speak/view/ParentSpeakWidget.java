/*
 * A speaking-practice view. Tapping the record button slides the record and volume icons up, then
 * after 200 ms tells the callback to start recording and arms a timeout; a second tap, loss of
 * window focus or that timeout slides them back down and tells the callback to stop. A score
 * reported through onScoreAnswer is debounced on the handler. If the evaluated text matches the
 * result content, ignoring non-letters and case, a rating view is built and handed to the callback
 * as a mask. The rating bar then fills, and a 20 ms handler loop moves the score box along with
 * it. The next and retry buttons hand control back to the callback.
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
import com.alvetro.niuwa.common.util.AnimationHelper;
import com.alvetro.niuwa.common.util.DensityUtils;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.widget.CircleImageView;
import com.alvetro.niuwa.common.widget.RoundProgressBar;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.module.interact.course.viewwidget.speak.TimeOutUtil;
import com.alvetro.niuwa.module.speak.model.Result;
import com.alvetro.progressbar.vertical.VerticalProgressBar;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;

/**
 * Implements SpeakViewUI so SpeakViewControl can report speech events back to it, and is the click
 * listener for the record, retry and next buttons and for the avatar in each score view.
 */
public class ParentSpeakWidget extends RelativeLayout implements View.OnClickListener, SpeakViewUI {
    public static final String TAG = SpeakViewWidget.class.getSimpleName();

    /**
     * Posted once when the fill animation starts, then re-posted by the handler every 20 ms until
     * the animation ends or the view detaches.
     */
    private static final int MSG_UPDATE_SCORE_PROGRESS = 0x1002;
    /**
     * Posted 200 ms after onScoreAnswer; a newer score removes a pending one, so only the latest
     * score builds a view.
     */
    private static final int MSG_ADD_SCORE_ANSWER = 0x1003;
    /**
     * Posted when recording actually starts, with a delay from TimeOutUtil; stopRecord and onError
     * remove it.
     */
    private static final int MSG_RECORD_TIME_OUT = 0x1004;

    private CallBack mCallBack;
    private SpeakViewControl mSpeakViewCtrlr;
    private TextView mEngText;
    private TextView mChineseText;
    private TextView mFadeInFadeOutBtn;
    private View mRetry;
    private ImageView mRecord;
    private View mPlaceHolder;
    private ImageView mLoadingIcon;
    private ImageView mVolume;
    private View mIndicator;
    private View mContainer;

    /**
     * True while the record UI rests in its lower position, so the next translateRecord slides it
     * up; each translateRecord flips it, and onError resets it to true.
     */
    private boolean mIsTranslateUp = true;
    private CircleImageView mPlayStatusIv;
    /**
     * Throttles taps on the record button and the avatar; the next button uses the callback's
     * ClickManager instead.
     */
    private ClickManager mClickManager = new ClickManager();
    private WidgetHandler mCustomHandler;
    /**
     * Cleared by every toggleRecord; otherwise it is only read and written through its accessors.
     */
    private boolean mIsWaitingRecord;
    private View topBox, mScoreView;
    private TextView score;
    private RoundProgressBar mRoundProgressBar;
    private CircleImageView babyAvaIv;
    /**
     * Pixel height given to the rating bar; the score box margin also scales from it, so
     * setTotalHeight must run before a score view is built. With 0, the box stays at its 30dp base
     * margin.
     */
    private int totalHeight;
    /**
     * Raw score from the last onScoreAnswer; shown as the final text once the fill animation ends.
     */
    private int mScoreNum;
    private Result mResult;
    private ObjectAnimator mVolumeObjectAnim;
    private VerticalProgressBar verticalProgressBar;
    /**
     * speakMargin is 70% and scoreMargin 30% of DeviceUtil.getRealHeight, truncated by the int
     * cast; e.g. a height of 1920 gives 1344 and 576.
     */
    private int speakMargin;
    private int scoreMargin;

    private AnimatorSet moveAnimatorSet;

    public ParentSpeakWidget(Context context) {
        this(context, null);
    }

    public ParentSpeakWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParentSpeakWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs from the constructor, so every constructor path builds the handler, the controller
        // and the views before any other call.
        setData();
    }

    public void setData() {
        mCustomHandler = new WidgetHandler(this);
        // Passes this widget as the SpeakViewUI; the controller receives its callback later, in
        // setCallBack.
        mSpeakViewCtrlr = new SpeakViewControl(getContext(), this);
        double realHeight = DeviceUtil.getRealHeight();
        // These margins are computed before initView because initView reads speakMargin.
        speakMargin = (int) (realHeight * 0.7);
        scoreMargin = (int) (realHeight * 0.3);
        initView();
        setListener();
        measureControls();
    }

    public void initView() {
        // Inflates with this widget as root, so the layout's children are attached directly to it.
        View view = View.inflate(getContext(), R.layout.parent_speak, this);

        mPlaceHolder = view.findViewById(R.id.place_holder);
        mEngText = (TextView) view.findViewById(R.id.eng_text);
        mChineseText = (TextView) view.findViewById(R.id.chinese_txt);

        mFadeInFadeOutBtn = (TextView) view.findViewById(R.id.next_step_tv);
        // The next and retry buttons start hidden; showNextButton reveals them after a score.
        mFadeInFadeOutBtn.setVisibility(View.GONE);
        mFadeInFadeOutBtn.setOnClickListener(this);

        mRetry = view.findViewById(R.id.retry);
        mRetry.setOnClickListener(this);
        mRetry.setVisibility(View.GONE);

        mLoadingIcon = (ImageView) view.findViewById(R.id.loading_icon);
        mLoadingIcon.setVisibility(View.INVISIBLE);

        mRecord = (ImageView) view.findViewById(R.id.interact_speak_record);
        mVolume = (ImageView) view.findViewById(R.id.volume);

        mIndicator = view.findViewById(R.id.indicator);
        mContainer = view.findViewById(R.id.parent_speak_content);
        {
            // Changes the existing params object in place to push the content 70% down the screen;
            // it takes effect at the first layout.
            LayoutParams layoutParams = (LayoutParams)mContainer.getLayoutParams();
            layoutParams.setMargins(0, speakMargin, 0, 0);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        JlglLog.logDebug(TAG, "onWindowFocusChanged--->" + hasWindowFocus);
        // Losing window focus while the record button is selected toggles recording off, which
        // slides the UI down and tells the callback to stop.
        if (!hasWindowFocus) {
            if (isRecordSelected()) {
                toggleRecord();
            }
        }

    }

    public boolean isNextBtnVisible() {
        if (null != mFadeInFadeOutBtn) {
            return View.VISIBLE == mFadeInFadeOutBtn.getVisibility();
        } else {
            return false;
        }
    }

    /**
     * Builds a looping nudge for mIndicator: 13 keyframes over 2000 ms, with X swinging from 30 to
     * -40 px and settling at -30, and Y dipping to 20 at the ninth frame; each child repeats 9999
     * times.
     */
    private void startIndicatorAnim() {
        moveAnimatorSet = new AnimatorSet();
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(mIndicator, "translationX", 30f, 20f, 10f, 0f, -10f, -20f, -30f,
                            -35f, -40f, -35f, -30f, -30f, -30f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(mIndicator, "translationY", 10f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 20f, 0f, 0f, 0, 0);
        animatorX.setRepeatMode(ValueAnimator.RESTART);
        animatorX.setRepeatCount(9999);
        animatorY.setRepeatMode(ValueAnimator.RESTART);
        animatorY.setRepeatCount(9999);
        moveAnimatorSet.playTogether(animatorX, animatorY);
        moveAnimatorSet.setDuration(2000);
        moveAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        moveAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the set ends, this clears the view's animation and detaches every listener
                // from the set.
                mIndicator.clearAnimation();
                moveAnimatorSet.removeAllListeners();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationStart(Animator animation) {

            }
        });
        moveAnimatorSet.start();
    }

    private void setListener() {
        mRecord.setOnClickListener(this);
    }

    private void measureControls() {
        // measure(0, 0) passes UNSPECIFIED for both dimensions, so the button is measured at its
        // own preferred size before layout.
        mRecord.measure(0, 0);
    }

    @Override
    public void onBeginOfSpeech() {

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
    public void onScoreAnswer(int score, Result result) {
        mScoreNum = score;
        mResult = result;
        // Replacing any pending message keeps only the latest score: two scores 100 ms apart
        // produce one score view, built 200 ms after the second.
        if (mCustomHandler.hasMessages(MSG_ADD_SCORE_ANSWER)) {
            mCustomHandler.removeMessages(MSG_ADD_SCORE_ANSWER);
        }
        mCustomHandler.sendEmptyMessageDelayed(MSG_ADD_SCORE_ANSWER, 200);
    }

    /**
     * Builds an animated score view only when a result, a callback and an evaluated string all
     * exist, and the string matches the result content after removeNonLetters, ignoring case.
     * Otherwise it returns without showing any score.
     */
    public void addScoreView() {
        if (mResult == null) {
            return;
        }
        if (mCallBack == null) {
            return;
        }
        if (mCallBack.getEvluateStr() == null) {
            return;
        }

        String strContent = mResult.content;

        if (StringUtils.removeNonLetters(mCallBack.getEvluateStr()).equalsIgnoreCase(StringUtils.removeNonLetters(strContent))) {
            addScoreView(mScoreNum, true);
        }
    }

    @Override
    public void onEvent() {

    }

    @Override
    public void onError() {
        mCustomHandler.removeMessages(MSG_RECORD_TIME_OUT);
        packUpRecordUi();
        if (null != mRecord) {
            mRecord.setSelected(false);
        }
        mIsTranslateUp = true;
        addScoreView(0, false);
    }

    @Override
    public void changeVolumeIcon(double volume) {

    }

    @Override
    public void stopXunFeiRecord() {
        changeVolumeIcon(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retry://retry button
                // Retry hides the whole widget and both buttons, then hands control to the
                // callback.
                this.setVisibility(GONE);
                mRetry.setVisibility(View.GONE);
                mFadeInFadeOutBtn.setVisibility(View.GONE);
                mCallBack.onRetryClick();
                break;

            case R.id.next_step_tv://click the next button
                if (mCallBack == null) return;
                // Uses the callback's ClickManager, so fast taps are throttled across everything
                // that shares it.
                ClickManager cm = mCallBack.getClickManager();
                if (cm.isFastClick()) {
                    return;
                }
                this.setVisibility(GONE);
                mFadeInFadeOutBtn.setVisibility(View.GONE);
                mRetry.setVisibility(View.GONE);
                mCallBack.onClickNextBtn();
                break;
            case R.id.interact_speak_record:
                if (!mClickManager.isFastClick()) {
                    toggleRecord();
                }
                break;
            case R.id.baby_avatar_iv:
                JlglLog.logInfo(TAG, "****-->,baby_avatar_iv,click");
                // An avatar tap must pass both this widget's throttle and the callback's before
                // the controller's audio path is sent to be played.
                if (!mClickManager.isFastClick()) {
                    if (null != mCallBack) {
                        if (mCallBack.getClickManager().isFastClick()) return;
                        mCallBack.playRecordFile(mSpeakViewCtrlr.getCurrentSaveAudioFilePath());
                        JlglLog.logInfo(TAG, "****-->,baby_avatar_iv,playRecordFile");
                    }
                }
                break;
            default:
                break;
        }
    }

    public void changeRecordIconByRecordStatus(boolean isRecord) {
    }

    public void toggleRecord() {
        // Every toggle clears the waiting flag. The button's selected state picks the direction:
        // unselected starts recording, selected stops it.
        mIsWaitingRecord = false;
        if (!isRecordSelected()) {
            startRecord();
        } else {
            stopRecord();
        }
    }

    // 1. notify the callback, set selected state, then translate up
    // 2. after the animation, start recording with a timeout
    private void startRecord() {
        if (mCallBack != null) {
            mCallBack.onStartRecord();
        }
        if (mSpeakViewCtrlr != null) {
            // translateRecord flips the selected state and mIsTranslateUp at once. The button
            // stays disabled for the 200 ms delay so a second tap cannot interleave.
            translateRecord();
            mRecord.setEnabled(false);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If mIsTranslateUp is true again after 200 ms, the UI was slid back down in
                    // the meantime (e.g. by a focus loss). Recording is then not started, and
                    // onError shows a zero score instead.
                    if (isTranslateUp()) {
                        mRecord.setEnabled(true);
                        onError();
                        return;
                    }
                    if (mCallBack != null) {
                        mCallBack.startRecordByChiShen();
                    }
                    // The timeout length comes from TimeOutUtil for the evaluated text; when it
                    // fires, timeOut stops the recording.
                    int maxTime = TimeOutUtil.getMaxTime(mCallBack.getEvluateStr());
                    Message msg = Message.obtain();
                    msg.what = MSG_RECORD_TIME_OUT;
                    mCustomHandler.sendMessageDelayed(msg, maxTime);
                    mRecord.setEnabled(true);
                }
            }, 200);
        }
    }

    private void timeOut() {
        // Acts only if the button is still selected, so a timeout arriving after a manual stop
        // does nothing.
        if (isRecordSelected()) {
            toggleRecord();
        }
    }

    private void stopRecord() {
        // The timeout is removed first, so it cannot fire after a manual stop.
        mCustomHandler.removeMessages(MSG_RECORD_TIME_OUT);
        if (mSpeakViewCtrlr != null) {
            translateRecord();
            if (mCallBack != null) {
                mCallBack.stopRecordByChiShen();
            }
        }
    }

    public void setProgress(int progress) {
        if (mRoundProgressBar != null) {
            // 0 always resets the bar. Any other value is applied only if it is not a positive
            // value at or below the current progress and not above the max. E.g. at 40 with max
            // 100, 30 and 40 are ignored, 55 applies and 120 is ignored. Negative values pass both
            // checks. With no score view yet, nothing happens.
            if (progress == 0) {
                mRoundProgressBar.setProgress(0);
                return;
            }
            int legacy = mRoundProgressBar.getProgress();
            if (progress > 0 && progress <= legacy) {
                return;
            }
            if (progress > mRoundProgressBar.getMax()) {
                return;
            }
            mRoundProgressBar.setProgress(progress);
        }
    }

    public boolean isRecordSelected() {
        JlglLog.logInfo(TAG, "isRecord selected-->" + mRecord.isSelected());
        return mRecord.isSelected();
    }

    /**
     * Flips the selected state and slides the UI in the direction mIsTranslateUp gives, then flips
     * that flag, so two calls restore both states.
     */
    public void translateRecord() {
        if (null != mRecord) {
            mRecord.setSelected(!mRecord.isSelected());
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

    public void setWaitingRecord(boolean waitingRecord) {
        mIsWaitingRecord = waitingRecord;
    }

    /**
     * Starts the volume flash and keeps its animator so packUpRecordUi can cancel it. Over 200 ms,
     * it raises the record icon by 90dp and the volume icon by 130dp.
     */
    private void openUpRecordUi() {
        JlglLog.logInfo(TAG, "openUpRecordUi..");
        mVolumeObjectAnim = AnimationHelper.flashAlpha(mVolume);
        ObjectAnimator translateAnim = ObjectAnimator.ofFloat(mRecord, "translationY", 0f, DensityUtils.dp2px(-90.f));
        translateAnim.setDuration(200).start();

        ObjectAnimator animVolume = ObjectAnimator.ofFloat(mVolume, "translationY", 0f, DensityUtils.dp2px(-130.f));
        animVolume.setDuration(200).start();
    }

    public void addOnGlobalLayoutListener() {

    }

    private void openPartOfRecordUIIfTranslateDown() {
    }

    private void openPartOfRecordUIIfTranslateUp() {

    }

    /**
     * Cancels the flash, then animates both icons from their raised offsets back to 0; if they
     * were not raised, they jump up first.
     */
    private void packUpRecordUi() {
        if (mVolumeObjectAnim != null) {
            mVolumeObjectAnim.cancel();
        }
        ObjectAnimator animRecord = ObjectAnimator.ofFloat(mRecord, "translationY", DensityUtils.dp2px(-90.f), 0f);
        animRecord.setDuration(200).start();

        ObjectAnimator animVolume = ObjectAnimator.ofFloat(mVolume, "translationY", DensityUtils.dp2px(-130.f), 0f);
        animVolume.setDuration(200).start();
    }

    /**
     * Must be called before recording or scoring, because most paths use mCallBack. It also hands
     * the callback to the controller and returns this for chaining.
     */
    public ParentSpeakWidget setCallBack(CallBack callBack) {
        mCallBack = callBack;
        mSpeakViewCtrlr.setInteractListener(mCallBack);
        return this;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Marks the controller detached and drops every pending message, including the 20 ms loop
        // and the timeout, so none of them runs against a detached view.
        super.onDetachedFromWindow();
        JlglLog.logDebug(TAG, "[onDetachedFromWindow]");
        if (mSpeakViewCtrlr != null) {
            mSpeakViewCtrlr.onDetach();
        }
        if (null != mCustomHandler) {
            mCustomHandler.removeCallbacksAndMessages(null);
        }
    }

    public boolean isFinishBtnClickable() {
        return mFadeInFadeOutBtn.isClickable();
    }

    public void hideNextBtn() {
        if (mFadeInFadeOutBtn != null) {
            mFadeInFadeOutBtn.setVisibility(GONE);
        }
        if (mRetry != null) {
            mRetry.setVisibility(GONE);
        }
    }

    public void setMax(int max) {
        if (mRoundProgressBar != null) {
            mRoundProgressBar.setMax(max);
        }
    }

    /**
     * Inflates a fresh rating view on each call and passes it to the callback as a full-size mask.
     * The score fields are overwritten to point at the newest view. The bar is sized to
     * totalHeight and the content gets scoreMargin as its bottom margin.
     */
    public void addScoreView(final int scoreValue, final boolean enableAnim) {
        String avatarUrl = UserManager.getInstance().getCurrentBabyAvatar();

        mScoreView = createScoreView();
        mScoreView.setId(R.id.score_view);
        babyAvaIv = (CircleImageView) mScoreView.findViewById(R.id.baby_avatar_iv);
        babyAvaIv.setOnClickListener(this);
        score = (TextView) mScoreView.findViewById(R.id.score_text);
        topBox = mScoreView.findViewById(R.id.score_box);
        topBox.setVisibility(View.INVISIBLE);
        verticalProgressBar = (VerticalProgressBar) mScoreView.findViewById(R.id.rating_bar);

        LayoutParams lp = (LayoutParams)verticalProgressBar.getLayoutParams();
        lp.height = totalHeight;
        verticalProgressBar.setLayoutParams(lp);

        // The rating layout's own content container reuses the parent_speak_content id; it is
        // looked up inside mScoreView, not in this widget.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mScoreView.findViewById(R.id.parent_speak_content).getLayoutParams();
        layoutParams.setMargins(0, 0, 0, scoreMargin);
        mRoundProgressBar = (RoundProgressBar) mScoreView.findViewById(R.id.roundProgressBar);
        mRoundProgressBar.setMax(100);
        mPlayStatusIv = (CircleImageView) mScoreView.findViewById(R.id.play_status_iv);

        verticalProgressBar.setProgressTextVisibility(VerticalProgressBar.ProgressTextVisibility.Invisible);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mCallBack.addMaskView(mScoreView, params, true);
        // The work waits for the first global layout, so the bar has its size. The listener
        // removes itself, so it runs only once.
        mScoreView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                ImageLoader.getInstance().displayImage(avatarUrl, babyAvaIv, ImageOptionsProvider.getInstance().getAvatarOptions());

                // Maps the 0-100 score onto the bar's scale, rounding up: score 73 with max 1000
                // gives 730; with max 30 it gives ceil(21.9) = 22.
                int dst = (int) Math.ceil((float) scoreValue * verticalProgressBar.getMax() / 100.0f);
                JlglLog.logDebug(TAG, "@@@dst = %d", dst);

                if (enableAnim) {
                    startProgressAnim(verticalProgressBar, dst);
                } else {
                    // Without animation, the bar is set directly and the text and box position are
                    // updated at once. The box is revealed 50 ms later, after its new margin has
                    // been applied.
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

                // removeOnGlobalLayoutListener exists from API 16; older versions use
                // removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mScoreView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mScoreView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    /**
     * Subclasses may supply another layout, but it must contain every id that addScoreView looks
     * up.
     */
    protected View createScoreView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.parent_speak_rating, null, false);
    }

    public void showNextButton() {
        setVisibility(View.VISIBLE);
        // The label is set only when the button was not already visible, and it depends on
        // isLastPage. Retry is always shown and the loading icon hidden.
        if (mFadeInFadeOutBtn.getVisibility() != View.VISIBLE) {
            mFadeInFadeOutBtn.setVisibility(View.VISIBLE);
            if (!mCallBack.isLastPage()) {
                mFadeInFadeOutBtn.setText("下一步");
            } else {
                mFadeInFadeOutBtn.setText("完成啦");
            }
        }
        mRetry.setVisibility(View.VISIBLE);
        mLoadingIcon.setVisibility(View.INVISIBLE);
    }

    private void updateTextAndUpdateProgress() {
        topBox.setVisibility(View.VISIBLE);
        updateTextAndShowProgress();
    }

    private void updateTextAndShowProgress() {
        JlglLog.logDebug(TAG, "[updateTextAndUpdateProgress] verticalProgressBar.getProgress() = %d", verticalProgressBar.getProgress());
        // The displayed number is the bar progress divided by 10, rounded up: 730 shows 73 and 731
        // shows 74.
        int result = (int) Math.ceil(verticalProgressBar.getProgress() / 10.0f);
        JlglLog.logDebug(TAG, "@@@result = %d", result);
        score.setText(result + "");

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topBox.getLayoutParams();
        // The box rides on top of the fill: progress 730 of 1000 with totalHeight 600 gives a
        // bottom margin of 438 px plus 30dp.
        int bottom = (int) (((float) verticalProgressBar.getProgress() / verticalProgressBar.getMax()) * totalHeight);
        layoutParams.setMargins(layoutParams.leftMargin, 0, layoutParams.rightMargin, DensityUtils.dp2px(30) + bottom);
        topBox.setLayoutParams(layoutParams);
        JlglLog.logDebug(TAG, "totalHeight: %d ,bottom: %d", totalHeight, bottom);
    }

    public void updatePlayStatusIv(int resId) {
        if (mPlayStatusIv != null) {
            mPlayStatusIv.setImageResource(resId);
        }
    }

    /**
     * Animates the bar's "progress" property from 0 to dst linearly over 2 s. At the start it
     * begins the 20 ms update loop, disables the avatar and shows the loading icon.
     */
    private void startProgressAnim(final View view, final int dst) {
        topBox.setVisibility(View.INVISIBLE);
        final ObjectAnimator anim = ObjectAnimator.ofFloat(view, "progress", 0, dst);
        anim.setDuration(2000);
        anim.setInterpolator(new LinearInterpolator());
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mCustomHandler.sendEmptyMessage(MSG_UPDATE_SCORE_PROGRESS);
                babyAvaIv.setEnabled(false);

                mLoadingIcon.setVisibility(View.VISIBLE);

                if (mCallBack != null) {
                    mCallBack.onStartProgressAnim();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Stops the update loop, then sets the text to the raw score, which can differ
                // from the last value derived from the bar's progress, and passes that score to
                // the callback.
                if (mCustomHandler.hasMessages(MSG_UPDATE_SCORE_PROGRESS)) {
                    mCustomHandler.removeMessages(MSG_UPDATE_SCORE_PROGRESS);
                }
                score.setText(mScoreNum + "");
                view.clearAnimation();
                anim.removeAllListeners();
                if (mCallBack != null) {
                    mCallBack.onEndOfProgressAnim(mScoreNum);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
    }

    /**
     * Shows the buttons, restores the record button and re-enables the avatar; babyAvaIv is only
     * set once addScoreView has run.
     */
    public void doAfterPlayScoreSound() {
        showNextButton();
        enableRecordButton();
        openPartOfRecordUIIfTranslateDown();
        babyAvaIv.setEnabled(true);
    }

    /**
     * Hides the button and placeholder rather than disabling them; enableRecordButton shows both
     * again.
     */
    public void disableRecordButton() {
        if (mRecord != null) {
            mRecord.setVisibility(GONE);
        }
        if (mPlaceHolder != null) {
            mPlaceHolder.setVisibility(GONE);
        }
    }

    private void enableRecordButton() {
        if (mRecord != null) {
            mRecord.setVisibility(VISIBLE);
        }
        if (mPlaceHolder != null) {
            mPlaceHolder.setVisibility(VISIBLE);
        }
    }

    public void setTotalHeight(int totalHeight) {
        this.totalHeight = totalHeight;
    }

    /**
     * Holds the widget through a weak reference, so pending messages do not keep it strongly
     * reachable; messages that arrive after it is collected are dropped.
     */
    static class WidgetHandler extends Handler {

        private WeakReference<ParentSpeakWidget> widget;

        public WidgetHandler(ParentSpeakWidget widget) {
            this.widget = new WeakReference<ParentSpeakWidget>(widget);
        }

        @Override
        public void handleMessage(Message msg) {
            if (widget != null && widget.get() != null) {
                switch (msg.what) {
                    case MSG_UPDATE_SCORE_PROGRESS:
                        widget.get().updateTextAndUpdateProgress();
                        // Re-posts itself every 20 ms until onAnimationEnd removes it or detaching
                        // clears the queue.
                        this.sendEmptyMessageDelayed(MSG_UPDATE_SCORE_PROGRESS, 20);
                        break;
                    case MSG_ADD_SCORE_ANSWER:
                        widget.get().addScoreView();
                        break;
                    case MSG_RECORD_TIME_OUT:
                        widget.get().timeOut();
                        break;
                    default:
                        break;
                }

            }
        }
    }

    /**
     * Adds the retry action to the shared SpeakViewWidget callback contract.
     */
    public interface CallBack extends SpeakViewWidget.CallBack {
        void onRetryClick();
    }
}
