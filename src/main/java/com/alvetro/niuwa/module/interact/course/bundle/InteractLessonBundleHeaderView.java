/*
 * Header of a bundle page showing a banner, title, prices, description, a countdown, two tabs and
 * an inline video on a SurfaceView. setVideoUrl decides whether the player controls appear. A
 * click on them goes through a Wi-Fi check before clickVideoPlayPauseBtn starts, resumes or pauses
 * the SimpleMediaPlayer. The player is bound to the surface when it is created and paused when it
 * is destroyed. release() stops it and frees its resources, and nothing in this class calls it, so
 * the owner does. Tab clicks restyle both tabs and are forwarded to an OnBundleTabClickListener.
 */
package com.alvetro.niuwa.module.interact.course.bundle;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.MultiProcessPrefsUtils;
import com.alvetro.niuwa.common.util.NetworkUtil;
import com.alvetro.niuwa.common.widget.NoWifiDialog;
import com.alvetro.niuwa.module.interact.course.listener.OnBundleTabClickListener;
import com.alvetro.niuwa.module.mediaplayer.SimpleMediaPlayer;

import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

public class InteractLessonBundleHeaderView extends RelativeLayout
        implements SurfaceHolder.Callback, View.OnClickListener, SimpleMediaPlayer.OnCompleteListener, SimpleMediaPlayer.OnErrorListener, SimpleMediaPlayer.OnPreparedListener {

    private TextView mDesc;
    private TextView mOriginPrice;
    private TextView mDiscountPrice;
    private TextView mTitle;
    private TextView mSubTitle;
    private View mLoading;
    private View mVideoPlayBtn;
    private TextView mTabList;
    private TextView mTabIntroduce;
    /**
     * Optional; onTabClick skips the callback while it is null.
     */
    private OnBundleTabClickListener mTabClickListener;

    private ImageView mBannerImg;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private SimpleMediaPlayer mMediaPlayer;
    private NoWifiDialog mNetWorkNotifyDialog;
    private ImageView mScaleView;
    private TextView mCountDay;
    private TextView mCountHour;
    private TextView mCountMinute;
    private TextView mCountSecond;

    /**
     * Null or empty means no video. Player clicks are then ignored, and hasVideo() returns false.
     */
    private String videoUrl;
    private View mRootView;
    /**
     * Stays true until the player reports prepared. While it is true, a play click calls
     * start(url) instead of resume().
     */
    private boolean mIsFirstClickPlayBtn = true;

    /**
     * Shared formatter that pads each countdown part to two digits, e.g. 5 becomes 05.
     */
    private static final DecimalFormat mFormatter = new DecimalFormat("00");

    public InteractLessonBundleHeaderView(Context context) {
        this(context, null);
    }
    
    public InteractLessonBundleHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public InteractLessonBundleHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // With this as root, View.inflate attaches the layout and returns this view, so mRootView
        // is the header itself.
        mRootView = View.inflate(getContext(), R.layout.view_interact_lesson_header, this);
        mBannerImg = (ImageView) mRootView.findViewById(R.id.banner);
        mSurfaceView = mRootView.findViewById(R.id.surfaceview);
        mDesc = mRootView.findViewById(R.id.description);
        mOriginPrice = mRootView.findViewById(R.id.originPrice);
        mDiscountPrice = mRootView.findViewById(R.id.discount_price);
        mTitle = mRootView.findViewById(R.id.title);
        mSubTitle = mRootView.findViewById(R.id.subTitle);
        mVideoPlayBtn = mRootView.findViewById(R.id.video_play_pause_btn);
        mVideoPlayBtn.setOnClickListener(this);
        mSurfaceView.setOnClickListener(this);
        mLoading = mRootView.findViewById(R.id.loading_progress);

        mTabList = mRootView.findViewById(R.id.tab_lesson_list);
        mTabIntroduce = mRootView.findViewById(R.id.tab_lesson_introduce);
        mTabList.setOnClickListener(this);
        mTabIntroduce.setOnClickListener(this);

        // The holder callback drives surfaceCreated and surfaceDestroyed, which bind and pause the
        // player.
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        mMediaPlayer = new SimpleMediaPlayer();
        // This view receives completion, error and prepared events from its own player.
        mMediaPlayer.setMediaPlayerListener(this, this, this);
    }

    /**
     * Both prices are shown or hidden together. GONE also removes their space from the layout.
     */
    public void showPriceVisible(boolean value) {
        mOriginPrice.setVisibility(value ? VISIBLE : GONE);
        mDiscountPrice.setVisibility(value ? VISIBLE : GONE);
    }

    public void setDesc(CharSequence desc) {
        if (mDesc != null) {
            mDesc.setText(desc);
        }
    }

    public void setTitle(String title) {
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }
    
    public void setSubTitle(String subTitle) {
        if (mSubTitle != null) {
            mSubTitle.setText(subTitle);
        }
    }

    public void setOriginPrice(String price) {
        if (mOriginPrice != null) {
            mOriginPrice.setText(price);
        }
    }

    public void setDiscountPrice(String price) {
        if (mDiscountPrice != null) {
            mDiscountPrice.setText(price);
        }
    }

    public void showBannerIcon(String iconUrl) {
        if (mBannerImg != null) {
            Glide.with(getContext()).load(iconUrl).dontAnimate().into(mBannerImg);
        }
    }

    /**
     * The surface and play button become visible only for a non-empty url, so this must be set
     * before play can work.
     */
    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
        showVideoPlayer();
    }

    public boolean hasVideo() {
        return !TextUtils.isEmpty(videoUrl);
    }

    private void showVideoPlayer() {
        if (hasVideo()) {
            mSurfaceView.setVisibility(VISIBLE);
            mVideoPlayBtn.setVisibility(VISIBLE);
        } else {
            mSurfaceView.setVisibility(INVISIBLE);
            mVideoPlayBtn.setVisibility(INVISIBLE);
        }
    }

    public void showCountDown(boolean show) {
        findViewById(R.id.count_down_container).setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Reveals the tab row and selects the lesson list tab, which also notifies the listener with
     * 0.
     */
    public void showLessonTab() {
        findViewById(R.id.lesson_tab).setVisibility(VISIBLE);
        onTabClick(0);
    }

    public void setTabClickListener(OnBundleTabClickListener listener) {
        mTabClickListener = listener;
    }

    /**
     * Splits a millisecond duration into days, hours, minutes and seconds by subtracting each
     * whole unit in turn. For example, 90061000 ms gives 1 day, leaving 3661000. That gives 1
     * hour, leaving 61000, then 1 minute, leaving 1000, then 1 second, shown as 01 01 01 01.
     * Leftover milliseconds are dropped.
     */
    public void showTime(long time) {
        // The four countdown views are looked up on the first call and reused afterwards.
        if (mCountDay == null) {
            mCountDay = (TextView) findViewById(R.id.count_day);
            mCountHour = (TextView) findViewById(R.id.count_hour);
            mCountMinute = (TextView) findViewById(R.id.count_minute);
            mCountSecond = (TextView) findViewById(R.id.count_second);
        }
        long day = TimeUnit.MILLISECONDS.toDays(time);
        time -= TimeUnit.DAYS.toMillis(day);
        long hour = TimeUnit.MILLISECONDS.toHours(time);
        time -= TimeUnit.HOURS.toMillis(hour);
        long minute = TimeUnit.MILLISECONDS.toMinutes(time);
        time -= TimeUnit.MINUTES.toMillis(minute);
        long second = TimeUnit.MILLISECONDS.toSeconds(time);

        mCountDay.setText(mFormatter.format(day));
        mCountHour.setText(mFormatter.format(hour));
        mCountMinute.setText(mFormatter.format(minute));
        mCountSecond.setText(mFormatter.format(second));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        JlglLog.logDebug("InteractLessonBundleHeaderView", "surfaceCreated");
        // With a video, a recreated surface shows the banner and play button again until the next
        // play click hides them.
        if (hasVideo()) {
            mBannerImg.setVisibility(VISIBLE);
            mVideoPlayBtn.setVisibility(VISIBLE);
        }
        // Binds the player to this view's holder each time a surface is created.
        mMediaPlayer.setDisplay(mSurfaceHolder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        JlglLog.logDebug("InteractLessonBundleHeaderView", "surfaceDestroyed");
        if (hasVideo()) {
            // Pauses rather than stops, so a later play click takes the resume branch.
            mMediaPlayer.pause();
        }
        // A failure to release the surface is reported rather than thrown out of the callback.
        try {
            holder.getSurface().release();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.surfaceview:
            case R.id.video_play_pause_btn:
                if (TextUtils.isEmpty(videoUrl)) {
                    return;
                }
                // Pausing never goes through the network check; only starting or resuming does.
                if(mMediaPlayer.isPlaying()) {
                    this.clickVideoPlayPauseBtn();
                } else if(MultiProcessPrefsUtils.Companion.getInstance().getBoolean("NONE_WIFI_NOTIFY_ENABLE", true)){
                    // On any network other than Wi-Fi, the dialog shows unless the user already
                    // confirmed earlier in this process.
                    if(NetworkUtil.getNetworkType(getContext()) != NetworkUtil.NETWORK_WIFI) {
                        if(MyApplication.VideoDetailPageNoneWifiEnable) {
                            this.clickVideoPlayPauseBtn();
                        } else {
                            // Playback waits for the dialog. onConfirm calls
                            // clickVideoPlayPauseBtn, while onCancel only clears the flag.
                            getNetWorkNotifyDialog().show();
                        }
                    } else {
                        this.clickVideoPlayPauseBtn();
                    }
                } else {
                    // With the no-Wi-Fi notice turned off in prefs (it defaults to on), play goes
                    // ahead on any network.
                    this.clickVideoPlayPauseBtn();
                }
                break;
            case R.id.tab_lesson_list:
                onTabClick(0);
                break;
            case R.id.tab_lesson_introduce:
                onTabClick(1);
                break;
            default:
                break;
        }
    }

    /**
     * 0 selects the lesson list tab and any other value selects the introduction tab. The chosen
     * tab is activated with white text and the other deactivated with orange text, then the
     * listener gets the same value.
     */
    private void onTabClick(int tabType) {
        if (tabType == 0) {
            mTabList.setActivated(true);
            mTabList.setTextColor(getResources().getColor(R.color.white));
            mTabIntroduce.setActivated(false);
            mTabIntroduce.setTextColor(getResources().getColor(R.color.orange_fc));
        } else {
            mTabIntroduce.setActivated(true);
            mTabIntroduce.setTextColor(getResources().getColor(R.color.white));
            mTabList.setActivated(false);
            mTabList.setTextColor(getResources().getColor(R.color.orange_fc));
        }

        if (mTabClickListener != null) {
            mTabClickListener.onBundleTabClick(tabType);
        }
    }

    /**
     * Created on first use and reused after that. Its callbacks set the flag on MyApplication that
     * onClick checks.
     */
    public NoWifiDialog getNetWorkNotifyDialog() {
        if (mNetWorkNotifyDialog == null) {
            mNetWorkNotifyDialog = new NoWifiDialog(getContext());
            mNetWorkNotifyDialog.setCallback(new NoWifiDialog.NetWorkNotifyListener() {
                @Override
                public void onConfirm() {
                    MyApplication.VideoDetailPageNoneWifiEnable = true;
                    clickVideoPlayPauseBtn();
                }

                @Override
                public void onCancel() {
                    MyApplication.VideoDetailPageNoneWifiEnable = false;
                }
            });
        }
        return mNetWorkNotifyDialog;
    }

    /**
     * Public, so a caller can toggle playback directly, without the Wi-Fi check in onClick.
     */
    public void clickVideoPlayPauseBtn() {
        if (mIsFirstClickPlayBtn) {
            mVideoPlayBtn.setVisibility(GONE);
            mBannerImg.setVisibility(GONE);
            // The loading indicator stays until onPrepared hides it.
            mLoading.setVisibility(View.VISIBLE);
            mMediaPlayer.start(videoUrl);
        } else {
            if (!mMediaPlayer.isPlaying()) { //若已暂停
                mVideoPlayBtn.setVisibility(GONE);
                mBannerImg.setVisibility(GONE);
                mMediaPlayer.resume();
            } else { //若正在播放
                mVideoPlayBtn.setVisibility(VISIBLE);
                mMediaPlayer.pause();
            }
        }
    }

    @Override
    public void onComplete() {
        // After playback ends the play button comes back, and the next click takes the resume
        // branch.
        mVideoPlayBtn.setVisibility(VISIBLE);
    }

    @Override
    public void onPrepared() {
        // From now on, play clicks resume or pause instead of starting the url again.
        mIsFirstClickPlayBtn = false;
        mLoading.setVisibility(GONE);
    }

    @Override
    public void onError(int what) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        JlglLog.logDebug("onDetachedFromWindow", "haha");
    }

    public void release() {
        mMediaPlayer.stop();
        mMediaPlayer.releaseRes();
    }

}
