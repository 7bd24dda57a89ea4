/*
 * Shows a horizontal road map of lessons for one level and keeps it in step with the server and
 * the user's scrolling. Each resume asks the presenter for level data. onRequestSuccess stores the
 * result and then calls showUi, unless a mask or the loading animation defers it. showUi rebuilds
 * mData (optional preview and divider, numbered lessons, per-unit review and divider items, a
 * closing certificate item), the adapter header and footer, and the cumulative width table
 * scrollXList. Scroll callbacks read that table to move two background layers, show the
 * find-current arrows and update the unit title. Clicks open preview, detail, review or
 * certificate fragments, purchase dialogs or toasts, while bus events, purchase broadcasts and
 * orientation handling run alongside.
 */
package com.alvetro.niuwa.module.SuperRoadMap;

import android.animation.Animator;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.FragmentCommunicator;
import com.alvetro.niuwa.common.base.BaseMvpActivity;
import com.alvetro.niuwa.common.util.AnimationHelper;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DateUtils;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.GuideMaskManager;
import com.alvetro.niuwa.common.util.PreferenceHelper;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.common.widget.TranslateImageView;
import com.alvetro.niuwa.dialog.ConfigurableStandPopDialog;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.abtest.AbTestManager;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.json.RodamapBgItem;
import com.alvetro.niuwa.logic.network.json.SkuBridge;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.LoginEvent;
import com.alvetro.niuwa.logic.share.ShareUrls;
import com.alvetro.niuwa.module.NewRoadMap.LevelChoiceUtilsKt;
import com.alvetro.niuwa.module.NewRoadMap.LevelItem;
import com.alvetro.niuwa.module.NewRoadMap.LevelChoiceFragment;
import com.alvetro.niuwa.module.NewRoadMap.MultipleItem;
import com.alvetro.niuwa.module.NewRoadMap.OnGuideShowListener;
import com.alvetro.niuwa.module.NewRoadMap.RoadmapPurchaseNoticeDialog;
import com.alvetro.niuwa.module.NewRoadMap.ScaleBitmapTransformation;
import com.alvetro.niuwa.module.NewRoadMap.adapter.RoadMapBgItemAdapter;
import com.alvetro.niuwa.module.SuperRoadMap.subcourse.PreviewCourseDetailFragment;
import com.alvetro.niuwa.module.SuperRoadMap.subcourse.SuperCourseDetailFragment;
import com.alvetro.niuwa.module.SuperRoadMap.unitreview.UnitReviewFragment;
import com.alvetro.niuwa.module.check.CheckUtilsKt;
import com.alvetro.niuwa.module.mediaplayer.SimpleMediaPlayer;
import com.alvetro.niuwa.module.test.EntranceTestActivity;
import com.alvetro.niuwa.module.webview.InterwebLandscapeActivity;
import com.alvetro.niuwa.receivers.CompletePurchasedReceiver;
import com.alvetro.niuwa.services.SystemMsgService;
import com.liulishuo.magicprogresswidget.MagicProgressBar;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

/**
 * Implements the adapter, snap-helper, fragment, dialog, receiver and DiscreteScrollView callback
 * interfaces itself, so every one of those collaborators reports back to this single instance and
 * shares the level state held in its fields.
 */
public class SuperRoadMapActivity extends BaseMvpActivity<SuperRoadMapActivityPresenter, SuperNewRoadMapUI>
        implements BaseQuickAdapter.OnItemChildClickListener, FragmentCommunicator, OnGuideShowListener,
        AddProTeacherNotifyDialog.OnAddBtnClickListener, CenterUnitSnapHelper.SnapPositionCallback,
        OnLevelSwitchListener, SuperNewRoadMapUI, UnitAdapter.UnitItemClickListener,
        CompletePurchasedReceiver.PurchaseListener, DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>,
        DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder> {

    /**
     * Holds the activity only through a WeakReference, so a delayed orientation message does not
     * keep a finished activity reachable; if the activity is gone the message is simply dropped.
     */
    private static class MainHandler extends Handler {

        public WeakReference<SuperRoadMapActivity> activity;

        MainHandler(SuperRoadMapActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only MSG_LANDSCAPE_ORIENTATION is acted on; any other message code is ignored.
            if (msg.what == MSG_LANDSCAPE_ORIENTATION) {
                if (activity.get() != null) {
                    activity.get().landSpaceOrientation();
                }
            }
        }
    }

    public static final String TAG = "SuperRoadMapActivity";
    /**
     * Message code posted by handleOrientation to re-apply the orientation one second later on API
     * 27 and up; removing pending messages with this code first keeps at most one queued.
     */
    public static final int MSG_LANDSCAPE_ORIENTATION = 0x1000;
    @BindView(R.id.super_roadmap_root)
    public RelativeLayout mNewRoadMapRoot;

    @BindView(R.id.top_txt)
    public TextView mTopTxt;
    @BindView(R.id.unlock_lesson_txt)
    public TextView unLockLessonTxt;
    @BindView(R.id.progress)
    public MagicProgressBar mProgressBar;
    @BindView(R.id.buy_course)
    public ImageView mBtn;
    @BindView(R.id.btn_entrance_test)
    public ImageView mBtnEntranceTest;
    /**
     * Background image moved by setTranslate in scrollBg, so it tracks the exact pixel offset of
     * the lesson list.
     */
    @BindView(R.id.roadmap_bg_iv_below)
    public TranslateImageView mRoadMapBgBelow;
    /**
     * Front-scene background list; it consumes all touches and moves only through
     * scrollFrontScene.
     */
    @BindView(R.id.roadmap_bg_rv)
    public RecyclerView mRoadmapBgRv;

    @BindView(R.id.status_container)
    public LinearLayout mStatusContainer;
    /**
     * Left and right find-current buttons, toggled by showFindCurrent when the current lesson is
     * scrolled out of view and wired to scrollToCurrent.
     */
    @BindView(R.id.left_find_current)
    public RelativeLayout mLeftFindCurrent;
    @BindView(R.id.right_find_current)
    public RelativeLayout mRightFindCurrent;

    @BindView(R.id.word_container)
    public RelativeLayout mWordContainer;
    @BindView(R.id.phonics_container)
    public RelativeLayout mPhonicsContainer;
    @BindView(R.id.speak_container)
    public RelativeLayout mSpeakContainer;

    @BindView(R.id.word_icon)
    public ImageView mWordIcon;
    @BindView(R.id.phonics_icon)
    public ImageView mPhonicsIcon;
    @BindView(R.id.speak_icon)
    public ImageView mSpeakIcon;

    @BindView(R.id.word_txt)
    public TextView mWordText;
    @BindView(R.id.phonics_txt)
    public TextView mPhonicsTxt;
    @BindView(R.id.speak_txt)
    public TextView mSpeakText;
    @BindView(R.id.left_baby_iv)
    public ImageView mLeftBabyIv;
    @BindView(R.id.right_baby_iv)
    public ImageView mRightBabyIv;
    /**
     * Lottie animation played in two halves: playLoadingStart runs progress 0 to 0.5 and
     * playLoadingEnd runs 0.5 to 1.
     */
    @BindView(R.id.loading_anim)
    LottieAnimationView mLoadingView;
    @BindView(R.id.loading_text)
    TextView mLoadingText;
    @BindView(R.id.arrow)
    public ImageView mArrow;

    @BindView(R.id.check)
    ImageView mCheckView;

    @BindView(R.id.unit_title)
    public TextView mUnitTitle;

    @BindView(R.id.loading_progress_container)
    public RelativeLayout mLoadingProgressContainer;

    /**
     * Snap targeting is switched on only for programmatic jumps to a unit; any touch on the list
     * switches it off again.
     */
    private CenterUnitSnapHelper mSnapHelper;
    private MainHandler mHandler;
    /**
     * Passed through from the intent to level choice and to CoursePlanActivity without being read
     * here.
     */
    protected String mType;
    /**
     * Test group read once in onCreate; only group "B" lets purchaseNoticeAbTest open the purchase
     * notice on its own.
     */
    private String mPurchaseDialogAb;
    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;
    /**
     * True while the preview fragment is open; it stops onResume from refreshing and stops the
     * level pager's detach from redrawing, and it is cleared when the preview detaches without a
     * purchase.
     */
    private boolean mShowingPreviewLesson;
    /**
     * When false, an idle scroll updates the title from the last fully visible item; onScrollEnd
     * re-snaps only while it is true. Touches and the find-current buttons set it false.
     */
    private boolean isUnitViewScroll = false;
    /**
     * Level key taken from the "server_lv" extra and replaced by each successful response.
     * initMCRoadMapBgData switches on it and requestData calls equals on it, so the intent must
     * supply it before onCreate reaches those calls.
     */
    private String mServerLV;
    /**
     * Drawables for the previous and next road signs in the header and footer, chosen per level in
     * initMCRoadMapBgData.
     */
    private int mPreRoadSign;
    private int mNextRoadSign;

    /**
     * Set after a successful payment; when the preview fragment then detaches, it makes the detach
     * show the assistant dialog instead of refreshing the data.
     */
    private boolean mPurchaseFlag;
    private boolean mIsPreview;
    /**
     * Synthetic lesson behind the certificate item. It is kept across refreshes of the same level,
     * so initStatus records the status seen when the level was first built.
     */
    private SuperRoadMapItem.DataBean.LessonsBean mCertificateLesson;
    /**
     * Starts true, so the first showUi scrolls to the current lesson and builds a fresh
     * certificate; showUi clears it and onLevelSwitch sets it again.
     */
    private boolean mIsLevelChanged = true;
    /**
     * One-based unit index of the unit in the title, parsed in updateTitle and passed to the
     * course plan page.
     */
    private int mCurrentUnit;
    private LevelItem.LevelInfo mLevelInfo;
    public boolean isFirstShow = true;
    /**
     * Shared by the entrance-test button (default interval) and the lesson sound throttle (3500
     * ms), so a click on either counts against the other.
     */
    public ClickManager mClickManager = new ClickManager();
    /**
     * Maps a unit id to the list position of that unit's first entry, as filled by processData;
     * unit clicks and bus code 4167 scroll to these positions.
     */
    public HashMap<String, Integer> unitMap = new HashMap<>();
    /**
     * mNeedShowAnim comes from the intent and mPlayingAnim is true while the first animation half
     * runs; together they make onRequestSuccess hold back showUi until playLoadingStart finishes.
     */
    private boolean mNeedShowAnim;
    /**
     * Separate throttle for the course plan button, with a 2000 ms window.
     */
    ClickManager clickManager = new ClickManager();
    private boolean mPlayingAnim;

    public SuperRoadMapItem mSuperRoadMapItem;
    /**
     * Rebuilt from scratch in every showUi; initData fills it and processData then inserts review
     * and divider items into it.
     */
    protected List<MultipleItem<SuperRoadMapItem.DataBean.LessonsBean>> mData;

    protected SuperRoadMapItemAdapter mRoadMapAdapter;
    private UnitAdapter mUnitAdapter;

    private int mRealScreenWidth;

    private LinearLayoutManager mLayoutManager;

    /**
     * Unit id to the lessons of that unit, in order of first appearance; put replaces the list for
     * a unit id that is already present.
     */
    private Map<String, List<SuperRoadMapItem.DataBean.LessonsBean>> lessonIconsDict = new LinkedHashMap<>();
    /**
     * Wraps lessonIconsDict so it can travel as an intent extra to CoursePlanActivity.
     */
    private SerializableMap mSerializableMap;

    private RoadMapBgItemAdapter mRoadMapBgAdapter;

    private ArrayList<RodamapBgItem> mBgs;

    /**
     * Cumulative left edges: entry n is the distance from the list start to the left of adapter
     * position n, and there is one more entry than positions.
     */
    private List<Integer> scrollXList = new ArrayList<>();

    /**
     * Preference key per baby and level; its stored value is 0 until the certificate is first
     * opened, then 1.
     */
    private String mClickFlag;

    /**
     * Right edge of the last adapter item, used as the divisor that scales front-scene scrolling.
     */
    private int mRoadMapTotalWidth;
    /**
     * Adapter position of the current lesson, written by getCurrentPos and read by
     * showFindCurrent.
     */
    private int mCurrentPos;

    private SimpleMediaPlayer mMediaPlayer = new SimpleMediaPlayer();
    /**
     * Only assigned here, so landSpaceOrientation always pulls the screen back to landscape.
     */
    private int mOriginOrientation = Configuration.ORIENTATION_LANDSCAPE;
    private int mCurrentOrientation;

    /**
     * Target position for the snap helper; getSnapViewPos reports 0 while it is null.
     */
    private Integer mSelectedUnit;

    /**
     * Back presses within 600 ms of this time are ignored.
     */
    private long mCreateTime;
    /**
     * Guide mask handed over through OnGuideShow, hidden before any fragment is opened.
     */
    private View mGuide;
    /**
     * Lets bus code 4165 finish the activity only while it is paused.
     */
    private boolean mIsPause;
    private CompletePurchasedReceiver mCompletedPurchasedReceiver;
    private RoadmapPurchaseNoticeDialog mPurchaseNotice;
    private CountDownTimer mCountDownTimer;
    private View mHeaderView;
    private View mFooterView;

    @Override
    protected SuperNewRoadMapUI getUi() {
        return this;
    }

    @Override
    protected SuperRoadMapActivityPresenter createPresenter() {
        return new SuperRoadMapActivityPresenter();
    }

    @Override public void onCurrentItemChanged(@Nullable RecyclerView.ViewHolder viewHolder, int adapterPosition) {

    }

    @Override public void onScrollStart(@NonNull RecyclerView.ViewHolder currentItemHolder, int adapterPosition) {

    }

    /**
     * Re-snaps to the settled item only for unit-driven scrolls; user drags are handled in the
     * scroll listener instead.
     */
    @Override public void onScrollEnd(@NonNull RecyclerView.ViewHolder currentItemHolder, int adapterPosition) {
        JlglLog.logInfo(TAG, "[onScrollEnd],adapterPosition:%s", adapterPosition);
        if (isUnitViewScroll) {
            scrollToSelectedPos(currentItemHolder.itemView);
        }
    }

    @Override public void onScroll(float scrollPosition, int currentPosition, int newPosition,
            @Nullable RecyclerView.ViewHolder currentHolder, @Nullable RecyclerView.ViewHolder newCurrent) {

    }

    @Override
    public void onGuaClick() {

    }

    @Override
    public void onRequestError() {

    }

    /**
     * Snap targeting is enabled before scrolling so that, when the smooth scroll settles, the snap
     * helper aligns the chosen unit through getSnapViewPos.
     */
    @Override
    public void onUnitItemClick(View view) {
        mSnapHelper.setEnableSnapTargetView(true);
        scrollToSelectedPos(view);
    }

    /**
     * The view's tag must hold a UnitsBean whose id is in unitMap, because the looked-up Integer
     * is unboxed for smoothScrollToPosition.
     */
    public void scrollToSelectedPos(View view) {
        SuperRoadMapItem.DataBean.UnitsBean unitsBean = (SuperRoadMapItem.DataBean.UnitsBean) view.getTag();
        mSelectedUnit = unitMap.get(unitsBean.id);
        mRecyclerView.smoothScrollToPosition(mSelectedUnit);
        JlglLog.logInfo(TAG, "[scrollToSelectedPos],selectedUnit:%s", mSelectedUnit);
    }

    @Override
    public int getSnapViewPos() {
        if (null == mSelectedUnit) {
            return 0;
        }
        return mSelectedUnit;
    }

    @Override
    public void needRefreshData() {
        requestData(mServerLV, true);
    }

    /**
     * Order matters here: handleIntent must run before setArrowColor and initMCRoadMapBgData
     * because both read mServerLV, and ButterKnife.bind must follow setContentView and come before
     * any bound view is touched.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captures the starting orientation so landSpaceOrientation can compare it with the forced
        // one.
        mCurrentOrientation = getResources().getConfiguration().orientation;
        getPresenter().onCreate(this);
        setContentView(R.layout.activity_super_roadmap);
        handleIntent();

        // The longer screen side is taken as width and the shorter as height, whatever the current
        // rotation, because the map is laid out landscape.
        mRealScreenWidth = DeviceUtil.getMaxScreenSide();
        int mRealScreenHeight = DeviceUtil.getMinScreenSide();
        mCreateTime = System.currentTimeMillis();

        mHandler = new MainHandler(this);
        addEventObserver();

        registerPurchasedReceiver();
        ButterKnife.bind(this);
        mPurchaseDialogAb = AbTestManager.getTestGroup("RoadmapPurchaseDialog", "A",
                "路线图出现特惠购买弹窗");
        reportEnterRoadMap();
        //根据屏幕分辨率设置背景缩放
        int bgScaleDivisor;
        // Small screens get a coarser decode: 1280x720 gives divisor 6, so the image is decoded at
        // 213x120, while 1920x1080 fails the first test and gives divisor 4, so 480x270.
        if (mRealScreenWidth < 1920 && mRealScreenHeight <= 1080) {
            bgScaleDivisor = 6;
        } else {
            bgScaleDivisor = 4;
        }

        setArrowColor();
        Glide.with(this)
                .load(Integer.valueOf(R.drawable.super_roadmap_bg_0))
                .override(mRealScreenWidth/bgScaleDivisor, mRealScreenHeight/bgScaleDivisor)
                .dontAnimate()
                .into(mRoadMapBgBelow);

        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setAutoMeasureEnabled(true);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        //设置边距不剪切
        mRecyclerView.setClipChildren(false);
        mRecyclerView.setClipToPadding(false);

        // Any touch turns off unit scrolling and snap targeting so a drag is not pulled to a unit;
        // returning false lets the list still handle the gesture.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isUnitViewScroll = false;
                mSnapHelper.setEnableSnapTargetView(false);
                return false;
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                JlglLog.logInfo(TAG, "[onScrollStateChanged],newState:%s", newState);
                // Only user-driven scrolls that come to rest update the title.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!isUnitViewScroll) {
                        JlglLog.logInfo(TAG, "[onScrollStateChanged],newState = SCROLL_STATE_IDLE");

                        if (mRoadMapAdapter == null) {
                            return;
                        }

                        // The header count is subtracted to turn an adapter position into a data
                        // index; when the footer is fully visible the result equals mData.size()
                        // and is clamped to the last item.
                        int lastVisibleItemViewPosition = mLayoutManager.findLastCompletelyVisibleItemPosition() -
                                mRoadMapAdapter.getHeaderLayoutCount();
                        if(lastVisibleItemViewPosition >= mData.size()) {
                            lastVisibleItemViewPosition = mData.size() - 1;
                        }
                        MultipleItem<SuperRoadMapItem.DataBean.LessonsBean> multipleItem =
                                (MultipleItem<SuperRoadMapItem.DataBean.LessonsBean>) mRoadMapAdapter.getItem(lastVisibleItemViewPosition);
                        // Header entries have no lesson content; dividers, reviews and the
                        // certificate carry a unit id, so they can still set the title.
                        if(null!=multipleItem && multipleItem.getItemType() != MultipleItem.HEADER){
                            SuperRoadMapItem.DataBean.LessonsBean lessonsBean =
                                    multipleItem.getContent();
                            List<String> unitIdList =
                                    mSuperRoadMapItem.data.getUnitIdList();
                            if (mSuperRoadMapItem.data != null && !CollectionUtils.isEmpty(unitIdList)) {
                                // The unit's place in the id list selects the matching UnitsBean,
                                // which then drives the title and colors.
                                int selectedPos = unitIdList.indexOf(lessonsBean.unit);
                                SuperRoadMapItem.DataBean.UnitsBean unitsBean = mSuperRoadMapItem.data.units.get(selectedPos);
                                updateTitle(unitsBean);
                                JlglLog.logInfo(TAG, "[onScrollStateChanged],selectedPos:%s,unitsBean.name:%s", selectedPos, unitsBean.name);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Returns early when the list is empty, because scrollBg needs a visible first
                // item and width-table entries.
                if (mRecyclerView.getAdapter() == null || mRecyclerView.getAdapter().getItemCount() <= 0) {
                    return;
                }
                // Moves the below background to the exact offset, moves the front scene by a
                // scaled delta, then refreshes the find-current arrows.
                scrollBg();
                scrollFrontScene(dx);

                showFindCurrent();
            }
        });

        // Hidden until the first successful response makes it visible.
        mRecyclerView.setVisibility(View.GONE);
        mSnapHelper = new CenterUnitSnapHelper();
        // The snap helper calls back into getSnapViewPos to learn which position to align.
        mSnapHelper.setCallBack(this);
        mSnapHelper.attachToRecyclerView(mRecyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setAutoMeasureEnabled(true);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRoadmapBgRv.setLayoutManager(layoutManager);
        // Consumes every touch so this layer moves only in proportion to the lesson list.
        mRoadmapBgRv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mUnitAdapter = new UnitAdapter();
        mUnitAdapter.setItemClickListener(this);
        // Fills mBgs now; the adapter that shows them is created here or after the first animation
        // half.
        initMCRoadMapBgData();

        mLeftFindCurrent.setVisibility(View.GONE);
        mRightFindCurrent.setVisibility(View.GONE);

        Glide.with(this).load(UserManager.getInstance().getCurrentBabyAvatar()).placeholder(R.drawable.avatar_baby_placeholder)
                .dontAnimate().into(mLeftBabyIv);

        Glide.with(this).load(UserManager.getInstance().getCurrentBabyAvatar()).placeholder(R.drawable.avatar_baby_placeholder)
                .dontAnimate().into(mRightBabyIv);

        JlglLog.logDebug(TAG, "processname: " + DeviceUtil.getCurrentProcessName(this));
        // With the animation, creating the background adapter and showing data both wait for
        // playLoadingStart to end; postDelayed with 0 starts it after onCreate returns.
        if (mNeedShowAnim){
            mPlayingAnim = true;
            mRecyclerView.postDelayed(new Runnable() {
                @Override public void run() {
                    playLoadingStart();
                }
            }, 0);
        } else {
            initBgAdapter();
        }
    }

    /**
     * unitIndex is the one-based string written in onRequestSuccess, and mLevelInfo must already
     * be set by showUi; the top text joins the level label with that index.
     */
    private void updateTitle(SuperRoadMapItem.DataBean.UnitsBean unitsBean) {
        mCurrentUnit = Integer.parseInt(unitsBean.unitIndex);this.mTopTxt.setTextColor(getResources().getColor(getLevelColor(this.mLevelInfo.lv)));
        this.mTopTxt.setText(this.mLevelInfo.lv + " 第" + unitsBean.unitIndex + "单元");
        mUnitTitle.setTextColor(getResources().getColor(getLevelColor(mLevelInfo.lv)));
        mUnitTitle.setText(unitsBean.name);
    }

    /**
     * Matches exact label strings; "Level 3" gives color_00A69C, and any unknown label falls back
     * to the first color.
     */
    private int getLevelColor(String lv) {
        switch (lv) {
            case "Level 1":
                return R.color.color_12AB6B;
            case "Level 2":
                return R.color.color_FF7F30;
            case "Level 3":
                return R.color.color_00A69C;
            case "Level 4":
                return R.color.color_258213;
            default:
                return R.color.color_12AB6B;
        }
    }


    public void setArrowColor() {
        mArrow.setImageResource(getArrowRes());
    }

    /**
     * Checks run in order and the first matching level wins; a key that matches none gets the
     * burgeon triangle.
     */
    public int getArrowRes() {
        if (LevelItem.isB1MC(mServerLV)) {
            return R.drawable.triangle_seed;
        } else if (LevelItem.isB2MC(mServerLV)) {
            return R.drawable.triangle_burgeon;
        } else if (LevelItem.isLevel1(mServerLV)) {
            return R.drawable.triangle_level1;
        } else if (LevelItem.isLevel2(mServerLV)) {
            return R.drawable.triangle_level2;
        } else if (LevelItem.isLevel3(mServerLV)) {
            return R.drawable.triangle_level3;
        } else if (LevelItem.isLevel4(mServerLV)) {
            return R.drawable.triangle_level3;
        }
        return R.drawable.triangle_burgeon;
    }

    /**
     * On end it removes its own listener so the second half's listener does not stack on it. It
     * then clears mPlayingAnim, creates the background adapter, and shows any data that arrived
     * while it played.
     */
    private void playLoadingStart() {
        mLoadingView.setMinProgress(0f);
        mLoadingView.setMaxProgress(0.5f);
        mLoadingView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mLoadingText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mLoadingView.removeAllAnimatorListeners();
                mPlayingAnim = false;
                initBgAdapter();
                if (mSuperRoadMapItem != null) {
                    showUi(mSuperRoadMapItem);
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

    private void playLoadingEnd() {
        // Continues from 0.5 to 1, hiding the loading text as it starts and the whole view when it
        // ends.
        mLoadingView.setMinProgress(0.5f);
        mLoadingView.setMaxProgress(1f);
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
     * A preview extra opens the preview fragment during onCreate, which also stops the first
     * onResume from requesting data; an upgrade extra plays a sound.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            mType = intent.getStringExtra("type");
            mServerLV = intent.getStringExtra("server_lv");
            mNeedShowAnim = intent.getBooleanExtra("need_show_anim", false);
            boolean isUpgraded = intent.getBooleanExtra("is_upgraded", false);
            mIsPreview = intent.getBooleanExtra("is_preview", false);
            if (mIsPreview) {
                goToPreviewLesson("Uncompleted", "HomeView");
            }
            if (isUpgraded) {
                mMediaPlayer.startRawFile(R.raw.lessonupgrade);
            }
        }
    }

    private void initBgAdapter() {
        mRoadMapBgAdapter = new RoadMapBgItemAdapter(this, mBgs, RoadMapBgItemAdapter.NEW_ASPECT_RATIO);
        mRoadmapBgRv.setAdapter(mRoadMapBgAdapter);
    }

    /**
     * Each branch adds eight backgrounds twice, giving sixteen items, and picks matching road
     * signs; the default branch covers every key other than the three listed.
     */
    private void initMCRoadMapBgData() {
        mBgs = new ArrayList<>();
        switch (mServerLV) {
            case "L2XX":
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_2_1));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_2_2));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_2_3));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_2_4));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_2_5));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_2_6));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_2_7));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_2_8));

                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_2_1));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_2_2));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_2_3));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_2_4));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_2_5));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_2_6));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_2_7));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_2_8));

                mPreRoadSign = R.drawable.btn_roadsign_gua_2_pre;
                mNextRoadSign = R.drawable.btn_roadsign_gua_2_next;
                break;
            case "L3XX":
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_3_1));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_3_2));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_3_3));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_3_4));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_3_5));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_3_6));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_3_7));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_3_8));

                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_3_1));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_3_2));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_3_3));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_3_4));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_3_5));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_3_6));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_3_7));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_3_8));

                mPreRoadSign = R.drawable.btn_roadsign_gua_3_pre;
                mNextRoadSign = R.drawable.btn_roadsign_gua_3_next;
                break;
            case "L4XX":
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_4_1));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_4_2));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_4_3));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_4_4));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_4_5));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_4_6));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_4_7));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_4_8));

                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_4_1));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_4_2));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_4_3));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_4_4));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_4_5));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_4_6));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_4_7));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_4_8));

                mPreRoadSign = R.drawable.btn_roadsign_gua_4_pre;
                mNextRoadSign = R.drawable.btn_roadsign_gua_4_next;
                break;
            default:
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_1_1));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_1_2));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_1_3));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_1_4));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_1_5));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_1_6));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_1_7));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_1_8));

                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_1_1));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_1_2));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_1_3));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_1_4));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_1_5));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_1_6));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_1_7));
                mBgs.add(new RodamapBgItem(R.drawable.rd_gua_1_8));

                mPreRoadSign = R.drawable.btn_roadsign_gua_1_pre;
                mNextRoadSign = R.drawable.btn_roadsign_gua_1_next;
                break;
        }
    }

    /**
     * Compares the last computed current position with the visible window; for example, with
     * positions 5 to 9 visible and the current lesson at 2, only the left button shows.
     */
    private void showFindCurrent() {
        int firstVisiblePosition = mLayoutManager.findFirstVisibleItemPosition();
        int lastVisiblePosition = mLayoutManager.findLastVisibleItemPosition();
        if (mCurrentPos < firstVisiblePosition) {
            mLeftFindCurrent.setVisibility(View.VISIBLE);
            mRightFindCurrent.setVisibility(View.GONE);
        } else if (mCurrentPos > lastVisiblePosition) {
            mLeftFindCurrent.setVisibility(View.GONE);
            mRightFindCurrent.setVisibility(View.VISIBLE);
        } else {
            mLeftFindCurrent.setVisibility(View.GONE);
            mRightFindCurrent.setVisibility(View.GONE);
        }
    }

    /**
     * Translation is the first visible item's start in the width table minus its on-screen left; a
     * start of 600 with left at -40 gives 640.
     */
    public void scrollBg() {
        int firstVisiblePosition = mLayoutManager.findFirstVisibleItemPosition();
        View firstVisiblePositionView = mLayoutManager.findViewByPosition(firstVisiblePosition);

        int scroll = getScrollX(firstVisiblePosition, firstVisiblePositionView.getLeft());

        mRoadMapBgBelow.setTranslate(scroll);
    }

    /**
     * With offset 0 it returns the absolute start of a position.
     */
    private int getScrollX(int position, int offset) {
        return scrollXList.get(position) - offset;
    }

    /**
     * Only five event codes are handled and the rest are ignored. 4135 finishes, 4137 reruns
     * onResume, and 4165 finishes only while paused. 4167 treats the data as a unit id and
     * snap-scrolls to it, and 4178 treats the data as a level and opens that level's lessons if it
     * differs.
     */
    private void addEventObserver() {
        getSubscriptions().add(EventBus.getInstance().toObservable(LoginEvent.class).subscribe(new Action1<LoginEvent>() {
            @Override public void call(LoginEvent loginEvent) {
                switch (loginEvent.code) {

                    case 4135:
                        finish();
                        break;
                    case 4137:
                        // Calling onResume directly reapplies full screen and orientation and
                        // refreshes data for the current level.
                        onResume();
                        break;
                    case 4165:
                        if (mIsPause) {
                            finish();
                        }
                        break;
                    case 4167:
                        if (mRecyclerView != null && unitMap != null && loginEvent.getData() != null) {
                            mSelectedUnit = unitMap.get(loginEvent.getData());
                            mSnapHelper.setEnableSnapTargetView(true);
                            if (mSelectedUnit != null) mRecyclerView.smoothScrollToPosition(mSelectedUnit);
                        }
                        break;
                    case 4178:
                        String levelLv = loginEvent.getData();
                        if (!mServerLV.equals(levelLv)) {
                            LevelChoiceUtilsKt.goToLesson(SuperRoadMapActivity.this, levelLv);
                        }
                        break;
                }
            }
        }));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        JlglLog.logDebug(TAG, "onConfigurationChanged current %d, origin %d", newConfig.orientation, mOriginOrientation);
        super.onConfigurationChanged(newConfig);
        // Records the new orientation first, because landSpaceOrientation compares against it.
        this.mCurrentOrientation = newConfig.orientation;
        handleOrientation();
    }

    /**
     * Every resume refreshes the current level, even when it is unchanged, unless a preview lesson
     * is on screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mIsPause = false;

        JlglLog.logDebug(TAG, "onResume current %d, origin %d", mCurrentOrientation, mOriginOrientation);
        DeviceUtil.enableFullScreen(this);
        handleOrientation();
        if (!mShowingPreviewLesson) {
            requestData(mServerLV, true);
        }
    }

    /**
     * Sound is stopped before any fragment opens; commitAllowingStateLoss avoids the exception a
     * plain commit throws after the state has been saved.
     */
    private void commitFragmentTransaction(FragmentTransaction ft) {
        mMediaPlayer.stop();
        ft.commitAllowingStateLoss();
    }

    /**
     * Applies the orientation now and again after 1000 ms on API 27 and up; removing pending
     * messages first leaves only one delayed retry however often this runs.
     */
    private void handleOrientation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            mHandler.removeMessages(MSG_LANDSCAPE_ORIENTATION);
            mHandler.sendEmptyMessageDelayed(MSG_LANDSCAPE_ORIENTATION, 1000);
        }
        landSpaceOrientation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        JlglLog.logDebug(TAG, "onPause");

        mMediaPlayer.stop();
        mIsPause = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // On API 27 and up the activity asks for portrait as it stops.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void requestData(String levelLv) {
        requestData(levelLv, false);
    }

    /**
     * Empty levels are skipped; otherwise a request goes out only when the level differs or
     * refresh is set. For example, "L2XX" against a stored "L2XX" with refresh false sends
     * nothing.
     */
    private void requestData(String levelLv, boolean refresh) {
        if (!TextUtils.isEmpty(levelLv) && (!mServerLV.equals(levelLv) || refresh)) {
            getPresenter().requestData(UserManager.getInstance().getCurrentBabyId(), levelLv);
        }
    }

    @Override
    public void onLevelSwitch(String level) {
        // Marks the switch so the next showUi scrolls to the current lesson and builds a fresh
        // certificate.
        mIsLevelChanged = true;
        LevelChoiceUtilsKt.choiceLevel(this, level, mType);
    }

    /**
     * Appends, after any preview pair, each lesson numbered from 1 and marked CURRENT when
     * current, then one certificate item. With a preview and three lessons this gives preview,
     * divider, three lessons and certificate, before processData adds unit dividers. showUi checks
     * hasLessons first, so the last lesson exists.
     */
    private void initData(SuperRoadMapItem mSuperRoadMapItem) {
        List<SuperRoadMapItem.DataBean.LessonsBean> lessonsBeans = mSuperRoadMapItem.data.lessons;
        addPreviewDate(mSuperRoadMapItem);
        int i = -1;
        for (SuperRoadMapItem.DataBean.LessonsBean lessonsBean : lessonsBeans) {
            i++;
            lessonsBean.count = (i + 1);
            MultipleItem<SuperRoadMapItem.DataBean.LessonsBean> dataBeanMultipleItem;
            if (lessonsBean.isCurrent()) {
                dataBeanMultipleItem = new MultipleItem<>(MultipleItem.CURRENT, lessonsBean);
            } else {
                dataBeanMultipleItem = new MultipleItem<>(MultipleItem.NORMAL, lessonsBean);
            }
            mData.add(dataBeanMultipleItem);
        }

        SuperRoadMapItem.DataBean.LessonsBean lastBean = lessonsBeans.get(lessonsBeans.size() - 1);
        // The certificate bean is reused on refreshes of the same level, so initStatus keeps its
        // first value while status follows the last lesson.
        if (mCertificateLesson == null ||  mIsLevelChanged) {
            mCertificateLesson = new SuperRoadMapItem.DataBean.LessonsBean();
            mCertificateLesson.initStatus = lastBean.status;
            mCertificateLesson.unit = lastBean.unit;
        }
        mCertificateLesson.status = lastBean.status;

        // A "uncompleted" pop marks the certificate as not yet earned; a completed one has no pop.
        if (!mCertificateLesson.isLessonComplete()) {
            mCertificateLesson.pop = "uncompleted";
        } else {
            mCertificateLesson.pop = null;
        }
        MultipleItem<SuperRoadMapItem.DataBean.LessonsBean> certificateItem =
                new MultipleItem<>(6, mCertificateLesson);
        mData.add(certificateItem);
    }

    /**
     * The preview is assigned the first unit's id, so units must not be empty when a preview is
     * present; its divider shares the same bean and both go in front.
     */
    private void addPreviewDate(SuperRoadMapItem mSuperRoadMapItem) {

        if(mSuperRoadMapItem.data.preview != null){
            MultipleItem<SuperRoadMapItem.DataBean.LessonsBean> previewMultipleItem = null;
            SuperRoadMapItem.DataBean.LessonsBean preview = mSuperRoadMapItem.data.preview;
            preview.unit = mSuperRoadMapItem.data.units.get(0).id;
            preview.setPreview(true);
            if (preview.isCurrent()) {
                previewMultipleItem = new MultipleItem<>(MultipleItem.CURRENT, preview);
            } else {
                previewMultipleItem = new MultipleItem<>(MultipleItem.NORMAL, preview);
            }
            mData.add(0, previewMultipleItem);
            mData.add(1, new MultipleItem<>(MultipleItem.DIVIDER, preview));
        }
    }

    /**
     * The first call creates and attaches the adapter with the flag; later calls only swap in the
     * new list, so the flag given then is not used.
     */
    protected void initAdapter(String flag) {
        if (mRoadMapAdapter == null){
            mRoadMapAdapter = new SuperRoadMapItemAdapter(this, mData, flag, this);
            mRoadMapAdapter.setOnItemChildClickListener(this);
            mRecyclerView.setAdapter(mRoadMapAdapter);
        } else {
            mRoadMapAdapter.setNewData(mData);
        }

    }

    @OnClick(R.id.back_icon)
    void onBackIconClick() {
        finish();
    }

    @OnClick(R.id.course_plan_btn)
    void onCoursePlanBtnClick() {

        // Taps within 2000 ms are dropped; analytics is logged even when no data has loaded yet,
        // and only then does the method return.
        if(clickManager.isFastClick(2000)){
            return;
        }

        Map<String, Object> properties = new HashMap<>();
        properties.put("Type", mServerLV);
        AmplitudeTracker.getInstance().logEventWithProperties("GuaClass Schedule Click", properties);
        if (mSuperRoadMapItem == null) {
            return;
        }

        Intent intent = new Intent(this, CoursePlanActivity.class);
        intent.putExtra("serializableMap", mSerializableMap);
        intent.putExtra("type", mType);
        intent.putExtra("mServerLV", mServerLV);
        intent.putExtra("currentUnit", mCurrentUnit);
        intent.putExtra("data", mSuperRoadMapItem);
        startActivity(intent);

    }

    @OnClick(R.id.left_find_current)
    void findLeftCurrent() {
        isUnitViewScroll = false;
        if (mRecyclerView != null){
            scrollToCurrent(true);
        }
    }

    /**
     * Centers the current item. Suppose the item starts at 900 with width 200 (next entry 1100) on
     * a 1920 screen: the target is 900 - (960 - 100) = 40. If the list now sits at 300, it moves
     * by -260. A negative target is clamped to 0. scrollXList must hold an entry for currentPos +
     * 1.
     */
    private void scrollToCurrent(boolean hasAnim) {
        int firstVisiblePosition = mLayoutManager.findFirstVisibleItemPosition();
        View firstVisiblePositionView = mLayoutManager.findViewByPosition(firstVisiblePosition);
        if(firstVisiblePositionView == null){
            return;
        }
        // getCurrentPos also refreshes mCurrentPos for showFindCurrent.
        int currentPos = getCurrentPos();
        int offset = firstVisiblePositionView.getLeft();
        int currentOffset = getScrollX(firstVisiblePosition, offset);

        int offsetCurrent = getScrollX(currentPos, 0);

        int currentViewWidth = scrollXList.get(currentPos + 1) - scrollXList.get(currentPos);
        offsetCurrent = offsetCurrent - (mRealScreenWidth / 2 - currentViewWidth / 2);

        if (offsetCurrent < 0){
            offsetCurrent = 0;
        }

        // The move is relative to where the list is now; hasAnim picks an animated or an
        // immediate scroll.
        int diff = offsetCurrent - currentOffset;
        if (hasAnim){
            mRecyclerView.smoothScrollBy(diff, 0);
        } else {
            mRecyclerView.scrollBy(diff, 0);
        }

    }

    @OnClick(R.id.right_find_current)
    void findRightCurrent() {
        isUnitViewScroll = false;
        if (mRecyclerView != null){
            scrollToCurrent(true);
        }
    }

    @OnClick(R.id.buy_course)
    void buyCourse() {
        // Acts only when the response carries a button, routing to its URL after logging.
        if (mSuperRoadMapItem == null || !mSuperRoadMapItem.hasBtn()) {
            return;
        }

        reportPurchase();
        UrlRouter.route(this, mSuperRoadMapItem.data.button.url);
    }

    @OnClick(R.id.btn_entrance_test)
    void testEntrance(){
        // Uses mClickManager's default interval, shared with the lesson sound throttle.
        if(!mClickManager.isFastClick()){
            getPresenter().reportEntranceTestBtnClick();
            Intent intent = new Intent(this, EntranceTestActivity.class);
            intent.putExtra("source", "Roadmap");
            startActivity(intent);
        }

    }

    /**
     * Returns the first CURRENT lesson's data index plus the header count, and falls back to the
     * first data position when none is current; a header of 1 and a current lesson at index 5 give
     * 6. mRoadMapAdapter must exist.
     */
    private int getCurrentPos() {
        if (mData == null) {
            mCurrentPos = mRoadMapAdapter.getHeaderLayoutCount();
            return mCurrentPos;
        }
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getContent().isCurrent()) {
                mCurrentPos = i + mRoadMapAdapter.getHeaderLayoutCount();
                return mCurrentPos;
            }
        }
        mCurrentPos = mRoadMapAdapter.getHeaderLayoutCount();
        return mCurrentPos;
    }

    /**
     * Records the mask as shown and overlays the level pager on the content; when that fragment
     * detaches, onFragmentDetached calls showUi.
     */
    private void showInfoMask() {
        GuideMaskManager.getInstance().setHomeLevelPagerMask("MSK000");
        LevelChoiceFragment f = LevelChoiceFragment.newInstance("SUPER", mServerLV, "guaMask");
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (f.isAdded()) {
            ft.show(f);
        } else {
            ft.add(android.R.id.content, f, "LevelPagerFragment");
            ft.addToBackStack("LevelPagerFragment");
        }
        commitFragmentTransaction(ft);
    }

    /**
     * Unit indexes are rewritten 1 to n before anything reads them, and the returned level
     * replaces mServerLV and rebuilds the certificate key.
     */
    @Override
    public void onRequestSuccess(SuperRoadMapItem superRoadMapItem, String serverLV) {
        mRecyclerView.setVisibility(View.VISIBLE);
        mSuperRoadMapItem = superRoadMapItem;
        for(int i = 0; i < mSuperRoadMapItem.data.units.size(); i++){
            mSuperRoadMapItem.data.units.get(i).unitIndex = (i+1)+"";
        }

        mServerLV = serverLV;
        mClickFlag = "PREFS_XX_ROAD_MAP_CERTIFICATE_" + UserManager.getInstance().getCurrentBabyId() + "_" +serverLV;
        // Mask "MSK005" defers the UI to the level pager's detach; otherwise showUi runs unless
        // the first animation half is still playing.
        if ("MSK005".equals(superRoadMapItem.data.mask)) {
            showInfoMask();
        } else if(!mNeedShowAnim || !mPlayingAnim) {
            showUi(superRoadMapItem);
        }
        // The assistant dialog is offered once per install: only when a planner target exists and
        // the preference says it has not been shown.
        if (mSuperRoadMapItem != null && mSuperRoadMapItem.data != null && mSuperRoadMapItem.data.planner != null
                && TextUtils.isEmpty(mSuperRoadMapItem.data.planner.tgt) == false && PreferenceHelper.getBoolean("PREFS_HAS_SHOW_ADD_PROTEACHERNOTIFY_DIALOG", false) == false) {
            showAddProTeacherNotifyDialog();
        }
        purchaseNoticeAbTest();
        showCountDown();
    }

    /**
     * The notice opens only when a preview exists, the current level is not paid, the preview
     * lesson is complete and the test group is "B".
     */
    private void purchaseNoticeAbTest() {
        if (mSuperRoadMapItem == null || mSuperRoadMapItem.data == null || mSuperRoadMapItem.data.preview == null) {
            return;
        }
        SuperRoadMapItem.DataBean.LessonsBean previewCourse = mSuperRoadMapItem.data.preview;
        if (!mSuperRoadMapItem.isPaidCurLv() && previewCourse.isLessonComplete() && "B".equals(mPurchaseDialogAb)) {
            showPurchaseNoticeDialog();
        }
    }

    private void showCountDown() {
        if (mSuperRoadMapItem == null || mSuperRoadMapItem.data == null || mSuperRoadMapItem.data.alertMeta == null) {
            return;
        }

        // Cancels the previous timer so repeated responses do not leave several running.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        long countDown = mSuperRoadMapItem.data.alertMeta.countDown;
        // The value is in milliseconds; zero means no timer.
        if (countDown == 0) {
            return;
        }
        mCountDownTimer = new CountDownTimer(countDown, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Each one-second tick writes the remaining time back into the data, so a dialog
                // opened later starts from the live value.
                mSuperRoadMapItem.data.alertMeta.countDown = millisUntilFinished;
                if (mPurchaseNotice != null && mPurchaseNotice.isShowing()) {
                    mPurchaseNotice.showCountDown(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                if (mPurchaseNotice != null && mPurchaseNotice.isShowing()) {
                    mPurchaseNotice.showCountDown(0);
                }
            }
        };
        mCountDownTimer.start();
    }

    /**
     * Needs data with lessons. It then sets the button, entrance test, level info and progress,
     * and rebuilds the list in a set order: initData, then processData, then the adapter, header,
     * footer and width table. initScrollWidth reads mData, mHeaderView and mFooterView, so it must
     * come last.
     */
    private void showUi(SuperRoadMapItem superRoadMapItem) {
        if (superRoadMapItem == null || superRoadMapItem.data == null || !superRoadMapItem.hasLessons()) {
            return;
        }

        if(superRoadMapItem.hasBtn()) {
            reportWhenButtonShowAmplitude();
            mBtn.setVisibility(View.VISIBLE);

            // The button image bypasses the memory cache and is set only when the scaled drawable
            // is ready.
            Glide.with(this).load(superRoadMapItem.data.button.button)
                    .skipMemoryCache(true)
                    .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new ScaleBitmapTransformation(this)})
                    .into(new SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                        @Override
                        public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                                com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                            mBtn.setImageDrawable(resource);
                        }
                    });
        } else {
            reportWhenButtonHideAmplitude();
            mBtn.setVisibility(View.GONE);
        }

        // The entrance test is shown only when the app does not hide it, the user is not in
        // entrance group B, and the response offers it.
        mBtnEntranceTest.setVisibility(!MyApplication.hideEntranceTest
                && !AbTestManager.isEntranceGroupB()
                && mSuperRoadMapItem.hasEntranceTestBtn() ? View.VISIBLE : View.GONE);
        mLevelInfo = LevelItem.getLevelInfo(mServerLV);

        unLockLessonTxt.setText(String.format(
                getString(R.string.study_progress),
                superRoadMapItem.data.meta.cur, superRoadMapItem.data.meta.all
        ));

        mData = new ArrayList<>();

        mUnitAdapter.updateData(superRoadMapItem.data.units);
        initData(superRoadMapItem);
        processData(superRoadMapItem);
        initAdapter(mClickFlag);
        addHeaderView();
        addFooterView();
        initScrollWidth();
        // The item count includes header and footer, so with a header, ten data items and a
        // footer, index 12 is the footer's right edge, the full road width.
        mRoadMapTotalWidth = scrollXList.get(mRoadMapAdapter.getItemCount());
        int roadWidth = getScrollX(mRoadMapAdapter.getItemCount(), 0);
        mRoadMapBgBelow.setCalculateX(roadWidth);

        if (mRecyclerView != null && mIsLevelChanged) {
            // Posted so the scroll runs after the new items are laid out.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    scrollToCurrent(true);
                }
            });
        }
        mIsLevelChanged = false;
        // The title is set from the first unit only on the first show; after that it follows
        // scrolling.
        if(isFirstShow) {
            if (!CollectionUtils.isEmpty(superRoadMapItem.data.units)) {
                updateTitle(superRoadMapItem.data.units.get(0));
            }
        }
        isFirstShow = false;
        // The closing animation half runs once, one second after the first data is shown.
        if(mNeedShowAnim){
            mNeedShowAnim = false;
            mRecyclerView.postDelayed(new Runnable() {
                @Override public void run() {
                    playLoadingEnd();
                }
            }, 1000);
        }
        mCheckView.setImageResource(CheckUtilsKt.getStateRes(superRoadMapItem.data.checkState));
    }

    /**
     * A header view is added whenever the adapter exists, so initScrollWidth can count its width;
     * it gets an image and click handling only when a previous level exists.
     */
    private void addHeaderView() {
        if(null != mRoadMapAdapter){
            mHeaderView = View.inflate(this, R.layout.view_level_change, null);
            if(LevelItem.hasPreLevel(mServerLV)) {
                ImageView levelChange = (ImageView) mHeaderView.findViewById(R.id.level_change);
                levelChange.setImageDrawable(getResources().getDrawable(mPreRoadSign));
                levelChange.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LevelItem.LevelInfo preLevel = LevelItem.getPreviousLevelInfo(mServerLV);
                        // A click logs the switch and opens the previous level through
                        // choiceLevel.
                        if (preLevel != null) {
                            reportLevelSwitch(false);
                            LevelChoiceUtilsKt.choiceLevel(SuperRoadMapActivity.this, preLevel.lv, mType);
                        }
                    }
                });
            }
            mRoadMapAdapter.setHeaderView(mHeaderView, 0, LinearLayout.HORIZONTAL);
        }
    }

    /**
     * Mirrors the header: the footer is always added, but it is clickable only when a next level
     * exists.
     */
    private void addFooterView() {
        if(null != mRoadMapAdapter){
            mFooterView = View.inflate(this, R.layout.view_level_change, null);

            ImageView levelChange = (ImageView) mFooterView.findViewById(R.id.level_change);
            if (LevelItem.hasNextLevel(mServerLV)) {
                levelChange.setImageDrawable(getResources().getDrawable(mNextRoadSign));
                levelChange.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LevelItem.LevelInfo nextLevel = LevelItem.getNextLevelInfo(mServerLV);
                        if (nextLevel != null) {
                            reportLevelSwitch(true);
                            LevelChoiceUtilsKt.choiceLevel(SuperRoadMapActivity.this, nextLevel.lv, mType);
                        }
                    }
                });
            }

            mRoadMapAdapter.setFooterView(mFooterView, 0, LinearLayout.HORIZONTAL);
        }

    }

    private void reportEnterRoadMap() {
        Map<String, Object> properties = new HashMap<>();
        properties.put("Type", mServerLV);
        AmplitudeTracker.getInstance().logEventWithProperties("Gua Class Roadmap View", properties);
    }

    private void reportWhenButtonShowAmplitude() {
    }

    private void reportWhenButtonHideAmplitude() {
    }

    private void reportPurchase() {
        Map<String, Object> properties = new HashMap<>();
        properties.put("Type", mServerLV);
        AmplitudeTracker.getInstance().logEventWithProperties("Purchase Button Click", properties);
    }

    /**
     * Logs a preview click with the level and the preview's state.
     */
    private void reportPreviewLessonClick(String state) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("Type", mServerLV);
        properties.put("State", state);
        AmplitudeTracker.getInstance().logEventWithProperties("Trial Class Click", properties);
    }

    private void reportLessonClick(SuperRoadMapItem.DataBean.LessonsBean lessonsBean) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("Source", "Roadmap");
        properties.put("ID", lessonsBean.id);
        properties.put("Unit", lessonsBean.unit);
        properties.put("State", lessonsBean.getState());
        AmplitudeTracker.getInstance().logEventWithProperties("Lesson Click", properties);
    }

    private void reportReviewLessonClick(SuperRoadMapItem.DataBean.Review review) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("ID", review.id);
        properties.put("Unit", review.unit);
        properties.put("State", review.getAmplitudeState());
        AmplitudeTracker.getInstance().logEventWithProperties("Lesson Click", properties);
    }

    /**
     * One method serves both sign clicks; the flag selects the next- or previous-level event name.
     */
    private void reportLevelSwitch(boolean isSwitchNext) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("CurrentLevel", mServerLV);
        String event = isSwitchNext? "Next Level Click" : "Previous Level Click";
        AmplitudeTracker.getInstance().logEventWithProperties(event, properties);
    }

    private void reportCertificateClick(String state) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("Type", mServerLV);
        properties.put("State", state);
        AmplitudeTracker.getInstance().logEventWithProperties("Certificate Click", properties);
    }

    /**
     * Keeps unitList index-aligned with mData: two entries for the preview pair, then each
     * lesson's unit. After each unit's last lesson it inserts "review" and "divider", or just
     * "divider", into both lists at the same index, then maps the unit to its first index. Any
     * exception is logged and the partly built state stays.
     */
    private void processData(SuperRoadMapItem superRoadMapItem) {

        try{
            unitMap.clear();
            LinkedHashSet<String> unitSet = new LinkedHashSet<>();
            List<String> unitList = new ArrayList<>();

            if(superRoadMapItem.data.preview != null){
                unitList.add(superRoadMapItem.data.preview.id);
                unitList.add(superRoadMapItem.data.preview.id);
            }

            List<SuperRoadMapItem.DataBean.LessonsBean> lessonsBeans = superRoadMapItem.data.lessons;
            for (int i = 0; i < lessonsBeans.size(); i++) {
                SuperRoadMapItem.DataBean.LessonsBean bean = lessonsBeans.get(i);

                unitSet.add(bean.unit);
                unitList.add(bean.unit);
            }

            List<String> reviewUnitList = new ArrayList<>();
            for (int i = 0; i < superRoadMapItem.data.reviews.size(); i++) {
                reviewUnitList.add(superRoadMapItem.data.reviews.get(i).unit);
            }

            int i = 0;
            // Units A, A, B after a preview give [P,P,A,A,B]; A ends at 3, so a divider goes to 4,
            // giving [P,P,A,A,div,B]; B ends at 5, so one goes to 6. unitMap ends with A at 2 and
            // B at 5, and the certificate item in mData shifts to the end.
            for (String unitId : unitSet) {
                int lastIndex = -1;
                if (i < unitSet.size()) {
                    lastIndex = unitList.lastIndexOf(unitId);
                    if (reviewUnitList.contains(unitId)) {
                        unitList.add(lastIndex + 1, "review");
                        unitList.add(lastIndex + 2, "divider");
                    } else {
                        unitList.add(lastIndex + 1, "divider");
                    }

                    SuperRoadMapItem.DataBean.LessonsBean unitBean = new SuperRoadMapItem.DataBean.LessonsBean();
                    unitBean.unit = unitId;
                    MultipleItem dividerItem = new MultipleItem<>(MultipleItem.DIVIDER, unitBean);
                    if(reviewUnitList.contains(unitId)){
                        // Type 7 marks a review item; it carries the first review whose unit
                        // matches.
                        MultipleItem reviewItem = new MultipleItem<>(7, unitBean);
                        reviewItem.setReview(superRoadMapItem.data.reviews.get(reviewUnitList.indexOf(unitId)));
                        mData.add(lastIndex + 1, reviewItem);
                        mData.add(lastIndex + 2, dividerItem);
                    } else {
                        mData.add(lastIndex + 1, dividerItem);
                    }
                }

                int index = unitList.indexOf(unitId);
                unitMap.put(unitId, index);
                i++;
            }

            // Groups lessons per unit for the course plan page, then wraps the map for the intent.
            for (String unitId : unitSet) {
                List<SuperRoadMapItem.DataBean.LessonsBean> lessonBeans = new ArrayList<>();
                for (int j = 0; j < superRoadMapItem.data.lessons.size(); j++) {
                    SuperRoadMapItem.DataBean.LessonsBean lessonsBean = superRoadMapItem.data.lessons.get(j);
                    if (lessonsBean.unit.equals(unitId)) {
                        lessonBeans.add(lessonsBean);
                    }
                }
                lessonIconsDict.put(unitId, lessonBeans);
            }
            mSerializableMap = new SerializableMap();
            mSerializableMap.setMap(lessonIconsDict);
        } catch (Exception e) {
            JlglLog.logError(TAG,e.toString());
        }
    }

    /**
     * 初始化所有项的宽度，scrollXList.get(position) 为该位置view左边距离列表起点的距离
     * 第一项为0，后面依次是headerview、mData各项和footerview的右边界
     * **/
    private void initScrollWidth(){
        // Example: a header of 100, then NORMAL 200, CURRENT 300 and DIVIDER 20, gives [0, 100,
        // 300, 600, 620].
        if(mData == null){return;}
        scrollXList.clear();

        int offset = 0;
        scrollXList.add(offset);
        if(mHeaderView != null)//加上headerview宽度
        {
            offset+=getResources().getDimensionPixelSize(R.dimen.roadmap_road_sign_size);
            scrollXList.add(offset);
        }

        int currentItemOffset = 0;//当前项宽度

        for (int i = 0; i < mData.size(); i++) {
            MultipleItem<SuperRoadMapItem.DataBean.LessonsBean> item = mData.get(i);
            if (item.getItemType() == MultipleItem.CURRENT) {
                currentItemOffset = getResources().getDimensionPixelSize(R.dimen.super_roadmap_current_lesson_box_width);
            }else if (item.getItemType() == MultipleItem.NORMAL) {
                currentItemOffset = getResources() .getDimensionPixelSize(R.dimen.super_roadmap_lesson_box_width);
            }else if (item.getItemType() == MultipleItem.DIVIDER) {
                currentItemOffset = getResources() .getDimensionPixelSize(R.dimen.item_super_roadmap_divider_width);
            }

            offset += currentItemOffset;
            scrollXList.add(offset);
        }
        if(mFooterView != null)
        {
            offset+=getResources().getDimensionPixelSize(R.dimen.roadmap_road_sign_size);
            scrollXList.add(offset);
        }
    }

    /**
     * Scales the list delta by the width ratio: dx 30 on a 6000-pixel road with a 3000-pixel scene
     * moves 15, and the int cast truncates toward zero. mRoadMapBgAdapter must already exist.
     */
    private void scrollFrontScene(float dx){
        int scrollBgBy = (int) (dx / mRoadMapTotalWidth * mRoadMapBgAdapter.mTotalWidth);
        mRoadmapBgRv.scrollBy(scrollBgBy, 0);
    }

    @Override
    protected void onDestroy() {
        JlglLog.logDebug(TAG, "onDestroy");
        super.onDestroy();
        if (mRoadMapAdapter != null) {
            mRoadMapAdapter.cancelAnim();
        }

        mMediaPlayer.onDestroy();
        getPresenter().release();

        if (mCompletedPurchasedReceiver != null) {
            unregisterReceiver(mCompletedPurchasedReceiver);
        }

        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }

    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while the purchase notice is showing and during the first 600 ms after
        // creation.
        if (mPurchaseNotice != null && mPurchaseNotice.isShowing()) {
            return;
        }
        if (System.currentTimeMillis() - mCreateTime > 600) {
            super.onBackPressed();
        }
    }

    @Override
    public void onFragmentDetached(String tag) {

        switch (tag) {
            // The level pager's detach draws the UI that onRequestSuccess held back, unless a
            // preview lesson is open.
            case "LevelPagerFragment":
                if (!mShowingPreviewLesson) {
                    showUi(mSuperRoadMapItem);
                }
                break;
            case "PreviewCourseDetailFragment":
                // After a purchase the detach shows the assistant dialog and resets the flag;
                // otherwise it leaves preview mode and refreshes the level.
                if (mPurchaseFlag) {
                    mPurchaseFlag = false;
                    showAddProTeacherNotifyDialog();
                } else {
                    mShowingPreviewLesson = false;
                    requestData(mServerLV, true);
                }

                break;
        }

    }

    /**
     * Shows the dialog and logs it with the planner target when one exists; the preference written
     * afterwards stops onRequestSuccess and the payment path from showing it again.
     */
    private void showAddProTeacherNotifyDialog() {
        AddProTeacherNotifyDialog addProTeacherNotifyDialog =
                new AddProTeacherNotifyDialog(this);
        addProTeacherNotifyDialog.setListener(this);
        addProTeacherNotifyDialog.showWithAnim();
        Map<String, Object> param = new HashMap<>();
        if (mSuperRoadMapItem != null && mSuperRoadMapItem.data != null &&
                mSuperRoadMapItem.data.planner != null && mSuperRoadMapItem.data.planner.tgt != null) {
            param.put("URL", mSuperRoadMapItem.data.planner.tgt);
        }
        AmplitudeTracker.getInstance().logEventWithProperties("Teaching Assistant Add Dialog", param);
        PreferenceHelper.putBooleanAsync("PREFS_HAS_SHOW_ADD_PROTEACHERNOTIFY_DIALOG", true);
    }

    private void registerPurchasedReceiver() {
        // The receiver reports purchase results back through the PurchaseListener methods and is
        // unregistered in onDestroy.
        mCompletedPurchasedReceiver = new CompletePurchasedReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(CompletePurchasedReceiver.ACTION_COMPLETE_PURCHASED);
        registerReceiver(mCompletedPurchasedReceiver, filter);
    }

    @Override
    public void onReceivedSuccessPayResult(SkuBridge skuBridge, String result) {
        // Posts bus code 4181, then after 200 ms pops the top fragment if any, reporting any
        // failure. With a preview open, the dialog is left to that preview's detach through
        // mPurchaseFlag.
        EventBus.getInstance().post(new LoginEvent(4181));
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FragmentManager supportFragmentManager = getSupportFragmentManager();
                if (supportFragmentManager.getBackStackEntryCount() > 0) {
                    try {
                        supportFragmentManager.popBackStackImmediate();
                    } catch (Exception e) {
                        CrashReporter.logException(e);
                    }
                }

                mPurchaseFlag = true;
                if (!mShowingPreviewLesson && !PreferenceHelper.getBoolean("PREFS_HAS_SHOW_ADD_PROTEACHERNOTIFY_DIALOG", false)) {
                    showAddProTeacherNotifyDialog();
                }


            }
        }, 200);
    }

    @Override
    public void onReceivedSuccessCreateOrder(String itemId) {
        // Offers a VIP invitation after an order is created; its button opens goVipIntro, and the
        // order's item id is logged.
        ConfigurableStandPopDialog dialog =
                new ConfigurableStandPopDialog(this, R.layout.layout_pop_stand_small);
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

        Map<String, Object> param = new HashMap<>();
        param.put("Type", "VIPClass");
        param.put("Itemid", itemId);
        AmplitudeTracker.getInstance().logEventWithProperties("Tips Dialog", param);
    }

    private void goVipIntro() {
        // Opens the VIP intro page in the landscape web view with the suspension flags set.
        Intent intent = new Intent(this, InterwebLandscapeActivity.class);
        intent.putExtra("key_url", ShareUrls.BASE_URL + "vip-intro.html");
        intent.putExtra("KEY_LANDSCAPE", true);
        intent.putExtra("KEY_SHOW_SUSPENSION_", true);
        intent.putExtra("HIDE SUSPENSION SHARE", true);
        startActivity(intent);

        AmplitudeTracker.getInstance().logEvent("VIPClass Join Page");
    }

    /**
     * position indexes the adapter's data list, not counting headers. The click sound always
     * plays, while the lesson sound is throttled to once per 3500 ms. Type 6 is the certificate,
     * type 7 a review, and anything else a lesson.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        JlglLog.logInfo(TAG, "[onItemChildClick],position:%s", position);

        MultipleItem<SuperRoadMapItem.DataBean.LessonsBean> item = (MultipleItem<SuperRoadMapItem.DataBean.LessonsBean>) adapter.getData().get(position);
        SuperRoadMapItem.DataBean.LessonsBean lesson = item.getContent();
        getPresenter().playClickAuio();
        if(!mClickManager.isFastClick(3500)){
            getPresenter().playSound(lesson);
        }

        if (item.getItemType() == 6) {
            if (lesson.isLessonComplete()) {
                // The first open is logged as "Available" and later ones as "Opened", based on the
                // key written next.
                reportCertificateClick(PreferenceHelper.getInt(mClickFlag, 0) == 0 ? "Available" : "Opened");

                PreferenceHelper.putIntAsync(mClickFlag, 1);
                showCertificate();

                // Stops the certificate animation and shows the opened-diploma image in its place.
                if (view instanceof LottieAnimationView) {
                    LottieAnimationView animationView = (LottieAnimationView) view;
                    animationView.cancelAnimation();
                    animationView.clearAnimation();
                    animationView.setImageDrawable(
                            ContextCompat.getDrawable(this, R.drawable.img_diploma_open));
                }

            } else {
                reportCertificateClick("Locked");
                Toast.makeText(this, lesson.getPopDesc(), Toast.LENGTH_SHORT).show();
            }
        }else if (item.getItemType() == 7) {
            SuperRoadMapItem.DataBean.Review review = item.getReview();
            reportReviewLessonClick(review);
            // Absent and completed reviews both open the review; locked ones show a message and
            // sound, and other states do nothing.
            if(review.isAbsent()){
                goReview(review);
            } else if(review.isLocked()) {
                SystemMsgService.showMessage("学完本单元课程才可以进行测试哦");
                mMediaPlayer.startRawFile(R.raw.reviewdisavailable);
            } else if(review.isCompleted() ){
                goReview(review);
            }
        } else {
            // Preview lessons open their own fragment and skip the lesson analytics and state
            // checks below.
            if (lesson.isPreview()) {
                String state = lesson.getState();
                reportPreviewLessonClick(state);
                goToPreviewLesson(state, "Roadmap");
                return;
            }
            reportLessonClick(lesson);
            // Lessons needing purchase or sign-up toast, shake the buy button and route to its URL
            // when one exists.
            if (lesson.isNeedBuy() || lesson.isNeedSignUp()) {

                Toast.makeText(this, lesson.getPopDesc(), Toast.LENGTH_SHORT).show();
                    AnimationHelper.shakeHorizontal(3, mBtn);
                    if(mSuperRoadMapItem.data.button != null) {
                        UrlRouter.route(this, mSuperRoadMapItem.data.button.url);
                    }
            } else {
                if (lesson.unOpened()) {
                    Toast.makeText(this, lesson.getPopDesc(), Toast.LENGTH_SHORT).show();
                } else if (lesson.isNeedAlert()) {
                    mMediaPlayer.startRawFile(R.raw.gotopurchase);
                    showPurchaseNoticeDialog();
                } else if (lesson.isLessonLocked()) {
                    // Index 0 holds the preview when one exists, so the buy button shakes only
                    // when the map starts with a preview.
                    SuperRoadMapItem.DataBean.LessonsBean firstLesson = ((MultipleItem<SuperRoadMapItem.DataBean.LessonsBean>) adapter.getData().get(0)).getContent();
                    if(firstLesson.isPreview()) {
                        mBtn.clearAnimation();
                        AnimationHelper.shakeHorizontal(3, mBtn);
                    }
                    Toast.makeText(this, lesson.getPopDesc(), Toast.LENGTH_SHORT).show();
                } else if (!TextUtils.isEmpty(lesson.id)) {
                    goToSubLessonPage(lesson);
                }
            }
        }

    }

    /**
     * The dialog is created once and reused. alertMeta must be present, because its countdown is
     * pushed into the dialog before showing, and the display is logged only when the dialog was
     * not already up.
     */
    private void showPurchaseNoticeDialog() {
        if (mPurchaseNotice == null) {
            mPurchaseNotice = new RoadmapPurchaseNoticeDialog(this, new RoadmapPurchaseNoticeDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    Map<String, Object> param = new HashMap<>();
                    param.put("Type", mServerLV);
                    AmplitudeTracker.getInstance().logEventWithProperties("Roadmap Purchase Dialog Click", param);
                    if (mSuperRoadMapItem.data.alertMeta != null) {
                        UrlRouter.route(SuperRoadMapActivity.this, mSuperRoadMapItem.data.alertMeta.url);
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        }
        mPurchaseNotice.showCountDown(mSuperRoadMapItem.data.alertMeta.countDown);
        if (!mPurchaseNotice.isShowing()) {
            mPurchaseNotice.show();

            Map<String, Object> param = new HashMap<>();
            param.put("Type", mServerLV);
            AmplitudeTracker.getInstance().logEventWithProperties("Roadmap Purchase Dialog", param);
        }
    }

    private void goReview(SuperRoadMapItem.DataBean.Review review) {
        hideGuide();
        // A new review fragment is added over the root on the back stack.
        UnitReviewFragment f = UnitReviewFragment.Companion.newInstance(review.id, review);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (!f.isAdded()){
            ft.add(R.id.super_roadmap_root, f, UnitReviewFragment.Companion.getTAG());
            ft.addToBackStack(UnitReviewFragment.Companion.getTAG());
        } else {
            ft.show(f);
        }
        commitFragmentTransaction(ft);
    }


    /**
     * Reuses a certificate already added under its tag; a new one gets the nickname, level and
     * formatted completion date. The switch listener is set every time, so certificate actions
     * reach onLevelSwitch.
     */
    private void showCertificate() {
        CertificateFragment certificateFragment;
        Fragment f = getSupportFragmentManager().findFragmentByTag("CertificateFragment");
        if (f == null) {
            certificateFragment = CertificateFragment.newInstance(
                    UserManager.getInstance().getBabyNickname(),
                    mServerLV,
                    DateUtils.formatShortDate(mSuperRoadMapItem.data.meta.diplomaCompleteTime)
            );
        } else {
            certificateFragment = (CertificateFragment) f;
        }

        certificateFragment.setLevelSwitchListener(this);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (certificateFragment.isAdded()) {
            ft.show(certificateFragment);
        } else {
            ft.add(R.id.super_roadmap_root, certificateFragment, "CertificateFragment");
            ft.addToBackStack("CertificateFragment");
        }
        commitFragmentTransaction(ft);
    }

    private void goToPreviewLesson(String state, String source) {
        hideGuide();
        // Set before committing, so an onResume triggered meanwhile does not refresh; handleIntent
        // can call this during onCreate.
        mShowingPreviewLesson = true;
        PreviewCourseDetailFragment previewCourseDetailFragment;
        Fragment f = getSupportFragmentManager().findFragmentByTag("PreviewCourseDetailFragment");
        if (f == null) {
            previewCourseDetailFragment = PreviewCourseDetailFragment.newInstance(mServerLV, state, source);
        } else {
            previewCourseDetailFragment = (PreviewCourseDetailFragment) f;
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (previewCourseDetailFragment.isAdded()) {
            ft.show(previewCourseDetailFragment);
        } else {
            ft.add(R.id.super_roadmap_root, previewCourseDetailFragment, "PreviewCourseDetailFragment");
            ft.addToBackStack("PreviewCourseDetailFragment");
        }
        commitFragmentTransaction(ft);
    }

    private void goToSubLessonPage(SuperRoadMapItem.DataBean.LessonsBean lesson) {
        hideGuide();
        // Records the group-mask preference once, when the response has hasReply1 and the key is
        // still 0.
        if (mSuperRoadMapItem != null && mSuperRoadMapItem.hasReply1() && PreferenceHelper.getInt("SHOW_WECHAT_GROUP_MASK", 0) == 0) {
            PreferenceHelper.putIntAsync("SHOW_WECHAT_GROUP_MASK", 1);
        }

        SuperCourseDetailFragment f = new SuperCourseDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("lesson", lesson);
        bundle.putString("id", lesson.id);
        bundle.putString("unit", lesson.unit);
        // The communicator lets the detail fragment call needRefreshData on this activity.
        f.setFragmentCommunicator(this);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (f.isAdded()) {
            Bundle b = f.getArguments();
            if (b != null) {
                b.clear();
                b.putAll(bundle);
            }
            ft.show(f);
        } else {
            f.setArguments(bundle);
            ft.add(R.id.super_roadmap_root, f, SuperCourseDetailFragment.FRAGMENT_TAG);
            ft.addToBackStack(SuperCourseDetailFragment.FRAGMENT_TAG);
        }
        commitFragmentTransaction(ft);
    }

    @Override
    public void onAddBtnClick() {
        // Routes to the planner target and logs the click only when planner data is present.
        if (mSuperRoadMapItem.data != null && mSuperRoadMapItem.data.planner != null) {
            UrlRouter.route(this, mSuperRoadMapItem.data.planner.tgt);
            reportTeachingAddDialogClick();
        }
    }

    public void reportTeachingAddDialogClick() {
        Map<String, Object> param = new HashMap<>();
        param.put("URL", mSuperRoadMapItem.data.planner.tgt);
        AmplitudeTracker.getInstance().logEventWithProperties("Teaching Assistant Add Dialog Click", param);
    }

    public void playUnReadyMusic() {
        getPresenter().playUnReadyMusic();
    }

    @Override
    public void OnGuideShow(View mask) {
        // Keeps the mask so hideGuide can hide it before opening fragments.
        mGuide = mask;
        mMediaPlayer.startRawFile(R.raw.click_course_guide);
        getPresenter().reportGuaMask(mServerLV);
    }

    private void landSpaceOrientation() {
        JlglLog.logDebug(TAG, "landSpaceOrientation current %d, origin %d", mCurrentOrientation, mOriginOrientation);
        // Requests an orientation only when the current one differs from the origin.
        if (mCurrentOrientation != mOriginOrientation) {
            setRequestedOrientation(mOriginOrientation == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void hideGuide() {
        if (mGuide != null) {
            mGuide.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.check)
    public void goCheck() {
        // Does nothing until data has loaded; otherwise it logs the check-in state and routes to
        // the check page.
        if (mSuperRoadMapItem == null) {
            return;
        }
        Map<String, Object> properties = new HashMap<>();
        properties.put("Source", "Roadmap");
        properties.put("Level", mServerLV);
        properties.put("State", CheckUtilsKt.getAmplitudeState(mSuperRoadMapItem.data.checkState));
        AmplitudeTracker.getInstance().logEventWithProperties("GuaClass Check In", properties);
        UrlRouter.route(this, "JLGL://check?source=Roadmap");
    }
}
