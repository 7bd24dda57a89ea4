/*
 * Drives the full-screen audio player for radio channels, single resources, search results and
 * practice lessons. The presenter does all playback and data work and calls back through the
 * AudioView methods here. Intent extras read in onCreateView decide the mode, and rid/channel are
 * pushed into the presenter before any playback call. Progress and timer events reach the UI
 * through UiMessageHandler. Cover, title and artist views come in pairs that slide as a carousel.
 * One field, currentColor, tints the lyric masks, the unlock label and the tool icons.
 */
package com.alvetro.niuwa.module.audio.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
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
import com.alvetro.niuwa.common.base.BaseFragment;
import com.alvetro.niuwa.common.dialog.AudioVideoNetworkDialog;
import com.alvetro.niuwa.common.dialog.BaseNoticeDialog;
import com.alvetro.niuwa.common.dialog.DownloadNetworkDialog;
import com.alvetro.niuwa.common.dialog.OfflineNoticeDialog;
import com.alvetro.niuwa.common.dialog.WheelDialogFragment;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.MultiProcessPrefsUtils;
import com.alvetro.niuwa.common.util.NetworkUtil;
import com.alvetro.niuwa.common.util.PreferenceHelper;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.common.widget.lyric.LrcView;
import com.alvetro.niuwa.common.widget.lyric.LyricLine;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.analytics.SubLessonReporter;
import com.alvetro.niuwa.logic.cache.KeyValueCache;
import com.alvetro.niuwa.logic.cache.ResourceRecordStore;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.json.AbstractResData;
import com.alvetro.niuwa.logic.network.json.AudioChannelTemplate;
import com.alvetro.niuwa.logic.network.json.SingleAudioData;
import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;
import com.alvetro.niuwa.logic.play.PlaybackManager;
import com.alvetro.niuwa.logic.playtime.AudioPlayTimer;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.CourseEvent;
import com.alvetro.niuwa.logic.rxbus.event.LoginEvent;
import com.alvetro.niuwa.logic.timelimit.AudioTimeControl;
import com.alvetro.niuwa.module.audio.activity.AudioActivity;
import com.alvetro.niuwa.module.audio.presenter.AudioPresenter;
import com.alvetro.niuwa.module.audio.presenter.AudioView;
import com.alvetro.niuwa.module.course.main.fragment.AudioVideoShareFragment;
import com.alvetro.niuwa.module.course.model.SubCourseTicket;
import com.alvetro.niuwa.module.interfaces.IChannelActionListener;
import com.alvetro.niuwa.module.onboading.OnBoardingIntentHelper;
import com.alvetro.niuwa.module.search.SearchActivity;
import com.alvetro.niuwa.module.search.model.SearchModel;
import com.alvetro.niuwa.module.settings.login.SignInActivity;
import com.alvetro.niuwa.module.share.ShareDialogFragment;
import com.alvetro.niuwa.module.story.helpers.CompatibilityHelper;
import com.alvetro.niuwa.module.story.helpers.LayoutHelper;
import com.alvetro.niuwa.module.unit.fragment.CourseFinishAnimDlg;
import com.alvetro.niuwa.services.SystemMsgService;
import com.alvetro.niuwa.watchers.NetworkStateWatcher;
import com.kyleduo.switchbutton.SwitchButton;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.functions.Action1;

/**
 * 音频播放模块
 */
public class AudioFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener, AudioView, NetworkStateWatcher.NetworkStateListener {

    /**
     * Tag for the log calls and for the static handler classes, which read it directly.
     */
    public static final String TAG                 = "AudioFragment";
    /**
     * Fragment-manager tag that findOrCreateFragment looks up; a host must add the fragment under
     * this tag for the lookup to find it.
     */
    public static final String FRAGMENT_TAG        = AudioFragment.class.getCanonicalName();
    /**
     * Fallback tint used for the lyric masks on first layout and for tool icons while currentColor
     * is still 0.
     */
    private static final  String DEFAULT_BG_COLOR   = "#FFFB992D";
    /**
     * Delay in ms between the course-finish dialog closing and the fragment leaving the screen
     * (see onSubCourseReportSucceed).
     */
    public  static final  int    DELAY_MILLIS        = 500;
    /**
     * Start value of the unlock countdown shown while the unlock label is held; with
     * UNLOCK_TICK_TIME of 1000 it shows 3, 2, 1.
     */
    private static final  int    UNLOCK_COUNTER      = 3;
    private static final  int    UNLOCK_TICK_TIME    = 1000;
    /**
     * How long the unlock label must be held before the child lock toggles; it equals
     * UNLOCK_COUNTER * UNLOCK_TICK_TIME, so the countdown reaches 0 as the lock opens.
     */
    private static final  int    LONG_CLICK_TIME     = 3000;
    /**
     * Length of each carousel slide in ms; the duration argument of the X animation builders is
     * used only as a start delay.
     */
    private static final  int    X_ANIMATION_DURATION        = 500;
    /**
     * Time for one full 360-degree turn of the CD cover; the animator repeats forever, so this
     * sets the spin speed.
     */
    private static final  int    ROTATION_ANIMATION_DURATION = 30000;
    private static final  int    FETCH_CHANNEL               = 0x1000;// 查询频道信息
    private static final  int    DISMISS_DIALOG              = 0x1001;
    /**
     * What values UiMessageHandler switches on; onProgressUpdate sends REFRESH_PROGRESS with
     * position in arg1 and duration in arg2.
     */
    private static final  int    REFRESH_PROGRESS            = 0x1000;
    private static final  int    SHOW_PROGRESS_DIALOG        = 0x1002;
    private static final  int    DISMISS_PROGRESS_DIALOG     = 0x1003;
    private static final  int    AUDIO_LIMIT_TIME_REACHED     = 0x1004;
    private static final  int    SHOW_AUDIO_CHANNEL = 0x1005;
    private static final  int    PAUSE_AUDIO_PLAY   = 0x1006;
    /**
     * Request code for the search screen; onActivityResult matches results on it.
     */
    public static final int SEARCH_AUDIO = 0x1001;
    /**
     * Screen width in pixels, read once when the fragment is built; the carousel parks off-screen
     * views at exactly plus or minus this value.
     */
    int screenWidth = DeviceUtil.getScreenWidth();
    /**
     * Id of the single resource being played; while it is non-empty the prev/next buttons are
     * hidden and the channel label shows a fixed text.
     */
    String mRid = null;
    /**
     * Last search results, kept with searchKeyword and searchFirstPos so the search screen can
     * reopen in its previous state.
     */
    ArrayList<SingleAudioData> searchResult = new ArrayList<>();
    private AudioPresenter mPresenter;
    private SeekBar mSeekBar;
    private UiMessageHandler mHandler;
    private Animation mScaleAnimation;
    private TextView mCurrentTimeTv;
    private TextView mTotalTimeTv;
    private View progressBar;
    private ImageButton mPlayButton;
    private ImageButton mNextButton;
    private ImageButton mPrevButton;
    private ImageView mLoveThisSong;
    private TextView mNavMenu;
    private TextView mShowListTip;
    private TextView mTitle;
    private TextView mTitleNext;
    private TextView mArtist;
    private TextView mArtistNext;
    private RoundedImageView mCdCover;
    private RoundedImageView mCdCoverCenter;
    private RoundedImageView mCdCoverNext;
    private RoundedImageView mCdCoverNextCenter;
    private View bottomContainer;
    private View topContainer;
    private View progressContainer;
    private View mContainer;
    private View mTitleContainer;
    private View mAudioCoverContainer;
    private View mCdCoverContainer;
    private View mCdCoverNextContainer;
    private TextView mChannelName;
    private ImageView showMoreLyricsIv;
    private TextView childrenUnlockTv;
    private TextSwitcher mCountDownSwitcher;
    private FrameLayout mLrcMaskTop;
    private FrameLayout mLrcMaskBottom;
    private LrcView mLrcView;
    private IChannelActionListener mListener;
    private Dialog dialog;
    private Dialog mDialog;
    private String mChannel;
    private String mChannelTitle;
    private int currentColor;
    /**
     * Seconds left in the unlock countdown; set to UNLOCK_COUNTER on touch-down and lowered by
     * CountDownRunnable.
     */
    private int currentCounter;
    private Activity mActivity;
    private boolean mHasModel;
    private boolean mIsLoop;
    private boolean mIsCourseFinished;
    private int mDuration;
    private ObjectAnimator coverRotateAnimation;
    private ObjectAnimator coverNextRotateAnimation;
    private AnimatorSet mCoverAnimSet;
    /**
     * Slide direction for the next carousel animation: true moves views left (next track), false
     * moves them right (previous track).
     */
    private AtomicBoolean mForward = new AtomicBoolean(true);
    private CountDownRunnable countDownRunnable;
    /**
     * Time of the last onResume; onPause subtracts it to report how long the screen was visible.
     */
    private long m_start_time = -1;
    private long m_end_time   = -1;
    /**
     * Lyric display mode from the presenter: 0 hides lyrics, 1 always shows them, 2 shows them
     * only in full-screen lyric view.
     */
    private int currentLrcMode;
    /**
     * Whether full-screen lyrics are on; the lyric button flips it and updateMoreLyricBtn sets it
     * back to false.
     */
    private boolean isLyricsShowMore = false;
    private boolean isChildrenLock = false;
    private boolean hasClickListTip;
    /**
     * Set when the watcher reports a non-Wi-Fi connection and cleared once Wi-Fi returns after a
     * period with no network.
     */
    private boolean isNoneWifiState = false; // 非wifi状态
    private SubCourseTicket mTaskTicket;
    private boolean mFromRoadMap;
    private ImageView mShareThisSong;
    private boolean mHardwareAccelerated;
    private ImageView loopBtn;
    private TextView loopTipsTv;
    private ImageView downloadThisSongBtn;
    private TextView downloadTipsTv;
    private TextView shareTipsTv;
    private ImageView childrenLockIv;
    private TextView childrenTipsTv;
    /**
     * Download status from the presenter; 3 shows the done icon and text in the tools dialog, 0
     * shows the download icon.
     */
    private int currentDownloadStatus;
    // 更多工具弹窗
    private Dialog mMoreToolsDlg;
    // 时间限制控制
    private ImageView mAudioTimeCtrlIcon;
    /**
     * Views of the tools dialog; they are null until showMoreToolsDlg runs, so
     * updateAudioLimitTime checks them before use.
     */
    private TextView mAudioTimeLeftText;
    private TextView mAudioTimeCtrlText;
    private SwitchButton mAudioTimeCtrlSwitch;
    private ViewGroup mMoreToolsBottomLeftContainer, mMoreToolsBottomCenterContainer, mMoreToolsBottomRightContainer;
    private ImageView mMoreToolsBottomRightMark, mMoreToolsBottomCenterMark, mMoreToolsBottomLeftMark;
    private TextView mMoreToolsBottomLeftText, mMoreToolsBottomCenterText, mMoreToolsBottomRightText;
    private ImageButton mBtnChannel;
    /**
     * Whether single-track loop is on; the presenter sets it through updateLoopBtn, and the tools
     * dialog and indicator row read it.
     */
    private boolean singleLoop = false;
    private BaseNoticeDialog mNetworkChangefragment;
    private BaseNoticeDialog mLaunchOfflineModeFragment;
    /**
     * True while the user drags the seek bar; setProgress skips updates meanwhile so the thumb is
     * not pulled back.
     */
    boolean mDragging;
    private BaseNoticeDialog mDownloadNetworkNotifyDlg;
    /**
     * Practice-lesson mode from the intent; it hides the channel menu, tools and favourite button
     * and turns on lesson reports.
     */
    boolean isFromPractise; // 关卡模式
    /**
     * Kept between search round trips and returned to the presenter through getSearchKeyWord and
     * getSearchFirstPos.
     */
    String searchKeyword;
    int searchFirstPos;

    /**
     * Copy of the latest channel list, filled by updateAudioChannelData and read by the channel
     * list screen through getAudioChannelData.
     */
    private ArrayList<AudioChannelTemplate.DataPart> mAudioChannelData;
    private NetworkStateWatcher mNetworkStateWatcher;
    private Runnable mGetTimeLimitInfo;
    /**
     * Whether any network was up at the last watcher callback; onWifiConnection checks it to tell
     * a reconnect from a network change.
     */
    private boolean mLastHasNetWork;
    /**
     * Mirrors the play button icon: true while the play icon shows (playback paused), so the next
     * tap on play resumes the time-limit timer.
     */
    private boolean isPaused;
    public AudioFragment() {/*do nothing*/}

    /**
     * Returns the instance already registered under FRAGMENT_TAG, or a new, not yet added instance
     * when none is found; the caller must add a new one.
     */
    public static AudioFragment findOrCreateFragment(FragmentManager fm) {
        AudioFragment instance = (AudioFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (instance == null) {
            instance = new AudioFragment();
        }
        return instance;
    }

    /**
     * Sends one analytics event each time the channel list is opened from the nav menu.
     */
    public void reportStationListViewAmplitude() {
        AmplitudeTracker.getInstance().logEvent("Station List View");
    }

    /**
     * Fills and shows the shared audio/video share popup for data, using its cover image, id and a
     * share text built from the baby nickname and the song title.
     */
    private void showPop(SingleAudioData data) {
        try {
            AudioVideoShareFragment fragment = AudioVideoShareFragment.findOrCreateFragment(getFragmentManager());
            SingleAudioData.AudioMetaPart audioMetaPart = data.meta;
            // data.meta must be non-null here; audioMetaPart and data.meta are the same object.
            String shareText = "我和" + UserManager.getInstance().getBabyNickname() + "在「小鹿学堂」听了「" + data.meta.ttl + "」歌曲!";
            fragment.setEventName("Listen View");
            fragment.setData(audioMetaPart.img, shareText , "赶快和宝贝一起来学吧", data._id, 1, "", "", false, 0, "0", null, R.drawable.round_corner_drak_pink_bg, getString(R.string.collect_success), getResources().getString(R.string.audio_pop_sharetext), 0.73f);
            fragment.setSource("listen");
            fragment.setTopIconRes(R.drawable.img_pop_favormusic);
            fragment.setShareText(getResources().getString(R.string.audio_pop_sharetext));
            fragment.show(getFragmentManager());
        } catch (IllegalStateException e) {
            // IllegalStateException is logged and reported, not rethrown, so failing to show the
            // popup leaves the player running.
            JlglLog.logErrorWithThrowable(TAG, "", e);
            CrashReporter.logException(e);
        }
    }





    public AudioPresenter getPresenter() {
        return mPresenter;
    }

    /**
     * wifi网络变更时回调
     */
    @Override
    public void onWifiConnection() {
        // Channel and favourite lists are refetched on every Wi-Fi callback, even when the network
        // was already up.
        requestChannel();
        // Playback is restarted only on a real reconnect (no network before); a plain switch from
        // mobile data to Wi-Fi keeps the current track.
        if (!mLastHasNetWork) {
            isNoneWifiState = false;
            mLastHasNetWork = true;
            // In offline play mode local files are already playing, so no new channel selection is
            // needed.
            if (!getPresenter().isCurPLayModeOffline()){
                getPresenter().doChannelSelectAction(null, 0, false, true);
            }
        }
    }

    /**
     * Refetches channel data and reselects the current channel from position 0, restarting
     * playback for the new connection.
     */
    private void requestChannelWhileGainNetworkConnection() {
        requestChannel();
        getPresenter().doChannelSelectAction(null, 0, false);
    }

    /**
     * Two calls that always go together: the channel list and the favourite list.
     */
    private void requestChannel() {
        getPresenter().requestAudioChannel();
        getPresenter().requestAudioFav();
    }

    @Override
    public void onNoneWifiConnection() {
        // Unlike onWifiConnection, every non-Wi-Fi callback restarts the channel selection,
        // whatever the earlier network state was.
        isNoneWifiState = true;
        mLastHasNetWork = true;
        requestChannelWhileGainNetworkConnection();
    }

    @Override
    public void onConnectionLost() {
        // Only records the loss and shows a toast; playback is left to the presenter.
        mLastHasNetWork = false;
        SystemMsgService.showMessageResId(R.string.no_wifi_connection);
    }

    /**
     * 下载按钮的点击事件
     */
    private void checkNetworkWhileClickDownload() {
        // Uses getActivity and getFragmentManager below, so it returns early when the fragment is
        // detached.
        if (!isAdded()) {
            return;
        }
        // The process-wide flag stays true after the user once allows downloads over mobile data,
        // so later downloads skip the prompt.
        if (!MyApplication.AudioResNoneWifiDownloadEnable) {
            // 2: mobile network
            if (NetworkUtil.getNetworkType(getActivity()) == 2) {
                // The dialog instance comes from a getInstance lookup and its listener is set
                // after showDialog; clicks only arrive once the user taps.
                mDownloadNetworkNotifyDlg = DownloadNetworkDialog.getInstance(getFragmentManager());
                mDownloadNetworkNotifyDlg.showDialog(getFragmentManager());
                mDownloadNetworkNotifyDlg.setButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel turns off mobile downloads and closes the dialog; play turns them
                        // on for the rest of the process and starts this track's download.
                        switch (v.getId()) {
                            case R.id.cancel_btn:
                                MyApplication.AudioResNoneWifiDownloadEnable = false;
                                if (mDownloadNetworkNotifyDlg != null && mDownloadNetworkNotifyDlg.isAdded()) {
                                    mDownloadNetworkNotifyDlg.dismissAllowingStateLoss();
                                }
                                break;
                            case R.id.play_btn:
                                MyApplication.AudioResNoneWifiDownloadEnable = true;
                                mPresenter.clickDownloadThisSong();
                                if (mDownloadNetworkNotifyDlg != null && mDownloadNetworkNotifyDlg.isAdded()) {
                                    mDownloadNetworkNotifyDlg.dismissAllowingStateLoss();
                                }
                                break;
                        }
                    }
                });
            } else {
                // Wi-Fi or any network type other than 2 downloads without asking.
                mPresenter.clickDownloadThisSong();
            }
        } else {
            mPresenter.clickDownloadThisSong();
        }
    }

    /**
     * Sends a lesson-exit report with the seconds counted by AudioPlayTimer, turned into a string,
     * plus the current lesson ticket.
     */
    public void sendCourseTaskExitReport() {
        SubLessonReporter reporter = new SubLessonReporter();
        long duration = AudioPlayTimer.getInstance().getDurationSeconds();
        reporter.reportCourseLessonExit(mTaskTicket, String.valueOf(duration), null,null);
    }


    /**
     * Read by the host activity so it can block back navigation while the child lock is on.
     */
    public boolean isChildrenLock() {
        return isChildrenLock;
    }

    // 全屏播放歌词
    private void toggleLyricFullScreen(boolean isFullScreen) {
        // Lyric visibility combines currentLrcMode with the full-screen flag; any other mode value
        // leaves visibility as it is.
        switch (currentLrcMode) {
            case 0: {
                mLrcView.setVisibility(View.GONE);
                break;
            }
            case 1: {
                mLrcView.setVisibility(View.VISIBLE);
                break;
            }
            case 2: {
                mLrcView.setVisibility(isFullScreen ? View.VISIBLE : View.GONE);
                break;
            }
        }
        // Full-screen lyrics hide the title and cover areas so the lyric view can take their
        // space.
        mTitleContainer.setVisibility(isFullScreen ? View.GONE : View.VISIBLE);
        mAudioCoverContainer.setVisibility(isFullScreen ? View.GONE : View.VISIBLE);
        // If the view has no RelativeLayout params yet, fresh wrap-content params are made and
        // only the rules below are added.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLrcView.getLayoutParams();
        if (params == null) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        // addRule with BELOW replaces the earlier BELOW anchor, so switching modes moves the
        // lyrics between the top bar and the cover area.
        if (isFullScreen) {
            params.addRule(RelativeLayout.BELOW, R.id.top_bar);
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else {
            params.addRule(RelativeLayout.BELOW, R.id.audio_cover_container);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // Normal mode uses the fixed audio_lyric_height dimension; full screen stretches to
            // the parent height.
            params.height = getActivity().getResources().getDimensionPixelOffset(R.dimen.audio_lyric_height);
        }
        // refresh runs after the new params are set so the lyric view redraws at the new size.
        mLrcView.setLayoutParams(params);
        mLrcView.refresh();
    }

    private void onPlayNext() {
        // Channel "-1" is the downloaded list (see launchOfflineMode) and is allowed offline;
        // other channels need a network, so the buttons are enabled again and nothing happens.
        if (!checkNetworkAndChannelLogic()) {
            SystemMsgService.showMessage("网络不可用");
            enableButtons(true);
            return;
        }
        // Lyrics are cleared and the slide direction is set before the presenter call, because the
        // presenter calls back into updateCdCover, which reads mForward.
        mLrcView.reset();
        mForward.set(true);
        mPresenter.playNext();
    }

    private void onPlayPrev() {
        if (!checkNetworkAndChannelLogic()) {
            SystemMsgService.showMessage("网络不可用");
            enableButtons(true);
            return;
        }
        // Backward slide for the carousel; the presenter may answer with onAlreadySwitchToFirst
        // when there is no earlier track.
        mForward.set(false);
        mPresenter.playPrev();
    }

    /**
     * Asks before removing a song from favourites; confirming calls the presenter and sets the
     * empty-heart icon at once.
     */
    public void showUnFavDialog(final String songId) {
        final Dialog dialog = new Dialog(mActivity, R.style.FullScreenDialog);
        dialog.getWindow().getAttributes();
        dialog.setContentView(R.layout.un_fav_dialog);
        TextView alertText = (TextView) dialog.findViewById(R.id.alert_text);
        alertText.setText("是否取消红心该歌曲?");
        // Dialog width is 90% of the screen, e.g. 1080 px gives 972 px; height wraps content.
        int currWidth = DeviceUtil.getScreenWidth() * 9 / 10;
        dialog.getWindow().setLayout(currWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mPresenter.confirmUnFavThisSong(songId);
                mLoveThisSong.setImageResource(R.drawable.control_btn_unbookmark);
            }
        });
        // show can throw when the activity window is gone; the error is logged and the dialog
        // simply does not appear.
        try {
            dialog.show();
        } catch (Exception e) {
            JlglLog.logErrorWithThrowable(TAG, "error while show dialog.", e);
        }
    }

    /**
     * Returns whether play, next and prev may run: true for the offline channel "-1" in any case,
     * otherwise only when a network is available.
     */
    private boolean checkNetworkAndChannelLogic() {
        if (TextUtils.isEmpty(mChannel)) {
            return NetworkUtil.isNetworkAvailable();
        } else {
            if (mChannel.equalsIgnoreCase("-1")) {
                return true;
            } else {
                return NetworkUtil.isNetworkAvailable();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        JlglLog.logDebug(TAG, "requestCode, resultCode = %d, %d", requestCode, resultCode);
        // Handles the search screen's reply; any other request code goes to the base class, and
        // the icons are refreshed either way.
        switch (requestCode) {
            case SEARCH_AUDIO:
                // OK means the user picked a result: the search state is stored, the presenter
                // switches to pseudo-channel "0", and the picked rid plays as a search result.
                if (resultCode == Activity.RESULT_OK){
                    if (data == null) {
                        return;
                    }
                    String keyWord = data.getStringExtra("KEY_KEY_WORD");
                    int firstPos = data.getIntExtra("KEY_FIRST_POSITION", 0);
                    searchKeyword = keyWord;
                    searchFirstPos = firstPos;
                    searchResult = data.getParcelableArrayListExtra("KEY_SEARCH_DATA");
                    mRid = data.getStringExtra("KEY_SEARCH_RESULT");
                    // mRid now holds the search result, so changeVisibilityViaRid below hides
                    // prev/next and shows the fixed channel label.
                    mPresenter.setChannelId("0");
                    mPresenter.doChannelSelectAction(mRid, 0, true);
                    mForward.set(true);
                    mLrcView.reset();
                    if (isAdded()) {
                        toggleLyricFullScreen(false);
                    }
                    // Lets the host activity close any overlay it is showing over the player after
                    // a search pick.
                    if (isAdded()) {
                        ((AudioActivity) getActivity()).onBackPressed(true);
                    }
                }else if(resultCode == Activity.RESULT_CANCELED){
                    // On cancel only the search state is kept so the next search opens where the
                    // user left; playback is not touched.
                    if (data == null) {
                        return;
                    }
                    String keyWord = data.getStringExtra("KEY_KEY_WORD");
                    int firstPos = data.getIntExtra("KEY_FIRST_POSITION", 0);
                    searchKeyword = keyWord;
                    searchFirstPos = firstPos;
                    searchResult = data.getParcelableArrayListExtra("KEY_SEARCH_DATA");
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
        // Runs for every request code so the label, buttons and icons match the state after any
        // returned activity.
        changeVisibilityViaRid();
        mPresenter.updateFavIcon();
        mPresenter.updateDownloadIcon();
    }

    /**
     * Switches to another channel, clearing any single-resource rid so prev/next come back, then
     * asks the presenter to start at playWherePosition, or at rid when one is given.
     */
    public void changeChannel(String channelId, String rid, String channelTitle, int playWherePosition, boolean isFromSearchMusic) {
        // false shows the pause icon and clears isPaused, since selecting a channel starts
        // playback.
        updatePlayButton(false);
        mChannel = channelId;
        mChannelTitle = channelTitle;
        // The rid argument is passed only to doChannelSelectAction; mRid itself is cleared so the
        // screen acts as a channel player.
        mRid = null;
        mPresenter.setRid(mRid);
        mPresenter.setChannelId(mChannel);
        mPresenter.doChannelSelectAction(rid, playWherePosition, isFromSearchMusic);
        mForward.set(true);
        mLrcView.reset();
        if (isAdded()) {
            toggleLyricFullScreen(false);
        }
        changeVisibilityViaRid();
        mPresenter.updateFavIcon();
        mPresenter.updateDownloadIcon();
    }

    @Override
    public void gotoChannelSelect(String bgColor) {
        // Nothing happens while detached; otherwise the host listener gets the current channel id,
        // its displayed title and bgColor in a Bundle.
        if(getActivity() != null) {
            Bundle data = new Bundle();
            data.putString("channel", mChannel);
            data.putString("title", mChannelName.getText().toString());
            data.putString("bg_color",bgColor);
            if (mListener != null) {
                mListener.showChannel(data);
            }
        }
    }

    /**
     * Opens search seeded with the stored keyword, position and results rather than the keyWord
     * argument, so the screen returns to the previous search.
     */
    @Override
    public void onSearchAction(String keyWord) {
        if (isAdded()) {
            // The reply comes back in onActivityResult under SEARCH_AUDIO.
            startActivityForResult(SearchActivity.makeAudioSearchIntent(getActivity(),new SearchModel(searchKeyword,searchFirstPos,searchResult)), SEARCH_AUDIO);
            mActivity.overridePendingTransition(R.anim.right_slide_in,
                            R.anim.left_slide_out);
        }
    }


    /**
     * Called by the host on back; while the child lock is on playback keeps going, otherwise
     * progress and exit reports are sent and play stops.
     */
    public void onBackPressed() {
        // The lock check runs first, so a locked player is never stopped from here.
        if (!isChildrenLock) {
            if (isAdded()) {
                mPresenter.sendProgressTrackerReport();
                mPresenter.stopPlay();
                mPresenter.sendPlayerExit();
            }
        }
        // The listening time limit is always switched off when leaving, locked or not.
        AudioTimeControl.getInstance().setTimeControlOn(false);
    }

    /**
     * Lesson exit is reported only in practice mode and while attached.
     */
    public void reportSubLessonExit() {
        if (!isFromPractise || !isAdded()) {return ;}
        sendCourseTaskExitReport();
    }

    /**
     * Sets both cover images back to 0 degrees before a track change so the next spin starts from
     * upright.
     */
    private void resetCoverImageRotation() {
        if (mCdCover != null) {mCdCover.setRotation(0);}
        if (mCdCoverNext != null) {mCdCoverNext.setRotation(0);}
    }

    /**
     * Keeps the activity for dialogs and transitions made before getActivity is safe to call.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // The host activity must implement IChannelActionListener, or this cast throws
        // ClassCastException.
        mListener = (IChannelActionListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        JlglLog.logError(TAG, "AudioFragment [onDetach]" + toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JlglLog.logError(TAG, "AudioFragment [onCreate]" + toString());
        CrashReporter.logMessage(Log.WARN, TAG, "[onCreate]");
    }

    /**
     * Holds the power lock while visible and starts the visit timer that onPause reads.
     */
    @Override
    public void onResume() {
        super.onResume();
        JlglLog.logError(TAG, "AudioFragment [onResume]");
        ImageLoader.getInstance().resume();
        mPresenter.acquirePowerLock();
        // Start of the visit; onPause subtracts it to get the time on screen.
        m_start_time = System.currentTimeMillis();
        if(mChannelName != null) {
            mChannelName.setEnabled(true);
        }
        // A single-resource view shows a fixed label, a channel view shows its title.
        mChannelName.setText(TextUtils.isEmpty(mRid) ? mChannelTitle : "电台");
        mPresenter.updateFavIcon();
        mPresenter.updateDownloadIcon();
    }

    /**
     * Releases the power lock taken in onResume and reports the visit length in ms, cast to int.
     */
    @Override
    public void onPause() {
        super.onPause();
        mPresenter.releasePowerLock();
        m_end_time = System.currentTimeMillis();
        // E.g. resumed at 1,000,000 and paused at 1,045,000 gives 45,000 ms.
        long diff = m_end_time - m_start_time;
        //statistics
        MobclickAgent.onEventValue(mActivity, "Listen View", null, (int) diff);
        // On API 27 and later, a player opened from the road map puts the activity back to
        // landscape when it leaves the foreground.
        if (mFromRoadMap && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }





    /**
     * Sets up the unlock countdown switcher: hidden at first, each digit is a white centered
     * TextView, and digits change with the system fade in and out.
     */
    private void initTextSwitcher(View rootView) {
        mCountDownSwitcher = (TextSwitcher) rootView.findViewById(R.id.unlock_count_down);
        mCountDownSwitcher.setVisibility(View.GONE);
        // makeView needs an attached activity for its Context; it returns null when detached.
        mCountDownSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                if (isAdded()) {
                    TextView textView = new TextView(getActivity());
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextColor(Color.WHITE);
                    textView.setTextSize(getActivity().getResources().getDimension(R.dimen.content_x_large_size));
                    return textView;
                }
                return null;
            }
        });
        // Animations are loaded only when attached; otherwise digits switch without fading.
        if (isAdded()) {
            Animation inAns = AnimationUtils.loadAnimation(getActivity(),
                    android.R.anim.fade_in);

            // load the animation
            Animation outAns = AnimationUtils.loadAnimation(getActivity(),
                    android.R.anim.fade_out);
            // set the animation type to TextSwitcher
            mCountDownSwitcher.setInAnimation(inAns);
            mCountDownSwitcher.setOutAnimation(outAns);
        }
    }

    /**
     * Looks up the mobile-network and offline-mode dialogs once and sets their button listeners;
     * show3GNetStateDialog and showChangeToOfflineDialog show them later.
     */
    private void initDialogs() {

        // Mobile-network play prompt: cancel leaves the player, play allows mobile data for the
        // rest of the process.
        mNetworkChangefragment = AudioVideoNetworkDialog.getInstance(getFragmentManager());
        mNetworkChangefragment.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    switch (v.getId()) {
                        case R.id.cancel_btn:
                            // Turning mobile play off and going back means the player closes
                            // rather than sitting paused.
                            MyApplication.AudioPlayNoneWifiEnable = false;
                            if (mNetworkChangefragment != null && mNetworkChangefragment.isAdded()) {
                                mNetworkChangefragment.dismissAllowingStateLoss();
                            }
                            // getActivity is null once detached, so the back call is guarded.
                            if(isAdded()) {
                                ((Activity) (getActivity())).onBackPressed();
                            }
                            break;
                        case R.id.play_btn:
                            // Setting the flag before perform3GContinue lets the presenter see
                            // that mobile play is now allowed.
                            MyApplication.AudioPlayNoneWifiEnable = true;
                            if (mNetworkChangefragment != null && mNetworkChangefragment.isAdded()) {
                                mNetworkChangefragment.dismissAllowingStateLoss();
                            }
                            // Exceptions from the presenter are reported, not rethrown, so a
                            // failed resume cannot crash the click handler.
                            try {
                                mPresenter.perform3GContinue();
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

        // Offline-mode prompt: play switches to the downloaded list, cancel stays online and may
        // lead to the mobile-network prompt.
        mLaunchOfflineModeFragment = OfflineNoticeDialog.getInstance(getFragmentManager());
        mLaunchOfflineModeFragment.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.cancel_btn:
                        // Remembered for the whole process; showChangeToOfflineDialog does nothing
                        // while it is true.
                        MyApplication.AudioPlayChangeToOfflineCancelled = true;
                        if (mLaunchOfflineModeFragment != null && mLaunchOfflineModeFragment.isAdded()) {
                            mLaunchOfflineModeFragment.dismissAllowingStateLoss();
                        }
                        // After declining offline mode on mobile data, the mobile prompt shows
                        // only if mobile play is not yet allowed and its notice preference
                        // (default true) is on.
                        int networkType = NetworkUtil.getNetworkType(getActivity());

                        // Read through the multi-process preferences so a value written by another
                        // process is seen.
                        boolean noneWifiEnable = MultiProcessPrefsUtils.Companion.getInstance().getBoolean("NONE_WIFI_NOTIFY_ENABLE", true);
                        if (networkType == NetworkUtil.NETWORK_MOBILE && !MyApplication.AudioPlayNoneWifiEnable && noneWifiEnable) {
                            show3GNetStateDialog();
                        }
                        break;
                    case R.id.play_btn:
                        // Accepting clears the cancel flag so the offline prompt can show again
                        // later.
                        MyApplication.AudioPlayChangeToOfflineCancelled = false;
                        if (mLaunchOfflineModeFragment != null && mLaunchOfflineModeFragment.isAdded()) {
                            mLaunchOfflineModeFragment.dismissAllowingStateLoss();
                        }
                        // The presenter starts offline mode; the launchOfflineMode callback here
                        // switches to channel "-1".
                        mPresenter.launchOfflineMode();
                        break;
                }
            }
        });
    }

    /**
     * Subscribes to login events on the event bus; the subscription goes into the base class's
     * subscription list, and errors are only logged.
     */
    private void addEventObserver() {
        getSubscriptions().add(EventBus.getInstance().toObservable(LoginEvent.class).
                subscribe(new Action1<LoginEvent>() {
                    @Override
                    public void call(LoginEvent loginEvent) {
                        onLoginEvent(loginEvent);
                    }

                    public void onLoginEvent(LoginEvent event) {
                        JlglLog.logInfo(TAG, "login received, LoginEvent = %s", event);
                        // Code 4097 refreshes favourites or asks for a baby profile, 4103
                        // refreshes favourites; other codes are ignored.
                        switch (event.code) {
                            case 4097:
                                onLoginSucceed();
                                break;
                            case 4103:
                                onChildGained();
                                break;
                            default:
                                break;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onLoginEventError(throwable);
                    }

                    public void onLoginEventError(Throwable e) {
                        JlglLog.logWarnWithThrowable(TAG, "error", e);
                    }
                }));
    }

    /**
     * Starts the network watcher with this fragment as listener, so the onWifiConnection,
     * onNoneWifiConnection and onConnectionLost callbacks begin here.
     */
    protected void registerWatcher() {
        // 注册网络监听
        mNetworkStateWatcher = new NetworkStateWatcher(getActivity());
        mNetworkStateWatcher.setNetworkListener(this);
        mNetworkStateWatcher.startWatch();
    }

    /**
     * Builds the presenter and handler first because the later steps use them, then reads the
     * intent, pushes rid and channel into the presenter, and only then inflates and binds the
     * layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        JlglLog.logError(TAG, "AudioFragment [onCreateView]");
        // A new presenter is made on every view creation; saved state is restored into it below.
        mPresenter = new AudioPresenter(getActivity(), this);
        // Created on the main thread, so messages sent from any thread are handled on the UI
        // thread.
        mHandler = new UiMessageHandler(this);

        // Starting network state; the watcher callbacks compare against it to spot reconnects.
        mLastHasNetWork = NetworkUtil.isNetworkAvailable();
        registerWatcher();
        initDialogs();
        addEventObserver();

        // Restored before the intent is read, so presenter state from a recreation is in place
        // before setRid and setChannelId.
        if (savedInstanceState != null) {
            mPresenter.onRestoreInstanceState(savedInstanceState);
        }

        // Uses mActivity from onAttach; the intent's extras choose the channel, the single
        // resource and the mode flags.
        Intent data = mActivity.getIntent();
        boolean isCommercial = false;
        if (data != null) {
            mRid = data.getStringExtra("rid");
            mChannel = data.getStringExtra("channel");
            // With no channel extra the player falls back to channel "18".
            if (TextUtils.isEmpty(mChannel)) {
                mChannel = "18";
            }
            isCommercial = data.getBooleanExtra("extra", false);
            JlglLog.logVerbose(TAG, "[intent] mRid = %s, mChannel = %s", mRid, mChannel);
            mChannelTitle = data.getStringExtra("channel_nm");
            // With no channel name the fixed default title is used.
            mChannelTitle = TextUtils.isEmpty(mChannelTitle) ? "The Kibommers" : mChannelTitle;
            isFromPractise = data.getBooleanExtra("from_practise", false);
            mHasModel = data.getBooleanExtra("has_model", false);
            mIsLoop = data.getBooleanExtra("is_loop", false);
            mFromRoadMap = data.getBooleanExtra("roadmap_listen", false);
            // Non-practice sessions count as finished from the start; practice sessions become
            // finished only after a successful report.
            mIsCourseFinished = !isFromPractise;
            mTaskTicket = (SubCourseTicket) data.getParcelableExtra("PARAM_COURSE_TICKET");
            // A lesson ticket overrides any rid extra with its resource id.
            if (mTaskTicket != null) {
                mRid = mTaskTicket.getResourceId();
            }
            mHardwareAccelerated = data.getBooleanExtra("hardwareAccelerated", false);
        }

        // The listen-view event with the channel id is logged for regular sessions only.
        if (!isFromPractise) {
            Map<String, Object> properties = new HashMap<>();
            properties.put("Channel", mChannel);
            AmplitudeTracker.getInstance().logEventWithProperties("Listen View", properties);
        }

        // With no rid, not commercial and not from the road map, the player was opened straight,
        // so channel and title are taken from the PlaybackManager's current session when it has
        // one.
        if (TextUtils.isEmpty(mRid) && !isCommercial && !isFromRoadMap()) {
            // 如果为空,表明是直接打开电台页面,需要做状态恢复
            String chnId = PlaybackManager.getInstance().getChannelId();
            // An empty saved channel keeps the intent or default values; a saved name replaces the
            // title only when non-empty.
            if (!TextUtils.isEmpty(chnId)) {
                JlglLog.logVerbose(TAG, " mChannel = %s, chnId = %s", mChannel, chnId);
                mChannel = TextUtils.isEmpty(chnId) ? mChannel : chnId;
                String chnName = PlaybackManager.getInstance().getChannelName();
                JlglLog.logVerbose(TAG, " chnName = %s, mChannelTitle = %s", chnName, mChannelTitle);
                mChannelTitle = TextUtils.isEmpty(chnName) ? mChannelTitle : chnName;
            }
        }
        // rid and channel must reach the presenter before it registers the playback service and
        // checks offline status.
        mPresenter.setRid(mRid);
        mPresenter.setChannelId(mChannel);
        mPresenter.registerMediaPlayService();
        mPresenter.changeOfflineStatus();
        // Inflated without a parent; the fragment framework attaches the returned view.
        View rootView = inflater.inflate(R.layout.audio_fragment_layout, null);
        initUI(rootView);
        initTextSwitcher(rootView);
        // Made once per view; the unlock touch handler posts and removes this same instance.
        countDownRunnable = new CountDownRunnable(AudioFragment.this);
        // Must run after initUI, because it tints the drawable on childrenUnlockTv.
        updateBackGround(null);
        // Made before any showMoreToolsDlg call, which posts it to refresh the time-limit text.
        mGetTimeLimitInfo = new LimitRefreshRunnable(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Two-stage heart animation: the view grows to 2x in 300 ms while the filled heart icon is
     * set, then the channel name pulses to 1.3x in 400 ms.
     */
    private void doLoveScaleAnimation(View itemView) {
        // Scaling is about the view center (0.5 relative to itself); without fill-after the view
        // goes back to normal size.
        mScaleAnimation = new ScaleAnimation(1, 2, 1, 2, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mScaleAnimation.setDuration(300);
        mScaleAnimation.setRepeatCount(0);
        mScaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        mScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mLoveThisSong.setImageResource(R.drawable.control_btn_bookmarked);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // mScaleAnimation is swapped for the second stage, and that stage runs on the
                // channel name, not on itemView.
                mScaleAnimation = new ScaleAnimation(1, 1.3f, 1, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                mScaleAnimation.setDuration(400);
                mScaleAnimation.setRepeatCount(0);
                mScaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                mChannelName.startAnimation(mScaleAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        itemView.startAnimation(mScaleAnimation);
    }

    /**
     * rid查询是否时隐藏的
     */
    private void changeVisibilityViaRid() {
        // An empty rid means channel play: the title shows and prev/next are visible; with a rid
        // they are INVISIBLE, so the layout keeps their space.
        mChannelName.setText(TextUtils.isEmpty(mRid) ? mChannelTitle : "电台");
        mPrevButton.setVisibility(TextUtils.isEmpty(mRid) ? View.VISIBLE : View.INVISIBLE);
        mNextButton.setVisibility(TextUtils.isEmpty(mRid) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Posted LONG_CLICK_TIME after touch-down on the unlock label and removed on touch-up or
     * cancel, so only a full hold toggles the lock.
     */
    Runnable run = new Runnable() {
        @Override
        public void run() {
            toggleChildrenLock();
        }
    };

    /**
     * Flips the child lock and shows or hides every control that could change playback; the unlock
     * label is visible only while locked.
     */
    private void toggleChildrenLock() {
        // Both the tools dialog and the long-press runnable go through here, so the lock state is
        // always the inverse of the last call.
        isChildrenLock = !isChildrenLock;
        JlglLog.logVerbose(TAG, "[toggleChildrenLock] isChildrenLock = %b", isChildrenLock);
        bottomContainer.setVisibility(isChildrenLock ? View.INVISIBLE : View.VISIBLE);
        topContainer.setVisibility(isChildrenLock ? View.INVISIBLE : View.VISIBLE);
        mSeekBar.setVisibility(isChildrenLock ? View.INVISIBLE : View.VISIBLE);
        mCurrentTimeTv.setVisibility(isChildrenLock ? View.INVISIBLE : View.VISIBLE);
        mTotalTimeTv.setVisibility(isChildrenLock ? View.INVISIBLE : View.VISIBLE);
        // The lyric button stays hidden in mode 0 whatever the lock state; modes 1 and 2 follow
        // the lock.
        switch (currentLrcMode) {
            case 0: {
                showMoreLyricsIv.setVisibility(View.INVISIBLE);
                break;
            }
            case 1:
            case 2: {
                showMoreLyricsIv.setVisibility(isChildrenLock ? View.INVISIBLE : View.VISIBLE);
                break;
            }
            default:
                break;
        }
        childrenLockIv.setVisibility(isChildrenLock ? View.INVISIBLE : View.VISIBLE);
        childrenUnlockTv.setVisibility(isChildrenLock ? View.VISIBLE : View.INVISIBLE);
        // The list tip comes back on unlock only if the user has never tapped it.
        mShowListTip.setVisibility((!isChildrenLock && !hasClickListTip) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Binds every player view, sets click handlers, and places the next-track views one screen
     * width to the right for the carousel.
     */
    private void initUI(View rootView) {

        mMoreToolsBottomLeftContainer = (ViewGroup) rootView.findViewById(R.id.more_tools_bottom_left_container);
        mMoreToolsBottomCenterContainer = (ViewGroup) rootView.findViewById(R.id.more_tools_bottom_center_container);
        mMoreToolsBottomRightContainer = (ViewGroup) rootView.findViewById(R.id.more_tools_bottom_right_container);
        mMoreToolsBottomRightMark = (ImageView) rootView.findViewById(R.id.more_tools_bottom_right);
        mMoreToolsBottomCenterMark = (ImageView) rootView.findViewById(R.id.more_tools_bottom_center);
        mMoreToolsBottomLeftMark = (ImageView) rootView.findViewById(R.id.more_tools_bottom_left);
        mMoreToolsBottomLeftText = (TextView) rootView.findViewById(R.id.more_tools_bottom_left_text);
        mMoreToolsBottomCenterText = (TextView) rootView.findViewById(R.id.more_tools_bottom_center_text);
        mMoreToolsBottomRightText = (TextView) rootView.findViewById(R.id.more_tools_bottom_right_text);

        bottomContainer = rootView.findViewById(R.id.bottom_container);
        topContainer = rootView.findViewById(R.id.top_bar);
        progressContainer = rootView.findViewById(R.id.progress_container);
        mSeekBar = (SeekBar) rootView.findViewById(R.id.media_controller_seek_bar);
        // Progress is measured on a 0..1000 scale, not in time units; setProgress and the seek
        // callbacks convert with mDuration.
        mSeekBar.setMax(1000);
        mSeekBar.setProgress(0);
        mSeekBar.setOnSeekBarChangeListener(this);
        mCurrentTimeTv = (TextView) rootView.findViewById(R.id.current_time_tv);
        mTotalTimeTv = (TextView) rootView.findViewById(R.id.total_time_tv);

        mPlayButton = (ImageButton) rootView.findViewById(R.id.audio_play_btn);
        mPlayButton.setOnClickListener(mOnClickListener);

        mNextButton = (ImageButton) rootView.findViewById(R.id.audio_next_btn);
        mNextButton.setOnClickListener(mOnClickListener);

        mPrevButton = (ImageButton) rootView.findViewById(R.id.audio_pre_btn);
        mPrevButton.setOnClickListener(mOnClickListener);

        mLoveThisSong = (ImageView) rootView.findViewById(R.id.love_this_song);
        mLoveThisSong.setOnClickListener(mOnClickListener);

        mNavMenu = (TextView) rootView.findViewById(R.id.nav_menu);
        mNavMenu.setOnClickListener(mOnClickListener);

        // Loading spinner; UiMessageHandler shows and hides it by message.
        progressBar = rootView.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);





        moreToolsBtn = (ImageView) rootView.findViewById(R.id.more_tools);
        moreToolsBtn.setOnClickListener(mOnClickListener);

        // Unlock control shown only while locked; holding it for LONG_CLICK_TIME unlocks.
        childrenUnlockTv = (TextView) rootView.findViewById(R.id.children_unlock);
        // Returns true for every event so ACTION_UP and ACTION_CANCEL also arrive here and can
        // stop the pending unlock.
        childrenUnlockTv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Each press restarts the countdown at 3 and shows the unlock icon tinted
                        // with currentColor.
                        currentCounter = UNLOCK_COUNTER;
                        mCountDownSwitcher.setVisibility(View.VISIBLE);
                        mCountDownSwitcher.setText(currentCounter + "");
                        childrenUnlockTv.setText(R.string.unlocking_tips);
                        Drawable unlock = MyApplication.getContext().getResources().getDrawable(R.drawable.control_btn_unlock);
                        unlock.setColorFilter(currentColor, PorterDuff.Mode.SRC_ATOP);
                        unlock.setBounds(0, 0, unlock.getIntrinsicWidth(), unlock.getIntrinsicHeight());
                        childrenUnlockTv.setCompoundDrawables(unlock, null, null, null);

                        JlglLog.logVerbose(TAG, "[onTouch] ACTION_DOWN");
                        if (mHandler == null || run == null) {break;}
                        // Unlock fires at 3000 ms; the countdown ticks first at 1000 ms and
                        // reposts itself, showing 3, 2, 1 and hiding at 0.
                        if (run != null) {mHandler.postDelayed(run, LONG_CLICK_TIME);}
                        if (countDownRunnable != null) {mHandler.postDelayed(countDownRunnable, UNLOCK_TICK_TIME);}
                        break;
                    // Releasing early restores the lock label and icon and removes both pending
                    // runnables, so the lock stays on.
                    case MotionEvent.ACTION_UP:
                        // unlock failed
                        mCountDownSwitcher.setVisibility(View.GONE);
                        childrenUnlockTv.setText(R.string.locking_tips);
                        Drawable lock = MyApplication.getContext().getResources().getDrawable(R.drawable.control_btn_lock);
                        lock.setColorFilter(currentColor, PorterDuff.Mode.SRC_ATOP);
                        lock.setBounds(0, 0, lock.getIntrinsicWidth(), lock.getIntrinsicHeight());
                        childrenUnlockTv.setCompoundDrawables(lock, null, null, null);
                        JlglLog.logVerbose(TAG, "[onTouch] ACTION_UP");
                        if (mHandler != null) {
                            if (run != null) {mHandler.removeCallbacks(run);}
                            if (countDownRunnable != null) {mHandler.removeCallbacks(countDownRunnable);}
                        }
                        break;
                    // Same as touch-up: a cancelled gesture (e.g. taken by a parent view) must not
                    // unlock.
                    case MotionEvent.ACTION_CANCEL: {
                        mCountDownSwitcher.setVisibility(View.GONE);
                        childrenUnlockTv.setText(R.string.locking_tips);
                        Drawable unlock1 = MyApplication.getContext().getResources().getDrawable(R.drawable.control_btn_lock);
                        unlock1.setColorFilter(currentColor, PorterDuff.Mode.SRC_ATOP);
                        unlock1.setBounds(0, 0, unlock1.getIntrinsicWidth(), unlock1.getIntrinsicHeight());
                        childrenUnlockTv.setCompoundDrawables(unlock1, null, null, null);
                        JlglLog.logVerbose(TAG, "[onTouch] ACTION_CANCEL");
                        if (mHandler != null) {
                            if (run != null) {mHandler.removeCallbacks(run);}
                            if (countDownRunnable != null) {mHandler.removeCallbacks(countDownRunnable);}
                        }
                        break;
                    }
                }
                return true;
            }
        });

        mChannelName = (TextView) rootView.findViewById(R.id.channel_name);
        // mChannelName is bound just above, so the rid-based label and button state can be set
        // now.
        changeVisibilityViaRid();

        ImageButton backButton = (ImageButton) rootView.findViewById(R.id.audio_top_back_btn);
        // Practice mode swaps the back icon for a close icon; the click behaviour is the same.
        if (isFromPractise) {backButton.setBackgroundResource(R.drawable.nav_icon_close);}

        backButton.setOnClickListener(mOnClickListener);

        mLrcView = (LrcView) rootView.findViewById(R.id.lyric_view);
        mLrcView.setVisibility(View.GONE);
        mLrcMaskTop = (FrameLayout) rootView.findViewById(R.id.lyric_mask_top);
        mLrcMaskBottom = (FrameLayout) rootView.findViewById(R.id.lyric_mask_bottom);
        mLrcMaskTop.setVisibility(View.GONE);
        mLrcMaskBottom.setVisibility(View.GONE);
        // One-shot layout listener: once the lyric view is laid out, both masks get their gradient
        // in the default color, then the listener removes itself.
        mLrcView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                int h = mLrcView.getHeight();
                int w = mLrcView.getWidth();
                JlglLog.logDebug(TAG, "height, width = %d, %d ", h, w);
                updateLyricMaskColor(mLrcMaskTop, Color.parseColor(DEFAULT_BG_COLOR), false);
                updateLyricMaskColor(mLrcMaskBottom, Color.parseColor(DEFAULT_BG_COLOR), true);
                // removeOnGlobalLayoutListener exists from API 16; older devices use the older
                // spelling of the same call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mLrcView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mLrcView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        showMoreLyricsIv = (ImageView) rootView.findViewById(R.id.click_to_show_more_lyrics);
        showMoreLyricsIv.setOnClickListener(mOnClickListener);

        mContainer = rootView.findViewById(R.id.audio_mutable_background_container);
        mTitleContainer = rootView.findViewById(R.id.title_container);
        mAudioCoverContainer = rootView.findViewById(R.id.audio_cover_container);
        // When the hardwareAccelerated extra is set, the cover area is drawn in a software layer.
        if (mHardwareAccelerated) {
            mAudioCoverContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        mTitle = (TextView) rootView.findViewById(R.id.song_title);
        mTitleNext = (TextView) rootView.findViewById(R.id.song_title_next);
        // Parks the next title off-screen right: left = screenWidth, which gives rightMargin =
        // -screenWidth in updateViewPos.
        updateViewPos(mTitleNext, screenWidth, -screenWidth);

        mArtist = (TextView) rootView.findViewById(R.id.singer_name);
        mArtistNext = (TextView) rootView.findViewById(R.id.singer_name_next);
        updateViewPos(mArtistNext, screenWidth, -screenWidth);
        mCdCover = (RoundedImageView) rootView.findViewById(R.id.audio_cover_image);
        mCdCoverCenter = (RoundedImageView) rootView.findViewById(R.id.audio_cover_image_center);

        mCdCoverNext = (RoundedImageView) rootView.findViewById(R.id.audio_cover_image_next);
        mCdCoverNextCenter = (RoundedImageView) rootView.findViewById(R.id.audio_cover_image_next_center);

        mCdCoverContainer = rootView.findViewById(R.id.cover_container);
        mCdCoverNextContainer = rootView.findViewById(R.id.cover_next_container);
        // The next cover container starts off-screen right, like the next title and artist.
        updateViewPos(mCdCoverNextContainer, screenWidth, -screenWidth);

        // Practice mode hides channel, menu, tools and favourite controls; the INVISIBLE ones keep
        // their layout space.
        mChannelName.setVisibility(isFromPractise ? View.GONE : View.VISIBLE);
        mNavMenu.setVisibility(isFromPractise ? View.GONE : View.VISIBLE);
        moreToolsBtn.setVisibility(isFromPractise ? View.INVISIBLE : View.VISIBLE);
        mLoveThisSong.setVisibility(isFromPractise ? View.INVISIBLE : View.VISIBLE);
        mShowListTip = (TextView) rootView.findViewById(R.id.show_list_tip);
        mShowListTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setHasClickedListTip();
            }
        });
        // The list tip shows until tapped once; the flag is kept in preferences so it stays hidden
        // on later visits.
        if (!isFromPractise) {
            hasClickListTip = PreferenceHelper.getBoolean("AUDIO_LIST_TIPS_CLICK_FLAG", false);
            mShowListTip.setVisibility(hasClickListTip ? View.GONE : View.VISIBLE);
        } else {
            mShowListTip.setVisibility(View.GONE);
        }
    }

    /**
     * Marks the list tip as seen, at most once: the flag is stored asynchronously and the tip is
     * hidden.
     */
    private void setHasClickedListTip() {
        if (!hasClickListTip) {
            hasClickListTip = true;
            PreferenceHelper.putBooleanAsync("AUDIO_LIST_TIPS_CLICK_FLAG", true);
            mShowListTip.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Paints a mask with a linear gradient of currentColor; reverse flips the direction so the top
     * and bottom masks fade toward the lyrics.
     */
    private void updateLyricMaskColor(View mask, int currentColor, boolean reverse) {
        CompatibilityHelper.setBackground(mask, LayoutHelper.makeLinearGradient(currentColor, reverse));
    }

    /**
     * One click listener for the player buttons and the tools dialog views, switched on view id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.audio_play_btn:
                    // Play, like next and prev, is blocked without a network except on the offline
                    // channel.
                    if (!checkNetworkAndChannelLogic()) {
                        SystemMsgService.showMessage("网络不可用");
                        enableButtons(true);
                        return;
                    }

                    // Outside practice mode the time-limit timer follows playback: resume it when
                    // currently paused, pause it when playing.
                    if (!isFromPractise) {
                        if(isPaused) {
                            AudioTimeControl.getInstance().resumeTimer();
                        } else {
                            AudioTimeControl.getInstance().pauseTimer();
                        }
                    }

                    // onPlay is called on every tap; the presenter decides between pause and
                    // resume and answers through onPlayPause or onPlayResume.
                    mPresenter.onPlay();
                    break;
                // Full-screen lyrics are turned off before changing track so the cover carousel is
                // visible for the slide.
                case R.id.audio_next_btn:
                    if(isAdded()) {
                        toggleLyricFullScreen(false);
                    }
                    onPlayNext();
                    break;
                case R.id.audio_pre_btn:
                    if(isAdded()) {
                        toggleLyricFullScreen(false);
                    }
                    onPlayPrev();
                    break;






                // Opening the channel list hides the tip, logs the view, and disables the channel
                // name until onResume turns it back on.
                case R.id.nav_menu:
                    setHasClickedListTip();
                    reportStationListViewAmplitude();
                    mChannelName.setEnabled(false);
                    mPresenter.doChannelSelect();
                    break;
                case R.id.audio_top_back_btn:
                    mActivity.onBackPressed();
                    break;
                case R.id.love_this_song:
                    mPresenter.clickFavThisSong();
                    break;
                case R.id.more_tools:
                    showMoreToolsDlg();
                    break;
                // Flips full-screen lyrics and swaps the button icon between CD and lyric; the
                // presenter is told only when entering full screen.
                case R.id.click_to_show_more_lyrics:
                    if (isAdded()) {
                        isLyricsShowMore = !isLyricsShowMore;
                        showMoreLyricsIv.setImageResource(isLyricsShowMore ?
                                R.drawable.control_btn_cd: R.drawable.control_btn_lyric);
                        toggleLyricFullScreen(isLyricsShowMore);
                        if (isLyricsShowMore) {
                            mPresenter.toggleLyricFullScreen();
                        }
                    }
                    break;
                case R.id.loop_btn_tips:
                case R.id.loop_btn:
                    mPresenter.changeLoopStrategy();
                    break;

                // Download and its caption share a handler; the tools dialog closes after the
                // network check.
                case R.id.download_btn_tips:
                case R.id.offline_icon:
                    checkNetworkWhileClickDownload();
                    if(mMoreToolsDlg != null){mMoreToolsDlg.dismiss();}
                    break;
                case R.id.children_lock_btn_tips:
                // Locking logs to both analytics services, toggles the lock and closes the tools
                // dialog.
                case R.id.children_lock: {
                    Map<String, String> params = new HashMap<>();
                    params.put("Type", "Audio");
                    MobclickAgent.onEvent(MyApplication.getContext(), "Lock", params);
                    AmplitudeTracker.getInstance().logEvent("Listen Child Lock");
                    toggleChildrenLock();
                    if(mMoreToolsDlg != null){mMoreToolsDlg.dismiss();}
                }
                break;
                case R.id.share_btn_tips:
                case R.id.share_this_song:
                    mPresenter.doShareThisSong();
                    if(mMoreToolsDlg != null){mMoreToolsDlg.dismiss();}
                    break;
                case R.id.audio_limit_control_iv:
                case R.id.audio_limit_control_tv:
                case R.id.audio_limit_control_tips: {
                    // Reuses the wheel dialog if one is already in the fragment manager; otherwise
                    // builds one over the time labels.
                    WheelDialogFragment dlg = WheelDialogFragment.findFragment(getFragmentManager());
                    final AudioTimeControl ctrl = AudioTimeControl.getInstance();
                    // binarySearch needs minuteValues sorted ascending; if the current time is not
                    // in the array the result is negative and is passed to setSelectIndex as is.
                    int defaultPos = Arrays.binarySearch(AudioTimeControl.minuteValues, ctrl.getCtrlTime());
                    if (dlg == null) {
                        WheelDialogFragment.Builder builder = new WheelDialogFragment.Builder()
                                .setDataSource(Arrays.asList(AudioTimeControl.timeLabels))
                                .setGravity(Gravity.CENTER)
                                .setHasButtons(true)
                                .setSelectIndex(defaultPos)
                                .setTitle(getString(R.string.audio_limit_time_control_title))
                                .setShowTopTitles(true);
                        dlg = WheelDialogFragment.newInstance(getFragmentManager(), builder);
                    }

                    // The listener is set on every open, so a reused dialog reports to this
                    // fragment; picking a row sets that many minutes and turns the limit on.
                    dlg.setListener(new WheelDialogFragment.Listener() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onDismiss() {

                        }

                        @Override
                        public void onItemSelected(int position) {
                            // position indexes minuteValues, which lines up with the timeLabels
                            // shown in the wheel.
                            ctrl.setCtrlTime(AudioTimeControl.minuteValues[position]);
                            ctrl.setTimeControlOn(true);
                            updateMoreToolsBtn();
                        }
                    });
                    // The tools dialog is closed after the wheel is shown so the wheel is not
                    // behind it.
                    dlg.show(getFragmentManager());
                    if (mMoreToolsDlg != null) {
                        mMoreToolsDlg.dismiss();
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * isReset true shows the play icon and marks playback paused; false shows the pause icon.
     */
    private void updatePlayButton(boolean isReset) {
        JlglLog.logVerbose(TAG, "updatePlayButton... ");
        // isPaused is updated before the null check so the play-button logic stays right even
        // before the view exists.
        isPaused = isReset;
        if (mPlayButton == null) {return;}
        mPlayButton.setImageResource(isReset ? R.drawable.control_btn_play : R.drawable.control_btn_pause);
    }

    /**
     * Stops the network watcher, the cover spin and presenter registrations, then clears the image
     * loader's memory cache.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        JlglLog.logError(TAG, "AudioFragment [onDestroy]" + toString());
        // 取消监听
        if (mNetworkStateWatcher != null) {
            mNetworkStateWatcher.stopWatch();
        }
        stopCoverRotation();
        mPresenter.unRegisterService();
        mPresenter.unRegisterAll();
        ImageLoader.getInstance().clearMemoryCache();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        JlglLog.logError(TAG, "AudioFragment [onDestroyView]" + toString());
    }

    /**
     * Hides any visible lyric masks; onLyricLoadComplete shows them again with the current color.
     * colorResId does not affect the result.
     */
    private void changeBackGroundAnim(int colorResId) {
        if (mLrcMaskTop.getVisibility() == View.VISIBLE) {
            mLrcMaskTop.setVisibility(View.INVISIBLE);
        }
        if (mLrcMaskBottom.getVisibility() == View.VISIBLE) {
            mLrcMaskBottom.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Writes the new title and artist only into the off-screen copy, so the visible text stays
     * until the carousel slides it in.
     */
    private void updateNextTitleAndArtist(String title, String artist) {
        // change title and artist of the views that are off screen
        if (!isCurrentViewVisible(mTitle)) {
            mTitle.setText(title);
        }
        if (!isCurrentViewVisible(mTitleNext)) {
            mTitleNext.setText(title);
        }
        if (!isCurrentViewVisible(mArtist)) {
            mArtist.setText("by " + artist);
        }
        if (!isCurrentViewVisible(mArtistNext)) {
            mArtistNext.setText("by " + artist);
        }
    }

    /**
     * Loads nextUrl into whichever cover container is off-screen; the URL stored as the view's tag
     * avoids loading the same image twice.
     */
    private void preloadCDCover(String nextUrl) {
        if (!isCurrentViewVisible(mCdCoverNextContainer)) {
            if (mCdCoverNext.getTag() == null || !mCdCoverNext.getTag().equals(nextUrl)) {
                JlglLog.logDebug(TAG, "[updateNextCover] mCdCoverNext imgUrl = %s", nextUrl);
                // A fixed thumbnail query string is added to every cover URL before loading.
                ImageLoader.getInstance().displayImage(nextUrl + "?imageMogr2/thumbnail/300x", mCdCoverNext, ImageOptionsProvider.getInstance().getOptions());
                mCdCoverNext.setTag(nextUrl);
            }
        }
        if (!isCurrentViewVisible(mCdCoverContainer)) {
            if (mCdCover.getTag() == null || !mCdCover.getTag().equals(nextUrl)) {
                ImageLoader.getInstance().displayImage(nextUrl + "?imageMogr2/thumbnail/300x", mCdCover, ImageOptionsProvider.getInstance().getOptions());
                JlglLog.logDebug(TAG, "[updateCurrentCover] mCdCover nextImgUrl = %s", nextUrl);
                mCdCover.setTag(nextUrl);
            }
        }
    }

    /**
     * After the slide, the cover on screen must show url and the off-screen one nextUrl; each load
     * is skipped when the tag already matches.
     */
    private void updateCurrentCover(String url, String nextUrl) {
        if (isCurrentViewVisible(mCdCoverContainer)) {
            if ((mCdCover.getTag() == null) || !mCdCover.getTag().equals(url)) {
                JlglLog.logDebug(TAG, "[updateCurrentCover] mCdCover imgUrl = %s", url);
                ImageLoader.getInstance().displayImage(url + "?imageMogr2/thumbnail/300x", mCdCover, ImageOptionsProvider.getInstance().getOptions());
                mCdCover.setTag(url);
            }
        } else {
            if ((mCdCover.getTag() == null) || !mCdCover.getTag().equals(nextUrl)) {
                ImageLoader.getInstance().displayImage(nextUrl + "?imageMogr2/thumbnail/300x", mCdCover, ImageOptionsProvider.getInstance().getOptions());
                JlglLog.logDebug(TAG, "[updateCurrentCover] mCdCover nextImgUrl = %s", nextUrl);
                mCdCover.setTag(nextUrl);
            }
        }
    }

    /**
     * Same rule for the second cover: the on-screen container gets currentUrl, the off-screen one
     * gets nextUrl.
     */
    private void updateNextCover(String currentUrl, String nextUrl) {
        if (isCurrentViewVisible(mCdCoverNextContainer)) {
            if (mCdCoverNext.getTag() == null || !mCdCoverNext.getTag().equals(currentUrl)) {
                JlglLog.logDebug(TAG, "[updateNextCover] mCdCoverNext imgUrl = %s", currentUrl);
                ImageLoader.getInstance().displayImage(currentUrl + "?imageMogr2/thumbnail/300x", mCdCoverNext, ImageOptionsProvider.getInstance().getOptions());
                mCdCoverNext.setTag(currentUrl);
            }
        } else {
            if (mCdCoverNext.getTag() == null || !mCdCoverNext.getTag().equals(nextUrl)) {
                JlglLog.logDebug(TAG, "[updateNextCover] mCdCoverNext nextImgUrl = %s", nextUrl);
                ImageLoader.getInstance().displayImage(nextUrl + "?imageMogr2/thumbnail/300x", mCdCoverNext, ImageOptionsProvider.getInstance().getOptions());
                mCdCoverNext.setTag(nextUrl);
            }
        }
    }

    /**
     * A view counts as on screen unless its x is exactly at one of the parking spots, -screenWidth
     * or +screenWidth.
     */
    private boolean isCurrentViewVisible(View v) {
        // Exact float comparison works because updateViewPos places parked views on whole-pixel
        // values.
        return v.getX() != -screenWidth && v.getX() != screenWidth;
    }

    /**
     * Builds a title or artist slide of one screen width in the mForward direction; duration is
     * the start delay and the length is X_ANIMATION_DURATION.
     */
    private ObjectAnimator createTextXAnimation(final View view, Interpolator inter, long duration) {
        // mForward is read when the animator is built, so it must be set before updateCdCover
        // runs.
        ObjectAnimator ani = ObjectAnimator.ofFloat(view, "translationX", new float[]{0, mForward.get() ? -screenWidth : screenWidth});
        ani.setDuration(X_ANIMATION_DURATION);
        ani.setInterpolator(inter);
        ani.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // updateView runs in a post after the end so it sees the final translation and can
                // move a view that left the screen to the far side.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        updateView(view);
                    }
                });
                // Listeners are removed after one run; each animator is built for a single slide.
                animator.removeAllListeners();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                animator.removeAllListeners();
            }

            @Override
            public void onAnimationStart(Animator animator) {
                // updateView at start turns the current translation into layout position, so the
                // slide starts from translationX 0.
                updateView(view);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {/**/}
        });
        ani.setStartDelay(duration);
        return ani;
    }

    /**
     * Builds the cover container slide; same as createTextXAnimation plus debug logging.
     */
    private ObjectAnimator createXAnimation(final View view, Interpolator inter, long duration) {
        ObjectAnimator ani = ObjectAnimator.ofFloat(view, "translationX", new float[]{0, mForward.get() ? -screenWidth : screenWidth});
        ani.setDuration(X_ANIMATION_DURATION);
        ani.setInterpolator(inter);
        ani.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                JlglLog.logDebug(TAG, "createXAnimation [onAnimationEnd]");
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        updateView(view);
                    }
                });
                animator.removeAllListeners();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                JlglLog.logDebug(TAG, "createXAnimation [onAnimationCancel]");
                animator.removeAllListeners();
            }

            @Override
            public void onAnimationStart(Animator animator) {
                JlglLog.logDebug(TAG, "createXAnimation [onAnimationStart]");
                updateView(view);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {/**/}
        });
        ani.setStartDelay(duration);
        return ani;
    }

    /**
     * Turns a view's x into new left/right bounds: a view pushed fully off one side wraps to the
     * other side, anything else keeps its x.
     */
    private void updateView(View view) {
        if (view == null) {return;}
        float x = view.getX();
        int left;
        int right;
        // Forward, x <= -screenWidth: the view that left on the left is parked on the right, e.g.
        // screenWidth 1080 gives 1080..2160.
        if (mForward.get()) {
            if (x <= -screenWidth) {
                left = screenWidth;
                right = screenWidth * 2;
            } else {
                left = (int) view.getX();
                right = view.getWidth() + left;
            }
        } else if (x >= screenWidth) {
            left = -screenWidth;
            right = 0;
        } else {
            left = (int) view.getX();
            right = view.getWidth() + left;
        }
        JlglLog.logDebug(TAG, "[updateView] left = %d, right = %d", left, right);
        // Views still on screen keep their x; setting left/right through updateViewPos resets
        // their translation.
        updateViewPos(view, left, right);

    }

    /**
     * Moves a view to absolute left/right and mirrors that into its RelativeLayout margins so the
     * next layout pass keeps it there.
     */
    private void updateViewPos(View view, int left, int right) {
        view.setLeft(left);
        view.setRight(right);
        // setX after setLeft brings translationX back to 0, so the next slide animation can start
        // from 0.
        view.setX(left);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // rightMargin by position: left = screenWidth gives -screenWidth, left = 0 gives 0, left =
        // -screenWidth gives screenWidth, anything else gives right.
        int margin_left = left == screenWidth ? -screenWidth : right;
        margin_left = left == 0 ? 0 : margin_left;
        margin_left = left == -screenWidth ? screenWidth : margin_left;
        // The view's LayoutParams must be RelativeLayout params; any other type throws
        // ClassCastException here.
        params.leftMargin = left;
        params.rightMargin = margin_left;
        view.setLayoutParams(params);
    }

    /**
     * Slides all six carousel views one screen width together, then loads the right images into
     * both covers.
     */
    private void changeCoverImageAnimation(final String currentUrl, final String nextUrl) {
        JlglLog.logDebug(TAG, "[changeCoverImageAnimation]");
        // The spin is stopped first so rotation and translation do not run at once; onPlayResume
        // or onPlayPrepared restarts it.
        stopCoverRotation();
        // A second track change during a slide is dropped; its covers are not loaded until the
        // next call.
        if(mCoverAnimSet != null && mCoverAnimSet.isRunning()) { return; }
        OvershootInterpolator overshootInterpolator = new OvershootInterpolator(1.2f);
        // Covers overshoot a little (tension 1.2); titles and artists decelerate; all six start
        // together with no delay.
        ObjectAnimator cdCoverCurAni = createXAnimation(mCdCoverContainer, overshootInterpolator, 0);
        ObjectAnimator cdCoverNextAni = createXAnimation(mCdCoverNextContainer, overshootInterpolator, 0);

        DecelerateInterpolator deceleratedInter = new DecelerateInterpolator();
        ObjectAnimator titleCurAni = createTextXAnimation(mTitle, deceleratedInter,  0);
        ObjectAnimator titleNextAni = createTextXAnimation(mTitleNext, deceleratedInter,  0);

        ObjectAnimator artistCurAni = createTextXAnimation(mArtist, deceleratedInter, 0);
        ObjectAnimator artistNextAni = createTextXAnimation(mArtistNext, deceleratedInter, 0);

        mCoverAnimSet = new AnimatorSet();
        mCoverAnimSet.playTogether(cdCoverCurAni, cdCoverNextAni, artistCurAni, artistNextAni, titleCurAni, titleNextAni);
        mCoverAnimSet.start();
        // Preloading happens right after start, while the incoming container is still off-screen.
        preloadCDCover(currentUrl);

        // The end listener is added after start; AnimatorSet with these durations has not ended
        // yet, so the end callback still arrives.
        mCoverAnimSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                JlglLog.logDebug(TAG, "[onAnimationStart]");
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Once the slide ends, views have swapped sides, so the covers are checked again
                // against the current and next URLs.
                updateCurrentCover(currentUrl, nextUrl);
                updateNextCover(currentUrl, nextUrl);
                JlglLog.logDebug(TAG, "[onAnimationEnd]");
                mCoverAnimSet.removeAllListeners();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                JlglLog.logDebug(TAG, "[onAnimationCancel]");
                mCoverAnimSet.removeAllListeners();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {/**/}
        });
    }

    /**
     * Enables or disables play, next, prev, favourite and lyric buttons together; the early-return
     * paths here enable them again.
     */
    @Override
    public void enableButtons(boolean enabled) {
        mPlayButton.setEnabled(enabled);
        mNextButton.setEnabled(enabled);
        mPrevButton.setEnabled(enabled);
        mLoveThisSong.setEnabled(enabled);
        showMoreLyricsIv.setEnabled(enabled);
    }

    /**
     * Shown when favouriting needs a signed-in user; a toast explains and the sign-in screen
     * opens.
     */
    @Override
    public void showLoginPage() {
        if (isAdded()) {
            SystemMsgService.showMessageResId(R.string.fav_login_info);
            startActivity(SignInActivity.makeIntent(getActivity()));
        }
    }


    /**
     * Presenter callback after a loop mode change: stores the mode, updates the indicators and
     * closes the tools dialog.
     */
    @Override
    public void updateLoopBtn(boolean isSingleLoop) {
        singleLoop = isSingleLoop;
        updateMoreToolsBtn();
        if (mMoreToolsDlg != null) {mMoreToolsDlg.dismiss();}
    }

    /**
     * Fills the small indicator row from loop mode and the time-limit timer; the four combinations
     * use different slots.
     */
    private void updateMoreToolsBtn() {
        AudioTimeControl ctrl = AudioTimeControl.getInstance();
        // Uses isTimerRunning, not the stored on/off setting, so the minutes show only while the
        // timer actually runs.
        boolean isTimeControlOn = ctrl.isTimerRunning();
        // Loop and timer both on: left slot shows minutes, right shows the loop icon, center is
        // hidden.
        if(singleLoop) {
            if(isTimeControlOn) {
                mMoreToolsBottomCenterContainer.setVisibility(View.GONE);
                mMoreToolsBottomLeftContainer.setVisibility(View.VISIBLE);
                mMoreToolsBottomRightContainer.setVisibility(View.VISIBLE);
                mMoreToolsBottomRightText.setVisibility(View.GONE);
                mMoreToolsBottomLeftText.setVisibility(View.VISIBLE);
                mMoreToolsBottomRightMark.setImageResource(R.drawable.indicator_loop);
                mMoreToolsBottomLeftMark.setImageResource(R.drawable.icon_minute_1);
                mMoreToolsBottomLeftText.setText(String.valueOf(ctrl.getCtrlTime()));
            } else {
                // Loop only: the center slot shows the loop icon with no text.
                mMoreToolsBottomCenterContainer.setVisibility(View.VISIBLE);
                mMoreToolsBottomLeftContainer.setVisibility(View.GONE);
                mMoreToolsBottomRightContainer.setVisibility(View.GONE);
                mMoreToolsBottomCenterText.setVisibility(View.GONE);
                mMoreToolsBottomCenterMark.setImageResource(R.drawable.indicator_loop);
            }
        } else {
            // Timer only: the center slot shows the minutes icon and the limit in minutes.
            if(isTimeControlOn) {
                mMoreToolsBottomCenterContainer.setVisibility(View.VISIBLE);
                mMoreToolsBottomLeftContainer.setVisibility(View.GONE);
                mMoreToolsBottomRightContainer.setVisibility(View.GONE);
                mMoreToolsBottomCenterText.setVisibility(View.VISIBLE);
                mMoreToolsBottomCenterMark.setImageResource(R.drawable.icon_minute_1);
                mMoreToolsBottomCenterText.setText(String.valueOf(ctrl.getCtrlTime()));
            } else {
                // Neither: the whole row is hidden.
                mMoreToolsBottomCenterContainer.setVisibility(View.GONE);
                mMoreToolsBottomLeftContainer.setVisibility(View.GONE);
                mMoreToolsBottomRightContainer.setVisibility(View.GONE);
            }
        }
        // loopBtn exists only once the tools dialog has been shown.
        if (loopBtn != null) {
            loopBtn.setImageResource(singleLoop ? R.drawable.control_btn_loop_on : R.drawable.control_btn_loop_off);
        }
    }

    /**
     * Presenter callback when a downloaded song's download button is tapped again; it asks before
     * deleting.
     */
    @Override
    public void showDownloadDeleteDialog(final String songId) {
        showDeleteOfflineDialog(songId);
    }

    /**
     * Opens onboarding to add a baby profile, with the same slide transition as search.
     */
    @Override
    public void showAddBabyPage() {
        startActivity(OnBoardingIntentHelper.newBabyOnBoardIntent(getActivity()));
        mActivity.overridePendingTransition(R.anim.right_slide_in,
                R.anim.left_slide_out);
    }

    /**
     * Cancels running spins first so two animators never drive the same view, then starts one for
     * each cover.
     */
    private void startCoverAnimation() {
        // Both covers spin, so the off-screen one is already turning when it slides in.
        stopCoverRotation();
        coverRotateAnimation = rotateCoverImageAnimation(mCdCover);
        coverNextRotateAnimation = rotateCoverImageAnimation(mCdCoverNext);
    }

    /**
     * Spins a view from its current rotation a full turn in ROTATION_ANIMATION_DURATION, linear
     * and forever, so one turn takes 30 s.
     */
    private ObjectAnimator rotateCoverImageAnimation(View mCdCover) {
        JlglLog.logVerbose(TAG, "rotation = %f", mCdCover.getRotation());
        // Starting from the current angle avoids a jump; resetCoverImageRotation zeroes it before
        // a new track.
        ObjectAnimator cdInitRotateAnimation = ObjectAnimator.ofFloat(mCdCover, "rotation", new float[]{mCdCover.getRotation() + 0, mCdCover.getRotation() + 360});
        cdInitRotateAnimation.setDuration(ROTATION_ANIMATION_DURATION);
        cdInitRotateAnimation.setInterpolator(new LinearInterpolator());
        // repeat infinitely, restarting each time
        cdInitRotateAnimation.setRepeatCount(ValueAnimator.INFINITE);
        // RESTART goes back to the start angle each round; with a 360-degree step that looks
        // seamless.
        cdInitRotateAnimation.setRepeatMode(ValueAnimator.RESTART);
        cdInitRotateAnimation.start();
        cdInitRotateAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                /*EMPTY*/
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animator.removeAllListeners();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                animator.removeAllListeners();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {/*EMPTY*/}
        });
        return cdInitRotateAnimation;
    }

    /**
     * Cancels only running spins; cancel fires onAnimationCancel, which removes the listeners.
     */
    private void stopCoverRotation() {
        if (coverRotateAnimation != null && coverRotateAnimation.isRunning()) {
            JlglLog.logVerbose(TAG, "coverRotateAnimation cancel...");
            coverRotateAnimation.cancel();
        }

        if (coverNextRotateAnimation != null && coverNextRotateAnimation.isRunning()) {
            JlglLog.logVerbose(TAG, "coverRotate'next'Animation cancel...");
            coverNextRotateAnimation.cancel();
        }
    }

    /**
     * Non-cancellable dialog: confirm goes to the next track through playNext(false); cancel stops
     * playback via onBackPressed and finishes the activity.
     */
    private void showSingleLoopDialog() {
        final Dialog dialog = new Dialog(mActivity, R.style.FullScreenDialog);
        dialog.getWindow().getAttributes();
        dialog.setContentView(R.layout.single_loop_dialog);
        int currWidth = DeviceUtil.getScreenWidth() * 9 / 10;
        dialog.getWindow().setLayout(currWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        // The user must pick a button; back and outside taps are ignored.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mPresenter.playNext(false);
            }
        });

        dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onBackPressed();
                mActivity.finish();
            }
        });
        try {
            dialog.show();
        } catch (Exception e) {
            JlglLog.logErrorWithThrowable(TAG, "error while show dialog.", e);
        }
    }

    /**
     * Reuses one dialog for the no-offline-songs alert; a showing one is dismissed before its
     * content is set again.
     */
    private void showOfflineAlertDialog() {
        if (mDialog == null) {
            mDialog = new Dialog(mActivity, R.style.FullScreenDialog);
        } else if (mDialog.isShowing()) {
            mDialog.dismiss();
        }

        mDialog.getWindow().getAttributes();
        // inflate with attachToRoot true returns the new LinearLayout root, which becomes the
        // dialog content.
        View rootView = LayoutInflater.from(mActivity).inflate(R.layout.no_offline_res_alert_layout,
                new LinearLayout(mActivity), true);
        mDialog.setContentView(rootView);
        rootView.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        // The alert is 60% of screen width, e.g. 1080 px gives 648 px.
        int curWidth = DeviceUtil.getScreenWidth() * 3 / 5;
        mDialog.getWindow().setLayout(curWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        try {
            mDialog.show();
        } catch (Exception e) {
            JlglLog.logErrorWithThrowable(TAG, "error while show dialog.", e);
        }
    }

    @Override
    public FragmentManager getThisFragmentManager() {
        return getFragmentManager();
    }

    /**
     * Offline mode is channel "-1" with an empty rid, playback from position 0, titled with the
     * fixed downloaded-list label.
     */
    @Override
    public void launchOfflineMode() {
        changeChannel("-1", "", "已下载", 0, false);
    }

    /**
     * Offers offline mode unless the user declined it earlier in this process, and pauses playback
     * until they answer.
     */
    @Override
    public void showChangeToOfflineDialog() {
        // Declining sets AudioPlayChangeToOfflineCancelled, which stops this prompt for the rest
        // of the process.
        if (!MyApplication.AudioPlayChangeToOfflineCancelled) {
            if (mLaunchOfflineModeFragment != null && mLaunchOfflineModeFragment.isAdded()) {
                mLaunchOfflineModeFragment.dismissAllowingStateLoss();
            }
            if (mNetworkChangefragment != null && mNetworkChangefragment.isAdded()) {
                mNetworkChangefragment.dismissAllowingStateLoss();
            }
            // Both dialogs are closed first so only the offline prompt shows; the dialog fields
            // come from initDialogs and must not be null here.
            mLaunchOfflineModeFragment.showDialog(getFragmentManager());
            pauseAudioPlay();
        }
    }

    /**
     * Shows the mobile-data prompt only while attached, closing an old copy first, and pauses
     * playback until the user answers.
     */
    @Override
    public void show3GNetStateDialog() {
        if (isAdded()) {
            if (mNetworkChangefragment != null && mNetworkChangefragment.isAdded()) {
                mNetworkChangefragment.dismissAllowingStateLoss();
            }
            mNetworkChangefragment.showDialog(getFragmentManager());
            pauseAudioPlay();
        }
    }

    @Override
    public void pausePlayOnChannelShow() {

    }

    @Override
    public void updateChannelName(String channel) {
        if (mChannelName != null) {
        mChannelName.setText(channel);
        }
    }

    /**
     * Sets currentColor from R.color.listen_color and tints the unlock label with it; bgColor does
     * not change the result.
     */
    @Override
    public void updateBackGround(String bgColor) {
        // currentColor is also read by the lyric masks and tool icons, so it must be set before
        // they are drawn.
        changeBackGroundAnim((currentColor = getResources().getColor(R.color.listen_color)));
        // Index 0 is the left compound drawable; the layout must give childrenUnlockTv one, or the
        // setColorFilter call below throws.
        Drawable childrenUnlockDrawable = childrenUnlockTv.getCompoundDrawables()[0];
        childrenUnlockDrawable.setColorFilter(currentColor, PorterDuff.Mode.SRC_ATOP);
        childrenUnlockDrawable.setBounds(0, 0, childrenUnlockDrawable.getIntrinsicWidth(), childrenUnlockDrawable.getIntrinsicHeight());
        childrenUnlockTv.setCompoundDrawables(childrenUnlockDrawable, null, null, null);
        childrenUnlockTv.setTextColor(getResources().getColor(R.color.color_default_dark_gray));
    }

    /**
     * Only the off-screen copies get the new text; the carousel brings them into view.
     */
    @Override
    public void updateTitleAndArtist(String title, String artist) {
        updateNextTitleAndArtist(title, artist);
    }

    @Override
    public void updateTitle(String title) {

    }

    /**
     * Presenter callback on track change: zero the cover angles, then slide in the next cover in
     * the direction in mForward.
     */
    @Override
    public void updateCdCover(String currentImageUrl, String nextImageUrl) {
        resetCoverImageRotation();

        changeCoverImageAnimation(currentImageUrl, nextImageUrl);
    }

    /**
     * Reached after onPlayPrev when there is no earlier track; the buttons are enabled again since
     * no track change follows.
     */
    @Override
    public void onAlreadySwitchToFirst() {
        SystemMsgService.showMessage("已是第一首");
        enableButtons(true);
    }

    @Override
    public void showOfflineListEmtpyWarning() {
        showOfflineAlertDialog();
        enableButtons(true);
    }

    @Override
    public void switchOnPlayListEmpty() {
        enableButtons(true);
    }

    /**
     * 播放
     */
    @Override
    public void onPlayResume() {
        // Switches to the pause icon and starts the cover spin.
        updatePlayButton(false);
        startCoverAnimation();//开启旋转动画

    }

    /**
     * Play icon, spin stopped, time-limit row and text refreshed, since a pause may come from the
     * limit being reached.
     */
    @Override
    public void onPlayPause() {
        updatePlayButton(true);
        stopCoverRotation();
        updateMoreToolsBtn();
        updateAudioLimitTime();
    }

    @Override
    public boolean onPlayError() {
        return false;
    }

    /**
     * Runs at track end; returns true only when it acts itself (practice report sent, or activity
     * exit), false otherwise.
     */
    @Override
    public boolean onPlayComplete() {
        // Auto-advance always counts as forward for the carousel.
        mForward.set(true);
        AmplitudeTracker.getInstance().incrementUserProperty("Listen");
        // A finished practice track sends its progress report; the result comes back through
        // onSubCourseReportSucceed or onSubCourseReportFailed.
        if (isFromPractise && isAdded() && mTaskTicket != null) {
            mPresenter.sendPractiseProgressReport(mTaskTicket.getCourseId(), mTaskTicket.getTaskId());
            return true;
        }
        mLrcView.reset();
        // Channel play (no rid) returns false and does nothing more here.
        if (TextUtils.isEmpty(mRid)) {
            return false;
        } else {
            // A single resource exits the activity only with the has_model extra, inside
            // AudioActivity, and with looping off.
            if (!mHasModel || !(getActivity() instanceof AudioActivity)) {
                return false;
            } else if (!mIsLoop) {
                ((AudioActivity) getActivity()).performExit();
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the spin and, outside practice mode, asks the handler to apply the time limit if it
     * has already run out.
     */
    @Override
    public void onPlayPrepared(long duration) {
        startCoverAnimation();//开启旋转动画
        if (!isFromPractise) {
            AudioTimeControl ctrl = AudioTimeControl.getInstance();
            // Time counts as up only while the timer is also running, so a turned-off limit never
            // pauses playback.
            if (ctrl.isTimeUp() && ctrl.isTimerRunning()) {
                mHandler.sendEmptyMessage(AUDIO_LIMIT_TIME_REACHED);
            }
        }
    }

    @Override
    public void onNetworkUnavailable() {
        SystemMsgService.showMessage("当前网络不可用,请检查网络连接");
    }

    /**
     * Pauses through the presenter, then updates the button and spin even if the presenter throws.
     */
    private void pauseAudioPlay() {
        try {
            mPresenter.pausePlay();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
        updatePlayButton(true);
        stopCoverRotation();
    }

    /**
     * May be called off the UI thread; the handler message moves the update onto the main thread.
     */
    @Override
    public void onProgressUpdate(long position, long duration) {
        // Long values are cast to int for the message args, so positions above Integer.MAX_VALUE
        // would wrap.
        Message msg = mHandler.obtainMessage(REFRESH_PROGRESS);
        msg.arg1 = (int) position;
        msg.arg2 = (int) duration;
        msg.sendToTarget();
    }

    /**
     * Timed lyrics: set rows on the UI thread, show the view and fade both masks from 0 to 1 over
     * 800 ms.
     */
    @Override
    public void onLyricLoadComplete(final List<LyricLine> lyricLines) {
        mLrcView.post(new Runnable() {
            @Override
            public void run() {
                // Clears any earlier copy of this runnable still queued on the lyric view.
                mLrcView.removeCallbacks(this);
                mLrcView.setLrcRows(lyricLines);
                mLrcView.setAlphaEnable(true);
                mLrcView.setVisibility(View.VISIBLE);
                JlglLog.logDebug(TAG, " [onLyricLoadComplete]...");
                ValueAnimator animTop = ObjectAnimator.ofFloat(mLrcMaskTop, "alpha", new float[]{0, 1});
                animTop.setDuration(800);
                ValueAnimator animBottom = ObjectAnimator.ofFloat(mLrcMaskBottom, "alpha", new float[]{0, 1});
                animBottom.setDuration(800);
                final AnimatorSet lrcMaskAnim = new AnimatorSet();
                lrcMaskAnim.playTogether(animTop, animBottom);
                // Masks are shown and colored with currentColor at fade start so they never appear
                // in a stale color.
                lrcMaskAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        mLrcMaskTop.setVisibility(View.VISIBLE);
                        mLrcMaskBottom.setVisibility(View.VISIBLE);
                        updateLyricMaskColor(mLrcMaskTop, currentColor, false);
                        updateLyricMaskColor(mLrcMaskBottom, currentColor, true);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        lrcMaskAnim.removeListener(this);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        /*DO NOTHING*/
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                        /*DO NOTHING*/
                    }
                });
                lrcMaskAnim.start();
            }
        });
    }

    /**
     * Plain-text lyrics are stored but the lyric view and masks stay hidden.
     */
    @Override
    public void onLyricTxtLoadComplete(final List<LyricLine> lyricLines) {
        mLrcView.post(new Runnable() {
            @Override
            public void run() {
                mLrcView.setLrcRows(lyricLines);
                mLrcView.setAlphaEnable(false);
                mLrcView.setVisibility(View.GONE);
                mLrcMaskTop.setVisibility(View.GONE);
                mLrcMaskBottom.setVisibility(View.GONE);
            }
        });
    }

    /**
     * On failure the lyric view and masks are hidden, posted to run on the UI thread.
     */
    @Override
    public void onLyricLoadFailed() {
        mLrcView.post(new Runnable() {
            @Override
            public void run() {
                mLrcView.setVisibility(View.GONE);
                mLrcMaskTop.setVisibility(View.GONE);
                mLrcMaskBottom.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Counts the favourite in analytics, plays the heart animation and shows a success toast.
     */
    @Override
    public void onClickFavThisSong() {
        AmplitudeTracker.getInstance().incrementUserProperty("Fav Audio");
        doLoveScaleAnimation(mLoveThisSong);
        SystemMsgService.showMessage("收藏成功");
    }

    /**
     * Removes the favourite without asking, unlike showUnFavDialog, and sets the empty-heart icon.
     */
    @Override
    public void onClickUnFavThisSong(final String songId) {
        mPresenter.confirmUnFavThisSong(songId);
        mLoveThisSong.setImageResource(R.drawable.control_btn_unbookmark);
        SystemMsgService.showMessage("取消收藏成功");
    }

    @Override
    public void updateFavIcon(boolean isFav) {
        mLoveThisSong.setImageResource(isFav ? R.drawable.control_btn_bookmarked : R.drawable.control_btn_unbookmark);
    }

    /**
     * Only stores the status; the tools dialog reads it next time it opens.
     */
    @Override
    public void updateDownloadIcon(int status) {
        currentDownloadStatus = status;
    }

    /**
     * Shows the share sheet for the current song unless it is already showing, to avoid adding the
     * same fragment twice.
     */
    @Override
    public void doShareAction(String title, String desc, String mediaUrl, String songId) {
        FragmentManager fm = getFragmentManager();
        ShareDialogFragment fragment = ShareDialogFragment.findOrCreateFragment(fm);
        // A found fragment that is added and visible means the sheet is on screen.
        if (fragment.isAdded() && !fragment.isHidden()) {
            return;
        }
        fragment.setData(title, desc, mediaUrl, songId, 1);
        fragment.setSource("listen");
        fragment.show(fm);
    }

    /**
     * After login, a user with a baby profile gets favourites refreshed; a user without one is
     * sent to add one.
     */
    public void onLoginSucceed() {
        if (UserManager.getInstance().hasBaby()) {
            mPresenter.updateFavIcon();
        } else {
            // 弹出增加宝贝界面
            if (isAdded()) {
                showAddBabyPage();
            }
        }
    }

    /**
     * Lets the presenter save its state in the same bundle onCreateView hands back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        CrashReporter.logMessage(Log.WARN, TAG, "[onSaveInstanceState]");
        mPresenter.onSaveInstanceState(outState);
    }

    public void onChildGained() {
        mPresenter.updateFavIcon();
    }

    /**
     * Asks before removing a downloaded song and reports the choice; confirm clears all local
     * records and resets the download icon.
     */
    private void showDeleteOfflineDialog(final String songId) {
        final Dialog dialog = new Dialog(mActivity, R.style.FullScreenDialog);
        dialog.getWindow().getAttributes();
        dialog.setContentView(R.layout.delete_fav_dialog);
        int currWidth = DeviceUtil.getScreenWidth() * 9 / 10;
        dialog.getWindow().setLayout(currWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        TextView alertText = (TextView) dialog.findViewById(R.id.alert_text);
        alertText.setText("确定将此歌曲从离线歌单中删除？");

        // The record is read before any deletion so both Cancel and Success reports have the
        // song's data.
        final AbstractResData resData = ResourceRecordStore.getInstance().getById(songId);
        dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mPresenter.reportDeleteEvent(resData, "Cancel");
            }
        });

        dialog.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The song is removed from three stores: the resource records, the playback
                // manager's offline list and the key-value cache.
                ResourceRecordStore.getInstance().remove(songId);
                PlaybackManager.getInstance().removeOfflineRecord(songId);
                KeyValueCache.getInstance().remove(songId);
                // Status 0 is the not-downloaded state used by updateDownloadBtnStatus.
                updateDownloadIcon(0);
                mPresenter.reportDeleteEvent(resData, "Success");
            }
        });
        try {
            dialog.show();
        } catch (Exception e) {
            JlglLog.logErrorWithThrowable(TAG, "error while show dialog.", e);

        }
    }

    /**
     * The spinner appears only after 800 ms, so loads that finish sooner never show it.
     */
    @Override
    public void showLoadingProgress() {
        mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS_DIALOG, 800);
    }

    @Override
    public void dismissLoadingProgress() {
        // A pending show is cancelled first, so a quick load does not leave the spinner visible.
        if (mHandler.hasMessages(SHOW_PROGRESS_DIALOG)) {
            mHandler.removeMessages(SHOW_PROGRESS_DIALOG);
        }
        mHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
    }

    @Override
    public void updateLyricView(int currentPosition) {
        mLrcView.updateLyricPosition(currentPosition, false, false);
    }

    @Override
    public void onResetLyricView() {
        mLrcView.reset();
    }

    /**
     * New lyric mode from the presenter: full screen is turned off first, then the lyric button
     * and view are set for the mode.
     */
    @Override
    public void updateMoreLyricBtn(int lrcMode) {
        // toggleLyricFullScreen still sees the old currentLrcMode; the switch below then sets the
        // view for the new mode.
        if (isAdded()) {
            isLyricsShowMore = false;   // 恢复默认状态
            showMoreLyricsIv.setImageResource(isLyricsShowMore ?
                    R.drawable.control_btn_cd: R.drawable.control_btn_lyric);
            toggleLyricFullScreen(false);
        }
        // Stored for toggleLyricFullScreen and toggleChildrenLock, which both switch on it.
        currentLrcMode = lrcMode;
        switch (lrcMode) {
            case 0: {
                showMoreLyricsIv.setVisibility(View.INVISIBLE);
                mLrcView.setVisibility(View.GONE);
                break;
            }
            case 1: {
                showMoreLyricsIv.setVisibility(isChildrenLock ? View.INVISIBLE : View.VISIBLE);
                mLrcView.setVisibility(View.VISIBLE);
                break;
            }
            case 2: {
                showMoreLyricsIv.setVisibility(isChildrenLock ? View.INVISIBLE : View.VISIBLE);
                mLrcView.setVisibility(View.GONE);
                break;
            }
        }
    }


    public boolean isCourseFinished() {
        return mIsCourseFinished;
    }

    /**
     * After a good lesson report: wait 400 ms, show the finish animation, and 500 ms after it
     * closes, mark finished, leave and post the course event.
     */
    @Override
    public void onSubCourseReportSucceed(final UnitDataTemplate unitData, final String reportId) {
        // Each delayed step checks isAdded because the fragment may be gone by then.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                // The dialog is looked up in the fragment manager but shown in the child fragment
                // manager.
                CourseFinishAnimDlg dlg = CourseFinishAnimDlg.findOrCreateFragment(getFragmentManager());
                dlg.show(getChildFragmentManager());
                dlg.setIDismissListener(new CourseFinishAnimDlg.IDismissListener() {
                    @Override
                    public void onDismiss() {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isAdded()) {
                                    return;
                                }
                                // Finished is set before leaving so the host sees it when handling
                                // back.
                                mIsCourseFinished = true;
                                getActivity().onBackPressed();
                                EventBus.getInstance().post(new CourseEvent(4114, unitData, reportId));
                            }
                        }, DELAY_MILLIS);
                    }
                });
            }
        }, 400);
    }

    /**
     * A failed report cancels the lesson through the event bus, then leaves the player.
     */
    @Override
    public void onSubCourseReportFailed() {
        if(isAdded()) {
            cancelSubCourse();
            getActivity().onBackPressed();
        }
    }

    /**
     * Posts course event code 4116 with no payload.
     */
    private void cancelSubCourse() {
        EventBus.getInstance().post(new CourseEvent(4116));
    }

    @Override
    public boolean isFromPractise() {
        return isFromPractise;
    }

    @Override
    public void showPopFragment(SingleAudioData data) {
        showPop(data);
    }

    public ArrayList<AudioChannelTemplate.DataPart> getAudioChannelData() {
        return mAudioChannelData;
    }

    /**
     * Keeps its own copy of the list and refreshes the channel list screen only when it is
     * currently in the fragment manager.
     */
    @Override
    public void updateAudioChannelData(ArrayList<AudioChannelTemplate.DataPart> list) {
        // The copy keeps later changes by the caller out of getAudioChannelData.
        mAudioChannelData = new ArrayList<>(list);
        Fragment fragment = getFragmentManager().findFragmentByTag(AudioChannelListFragment.FRAGMENT_TAG);
        if (fragment instanceof AudioChannelListFragment) {
            ((AudioChannelListFragment) fragment).refreshList(list);
        }
    }

    @Override
    public boolean isFromRoadMap() {
        return mFromRoadMap;
    }

    @Override
    public String getSearchKeyWord() {
        return searchKeyword;
    }

    @Override
    public int getSearchFirstPos() {
        return searchFirstPos;
    }

    @Override
    public ArrayList<? extends AbstractResData> getLstSearchResult() {
        return searchResult;
    }

    /**
     * Main-thread handler holding the fragment weakly, so queued messages do not keep a destroyed
     * fragment in memory.
     */
    static class UiMessageHandler extends Handler {
        private WeakReference<AudioFragment> fragmentRef;

        public UiMessageHandler(AudioFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Overrides dispatchMessage, so known what codes never reach callbacks or handleMessage;
         * unknown codes go to super.
         */
        @Override
        public void dispatchMessage(Message msg) {
            // Once the fragment is collected, every message is dropped.
            if (fragmentRef.get() == null) {return;}
            switch (msg.what) {
                case REFRESH_PROGRESS:
                    int pos = msg.arg1;
                    int duration = msg.arg2;
                    fragmentRef.get().setProgress(pos, duration);
                    break;
                case DISMISS_DIALOG:
                    if (fragmentRef.get().dialog != null && fragmentRef.get().dialog.isShowing()) {
                        fragmentRef.get().dialog.dismiss();
                    }
                    break;
                case SHOW_PROGRESS_DIALOG:
                    if (fragmentRef.get().progressBar != null) {
                        fragmentRef.get().progressBar.setVisibility(View.VISIBLE);
                    }
                    break;
                case DISMISS_PROGRESS_DIALOG:
                    if (fragmentRef.get().progressBar != null) {
                        fragmentRef.get().progressBar.setVisibility(View.GONE);
                    }
                    break;
                // The limit pauses playback only while no duration has been stored yet; either way
                // the limit is turned off after a pause and the indicators refresh.
                case AUDIO_LIMIT_TIME_REACHED:
                    if (fragmentRef.get().mPresenter != null)
                    {
                        if(fragmentRef.get().isStartOfSong()) {
                            fragmentRef.get().mPresenter.pausePlay();
                            AudioTimeControl.getInstance().setTimeControlOn(false);
                        }
                        fragmentRef.get().updateMoreToolsBtn();
                        fragmentRef.get().updateAudioLimitTime();
                    }
                    break;
                case SHOW_AUDIO_CHANNEL: {
                    {
                        if (fragmentRef.get() == null || fragmentRef.get().mPresenter == null) {
                            return;
                        }
                        fragmentRef.get().mPresenter.doChannelSelect();
                    }
                    break;
                }
                // Pauses playback only while the host AudioActivity shows the channel list.
                case PAUSE_AUDIO_PLAY: {
                    if (fragmentRef.get() == null || fragmentRef.get().mPresenter == null) {
                        return;
                    }
                    AudioActivity activity = (AudioActivity) fragmentRef.get().getActivity();
                    if (activity == null) {
                        return;
                    }
                    boolean isAudioChannelShow = activity.isAudioChannelListFragmentShowing();
                    JlglLog.logInfo(TAG, "isAudioChannelShow-->" + isAudioChannelShow);
                    if (isAudioChannelShow) {
                        fragmentRef.get().mPresenter.pausePlay();
                    }
                    break;
                }
                default:
                    super.dispatchMessage(msg);
                    break;
            }
        }
    }

    /**
     * One tick of the unlock countdown: lowers currentCounter, shows the new digit and reposts
     * itself until the count hits 0.
     */
    static class CountDownRunnable implements Runnable {
        private WeakReference<AudioFragment> fragmentRef;

        public CountDownRunnable(AudioFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            if (fragmentRef.get() == null) {return;}
            // With UNLOCK_COUNTER 3: 3 to 2 at 1 s, 2 to 1 at 2 s, 1 to 0 at 3 s, when the
            // switcher is hidden.
            --fragmentRef.get().currentCounter;
            fragmentRef.get().mCountDownSwitcher.setVisibility(fragmentRef.get().currentCounter == 0 ? View.GONE : View.VISIBLE);
            JlglLog.logDebug(TAG, "set currentCounter = %d" + fragmentRef.get().currentCounter);
            // Stops reposting at 0, so the countdown ends as the unlock runnable fires.
            if (fragmentRef.get().currentCounter >= 1) {
                fragmentRef.get().mCountDownSwitcher.setText(fragmentRef.get().currentCounter + "");
                fragmentRef.get().mHandler.postDelayed(fragmentRef.get().countDownRunnable, UNLOCK_TICK_TIME);
            }
        }
    }



    /**
     * Refreshes the time-limit text and indicators every 20 s while the tools dialog is open; the
     * dialog's dismiss listener removes it.
     */
    static class LimitRefreshRunnable implements Runnable {
        WeakReference<AudioFragment> fragmentRef;
        LimitRefreshRunnable(AudioFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            AudioFragment aFragment = fragmentRef.get();
            if (aFragment != null) {
                aFragment.updateAudioLimitTime();
                aFragment.updateMoreToolsBtn();
                // Reposts itself, so only removeCallbacks on dismiss stops the loop.
                aFragment.mHandler.postDelayed(this, 20 * 1000);
            }
        }
    }

    /**
     * Sets the download icon for status 0 or 3; other statuses leave the icon as it is.
     */
    private void updateDownloadBtnStatus(int status) {
        switch (status) {
            case 0: {
                downloadThisSongBtn.setImageResource(R.drawable.control_btn_download);
                break;
            }
            case 3: {
                downloadThisSongBtn.setImageResource(R.drawable.control_btn_download_done);
                break;
            }
        }
    }

    private ImageView moreToolsBtn;

    /**
     * Rebuilds the bottom tools sheet from current state each time and reuses one Dialog object,
     * so all tools views are bound here again.
     */
    public void showMoreToolsDlg() {
        if (mMoreToolsDlg == null) {
            mMoreToolsDlg = new Dialog(mActivity, R.style.FullScreenBottomUpTransDialogStyle);
        }
        // A showing sheet is dismissed before its content is replaced.
        if (mMoreToolsDlg != null && mMoreToolsDlg.isShowing()) {
            mMoreToolsDlg.dismiss();
        }
        mMoreToolsDlg.getWindow().getAttributes();
        mMoreToolsDlg.getWindow().setGravity(Gravity.BOTTOM);
        mMoreToolsDlg.getWindow().getAttributes().windowAnimations = R.style.FullScreenBottomUpTransDialogStyle;
        mMoreToolsDlg.setContentView(R.layout.audio_tools_pop_layout);
        mMoreToolsDlg.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mMoreToolsDlg.setCancelable(true);
        mMoreToolsDlg.setCanceledOnTouchOutside(true);
        // Loop control exists only for channel play; single-resource play hides it.
        mMoreToolsDlg.findViewById(R.id.loop_container).setVisibility(TextUtils.isEmpty(mRid) ? View.VISIBLE : View.GONE);
        loopBtn = (ImageView) mMoreToolsDlg.findViewById(R.id.loop_btn);
        // Icons use currentColor, or the default orange while it is still 0.
        loopBtn.setColorFilter(currentColor == 0 ? Color.parseColor(DEFAULT_BG_COLOR) : currentColor);
        loopBtn.setOnClickListener(mOnClickListener);
        loopBtn.setImageResource(singleLoop ? R.drawable.control_btn_loop_on : R.drawable.control_btn_loop_off);
        loopTipsTv = (TextView) mMoreToolsDlg.findViewById(R.id.loop_btn_tips);
        loopTipsTv.setOnClickListener(mOnClickListener);
        loopTipsTv.setText(singleLoop ? R.string.single_loop_tips : R.string.all_loop_tips);
        downloadThisSongBtn = (ImageView) mMoreToolsDlg.findViewById(R.id.offline_icon);
        downloadThisSongBtn.setColorFilter(currentColor == 0 ? Color.parseColor(DEFAULT_BG_COLOR) : currentColor);
        downloadThisSongBtn.setOnClickListener(mOnClickListener);
        // Icon and caption reflect the status the presenter last sent through updateDownloadIcon.
        updateDownloadBtnStatus(currentDownloadStatus);
        downloadTipsTv = (TextView) mMoreToolsDlg.findViewById(R.id.download_btn_tips);
        downloadTipsTv.setOnClickListener(mOnClickListener);
        downloadTipsTv.setText(currentDownloadStatus == 3 ? R.string.download_success_tips : R.string.download_tips);
        childrenLockIv = (ImageView) mMoreToolsDlg.findViewById(R.id.children_lock);
        childrenLockIv.setColorFilter(currentColor == 0 ? Color.parseColor(DEFAULT_BG_COLOR) : currentColor);
        childrenLockIv.setOnClickListener(mOnClickListener);
        childrenTipsTv = (TextView) mMoreToolsDlg.findViewById(R.id.children_lock_btn_tips);
        childrenTipsTv.setOnClickListener(mOnClickListener);
        mShareThisSong = (ImageView) mMoreToolsDlg.findViewById(R.id.share_this_song);
        mShareThisSong.setColorFilter(currentColor == 0 ? Color.parseColor(DEFAULT_BG_COLOR) : currentColor);
        mShareThisSong.setOnClickListener(mOnClickListener);
        shareTipsTv = (TextView) mMoreToolsDlg.findViewById(R.id.share_btn_tips);
        shareTipsTv.setOnClickListener(mOnClickListener);

        mAudioTimeCtrlIcon = (ImageView) mMoreToolsDlg.findViewById(R.id.audio_limit_control_iv);
        mAudioTimeCtrlText = (TextView) mMoreToolsDlg.findViewById(R.id.audio_limit_control_tv);
        mAudioTimeLeftText = (TextView) mMoreToolsDlg.findViewById(R.id.audio_limit_control_tips);
        mAudioTimeCtrlSwitch = (SwitchButton) mMoreToolsDlg.findViewById(R.id.audio_time_control_switch);
        mAudioTimeCtrlIcon.setColorFilter(currentColor == 0 ? Color.parseColor(DEFAULT_BG_COLOR) : currentColor);
        mAudioTimeCtrlText.setText(String.valueOf(AudioTimeControl.getInstance().getCtrlTime()));
        mAudioTimeCtrlText.setTextColor(currentColor == 0 ? Color.parseColor(DEFAULT_BG_COLOR) : currentColor);
        // setCheckedImmediately sets the switch to match the timer without animating.
        mAudioTimeCtrlSwitch.setCheckedImmediately(AudioTimeControl.getInstance().isTimerRunning());
        // Toggling the switch starts or stops the limit only when the timer is not already in that
        // state, then refreshes and closes the sheet after 500 ms.
        mAudioTimeCtrlSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    if(!AudioTimeControl.getInstance().isTimerRunning()) {
                        AudioTimeControl.getInstance().setTimeControlOn(true);
                        updateAudioLimitTime();
                    }
                } else {
                    if(AudioTimeControl.getInstance().isTimerRunning()) {
                        AudioTimeControl.getInstance().setTimeControlOn(false);
                        updateAudioLimitTime();
                    }
                }
                updateMoreToolsBtn();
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
        mAudioTimeCtrlIcon.setOnClickListener(mOnClickListener);
        mAudioTimeCtrlText.setOnClickListener(mOnClickListener);

        // Fills the remaining-time text right away instead of waiting for the first 20 s refresh.
        updateAudioLimitTime();

        // Starts the periodic refresh; the dismiss listener below stops it.
        mHandler.post(mGetTimeLimitInfo);

        mMoreToolsDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mHandler.removeCallbacks(mGetTimeLimitInfo);
            }
        });
        try {
            mMoreToolsDlg.show();
        } catch (Exception e) {
            JlglLog.logErrorWithThrowable(TAG, "error while show dialog.", e);

        }
    }

    /**
     * Shows remaining minutes while the timer runs and time is left, otherwise the disabled text;
     * a stopped timer also unchecks the switch.
     */
    private void updateAudioLimitTime() {
        AudioTimeControl ctr = AudioTimeControl.getInstance();
        int leftTime = ctr.getRemainTime();
        if (ctr.isTimerRunning()) {
            if (mAudioTimeLeftText != null) {
                if(leftTime > 0) {
                    // Remaining time is divided by 60 and rounded up, e.g. 61 gives 2 and 60 gives
                    // 1.
                    String content = getString(R.string.audio_limit_time_control, (int)Math.ceil((ctr.getRemainTime()/60.0)));
                    mAudioTimeLeftText.setText(content);
                } else {
                    mAudioTimeLeftText.setText(R.string.audio_limit_time_control_disabled);
                }
            }
        } else {
            // The tools views are null before the sheet is first shown.
            if (mAudioTimeLeftText != null) {
                mAudioTimeLeftText.setText(R.string.audio_limit_time_control_disabled);
            }
            if (mAudioTimeCtrlSwitch != null) {
                mAudioTimeCtrlSwitch.setChecked(false);
            }
        }

    }

    /**
     * Fires for both user drags and setProgress calls: it turns the 0..1000 progress into a
     * position, shows it and moves the lyrics.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // long math avoids int overflow: mDuration 200000 at progress 500 gives 100000.
        long newposition = ((long) mDuration * progress) / 1000;
        String scrubbing = StringUtils.formatDuration(newposition);
        if (mCurrentTimeTv != null)
            mCurrentTimeTv.setText(scrubbing);
        if (mPresenter != null) {
            mPresenter.onProgressChangedUpdateLyric((int) newposition);
        }
    }

    /**
     * Applies a progress report unless the user is dragging, converting pos into the 0..1000 bar
     * scale.
     */
    private void setProgress(int pos, int duration) {
        if (!mDragging) {
            if (mSeekBar != null) {
                if (duration > 0) {
                    // E.g. pos 30000 of 120000 gives 250; with duration 0 the bar is left alone to
                    // avoid dividing by zero.
                    mSeekBar.setProgress((int) (1000L * pos / duration));
                    mSeekBar.setMax(1000);
                }
            }
            // The stored duration is later used by seeking and by isStartOfSong.
            mDuration = duration;
            mTotalTimeTv.setText(StringUtils.formatDuration(duration));
            mCurrentTimeTv.setText(StringUtils.formatDuration(pos));
        }
    }

    /**
     * True only while no duration has been stored yet, i.e. before the first progress report with
     * a duration.
     */
    public boolean isStartOfSong() {
        return mDuration == 0;
    }

    /**
     * Stops setProgress from moving the thumb and clears the time text until onProgressChanged
     * fills it.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mDragging = true;
        if (mCurrentTimeTv == null)
            return;
        mCurrentTimeTv.setText("");
        mCurrentTimeTv.setVisibility(View.VISIBLE);
    }

    /**
     * Converts the bar value back to a position and seeks there; the local named duration holds
     * that target position.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        // E.g. progress 250 with mDuration 120000 seeks to 30000.
        int duration = (int) (((long) progress * mDuration) / 1000);
        JlglLog.logDebug(TAG, " pos = %d, dur = %d", progress, duration);
        mPresenter.seekTo(duration);
        mDragging = false;
    }

    public void pausePlay() {
        getPresenter().pausePlay();
    }

    public void resumePlay() {
        getPresenter().resumePlay();
    }

    /**
     * True when a single rid is set and the has_model extra was true.
     */
    public boolean isNotModelLesson() {
        return !TextUtils.isEmpty(mRid) && mHasModel;
    }


}
