/*
 * Shows the detail page of an interactive lesson: a 16:9 video trailer on a SurfaceView, a header
 * with title and prices, and learning-target sections built from a GoodsDetailTemplete, plus buy
 * and assist buttons that open a PayDialog. The presenter loads the detail data and drives the
 * player. onResume asks it for the detail, and it answers through fillView. The first play tap
 * hands the video URL to the presenter. About a second after onPrepared, mIsFirstClickPlayBtn is
 * cleared so that later taps only toggle play and pause, and surfaceDestroyed sets it back.
 * UiHandler carries the delayed UI work, and payment outcomes are passed on to the hosting
 * InteractLessonDetailActivity.
 */
package com.alvetro.niuwa.module.interact.course.detail;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpFragment;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DensityUtils;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.MultiProcessPrefsUtils;
import com.alvetro.niuwa.common.util.NetworkUtil;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.common.widget.CourseDetailPicLooperView;
import com.alvetro.niuwa.common.widget.NoWifiDialog;
import com.alvetro.niuwa.services.SystemMsgService;
import com.alvetro.niuwa.common.widget.circleprogressbar.CircleProgressBar;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.analytics.PurchaseEvents;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.image.AsyncTask;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.json.CouponListTemplate;
import com.alvetro.niuwa.logic.network.json.GoodsDetailTemplete;
import com.alvetro.niuwa.logic.network.json.IxBundle;
import com.alvetro.niuwa.logic.network.json.PingPPPayResult;
import com.alvetro.niuwa.logic.share.ShareUrls;
import com.alvetro.niuwa.module.interact.course.detail.view.DescTitleView;
import com.alvetro.niuwa.module.interact.course.detail.view.DialogView;
import com.alvetro.niuwa.module.interact.course.detail.view.GridAlphabetView;
import com.alvetro.niuwa.module.interact.course.detail.view.GridWordView;
import com.alvetro.niuwa.module.interact.course.detail.view.SentenceView;
import com.alvetro.niuwa.module.interact.course.detail.view.SongView;
import com.alvetro.niuwa.module.interact.course.detail.view.TeacherDescView;
import com.alvetro.niuwa.module.pingplusplus.PayDialog;
import com.alvetro.niuwa.module.webview.InternalWebActivity;
import com.alvetro.niuwa.watchers.ScreenStateWatcher;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own presenter UI and as the listener for surface lifecycle, clicks, the no-Wi-Fi
 * dialog, the pay dialog and screen on/off events.
 */
public class InteractLessonDetailFragment
        extends BaseMvpFragment<InteractLessonDetailFragmentPresenter, InteractLessonDetailFragmentUI>
        implements SurfaceHolder.Callback, View.OnClickListener, NoWifiDialog.NetWorkNotifyListener,
        InteractLessonDetailFragmentUI, PayDialog.CallBack, PayDialog.onPayClickListenr, ScreenStateWatcher.ScreenStateListener {
    /**
     * Also read by the static nested ImageLoadTask for its log lines.
     */
    public static String TAG = "InteractLessonDetailFragment";
    /**
     * The three message codes are acted on only by UiHandler. MSG_HIDE_PLAY_PAUSE_BTN is sent with
     * a 3000 ms delay, MSG_SET_BTN_VALUE with a 1000 ms delay from onPrepared, and MSG_SCROLL_VIEW
     * at once from scrollToHead.
     */
    public static final int MSG_HIDE_PLAY_PAUSE_BTN = 4097;
    public static final int MSG_SCROLL_VIEW = 4098;
    public static final int MSG_SET_BTN_VALUE = 4099;
    /**
     * The lookup key in findOrCreateFragment, so reuse works only if the fragment was added under
     * this same tag.
     */
    public static final String FRAGMENT_TAG = InteractLessonDetailFragment.class.getCanonicalName();

    private RelativeLayout mHeadContainer;
    private FrameLayout mVideoContainer;
    private ImageView mVideoPlayPause;
    private LinearLayout mBottomContainer;
    private TextView mBuyRightNow;
    private TextView mDetailDesc;
    private TextView mDone;
    private TextView mOriginPrice;
    private TextView mPrice;
    private ImageView mIcon;
    private TextView mTitle;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private View mRootView;
    private CircleProgressBar mCircleProgressBar;

    /**
     * Set by fillView from intro.video and handed to the presenter on the first play tap; it is
     * null until detail data has arrived.
     */
    private String mVideoUrl;
    /**
     * Cover image URL from intro.image; it is loaded again whenever the surface is recreated.
     */
    private String mSurfaceBg;
    private ScrollView mScrollView;
    /**
     * True between onResume and onStop; onPrepared uses it to decide whether to schedule clearing
     * the first-click flag.
     */
    private boolean mIsVisible;
    private RelativeLayout mTopContainer;
    private PayDialog mPayDialog;
    private String mCourseId;
    /**
     * The latest detail data. goAssist and showPayPage read the assist target, amount to pay and
     * title from it.
     */
    private GoodsDetailTemplete mGoodsDetailTemplete;
    private String mItemID;
    private UiHandler mCustomHandler;
    private ScreenStateWatcher mScreenStateWatcher;
    private NoWifiDialog mNetWorkNotifyDialog;
    /**
     * While true, the next play tap loads the data source; while false, it toggles play and pause.
     * It is cleared 1 s after onPrepared and reset in surfaceDestroyed.
     */
    private boolean mIsFirstClickPlayBtn = true;
    private View mAssistContainer;
    private TextView mAssist;
    private TextView mAssistBuy;

    private View mBundleContainer;
    private ImageView mBundleImg;

    /**
     * Returns the instance registered under FRAGMENT_TAG, or a new one that is neither added nor
     * given arguments, so the caller must attach COURSE_ID and ITEM_ID arguments before onCreate
     * runs.
     */
    public static InteractLessonDetailFragment findOrCreateFragment(FragmentManager fragmentManager) {
        InteractLessonDetailFragment fragment = (InteractLessonDetailFragment) fragmentManager
                .findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            JlglLog.logDebug(TAG, "[findOrCreateFragment] create new fragment");
            fragment = new InteractLessonDetailFragment();
        }
        return fragment;
    }

    @Override
    protected InteractLessonDetailFragmentPresenter createPresenter() {
        return new InteractLessonDetailFragmentPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read first because onResume requests detail by mItemID. The handler is
        // created here so that it exists before any surface or player callback posts to it.
        handleArguments();
        mCustomHandler = new UiHandler(this);
    }

    private void handleArguments() {
        Bundle bundle = getArguments();

        // Without arguments, both ids stay null, and the detail request and analytics then receive
        // null.
        if (bundle != null) {
            mCourseId = bundle.getString("COURSE_ID");
            mItemID = bundle.getString("ITEM_ID");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The container is not used; the view is inflated without a parent.
        initView(inflater);

        return mRootView;
    }

    /**
     * Runs on each fillView, and fillView follows each onResume, so one view event is sent per
     * page resume.
     */
    private void reportAmplitude() {
        PurchaseEvents.reportItemPurchaseView(mItemID, "interaction", false);
    }

    private void initView(LayoutInflater inflater) {
        mRootView = inflater.inflate(R.layout.fragment_interact_lesson_detail, null);
        mScrollView = (ScrollView) mRootView.findViewById(R.id.scroll_view);
        mTopContainer = (RelativeLayout) mRootView.findViewById(R.id.top_container);
        mHeadContainer = (RelativeLayout) mRootView.findViewById(R.id.header_container);
        mVideoContainer = (FrameLayout) mRootView.findViewById(R.id.video_parent_container);
        mVideoPlayPause = (ImageView) mRootView.findViewById(R.id.video_play_pause_btn);
        mVideoPlayPause.setOnClickListener(this);
        // The play button and spinner start hidden. The button first appears when ImageLoadTask
        // finishes loading the cover.
        mVideoPlayPause.setVisibility(View.GONE);
        mCircleProgressBar = (CircleProgressBar) mRootView.findViewById(R.id.loading_progress);
        mCircleProgressBar.setVisibility(View.GONE);
        mIcon = (ImageView) mRootView.findViewById(R.id.icon);
        mTitle = (TextView) mRootView.findViewById(R.id.title);
        mDetailDesc = (TextView) mRootView.findViewById(R.id.detail_desc);
        mPrice = (TextView) mRootView.findViewById(R.id.price);
        mOriginPrice = (TextView) mRootView.findViewById(R.id.originPrice);
        mDone = (TextView) mRootView.findViewById(R.id.done);
        mBuyRightNow = (TextView) mRootView.findViewById(R.id.buyRightNow);
        mBuyRightNow.setOnClickListener(this);
        mBottomContainer = (LinearLayout) mRootView.findViewById(R.id.bottom_container);
        mSurfaceView = (SurfaceView) mRootView.findViewById(R.id.video_surface);
        mSurfaceView.setOnClickListener(this);
        // The surface and its overlay button get the same screen-width, 16:9 size so the button
        // covers the video area.
        relayoutView(mSurfaceView);
        relayoutView(mVideoPlayPause);
        mSurfaceHolder = mSurfaceView.getHolder();
        // Surface creation and destruction drive the presenter's player through surfaceCreated and
        // surfaceDestroyed.
        mSurfaceHolder.addCallback(this);

        mAssistContainer = mRootView.findViewById(R.id.assist_container);
        mAssist = (TextView)mRootView.findViewById(R.id.assist);
        mAssist.setOnClickListener(this);
        mAssistBuy = (TextView)mRootView.findViewById(R.id.assist_buy);
        mAssistBuy.setOnClickListener(this);

        mBundleContainer = mRootView.findViewById(R.id.bundle_container);
        mBundleImg = (ImageView)mRootView.findViewById(R.id.bundle_image);
    }

    /**
     * Height is width * 9 / 16 with integer division. For example, a 1080 px wide screen gives
     * 1080 * 9 = 9720, and 9720 / 16 = 607 px.
     */
    private void relayoutView(View v) {
        FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mLayoutParams.width = DeviceUtil.getScreenWidth();
        mLayoutParams.height = mLayoutParams.width * 9 / 16;

        v.setLayoutParams(mLayoutParams);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_play_pause_btn:
                // The preference defaults to true. When it is false, playback starts with no
                // network check.
                boolean isNoneWifiEnable = MultiProcessPrefsUtils.Companion.getInstance().getBoolean("NONE_WIFI_NOTIFY_ENABLE", true);
                if (isNoneWifiEnable) {
                    int netType = NetworkUtil.getNetworkType(getContext());
                    // Off Wi-Fi, playback goes ahead only if the static flag was set by a confirm
                    // in this process; otherwise the dialog asks, and onConfirm or onCancel
                    // records the answer.
                    if (netType != NetworkUtil.NETWORK_WIFI) {
                        if (MyApplication.VideoDetailPageNoneWifiEnable) {
                            clickVideoPlayPauseBtn();
                        } else {
                            getNetWorkNotifyDialog().show();
                        }
                    } else {
                        clickVideoPlayPauseBtn();
                    }
                } else {
                    clickVideoPlayPauseBtn();
                }
                break;
            case R.id.buyRightNow:
            case R.id.assist_buy:
                // Both buy buttons share this path, and a playing trailer is paused before the pay
                // dialog opens.
                if (getPresenter().isVideoPlaying()) {
                    pauseVideo();
                }
                showPayPage();
                break;
            case R.id.assist:
                goAssist();
                break;
            case R.id.video_surface:
                // A tap on the video pauses only while the overlay button is hidden, that is while
                // playing; when the button shows, the surface tap does nothing.
                if (!isVideoPlayPauseVisible()) {
                    pauseVideo();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Prefers the server-provided assist target, routed through UrlRouter. Otherwise it opens an
     * internal web page whose query carries the user id, current baby id and course id, logging a
     * click event before the start and a view event after.
     */
    private void goAssist() {
        if (mGoodsDetailTemplete != null && mGoodsDetailTemplete.data != null && mGoodsDetailTemplete.data.assist != null
                && !TextUtils.isEmpty(mGoodsDetailTemplete.data.assist.tgt)) {
            String url = mGoodsDetailTemplete.data.assist.tgt;
            UrlRouter.route(getActivity(), url);
        } else {
            AmplitudeTracker.getInstance().logEvent("SearchAssist Click");
            Intent intent = new Intent(getActivity(), InternalWebActivity.class);
            intent.putExtra("key_url", String.format(ShareUrls.BASE_URL + "friend-cutoff.html?uid=%s&bid=%s&courseid=%s", UserManager
                    .getInstance().getUserId(), UserManager.getInstance().getCurrentBabyId(), mCourseId));
            startActivity(intent);
            AmplitudeTracker.getInstance().logEvent("SearchAssist View");
        }
    }

    /**
     * Clearing the surface background lets video frames show instead of the cover. The first tap
     * goes to setVideoDataSource, and later taps go to resumeOrPauseVideo.
     */
    public void clickVideoPlayPauseBtn() {
        mSurfaceView.setBackgroundDrawable(null);
        if (mIsFirstClickPlayBtn) {
            reportPlayStartAmplitude();
            setVideoDataSource();
        } else {
            resumeOrPauseVideo();
        }
    }

    private void reportPlayStartAmplitude() {
        Map<String, Object> properties = new HashMap<>();
        properties.put("ID", mItemID);
        AmplitudeTracker.getInstance().logEventWithProperties("Interactive Trailer Start", properties);
    }

    /**
     * Shows the pause icon but keeps the button hidden while the presenter prepares mVideoUrl. The
     * first-click flag stays true until 1 s after onPrepared.
     */
    public void setVideoDataSource() {
        mVideoPlayPause.setImageResource(R.drawable.btn_pause_type2);
        mVideoPlayPause.setVisibility(View.GONE);
        getPresenter().setDataSource(mVideoUrl);
    }

    /**
     * Created once on first use, with this fragment receiving its confirm and cancel callbacks.
     */
    public NoWifiDialog getNetWorkNotifyDialog() {
        if (mNetWorkNotifyDialog == null) {
            mNetWorkNotifyDialog = new NoWifiDialog(getContext());
            mNetWorkNotifyDialog.setCallback(this);
        }
        return mNetWorkNotifyDialog;
    }

    private void resumeOrPauseVideo() {
        // Resuming swaps in the pause icon and hides the overlay. Pausing goes through pauseVideo,
        // which shows the play icon.
        if (!getPresenter().isVideoPlaying()) {
            mVideoPlayPause.setImageResource(R.drawable.btn_pause_type2);
            playVideo();
            mVideoPlayPause.setVisibility(View.GONE);
        } else {
            pauseVideo();
        }
    }

    private boolean isVideoPlayPauseVisible() {
        return mVideoPlayPause.getVisibility() == View.VISIBLE;
    }

    @Override
    public void pauseVideo() {
        if (!isLoadingProgressShowing()) {
            mVideoPlayPause.setImageResource(R.drawable.btn_play_type2);
            mVideoPlayPause.setVisibility(View.VISIBLE);
            if (mCustomHandler.hasMessages(MSG_HIDE_PLAY_PAUSE_BTN)) {
                mCustomHandler.removeMessages(MSG_HIDE_PLAY_PAUSE_BTN);
            }
            getPresenter().pauseVideo();
        }
    }

    @Override
    public void hideVideoBg() {
        if (mSurfaceView != null) {
            mSurfaceView.setBackgroundDrawable(null);
        }
    }

    private void playVideo() {
        getPresenter().playVideo();
    }

    /**
     * The dialog is built once, with the amount to pay read at that moment, or "" if missing; only
     * the title is refreshed on later shows. Any exception is logged and the dialog is not shown.
     */
    private void showPayPage() {
        try {
            reportLessonPurchaseClick();
            if (null == mPayDialog) {
                String ordermoney = "";
                if (null != mGoodsDetailTemplete && null != mGoodsDetailTemplete.data
                        && !TextUtils.isEmpty(mGoodsDetailTemplete.data.shouldpay)) {
                    ordermoney = mGoodsDetailTemplete.data.shouldpay;
                }
                mPayDialog = new PayDialog(getActivity(), ordermoney, mItemID, "REQUEST_CHARGE_USE_GET");
                mPayDialog.setOnPayClickListener(this);
                mPayDialog.setCallBack(this);
            }

            if (mGoodsDetailTemplete != null && mGoodsDetailTemplete.data != null && mGoodsDetailTemplete.data.head != null) {
                mPayDialog.setTitle(mGoodsDetailTemplete.data.head.ttl);
            }

            mPayDialog.show();
        } catch (Exception e) {
            JlglLog.logInfo(TAG, e.toString());
        }
    }

    public void hidePayPage() {
        if (mPayDialog != null) {
            mPayDialog.dismiss();
        }
    }

    public void enablePayDialogBtn() {
        if (mPayDialog != null) {
            mPayDialog.enablePayBtn();
        }
    }

    public void updateOrderNoStatusToServer() {
        if (mPayDialog != null) {
            mPayDialog.reportOrderNoStatusToServer();
        }
    }

    public void requestOrderResultWithNoRetry() {
        if (mPayDialog != null) {
            mPayDialog.requestOrderResultWithNoRetry();
        }
    }

    /**
     * isShown is true only when the spinner and all its ancestors are visible and attached to a
     * window.
     */
    public boolean isLoadingProgressShowing() {
        return mCircleProgressBar != null && mCircleProgressBar.isShown();
    }

    @Override
    public void onReceivedPayResultTimeout() {
        // Re-enables and dismisses the dialog before handing the timeout to the activity; with any
        // other host nothing happens.
        if (getActivity() instanceof InteractLessonDetailActivity) {
            mPayDialog.enablePayBtn();
            mPayDialog.dismiss();
            ((InteractLessonDetailActivity) getActivity()).onReceivedPayResultTimeout();
        }
    }

    @Override
    public void onReceivedPayResult(PingPPPayResult.Data payResult, String orderNo, String chargeId, String channel, String extra,
                                    CouponListTemplate.Data coupon, int type) {
        if (getActivity() instanceof InteractLessonDetailActivity) {
            mPayDialog.enablePayBtn();
            mPayDialog.dismiss();
            ((InteractLessonDetailActivity) getActivity()).onReceivedPayResult(payResult, orderNo, channel, coupon, type);
        }
    }

    @Override
    public void onPayError() {
    }

    /**
     * A free purchase needs no dialog handling here; the activity shows its confirmation dialog.
     */
    @Override
    public void onFreePayResult() {
        if (getActivity() instanceof InteractLessonDetailActivity) {
            ((InteractLessonDetailActivity) getActivity()).showConfirmPayResultDialog();
        }
    }

    /**
     * data.data, intro and head must be non-null; otherwise the exception is logged and the views
     * after the failing step are left unchanged. Because fillView reruns after each onResume,
     * every dynamic part is cleared before it is rebuilt.
     */
    @Override
    public void fillView(GoodsDetailTemplete data) {
        try {
            mGoodsDetailTemplete = data;
            reportAmplitude();
            GoodsDetailTemplete.Intro intro = data.data.intro;

            mVideoUrl = intro.video;
            mSurfaceBg = intro.image;

            if (!TextUtils.isEmpty(mSurfaceBg)) {
                // The cover is loaded here and again in surfaceCreated, so it appears whichever of
                // the two comes last.
                new ImageLoadTask(this).execute(new String[]{mSurfaceBg});
            }
            // A picture list replaces the video area with a looping picture view. Earlier looper
            // views are removed first so that repeated calls do not stack them.
            if (!CollectionUtils.isEmpty(intro.pictures)) {
                mVideoContainer.setVisibility(View.GONE);
                // Iterating from the end keeps the indices of children not yet visited valid after
                // each removal.
                for (int i = mHeadContainer.getChildCount() - 1; i >= 0; i--) {
                    if (mHeadContainer.getChildAt(i) instanceof CourseDetailPicLooperView) {
                        mHeadContainer.removeViewAt(i);
                    }
                }
                CourseDetailPicLooperView view = new CourseDetailPicLooperView(getActivity());
                view.setData(intro.pictures);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The looper is a fixed 200 dp tall, whatever the pictures' sizes.
                params.height = DensityUtils.dp2px(200.0f);
                mHeadContainer.addView(view, params);
            }

            // head
            GoodsDetailTemplete.Head head = data.data.head;
            mTitle.setText(head.ttl);
            if (getActivity() instanceof InteractLessonDetailActivity) {
                ((InteractLessonDetailActivity)getActivity()).refreshTopBar(head.ttl);
            }
            mDetailDesc.setText(head.desc);
            mPrice.setText(head.price);
            mOriginPrice.setText(head.oriprice);
            // The buyer count is shown with a fixed suffix appended.
            mDone.setText(head.doneusers + "人购买");

            // target
            mBottomContainer.removeAllViews();
            GoodsDetailTemplete.Target target = data.data.target;
            if (target != null && target.hasApphabet() && target.alphabet.hasData()) {

                if (!TextUtils.isEmpty(target.alphabet.ttl)) {
                    DescTitleView alphabetView = new DescTitleView(getActivity());
                    alphabetView.mTextDesc.setText("字母");
                    mBottomContainer.addView(alphabetView);
                }

                GridAlphabetView alphabetView = new GridAlphabetView(getActivity());
                alphabetView.fillView(target.alphabet.data);
                mBottomContainer.addView(alphabetView);

                View lineView = generateDividerLine();
                mBottomContainer.addView(lineView);
            }

            if (target != null && target.hasDialog() && target.dialog.hasData()) {

                if (!TextUtils.isEmpty(target.dialog.ttl)) {
                    DescTitleView dialogView = new DescTitleView(getActivity());
                    dialogView.mTextDesc.setText("对话");
                    mBottomContainer.addView(dialogView);
                }

                // Each dialog entry gets its own view with the English and Chinese lines of
                // question and answer.
                for (int i = 0; i < target.dialog.data.size(); i++) {
                    GoodsDetailTemplete.DialogData dialogData = target.dialog.data.get(i);
                    DialogView dialogView = new DialogView(getActivity());
                    dialogView.mAskEngTxt.setText(dialogData.asken);
                    dialogView.mAskChineseText.setText(dialogData.askcn);
                    dialogView.mAnswerEngTxt.setText(dialogData.ansen);
                    dialogView.mAnserChineseTxt.setText(dialogData.anscn);
                    mBottomContainer.addView(dialogView);
                }

                View lineView = generateDividerLine();
                mBottomContainer.addView(lineView);
            }

            if (target != null && target.hasSong() && target.song.hasData()) {
                if (!TextUtils.isEmpty(target.song.ttl)) {
                    DescTitleView songView = new DescTitleView(getActivity());
                    songView.mTextDesc.setText("歌曲");
                    mBottomContainer.addView(songView);
                }

                // Only the English text of each song entry is shown.
                for (int i = 0; i < target.song.data.size(); i++) {
                    GoodsDetailTemplete.BaseBean songData = target.song.data.get(i);
                    SongView songView = new SongView(getActivity());
                    songView.mSongText.setText(songData.en);
                    mBottomContainer.addView(songView);
                }

                View lineView = generateDividerLine();
                mBottomContainer.addView(lineView);
            }

            if (target != null && target.hasWords() && target.words.hasData()) {

                if (!TextUtils.isEmpty(target.words.ttl)) {
                    DescTitleView wordView = new DescTitleView(getActivity());
                    wordView.mTextDesc.setText("单词");
                    mBottomContainer.addView(wordView);
                }

                GridWordView wordView = new GridWordView(getActivity());
                wordView.fillView(target.words.data);
                mBottomContainer.addView(wordView);

                View lineView = generateDividerLine();
                mBottomContainer.addView(lineView);
            }

            if (target != null && target.hasSentence() && target.sentence.hasData()) {

                if (!TextUtils.isEmpty(target.sentence.ttl)) {
                    DescTitleView sentenceTitle = new DescTitleView(getActivity());
                    sentenceTitle.mTextDesc.setText("句型");
                    mBottomContainer.addView(sentenceTitle);
                }

                // Each sentence shows its English and Chinese lines.
                for (int i = 0; i < target.sentence.data.size(); i++) {
                    GoodsDetailTemplete.BaseBean sentence = target.sentence.data.get(i);
                    SentenceView sentenceView = new SentenceView(getActivity());
                    sentenceView.mEngTxt.setText(sentence.en);
                    sentenceView.mChineseTxt.setText(sentence.cn);
                    mBottomContainer.addView(sentenceView);
                }

                View lineView = generateDividerLine();
                mBottomContainer.addView(lineView);
            }

            // The poster section, unlike the others, ends with no divider.
            if (target != null && target.hasPoster() && target.poster.hasData()) {
                if (!TextUtils.isEmpty(target.poster.ttl)) {
                    DescTitleView posterTitle = new DescTitleView(getActivity());
                    posterTitle.mTextDesc.setText("图片");
                    mBottomContainer.addView(posterTitle);
                }

                for (int i = 0; i < target.poster.data.size(); i++) {
                    final GoodsDetailTemplete.PosterData posterData = target.poster.data.get(i);

                    ImageView posterImg = new ImageView(getActivity());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams
                            .WRAP_CONTENT);
                    params.width = DeviceUtil.getScreenWidth();
                    // Poster height scales the screen width by the entry's scale. For example,
                    // 1080 px * 0.5 gives 540 px.
                    params.height = (int) (DeviceUtil.getScreenWidth() * posterData.scale);
                    posterImg.setLayoutParams(params);
                    ImageLoader.getInstance().displayImage(posterData.url, posterImg, ImageOptionsProvider.getInstance().getDisplayOptions());
                    mBottomContainer.addView(posterImg);
                }
            }

            GoodsDetailTemplete.Teacher teacher = data.data.teacher;
            // The teacher card, when present, comes after all target sections.
            if (teacher != null) {

                TeacherDescView teacherView = new TeacherDescView(getActivity());

                ImageLoader.getInstance().displayImage(teacher.ava, teacherView.mTeacherIcon, ImageOptionsProvider.getInstance()
                        .getDisplayOptions());

                teacherView.mEngName.setText(teacher.nick);
                teacherView.mChineseName.setText(teacher.sub_head);
                teacherView.mTeacherDesc.setText(teacher.desc);

                mBottomContainer.addView(teacherView);
            }

            GoodsDetailTemplete.Assist assist = data.data.assist;
            // An assist block replaces the single buy button with the two-button assist container.
            // With empty button text, the layout's own text stays.
            if (assist != null) {
                mBuyRightNow.setVisibility(View.GONE);
                mAssistContainer.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(assist.assistbutton)) {
                    setSpanText(mAssist, assist.assistbutton);
                }
                if (!TextUtils.isEmpty(assist.buybutton)) {
                    setSpanText(mAssistBuy, assist.buybutton);
                }
            } else {
                mBuyRightNow.setVisibility(View.VISIBLE);
                mAssistContainer.setVisibility(View.GONE);
            }

            // 购买组合
            if (data.data != null && data.data.ixbundle != null) {
                mBundleContainer.setVisibility(View.VISIBLE);
                final IxBundle ixBundle = data.data.ixbundle;
                Glide.with(InteractLessonDetailFragment.this).load(ixBundle.img).into(mBundleImg);
                mBundleImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UrlRouter.route(getActivity(), ixBundle.url);
                    }
                });
            } else {
                mBundleContainer.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            JlglLog.logError(TAG, e.toString());
        }
    }

    private void setSpanText(TextView textView, String text) {
        // The text is expected to hold a newline. The part before it gets 12 dp and the part after
        // it gets 18 dp; for example, "A\nB" sizes "A" at 12 dp and "B" at 18 dp. Without a
        // newline, the text is set without sizing.
        if (text.indexOf("\n") < 0) {
            textView.setText(text);
            return;
        }
        Spannable span = new SpannableString(text);
        // Both spans are exclusive and skip the newline index, so the newline itself keeps the
        // view's own text size.
        span.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(12.0f)), 0, text.indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(18.0f)), text.indexOf("\n") + 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(span);
    }

    @Override
    public void onWeixinPayClick() {
        // The WeChat choice shows a wait message before reporting, while Alipay only reports.
        SystemMsgService.showMessage("正在进入微信,请稍后...");
        reportPurchaseChannelSelect("Wechat");
    }

    @Override
    public void onZhiFuBaoPayClick() {
        reportPurchaseChannelSelect("Alipay");
    }

    public void reportPurchaseChannelSelect(String channel) {
        PurchaseEvents.reportItemPurchaseChannelSelect(mItemID, "interaction", channel, false);
    }

    @Override
    public void onConfirmClick() {
        // Confirm reports a channel selection with an empty channel, then the confirm click.
        reportPurchaseChannelSelect("");
        reportItemPurchaseConfirmClick();
    }

    private void reportItemPurchaseConfirmClick() {
        Map<String, Object> properties = new HashMap<>();
        properties.put("ID", mItemID);
        properties.put("Type", "interaction");
        AmplitudeTracker.getInstance().logEventWithProperties("Item Purchase Confirm Click", properties);
    }

    public void reportLessonPurchaseClick() {
        PurchaseEvents.reportItemPurchaseClick(mItemID, "interaction", false);
        PurchaseEvents.reportItemPurchaseDialog(mItemID, "interaction", false);
    }

    /**
     * Scrolling is posted through the handler, so it runs after the work already queued on the
     * main thread.
     */
    public void scrollToHead() {
        if (mCustomHandler != null) {
            mCustomHandler.sendEmptyMessage(MSG_SCROLL_VIEW);
        }
    }

    /**
     * A blocking download, called only from ImageLoadTask.doInBackground. It returns null when
     * opening or decoding fails, and closes the stream in every case.
     */
    private Drawable loadImageFromNetwork(String imageUrl) {
        Drawable drawable = null;
        InputStream stream = null;
        try {
            stream = new URL(imageUrl).openStream();
            // The second argument is only the source name that Drawable.createFromStream records
            // for the drawable.
            drawable = Drawable.createFromStream(stream, "image.jpg");
        } catch (IOException e) {
            JlglLog.logDebug("test", e.getMessage());
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    JlglLog.logDebug("test", e.getMessage());
                }
            }
        }
        if (drawable == null) {
            JlglLog.logDebug("test", "null drawable");
        } else {
            JlglLog.logDebug("test", "not null drawable");
        }

        return drawable;
    }

    // Loads the video cover image in the background and shows it on the surface.
    static class ImageLoadTask extends AsyncTask<String, Void, Drawable> {
        private WeakReference<InteractLessonDetailFragment> fragmentRef;

        public ImageLoadTask(InteractLessonDetailFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (fragmentRef != null) {
                InteractLessonDetailFragment fragment = fragmentRef.get();
            }
        }

        // Runs in the background: downloads the image at the given URL.
        @Override
        protected Drawable doInBackground(String... params) {
            // Only the first URL is used.
            String url = params[0];
            JlglLog.logInfo(TAG, "mWeakRef = %s", fragmentRef.toString());
            JlglLog.logInfo(TAG, "mWeakRef.get() = %s", String.valueOf(fragmentRef.get()));
            // If the fragment has been collected, no download is made and null is returned.
            if (fragmentRef != null && fragmentRef.get() != null) {
                InteractLessonDetailFragment fragment = fragmentRef.get();
                return fragment.loadImageFromNetwork(url);
            } else {
                return null;
            }
        }

        // Runs on the main thread with the downloaded image.
        @Override
        protected void onPostExecute(Drawable result) {
            if (fragmentRef != null && fragmentRef.get() != null) {
                InteractLessonDetailFragment fragment = fragmentRef.get();
                // The result is applied even when null, which leaves the surface with no
                // background. Making the button visible here is how the play button first appears.
                fragment.mSurfaceView.setBackgroundDrawable(result);
                fragment.mVideoPlayPause.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onVideoPlayComplete() {
        reportPlayEndAmplitude();
        mVideoPlayPause.setImageResource(R.drawable.btn_refresh_type2);
        mVideoPlayPause.setVisibility(View.VISIBLE);
        if (mCustomHandler.hasMessages(MSG_HIDE_PLAY_PAUSE_BTN)) {
            mCustomHandler.removeMessages(MSG_HIDE_PLAY_PAUSE_BTN);
        }
    }

    private void reportPlayEndAmplitude() {
        Map<String, Object> properties = new HashMap<>();
        properties.put("ID", mItemID);
        AmplitudeTracker.getInstance().logEventWithProperties("Interactive Trailer End", properties);
    }

    @Override
    public void onPrepared() {
        dismissLoadingProgres();
        if (mIsVisible) {
            mCustomHandler.sendEmptyMessageDelayed(MSG_SET_BTN_VALUE, 1000);
        }
    }

    public void setBtnValue() {
        mIsFirstClickPlayBtn = false;
    }

    public View generateDividerLine() {
        View view = new View(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams
                .WRAP_CONTENT);
        params.height = DensityUtils.dp2px(0.5f);
        params.leftMargin = DensityUtils.dp2px(10f);
        params.rightMargin = DensityUtils.dp2px(10f);
        view.setBackgroundColor(getResources().getColor(R.color.color_green));
        view.setLayoutParams(params);
        return view;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The button stays hidden until the cover reloads, and the reload is skipped while the
        // spinner shows. The presenter receives the new holder for the player.
        mVideoPlayPause.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(mSurfaceBg) && !isLoadingProgressShowing()) {
            new ImageLoadTask(this).execute(new String[]{mSurfaceBg});
        }
        getPresenter().surfaceCreated(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Removing a pending hide before sending a new one restarts the 3000 ms timer on each call
     * instead of stacking hides.
     */
    public void showVideoPlayPauseBtnSomeTime() {
        if (mVideoPlayPause != null) {
            mVideoPlayPause.setVisibility(View.VISIBLE);
            if (mCustomHandler.hasMessages(MSG_HIDE_PLAY_PAUSE_BTN)) {
                mCustomHandler.removeMessages(MSG_HIDE_PLAY_PAUSE_BTN);
            }
            mCustomHandler.sendEmptyMessageDelayed(MSG_HIDE_PLAY_PAUSE_BTN, 3000);
        }
    }

    public void hideVideoPlayPauseBtn() {
        if (mVideoPlayPause != null) {
            mVideoPlayPause.setVisibility(View.GONE);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // After the surface is gone the player must get a data source again, so the next play tap
        // goes through setVideoDataSource.
        releaseSurfaceRes(holder);
        mIsFirstClickPlayBtn = true;
    }

    /**
     * The presenter releases its use of the surface first. An exception from releasing the Surface
     * is reported, not thrown.
     */
    public void releaseSurfaceRes(SurfaceHolder holder) {
        getPresenter().surfaceDestoryed();
        try {
            holder.getSurface().release();
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Detail is requested on every resume, so fillView and its rebuild run each time the page
        // returns to the front.
        getPresenter().requestGoodsDetail(mItemID);
        mIsVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared here rather than in onPause, so a paused but still started page keeps scheduling
        // the flag change.
        mIsVisible = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released after the base class has finished its own destroy handling.
        getPresenter().releasePlayer();
    }

    /**
     * Holds the fragment weakly so that delayed messages do not keep it alive; messages are
     * dropped once it is collected. Because dispatchMessage is overridden without calling super,
     * only the what codes are acted on, and posted Runnables are not run.
     */
    static class UiHandler extends Handler {
        private WeakReference<InteractLessonDetailFragment> fragmentRef;

        public UiHandler(InteractLessonDetailFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void dispatchMessage(Message msg) {
            if (fragmentRef.get() != null) {
                switch (msg.what) {
                    case MSG_HIDE_PLAY_PAUSE_BTN:
                        fragmentRef.get().hideVideoPlayPauseBtn();
                        break;
                    case MSG_SCROLL_VIEW:
                        // FOCUS_UP scrolls the page to its top.
                        fragmentRef.get().mScrollView.fullScroll(ScrollView.FOCUS_UP);
                        break;
                    case MSG_SET_BTN_VALUE:
                        fragmentRef.get().setBtnValue();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected InteractLessonDetailFragmentUI getUi() {
        // The fragment itself implements the UI interface the presenter calls back into.
        return this;
    }

    @Override
    public void onConfirm() {
        // This flag is static, so the choice holds for every detail page until the process ends or
        // the user cancels. The confirm path goes through clickVideoPlayPauseBtn, like a tap on
        // Wi-Fi.
        MyApplication.VideoDetailPageNoneWifiEnable = true;
        clickVideoPlayPauseBtn();
    }

    @Override
    public void onCancel() {
        // Clearing the flag makes the next off-Wi-Fi tap show the dialog again.
        MyApplication.VideoDetailPageNoneWifiEnable = false;
    }

    /**
     * The activity starts the watcher with itself as context; stopScreenStateWatcher is the
     * matching call.
     */
    public void addScreenStateWatcher(InteractLessonDetailActivity activity) {
        mScreenStateWatcher = new ScreenStateWatcher(activity);
        mScreenStateWatcher.setScreenListener(this);
        mScreenStateWatcher.startWatch();
    }

    public void stopScreenStateWatcher() {
        if (mScreenStateWatcher != null) {
            mScreenStateWatcher.stopWatch();
        }
    }

    @Override
    public void onScreenOn() {
        JlglLog.logInfo(TAG, "onScreenOn-->");
    }

    @Override
    public void onScreenOff() {
        JlglLog.logInfo(TAG, "onScreenOff-->");
        getPresenter().pauseVideo();
        mVideoPlayPause.setImageResource(R.drawable.btn_play_type2);
        if (mCustomHandler.hasMessages(MSG_HIDE_PLAY_PAUSE_BTN)) {
            mCustomHandler.removeMessages(MSG_HIDE_PLAY_PAUSE_BTN);
        }
        mVideoPlayPause.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoadingProgress() {
        if (mCircleProgressBar != null) {
            mCircleProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dismissLoadingProgres() {
        if (mCircleProgressBar != null) {
            mCircleProgressBar.setVisibility(View.GONE);
        }
    }
}
