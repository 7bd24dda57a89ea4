/*
 * Shows one level's course roadmap as a horizontally scrolling list, with parallax backgrounds and
 * a floating unit banner that sticks to the screen's left edge. On every resume the presenter is
 * asked for the level's McTemplete, and onRequestSuccess hands it to showUi. showUi fills the
 * metric header, rebuilds the rows (initData, groupData, addDividerData), attaches the signpost
 * header and footer, and precomputes cumulative row offsets in scrollXList. The scroll listener
 * then reads those offsets to move both background layers, toggles the find-current arrows, and
 * fades each group's in-row banner against mFloatingView, while dispatchTouchEvent turns taps on
 * those banners into unit clicks. When the intent asks for it, the first half of a Lottie loading
 * animation plays on create, holds back showUi until it ends, and the second half plays once the
 * UI is shown.
 */
package com.alvetro.niuwa.module.NewRoadMap;

import android.animation.Animator;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.manager.SupportRequestManagerFragment;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpActivity;
import com.alvetro.niuwa.common.util.DensityUtils;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.common.widget.TranslateImageView;
import com.alvetro.niuwa.common.widget.customview.SuperView;
import com.alvetro.niuwa.dialog.ConfigurableStandPopDialog;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.analytics.EventUtils;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.json.McTemplete;
import com.alvetro.niuwa.logic.network.json.RodamapBgItem;
import com.alvetro.niuwa.logic.network.json.SkuBridge;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.LoginEvent;
import com.alvetro.niuwa.logic.share.ShareUrls;
import com.alvetro.niuwa.module.NewRoadMap.adapter.ParentingRoadMapItemAdapter;
import com.alvetro.niuwa.module.NewRoadMap.adapter.RoadMapBgItemAdapter;
import com.alvetro.niuwa.module.SuperRoadMap.SuperRoadMapActivity;
import com.alvetro.niuwa.module.mcphonics.detail.MCPhonicsDetailFragment;
import com.alvetro.niuwa.module.mcphonics.parentcourse.ParentCourseDetailActivity;
import com.alvetro.niuwa.module.mcphonics.report.LvTypeUtil;
import com.alvetro.niuwa.module.mediaplayer.SimpleMediaPlayer;
import com.alvetro.niuwa.module.webview.InterwebLandscapeActivity;
import com.alvetro.niuwa.receivers.CompletePurchasedReceiver;
import com.alvetro.niuwa.services.SystemMsgService;
import com.liulishuo.magicprogresswidget.MagicProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import rx.functions.Action1;

public class ParentingRoadMapActivity extends BaseMvpActivity<ParentingRoadMapActivityPresenter, NewRoadMapUI> implements View.OnClickListener, BaseQuickAdapter.OnItemChildClickListener, NewRoadMapCallBack, NewRoadMapUI, OnClickPh4, OnGuideShowListener, CompletePurchasedReceiver.PurchaseListener {
    public final static String TAG = ParentingRoadMapActivity.class.getSimpleName();
    public final static String HEADER = "HEADER";
    public final static String FOOTER = "FOOTER";
    /**
     * Log tags used by the scroll listener to separate forward (dx > 0) and backward (dx <= 0)
     * scroll traces.
     */
    public final static String DX_NEGATIVE = "DX_NEGATIVE";
    public final static String DX_POSITIVE = "DX_POSITIVE";
    public boolean hasAudo;
    /**
     * Creation timestamp read by onBackPressed, which ignores back presses during the first 600
     * ms.
     */
    private long mCreateTime;
    /**
     * Intent extra "type"; compared with "MC" and "PH", and passed to the presenter, the purchase
     * flow and the detail fragment.
     */
    private String mType;
    /**
     * Intent extra "server_lv"; drives the title, the previous-level signpost, analytics
     * properties and the level-choice fragment arguments.
     */
    private String mServerLV;
    /**
     * Compared with "Lv1" by isLv1, which feeds purchase parameters, getTypeString and the detail
     * fragment flag.
     */
    private String mLV;
    private LinearLayoutManager mLayoutManager;
    private RoadMapBgItemAdapter mRoadmapBgAdapter;
    private ParentingRoadMapItemAdapter mRoadMapAdapter;
    private ArrayList<RodamapBgItem> mBgs;
    /**
     * Rows bound to the roadmap adapter, rebuilt on every showUi. A row's adapter position is its
     * index here plus the adapter's header layout count.
     */
    private List<MultipleItem<McTemplete.RoadmapBean>> mData;
    private LevelChoiceFragment mLevelChoiceFragment;
    public McTemplete mcTemplete;
    /**
     * Cleared the first time a loaded template has autopay set, so the autopay branch in showUi
     * runs at most once per activity.
     */
    public boolean mEnableAutoShowPage = true;
    /**
     * Overlay banner for the group currently pinned at the left edge. Its width is forced to
     * mStickItemWidth, and the scroll listener shows it in place of, or hides it behind, the
     * banner inside the group's header or footer row.
     */
    private RelativeLayout mFloatingView;
    private View mHeaderView;
    private View mFooterView;
    /**
     * Adapter position of the current lesson as last computed by getCurrentPos; showFindCurrent
     * reads this cached value and does not recompute it.
     */
    private int mCurrentPos;
    /**
     * Template from the previous showUi. Null means the first load, which triggers the initial
     * scroll-to-current; otherwise it is compared against the new data to animate metrics that
     * changed.
     */
    public McTemplete mLastMcTemplate;
    private String mLastServerLv;
    /**
     * Long and short screen sides are used, so widths are landscape-sized even if the activity is
     * still portrait when created.
     */
    private int mRealScreenWidth;
    private int mRealScreenHeight;
    /**
     * Row widths as fractions of the long screen side: current 28%, normal 24%, sticky banner 42%.
     * On a 1920 px side these are 537.6, 460.8 and 806.4 px.
     */
    private float mCurrentItemWidth;
    private float mNormalItemWidth;
    private float mStickItemWidth;
    private ImageView mFloatUnitPay;
    private TextView mFloatArrawIv;
    private ClickManager mClickManager = new ClickManager();
    private ScaleAnimation scaleAnimation;
    private View mGuide;
    private ThirdDaysGiftDialog mGiftDialog;
    private SimpleMediaPlayer mMediaPlayer;
    /**
     * Raw down/up coordinates compared in dispatchTouchEvent to tell a tap on a banner from a
     * drag.
     */
    private float mDownRawX;
    private float mDownRawY;
    private int mScaledTouchSlop;
    private float mUpRawX;
    private float mUpRawY;
    /**
     * Running foreground and background scroll totals kept by scrollFrontScene; they are only
     * logged, not used to position anything.
     */
    private float mRoadmapLeft;
    /**
     * Total content width, taken from the last scrollXList entry in showUi; divides the foreground
     * dx in scrollFrontScene.
     */
    private int mRoadmapTotalWidth;
    private float mBgRoadmapLeft;
    /**
     * Cumulative left edges: entry k is the x offset of adapter position k from the start of the
     * content. A final entry holds the total width, so with a header and footer it has itemCount +
     * 1 entries. Rebuilt by initScrollWidth.
     */
    private List<Integer> scrollXList = new ArrayList<>();
    private CompletePurchasedReceiver mCompletedPurchasedReceiver;

    @BindView(R.id.new_roadmap_root)
    public SuperView mNewRoadMapRoot;

    @BindView(R.id.roadmap_bg_rv)
    public RecyclerView mRoadmapBgRv;

    @BindView(R.id.roadmap_bg_iv_below)
    public TranslateImageView mRoadMapBgBelow;

    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;

    @BindView(R.id.level)
    public TextView mLevel;

    @BindView(R.id.title)
    public TextView mTitle;

    @BindView(R.id.buy_road_map)
    public ImageView mBuyAll;

    @BindView(R.id.lucky_bag)
    public ImageView mLuckBag;

    @BindView(R.id.buy_one_v_one)
    public TextView mBuyOneVOne;

    @BindView(R.id.progress)
    public MagicProgressBar mProgressBar;

    @BindView(R.id.total_course)
    public TextView mTotalCourse;

    @BindView(R.id.current_course)
    public TextView mCurrentCourse;

    @BindView(R.id.word_container)
    public RelativeLayout mWordContainer;

    @BindView(R.id.speak_container)
    public RelativeLayout mSpeakContainer;

    @BindView(R.id.phonics_container)
    public RelativeLayout mPhonicsContainer;

    @BindView(R.id.word_txt)
    public TextView mWordText;

    @BindView(R.id.speak_txt)
    public TextView mSpeakText;

    @BindView(R.id.phonics_txt)
    public TextView mPhonicsTxt;

    @BindView(R.id.word_icon)
    public ImageView mWordIcon;

    @BindView(R.id.speak_icon)
    public ImageView mSpeakIcon;

    @BindView(R.id.phonics_icon)
    public ImageView mPhonicsIcon;

    @BindView(R.id.left_find_current)
    public RelativeLayout mLeftFindCurrent;

    @BindView(R.id.right_find_current)
    public RelativeLayout mRightFindCurrent;

    @BindView(R.id.left_baby_iv)
    public ImageView mLeftBabyIv;

    @BindView(R.id.right_baby_iv)
    public ImageView mRightBabyIv;

    @BindView(R.id.cite_bear_iv)
    public ImageView mCiteBearIv;

    @BindView(R.id.lesson_type_txt)
    public TextView mLessonTypeTxt;

    @BindView(R.id.status_container)
    public LinearLayout mStatusContainer;

    @BindView(R.id.loading_progress_container)
    public RelativeLayout mLoadingProgressContainer;

    @BindView(R.id.listen_tv)
    public View mListenTv;

    /**
     * Lottie view and caption for the optional entry/exit loading animation.
     */
    @BindView(R.id.loading_anim)
    LottieAnimationView mLoadingView;
    @BindView(R.id.loading_text)
    TextView mLoadingText;
    /**
     * mNeedShowAnim comes from the intent and is cleared after the exit half starts. mPlayingAnim
     * is true while the entry half runs, and it makes onRequestSuccess defer showUi.
     */
    private boolean mNeedShowAnim;
    private boolean mPlayingAnim;

    @Override
    protected ParentingRoadMapActivityPresenter createPresenter() {
        return new ParentingRoadMapActivityPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen sides are read before anything else because every row width and fade threshold
        // below derives from mRealScreenWidth.
        mRealScreenWidth = DeviceUtil.getMaxScreenSide();
        mRealScreenHeight = DeviceUtil.getMinScreenSide();
        setContentView(R.layout.activity_parent_roadmap);
        mCreateTime = System.currentTimeMillis();
        mScaledTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        // handleIntent must run before setMainTitle, reportAmplitude and the animation check,
        // which all read the extras it stores.
        handleIntent();
        addEventObserver();
        registerPurchasedReceiver();
        // Views are bound after setContentView and before any bound field is touched; mCiteBearIv
        // stays hidden until showUi decides on it.
        ButterKnife.bind(this);
        mCiteBearIv.setVisibility(View.GONE);

        // Clipping is disabled on the roadmap list so row content, such as banners with negative
        // margins, can draw outside its row bounds.
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setAutoMeasureEnabled(true);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setClipChildren(false);
        mRecyclerView.setClipToPadding(false);

        LinearLayoutManager bgLayoutManager = new LinearLayoutManager(this);
        bgLayoutManager.setAutoMeasureEnabled(true);
        bgLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRoadmapBgRv.setLayoutManager(bgLayoutManager);
        // The background list swallows all touches, so the user cannot scroll it directly; it
        // moves only through scrollFrontScene.
        mRoadmapBgRv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The background item list must exist before its adapter is built from it.
        initMCRoadMapBgData();
        initBgAdapter();

        mFloatingView = findViewById(R.id.floating_view_container);
        mFloatArrawIv = mFloatingView.findViewById(R.id.arrow_iv);
        mFloatUnitPay = findViewById(R.id.unit_pay);
        mFloatingView.setOnClickListener(this);
        mFloatingView.setVisibility(View.GONE);

        // Example on a 1920 px long side: the current row is 537.6 px, a normal row 460.8 px, and
        // the sticky banner 806.4 px; the banner is the overlay's width below.
        mCurrentItemWidth = mRealScreenWidth * 1.0f * 0.28f;
        mNormalItemWidth = mRealScreenWidth * 1.0f * 0.24f;
        mStickItemWidth = mRealScreenWidth * 1.0f * 0.42f;
        ViewGroup.LayoutParams floatingViewLayoutParams = mFloatingView.getLayoutParams();
        if (floatingViewLayoutParams != null) {
            floatingViewLayoutParams.width = (int) mStickItemWidth;
        }
        setMainTitle();
        // Runs on every non-zero scroll. It moves the parallax layers, updates the find-current
        // arrows and refreshes mHeaderPos/mFooterPos, then runs the banner hand-off for the scroll
        // direction. Any exception in this chain is logged, not thrown.
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                JlglLog.logInfo(TAG, "dx:%s,dy:%s", dx, dy);
                // Zero deltas, as RecyclerView reports after a layout pass, are skipped so the
                // parallax and banner state only change on real movement.
                if (dx == 0 && dy == 0) {
                    return;
                }

                if (mRecyclerView.getAdapter() != null && mRecyclerView.getAdapter().getItemCount() > 0) {
                    try {
                        scrollBg();
                        scrollFrontScene(dx);
                        showFindCurrent();
                        findHeaderAndFooterPos();

                        // Positive dx moves content leftward, toward later lessons. The banners of
                        // the group header and footer rows hand over to the overlay as they leave
                        // the left edge.
                        if (dx > 0) {
                            if (mRoadMapAdapter.mHeaderPos != -1) {
                                View mHeaderView = mLayoutManager.findViewByPosition(mRoadMapAdapter.mHeaderPos);
                                if (mHeaderView != null) {
                                    // The header row has crossed the left screen edge. The overlay
                                    // takes over with the unit stored as the in-row banner's tag,
                                    // and the in-row copy is hidden at full alpha so it is opaque
                                    // when it next appears.
                                    if (mHeaderView.getLeft() < 0) {
                                        JlglLog.logInfo(DX_POSITIVE, "HEADER,mHeaderView.getLeft:%s,mHeaderPos:%s,mFooterPos:%s", mHeaderView.getLeft(), mRoadMapAdapter.mHeaderPos, mRoadMapAdapter.mFooterPos);
                                        View headFloatViewContainer = mHeaderView.findViewById(R.id.floating_view_container);
                                        if (headFloatViewContainer != null) {
                                            McTemplete.DataBean.UnitRoadMap unitRoadMap = (McTemplete.DataBean.UnitRoadMap) headFloatViewContainer.getTag();
                                            syncStickFloatViewUI(unitRoadMap, mFloatingView);
                                            mFloatingView.setVisibility(View.VISIBLE);
                                            headFloatViewContainer.setAlpha(1.0f);
                                            headFloatViewContainer.setVisibility(View.GONE);
                                        }
                                    } else {
                                        View headFloatViewContainer = mHeaderView.findViewById(R.id.floating_view_container);
                                        if (headFloatViewContainer != null) {
                                            headFloatViewContainer.setVisibility(View.VISIBLE);
                                        }
                                        // distance is how far the header row's left edge is from
                                        // the right screen edge, i.e. how much of it has scrolled
                                        // in. Below 80% of the banner width it stays at alpha 0.2,
                                        // then rises linearly to 1. Example: banner 806, threshold
                                        // 644.8, distance 725 gives percent ≈ 0.5 and alpha ≈ 0.6.
                                        int distance = mRealScreenWidth - mHeaderView.getLeft();
                                        JlglLog.logInfo(DX_POSITIVE, "HEADER,mHeaderView.getLeft():%s,distance:%s,mHeaderPos:%s,mFooterPos:%s", mHeaderView.getLeft(), distance, mRoadMapAdapter.mHeaderPos, mRoadMapAdapter.mFooterPos);
                                        int measuredWidth = (int) mStickItemWidth;
                                        float minScrollToFadeDistance = mStickItemWidth * 0.8f;
                                        if (distance > 0 && distance < measuredWidth) {
                                            if (distance < minScrollToFadeDistance) {
                                                if (headFloatViewContainer != null) {
                                                    headFloatViewContainer.setAlpha(0.2f);
                                                    JlglLog.logInfo(DX_POSITIVE, "dx:%s,mHeaderView set minAlpha:%s", dx, headFloatViewContainer.getAlpha());
                                                }
                                            } else {
                                                float percent = (1.0f * (distance - minScrollToFadeDistance)) / (measuredWidth - minScrollToFadeDistance);
                                                float alpha = 0.2f + 0.8f * percent;
                                                JlglLog.logInfo(TAG, "dx:%s,mHeaderView alpha:%s,percent:%s", dx, alpha, percent);
                                                if (headFloatViewContainer != null) {
                                                    headFloatViewContainer.setAlpha(alpha);
                                                }
                                            }
                                        }

                                    }
                                }
                            }

                            if (mRoadMapAdapter.mFooterPos != -1) {
                                View mFooterView = mLayoutManager.findViewByPosition(mRoadMapAdapter.mFooterPos);
                                if (mFooterView != null) {
                                    int measuredWidth = (int) mStickItemWidth;
                                    JlglLog.logInfo(DX_POSITIVE, "FOOTER,mFooterView getRight:%s,measureWidth:%s,mHeaderPos:%s,mFooterPos:%s", mFooterView.getRight(), measuredWidth, mRoadMapAdapter.mHeaderPos, mRoadMapAdapter.mFooterPos);
                                    // The footer row's right edge is within one banner width of
                                    // the left edge. The overlay hides, and the footer's own
                                    // banner is shown with a negative left margin so it extends
                                    // left past the narrow footer row.
                                    if (mFooterView.getRight() <= measuredWidth) {
                                        mFloatingView.setVisibility(View.GONE);
                                        View mFooterFloatViewContainer = mFooterView.findViewById(R.id.floating_view_container);
                                        LinearLayout.LayoutParams floatLayoutParams = (LinearLayout.LayoutParams) mFooterFloatViewContainer.getLayoutParams();
                                        if (floatLayoutParams != null) {
                                            // The footer's lesson decides whether the current-row
                                            // or normal-row width is used for the margin;
                                            // getFooterPosInDataSet maps mFooterPos into the data
                                            // list.
                                            McTemplete.RoadmapBean footer = mRoadMapAdapter.getData().get(mRoadMapAdapter.getFooterPosInDataSet()).getContent();
                                            if (footer.isCurrent()) {
                                                // Example at 1920 px: (int)(537.6 - 806.4) = -268,
                                                // then the 36 dp offset is subtracted. It is the
                                                // same 36 dp that initScrollWidth removes from
                                                // group-footer row widths.
                                                floatLayoutParams.leftMargin = (int) (mCurrentItemWidth - mStickItemWidth) - DensityUtils.dp2px(36f);
                                            } else {
                                                floatLayoutParams.leftMargin = (int) (mNormalItemWidth - mStickItemWidth) - DensityUtils.dp2px(36f);
                                            }
                                        }
                                        mFooterFloatViewContainer.setVisibility(View.VISIBLE);
                                        JlglLog.logInfo(DX_POSITIVE, "FOOTER,floatLayoutParams.leftMargin:%s", floatLayoutParams.leftMargin);
                                        // scrollDis is how far the footer's right edge has moved
                                        // inside the banner width. Over the first 20% the alpha
                                        // falls linearly from 1 to 0.2. Example: banner 806.4,
                                        // threshold 161.28, right 726 gives scrollDis 80, percent
                                        // ≈ 0.5 and alpha ≈ 0.6.
                                        int scrollDis = (int) (mStickItemWidth - mFooterView.getRight());
                                        JlglLog.logInfo(DX_POSITIVE, "dx:%s,scrollDis:%s", dx, scrollDis);
                                        float minScrollToFadeDistance = mStickItemWidth * 0.2f;
                                        if (scrollDis >= 0 && scrollDis < minScrollToFadeDistance) {
                                            float percent = scrollDis / minScrollToFadeDistance;
                                            float alpha = 1.0f - 0.8f * percent;
                                            JlglLog.logInfo(DX_POSITIVE, "dx:%s,mFooterView alpha:%s,percent:%s", dx, alpha, percent);
                                            mFooterFloatViewContainer.setAlpha(alpha);
                                        } else {
                                            mFooterFloatViewContainer.setAlpha(0.2f);
                                            JlglLog.logInfo(DX_POSITIVE, "dx:%s,mFooterView set minAlpha:%s", dx, mFooterFloatViewContainer.getAlpha());
                                        }
                                    } else if (mFooterView.getRight() > measuredWidth && mFooterView.getRight() < measuredWidth * 2) {
                                        mFloatingView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        } else {
                            if (mRoadMapAdapter.mHeaderPos != -1) {
                                View mHeaderView = mLayoutManager.findViewByPosition(mRoadMapAdapter.mHeaderPos);
                                if (mHeaderView != null) {
                                    View headerFloatViewContainer = mHeaderView.findViewById(R.id.floating_view_container);
                                    if (mHeaderView.getLeft() > 0) {
                                        JlglLog.logInfo(DX_NEGATIVE, "HEADER,mHeaderView.getLeft:%s,mHeaderPos:%s,mFootPos:%s", mHeaderView.getLeft(), mRoadMapAdapter.mHeaderPos, mRoadMapAdapter.mFooterPos);
                                        // Once the header row's left edge is back within one
                                        // banner width of the left screen edge, the in-row banner
                                        // replaces the overlay at full opacity.
                                        if (mHeaderView.getLeft() <= mStickItemWidth) {
                                            mFloatingView.setVisibility(View.GONE);
                                            headerFloatViewContainer.setAlpha(1.0f);
                                            headerFloatViewContainer.setVisibility(View.VISIBLE);
                                            JlglLog.logInfo(DX_NEGATIVE, "mHeaderView.getLeft() <= mFloatingView.getMeasuredWidth");
                                        } else {
                                            // The header row is further right: while it is less
                                            // than one banner width from the right screen edge,
                                            // its banner fades from 1 toward 0.2 over the first
                                            // 20% of the banner width.
                                            int distance = mRealScreenWidth - mHeaderView.getLeft();
                                            JlglLog.logInfo(DX_NEGATIVE, "HEADER,mHeaderView.getLeft():%s,distance:%s", mHeaderView.getLeft(), distance);
                                            if (distance > 0 && distance < mStickItemWidth) {
                                                int scrollDis = (int) (mStickItemWidth - distance);
                                                JlglLog.logInfo(TAG, "dx:%s,scrollDis:%s", dx, scrollDis);
                                                float minScrollToFadeDistance = mStickItemWidth * 0.2f;
                                                if (scrollDis >= 0 && scrollDis < minScrollToFadeDistance) {
                                                    float percent = scrollDis / minScrollToFadeDistance;
                                                    float alpha = 1.0f - 0.8f * percent;
                                                    JlglLog.logInfo(TAG, "dx:%s,mHeaderVbiew alpha:%s,percent:%s", dx, alpha, percent);
                                                    headerFloatViewContainer.setAlpha(alpha);
                                                } else {
                                                    headerFloatViewContainer.setAlpha(0.2f);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    JlglLog.logError(TAG, "can not find the %d header view");
                                }
                            }

                            if (mRoadMapAdapter.mFooterPos != -1) {
                                View mFooterView = mLayoutManager.findViewByPosition(mRoadMapAdapter.mFooterPos);
                                if (mFooterView != null) {
                                    JlglLog.logVerbose(DX_NEGATIVE, "FOOTER,mFooterView getRight:%s,mHeaderPos:%s,mFooterPos:%s", mFooterView.getRight(), mRoadMapAdapter.mHeaderPos, mRoadMapAdapter.mFooterPos);
                                    int measuredWidth = (int) mStickItemWidth;
                                    View mFootViewFloatViewContainer = mFooterView.findViewById(R.id.floating_view_container);
                                    // The footer row's right edge is within the first banner
                                    // width. The footer banner is pulled left so that it spans one
                                    // banner width ending at the row's right edge.
                                    if (mFooterView.getRight() > 0 && mFooterView.getRight() <= measuredWidth) {
                                        JlglLog.logVerbose(DX_NEGATIVE, "FOOTER,mFooterView.getRight() > 0 && mFooterView.getRight() <= measuredWidth");
                                        LinearLayout.LayoutParams floatLayoutParams = (LinearLayout.LayoutParams) mFootViewFloatViewContainer.getLayoutParams();
                                        if (floatLayoutParams != null) {
                                            floatLayoutParams.leftMargin = (int) -(mStickItemWidth - mFooterView.getMeasuredWidth());
                                        }
                                        mFootViewFloatViewContainer.setVisibility(View.VISIBLE);
                                        int right = mFooterView.getRight();
                                        // Mirrors the forward header fade: alpha 0.2 below 80% of
                                        // the banner width, then linear to 1. Example: right 725
                                        // with a banner of 806 gives alpha ≈ 0.6.
                                        float minScrollToFadeDistance = mStickItemWidth * 0.8f;
                                        if (right > 0 && right < minScrollToFadeDistance) {
                                            mFootViewFloatViewContainer.setAlpha(0.2f);
                                        } else {
                                            float percent = (1.0f * (right - minScrollToFadeDistance)) / (measuredWidth - minScrollToFadeDistance);
                                            float alpha = 0.2f + 0.8f * percent;
                                            JlglLog.logInfo(TAG, "dx:%s,mHeaderVbiew alpha:%s,percent:%s", dx, alpha, percent);
                                            mFootViewFloatViewContainer.setAlpha(alpha);
                                        }
                                    }
                                    // With the footer's right edge between one and two banner
                                    // widths, the overlay takes the footer's unit and the in-row
                                    // banner hides. At exactly one banner width both branches run,
                                    // and this one wins.
                                    if (mFooterView.getRight() >= measuredWidth && mFooterView.getRight() <= measuredWidth * 2) {
                                        JlglLog.logVerbose(DX_NEGATIVE, "FOOTER,mFooterView.getRight() >= measuredWidth && mFooterView.getRight() <= measuredWidth * 2");
                                        McTemplete.DataBean.UnitRoadMap unitRoadMap = (McTemplete.DataBean.UnitRoadMap) mFootViewFloatViewContainer.getTag();
                                        syncStickFloatViewUI(unitRoadMap, mFloatingView);
                                        mFloatingView.setVisibility(View.VISIBLE);
                                        mFootViewFloatViewContainer.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        JlglLog.logError(TAG, "e:%s", e.toString());
                    }
                }
            }
        });

        // Purchase buttons and find-current arrows stay hidden until data or scrolling decides on
        // them.
        mBuyAll.setVisibility(View.GONE);
        mBuyOneVOne.setVisibility(View.GONE);
        mLeftFindCurrent.setVisibility(View.GONE);
        mRightFindCurrent.setVisibility(View.GONE);

        // The current baby's avatar is loaded into both find-current arrows, so either side shows
        // it.
        Glide.with(this).load(UserManager.getInstance().getCurrentBabyAvatar())
                .placeholder(R.drawable.avatar_baby_placeholder).dontAnimate().into(mLeftBabyIv);
        Glide.with(this).load(UserManager.getInstance().getCurrentBabyAvatar())
                .placeholder(R.drawable.avatar_baby_placeholder).dontAnimate().into(mRightBabyIv);
        reportAmplitude();
        // The entry animation is posted rather than started inline, so it begins after the current
        // message and the first layout pass.
        if (mNeedShowAnim) {
            mPlayingAnim = true;
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playLoadingStart();
                }
            }, 0);
        }
    }

    // 播放进入动画
    private void playLoadingStart() {
        // Plays the first half (progress 0 to 0.5) of the loading animation. When it ends,
        // mPlayingAnim is cleared, and if data arrived meanwhile (onRequestSuccess skipped
        // showUi), the UI is built now.
        mLoadingView.setMinProgress(0);
        mLoadingView.setMaxProgress(0.5f);
        mLoadingView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mLoadingText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Listeners are removed so this end handler does not also fire when playLoadingEnd
                // replays the same view.
                mLoadingView.removeAllAnimatorListeners();
                mPlayingAnim = false;
                if (mcTemplete != null) {
                    showUi(mcTemplete);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.playAnimation();
    }

    // 播放退出动画
    private void playLoadingEnd() {
        // Plays the second half (0.5 to 1) of the loading animation after showUi; the caption
        // hides when it starts and the Lottie view when it finishes.
        mLoadingView.setMinProgress(0.5f);
        mLoadingView.setMaxProgress(1);
        mLoadingView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mLoadingText.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mLoadingView.removeAllAnimatorListeners();
                mLoadingView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mLoadingView.playAnimation();
    }

    /**
     * 滑动背景图，按前景滑动比例滑动背景
     */
    private void scrollFrontScene(float dx) {
        // Scrolls the background list by the same fraction of its width as the foreground moved.
        // Example: a 5000 px roadmap, a 3000 px background and dx 100 give 2%, so the background
        // moves 60 px. Each step is truncated to whole pixels.
        mRoadmapLeft += dx;
        float percent = dx / mRoadmapTotalWidth;
        JlglLog.logDebug(TAG, "scroll percent %f", mRoadmapLeft / mRoadmapTotalWidth);
        int scrollBgBy = (int) (percent * mRoadmapBgAdapter.mTotalWidth);
        mBgRoadmapLeft += scrollBgBy;
        JlglLog.logDebug(TAG, "bg scroll %f / %d = percent %f", mBgRoadmapLeft, mRoadmapBgAdapter.mTotalWidth, mBgRoadmapLeft / mRoadmapBgAdapter.mTotalWidth);
        mRoadmapBgRv.scrollBy(scrollBgBy, 0);
    }

    // 当前屏幕内的header和footer位置
    private void findHeaderAndFooterPos() {
        // Scans the visible adapter positions for group header and footer rows. If the list header
        // view is visible, mHeaderPos becomes the first data position and the scan stops.
        // Otherwise the last visible header and footer win, and values not found keep their
        // previous setting.
        try {
            int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();
            for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
                int currentIndex = i - mRoadMapAdapter.getHeaderLayoutCount();
                if (i < mRoadMapAdapter.getHeaderLayoutCount()) {
                    mRoadMapAdapter.mHeaderPos = mRoadMapAdapter.getHeaderLayoutCount();
                    return;
                }
                // This bound leaves out the footer signpost view, which lies past the data rows.
                if (currentIndex < mData.size()) {
                    McTemplete.RoadmapBean roadmapBean = mData.get(currentIndex).getContent();
                    if (roadmapBean.isGroupHeader()) {
                        mRoadMapAdapter.mHeaderPos = i;
                    }
                    if (roadmapBean.isGroupFooter()) {
                        mRoadMapAdapter.mFooterPos = i;
                    }
                }
            }
            JlglLog.logInfo(TAG, "firstVisibleItemPosition:%s,mHeaderPos:%s,mFooterPos:%s", firstVisibleItemPosition, mRoadMapAdapter.mHeaderPos, mRoadMapAdapter.mFooterPos);
        } catch (Exception e) {
            JlglLog.logError(TAG, "e:%s", e.toString());
        }
    }

    /**
     * Picks the title from the server level: an MC level is checked for age-over-two first, then
     * B1, then B2, and a PH level gets the phonics label plus its level. Anything else, or an
     * empty level, leaves the layout's title unchanged.
     */
    private void setMainTitle() {
        if (TextUtils.isEmpty(mServerLV)) {
            return;
        }
        final LevelItem.LevelInfo levelInfo = LevelItem.getLevelInfo(mServerLV);
        if (levelInfo != null && !TextUtils.isEmpty(levelInfo.type) && !TextUtils.isEmpty(levelInfo.lv)) {
            if (LevelItem.isMc(levelInfo.type)) {
                if (LevelItem.isAgeOverTwoMC(mServerLV)) {
                    if (mTitle != null) {
                        mTitle.setText("主线课程 " + levelInfo.lv);
                    }
                } else if (LevelItem.isB1MC(mServerLV)) {//0-1
                    if (mTitle != null) {
                        mTitle.setText("种子路线0-1岁");
                    }
                } else if (LevelItem.isB2MC(mServerLV)) {
                    if (mTitle != null) {
                        mTitle.setText("萌芽路线1-3岁");
                    }
                }
            } else if (LevelItem.isPH(levelInfo.type)) {
                if (mTitle != null) {
                    mTitle.setText(getResources().getString(R.string.phonics) + levelInfo.lv);
                }
            }
        }
    }

    // 显示回到当前课程按钮
    private void showFindCurrent() {
        // Shows the left arrow when the cached current position is left of the screen, the right
        // arrow when it is to the right, and neither when it is visible.
        int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();
        if (mCurrentPos < firstVisibleItemPosition) {
            mLeftFindCurrent.setVisibility(View.VISIBLE);
            mRightFindCurrent.setVisibility(View.GONE);
        } else if (mCurrentPos > lastVisibleItemPosition) {
            mLeftFindCurrent.setVisibility(View.GONE);
            mRightFindCurrent.setVisibility(View.VISIBLE);
        } else {
            mLeftFindCurrent.setVisibility(View.GONE);
            mRightFindCurrent.setVisibility(View.GONE);
        }
    }

    /**
     * 滑动Ground 层的背景图
     */
    public void scrollBg() {
        // Moves the lower background image by the content's absolute scroll offset. Example: the
        // first visible position starts 1200 px into the content with its left edge at -150, so
        // the translation is 1350.
        int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
        int scrollX = getScrollX(firstVisibleItemPosition, mLayoutManager.findViewByPosition(firstVisibleItemPosition).getLeft());
        mRoadMapBgBelow.setTranslate(scrollX);
    }

    /**
     * Absolute x of a position whose view has its left edge at left on screen. position must be
     * below scrollXList.size(), so initScrollWidth must have run for the current data.
     */
    private int getScrollX(int position, int left) {
        return scrollXList.get(position) - left;
    }

    private void addEventObserver() {
        // Listens for LoginEvent codes on the app bus. 4137 calls onResume, which refetches the
        // data and reapplies fullscreen and orientation. 4135 closes the activity. 4150, which
        // onBackPressed posts, dismisses the adapter's guide.
        getSubscriptions().add(EventBus.getInstance().toObservable(LoginEvent.class).subscribe(new Action1() {

            @Override
            public void call(Object event) {
                switch (((LoginEvent) event).code) {
                    case 4137:
                        onResume();
                        JlglLog.logInfo("NewRoadMapActivity", "refresh data...");
                        break;
                    case 4135:
                        finish();
                        break;
                    case 4150: {
                        dismissGuideView(false);
                        break;
                    }
                    default:
                        break;
                }
            }
        }));
    }

    private void dismissGuideView(boolean b) {
        if (mRoadMapAdapter != null) {
            mRoadMapAdapter.dismissGuideView(b);
        }
    }

    private void reportAmplitude() {
        final HashMap<String, Object> eventAttrs = new HashMap<>();
        eventAttrs.put("Type", mServerLV);

        // Any type other than "MC", including null, is reported as a phonics view.
        String eventName = "MC".equals(mType) ? "MC View" : "Phonics View";
        AmplitudeTracker.getInstance().logEventWithProperties(eventName, eventAttrs);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fullscreen and landscape are reapplied on each resume, and the data is refetched so
        // returning from a lesson, purchase or level switch shows fresh progress.
        DeviceUtil.enableFullScreen(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        requestData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopMedia();
    }

    private void stopMedia() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Portrait is requested again on stop, undoing the landscape request made in onResume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Extras missing from the intent leave the type and level null and the animation off.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            mType = intent.getStringExtra("type");
            mServerLV = intent.getStringExtra("server_lv");
            mNeedShowAnim = intent.getBooleanExtra("need_show_anim", false);
        }
    }

    private void requestData() {
        getPresenter().requestData(UserManager.getInstance().getCurrentBabyId(), mType, mServerLV);
    }

    /**
     * Builds one row per lesson. The walk keeps a second index into gifts: a gift whose index
     * equals the current lesson index is passed over, and the same lesson is retried with the next
     * gift. Example: 4 lessons and one gift at index 1 give 4 lesson rows. An empty lesson list
     * leaves mData empty, not null.
     */
    private void initData(McTemplete mcTemplete) {
        mData = new ArrayList<>();
        List<McTemplete.RoadmapBean> roadMapData = mcTemplete.getRoadMapData();
        List<McTemplete.Gift> gifts = mcTemplete.getGifts();
        if (CollectionUtils.isEmpty(roadMapData)) {
            return;
        }
        for (int i = 0, j = 0; i < roadMapData.size() || (gifts != null && j < gifts.size()); ) {
            if (!CollectionUtils.isEmpty(gifts) && j < gifts.size() && gifts.get(j).index == i) {
                j++;
                continue;
            }
            if (i >= roadMapData.size()) {
                break;
            }
            McTemplete.RoadmapBean roadmapBean = roadMapData.get(i);
            addRoadMap(roadmapBean);
            i++;
        }
    }

    private void addRoadMap(McTemplete.RoadmapBean roadmapBean) {
        MultipleItem<McTemplete.RoadmapBean> item;
        // Lessons flagged current get the CURRENT row type, which initScrollWidth sizes at 28%
        // instead of 24%.
        if (roadmapBean.isCurrent()) {
            item = new MultipleItem<>(MultipleItem.CURRENT, roadmapBean);
        } else {
            item = new MultipleItem<>(MultipleItem.NORMAL, roadmapBean);
        }
        mData.add(item);
    }

    /**
     * Builds a type 6 gift row whose status becomes "giftComplete" when the lesson at the gift's
     * index is completed. It needs gift.index to be a valid lesson index.
     */
    private void addGift(McTemplete.Gift gift) {
        McTemplete.RoadmapBean item = new McTemplete.RoadmapBean();
        MultipleItem<McTemplete.RoadmapBean> multipleItem = new MultipleItem<>(6, item);
        item.gift = gift;
        if (mcTemplete != null) {
            McTemplete.RoadmapBean roadmapBean = mcTemplete.getRoadMapData().get(gift.index);
            if (roadmapBean != null) {
                item.status = roadmapBean.isCompleted() ? "giftComplete" : "";
            }
        }
        mData.add(multipleItem);
    }

    /**
     * The adapter is created once and kept; later loads push the new rows and template into it.
     */
    private void initAdapter() {
        if (mRoadMapAdapter == null) {
            mRoadMapAdapter = new ParentingRoadMapItemAdapter(this, mData, mcTemplete, this);
            mRoadMapAdapter.setCallBack(this);
            mRoadMapAdapter.setOnItemChildClickListener(this);
            mRecyclerView.setAdapter(mRoadMapAdapter);
        } else {
            mRoadMapAdapter.updateData(mData, mcTemplete);
            mRoadMapAdapter.setNewData(mData);
        }

    }

    private void initBgAdapter() {
        mRoadmapBgAdapter = new RoadMapBgItemAdapter(this, mBgs, RoadMapBgItemAdapter.NEW_ASPECT_RATIO);
        mRoadmapBgRv.setAdapter(mRoadmapBgAdapter);
    }

    /**
     * Background strip made of eight drawables, shown in this order.
     */
    private void initMCRoadMapBgData() {
        mBgs = new ArrayList<>();
        mBgs.add(new RodamapBgItem(R.drawable.rd_gua_burgeon_1));
        mBgs.add(new RodamapBgItem(R.drawable.rd_gua_burgeon_2));
        mBgs.add(new RodamapBgItem(R.drawable.rd_gua_burgeon_3));
        mBgs.add(new RodamapBgItem(R.drawable.rd_gua_burgeon_4));
        mBgs.add(new RodamapBgItem(R.drawable.rd_gua_burgeon_5));
        mBgs.add(new RodamapBgItem(R.drawable.rd_gua_burgeon_6));
        mBgs.add(new RodamapBgItem(R.drawable.rd_gua_burgeon_7));
        mBgs.add(new RodamapBgItem(R.drawable.rd_gua_burgeon_8));
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.back_icon)
    void onBackIconClick() {
        finish();
    }

    @OnClick(R.id.buy_road_map)
    void onBuyAll() {
        // Rapid repeat taps are dropped. A server button with an image and a URL is routed
        // directly; otherwise the built-in purchase flow runs.
        if (mClickManager.isFastClick()) {
            return;
        }
        if (mcTemplete.data == null) {
            return;
        }
        McTemplete.DataBean.Button button = mcTemplete.data.button;
        if (button != null && !TextUtils.isEmpty(button.button) && !TextUtils.isEmpty(button.url)) {
            UrlRouter.route(this,button.url);
        } else {
            buyAllCourse();
        }
    }

    private void buyAllCourse() {
        reportPurchase();
        // The purchase page is opened only when the template names a plan. The page path carries
        // five %s slots for the purchase parameters.
        if (!TextUtils.isEmpty(mcTemplete.data.plan)) {
            BuyUtil.goPurchaseRoadMap(ParentingRoadMapActivity.this, "", mType, mcTemplete.data.plan, mcTemplete.data.lv, isLv1(), "parenting-purchase.html?baby_id=%s&type=%s&lid=%s&plan=%s&canconsultation=%s", isOnlyBundle());
        }
    }

    /**
     * Buys a single lesson by id, with the same routing priority as onBuyAll: the server button
     * URL first, then the plan-based purchase page.
     */
    private void buyCourse(final String lid) {
        McTemplete.DataBean.Button button = mcTemplete.data.button;
        if (button != null && !TextUtils.isEmpty(button.button) && !TextUtils.isEmpty(button.url)) {
            UrlRouter.route(this,button.url);
        } else if (!TextUtils.isEmpty(mcTemplete.data.plan)) {
            BuyUtil.goPurchaseRoadMap(ParentingRoadMapActivity.this, lid, mType, mcTemplete.data.plan, mcTemplete.data.lv, isLv1(), "parenting-purchase.html?baby_id=%s&type=%s&lid=%s&plan=%s&canconsultation=%s", isOnlyBundle());
        }
    }

    private void reportPurchase() {
        final HashMap<String, Object> eventAttrs = new HashMap<>();
        eventAttrs.put("Type", mServerLV);
        AmplitudeTracker.getInstance().logEventWithProperties("Purchase Button Click", eventAttrs);
    }

    @OnClick(R.id.lucky_bag)
    void onLuckBagClick() {
        if (mClickManager.isFastClick()) {
            return;
        }
        if (mcTemplete.data == null) {
            return;
        }
        McTemplete.DataBean.DynamicButton button = mcTemplete.data.dynamicButton;

        // The lucky bag routes only when the server supplied a target; the tap is reported before
        // routing.
        if (button != null && !TextUtils.isEmpty(button.target)) {
            reportTreasureClick(button);
            UrlRouter.route(this,button.target);
        }
    }

    private void reportTreasureClick(McTemplete.DataBean.DynamicButton button) {
        final HashMap<String, Object> eventAttrs = new HashMap<>();
        eventAttrs.put("URL", button.target);
        AmplitudeTracker.getInstance().logEventWithProperties("Roadmap Treasure Click", eventAttrs);
    }

    /**
     * Reads the template's data, so it must only be called after data has loaded.
     */
    protected boolean isOnlyBundle() {
        return mcTemplete.data.isBundleBuyIcon();
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.buy_one_v_one)
    void onBuyOneVOne() {
        if (mClickManager.isFastClick()) {
            return;
        }
        // An empty level id is reported as "Roadmap".
        BuyUtil.goByOneVOneCourse(ParentingRoadMapActivity.this, TextUtils.isEmpty(mcTemplete.data.lv) ? "Roadmap" : mcTemplete.data.lv, "1v1Roadmap View");
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.level)
    void onClickLvBtn() {
        if (mClickManager.isFastClick()) {
            return;
        }
        goSwitchLvPage("Change");
    }

    /**
     * Audio stops first. Then a new level-choice fragment is built with the type, level and
     * source, and added over the root with slide animations and a back-stack entry. The commit
     * allows state loss so it does not throw after onSaveInstanceState.
     */
    private void goSwitchLvPage(String source) {
        stopMedia();
        mLevelChoiceFragment = (LevelChoiceFragment) LevelChoiceFragment
                .instantiate(ParentingRoadMapActivity.this, LevelChoiceFragment.FRAGMENT_TAG);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.right_slide_in, R.anim.right_slide_out, R.anim.right_slide_in,
                R.anim.right_slide_out);
        Bundle bundle = new Bundle();
        bundle.putString("type", mType);
        bundle.putString("server_lv", mServerLV);
        bundle.putString("SOURCE", source);
        if (mLevelChoiceFragment.isAdded()) {
            Bundle arguments = mLevelChoiceFragment.getArguments();
            if (arguments != null) {
                arguments.clear();
                arguments.putAll(bundle);
            }
        } else {
            mLevelChoiceFragment.setArguments(bundle);
        }
        if (!mLevelChoiceFragment.isAdded()) {
            transaction.add(R.id.new_roadmap_root, mLevelChoiceFragment,
                    LevelChoiceFragment.FRAGMENT_TAG);
            transaction.addToBackStack(LevelChoiceFragment.FRAGMENT_TAG);
        } else {
            transaction.show(mLevelChoiceFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.left_find_current)
    void findLeftCurrent() {
        if (mRecyclerView != null) {
            scrollToCurrent(true);
        }
        reportFindCurrentAmp();
    }

    /**
     * Scrolls so the current lesson sits centred. Example: 1920 px screen, current row at x 3000
     * and 537 px wide gives goal 3000 - (960 - 268) = 2308; with the content at 1200 the list
     * scrolls by 1108. Negative goals are clamped so early lessons stop at the start.
     */
    private void scrollToCurrent(boolean easeInEaseOut) {
        int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
        View firstVisibleItemView = mLayoutManager.findViewByPosition(firstVisibleItemPosition);
        if (firstVisibleItemView == null) {
            return;
        }
        int currentItemPosition = getCurrentPos();
        int firstXOfItem0 = firstVisibleItemView.getLeft();
        int xOfFirst = getScrollX(firstVisibleItemPosition, firstXOfItem0);
        int xOfCurrent = getScrollX(currentItemPosition, 0);
        // The entry after currentItemPosition always exists, because the total-width entry follows
        // the last row.
        int widthOfCurrent = scrollXList.get(currentItemPosition + 1) - scrollXList.get(currentItemPosition);
        int goal = xOfCurrent - ((mRealScreenWidth / 2) - (widthOfCurrent / 2));
        if (goal < 0) {
            goal = 0;
        }
        int span = goal - xOfFirst;
        if (easeInEaseOut) {
            mRecyclerView.smoothScrollBy(span, 0);
        } else {
            mRecyclerView.scrollBy(span, 0);
        }
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.right_find_current)
    void findRightCurrent() {
        if (mRecyclerView != null) {
            scrollToCurrent(true);
        }
        reportFindCurrentAmp();
    }

    private void reportFindCurrentAmp() {
        HashMap<String, Object> emp = new HashMap<>();
        if (mcTemplete != null && mcTemplete.data != null && !TextUtils.isEmpty(mcTemplete.data.lv)) {
            emp.put("ID", mcTemplete.data.lv);
        }
        AmplitudeTracker.getInstance().logEventWithProperties("Restoration Click", emp);
    }

    /**
     * 查询当前位置，遍历
     */
    private int getCurrentPos() {
        // Returns the adapter position of the first row that is current or stopped. If there is
        // none, the loop returns the last row; if mData is null or empty, it returns the first
        // data position. Each result is also cached in mCurrentPos.
        if (mData == null) {
            mCurrentPos = mRoadMapAdapter.getHeaderLayoutCount();
            return mCurrentPos;
        }
        for (int i = 0; i < mData.size(); i++) {
            final MultipleItem<McTemplete.RoadmapBean> roadmapBeanMultipleItem = mData.get(i);
            if (roadmapBeanMultipleItem.getContent().isCurrent()) {
                mCurrentPos = i + mRoadMapAdapter.getHeaderLayoutCount();
                return mCurrentPos;
            }
            if (roadmapBeanMultipleItem.getContent().isStop()) {
                mCurrentPos = i + mRoadMapAdapter.getHeaderLayoutCount();
                return mCurrentPos;
            }
            if (i == mData.size() - 1) {
                mCurrentPos = i + mRoadMapAdapter.getHeaderLayoutCount();
                return mCurrentPos;
            }
        }
        mCurrentPos = mRoadMapAdapter.getHeaderLayoutCount();
        return mCurrentPos;
    }

    @Override
    protected NewRoadMapUI getUi() {
        return this;
    }

    @Override
    public void onRequestSuccess(McTemplete mcTemplete) {
        this.mcTemplete = mcTemplete;
        // While the entry animation is still playing, the data is only stored; playLoadingStart's
        // end handler shows it.
        if (!mNeedShowAnim || !mPlayingAnim) {
            showUi(mcTemplete);
        }
    }

    /**
     * The order matters: the rows are built first, then the adapter, header and footer, and
     * initScrollWidth last so that the header and footer entries exist in scrollXList.
     */
    private void showUi(McTemplete mcTemplete) {
        // The level button becomes visible even when the template or its data is missing;
        // everything below needs the data.
        mLevel.setVisibility(View.VISIBLE);
        if (null == mcTemplete || null == mcTemplete.data) {
            return;
        }
        reportIdentifyAmplitude();
        reportRoadmapView();

        if (mcTemplete.hasWord()) {
            mWordText.setText(mcTemplete.data.meta.metric.words);
            mWordIcon.setImageResource(R.drawable.sicon_status_word);
            // A metric pulses only on a refresh where its text differs from the previous load.
            if (mLastMcTemplate != null && mLastMcTemplate.hasWord() && !mcTemplete.data.meta.metric.words.equals(this.mLastMcTemplate.data.meta.metric.words)) {
                readyShowAnim(mWordContainer);
            }
        }

        if (mcTemplete.hasSpeak()) {
            mSpeakText.setText(mcTemplete.data.meta.metric.sentences);
            mSpeakIcon.setImageResource(R.drawable.sicon_status_sentence);
            if (mLastMcTemplate != null && mLastMcTemplate.hasSpeak() && !mcTemplete.data.meta.metric.sentences.equals(this.mLastMcTemplate.data.meta.metric.sentences)) {
                readyShowAnim(mSpeakContainer);
            }
        }
        if (mcTemplete.hasPhonics()) {
            mPhonicsTxt.setText(mcTemplete.data.meta.metric.phonics);
            mPhonicsIcon.setImageResource(R.drawable.sicon_status_phonics);
            if (mLastMcTemplate != null && mLastMcTemplate.hasPhonics() && !mcTemplete.data.meta.metric.phonics.equals(this.mLastMcTemplate.data.meta.metric.phonics)) {
                readyShowAnim(mPhonicsContainer);
            }
        }

        if (mcTemplete.hasCurCourseNum()) {
            mCurrentCourse.setText(mcTemplete.data.meta.status.cur + "");
        }
        if (mcTemplete.hasTotalCourseNum()) {
            mTotalCourse.setText("/" + mcTemplete.data.meta.status.total + "课");
        }

        // The progress bar animates over 500 ms to the ratio of the current course number to the
        // total.
        if (mcTemplete.hasCurCourseNum() && mcTemplete.hasTotalCourseNum()) {
            float progress = mcTemplete.getCurCourseNum() / mcTemplete.getCurTotalNum();
            mProgressBar.setSmoothPercent(progress, 500);
        }

        if (mcTemplete.data.button != null && !TextUtils.isEmpty(mcTemplete.data.button.button)) {
            mBuyAll.setVisibility(View.VISIBLE);
            showUnfixedSizeImage(mBuyAll, mcTemplete.data.button.button);
        } else {
            mBuyAll.setVisibility(View.GONE);
        }

        if (mcTemplete.data.dynamicButton != null && !TextUtils.isEmpty(mcTemplete.data.dynamicButton.icon)) {
            mLuckBag.setVisibility(View.VISIBLE);
            showUnfixedSizeImage(mLuckBag, mcTemplete.data.dynamicButton.icon);
        } else {
            mLuckBag.setVisibility(View.GONE);
        }

        mBuyOneVOne.setVisibility((mcTemplete.data.isBuy1V1()) ? View.VISIBLE : View.GONE);

        // groupData tags lessons before addDividerData inserts gap rows, so gap rows carry no
        // header or footer tag.
        initData(mcTemplete);
        groupData(mcTemplete);
        addDividerData(mcTemplete);
        initAdapter();
        addHeaderView();
        addFooterView();
        initScrollWidth();
        // scrollXList.get(getItemCount()) is the final entry, i.e. the full content width used for
        // the parallax ratio.
        mRoadmapTotalWidth = scrollXList.get(mRoadMapAdapter.getItemCount());
        // calculate the position
        int bg1Total = getScrollX(mRoadMapAdapter.getItemCount(), 0);
        mRoadMapBgBelow.setCalculateX(bg1Total);

        // First load: after layout, locate the visible group rows, jump to the current lesson
        // without animation, and fill the overlay from the footer's unit. A later load jumps only
        // when the level differs from mLastServerLv.
        if (mRecyclerView != null && mLastMcTemplate == null) {
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    findHeaderAndFooterPos();//第一次需计算当前屏幕内的header和footer位置
                    scrollToCurrent(false);
                    updateStickFloatViewUI();
                }
            });
        } else if (!TextUtils.isEmpty(mLastServerLv) && !mLastServerLv.equals(mcTemplete.data.lv)) {
            if (mRecyclerView != null) {
                scrollToCurrent(false);
            }
        }
        // On a refresh, a 1 px scroll forces onScrolled to run, so the banners and parallax
        // recompute for the new rows.
        if (mRecyclerView != null && mLastMcTemplate != null) {
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    mRecyclerView.scrollBy(1, 0);
                }
            });
        }
        // When every lesson is done, the list is scrolled to the last data row instead.
        if (isAllComplete(mcTemplete)) {
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    mRecyclerView.scrollToPosition(mData.size() - 1);
                }
            });
        }
        if (mcTemplete.data.autopay && mEnableAutoShowPage) {
            mEnableAutoShowPage = false;
        }
        // Saved only after the metric comparisons above, which need the previous template.
        mLastMcTemplate = mcTemplete;

        if (mcTemplete.data.isBuyRoadMap()) {
            // findCurrent falls back to index 0 when no lesson is current, so the bear follows the
            // first lesson's pay state in that case.
            final McTemplete.RoadmapBean roadMapBean = mcTemplete.getRoadMapData().get(findCurrent(mcTemplete));
            mCiteBearIv.setVisibility(roadMapBean.enablePay() ? View.VISIBLE : View.GONE);
        } else {
            mCiteBearIv.setVisibility(View.GONE);
        }

        if (LvTypeUtil.isB1MC(mcTemplete.data.lv) || LvTypeUtil.isB2MC(mcTemplete.data.lv)) {
            mListenTv.setVisibility(View.VISIBLE);
        } else {
            mListenTv.setVisibility(View.GONE);
        }

        // 显示完成之后再设置点击事件
        mLevel.setEnabled(true);
        // The exit half is posted so it starts after this layout pass.
        if (mNeedShowAnim) {
            mNeedShowAnim = false;
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playLoadingEnd();
                }
            }, 0);
        }
    }

    private void reportLevelSwitch(boolean isNext) {
        HashMap<String, Object> emp = new HashMap<>();
        emp.put("CurrentLevel", mServerLV);
        String event = "Next Level Click";
        if (!isNext) {
            event = "Previous Level Click";
        }
        AmplitudeTracker.getInstance().logEventWithProperties(event, emp);
    }

    @Override
    public void onLevelSwitchSuccess(String lv, boolean isNext) {
        // Only a switch into the B1 level is acted on here. The activity closes and
        // BabyRoadMapActivity is started from the application context, which needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (null != lv) {
            reportLevelSwitch(isNext);
            if (LevelItem.isB1MC(lv)) {
                SystemMsgService.showMessage("您已经切换到种子路线0-1岁");
                finish();
                overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
                Intent switchB1 = new Intent(MyApplication.getContext(), BabyRoadMapActivity.class);
                switchB1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                switchB1.putExtra("type", "MC");
                switchB1.putExtra("server_lv", lv);
                MyApplication.getContext().startActivity(switchB1);
            }
        }
    }

    @Override
    public void onRequestError() {

    }

    private void reportRoadmapView() {
        // No view is reported while any fragment is on the back stack, such as the detail or
        // level-choice pages opened over the map.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            return;
        }
        McTemplete.DataBean dataBean = mcTemplete.data;
        final HashMap<String, Object> emp = new HashMap<>();
        emp.put("Type", dataBean.lv);
        emp.put("ShowTreasure", EventUtils.booleanToString(dataBean.dynamicButton != null));
        AmplitudeTracker.getInstance().logEventWithProperties("Roadmap View", emp);
    }

    private void showUnfixedSizeImage(final ImageView iv, String url) {
        // The image is loaded with the memory cache skipped and a scaling transformation, and set
        // straight onto the view through a SimpleTarget, so its size comes from the bitmap, not
        // from the view's bounds.
        Glide.with(this).load(url).skipMemoryCache(true).transform(new ScaleBitmapTransformation(this)).into(new SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
            @Override
            public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable bitmapDrawable, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                setDrawable(bitmapDrawable, glideAnimation);
            }

            public void setDrawable(com.bumptech.glide.load.resource.drawable.GlideDrawable bitmapDrawable, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                iv.setImageDrawable(bitmapDrawable);
            }
        });
    }

    private void reportIdentifyAmplitude() {
        String identify = "B";
        // The user property is "A" for plan-A templates and "B" otherwise, including when no
        // template is loaded.
        if (mcTemplete != null && mcTemplete.isPlanA()) {
            identify = "A";
        }
        AmplitudeTracker.getInstance().setUserProperty("Money Sign", identify);
    }

    /**
     * 获取宽度，给背景滚动使用
     */
    private void initScrollWidth() {
        // Builds scrollXList with the same width rules as the rows. Signposts use
        // roadmap_road_sign_size; normal rows are 24% and current rows 28% of the long side, less
        // 42 dp for a group header or 36 dp for a group footer. Divider rows are 28% and gift rows
        // 10%. Example at 1920 px and density 3: a normal group header is 460 - 126 = 334 px.
        if (mData == null) {
            return;
        }
        scrollXList.clear();
        int screenWidth = DeviceUtil.getMaxScreenSide();
        int widthSum = 0;
        scrollXList.add(0);
        // mHeaderView and mFooterView are set by addHeaderView/addFooterView, which showUi calls
        // just before this, so their entries are present.
        if (mHeaderView != null) {
            int added = getResources().getDimensionPixelSize(R.dimen.roadmap_road_sign_size);
            widthSum += added;
            scrollXList.add(widthSum);
        }
        int itemWidth = 0;
        // 条目类型：1 普通课程，2 当前课程，4 分组间隔，6 礼物
        for (MultipleItem<McTemplete.RoadmapBean> data : mData) {
            if (data.getItemType() == MultipleItem.NORMAL) {
                itemWidth = (int) (screenWidth * 1f * 0.24f);
                if (data.getContent().isGroupHeader()) {
                    itemWidth -= DensityUtils.dp2px(42f);
                } else if (data.getContent().isGroupFooter()) {
                    itemWidth -= DensityUtils.dp2px(36f);
                }
            } else if (data.getItemType() == MultipleItem.CURRENT) {
                itemWidth = (int) (screenWidth * 1f * 0.28f);
                if (data.getContent().isGroupHeader()) {
                    itemWidth -= DensityUtils.dp2px(42f);
                } else if (data.getContent().isGroupFooter()) {
                    itemWidth -= DensityUtils.dp2px(36f);
                }
            } else if (data.getItemType() == MultipleItem.DIVIDER) {
                itemWidth = (int) (screenWidth * 1f * 0.28f);
            } else if (data.getItemType() == 6) {
                itemWidth = (int) (screenWidth * 1f * 0.10f);
            }
            widthSum += itemWidth;
            scrollXList.add(widthSum);
        }
        if (mFooterView != null) {
            int added = getResources().getDimensionPixelSize(R.dimen.roadmap_road_sign_size);
            widthSum += added;
            scrollXList.add(widthSum);
        }
    }

    // 更新粘性tablayout
    private void updateStickFloatViewUI() {
        // Needs a known footer position and unit data. It syncs the overlay with the unit of the
        // lesson at the footer row.
        if (mFloatingView != null && mRoadMapAdapter.mFooterPos != -1) {
            if (mcTemplete.hasUnitRoadMapData()) {
                McTemplete.RoadmapBean footer = mcTemplete.getRoadMapData().get(mRoadMapAdapter.getFooterPosInDataSet());
                McTemplete.DataBean.UnitRoadMap unitRoadMapById = mcTemplete.getUnitRoadMapById(footer);
                syncStickFloatViewUI(unitRoadMapById, mFloatingView);
            }
        }
    }

    /**
     * Locked or stopped units get a grey background and no arrow; others get white with the arrow.
     * The unit-pay badge is always hidden, and the title and thumbnail come from the unit.
     */
    private void syncStickFloatViewUI(McTemplete.DataBean.UnitRoadMap unitRoadMap, RelativeLayout floatView) {
        if (unitRoadMap.isLocked() || unitRoadMap.isStop()) {
            floatView.setBackground(getResources().getDrawable(R.drawable.btn_round_grey_25));
        } else {
            floatView.setBackground(getResources().getDrawable(R.drawable.btn_round_white_25));
        }
        View mArrawIv = floatView.findViewById(R.id.arrow_iv);
        mArrawIv.setVisibility((!unitRoadMap.isLocked() && !unitRoadMap.isStop()) ? View.VISIBLE : View.GONE);

        View unitPayView = floatView.findViewById(R.id.unit_pay);
        if (unitRoadMap.enablePay() && mcTemplete != null) {
            mcTemplete.isPlanA();
        }
        unitPayView.setVisibility(View.GONE);
        TextView titleTv = floatView.findViewById(R.id.floatview_txt);
        titleTv.setText(unitRoadMap.ttl);

        final ImageView mThumbsIv = floatView.findViewById(R.id.floatview_icons);
        Glide.with(this).load(unitRoadMap.thmb).placeholder(R.drawable.unit_icon_placeholder).dontAnimate().into(mThumbsIv);
    }

    // 列表的header,footer View
    private void addHeaderView() {
        // A fresh signpost view is inflated on each load. The previous-level arrow gets an icon
        // and a click that asks the presenter to switch to the previous level, but only when such
        // a level exists.
        if (mRoadMapAdapter != null) {
            mHeaderView = View.inflate(this, R.layout.view_parent_level_change, null);
            if (LevelItem.hasPreLevel(mServerLV)) {
                final LevelItem.LevelInfo preLevelInfo = LevelItem.getPreviousLevelInfo(mServerLV);
                if (preLevelInfo != null) {
                    final ImageView levelChangeBtn = (ImageView) mHeaderView.findViewById(R.id.level_change);
                    levelChangeBtn.setImageDrawable(getResources().getDrawable(R.drawable.btn_roadsign_gua_burgeon_pre));//后退课程
                    levelChangeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getPresenter().switchLevel(preLevelInfo.lv, false);
                        }
                    });
                }
            }

            mRoadMapAdapter.setHeaderView(mHeaderView, 0, LinearLayout.HORIZONTAL);
        }
    }

    /**
     * The next signpost always leads to SuperRoadMapActivity with type "SUPER" and level "L1XX".
     * The activity closes first, and the new one is started from the application context with
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private void addFooterView() {
        if (mRoadMapAdapter != null) {
            mFooterView = View.inflate(this, R.layout.view_parent_level_change, null);
            final ImageView levelChangeBtn = (ImageView) mFooterView.findViewById(R.id.level_change);
            if (mcTemplete != null) {
                levelChangeBtn.setImageDrawable(getResources().getDrawable(R.drawable.btn_roadsign_gua_burgeon_next));//进入超级课程
                levelChangeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                        Intent switchSuper = new Intent(MyApplication.getContext(), SuperRoadMapActivity.class);
                        switchSuper.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        switchSuper.putExtra("type", "SUPER");
                        switchSuper.putExtra("server_lv", "L1XX");
                        MyApplication.getContext().startActivity(switchSuper);
                    }
                });
            }

            mRoadMapAdapter.setFooterView(mFooterView, 0, LinearLayout.HORIZONTAL);
        }
    }

    private Object getTypeString() {
        // Returns "L1PH1v1" only for a level-1 phonics roadmap; every other case gets an empty
        // string.
        if (isLv1() && isPH()) {
            return "L1PH1v1";
        }
        return "";
    }

    @Override
    public void doOnItemClick(int pos) {

    }

    /**
     * Adapter callbacks answered from the activity's loaded template and intent fields.
     */
    @Override
    public boolean isLV1InCallBack() {
        return isLv1();
    }

    @Override
    public boolean isAllCompleteInCallBack() {
        return isAllComplete(mcTemplete);
    }

    @Override
    public boolean isBeginInCallBack() {
        return isBegin();
    }

    @Override
    public McTemplete.DataBean.Branch getBranch() {
        if (mcTemplete != null && mcTemplete.data != null) {
            return mcTemplete.data.branch;
        }
        return null;
    }

    @Override
    public void onClassIconClick() {
        // Routes only when the template has a branch with a non-empty target.
        if (mcTemplete != null && mcTemplete.hasBranch()) {
            McTemplete.DataBean.Branch branch = mcTemplete.data.branch;
            if (branch != null && !TextUtils.isEmpty(branch.tgt)) {
                UrlRouter.route(this,branch.tgt);
            }
        }
    }

    /**
     * 在每组末尾之后插入分组间隔项（最后一组除外）
     *
     * @param mcTemplete
     */
    private void addDividerData(McTemplete mcTemplete) {
        // Inserts a gap after each group footer except the last row, into both the template's
        // lesson list and mData at the same index, so the two stay aligned. Iterating a copy keeps
        // i stable while count shifts the targets. Example: footers at 3 and 7 of 12 lessons get
        // gaps at 4 and 9. The template's list is changed in place.
        List<McTemplete.RoadmapBean> roadMapData = mcTemplete.getRoadMapData();
        List<McTemplete.RoadmapBean> copyList = new ArrayList<>(roadMapData);
        Collections.copy(copyList, roadMapData);
        int count = 0;
        for (int i = 0; i < copyList.size(); i++) {
            McTemplete.RoadmapBean data = copyList.get(i);
            if (data.isGroupFooter() && i < copyList.size() - 1) {
                McTemplete.RoadmapBean gap = new McTemplete.RoadmapBean();
                MultipleItem<McTemplete.RoadmapBean> gapItem = new MultipleItem<>(MultipleItem.DIVIDER, gap);
                roadMapData.add(i + 1 + count, gap);
                mData.add(i + 1 + count, gapItem);
                ++count;
            }
        }
    }

    /**
     * Splits the lessons with quantity 4 and tags each sublist's first lesson "header", its last
     * "footer" and the rest "body". A one-lesson sublist is only a header. Nothing is tagged
     * without unit data. The lesson list must be an ArrayList, or the cast throws.
     */
    private void groupData(McTemplete mcTemplate) {
        ArrayList<McTemplete.RoadmapBean> roadMapData = (ArrayList<McTemplete.RoadmapBean>) mcTemplate.getRoadMapData();

        List<McTemplete.DataBean.UnitRoadMap> unitRoadMapsData = mcTemplate.getUnitRoadMap();

        if (CollectionUtils.isEmpty(roadMapData) || CollectionUtils.isEmpty(unitRoadMapsData)) {
            return;
        }

        // 获取分组数据
        ArrayList<List<McTemplete.RoadmapBean>> lists = CollectionGroupUtil.groupListByQuantity(roadMapData, 4);

        mRealGroups = new ArrayList<>();
        for (int i = 0; i < lists.size(); i++) {
            List<McTemplete.RoadmapBean> roadMap = lists.get(i);
            Group group = new Group();
            for (int k = 0; k < roadMap.size(); k++) {
                McTemplete.RoadmapBean roadmapBean = roadMap.get(k);
                if (k == 0) {
                    roadmapBean.setTag("header");
                } else if (k == roadMap.size() - 1) {
                    roadmapBean.setTag("footer");
                } else {
                    roadmapBean.setTag("body");
                }
                roadmapBean.group = group;
            }
            group.setData(roadMap);
            mRealGroups.add(group);
        }
    }

    private List<Group> mRealGroups;

    /**
     * True only when every lesson is completed or one-to-one; a missing or empty list counts as
     * not complete.
     */
    public boolean isAllComplete(McTemplete mcTemplate) {
        if (mcTemplate == null || !mcTemplate.hasRoadMapData()) {
            return false;
        }
        List<McTemplete.RoadmapBean> roadMapData = mcTemplate.getRoadMapData();
        if (CollectionUtils.isEmpty(roadMapData)) {
            return false;
        } else {
            for (int i = 0; i < roadMapData.size(); i++) {
                McTemplete.RoadmapBean roadmapBean = roadMapData.get(i);
                if (!roadmapBean.isCompleted() && !roadmapBean.isOneVOne()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Index of the first current lesson, or 0 when there is none or the list is empty.
     */
    public int findCurrent(McTemplete mcTemplate) {
        List<McTemplete.RoadmapBean> roadMapData = mcTemplate.getRoadMapData();
        if (CollectionUtils.isEmpty(roadMapData)) {
            return 0;
        }
        for (int i = 0; i < roadMapData.size(); i++) {
            if (roadMapData.get(i).isCurrent()) {
                return i;
            }
        }
        return 0;
    }

    private boolean isPH() {
        return "PH".equals(mType);
    }

    public boolean isLv1() {
        return "Lv1".equals(mLV);
    }

    /**
     * True only when the current lesson is at index 1.
     */
    public boolean isBegin() {
        if (mcTemplete == null) {
            return false;
        }
        List<McTemplete.RoadmapBean> roadMapData = mcTemplete.getRoadMapData();
        for (int i = 0; i < roadMapData.size(); i++) {
            if (roadMapData.get(i).isCurrent()) {
                return i == 1 ? true : false;
            }
        }
        return false;
    }

    /**
     * The progress bar and status row are hidden whatever the flag is; only the loading container
     * follows visible.
     */
    private void showOrHideStatusContainer(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
        if (mStatusContainer != null) {
            mStatusContainer.setVisibility(View.GONE);
        }

        if (mLoadingProgressContainer != null) {
            mLoadingProgressContainer.setVisibility(visibility);
        }
    }

    @SuppressWarnings("all")
    public boolean isAllZero() {
        boolean b = false;
        try {
            int word = Integer.parseInt(mcTemplete.data.meta.metric.words);
            int sentences = Integer.parseInt(mcTemplete.data.meta.metric.sentences);
            int phonics = Integer.parseInt(mcTemplete.data.meta.metric.phonics);
            return word == 0 && sentences == 0 && phonics == 0;
        } catch (Exception e) {

        }
        return b;
    }

    /**
     * While the lesson detail is on top, the pulse is deferred by tagging the view true;
     * checkAllShowAnim plays deferred pulses 500 ms later and clears the tag.
     */
    private void readyShowAnim(View view) {
        if (isFragmentShow()) {
            view.setTag(true);
        } else {
            showAnim(view);
            view.setTag(false);
        }
    }

    public void checkAllShowAnim() {
        checkShowAnim(mWordContainer);
        checkShowAnim(mSpeakContainer);
        checkShowAnim(mPhonicsContainer);
    }

    private void checkShowAnim(final View view) {
        final Object tag = view.getTag();
        if (tag != null && (boolean) tag) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showAnim(view);
                }
            }, 500);
            view.setTag(false);
        }
    }

    private void showAnim(View view) {
        // One shared 1x-to-1.5x pulse about the centre, lasting 500 ms, is built lazily and reused
        // by all three metric containers.
        if (scaleAnimation == null) {
            scaleAnimation = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(500);
            scaleAnimation.setRepeatCount(0);
            scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        }
        view.startAnimation(scaleAnimation);
    }

    /**
     * position indexes the template's lesson list, which includes the gap rows addDividerData
     * inserted. Completed or current lessons open the purchase page if payable, otherwise the
     * detail page. Locked lessons play a sound and a toast, stopped lessons a toast, and other
     * states do nothing.
     */
    private void onClickItem(int position) {
        if (mcTemplete == null || mcTemplete.data == null) {
            return;
        }
        if (!mcTemplete.hasRoadMapData()) {
            return;
        }
        McTemplete.RoadmapBean bean = mcTemplete.getRoadMapData().get(position);
        if (bean.isCompleted()) {
            if (bean.enablePay()) {
                buyCourse(bean._id);
            } else {
                goToMcPhonicsPage(bean, position);
            }
        } else if (bean.isCurrent()) {
            if (bean.enablePay()) {
                buyCourse(bean._id);
            } else {
                goToMcPhonicsPage(bean, position);
            }
        } else if (bean.isLocked()) {
            playAudio(R.raw.lessondisavailable2);
            SystemMsgService.showMessage("学完前面的课程才可以学习哦～");
        } else if (bean.isStop()) {
            SystemMsgService.showMessage("课程将在2.14前上线，陪您和宝贝过好年!");
        }
    }

    @Override
    public boolean isPHInCallBack() {
        return isPH();
    }

    /**
     * The detail fragment gets the whole template, the lesson and its id, the type, and a flag
     * that is true only for level-1 phonics beyond position 1. It is added over the root with a
     * back-stack entry.
     */
    private void goToMcPhonicsPage(McTemplete.RoadmapBean bean, int pos) {
        hideGuide();
        final Fragment fragment = MCPhonicsDetailFragment
                .instantiate(this, MCPhonicsDetailFragment.FRAGMENT_TAG);
        Bundle bundle = new Bundle();
        bundle.putSerializable("mcteplete", mcTemplete);
        bundle.putString("id", bean._id);
        bundle.putSerializable("modle_bean", bean);
        bundle.putString("type", mType);
        bundle.putBoolean("flag", isLv1() && isPH() && pos > 1);
        if (fragment.isAdded()) {
            Bundle arguments = fragment.getArguments();
            if (arguments != null) {
                arguments.clear();
                arguments.putAll(bundle);
            }
        } else {
            fragment.setArguments(bundle);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!fragment.isAdded()) {
            transaction.add(R.id.new_roadmap_root, fragment,
                    MCPhonicsDetailFragment.FRAGMENT_TAG);
            transaction.addToBackStack(MCPhonicsDetailFragment.FRAGMENT_TAG);
        } else {
            transaction.show(fragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * The detail page counts as shown only while its fragment is attached and visible.
     */
    private boolean isFragmentShow() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(MCPhonicsDetailFragment.FRAGMENT_TAG);
        return fragment != null && fragment.isVisible();
    }

    /**
     * 获取状态栏的高度
     */
    private int getStatusBarHeight() {
        // Returns -1 when the platform has no status_bar_height dimension.
        int result = -1;
        int resourceId = 0;
        try {
            resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        // Releases what this activity owns: adapter animations, the purchase receiver registered
        // in onCreate, the audio player and the level picker's sounds.
        super.onDestroy();
        if (mRoadMapAdapter != null) {
            mRoadMapAdapter.cancelAnim();
        }
        if (mCompletedPurchasedReceiver != null) {
            unregisterReceiver(mCompletedPurchasedReceiver);
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.onDestroy();
        }
        if (mLevelChoiceFragment != null) {
            mLevelChoiceFragment.releaseSound();
        }
    }

    @Override
    public void onBackPressed() {
        final long abs = System.currentTimeMillis() - mCreateTime;
        // Back presses within 600 ms of creation are dropped. Later ones post event 4150, which
        // this activity's observer turns into a guide dismissal, before the default handling.
        if (abs > 600) {
            EventBus.getInstance()
                    .post(new LoginEvent(4150));
            super.onBackPressed();
        }
    }

    private void registerPurchasedReceiver() {
        // Registered in onCreate and unregistered in onDestroy; purchase results arrive through
        // the PurchaseListener methods.
        mCompletedPurchasedReceiver = new CompletePurchasedReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(CompletePurchasedReceiver.ACTION_COMPLETE_PURCHASED);
        registerReceiver(mCompletedPurchasedReceiver, filter);
    }

    @Override
    public void onReceivedSuccessCreateOrder(String roomId) {
        // After an order is created, a dismissible VIP group invitation is shown, and its button
        // opens the VIP intro page.
        ConfigurableStandPopDialog dialog = new ConfigurableStandPopDialog(this, R.layout.layout_pop_stand_small);
        dialog.setImageResource(R.drawable.vip_group);
        dialog.setContent("VIP班级群邀请你加入享受更多福利特权");
        dialog.setShareText("立即加入");
        dialog.setCancelableAndOutside(true);
        dialog.setListener(new ConfigurableStandPopDialog.ButtonClickListener() {
            @Override
            public void onBtnClick() {
                goVipIntro();
            }
        });
        dialog.show();

        HashMap<String, Object> objectHashMap = new HashMap<>();
        objectHashMap.put("Type", "VIPClass");
        objectHashMap.put("Itemid", roomId);
        AmplitudeTracker.getInstance().logEventWithProperties("Tips Dialog", objectHashMap);
    }

    private void goVipIntro() {
        // Opens the VIP intro web page in landscape with the floating suspension shown and its
        // share hidden.
        Intent intent = new Intent(ParentingRoadMapActivity.this, InterwebLandscapeActivity.class);
        intent.putExtra("key_url", ShareUrls.BASE_URL + "vip-intro.html");
        intent.putExtra("KEY_LANDSCAPE", true);
        intent.putExtra("KEY_SHOW_SUSPENSION_", true);
        intent.putExtra("HIDE SUSPENSION SHARE", true);
        startActivity(intent);

        AmplitudeTracker.getInstance().logEvent("VIPClass Join Page");
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, final View view, final int position) {
        JlglLog.logInfo(TAG, "[onItemChildClick],position:%s", position);
        // Fast repeat taps are dropped and any playing audio stops before a row's child click is
        // handled.
        if (mClickManager.isFastClick()) {
            return;
        }
        stopMedia();
        if (view.getId() == R.id.item_bg) {
            onClickItem(position);
        } else if (view.getId() == R.id.lottie_view) {
            try {
                MultipleItem<McTemplete.RoadmapBean> item = (MultipleItem<McTemplete.RoadmapBean>) adapter.getData().get(position);
            } catch (Exception e) {
                JlglLog.logError(TAG, e.toString());
            }
        }
    }

    /**
     * Acts only on completed gifts. It swaps the Lottie view to the gift-open animation, plays it
     * once, and opens the gift dialog when it ends.
     */
    private void doGiftClick(View view, MultipleItem<McTemplete.RoadmapBean> item) {
        final McTemplete.RoadmapBean roadmapBean = item.getContent();
        if (!roadmapBean.isGiftComplete()) {
            return;
        }
        reportGiftGet(roadmapBean.gift);
        if (view instanceof LottieAnimationView) {
            final LottieAnimationView lottieView = (LottieAnimationView) view;
            lottieView.cancelAnimation();
            lottieView.removeAllAnimatorListeners();
            lottieView.setImageAssetsFolder("lottie");
            lottieView.setAnimation(R.raw.gift_open);
            lottieView.setRepeatCount(0);
            lottieView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    lottieView.removeAllAnimatorListeners();
                    showGiftDialog(roadmapBean.gift);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            lottieView.cancelAnimation();
            lottieView.playAnimation();
        }
    }

    @Override
    public void onGuaClick() {
        // A tap on the guide's target opens the first lesson, then dismisses the guide.
        onClickItem(0);
        dismissGuideView(true);
    }

    @Override
    public void OnGuideShow(View guideView) {
        // The guide view is kept so that opening a lesson can hide it; an audio cue plays and the
        // presenter reports the mask for this level.
        mGuide = guideView;
        playAudio(R.raw.click_course_guide);

        getPresenter().reportGuaMask(mServerLV);
    }

    private void hideGuide() {
        if (mGuide != null) {
            mGuide.setVisibility(View.GONE);
        }
    }

    private void playAudio(int resId) {
        // The player is created on first use and released in onDestroy.
        if (mMediaPlayer == null) {
            mMediaPlayer = new SimpleMediaPlayer();
        }
        mMediaPlayer.startRawFile(resId);
    }

    private void reportGiftGet(McTemplete.Gift gift) {
        HashMap<String, Object> objectHashMap = new HashMap<>();
        // The lesson ID is attached only for the gift at index 0.
        if (gift.index == 0) {
            objectHashMap.put("ID", gift.lesson);
        }
        AmplitudeTracker.getInstance().logEventWithProperties("Roadmap Gift Get", objectHashMap);
    }

    private void showGiftDialog(McTemplete.Gift gift) {
        // The dialog is created once, with the first gift shown; later calls reopen that same
        // dialog. A true result pulses the purchase button.
        if (mGiftDialog == null) {
            mGiftDialog = new ThirdDaysGiftDialog(this, gift, UserManager.getInstance().getCurrentBabyId(), new kotlin.jvm.functions.Function1() {
                @Override
                public Unit invoke(Object o) {
                    return onResult((Boolean) o);
                }

                public Unit onResult(Boolean b) {
                    if (b) {
                        animPurchaseButton();
                    }
                    return null;
                }
            });
        }
        mGiftDialog.show();
    }

    /**
     * Pulses the purchase button only when it is visible, then refetches the data once the pulse
     * ends.
     */
    private void animPurchaseButton() {
        if (mBuyAll.getVisibility() == View.VISIBLE) {
            Animation animation = new ScaleAnimation(1, 1.3f, 1, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(300);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // 重新拉取数据
                    requestData();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            animation.setFillBefore(true);
            mBuyAll.startAnimation(animation);
        }
    }

    @Override
    public void onClick(View view) {
        // A tap on the overlay opens the unit of the lesson at the current footer row; failures,
        // such as a missing footer, are logged.
        if (view.getId() == R.id.floating_view_container) {
            try {
                JlglLog.logInfo(TAG, "stick floatview container onClick, mRoadMapAdapter.mFooterPos:%s", mRoadMapAdapter.mFooterPos);
                if (mcTemplete.hasUnitRoadMapData()) {
                    McTemplete.RoadmapBean footer = mcTemplete.getRoadMapData().get(mRoadMapAdapter.getFooterPosInDataSet());
                    McTemplete.DataBean.UnitRoadMap unitRoadMapById = mcTemplete.getUnitRoadMapById(footer);
                    clickParentCourse(unitRoadMapById);
                }
            } catch (Exception e) {
                JlglLog.logError(TAG, e.toString());
            }

        }
    }

    /**
     * Checks in order: locked, then stopped, then payable (purchase page), and otherwise opens the
     * parent course page for the unit.
     */
    private void clickParentCourse(McTemplete.DataBean.UnitRoadMap unitRoadMapById) {
        if (unitRoadMapById.isLocked()) {
            SystemMsgService.showMessage("学完前面的课程才可以学习哦～");
        } else if (unitRoadMapById.isStop()) {
            SystemMsgService.showMessage("课程将在2.14前上线，陪您和宝贝过好年!");
        } else if (unitRoadMapById.enablePay()) {
            buyCourse(unitRoadMapById._id);
        } else {
            goParentCourse(unitRoadMapById);
        }
    }

    private void goParentCourse(McTemplete.DataBean.UnitRoadMap unitRoadMapById) {
        final Intent intent = new Intent(this, ParentCourseDetailActivity.class);
        intent.putExtra("id", unitRoadMapById._id);
        startActivity(intent);
    }

    /**
     * On ACTION_UP, when no non-Glide fragment is attached, it checks the header and footer
     * banners. An up that lands in a banner's rectangle and moved less than the touch slop in both
     * axes, e.g. 10 px against a 24 px slop, is consumed as a unit click and never reaches the
     * list.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (this.mRoadMapAdapter == null) {
            return super.dispatchTouchEvent(ev);
        }
        JlglLog.logInfo(TAG, "[dispatchTouchEvent],ev.getRawX:%s,ev.getRawY:%s", "" + ev.getRawX(), "" + ev.getRawY());
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownRawX = ev.getRawX();
            mDownRawY = ev.getRawY();
        }
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            mUpRawX = ev.getRawX();
            mUpRawY = ev.getRawY();
        }
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (!hasLevelChoiceFragmentShow()) {
                float xInstance = Math.abs(mDownRawX - mUpRawX);
                float yInstance = Math.abs(mDownRawY - mUpRawY);
                View mHeaderView = this.mLayoutManager.findViewByPosition(this.mRoadMapAdapter.mHeaderPos);
                if (mHeaderView != null) {
                    View headerFloatViewContainer = mHeaderView.findViewById(R.id.floating_view_container);
                    int[] headerPosition = new int[2];
                    mHeaderView.getLocationInWindow(headerPosition);
                    // The header banner's hit area starts at the header row's window position and
                    // spans one banner width and the parent bar height.
                    RectF mLocationRect = new RectF(headerPosition[0], headerPosition[1], headerPosition[0] + this.mStickItemWidth, headerPosition[1] + getResources().getDimension(R.dimen.parent_bar_height));
                    boolean isHadlingEvent = mLocationRect.contains(ev.getRawX(), ev.getRawY());
                    JlglLog.logInfo(TAG, "mHeaderView mLocationRect:%s,contains:%s,xInstance:%s,yInstance:%s", mLocationRect, isHadlingEvent, xInstance, yInstance);
                    if (isHadlingEvent && xInstance < mScaledTouchSlop && yInstance < mScaledTouchSlop) {
                        if (mcTemplete != null && mcTemplete.hasUnitRoadMapData()) {
                            McTemplete.RoadmapBean headerItem = mcTemplete.getRoadMapData().get(this.mRoadMapAdapter.getHeaderPosInDataSet());
                            McTemplete.DataBean.UnitRoadMap unitRoadMapById = mcTemplete.getUnitRoadMapById(headerItem);
                            clickParentCourse(unitRoadMapById);
                            return true;
                        }
                    }
                }
                View mFooterView = this.mLayoutManager.findViewByPosition(this.mRoadMapAdapter.mFooterPos);
                if (mFooterView != null) {
                    View footerFloatViewContainer = mFooterView.findViewById(R.id.floating_view_container);
                    int[] footerPosition = new int[2];
                    mFooterView.getLocationInWindow(footerPosition);
                    // The footer banner's hit area runs from the left screen edge to the footer
                    // row's right edge, matching the leftward-extended banner. When that banner is
                    // hidden, the touch goes straight to normal dispatch.
                    RectF mLocationRect = new RectF(0, footerPosition[1], mFooterView.getRight(), footerPosition[1] + getResources().getDimension(R.dimen.parent_bar_height));
                    boolean isHadlingEvent = mLocationRect.contains(ev.getRawX(), ev.getRawY());
                    boolean isFooterVisible = mFooterView.findViewById(R.id.floating_view_container).getVisibility() == View.VISIBLE ? true : false;
                    JlglLog.logInfo(TAG, "mFootView mLocationRect:%s,contains:%s,xInstance:%s,yInstance:%s", mLocationRect, isHadlingEvent, xInstance, yInstance);
                    if (!isFooterVisible) {
                        return super.dispatchTouchEvent(ev);
                    }

                    if (isHadlingEvent && xInstance < mScaledTouchSlop && yInstance < mScaledTouchSlop) {
                        if (mcTemplete != null && mcTemplete.hasUnitRoadMapData()) {
                            McTemplete.RoadmapBean headerItem = mcTemplete.getRoadMapData().get(this.mRoadMapAdapter.getFooterPosInDataSet());
                            McTemplete.DataBean.UnitRoadMap unitRoadMapById = mcTemplete.getUnitRoadMapById(headerItem);
                            clickParentCourse(unitRoadMapById);
                            return true;
                        }
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean hasLevelChoiceFragmentShow() {
        // Any non-null fragment that is not Glide's SupportRequestManagerFragment counts as shown,
        // and tab taps are then left to it.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (CollectionUtils.isEmpty(fragments)) {
            return false;
        }
        for (Fragment fragment : fragments) {
            if (fragment == null) {
                continue;
            }
            if (fragment instanceof SupportRequestManagerFragment) {
                continue;
            }
            return true;
        }
        return false;
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.listen_tv)
    public void gotoAudioPlay() {
        if (mClickManager.isFastClick()) {
            return;
        }
        // The channel URL is routed with "&from=roadmap" appended as is; an empty channel does
        // nothing.
        String audiochannel = mcTemplete.data.audiochannel;
        if (TextUtils.isEmpty(audiochannel)) {
            return;
        }
        UrlRouter.route(this, audiochannel + "&from=roadmap");
        reportListen();
    }

    private void reportListen() {
        HashMap<String, Object> objectHashMap = new HashMap<>();
        // The type reported is always "B2MC", whichever level shows the listen button.
        objectHashMap.put("Type", "B2MC");
        AmplitudeTracker.getInstance().logEventWithProperties("Listen Roadmap Click", objectHashMap);
    }


    @Override
    public void onClickPh4() {
        if (mClickManager.isFastClick()) {
            return;
        }
        // When level-4 phonics is already paid for, a message is shown; otherwise the lesson
        // purchase page opens for "L4PH" if a plan exists.
        boolean paidL4PH = mcTemplete != null && mcTemplete.data != null && mcTemplete.data.paidL4PH;
        if (paidL4PH) {
            SystemMsgService.showMessage("敬请期待\n7月初正式上线！");
        } else {
            if (mcTemplete != null && mcTemplete.data != null && !TextUtils.isEmpty(mcTemplete.data.plan)) {
                BuyUtil.goPurchaseRoadMap(ParentingRoadMapActivity.this, "", mType, mcTemplete.data.plan, "L4PH", false, "lesson-purchase.html?baby_id=%s&type=%s&lid=%s&plan=%s&canconsultation=%s", isOnlyBundle());
            }
        }
    }

    @Override
    public void onReceivedSuccessPayResult(SkuBridge bridge, String s) {

    }
}
