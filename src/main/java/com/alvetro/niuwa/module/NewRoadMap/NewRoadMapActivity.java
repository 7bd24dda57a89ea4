/*
 * Shows a horizontally scrolling road map of lessons for one course type and level, with a
 * background that pans with the road, and routes taps to lesson details, purchase pages, reviews
 * and level switches. Startup reads the type and level from the intent and builds the views; every
 * resume asks the presenter for data, and onRequestSuccess hands the result to showUi. When the
 * intent asks for the loading animation, showUi runs only once both the data has arrived and the
 * first half of the animation has ended, whichever comes last. showUi turns the template into list
 * items, binds the adapter with a header and footer sign, and computes scrollXList, the start x of
 * each adapter item. The scroll listener and scrollToCurrent use that list to move the background
 * and to find the current lesson.
 */
package com.alvetro.niuwa.module.NewRoadMap;

import android.animation.Animator;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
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
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpActivity;
import com.alvetro.niuwa.common.util.AppInstallChecker;
import com.alvetro.niuwa.common.util.DensityUtils;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.common.util.UrlUtils;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.common.widget.TranslateImageView;
import com.alvetro.niuwa.common.widget.customview.SuperView;
import com.alvetro.niuwa.dialog.ConfigurableStandPopDialog;
import com.alvetro.niuwa.logic.abtest.AbTestManager;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.analytics.EventUtils;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.LoginEvent;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.json.McTemplete;
import com.alvetro.niuwa.logic.network.json.RodamapBgItem;
import com.alvetro.niuwa.logic.network.json.SkuBridge;
import com.alvetro.niuwa.logic.share.ShareUrls;
import com.alvetro.niuwa.module.NewRoadMap.adapter.RoadMapBgItemAdapter;
import com.alvetro.niuwa.module.NewRoadMap.adapter.RoadMapItemAdapter;
import com.alvetro.niuwa.module.mcphonics.detail.MCPhonicsDetailFragment;
import com.alvetro.niuwa.module.mcphonics.report.LvTypeUtil;
import com.alvetro.niuwa.module.mcphonics.review.ReviewFragment;
import com.alvetro.niuwa.module.mediaplayer.SimpleMediaPlayer;
import com.alvetro.niuwa.module.test.EntranceTestActivity;
import com.alvetro.niuwa.module.webview.InterwebLandscapeActivity;
import com.alvetro.niuwa.receivers.CompletePurchasedReceiver;
import com.alvetro.niuwa.services.SystemMsgService;
import com.liulishuo.magicprogresswidget.MagicProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import rx.functions.Action1;

/**
 * Serves as its own presenter UI (getUi returns this), as the road map adapter's callback and
 * child-click listener, and as the listener for guide display and completed purchases.
 */
public class NewRoadMapActivity extends BaseMvpActivity<NewRoadMapActivityPresenter, NewRoadMapUI> implements View.OnClickListener, BaseQuickAdapter.OnItemChildClickListener, NewRoadMapCallBack, NewRoadMapUI, OnClickPh4, OnGuideShowListener, CompletePurchasedReceiver.PurchaseListener {

   public static final String TAG = "NewRoadMapActivity";

   @BindView(R.id.new_roadmap_root)
   public SuperView mNewRoadMapRoot;

   @BindView(R.id.level_container)
   public RelativeLayout mLevelContainer;

   @BindView(R.id.lesson_type_txt)
   public TextView mLessonTypeTxt;

   @BindView(R.id.title)
   public TextView mTitle;

   @BindView(R.id.status_container)
   public LinearLayout mStatusContainer;

   @BindView(R.id.word_container)
   public RelativeLayout mWordContainer;

   @BindView(R.id.word_icon)
   public ImageView mWordIcon;

   @BindView(R.id.word_txt)
   public TextView mWordText;

   @BindView(R.id.speak_container)
   public RelativeLayout mSpeakContainer;

   @BindView(R.id.speak_icon)
   public ImageView mSpeakIcon;

   @BindView(R.id.speak_txt)
   public TextView mSpeakText;

   @BindView(R.id.phonics_container)
   public RelativeLayout mPhonicsContainer;

   @BindView(R.id.phonics_icon)
   public ImageView mPhonicsIcon;

   @BindView(R.id.phonics_txt)
   public TextView mPhonicsTxt;

   @BindView(R.id.current_course)
   public TextView mCurrentCourse;

   @BindView(R.id.total_course)
   public TextView mTotalCourse;

   @BindView(R.id.r_recyclerview)
   public RecyclerView mRecyclerView;

   @BindView(R.id.lucky_bag)
   public ImageView mLuckBag;

   @BindView(R.id.buy_road_map)
   public ImageView mBuyAll;

   @BindView(R.id.buy_one_v_one)
   public TextView mBuyOneVOne;

   @BindView(R.id.left_find_current)
   public RelativeLayout mLeftFindCurrent;

   @BindView(R.id.right_find_current)
   public RelativeLayout mRightFindCurrent;

   @BindView(R.id.left_baby_iv)
   public ImageView mLeftBabyIv;

   @BindView(R.id.right_baby_iv)
   public ImageView mRightBabyIv;

   @BindView(R.id.progress)
   public MagicProgressBar mProgressBar;

   @BindView(R.id.review_tv)
   public ImageView imgReview;

   @BindView(R.id.cite_bear_iv)
   public ImageView mCiteBearIv;

   @BindView(R.id.img_gua_course)
   ImageView mImgGuaCourse;

   @BindView(R.id.img_parent_course)
   ImageView mImgParentCourse;

   @BindView(R.id.level)
   public TextView mLevel;

   @BindView(R.id.roadmap_bg_rv)
   public RecyclerView mRoadMapBgRv;

   @BindView(R.id.roadmap_bg_iv_below)
   public TranslateImageView mRoadMapBgBelow;

   @BindView(R.id.loading_progress_container)
   public RelativeLayout mLoadingProgressContainer;

   @BindView(R.id.btn_entrance_test)
   public ImageView mBtnEntranceTest;

   /**
    * Latest template from the presenter; null until the first successful request, and most click
    * handlers read it without a null check.
    */
   public McTemplete mcTemplete;
   /**
    * Cleared the first time showUi sees autopay set, so it can turn true again only in a new
    * instance.
    */
   public boolean mEnableAutoShowPage = true;

   /**
    * Shared by every click handler so that a second tap in quick succession on any guarded control
    * is ignored.
    */
   private ClickManager mClickManager = new ClickManager();

   /**
    * Taken as the longer and shorter screen side, so they hold landscape width and height whatever
    * the current orientation.
    */
   private int mRealScreenWidth;
   private int mRealScreenHeight;

   /**
    * Total road width in pixels, read from the last scrollXList entry; scrollFrontScene divides by
    * it.
    */
   private int mRoadmapTotalWidth;

   /**
    * 0，1，2，3。。。 当前元素所在的位置
    */
   private int mCurrentPos;

   /**
    * 保存RoadMapData() View 的scrollX位置、用于背景跟随有前景部分滚动
    */
   private List<Integer> scrollXList = new ArrayList<>();

   /**
    * Horizontal manager of the road list; its visible positions drive background panning and the
    * find-current buttons.
    */
   private LinearLayoutManager mLayoutManager;
   private String mLV;
   /**
    * Set to true only by a 4148 event on the bus.
    */
   private boolean mEnableShowOneVOnePurchasePage;
   private String mLastServerLv;


   /**
    * Level string sent to the server and used for titles, reports and the level-change signs.
    */
   protected String mServerLV;
   /**
    * Course type from the intent, compared with "MC" and "PH".
    */
   protected String mType;

   /**
    * Header and footer are the level-change signs; initScrollWidth adds a sign width for each one
    * that is non-null.
    */
   protected View mHeaderView;
   protected View mFooterView;

   /**
    * Guide view handed over by OnGuideShow, hidden when a lesson is tapped.
    */
   private View mGuide;

   @Override
   protected NewRoadMapActivityPresenter createPresenter() {
      return new NewRoadMapActivityPresenter();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // The intent must be read before the title, background and scroll listener use mType and
      // mServerLV.
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_new_roadmap);

      // Landscape layout: the longest side is the width, e.g. a 1080x2340 device gives width 2340
      // and height 1080.
      mRealScreenWidth = DeviceUtil.getMaxScreenSide();
      mRealScreenHeight = DeviceUtil.getMinScreenSide();
      // Start time for onBackPressed, which ignores back presses in the first 600 ms.
      mCreateTime = System.currentTimeMillis();
      handleIntent();
      addEventObserver();
      registerPurchasedReceiver();
      // Binding comes after the event observer and receiver are registered but before any bound
      // view is touched.
      ButterKnife.bind(this);
      // The full-size background is loaded at half the screen size to limit bitmap memory, e.g.
      // 1170x540 on a 2340x1080 screen.
      if (!TextUtils.isEmpty(mType) && LevelItem.isNewRoadMap(mServerLV)) {
         mLessonTypeTxt.setText(mType.equals("MC") ? R.string.mc_course : R.string.phonics);
         Glide.with(this).load(Integer.valueOf(mType.equals("MC") ? R.drawable.roadmap_bg_0 : R.drawable.roadmap_phonics_bg_0)).override(mRealScreenWidth / 2, mRealScreenHeight / 2).dontAnimate().into(mRoadMapBgBelow);
      }
      // The level container and the bear icon stay hidden until showUi decides on them.
      updateLevelContainer(View.GONE);
      mCiteBearIv.setVisibility(View.GONE);
      mLayoutManager = new LinearLayoutManager(this);
      mLayoutManager.setAutoMeasureEnabled(true);
      mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
      mRecyclerView.setLayoutManager(mLayoutManager);
      // With clipping off, items may draw past their bounds and into the padding.
      mRecyclerView.setClipChildren(false);
      mRecyclerView.setClipToPadding(false);
      // Each horizontal scroll pans the static background, pushes the scenery list by a
      // proportional amount, and updates the find-current buttons.
      mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
         @Override
         public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
         }

         @Override
         public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Before the first bind scrollXList is empty, so this guard keeps scrollBg from
            // indexing it.
            if (mRecyclerView.getAdapter() == null || mRecyclerView.getAdapter().getItemCount() <= 0) {
               return;
            }
            scrollBg();
            scrollFrontScene(dx);
            showFindCurrent();
         }
      });

      LinearLayoutManager bgLayoutManager = new LinearLayoutManager(this);
      bgLayoutManager.setAutoMeasureEnabled(true);
      bgLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
      mRoadMapBgRv.setLayoutManager(bgLayoutManager);
      // 禁止触摸事件
      mRoadMapBgRv.setOnTouchListener(new View.OnTouchListener() {
         @Override
         public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes every touch, so the scenery list moves only through
            // scrollFrontScene.
            return true;
         }
      });

      // Any type other than "MC" gets the phonics scenery.
      if (mType.equalsIgnoreCase("MC")) {
         initMCRoadMapBgData();
      } else {
         initPHRoadmapBgData();
      }
      // The scenery adapter must exist before the first scroll, since scrollFrontScene reads its
      // total width.
      initBgAdapter(RoadMapBgItemAdapter.DEFAULT_ASPECT_RATIO);
      View container = findViewById(R.id.floating_view_container);
      container.setVisibility(View.GONE);
      container.setOnClickListener(this);
      mBuyAll.setVisibility(View.GONE);
      mBuyOneVOne.setVisibility(View.GONE);
      mLeftFindCurrent.setVisibility(View.GONE);
      mRightFindCurrent.setVisibility(View.GONE);
      // Both find-current buttons show the current baby's avatar, with a placeholder until it
      // loads.
      Glide.with(this).load(UserManager.getInstance().getCurrentBabyAvatar()).placeholder(R.drawable.avatar_baby_placeholder).dontAnimate().into(mLeftBabyIv);
      Glide.with(this).load(UserManager.getInstance().getCurrentBabyAvatar()).placeholder(R.drawable.avatar_baby_placeholder).dontAnimate().into(mRightBabyIv);
      setMainTitle();
      reportAmplitude();
      // The first half of the loading animation is posted so it starts after this layout pass;
      // mPlayingAnim holds showUi back until it ends.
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

   @BindView(R.id.loading_anim)
   LottieAnimationView mLoadingView;

   @BindView(R.id.loading_text)
   TextView mLoadingText;
   /**
    * From the intent; cleared in showUi once the closing half of the animation has been queued.
    */
   private boolean mNeedShowAnim;
   /**
    * True while the opening half plays; onRequestSuccess waits for it to go false.
    */
   private boolean mPlayingAnim;

   /**
    * Plays progress 0 to 0.5 and shows the loading text; at the end it clears mPlayingAnim and
    * shows the UI if the data has already come in, otherwise onRequestSuccess does it.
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
            // Listeners are removed so this end handler does not also fire when playLoadingEnd
            // plays the same view again.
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

   /**
    * Plays progress 0.5 to 1 on the same Lottie view, hiding the text at the start and the view at
    * the end.
    */
   private void playLoadingEnd() {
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
    * Scenery images in display order, filled by initMCRoadMapBgData or initPHRoadmapBgData before
    * initBgAdapter runs.
    */
   protected ArrayList<RodamapBgItem> mBgs;

   /**
    * Binds mBgs to the scenery list; called in onCreate after mBgs is filled.
    */
   protected void initBgAdapter(float aspectRatio) {
      mRoadMapBgAdapter = new RoadMapBgItemAdapter(this, mBgs, aspectRatio);
      mRoadMapBgRv.setAdapter(mRoadMapBgAdapter);
   }


   /**
    * Fifteen MC scenery tiles in order; a subclass can override this.
    */
   protected void initMCRoadMapBgData() {
      mBgs = new ArrayList<>();
      mBgs.add(new RodamapBgItem(R.drawable.rd_mc_1_1));
      mBgs.add(new RodamapBgItem(R.drawable.rd_mc_1_2));
      mBgs.add(new RodamapBgItem(R.drawable.rd_mc_1_3));
      mBgs.add(new RodamapBgItem(R.drawable.rd_mc_1_4));
      mBgs.add(new RodamapBgItem(R.drawable.rd_mc_1_5));
      mBgs.add(new RodamapBgItem(R.drawable.rd_mc_1_6));
      mBgs.add(new RodamapBgItem(R.drawable.rd_mc_1_7));
      mBgs.add(new RodamapBgItem(R.drawable.rd_mc_1_8));
      mBgs.add(new RodamapBgItem(R.drawable.rd_mc_1_9));
      mBgs.add(new RodamapBgItem(R.drawable.rd_mc_1_10));
      mBgs.add(new RodamapBgItem(R.drawable.rd_mc_1_11));
      mBgs.add(new RodamapBgItem(R.drawable.rd_mc_1_12));
      mBgs.add(new RodamapBgItem(R.drawable.rd_mc_1_13));
      mBgs.add(new RodamapBgItem(R.drawable.rd_mc_1_14));
      mBgs.add(new RodamapBgItem(R.drawable.rd_mc_1_15));
   }


   /**
    * Fifteen phonics scenery tiles in the same order as the MC set.
    */
   private void initPHRoadmapBgData() {
      mBgs = new ArrayList<>();

      mBgs.add(new RodamapBgItem(R.drawable.rd_ph_1_1));
      mBgs.add(new RodamapBgItem(R.drawable.rd_ph_1_2));
      mBgs.add(new RodamapBgItem(R.drawable.rd_ph_1_3));
      mBgs.add(new RodamapBgItem(R.drawable.rd_ph_1_4));
      mBgs.add(new RodamapBgItem(R.drawable.rd_ph_1_5));
      mBgs.add(new RodamapBgItem(R.drawable.rd_ph_1_6));
      mBgs.add(new RodamapBgItem(R.drawable.rd_ph_1_7));
      mBgs.add(new RodamapBgItem(R.drawable.rd_ph_1_8));
      mBgs.add(new RodamapBgItem(R.drawable.rd_ph_1_9));
      mBgs.add(new RodamapBgItem(R.drawable.rd_ph_1_10));
      mBgs.add(new RodamapBgItem(R.drawable.rd_ph_1_11));
      mBgs.add(new RodamapBgItem(R.drawable.rd_ph_1_12));
      mBgs.add(new RodamapBgItem(R.drawable.rd_ph_1_13));
      mBgs.add(new RodamapBgItem(R.drawable.rd_ph_1_14));
      mBgs.add(new RodamapBgItem(R.drawable.rd_ph_1_15));
   }


   /**
    * Leaves the title unchanged when the level is empty, cannot be parsed, or matches none of the
    * MC and phonics cases.
    */
   private void setMainTitle() {
      if (TextUtils.isEmpty(mServerLV)) {
         return;
      }

      LevelItem.LevelInfo levelInfo = LevelItem.getLevelInfo(mServerLV);
      if (levelInfo != null && !TextUtils.isEmpty(levelInfo.type) && !TextUtils.isEmpty(levelInfo.lv)) {
         // MC levels pick one of three titles: the main course with its level, or one of the two
         // age tracks.
         if (LevelItem.isMc(levelInfo.type)) {
            if (LevelItem.isAgeOverTwoMC(mServerLV)) {
               if (mTitle != null) {
                  mTitle.setText("主线课程 " + levelInfo.lv);
               }
            } else {
               if (LevelItem.isB1MC(mServerLV)) {
                  if (mTitle != null) {
                     mTitle.setText("种子路线0-1岁");
                  }
               } else {
                  if (LevelItem.isB2MC(mServerLV)) {
                     if (mTitle != null) {
                        mTitle.setText("萌芽路线1-3岁");
                     }
                  }
               }
            }
         } else {
            if (LevelItem.isPH(levelInfo.type)) {
               if (mTitle != null) {
                  mTitle.setText(getResources().getString(R.string.phonics) + levelInfo.lv);
               }
            }
         }
      }
   }

   /**
    * A header is inflated whenever the adapter exists; only a non-empty previous target gives the
    * sign an image and a click that asks the presenter to switch back.
    */
   protected void addHeaderView() {
      if (mRoadMapAdapter != null) {
         mHeaderView = View.inflate(this, R.layout.view_level_change, null);
         if (mcTemplete != null) {
            String preRoadTarget = mcTemplete.getPreRoadTarget();
            if (!StringUtils.isEmpty(preRoadTarget)) {
               ImageView levelChange = (ImageView) mHeaderView.findViewById(R.id.level_change);
               levelChange.setImageDrawable(getResources().getDrawable(LevelItem.isMc(mServerLV) ? R.drawable.btn_roadsign_mc_pre : R.drawable.btn_roadsign_ph_pre));
               levelChange.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     getPresenter().switchLevel(preRoadTarget, false);
                  }
               });
            }
         }
         // The header must be set before initScrollWidth, which adds a sign width only when
         // mHeaderView is non-null.
         mRoadMapAdapter.setHeaderView(mHeaderView, 0, LinearLayout.HORIZONTAL);
      }
   }

   /**
    * Mirrors addHeaderView with the next target and passes true to switchLevel.
    */
   protected void addFooterView() {
      if (mRoadMapAdapter != null) {
         mFooterView = View.inflate(this, R.layout.view_level_change, null);
         ImageView levelChange = (ImageView) mFooterView.findViewById(R.id.level_change);
         if (mcTemplete != null) {
            String nexttRoadTarget = mcTemplete.getNextRoadTarget();
            if (!StringUtils.isEmpty(nexttRoadTarget)) {
               levelChange.setImageDrawable(getResources().getDrawable(LevelItem.isMc(mServerLV) ? R.drawable.btn_roadsign_mc_next : R.drawable.btn_roadsign_ph_next));
               levelChange.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     getPresenter().switchLevel(nexttRoadTarget, true);
                  }
               });
            }
         }
         mRoadMapAdapter.setFooterView(mFooterView, 0, LinearLayout.HORIZONTAL);
      }
   }

   /**
    * Shows the left button when the current lesson lies before the visible range, the right one
    * when it lies after, and neither when it is on screen.
    */
   private void showFindCurrent() {
      int firstItemPos = mLayoutManager.findFirstVisibleItemPosition(); // 第一个可见View的position
      int lastItemPos = mLayoutManager.findLastVisibleItemPosition(); // 最后一个可见View的position
      // mCurrentPos is an adapter position including the header, the same space as the layout
      // manager's positions.
      if (mCurrentPos < firstItemPos) {
         mLeftFindCurrent.setVisibility(View.VISIBLE);
         mRightFindCurrent.setVisibility(View.GONE);
      } else if (mCurrentPos > lastItemPos) {
         mLeftFindCurrent.setVisibility(View.GONE);
         mRightFindCurrent.setVisibility(View.VISIBLE);
      } else {
         mLeftFindCurrent.setVisibility(View.GONE);
         mRightFindCurrent.setVisibility(View.GONE);
      }
   }

   /**
    * Pans the background to the road's content scroll; with item 2 starting at 454 and its left
    * edge at -50 the scroll is 504.
    */
   public void scrollBg() {
      int firstItemPos = mLayoutManager.findFirstVisibleItemPosition(); // 第一个可见View的position
      View firstItemView = mLayoutManager.findViewByPosition(firstItemPos);
      int scrollX = getScrollX(firstItemPos, firstItemView.getLeft());
      mRoadMapBgBelow.setTranslate(scrollX);
   }

   /**
    * Content scroll = start of the item in road coordinates minus its on-screen left; with left 0
    * it is just the item's start.
    */
   private int getScrollX(int firstItemPos, int left) {
      return scrollXList.get(firstItemPos) - left;
   }

   /**
    * Listens for LoginEvent on the app bus; each subscription is kept in getSubscriptions.
    */
   private void addEventObserver() {
      getSubscriptions().add(EventBus.getInstance().toObservable(LoginEvent.class).subscribe(new Action1<LoginEvent>() {
         @Override
         public void call(LoginEvent event) {
            handleEvent(event);
         }

         public void handleEvent(LoginEvent event) {
            // Unknown event types are ignored.
            switch (event.type) {
               case 4135:
                  finish();
                  break;

               case 4137:
                  // Calls onResume directly, which asks the presenter for fresh data again.
                  onResume();
                  JlglLog.logInfo(TAG, "refresh data...");
                  break;

               case 4148:
                  enableShowOneVOneCoursePayPage();
                  break;

               case 4150:
                  dismissGuideView(false);
                  break;

               // Opens the chosen level only when it differs from the level shown here.
               case 4178:
                  String lv = event.getData();
                  JlglLog.logDebug(TAG, "go to lesson[%s]", lv);
                  if (!mServerLV.equals(lv)) {
                     LevelChoiceUtilsKt.goToLesson(NewRoadMapActivity.this, lv);
                  }
                  break;
            }
         }
      }));
   }


   private void dismissGuideView(boolean changeToGift) {
      if (mRoadMapAdapter != null) {
         mRoadMapAdapter.dismissGuideView(changeToGift);
      }
   }

   private void enableShowOneVOneCoursePayPage() {
      mEnableShowOneVOnePurchasePage = true;
   }

   /**
    * Logs an MC or phonics view with the server level as "Type"; any type other than "MC" counts
    * as phonics.
    */
   private void reportAmplitude() {
      Map<String, Object> properties = new HashMap<>();
      properties.put("Type", mServerLV);
      String eventName = "MC".equals(mType) ? "MC View" : "Phonics View";
      AmplitudeTracker.getInstance().logEventWithProperties(eventName, properties);
   }

   /**
    * Data is requested again on every resume, so returning from another screen reloads the map.
    */
   @Override
   protected void onResume() {
      super.onResume();
      DeviceUtil.enableFullScreen(this);
      // Landscape is requested on API 27 and above on resume and portrait on stop.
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
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }

   }


   /**
    * Leaves type and level null when there is no intent; need_show_anim defaults to false.
    */
   private void handleIntent() {
      Intent intent = getIntent();
      if (intent != null) {
         //MC、PH
         mType = intent.getStringExtra("type");
         //请求服务需要的等级
         mServerLV = intent.getStringExtra("server_lv");
         mNeedShowAnim = intent.getBooleanExtra("need_show_anim", false);
      }
   }

   private long mCreateTime;

   /**
    * Sends the baby id, type, level and the "RoadmapGift" A/B value, defaulting to "A".
    */
   private void requestData() {
      getPresenter().requestData(UserManager.getInstance().getCurrentBabyId(), mType, mServerLV, AbTestManager.getAbValueAndSave("RoadmapGift", "A"));
   }

   /**
    * Items in road order, without header or footer; adapter positions are these indexes plus the
    * header count.
    */
   protected List<MultipleItem<McTemplete.RoadmapBean>> mData;

   /**
    * Rebuilds mData from the template; with no road map data it stays an empty list.
    */
   private void initData(McTemplete mcTemplete) {
      mData = new ArrayList<>();
      List<McTemplete.RoadmapBean> roadMapDatas = mcTemplete.getRoadMapData();
      List<McTemplete.Gift> gifts = mcTemplete.getGifts();
      if (CollectionUtils.isEmpty(roadMapDatas)) {
         return;
      }
      List<McTemplete.RoadmapBean> roadMap = roadMapDatas;
      // Walks road beans with i and gifts with j; a gift whose index equals i - 1 only advances j,
      // otherwise bean i is added. With 3 beans and one gift at index 0, beans 0, 1, 2 are added
      // and j ends at 1.
      for (int i = 0, j = 0; i < roadMap.size() || (!CollectionUtils.isEmpty(gifts) && j < gifts.size()); ) {
         if (!CollectionUtils.isEmpty(gifts) && j < gifts.size() && gifts.get(j).index == i - 1) {
            // gift index is roadMap previous index
            j++;
         } else if (i < roadMap.size()) {
            addRoadMapData(roadMap.get(i));
            i++;
         } else {
            break;
         }
      }
   }

   /**
    * Marks the current lesson as CURRENT and all others as NORMAL; initScrollWidth gives the two
    * types different widths.
    */
   private void addRoadMapData(McTemplete.RoadmapBean roadMapData) {
      MultipleItem<McTemplete.RoadmapBean> item;
      // 2: current lesson, 1: other lessons
      if (roadMapData.isCurrent()) {
         item = new MultipleItem<McTemplete.RoadmapBean>(MultipleItem.CURRENT, roadMapData);
      } else {
         item = new MultipleItem<McTemplete.RoadmapBean>(MultipleItem.NORMAL, roadMapData);
      }
      mData.add(item);
   }

   /**
    * Builds a type-6 item whose bean carries the gift, marked Complete_Gift when the lesson at the
    * gift's index is completed.
    */
   private void addGiftData(McTemplete.Gift gift) {
      McTemplete.RoadmapBean bean = new McTemplete.RoadmapBean();
      MultipleItem item = new MultipleItem(6, bean);
      bean.gift = gift;
      if (mcTemplete != null) {
         McTemplete.RoadmapBean roadMapData = mcTemplete.getRoadMapData().get(gift.index);
         if (roadMapData != null) {
            bean.status = roadMapData.isCompleted() ? McTemplete.Gift.Complete_Gift : "";
         }
      }
      mData.add(item);
   }

   /**
    * The first call creates and binds the adapter; later calls push the new list and template into
    * the same adapter.
    */
   protected void initAdapter() {
      if (mRoadMapAdapter == null) {
         mRoadMapAdapter = new RoadMapItemAdapter(this, this.mData, mcTemplete, this);
         mRoadMapAdapter.setCallBack(this);
         mRoadMapAdapter.setOnItemChildClickListener(this);
         mRecyclerView.setAdapter(mRoadMapAdapter);
      } else {
         mRoadMapAdapter.updateData(this.mData, mcTemplete);
         mRoadMapAdapter.setNewData(this.mData);
      }
   }

   protected RoadMapItemAdapter mRoadMapAdapter;
   private RoadMapBgItemAdapter mRoadMapBgAdapter;


   @OnClick(R.id.back_icon)
   void onBackIconClick() {
      finish();
   }

   /**
    * A button with both an image and a url routes to that url; otherwise the purchase flow in
    * buyAllCourse is tried.
    */
   @OnClick(R.id.buy_road_map)
   void onBuyAll() {
      if (mClickManager.isFastDoubleClick()) {
         return;
      }

      if (mcTemplete.data == null) {
         return;
      }

      McTemplete.DataBean.Button button = mcTemplete.data.button;
      if (button != null && !TextUtils.isEmpty(button.button)
          && !TextUtils.isEmpty(button.url)) {
         UrlRouter.route(this, button.url);
      } else {
         buyAllCourse();
      }
   }

   /**
    * Opens the entrance test with "Roadmap" as the source after logging the click.
    */
   @OnClick(R.id.btn_entrance_test)
   void testEntrance() {
      if (mClickManager.isFastDoubleClick()) return;
      reportEntranceTestBtnClick();
      Intent i = new Intent(this, EntranceTestActivity.class);
      i.putExtra("source", "Roadmap");
      startActivity(i);
   }

   /**
    * Routes to the dynamic button's target and logs it only when a target is set.
    */
   @OnClick(R.id.lucky_bag)
   void onLuckBagClick() {
      if (mClickManager.isFastDoubleClick()) {
         return;
      }

      if (mcTemplete.data == null) {
         return;
      }

      McTemplete.DataBean.DynamicButton button = mcTemplete.data.dynamicButton;

      if (button != null && !TextUtils.isEmpty(button.target)) {
         reportTreasureClick(button);
         UrlRouter.route(this, button.target);
      }
   }

   private void reportTreasureClick(McTemplete.DataBean.DynamicButton button) {
      Map<String, Object> properties = new HashMap<>();
      properties.put("URL", button.target);
      AmplitudeTracker.getInstance().logEventWithProperties("Roadmap Treasure Click", properties);
   }

   private void reportEntranceTestBtnClick() {
      Map<String, Object> properties = new HashMap<>();
      properties.put("Source", "Roadmap");
      properties.put("State", UserManager.getInstance().getEntranceTestState().toString());
      AmplitudeTracker.getInstance().logEventWithProperties("Entrance Examination Button Click", properties);
   }

   /**
    * Does nothing when the template has no plan; otherwise opens the purchase page for this type,
    * plan and level.
    */
   protected void buyAllCourse() {
      if (!TextUtils.isEmpty(mcTemplete.data.plan)) {
         String url = "lesson-purchase.html?baby_id=%s&type=%s&lid=%s&plan=%s&canconsultation=%s";
         BuyUtil.goPurchaseRoadMap(NewRoadMapActivity.this, "", mType, mcTemplete.data.plan, mcTemplete.data.lv, isLv1(), url, isOnlyBundle());
      }
   }

   /**
    * When paidL4PH is set the user gets a notice instead of the purchase page; otherwise the plan
    * is bought with level fixed to "L4PH".
    */
   @Override
   public void onClickPh4() {
      if (mClickManager.isFastDoubleClick()) {
         return;
      }

      boolean unavialable = mcTemplete != null && mcTemplete.data != null && mcTemplete.data.paidL4PH;
      if (unavialable) {
         SystemMsgService.showMessage("敬请期待\n7月初正式上线！");
         return;
      }
      if (mcTemplete != null && mcTemplete.data != null && !TextUtils.isEmpty(mcTemplete.data.plan)) {
         String url = "lesson-purchase.html?baby_id=%s&type=%s&lid=%s&plan=%s&canconsultation=%s";
         BuyUtil.goPurchaseRoadMap(NewRoadMapActivity.this, "", mType, mcTemplete.data.plan, "L4PH", false, url, isOnlyBundle());
      }
   }

   protected boolean isOnlyBundle() {
      return mcTemplete.data.isBundleBuyIcon();
   }

   @OnClick(R.id.buy_one_v_one)
   void onBuyOneVOne() {
      if (mClickManager.isFastDoubleClick()) {
         return;
      }

      // Uses "Roadmap" as the level argument when the template has none.
      BuyUtil.goByOneVOneCourse(NewRoadMapActivity.this, TextUtils.isEmpty(mcTemplete.data.lv) ? "Roadmap" : mcTemplete.data.lv, "1v1Roadmap View");
   }

   @OnClick(R.id.btn_change_lv)
   void onClickLvBtn() {
      if (mClickManager.isFastDoubleClick()) {
         return;
      }
      goSwitchLvPage("Change");
   }

   /**
    * Stops audio and shows the level choice fragment over the root view, passing the source of the
    * tap.
    */
   private void goSwitchLvPage(String pos) {
      stopMedia();
      mLevelChoiceFragment = (LevelChoiceFragment) LevelChoiceFragment.instantiate(this, LevelChoiceFragment.FRAGMENT_TAG);
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      ft.setCustomAnimations(R.anim.right_slide_in, R.anim.right_slide_out, R.anim.right_slide_in, R.anim.right_slide_out);
      Bundle args = new Bundle();
      args.putString("type", mType);
      args.putString("server_lv", mServerLV);
      args.putString("SOURCE", pos);
      // An added fragment gets its existing Bundle refilled in place; a fragment not yet added
      // gets a new one.
      if (mLevelChoiceFragment.isAdded()) {
         Bundle oldArgs = mLevelChoiceFragment.getArguments();
         if (oldArgs != null) {
            oldArgs.clear();
            oldArgs.putAll(args);
         }
      } else {
         mLevelChoiceFragment.setArguments(args);
      }
      if (!mLevelChoiceFragment.isAdded())
         ft.add(R.id.new_roadmap_root, mLevelChoiceFragment, LevelChoiceFragment.FRAGMENT_TAG);
      if (!mLevelChoiceFragment.isAdded())
         ft.addToBackStack(LevelChoiceFragment.FRAGMENT_TAG);
      else
         ft.show(mLevelChoiceFragment);
      // commitAllowingStateLoss does not throw after the activity has saved its state; such a
      // transaction may be lost on restore.
      ft.commitAllowingStateLoss();
   }


   private LevelChoiceFragment mLevelChoiceFragment;


   @OnClick(R.id.left_find_current)
   void findLeftCurrent() {
      if (mRecyclerView != null) {
         scrollToCurrent(true);
      }
      reportFindCurrentAmp();
   }

   /**
    * Scrolls so the current lesson is centred, never past the road's start. Example: screen 2000,
    * current item from 454 to 1014 (width 560): 454 - (1000 - 280) = -266, clamped to 0, so the
    * move is 0 minus the present scroll.
    */
   private void scrollToCurrent(boolean hasAnim) {
      int firstItemPos = mLayoutManager.findFirstVisibleItemPosition(); // 第一个可见View的position
      View firstItemView = mLayoutManager.findViewByPosition(firstItemPos);
      // No view is found when nothing is laid out yet, so the scroll is skipped.
      if (firstItemView == null) {
         return;
      }
      int currentPos = getCurrentPos();
      int firstviewScrollX = getScrollX(firstItemPos, firstItemView.getLeft());
      int currentScrollX = getScrollX(currentPos, 0);
      // Despite its name this is the width of the current item, the gap between its start and the
      // next start.
      int currentLeft = scrollXList.get(currentPos + 1) - scrollXList.get(currentPos);

      int center_current_distance = currentScrollX - (mRealScreenWidth / 2 - currentLeft / 2);
      int needScrollDistance = (center_current_distance < 0) ? 0 : center_current_distance;
      int moveDistance = needScrollDistance - firstviewScrollX;
      if (hasAnim) {
         mRecyclerView.smoothScrollBy(moveDistance, 0);
      } else {
         mRecyclerView.scrollBy(moveDistance, 0);
      }
   }


   @OnClick(R.id.right_find_current)
   void findRightCurrent() {
      if (mRecyclerView != null) {
         scrollToCurrent(true);
      }
      reportFindCurrentAmp();
   }

   private void reportFindCurrentAmp() {
      HashMap<String, Object> properties = new HashMap<>();
      if (mcTemplete != null && mcTemplete.data != null && !TextUtils.isEmpty(mcTemplete.data.lv)) {
         properties.put("ID", mcTemplete.data.lv);
      }
      AmplitudeTracker.getInstance().logEventWithProperties("Restoration Click", properties);
   }


   /**
    * Returns and stores the adapter position of the first item that is current or stopped, else
    * the last item, plus the header count; an empty or null list gives the header count alone.
    */
   private int getCurrentPos() {
      if (mData == null) {
         mCurrentPos = mRoadMapAdapter.getHeaderLayoutCount();
         return mCurrentPos;
      }
      for (int i = 0; i < mData.size(); i++) {
         MultipleItem<McTemplete.RoadmapBean> item = mData.get(i);
         if (item.getContent().isCurrent()) {
            mCurrentPos = (i + mRoadMapAdapter.getHeaderLayoutCount());
            return mCurrentPos;
         } else if (item.getContent().isStop()) {
            mCurrentPos = (i + mRoadMapAdapter.getHeaderLayoutCount());
            return mCurrentPos;
         }

         if (i == mData.size() - 1) {
            mCurrentPos = (i + mRoadMapAdapter.getHeaderLayoutCount());
            return mCurrentPos;
         }
      }
      mCurrentPos = (mRoadMapAdapter.getHeaderLayoutCount());
      return mCurrentPos;
   }

   /**
    * Template of the previous showUi; null marks the first display, and the counters compare
    * against it to decide on the pulse.
    */
   public McTemplete mLastMcTemplate;

   @Override
   public void onRequestError() {
   }

   /**
    * Stores the template; when the opening animation is still playing, its end handler shows the
    * UI instead.
    */
   @Override
   public void onRequestSuccess(McTemplete mcTemplete) {
      this.mcTemplete = mcTemplete;
      if (!mNeedShowAnim || !mPlayingAnim) {
         showUi(mcTemplete);
      }
   }

   /**
    * Renders a template: reports, counters and buttons, then mData, the adapter, header and
    * footer, and scroll offsets, then the first scroll and the end of the loading animation.
    */
   private void showUi(McTemplete mcTemplete) {
      reportIdentifyAmplitude();
      // The identity property is set even when there is nothing to show.
      if (mcTemplete == null || mcTemplete.data == null) {
         return;
      }
      reportRoadmapView();
      converData(mcTemplete);

      // Each counter pulses only when the previous template had a value and the new value differs
      // from it.
      if (mcTemplete.hasWord()) {
         mWordText.setText(mcTemplete.data.meta.metric.words);
         mWordIcon.setImageResource(R.drawable.sicon_status_word);
         if (mLastMcTemplate != null
             && mLastMcTemplate.hasWord()
             && !mcTemplete.data.meta.metric.words.equals(mLastMcTemplate.data.meta.metric.words)) {
            // 数据有改变，播放动画
            readyShowAnim(mWordContainer);
         }
      }

      if (mcTemplete.hasSpeak()) {
         mSpeakText.setText(mcTemplete.data.meta.metric.sentences);
         mSpeakIcon.setImageResource(R.drawable.sicon_status_sentence);
         if (mLastMcTemplate != null
             && mLastMcTemplate.hasSpeak()
             && !mcTemplete.data.meta.metric.sentences.equals(mLastMcTemplate.data.meta.metric.sentences)) {
            readyShowAnim(mSpeakContainer);
         }
      }

      if (mcTemplete.hasPhonics()) {
         mPhonicsTxt.setText(mcTemplete.data.meta.metric.phonics);
         mPhonicsIcon.setImageResource(R.drawable.sicon_status_phonics);
         if (mLastMcTemplate != null
             && mLastMcTemplate.hasPhonics()
             && !mcTemplete.data.meta.metric.phonics.equals(mLastMcTemplate.data.meta.metric.phonics)) {
            readyShowAnim(mPhonicsContainer);
         }
      }

      // Counts are shown as "cur" and "/total课" in separate views.
      if (mcTemplete.hasCurCourseNum()) {
         mCurrentCourse.setText("" + mcTemplete.data.meta.status.cur);
      }

      if (mcTemplete.hasTotalCourseNum()) {
         mTotalCourse.setText("/" + mcTemplete.data.meta.status.total + "课");
      }
      // update progressBar
      if (mcTemplete.hasCurCourseNum() && mcTemplete.hasTotalCourseNum()) {
         // calculate progress
         float progress = mcTemplete.getCurCourseNum() / mcTemplete.getCurTotalNum();
         mProgressBar.setSmoothPercent(progress, 500);
      }
      // The parent course thumbnail appears only when the template has a target, and hides
      // otherwise.
      McTemplete.Target parentCourse = mcTemplete.getParentCourseTarget();
      if (parentCourse != null) {
         Glide.with(this).load(parentCourse.thumbnail).into(mImgParentCourse);
         mImgParentCourse.setVisibility(View.VISIBLE);
         mImgParentCourse.setOnClickListener(this);
      } else {
         mImgParentCourse.setVisibility(View.GONE);
      }

      // The buy button is shown only when the template supplies an image for it.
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

      mBuyOneVOne.setVisibility(mcTemplete.data.isBuy1V1() ? View.VISIBLE : View.GONE);
      // Order matters: the adapter needs mData, the signs need the adapter, and initScrollWidth
      // needs the signs.
      initData(mcTemplete);
      initAdapter();
      addHeaderView();
      addFooterView();
      initScrollWidth();
      // With a header and a footer, n items give n + 3 offsets and an adapter count of n + 2,
      // which indexes the last offset, the total width.
      mRoadmapTotalWidth = scrollXList.get(mRoadMapAdapter.getItemCount());
      // Gives the background the road's full content width, e.g. 1594 for the three-item layout
      // worked in initScrollWidth.
      int scrollX = getScrollX(mRoadMapAdapter.getItemCount(), 0);
      mRoadMapBgBelow.setCalculateX(scrollX);
      // On first display the scroll is posted so it runs after the list has laid out its children.
      if (mRecyclerView != null && this.mLastMcTemplate == null) { // 第一次进入滚动到当前位置
         mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
               scrollToCurrent(false);

            }
         });
      } else if (!TextUtils.isEmpty(mLastServerLv) && !mLastServerLv.equals(mcTemplete.data.lv)) {
         // 说明切换lv返回了，因此需要滚动到当前位置。
         if (mRecyclerView != null) {
            scrollToCurrent(false);
         }
      }
      // When every lesson is completed or one-on-one, the list is scrolled towards its end after
      // layout.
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
      // Saved before the visibility checks below, which read it.
      mLastMcTemplate = mcTemplete;
      // The bear shows when the road map can be bought and the current lesson, or lesson 0 when
      // none is current, is payable.
      if (mLastMcTemplate.data.isBuyRoadMap()) {
         int pos = findCurrent(mcTemplete);
         McTemplete.RoadmapBean bean = mcTemplete.getRoadMapData().get(pos);
         mCiteBearIv.setVisibility(bean.enablePay() ? View.VISIBLE : View.GONE);
      } else {
         mCiteBearIv.setVisibility(View.GONE);
      }
      // Review shows for MC only, when the level is not a BX level and practice is on.
      if (mType.equals("MC") && !LvTypeUtil.isBXMC(mLastMcTemplate.data.lv) && mLastMcTemplate.data.practice) {
         imgReview.setVisibility(View.VISIBLE);
      } else {
         imgReview.setVisibility(View.GONE);
      }
      // The listen entry shows only on the two age-track MC levels.
      if (LvTypeUtil.isB1MC(mLastMcTemplate.data.lv) || LvTypeUtil.isB2MC(mLastMcTemplate.data.lv)) {
         mListenTv.setVisibility(View.VISIBLE);
      } else {
         mListenTv.setVisibility(View.GONE);
      }
      mLevel.setEnabled(true);
      // mNeedShowAnim is cleared first, so the closing half plays only once even if showUi runs
      // again.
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


   /**
    * Not logged while a fragment sits on the back stack over the map.
    */
   private void reportRoadmapView() {
      if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
         return;
      }
      McTemplete.DataBean data = mcTemplete.data;
      Map<String, Object> properties = new HashMap<>();
      properties.put("Type", data.lv);
      properties.put("ShowTreasure", EventUtils.booleanToString(data.dynamicButton != null));
      AmplitudeTracker.getInstance().logEventWithProperties("Roadmap View", properties);
   }


   /**
    * The image skips the memory cache and is rescaled by the transformation before being set on
    * the view.
    */
   private void showUnfixedSizeImage(final ImageView imageView, String url) {
      Glide.with(this).load(url)
          .skipMemoryCache(true).transform(new ScaleBitmapTransformation(NewRoadMapActivity.this)).into(new SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
         @Override
         public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable drawable, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> transition) {
            imageView.setImageDrawable(drawable);
         }
      });
   }

   /**
    * Cumulative start x of each item, used to scroll the background along with the road.
    */
   private void initScrollWidth() {
      // Builds scrollXList: entry k is the start x of adapter item k, and the last entry is the
      // road's total width.
      if (mData == null) {
         return;
      }
      scrollXList.clear();
      int screenWidth = DeviceUtil.getMaxScreenSide();

      // Offset 0 is the header's start, or the first item's start when there is no header.
      scrollXList.add(0);
      int startX = 0;
      if (mHeaderView != null) {
         startX += getResources().getDimensionPixelSize(R.dimen.roadmap_road_sign_size);
         scrollXList.add(startX);
      }
      // Item widths are fractions of the screen, e.g. on a 2000 px screen a normal item is 480 and
      // the current one 560.
      int addW = 0;
      for (int i = 0; i < mData.size(); i++) {
         MultipleItem<McTemplete.RoadmapBean> itemBean = mData.get(i);
         if (itemBean.getItemType() == MultipleItem.CURRENT) {
            addW = (int) (screenWidth * 0.28f);
            // The first item is 42 dp narrower, e.g. 480 - 126 = 354 at three pixels per dp.
            if (i == 0) {
               addW = addW - DensityUtils.dp2px(42);
            }
         } else if (itemBean.getItemType() == MultipleItem.NORMAL) {
            addW = (int) (screenWidth * 0.24f);
            if (i == 0) {
               addW = addW - DensityUtils.dp2px(42);
            }
         } else if (itemBean.getItemType() == MultipleItem.DIVIDER) {
            addW = (int) (screenWidth * 0.28f);
         } else if (itemBean.getItemType() == 6) {
            addW = (int) (screenWidth * 0.1f);
         }
         startX += addW;
         scrollXList.add(startX);
      }

      // Example with a 100 px sign, items NORMAL, CURRENT, NORMAL: 0, 100, 454, 1014, 1494, 1594.
      if (mFooterView != null) {
         startX += getResources().getDimensionPixelSize(R.dimen.roadmap_road_sign_size);
         scrollXList.add(startX);
      }
   }

   protected void updateLevelContainer(int visible) {
      mLevelContainer.setVisibility(visible);
   }

   /**
    * Sets "Money Sign" to "A" for plan A and "B" otherwise, including when there is no template.
    */
   private void reportIdentifyAmplitude() {
      AmplitudeTracker.getInstance().setUserProperty("Money Sign", mcTemplete != null && mcTemplete.isPlanA() ? "A" : "B");
   }

   /**
    * Shows the course image when the template has a target but never hides it; the entrance test
    * button needs all three conditions.
    */
   protected void converData(McTemplete mcTemplete) {

      McTemplete.Target guaMeiCourse = mcTemplete.getGuaMeiCourseTarget();
      if (guaMeiCourse != null) {
         mImgGuaCourse.setVisibility(View.VISIBLE);
         Glide.with(this).load(guaMeiCourse.thumbnail).into(mImgGuaCourse);
         mImgGuaCourse.setOnClickListener(this);
      }
      mBtnEntranceTest.setVisibility(!MyApplication.hideEntranceTest && !(AbTestManager.isEntranceGroupB()) && mcTemplete.hasEntranceTestBtn() ? View.VISIBLE : View.GONE);
   }

   /**
    * Moves the scenery by dx scaled from road width to scenery width: dx 100 with road 4000 and
    * scenery 8000 moves it 200.
    */
   private void scrollFrontScene(float dx) {
      // 前景同步滚动
      int needScrollForBg = (int) (dx / mRoadmapTotalWidth * mRoadMapBgAdapter.mTotalWidth);
      mRoadMapBgRv.scrollBy(needScrollForBg, 0);
   }


   /**
    * "L1PH1v1" for a level 1 phonics road, otherwise empty.
    */
   private Object getTypeString() {
      if (isLv1() && isPH()) {
         return "L1PH1v1";
      }
      return "";
   }

   /**
    * True only when every bean is completed or one-on-one; no template, no data or an empty list
    * gives false.
    */
   public boolean isAllComplete(McTemplete mcTemplete) {
      if (mcTemplete == null || !mcTemplete.hasRoadMapData()) {
         return false;
      }
      List<McTemplete.RoadmapBean> roadMapData = mcTemplete.getRoadMapData();
      if (CollectionUtils.isEmpty(roadMapData)) {
         return false;
      }
      for (int i = 0; i < roadMapData.size(); i++) {
         McTemplete.RoadmapBean roadMapBean = roadMapData.get(i);
         if (roadMapBean.isCompleted() || roadMapBean.isOneVOne()) {
            continue;
         } else {
            return false;
         }
      }
      return true;
   }


   /**
    * Index of the first current bean in the template's list, or 0 when there is none or the list
    * is empty.
    */
   public int findCurrent(McTemplete mcTemplete) {
      List<McTemplete.RoadmapBean> roadMapData = mcTemplete.getRoadMapData();
      if (CollectionUtils.isEmpty(roadMapData)) {
         return 0;
      }
      for (int i = 0; i < roadMapData.size(); i++) {
         McTemplete.RoadmapBean roadMapBean = roadMapData.get(i);
         if (roadMapBean.isCurrent()) {
            return i;
         }
      }
      return 0;
   }


   private boolean isMc() {
      return "MC".equals(mType);
   }

   private boolean isPH() {
      return "PH".equals(mType);
   }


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

   /**
    * Null when there is no template or data.
    */
   @Override
   public McTemplete.DataBean.Branch getBranch() {
      if (mcTemplete == null || mcTemplete.data == null) {
         return null;
      }
      return mcTemplete.data.branch;
   }

   /**
    * Routes to the branch target only when the template has a branch with a non-empty target.
    */
   @Override
   public void onClassIconClick() {
      if (mcTemplete == null || !mcTemplete.hasBranch()) {
         return;
      }
      McTemplete.DataBean.Branch branch = mcTemplete.data.branch;
      if (branch != null && !TextUtils.isEmpty(branch.tgt)) {
         UrlRouter.route(this, branch.tgt);
      }
   }


   /**
    * True only when mLV equals "Lv1".
    */
   public boolean isLv1() {
      return "Lv1".equals(mLV);
   }

   /**
    * True only when the first current lesson is at index 1; no template or no current lesson gives
    * false.
    */
   public boolean isBegin() {
      if (mcTemplete == null) {
         return false;
      }
      List<McTemplete.RoadmapBean> roadMapData = mcTemplete.getRoadMapData();
      for (int i = 0; i < roadMapData.size(); i++) {
         McTemplete.RoadmapBean roadMapBean = roadMapData.get(i);
         if (roadMapBean.isCurrent()) {
            return i == 1;
         }
      }
      return false;
   }

   /**
    * The progress bar and status container are hidden whatever the argument; only the loading
    * container follows it.
    */
   private void showOrHideStatusContainer(boolean show) {
      final int visiable = show ? View.VISIBLE : View.GONE;
      if (mProgressBar != null) {
         mProgressBar.setVisibility(View.GONE);
      }
      if (mStatusContainer != null) {
         mStatusContainer.setVisibility(View.GONE);
      }
      if (mLoadingProgressContainer != null) {
         mLoadingProgressContainer.setVisibility(visiable);
      }
   }

   /**
    * True only when all three metrics parse as 0; a missing value or a non-number gives false
    * through the catch.
    */
   public boolean isAllZero() {
      try {
         int words = Integer.parseInt(mcTemplete.data.meta.metric.words);
         int sentences = Integer.parseInt(mcTemplete.data.meta.metric.sentences);
         int phonice = Integer.parseInt(mcTemplete.data.meta.metric.phonics);

         if (words == 0 && sentences == 0 && phonice == 0) {
            return true;
         }
      } catch (Exception e) {
         return false;
      }
      return false;
   }


   /**
    * While the lesson detail fragment is visible the pulse is deferred by tagging the container
    * true; otherwise it plays now and the tag is set false.
    */
   private void readyShowAnim(View container) {
      if (isFragmentShow()) {
         container.setTag(true); // 播放动画状态
      } else {
         showAnim(container);
         container.setTag(false); // 动画是否已经在播放
      }
   }

   /**
    * Plays the deferred pulses for the three counters.
    */
   public void checkAllShowAnim() {
      checkShowAnim(mWordContainer);
      checkShowAnim(mSpeakContainer);
      checkShowAnim(mPhonicsContainer);
   }

   private void checkShowAnim(final View container) {
      Object objectTag = container.getTag();
      // Only containers tagged true pulse, 500 ms later; the tag is reset so each deferral plays
      // once.
      if (objectTag != null && (boolean) objectTag) {
         container.postDelayed(new Runnable() {
            @Override
            public void run() {
               showAnim(container);
            }
         }, 500L);
         container.setTag(false); // 动画结束
      }
   }

   private ScaleAnimation scaleAnimation;

   /**
    * One scale animation, 1.0 to 1.5 about the centre over 500 ms, is created lazily and shared by
    * all three containers.
    */
   private void showAnim(View container) {
      if (scaleAnimation == null) {
         scaleAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
         scaleAnimation.setDuration(500);
         scaleAnimation.setRepeatCount(0);
         scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
      }
      container.startAnimation(scaleAnimation);
   }


   /**
    * Position indexes mData; positions past its end are ignored.
    */
   @Override
   public void doOnItemClick(int position) {
      if (mData == null || position >= mData.size()) {
         return;
      }
      MultipleItem<McTemplete.RoadmapBean> multipleItem = mData.get(position);
      McTemplete.RoadmapBean roadMapBean = multipleItem.getContent();
      // Completed and current lessons open the purchase page when payable and the detail page
      // otherwise.
      if (roadMapBean.isCompleted()) {
         if (roadMapBean.enablePay()) {
            String url = "lesson-purchase.html?baby_id=%s&type=%s&lid=%s&plan=%s&canconsultation=%s";
            BuyUtil.goPurchaseRoadMap(NewRoadMapActivity.this, roadMapBean._id, mType, mcTemplete.data.plan, mcTemplete.data.lv, isLv1(), url, isOnlyBundle());
         } else {
            goToMcPhonicsPage(roadMapBean, position);
         }
      } else if (roadMapBean.isCurrent()) {
         if (roadMapBean.enablePay()) {
            String url = "lesson-purchase.html?baby_id=%s&type=%s&lid=%s&plan=%s&canconsultation=%s";
            BuyUtil.goPurchaseRoadMap(NewRoadMapActivity.this, roadMapBean._id, mType, mcTemplete.data.plan, mcTemplete.data.lv, isLv1(), url, isOnlyBundle());
         } else {
            goToMcPhonicsPage(roadMapBean, position);
         }
      } else if (roadMapBean.isLocked()) {
         playAudio(R.raw.lessondisavailable2);
         SystemMsgService.showMessage(getString(R.string.lock_click_toast));
      }
   }

   @Override
   public boolean isPHInCallBack() {
      return isPH();
   }

   /**
    * Opens the detail fragment with the template and bean; "flag" is true only for a level 1
    * phonics road at a position above 1.
    */
   private void goToMcPhonicsPage(McTemplete.RoadmapBean roadMapBean, int position) {
      Fragment f = MCPhonicsDetailFragment.instantiate(this, MCPhonicsDetailFragment.FRAGMENT_TAG);
      Bundle args = new Bundle();
      args.putSerializable("mcteplete", mcTemplete);
      args.putString("id", roadMapBean._id);
      args.putSerializable("modle_bean", roadMapBean);
      args.putString("type", mType);
      args.putBoolean("flag", isLv1() && isPH() && position > 1);
      if (f.isAdded()) {
         Bundle oldArgs = f.getArguments();
         if (oldArgs != null) {
            oldArgs.clear();
            oldArgs.putAll(args);
         }
      } else {
         f.setArguments(args);
      }
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      if (!f.isAdded()) {
         ft.add(R.id.new_roadmap_root, f, MCPhonicsDetailFragment.FRAGMENT_TAG);
      }
      if (!f.isAdded()) {
         ft.addToBackStack(MCPhonicsDetailFragment.FRAGMENT_TAG);
      } else {
         ft.show(f);
      }
      ft.commitAllowingStateLoss();
   }

   /**
    * True only when the detail fragment is found by tag and is visible.
    */
   private boolean isFragmentShow() {
      Fragment f = getSupportFragmentManager().findFragmentByTag(MCPhonicsDetailFragment.FRAGMENT_TAG);
      return f != null && f.isVisible();
   }

   /**
    * Returns -1 when the system has no such dimension.
    */
   private int getStatusBarHeight() {
      int result = -1;
      try {
         int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
         if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
         }
      } catch (Resources.NotFoundException e) {
         e.printStackTrace();
      }
      return result;
   }

   /**
    * Stops adapter animations and releases the receiver, the media player and the level choice
    * sound.
    */
   @Override
   protected void onDestroy() {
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

   /**
    * Back presses within 600 ms of creation do nothing; later ones post event 4150 and then go
    * back.
    */
   @Override
   public void onBackPressed() {
      final long LIMIT_TIME = 600;
      long time = System.currentTimeMillis();
      long dur = time - mCreateTime;
      if (dur > LIMIT_TIME) {
         EventBus.getInstance()
             .post(new LoginEvent(4150));
         super.onBackPressed();
      }
   }

   private CompletePurchasedReceiver mCompletedPurchasedReceiver;

   /**
    * Listens for the completed-purchase broadcast; onDestroy unregisters it.
    */
   private void registerPurchasedReceiver() {
      mCompletedPurchasedReceiver = new CompletePurchasedReceiver(this);
      IntentFilter filter = new IntentFilter();
      filter.addAction(CompletePurchasedReceiver.ACTION_COMPLETE_PURCHASED);
      registerReceiver(mCompletedPurchasedReceiver, filter);
   }

   @Override
   public void onReceivedSuccessPayResult(SkuBridge skuBridge, String payType) {}

   /**
    * After an order is created, shows the invitation dialog whose button opens the intro page, and
    * logs the tip.
    */
   @Override
   public void onReceivedSuccessCreateOrder(String packageId) {
      final ConfigurableStandPopDialog dialog = new ConfigurableStandPopDialog(this, R.layout.layout_pop_stand_small);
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

      Map<String, Object> properties = new HashMap<>();
      properties.put("Type", "VIPClass");
      properties.put("Itemid", packageId);
      AmplitudeTracker.getInstance().logEventWithProperties("Tips Dialog", properties);
   }

   /**
    * Opens the intro page in the landscape web view with the share button hidden.
    */
   private void goVipIntro() {
      Intent intent = new Intent(this, InterwebLandscapeActivity.class);
      intent.putExtra("key_url", ShareUrls.BASE_URL + "vip-intro.html");
      intent.putExtra("KEY_LANDSCAPE", true);
      intent.putExtra("KEY_SHOW_SUSPENSION_", true);
      intent.putExtra("HIDE SUSPENSION SHARE", true);
      startActivity(intent);
      AmplitudeTracker.getInstance().logEvent("VIPClass Join Page");
   }

   @OnClick(R.id.review_tv)
   void goReview() {
      if (mClickManager.isFastDoubleClick()) {
         return;
      }
      // Needs a template with a level; the review fragment gets the level and type.
      if (mcTemplete == null || mcTemplete.data == null || TextUtils.isEmpty(mcTemplete.data.lv)) {
         return;
      }
      Fragment f = ReviewFragment.instantiate(this, ReviewFragment.FRAGMENT_TAG);
      Bundle args = new Bundle();
      args.putString("lv", mcTemplete.data.lv);
      args.putString("typ", mType);
      if (f.isAdded()) {
         Bundle oldArgs = f.getArguments();
         if (oldArgs != null) {
            oldArgs.clear();
            oldArgs.putAll(args);
         }
      } else {
         f.setArguments(args);
      }
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      if (!f.isAdded()) {
         ft.add(R.id.new_roadmap_root, f, ReviewFragment.FRAGMENT_TAG);
      }
      if (!f.isAdded()) {
         ft.addToBackStack(ReviewFragment.FRAGMENT_TAG);
      } else {
         ft.show(f);
      }
      ft.commitAllowingStateLoss();
      Map<String, Object> properties = new HashMap<>();
      properties.put("ID", mcTemplete.data.lv);
      AmplitudeTracker.getInstance().logEventWithProperties("Review View", properties);
   }

   /**
    * Clicks on the floating container are taken and ignored.
    */
   @Override
   public void onClick(View v) {
      switch (v.getId()) {
         case R.id.img_gua_course:
            gotoGuaMeiCourse();
            break;
         case R.id.img_parent_course:
            gotoParentCourse();
            break;

         case R.id.floating_view_container:
            break;
      }
   }

   /**
    * The click is reported first; the route runs only when WeChat is installed and the target is
    * non-empty, otherwise a failure toast shows.
    */
   private void gotoParentCourse() {
      if (mcTemplete != null) {
         McTemplete.Target parentCourseTarget = mcTemplete.getParentCourseTarget();
         if (parentCourseTarget != null) {
            getPresenter().reportParentClassClick(parentCourseTarget.target);
            if (AppInstallChecker.getInstance().isWeChatInstalled()) {
               if (!StringUtils.isEmpty(parentCourseTarget.target)) {
                  UrlRouter.route(NewRoadMapActivity.this, parentCourseTarget.target);
               }
            } else {
               SystemMsgService.showMessage(getString(R.string.fail_to_wechat));
            }
         }
      }
   }

   /**
    * Routes with isanimated=1 appended, then closes this screen.
    */
   private void gotoGuaMeiCourse() {
      if (mcTemplete != null) {
         McTemplete.Target guaMeiCourseTarget = mcTemplete.getGuaMeiCourseTarget();
         if (guaMeiCourseTarget != null && !StringUtils.isEmpty(guaMeiCourseTarget.target)) {
            getPresenter().reportExperienceClick(mServerLV);
            UrlRouter.route(NewRoadMapActivity.this, UrlUtils.appendParam(guaMeiCourseTarget.target, "isanimated", "1"));
            finish();
         }
      }
   }

   /**
    * Only current and normal lesson items respond; other types are ignored.
    */
   @Override
   public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
      JlglLog.logInfo(TAG, "[onItemChildClick],position:%s", position);
      if (mClickManager.isFastDoubleClick()) {
         return;
      }

      try {
         stopMedia();
         // A bad cast or index is caught by the catch below and logged.
         MultipleItem<McTemplete.RoadmapBean> multipleItem = (MultipleItem<McTemplete.RoadmapBean>) adapter.getData().get(position);
         switch (multipleItem.getItemType()) {
            // current and other lessons
            case MultipleItem.CURRENT:
            case MultipleItem.NORMAL:
               hideGuide();
               doOnItemClick(position);
               break;
         }

      } catch (Exception e) {
         JlglLog.logError(TAG, e.toString());
      }
   }

   /**
    * Acts only on a completed gift; the Lottie view plays the opening once, then the gift dialog
    * appears.
    */
   private void doGiftClick(View view, MultipleItem<McTemplete.RoadmapBean> multipleItem) {
      final McTemplete.RoadmapBean bean = multipleItem.getContent();
      if (!bean.isGiftComplete()) {
         return;
      }
      reportGiftGet(bean.gift);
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
               showGiftDialog(bean.gift);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
         });
         lottieView.playAnimation();
      }
   }


   /**
    * Keeps the guide view for hideGuide, plays the guide sound and reports it.
    */
   @Override
   public void OnGuideShow(View guide) {
      mGuide = guide;
      playAudio(R.raw.click_course_guide);
      getPresenter().reportGuaMask(mServerLV);

   }

   /**
    * Opens the first road item as a normal tap would, then dismisses the guide with changeToGift
    * true.
    */
   @Override
   public void onGuaClick() {
      doOnItemClick(0);
      dismissGuideView(true);
   }

   private void hideGuide() {
      if (mGuide != null) {
         mGuide.setVisibility(View.GONE);
      }
   }

   private SimpleMediaPlayer mMediaPlayer;

   /**
    * One player is created on first use and reused; stopMedia and onDestroy work on it.
    */
   protected void playAudio(int resId) {
      if (mMediaPlayer == null) {
         mMediaPlayer = new SimpleMediaPlayer();
      }

      mMediaPlayer.startRawFile(resId);
   }

   private void reportGiftGet(McTemplete.Gift gift) {
      Map<String, Object> properties = new HashMap<>();
      properties.put("ID", gift.lesson);
      AmplitudeTracker.getInstance().logEventWithProperties("Roadmap Gift Get", properties);
   }

   private ThirdDaysGiftDialog mGiftDialog;

   /**
    * The dialog is built on first call with the gift passed then, and reused on later calls.
    */
   private void showGiftDialog(McTemplete.Gift bean) {
      if (mGiftDialog == null) {
         mGiftDialog = new ThirdDaysGiftDialog(this, bean, UserManager.getInstance().getCurrentBabyId(), new kotlin.jvm.functions.Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean aBoolean) {
               if (aBoolean) {
                  // 点击了付费，购买按钮动画
                  animPurchaseButton();
               }
               return null;
            }
         });
      }
      mGiftDialog.show();
   }

   private void animPurchaseButton() {
      // Only a visible buy button pulses; its end triggers a data refresh, so with the button
      // hidden no refresh follows.
      if (mBuyAll.getVisibility() == View.VISIBLE) {
         Animation animation = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
         animation.setDuration(300);
         animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
               requestData(); // 动画完成后刷新数据
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
         });
         animation.setFillBefore(true);
         mBuyAll.startAnimation(animation);
      }
   }

   @BindView(R.id.listen_tv)
   public View mListenTv;

   /**
    * Routes to the audio channel with "&from=roadmap" appended, only when a channel is set.
    */
   @OnClick(R.id.listen_tv)
   public void gotoAudioPlay() {
      if (mClickManager.isFastDoubleClick()) {
         return;
      }

      String target = mcTemplete.data.audiochannel;
      if (!TextUtils.isEmpty(target)) {
         UrlRouter.route(this, target + "&from=roadmap");
         reportListen();
      }
   }

   private void reportListen() {
      Map<String, Object> properties = new HashMap<>();
      properties.put("Type", "B1MC");
      AmplitudeTracker.getInstance().logEventWithProperties("Listen Roadmap Click", properties);
   }

   private void reportLevelSwitch(boolean next) {
      Map<String, Object> properties = new HashMap<>();
      properties.put("CurrentLevel", mServerLV);
      String eventName = next ? "Next Level Click" : "Previous Level Click";
      AmplitudeTracker.getInstance().logEventWithProperties(eventName, properties);
   }

   /**
    * Age-track levels start their own activity, then any new-style level reopens this one sliding
    * in the chosen direction; this screen closes in every case once the level parses.
    */
   @Override
   public void onLevelSwitchSuccess(String newLv, boolean next) {
      LevelItem.LevelInfo info = LevelItem.getLevelInfo(newLv);
      if (info != null) {
         String title = "";
         if (LevelItem.isMc(newLv)) {
            if (LevelItem.isB1MC(newLv)) {
               title = "您已经切换到种子路线0-1岁";
               overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
               Intent intent = new Intent(MyApplication.getContext(), BabyRoadMapActivity.class);
               // The application context is not an activity, so the new-task flag is needed to
               // start an activity from it.
               intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               intent.putExtra("type", info.type);
               intent.putExtra("server_lv", newLv);
               MyApplication.getContext().startActivity(intent);
            } else if (LevelItem.isB2MC(newLv)) {
               title = "您已经切换到萌芽路线1-3岁";
               overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
               Intent intent = new Intent(MyApplication.getContext(), ParentingRoadMapActivity.class);
               intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               intent.putExtra("type", info.type);
               intent.putExtra("server_lv", newLv);
               MyApplication.getContext().startActivity(intent);
            } else {
               title = "您已切换到主线课程 " + newLv;
            }
         } else if (LevelItem.isPH(newLv)) {
            title = "您已切换到自然拼读 " + newLv;
         }
         reportLevelSwitch(next);
         SystemMsgService.showMessage(title);
         // The toast shows before closing; a title left empty is still passed.
         finish();
         if (LevelItem.isNewRoadMap(newLv)) {
            if (next) {
               overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            } else {
               overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
            }
            Intent intent = new Intent(MyApplication.getContext(), NewRoadMapActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("type", info.type);
            intent.putExtra("server_lv", newLv);
            MyApplication.getContext().startActivity(intent);
         }
      }
   }

   /**
    * The presenter drives this activity through the UI interface.
    */
   @Override
   protected NewRoadMapUI getUi() {
      return this;
   }

}
