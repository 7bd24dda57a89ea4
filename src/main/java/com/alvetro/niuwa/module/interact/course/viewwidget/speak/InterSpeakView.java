/*
 * Drives the on-screen part of a speaking exercise: a record button, a volume image and a looping
 * pointer animation, backed by a SpeakViewCtrlr that does the actual recording and scoring.
 * setData must run first, because it creates the controller, inflates the layout and wires the
 * click listener that every later call depends on. After the first layout pass the view starts the
 * pointer loop and toggles recording once on its own. After that, taps, window focus loss, timeout
 * and detach all go through toggleRecord, translateRecord or the controller. The record button's
 * selected state is the recording flag. mIsTranslateUp picks which slide animation runs next, and
 * the two are flipped together.
 */
package com.alvetro.niuwa.module.interact.course.viewwidget.speak;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.AnimationHelper;
import com.alvetro.niuwa.common.util.DensityUtils;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.logic.network.http.entity.SpeakWidget;
import com.alvetro.niuwa.module.interact.course.viewwidget.InteractListener;
import com.alvetro.niuwa.module.interact.course.viewwidget.base.InterBaseView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class InterSpeakView extends InterBaseView implements View.OnClickListener, ISpeakView {
    public static final String TAG = InterSpeakView.class.getSimpleName();
    private SpeakWidget mSpeakWidget;
    /**
     * Its selected flag doubles as the "recording" state read by isRecordSelected.
     */
    private ImageView mRecord;
    private ImageView mVolume;
    private ObjectAnimator mVolumeObjectAnim;
    /**
     * True means the next translateRecord slides the controls up; flipped in step with mRecord's
     * selected flag.
     */
    private boolean mIsTranslateUp = true;
    private String mFolderName;
    private ClickManager mClickManager = new ClickManager();
    private SpeakViewCtrlr mSpeakViewCtrlr;
    private View mIndicator;
    private AnimatorSet moveAnimatorSet;

    public InterSpeakView(Context context) {
        this(context, null);
    }

    public InterSpeakView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InterSpeakView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setData(SpeakWidget data) {
        mSpeakWidget = data;
        // The controller is built before initView because the layout listener registered there
        // calls toggleRecord, which needs mSpeakViewCtrlr; setListener and measureControls need
        // the views initView finds.
        mSpeakViewCtrlr = new SpeakViewCtrlr(getContext(), this, mSpeakWidget);
        initView();
        setListener();
        measureControls();
    }

    public void initView() {
        JlglLog.logInfo(TAG, "initView");
        View view = View.inflate(getContext(), R.layout.interact_speak_layout, this);
        mRecord = (ImageView) view.findViewById(R.id.interact_speak_record);
        mVolume = (ImageView) view.findViewById(R.id.volume);
        mIndicator = view.findViewById(R.id.indicator);

        // The listener runs after the inflated children are laid out and removes itself, so the
        // automatic first recording starts only once per inflate.
        final ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onGlobalLayout() {
                JlglLog.logInfo(TAG, "onGlobalLayout");
                // Keeps the base view's loading progress above the freshly inflated children.
                getLoadingProgress().bringToFront();
                startIndicatorAnim();
                toggleRecord();
                // removeOnGlobalLayoutListener exists from API 16; older releases only have the
                // deprecated removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    JlglLog.logInfo(TAG, "removeListener");
                } else {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    JlglLog.logInfo(TAG, "removeListener");
                }
            }
        });
    }

    private void startIndicatorAnim() {
        moveAnimatorSet = new AnimatorSet();
        // Thirteen keyframes spread evenly over the set's 2000 ms give one step about every 167 ms
        // (2000 / 12): X drifts from 30 to -40 and settles at -30, while Y only leaves 0 at the
        // start (10) and for one dip (20).
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(mIndicator, "translationX", 30F, 20F, 10F, 0F, -10F, -20F, -30F, -35F, -40F, -35F, -30F, -30F, -30F);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(mIndicator, "translationY", 10F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 20F, 0F, 0F, 0F, 0F);
        // Mode 1 is restart, and 9999 repeats of 2 s keep the pointer moving for roughly five and
        // a half hours unless the set is cancelled.
        animatorX.setRepeatMode(1);
        animatorX.setRepeatCount(9999);
        animatorY.setRepeatMode(1);
        animatorY.setRepeatCount(9999);
        moveAnimatorSet.playTogether(animatorX, animatorY);
        // The set's duration and interpolator override each child's own values.
        moveAnimatorSet.setDuration(2000L);
        moveAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        moveAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the set finishes, drops any view animation on the pointer and the set's
                // listeners so this listener is not kept alive by the set.
                mIndicator.clearAnimation();
                moveAnimatorSet.removeAllListeners();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        moveAnimatorSet.start();
    }

    private void setListener() {
        mRecord.setOnClickListener(this);
    }

    public void relayRecordControls() {
    }

    private void measureControls() {
        // Two zero specs mean unspecified size, so the button reports its natural measured size
        // before a real layout pass.
        mRecord.measure(0, 0);
    }

    private void relayoutRecordBg() {
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl.bottomMargin = DensityUtils.dp2px(-200F);
        rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    }

    /**
     * Centers the button at the parent's bottom with a -80 dp margin, which pushes it partly below
     * the bottom edge.
     */
    private void relayoutRecord() {
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl.bottomMargin = DensityUtils.dp2px(-80F);
        rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mRecord.setLayoutParams(rl);
    }

    private void relayoutVolume() {
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl.bottomMargin = DensityUtils.dp2px(-130F);
        rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mRecord.setLayoutParams(rl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.interact_speak_record:
                // Taps that mClickManager reports as fast clicks are dropped; accepted taps play
                // the tap sound before toggling.
                if (!mClickManager.isFastClick()) {
                    mSpeakViewCtrlr.playTapingMusic();
                    toggleRecord();
                }
                break;
            default:
                break;
        }
    }

    /**
     * An unselected button means nothing is recording, so the tap starts a recording; a selected
     * one stops it.
     */
    public void toggleRecord() {
        if (!isRecordSelected()) {
            //开始录音
            startRecord();
        } else {
            stopRecord();
        }
    }

    private void startRecord() {
        // The UI slides up only when the controller will really start: once the controller has
        // timed out or stopped, further starts are refused and the button stays as it is.
        if (mSpeakViewCtrlr != null && !mSpeakViewCtrlr.isTimeOut() && !mSpeakViewCtrlr.hasStopped()) {
            translateRecord();
            mSpeakViewCtrlr.startRecord();
        }
    }

    /**
     * Stopping always collapses the UI when a controller exists, even if the controller already
     * stopped for another reason.
     */
    private void stopRecord() {
        if (mSpeakViewCtrlr != null) {
            translateRecord();
            mSpeakViewCtrlr.stopRecord();
        }
    }

    public void stopRecordWhenTimeout() {
        if (mSpeakViewCtrlr != null) {
            mSpeakViewCtrlr.stopRecordWhenTimeout();
        }
    }

    private boolean isRecordSelected() {
        JlglLog.logInfo(TAG, "isRecord selected-->" + mRecord.isSelected());
        return mRecord.isSelected();
    }

    /**
     * Flipping both the selected flag and mIsTranslateUp here keeps them paired; changing either
     * one elsewhere would make the next slide go the wrong way.
     */
    public void translateRecord() {
        if (mRecord != null) {
            mRecord.setSelected(!mRecord.isSelected());
        }
        if (mIsTranslateUp) {
            openUpRecordUi();
        } else {
            packUpRecordUi();
        }
        mIsTranslateUp = !mIsTranslateUp;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        JlglLog.logDebug(TAG, "onWindowFocusChanged -->" + hasFocus);
        //如果正在录音，且失去了焦点(切换Activity到后台等情况)，则停止录音
        if (!hasFocus && isRecordSelected()) {
            translateRecord();
        }

        if (mSpeakViewCtrlr != null) {
            mSpeakViewCtrlr.onWindowChanged(hasFocus);
        }
    }

    private void openUpRecordUi() {
        JlglLog.logInfo(TAG, "openUpRecordUi..");
        // The flashing animator is kept so packUpRecordUi can cancel it.
        mVolumeObjectAnim = AnimationHelper.flashAlpha(mVolume);
        // Both views slide up together by 100 dp over 200 ms.
        ObjectAnimator.ofFloat(mRecord, "translationY", 0F, DensityUtils.dp2px(-100F)).setDuration(200L).start();
        ObjectAnimator.ofFloat(mVolume, "translationY", 0F, DensityUtils.dp2px(-100F)).setDuration(200L).start();
    }

    private void packUpRecordUi() {
        JlglLog.logInfo(TAG, "packUpRecordUi...");
        if (mVolumeObjectAnim != null) {
            mVolumeObjectAnim.cancel();
        }
        // Collapsing slides both views from -95 dp back to their resting position over 200 ms.
        ObjectAnimator.ofFloat(mRecord, "translationY", DensityUtils.dp2px(-95F), 0F).setDuration(200L).start();
        ObjectAnimator.ofFloat(mVolume, "translationY", DensityUtils.dp2px(-95F), 0F).setDuration(200L).start();
    }

    /**
     * Needs setData to have run first, since mSpeakViewCtrlr is only created there; returns this
     * for chaining.
     */
    public InterSpeakView setInteractListener(InteractListener mInteractListener) {
        mSpeakViewCtrlr.setInteractListener(mInteractListener);
        return this;
    }

    /**
     * The folder is handed on to the controller, which passes it to the recorder when the next
     * recording starts.
     */
    public InterSpeakView setFolderName(String folderName) {
        mFolderName = folderName;
        mSpeakViewCtrlr.setFolderName(mFolderName);
        return this;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        JlglLog.logDebug(TAG, "[onDetachedFromWindow]");
        // Detaching stops the recorder and clears pending result posts in the controller, then
        // cancels the pointer loop; a failure during cancel is logged rather than thrown.
        if (mSpeakViewCtrlr != null) {
            mSpeakViewCtrlr.onDetach();
        }
        if (moveAnimatorSet != null) {
            try {
                moveAnimatorSet.cancel();
            } catch (Exception e) {
                JlglLog.logError(TAG, "errorMsg:%s", e.toString());
            }
        }
    }

    @Override
    public void changeVolumeIcon(double sound_intensity) {
    }

    @Override
    public void onInteractTimeOut() {
        // mIsTranslateUp false means the controls are open, so they are collapsed and deselected
        // before the controller stops with its timeout flag set.
        if (!mIsTranslateUp) {
            translateRecord();
        }
        stopRecordWhenTimeout();
    }

    public void releaseSoundRes() {
        // Releases the controller's sound player, which the tap sound in onClick depends on.
        if (mSpeakViewCtrlr != null) {
            mSpeakViewCtrlr.releaseMediaPlayer();
        }
    }

    /**
     * Maps an intensity to a wave icon in bands: for example 10 gives wave2 and 30 gives wave4,
     * while 3 or less and 40 or more give sound_wave0.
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
