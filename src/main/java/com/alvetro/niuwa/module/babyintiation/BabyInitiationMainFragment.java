/*
 * Drives the home page: a list whose header holds the baby profile, five free-resource tiles, a
 * class entry, a pet entrance, a course card with up to three level tabs and a course banner, with
 * recommended course categories below. A presenter built in createPresenter feeds it through the
 * BabyInitiationMainUi callbacks. The central callback is showData, which stores the home data
 * that the tab, card and navigation methods then read. After data arrives, a stored step code
 * drives a chain of first-use guides: level pager, tiles, banner and course card. Dismissing one
 * guide advances mMaskIndex and shows the next. Clicks open activities, deep links or fragments
 * and are reported to analytics.
 */
package com.alvetro.niuwa.module.babyintiation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.blog.www.guideview.Guide;
import com.blog.www.guideview.GuideBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpFragment;
import com.alvetro.niuwa.common.util.AnimationHelper;
import com.alvetro.niuwa.common.util.AppUtils;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DateUtils;
import com.alvetro.niuwa.common.util.DensityUtils;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.common.util.GuideMaskManager;
import com.alvetro.niuwa.common.util.PreferenceHelper;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.common.util.config.AppConfig;
import com.alvetro.niuwa.common.util.share.ShareDialogHelper;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.common.widget.InterceptRelativeLayout;
import com.alvetro.niuwa.common.widget.boldfont.BoldTextView;
import com.alvetro.niuwa.logic.abtest.AbTestManager;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.json.BabyIntiationTemplete;
import com.alvetro.niuwa.logic.network.json.CouponSmartTemplate;
import com.alvetro.niuwa.logic.network.json.CourseRecommendTemplate;
import com.alvetro.niuwa.logic.network.json.GlobeTemplate;
import com.alvetro.niuwa.logic.network.json.HomeTemplate;
import com.alvetro.niuwa.logic.review.RateDialogs;
import com.alvetro.niuwa.logic.review.RateManager;
import com.alvetro.niuwa.logic.sound.SoundPlayer;
import com.alvetro.niuwa.module.NewRoadMap.BabyRoadMapActivity;
import com.alvetro.niuwa.module.NewRoadMap.BuyUtil;
import com.alvetro.niuwa.module.NewRoadMap.LevelItem;
import com.alvetro.niuwa.module.NewRoadMap.LevelChoiceFragment;
import com.alvetro.niuwa.module.NewRoadMap.NewRoadMapActivity;
import com.alvetro.niuwa.module.NewRoadMap.OnGuideShowListener;
import com.alvetro.niuwa.module.NewRoadMap.ParentingRoadMapActivity;
import com.alvetro.niuwa.module.SuperRoadMap.SuperRoadMapActivity;
import com.alvetro.niuwa.module.audio.activity.AudioActivity;
import com.alvetro.niuwa.module.course.contents.CourseContentsActivity;
import com.alvetro.niuwa.module.flashcard.activity.FlashCardActivity;
import com.alvetro.niuwa.module.game.SuperGuavatarActivity;
import com.alvetro.niuwa.module.guideview.ImageComponent;
import com.alvetro.niuwa.module.mainentrance.MainActivity;
import com.alvetro.niuwa.module.mcphonics.report.LvTypeUtil;
import com.alvetro.niuwa.module.message.MessageCenterActivity;
import com.alvetro.niuwa.module.qualitycourse.adapter.RecommendCategoryAdapter;
import com.alvetro.niuwa.module.qualitycourse.view.QualityCourseLooperView;
import com.alvetro.niuwa.module.report.AchievementActivity;
import com.alvetro.niuwa.module.story.StoryShelfActivity;
import com.alvetro.niuwa.module.unit.fragment.OnItemClickListener;
import com.alvetro.niuwa.module.unit.fragment.UnitFragment;
import com.alvetro.niuwa.module.video.VideoActivity;
import com.alvetro.niuwa.dialog.CouponSmartDialog;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Acts as its own view for the presenter, since getUi returns this. It is also the click listener
 * for header views, banner items, recommended courses and guide components.
 */
public class BabyInitiationMainFragment
    extends BaseMvpFragment<BabyInitiationMainPresenter, BabyInitiationMainUi>
    implements View.OnClickListener, OnGuideShowListener, BabyInitiationMainUi,
    RecommendCategoryAdapter.OnCatCourseItemListener, OnItemClickListener {

  private static final String TAG = "BabyInitiationMainFragment";

  // 卡片展示类型
  public static final int CARD_TYPE_XX = 0;
  /**
   * Together with CARD_TYPE_XX (0), these values are stored as tab tags and select the card
   * content in showCurCard and onCardBClick. In showTabs they are also compared with the XX tab's
   * position, which works because the values equal the positions 0 to 2.
   */
  public static final int CARD_TYPE_MC = 1;
  public static final int CARD_TYPE_PH = 2;

  public static final int AGE_TYPE_HIGH_OLD = 0;
  public static final int AGE_TYPE_HIGH_NEW = 1;
  public static final int AGE_TYPE_LOW_OLD = 2;
  public static final int AGE_TYPE_LOW_NEW = 3;

  /**
   * Role values for mClassIcon, set by showClassRoom. They decide whether the 1v1 container shows
   * and what its click does.
   */
  public static final String TEACHER = "teacher";
  public static final String STUDENT = "student";
  public static final String BUY = "buy";

  /**
   * Intent extra key that carries isOnlyShowXX to the report screen and the course contents
   * screen.
   */
  public static final String ONLY_SHOW_XX = "only_show_xx";

  private LottieAnimationView mLoading;
  private LinearLayout mCardsContainer;
  private InterceptRelativeLayout mMainContainer;
  private RecommendCategoryAdapter mRecommendAdapter;

  private View mListenView;
  private View mWatchView;
  private View mPlayView;
  private View mReadingView;
  private View mDailySentence;
  private ImageView mAction1v1;
  private RelativeLayout m1v1Container;
  private ImageView mGuavatarIcon;
  private ImageView mTreasureImg;
  /**
   * Holds the current treasure wobble so that a new wobble can cancel it first.
   */
  private ObjectAnimator objectAnimator;

  private TextView mBabyAge;
  private ImageView mBabyAva;

  private RelativeLayout mRecommendContainer;
  private RelativeLayout m5minuteContainer;
  private ImageView mListenBg;
  private ImageView mWatchBg;
  private ImageView mPlayBg;
  private ImageView mReadingBg;
  private ImageView mDailySentenceBg;

  private TextView mListenText;
  private TextView mWatchText;
  private TextView mPlayText;
  private TextView mReadingText;
  private TextView mDailySentenceText;

  private FrameLayout mRecommendLooper;
  private View mCardsB;
  private FrameLayout mCardsBContainer;
  private ImageView mCardBBg;
  private ImageView mIndicator;
  private ImageView mCardBIcon;
  private TextView mCardBLevel;
  private TextView mCardBCur;
  private TextView mCardBTtl;
  private LottieAnimationView mCardBLoading;
  private View mGuavatarEntrance;
  private ImageView mClassRedDot;
  private ImageView mMessageEntrance;
  private String mClassIcon;
  private HomeTemplate.DataBean mHomeData;
  private QualityCourseLooperView mRecommendView;
  private RelativeLayout mTabsContainer;
  /**
   * The same instance backs both onClick and the treasure listener, so both go through one
   * fast-click check.
   */
  private ClickManager mClickManager = new ClickManager();
  private int mScreenWidth;
  private int mScreenHeight;

  private int mTabWidth;
  private int mTabHeight;
  private int mTabMargin;
  /**
   * Type of the selected card tab. It stays -1 until showTabs or showSingleCurCard sets it, and
   * while it is -1, showCurCard and onCardBClick match no branch and do nothing.
   */
  private int mCurTabTag = -1;
  private int mTabCount;
  private Guide mGuide;
  /**
   * True while a guide overlay or the level pager is up. It blocks prepareShowMask, the mask
   * seeding and coupon request in showData, and the showing of a second overlay. It also gates the
   * mask-click reports.
   */
  private boolean isGuideShowing;
  /**
   * Current guide step: 1 is the level pager, 2 the free tiles, 3 the course banner, 4 the course
   * card and 0 none. prepareShowMask sets it and recordGuideIndex advances it.
   */
  private int mMaskIndex = 0;
  private boolean isOnlyShowXX = false;
  /**
   * Maps card type to tab position, written by the add*CardItem methods. showTabs reads it to
   * check where the XX tab sits.
   */
  private Map<Integer, Integer> tabMaps = new HashMap<>();
  /**
   * Maps tab position to tab container. It is a TreeMap so that iteration follows position order,
   * which the restacking in onCardsTabChanged depends on.
   */
  private Map<Integer, ViewGroup> tabParentMaps = new TreeMap<>();
  private SoundPlayer mSoundPoolWrapper;
  /**
   * Maps key 1 to the id of the loaded click sound.
   */
  private SparseIntArray mSourceArray;
  /**
   * Null when the host is not MainActivity; each use checks for null first.
   */
  private MainActivity mActivity;

  @Override
  protected BabyInitiationMainPresenter createPresenter() {
    return new BabyInitiationMainPresenter();
  }

  @Override
  protected BabyInitiationMainUi getUi() {
    return this;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Screen size is read here, before onCreateView, because initView, testShowFiveMinutes and the
    // tab layout all size views from it.
    mScreenWidth = DeviceUtil.getScreenWidth();
    mScreenHeight = DeviceUtil.getScreenHeight();
    getPresenter().onCreate();
    reportGuideAmplitude();
    initSoundPool();
    if (getActivity() instanceof MainActivity) {
      mActivity = (MainActivity) getActivity();
    }
  }

  /**
   * Loads the roadmap click sound once. goSuper, goMc and goPhonics play it under key 1, and
   * onDestroy releases the player.
   */
  private void initSoundPool() {
    mSoundPoolWrapper = new SoundPlayer(getContext());
    mSourceArray = new SparseIntArray();
    mSourceArray.put(1, mSoundPoolWrapper.loadSound(R.raw.roadmap_onclick));
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_baby_initiation_main, null);
    initView(view);
    // Requested after initView so that the tile views showSkin writes to are already bound.
    getPresenter().getSkin();
    return view;
  }

  /**
   * Sets the beginner-guide user property. It is "none" when the baby is not over two; otherwise
   * it is "1" if the guide manager says the guide should show and "0" if not.
   */
  private void reportGuideAmplitude() {
    String guide = "none";
    if (UserManager.getInstance().isAgeOverTwo()) {
      if (GuideMaskManager.getInstance().shouldShowGuide()) {
        guide = "1";
      } else {
        guide = "0";
      }
    }
    AmplitudeTracker.getInstance().setUserProperty("Beginner\u2018s Guide", guide);
  }

  /**
   * Opens the level chooser over the activity content as guide step 1. Setting isGuideShowing
   * keeps prepareShowMask and the mask handling in showData quiet until onLevelSwitchExit clears
   * it. The type comes from the XX level: MC levels give "MC", PH levels give "PH" and any other
   * level gives "SUPER". Without XX data nothing happens and the flag keeps its value.
   */
  private void showLevelPager() {
    JlglLog.logDebug(TAG, "show level pager");
    if (mHomeData != null && mHomeData.xx != null) {
      isGuideShowing = true;
      String lv = mHomeData.xx.lv;
      String type = LevelItem.isMc(lv) ? "MC" : LevelItem.isPH(lv) ? "PH" : "SUPER";
      LevelChoiceFragment levelPagerFragment = LevelChoiceFragment.newInstance(type, lv, "LevelSwitch");
      FragmentTransaction transaction = getFragmentManager().beginTransaction();
      if (levelPagerFragment.isAdded()) {
        transaction.show(levelPagerFragment);
      } else {
        transaction.add(android.R.id.content, levelPagerFragment, "LevelPagerFragment");
        transaction.addToBackStack("LevelPagerFragment");
      }
      // commitAllowingStateLoss lets the commit go through even after the activity has saved its
      // state. The cost is that this change is not kept if that state is later restored.
      transaction.commitAllowingStateLoss();
    }
  }

  /**
   * Jumps the list to its first row, where the header with the tiles and course card sits, after
   * calling the host's toggleMask(true).
   */
  public void scrollToTop(){
    if (mListView != null) {
      if (mActivity != null) {
        mActivity.toggleMask(true);
      }
      mListView.setSelection(0);
    }
  }

  /**
   * Scrolls so the middle of the target lands on the middle of the screen, measuring from the
   * recommend container's Y rather than the target's. With getY 900, target height 400 and screen
   * height 1920, y = 900 + 200 − 960 = 140, so the list moves 140 px down. A negative y scrolls
   * up.
   */
  public void scrollToCenter(View target) {
    if (mListView != null) {
      if (mActivity != null) {
        mActivity.toggleMask(true);
      }
      int y = (int) (mRecommendContainer.getY() + target.getHeight() / 2 - mScreenHeight / 2);
      mListView.smoothScrollBy(y, 0);
    }
  }

  @Override
  public void onDestroy() {
    // Detaches the share helper attached by showCouponSmartDialog, ends the presenter and frees
    // the sound player loaded in onCreate.
    super.onDestroy();
    ShareDialogHelper.detach();
    getPresenter().onDestroy();
    mSoundPoolWrapper.release();
  }

  @Override
  public void onResume() {
    JlglLog.logDebug(TAG, "onResume");
    super.onResume();
    // Restarts what onPause stopped, the pet animation and the banner loop, then lets the
    // presenter refresh and reports the baby birthday property again.
    resumeApng();
    if (mRecommendView != null) {
      mRecommendView.startLoop();
    }
    getPresenter().onResume();
    reportBabyBirthday();
  }

  @Override
  public void onPause() {
    super.onPause();
    stopApng();
    if (mRecommendView != null) {
      mRecommendView.stopLoop();
    }
  }

  /**
   * Runs one step of the stored guide sequence. It returns early while the page is hidden or not
   * resumed, while a guide is already up, or while the host's notify fragment is visible.
   * Otherwise it reads the stored code, stores the code of the following step before showing, and
   * sets mMaskIndex. For example, a stored MSK002 becomes MSK003 with mMaskIndex 2, so the tiles
   * guide shows. Codes other than the four listed, such as MSK000, MSK005 or an empty code, show
   * nothing.
   */
  private void prepareShowMask() {
    JlglLog.logDebug(TAG, "prepareShowMask isHidden[%s], isResumed[%s], isGuideShowing[%s]",
        isHidden(), isResumed(), isGuideShowing);
    if (isHidden() || !isResumed() || isGuideShowing || isLoginPermissionDialgShow()) {
      return;
    }
    String mask = GuideMaskManager.getInstance().getHomeLevelPagerMask();
    // 检查现在是不是轮到显示mask的时候了
    switch (mask) {
      case "MSK001":
        GuideMaskManager.getInstance().setHomeLevelPagerMask("MSK002");
        mMaskIndex = 1;
        showGuideView();
        break;
      case "MSK002":
        GuideMaskManager.getInstance().setHomeLevelPagerMask("MSK003");
        mMaskIndex = 2;
        showGuideView();
        break;
      case "MSK003":
        // Step 3 ends the first-run sequence, so the store is closed with MSK000. MSK004 starts a
        // separate one-step sequence for the course card.
        GuideMaskManager.getInstance().setHomeLevelPagerMask("MSK000");
        mMaskIndex = 3;
        showGuideView();
        break;
      case "MSK004":
        GuideMaskManager.getInstance().setHomeLevelPagerMask("MSK005");
        mMaskIndex = 4;
        showGuideView();
        break;
      default:
        JlglLog.logDebug(TAG, "current guide mask is %s", mask);
        break;
    }
  }

  /**
   * Sets the rate manager up for a daily prompt and returns whether tryShow put a dialog up. When
   * it returns false, showCouponSmartDialog falls back to the share helper.
   */
  private boolean showRateDialog() {
    RateManager.getInstance(getContext()).setDailyPrompt(true).setDebugMode(false).setForceShow(false);
    return RateManager.tryShow(getActivity());
  }

  /**
   * Shows the guide for mMaskIndex. Step 1 hands over to the level pager, steps 2 and 4 scroll to
   * the top first, and step 3 centres the banner. Any other index stops here, which is how the
   * chain ends after recordGuideIndex resets the index to 0.
   */
  private void showGuideView() {
    View target = null;
    switch (mMaskIndex) {
      case 1:
        showLevelPager();
        return;
      case 2:
        target = m5minuteContainer;
        scrollToTop();
        break;
      case 3:
        // 没有课程推荐banner时跳过这个mask
        if (mHomeData == null || mHomeData.courselist == null || !mHomeData.courselist.hasBanner()) {
          // Skipping still advances the sequence: from 3, recordGuideIndex resets the index to 0
          // and stores MSK000, so the chain ends without a banner guide.
          recordGuideIndex();
          return; //跳过recommend
        }
        target = mRecommendContainer;
        scrollToCenter(target);
        break;
      case 4:
        target = mCardBBg;
        scrollToTop();
        break;
      default:
        return;
    }
    final View guideTarget = target;
    // The overlay is built 400 ms later, after the scroll started above has had that long to run.
    mListView.postDelayed(new Runnable() {
      @Override
      public void run() {
        JlglLog.logDebug(TAG, "showGuideView isHidden[%s], isResumed[%s], isGuideShowing[%s]", isHidden(), isResumed(), isGuideShowing);
        GuideBuilder gBuilder = new GuideBuilder();
        JlglLog.logDebug(TAG, "the mask index[%d]", mMaskIndex);
        // With auto-dismiss off, the overlay is closed by the dismiss() calls in the listener
        // below and in the click handlers.
        gBuilder.setTargetView(guideTarget)
            .setAlpha(200)
            .setFullingColorId(R.color.colorPrimary)
            .setOverlayTarget(false)
            .setOutsideTouchable(false)
            .setAutoDismiss(false)
            .setHighTargetGraphStyle(0)
            .setHighTargetCorner(DensityUtils.dp2px(20.0F))
            .setShowEnterAnimation(false)
            .setShowExitAnimation(false)
            .setFullScreen(false)
            .setScreenWidth(mScreenWidth)
            .setScreenHeight(mScreenHeight);
        gBuilder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
          @Override
          public void onShown() {
            if (mActivity != null) {
              mActivity.toggleMask(false);
            }
            reportGuideEnter();
            mIndicator.setVisibility(View.INVISIBLE);
            mMainContainer.setConsumeVerticalMove(true);
            mMainContainer.setTargetRect(mGuide.getTargetRect()); // 设置要引导的view
            isGuideShowing = true;
            PreferenceHelper.putBooleanSync("PREFS_GUAVATAR_MASK", true);
          }

          @Override
          public void onDismiss() {
            recordGuideIndex();
            mIndicator.setVisibility(View.VISIBLE);
            mMainContainer.setConsumeVerticalMove(false);
            isGuideShowing = false;
            showGuideView(); //检查下一个guide
          }

          @Override
          public void onTargetClick() {
            // A tap on the course card does what the card's own tap does. Over the tiles or the
            // banner the guide can't tell which one is under the finger, so the tap closes it.
            if (mMaskIndex == 4) {
              mCardsBContainer.performClick();
            } else {
              mGuide.dismiss();
            }
          }

          @Override
          public void onMaskClick() {
            reportMaskExit();
            mGuide.dismiss();
          }

          @Override
          public void onComponentClick() {
          }
        });

        // Picture components for each step; steps 2 and 4 also pass this fragment as a listener.
        // Step 1 never reaches this point.
        switch (mMaskIndex) {
          case 2:
            gBuilder.addComponent(new ImageComponent(R.drawable.img_minute_guide, 2, BabyInitiationMainFragment.this));
            break;
          case 3:
            gBuilder.addComponent(new ImageComponent(R.drawable.img_banner_guide, 2));
            break;
          case 4:
            gBuilder.addComponent(new ImageComponent(R.drawable.img_card_guide_gua, 2, BabyInitiationMainFragment.this));
            gBuilder.addComponent(new ImageComponent(R.drawable.img_card_guide_text, 4));
            break;
        }
        mGuide = gBuilder.createGuide();
        mGuide.setShouldCheckLocInWindow(true);
        // If another guide came up while this one waited, this one is built but not shown.
        if (!isGuideShowing) {
          mGuide.show(getActivity());
        }
      }
    }, 400);
  }

  /**
   * Moves to the next step while the index is below 3: 0 to 1, 1 to 2, 2 to 3. At 3 or above the
   * sequence ends: the index goes to 0 and the stored code becomes MSK000, so prepareShowMask will
   * not start it again.
   */
  private void recordGuideIndex() {
    if (mMaskIndex < 3) {
      mMaskIndex++;
    } else {
      // 进入新用户引导 到此告一段落 于是清空mask
      mMaskIndex = 0;
      GuideMaskManager.getInstance().setHomeLevelPagerMask("MSK000");
    }
  }

  /**
   * Reports the current baby's age text as a user property on each resume.
   */
  private void reportBabyBirthday() {
    String absoluteAge = UserManager.getInstance().getCurrentBabyAgeText();
    JlglLog.logDebug(TAG, " absoluteAge = %s", absoluteAge);
    AmplitudeTracker.getInstance().setUserProperty("Default Baby Birthday", absoluteAge);
  }

  private void reportLessonBannerClick(CourseRecommendTemplate.BannerBean bannerBean) {
    Map<String, Object> map = new HashMap<>();
    map.put("URL", bannerBean.getTarget());
    map.put("Position", bannerBean.getPos());
    AmplitudeTracker.getInstance().logEventWithProperties("Lesson Banner Click", map);
  }

  /**
   * Logs and closes the guide only while one is up, so an ordinary tile tap logs nothing here.
   * Closing here runs onDismiss before the tile opens its own screen.
   */
  private void reportFreeResourceMaskClick(String type) {
    // 上报只限于在present的时候
    if (isGuideShowing) {
      Map<String, Object> map = new HashMap<>();
      map.put("Type", type);
      AmplitudeTracker.getInstance().logEventWithProperties("Free Resource Mask Click", map);
      if (mGuide != null) {
        mGuide.dismiss();
      }
    }
  }

  /**
   * Same pattern for the course card under step 4: log and close only while a guide is up.
   */
  private void reportHomeMaskClick() {
    if (isGuideShowing) {
      AmplitudeTracker.getInstance().logEvent("GuaClass Home Intro Mask Click");
      if (mGuide != null) {
        mGuide.dismiss();
      }
    }
  }

  /**
   * Only logs; onItemClick dismisses the guide itself after calling this.
   */
  private void reportOptionalCourseMaskClick(String url) {
    if (isGuideShowing) {
      Map<String, Object> map = new HashMap<>();
      map.put("URL", url);
      AmplitudeTracker.getInstance().logEventWithProperties("Optional Course Mask Click", map);
    }
  }

  /**
   * Logs which guide step appeared. Step 1 has no event because it never builds an overlay.
   */
  private void reportGuideEnter() {
    switch (mMaskIndex) {
      case 2:
        AmplitudeTracker.getInstance().logEvent("Free Resource Mask");
        break;
      case 3:
        AmplitudeTracker.getInstance().logEvent("Optional Course Mask");
        break;
      case 4:
        AmplitudeTracker.getInstance().logEvent("GuaClass Home Intro Mask");
        break;
    }
  }

  /**
   * Logs an exit for a mask tap, only while a guide is up. It runs before dismiss, so mMaskIndex
   * still names the step being left.
   */
  private void reportMaskExit() {
    if (isGuideShowing) {
      switch (mMaskIndex) {
        case 2:
          AmplitudeTracker.getInstance().logEvent("Free Resource Mask Exit");
          break;
        case 3:
          AmplitudeTracker.getInstance().logEvent("Optional Course Mask Exit");
          break;
        case 4:
          AmplitudeTracker.getInstance().logEvent("GuaClass Home Intro Mask Exit");
          break;
      }
    }
  }

  private ListView mListView;

  /**
   * Binds the list and starts the page loading animation, which cancelLoading stops when data
   * arrives. The treasure image is sized from the screen width: 24% wide and 1.45 times that high,
   * so a 1080 px screen gives 259 × 375 px.
   */
  private void initView(View view) {
    mListView = (ListView) view.findViewById(R.id.listview);
    mLoading = (LottieAnimationView) view.findViewById(R.id.home_loading);
    mLoading.cancelAnimation();
    mLoading.removeAllAnimatorListeners();
    mLoading.useHardwareAcceleration();
    mLoading.setImageAssetsFolder("lottie");
    mLoading.setAnimation(R.raw.home_loading);
    mLoading.playAnimation();
    mLoading.setOnClickListener(this);

    mMainContainer = (InterceptRelativeLayout) view.findViewById(R.id.main_container);

    View contentHeader = View.inflate(getActivity(), R.layout.layout_home_header, null);
    // The header is added before setAdapter, which ListView requires on older platform versions.
    mListView.addHeaderView(contentHeader);
    initHeader(contentHeader);

    mRecommendAdapter = new RecommendCategoryAdapter(getActivity());
    mRecommendAdapter.setOnCatCourseItemListener(this);
    mListView.setAdapter(mRecommendAdapter);

    mTreasureImg = (ImageView) view.findViewById(R.id.treasure);
    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTreasureImg.getLayoutParams();
    lp.width = (int) (mScreenWidth * 0.24);
    lp.height = (int) (mScreenWidth * 0.24 * 1.45);
    mTreasureImg.setLayoutParams(lp);
  }

  /**
   * Binds header views and their listeners. showClassRoom below needs mAction1v1, m1v1Container
   * and mClassRedDot already bound, and initCards needs mCardsContainer.
   */
  private void initHeader(View contentView) {
    mCardsContainer = (LinearLayout) contentView.findViewById(R.id.cards_container);
    mBabyAge = (TextView) contentView.findViewById(R.id.txt_baby_age);
    contentView.findViewById(R.id.txt_all_major).setOnClickListener(this);
    mBabyAva = (ImageView) contentView.findViewById(R.id.baby_avatar_iv);
    contentView.findViewById(R.id.name_container).setOnClickListener(this);

    m5minuteContainer = (RelativeLayout) contentView.findViewById(R.id.main_5_minutes_container);
    mListenBg = (ImageView) contentView.findViewById(R.id.listen_bg);
    mWatchBg = (ImageView) contentView.findViewById(R.id.watch_bg);
    mPlayBg = (ImageView) contentView.findViewById(R.id.play_bg);
    mReadingBg = (ImageView) contentView.findViewById(R.id.reading_bg);
    mDailySentenceBg = (ImageView) contentView.findViewById(R.id.daily_sentence_bg);

    mListenText = (TextView) contentView.findViewById(R.id.listen_text);
    mWatchText = (TextView) contentView.findViewById(R.id.watch_text);
    mPlayText = (TextView) contentView.findViewById(R.id.play_text);
    mReadingText = (TextView) contentView.findViewById(R.id.reading_text);
    mDailySentenceText = (TextView) contentView.findViewById(R.id.daily_sentence_text);

    mListenView = contentView.findViewById(R.id.action_listen);
    mListenView.setOnClickListener(this);
    mWatchView = contentView.findViewById(R.id.action_watch);
    mWatchView.setOnClickListener(this);
    mPlayView = contentView.findViewById(R.id.action_play);
    mPlayView.setOnClickListener(this);
    mReadingView = contentView.findViewById(R.id.action_reading);
    mReadingView.setOnClickListener(this);
    mDailySentence = contentView.findViewById(R.id.action_daily_sentence);
    mDailySentence.setOnClickListener(this);
    // Sizes the tiles now that all five are bound.
    testShowFiveMinutes();
    mAction1v1 = (ImageView) contentView.findViewById(R.id.action_1v1);
    m1v1Container = (RelativeLayout) contentView.findViewById(R.id.one_v_one_container);
    m1v1Container.setOnClickListener(this);
    mClassRedDot = (ImageView) contentView.findViewById(R.id.class_red_dot);
    // The globe may have answered before this view was made (at the start, or on another tab).
    showClassRoom(MyApplication.classIcon, MyApplication.cls);
    mGuavatarEntrance = contentView.findViewById(R.id.guavatar_entrance);
    mGuavatarEntrance.setOnClickListener(this);
    mGuavatarIcon = (ImageView) contentView.findViewById(R.id.guavator_icon);
    mRecommendContainer = (RelativeLayout) contentView.findViewById(R.id.recommend_container);
    mRecommendLooper = (FrameLayout) contentView.findViewById(R.id.recommend_looper);
    mMessageEntrance = (ImageView) contentView.findViewById(R.id.message);
    mMessageEntrance.setOnClickListener(this);
    initCards();
  }

  private void initCards() {
    // The card layout is inflated once. A new page view gets a new container, so the card moves
    // there from the old one.
    if (mCardsB == null) {
      // First build only: the card layout, its views and the initial tabs. If no data has arrived
      // yet, showTabs counts one tab and shows the single card.
      mCardsB = LayoutInflater.from(getContext()).inflate(R.layout.layout_home_cards_b, null);
      mTabsContainer = (RelativeLayout) mCardsB.findViewById(R.id.tabs_container);
      mCardsBContainer = (FrameLayout) mCardsB.findViewById(R.id.card_b_container);
      mCardsBContainer.setOnClickListener(this);
      mCardBBg = (ImageView) mCardsB.findViewById(R.id.card_b_bg);
      mIndicator = (ImageView) mCardsB.findViewById(R.id.indicator_gua);
      mCardBIcon = (ImageView) mCardsB.findViewById(R.id.card_b_icon);
      mCardBLevel = (TextView) mCardsB.findViewById(R.id.card_b_level);
      mCardBCur = (TextView) mCardsB.findViewById(R.id.card_b_current);
      mCardBTtl = (TextView) mCardsB.findViewById(R.id.card_b_ttl);
      mCardBLoading = (LottieAnimationView) mCardsB.findViewById(R.id.card_b_loading);
      // The card spinner runs until the image requested by showLessonIcon is ready.
      mCardBLoading.setVisibility(View.VISIBLE);
      mCardBLoading.playAnimation();
      showTabs();
    }
    // Reparents only when needed, removing the view before adding it because a view can have only
    // one parent.
    if (mCardsB.getParent() != mCardsContainer) {
      if (mCardsB.getParent() != null) {
        ((ViewGroup) mCardsB.getParent()).removeView(mCardsB);
      }
      mCardsContainer.removeAllViews();
      mCardsContainer.addView(mCardsB);
    }
  }

  /**
   * Builds the level tabs from the data. The count is 1 for the XX card plus one each for MC and
   * PH data. XX counts even when unpaid; being paid only decides whether it comes first. With one
   * tab the single card is shown. With more, the tabs are rebuilt only if the count changed, the
   * XX tab is not where expected, or the guide manager flags a change. Otherwise the current card
   * is just refilled.
   */
  private void showTabs() {
    // 判断有几个级别
    boolean hasXX = mHomeData != null && mHomeData.xx != null && mHomeData.xx.isPaid;
    boolean hasMC = mHomeData != null && mHomeData.mc != null;
    boolean hasPH = mHomeData != null && mHomeData.ph != null;
    // 一个显示两个显示三个显示，所以是1 + mc + ph
    mTabCount = 1 + (hasMC ? 1 : 0) + (hasPH ? 1 : 0);
    JlglLog.logDebug(TAG, "the tab count is %d", mTabCount);
    if (mTabCount > 1) {
      isOnlyShowXX = false;
      // 获取当前个数
      int tabChildCount = mTabsContainer.getChildCount();

      // Expected position of the XX tab, written with the card constants: 0 when paid and first, 2
      // when MC and PH both come before it, otherwise 1. The comparison below reads the actual
      // position from tabMaps. That lookup runs only when the child count already matches, and
      // each build adds an XX tab, so the entry exists.
      int defaultTabTag = hasXX ? CARD_TYPE_XX :
          (hasMC && hasPH ? CARD_TYPE_PH : CARD_TYPE_MC);
      // 如果已经添加好，则直接更新数据即可
      if (mTabCount != tabChildCount
          || defaultTabTag != tabMaps.get(CARD_TYPE_XX)
          || GuideMaskManager.getInstance().isHomeTabChanged()) {
        GuideMaskManager.getInstance().setHomeTabChanged(false);
        mTabsContainer.removeAllViews();
        // The width less 15dp on each side is shared among the tabs. Each tab's box adds a margin,
        // 35dp for two tabs or 40dp for three, so neighbouring boxes overlap. At a density where
        // 15dp is 45 px, three tabs on a 1080 px screen are 330 px each, with a 120 px margin.
        mTabWidth = (mScreenWidth - 2 * DensityUtils.dp2px(15.0F)) / mTabCount;
        mTabHeight = DensityUtils.dp2px(30.0F);
        mTabMargin = DensityUtils.dp2px(mTabCount < 3 ? 35.0F : 40.0F);
        // Position 0 always holds the tab selected first: XX when paid, else MC, else PH, as the
        // branches below set it.
        mCurTabTag = 0;

        if (hasXX) {
          addXXCardItem(0);
          if (hasMC) {
            addMCCardItem(1);
            if (hasPH) {
              addPHCardItem(2);
            }
          } else if (hasPH) {
            addPHCardItem(1);
          }
        } else {
          if (hasMC) {
            // 需要默认展开的放在前面
            mCurTabTag = CARD_TYPE_MC;
            addMCCardItem(0);
            if (hasPH) {
              addPHCardItem(1);
              addXXCardItem(2);
            } else {
              addXXCardItem(1);
            }
          } else if (hasPH) {
            mCurTabTag = CARD_TYPE_PH;
            addPHCardItem(0);
            addXXCardItem(1);
          } else {
            addXXCardItem(0);
          }
        }

        // isOnlyShowXX is false here, so the title row is hidden and the card is pulled up 11dp.
        refreshCardView(isOnlyShowXX, "");
        // Selects the first-added tab; passing position 0 leaves it on top of the stack.
        onCardsTabChanged(mCurTabTag, 0, false);
      } else {
        // 只需要更新内部显示内容
        showCurCard();
      }
    } else {
      // 只显示一个级别样式是直接添加level背景
      showSingleCurCard();
    }
  }

  /**
   * Shows the title row with levelName when asked. When hidden, the row stays INVISIBLE and the
   * card gets a -11dp top margin, so it moves up into that space.
   */
  private void refreshCardView(boolean needShowTitleView, String levelName) {
    if (mCardsBContainer != null) {
      LinearLayout.LayoutParams layoutParams =
          new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
              LinearLayout.LayoutParams.WRAP_CONTENT);

      int marginTop = 0;
      View levelTitleView = mCardsBContainer.findViewById(R.id.title_container);
      if (needShowTitleView) {
        levelTitleView.setVisibility(View.VISIBLE);
        TextView levelNameTV = (TextView) levelTitleView.findViewById(R.id.level_name);
        levelNameTV.setText(levelName);
      } else {
        levelTitleView.setVisibility(View.INVISIBLE);
        marginTop = DensityUtils.dp2px(-11.0F);
      }
      layoutParams.setMargins(0, marginTop, 0, 0);
      mCardsBContainer.setLayoutParams(layoutParams);
    }
  }

  /**
   * XX is only ever first or last (position 0, position 1 of two, or position 2 of three), so it
   * needs only the left and right backgrounds.
   */
  private void addXXCardItem(int index) {
    int bgResId =
        index == 0 ? R.drawable.img_xx_upper_left : R.drawable.img_xx_upper_right;
    addCardItem(R.string.gua_course, bgResId, index, CARD_TYPE_XX);
    tabMaps.put(CARD_TYPE_XX, index);
  }

  /**
   * Picks the background by position: left at 0, right at the last position, middle otherwise. For
   * example, MC at position 1 of three gets the middle background.
   */
  private void addMCCardItem(int index) {
    int bgResId =
        index == 0 ? R.drawable.img_mc_upper_left :
            (index == mTabCount - 1 ? R.drawable.img_mc_upper_right : R.drawable.img_mc_upper_middle);
    addCardItem(R.string.mc_course, bgResId, index, CARD_TYPE_MC);
    tabMaps.put(CARD_TYPE_MC, index);
  }

  private void addPHCardItem(int index) {
    int bgResId =
        index == 0 ? R.drawable.img_ph_upper_left :
            (index == mTabCount - 1 ? R.drawable.img_ph_upper_right : R.drawable.img_ph_upper_middle);
    addCardItem(R.string.phonics, bgResId, index, CARD_TYPE_PH);
    tabMaps.put(CARD_TYPE_PH, index);
  }

  /**
   * Creates one tab: a container wider than the tab by the margin, holding a bold label of exactly
   * tab size. The first box is left-aligned, the last is right-aligned, and a middle box is
   * centred and widened by the margin on both sides. With 330 px tabs and 120 px margins, the
   * first and last boxes are 450 px and the middle one 570 px. The label's tag is its card type,
   * which changeTabColor reads back.
   */
  private void addCardItem(int cardName, int bgResId, final int position, final int cardType) {
    RelativeLayout container = new RelativeLayout(getContext());
    RelativeLayout.LayoutParams layoutParams = null;
    // 三个view，第一个左对齐，第二个居中，第三个右对齐
    if (position == 0) {
      layoutParams = new RelativeLayout.LayoutParams(mTabWidth + mTabMargin,
          RelativeLayout.LayoutParams.WRAP_CONTENT);
    } else if (position == mTabCount - 1) {
      layoutParams = new RelativeLayout.LayoutParams(mTabWidth + mTabMargin,
          RelativeLayout.LayoutParams.WRAP_CONTENT);
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      // The right-aligned box gets a left margin of tab width minus margin, for example 330 − 120
      // = 210 px.
      layoutParams.leftMargin = mTabWidth - mTabMargin;
    } else {
      layoutParams = new RelativeLayout.LayoutParams(mTabWidth + 2 * mTabMargin,
          RelativeLayout.LayoutParams.WRAP_CONTENT);
      layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    }
    container.setLayoutParams(layoutParams);
    container.setBackgroundResource(bgResId);

    RelativeLayout.LayoutParams tvParams =
        new RelativeLayout.LayoutParams(mTabWidth, mTabHeight);
    TextView tvCardItem = new BoldTextView(getContext());
    tvCardItem.setTextColor(getResources().getColor(R.color.white));
    tvCardItem.setGravity(Gravity.CENTER);
    tvCardItem.setText(cardName);
    tvCardItem.setTag(cardType);
    tvCardItem.setLayoutParams(tvParams);
    tvCardItem.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onCardsTabChanged(cardType, position, true);
      }
    });

    // 为了更新状态颜色
    tabParentMaps.put(position, container);
    container.addView(tvCardItem);
    mTabsContainer.addView(container);
  }

  /**
   * Selects a tab and restacks the containers. Each bringChildToFront call puts that container on
   * top, so the last call decides the order. A middle position brings the others first and itself
   * last. Position 0 walks the positions in reverse (2, 1, 0), so the first tab ends on top with
   * its neighbour next. Any other position walks upward, so the last tab ends on top. The card
   * then shows the chosen data, and a user click logs the type as XX, MC or PH.
   */
  private void onCardsTabChanged(int curTabTag, int position, boolean isClickFromUser) {
    JlglLog.logDebug(TAG, "click tab[%d]", curTabTag);
    mCurTabTag = curTabTag;

    // 重置颜色
    if (position > 0 && position < tabParentMaps.size() - 1) {
      // 按照顺序遍历即可
      for (Map.Entry<Integer, ViewGroup> group : tabParentMaps.entrySet()) {
        if (group.getKey() != position) {
          resetTabLayout(group.getValue());
        }
      }
      resetTabLayout(tabParentMaps.get(position));
    } else {
      // 按照正序遍历或者反序遍历
      Map<Integer, ViewGroup> groups;
      if (position == 0) {
        groups = new TreeMap<>(Collections.reverseOrder());
        groups.putAll(tabParentMaps);
      } else {
        groups = tabParentMaps;
      }

      for (Map.Entry<Integer, ViewGroup> group : groups.entrySet()) {
        resetTabLayout(group.getValue());
      }
    }
    showCurCard();

    if (isClickFromUser) {
      String type = "NA";
      if (curTabTag == 0) {
        type = "XX";
      } else if (curTabTag == 1) {
        type = "MC";
      } else if (curTabTag == 2) {
        type = "PH";
      }

      Map<String, Object> param = new HashMap<>();
      param.put("Type", type);
      AmplitudeTracker.getInstance().logEventWithProperties("Major Lesson Type Change Click", param);
    }
  }

  /**
   * Recolours the label for the current selection and raises the container; the order of calls
   * decides the final stacking.
   */
  private void resetTabLayout(ViewGroup container) {
    // 修改文字颜色
    changeTabColor((TextView) container.getChildAt(0));
    // 拖到最前
    mTabsContainer.bringChildToFront(container);
  }

  /**
   * The selected tab's label takes its card type's colour; every other label is white.
   */
  private void changeTabColor(TextView tabTv) {
    int tabTag = (int) tabTv.getTag();
    if (tabTag == mCurTabTag) {
      if (tabTag == CARD_TYPE_XX) {
        tabTv.setTextColor(getResources().getColor(R.color.home_tab_xx));
      } else if (tabTag == CARD_TYPE_MC) {
        tabTv.setTextColor(getResources().getColor(R.color.home_tab_mc));
      } else if (tabTag == CARD_TYPE_PH) {
        tabTv.setTextColor(getResources().getColor(R.color.home_tab_ph));
      }
    } else {
      tabTv.setTextColor(getResources().getColor(R.color.white));
    }
  }

  /**
   * Single-card mode, used when there is only the XX tab. It clears the tabs, sets isOnlyShowXX
   * and fills the card from the XX data. For GuaMei levels the title row shows the level info's
   * name. Otherwise it shows the B1 title when isB1MC is true and the B2 title in every other
   * case. Without XX data, the plain single background and an empty title are shown, and the text
   * fields keep their old values.
   */
  private void showSingleCurCard() {
    isOnlyShowXX = true;
    mCurTabTag = 0;
    mTabsContainer.removeAllViews();
    if (mHomeData != null && mHomeData.xx != null) {
      mCardBCur.setText(String.format(getString(R.string.course_current), mHomeData.xx.cur));
      setCardBLevel("");
      if (LevelItem.isGuaMei(mHomeData.xx.lv)) {
        LevelItem.LevelInfo levelInfo = LevelItem.getLevelInfo(mHomeData.xx.lv);
        refreshCardView(true, levelInfo == null ? "" : levelInfo.lv);
      } else {
        // mc b1, b2
        int mcResId = LevelItem.isB1MC(mHomeData.xx.lv) ? R.string.mc_b1_title : R.string.mc_b2_title;
        refreshCardView(true, getString(mcResId));
      }
      int bgResId = getXxBgResId(mHomeData.xx.lv);
      mCardBBg.setImageResource(bgResId);
    } else {
      refreshCardView(true, "");
      mCardBBg.setImageResource(R.drawable.img_xx_single);
    }

    if (mHomeData != null && mHomeData.xx != null) {
      mCardBTtl.setText(mHomeData.xx.ttl);
      showLessonIcon(mCardBLoading, mCardBIcon, mHomeData.xx.url);
    }
  }

  /**
   * Picks the single-card background by level, checking B1, B2 and then L1 to L4 in that order;
   * any other level gets the plain background.
   */
  private int getXxBgResId(String level) {
    return LevelItem.isB1MC(level) ? R.drawable.img_xx_single_seed :
        (LevelItem.isB2MC(level) ? R.drawable.img_xx_single_burgeon :
            (LevelItem.isL1GM(level) ? R.drawable.img_xx_single_lv1 :
                (LevelItem.isL2GM(level) ? R.drawable.img_xx_single_lv2 :
                    (LevelItem.isL3GM(level) ? R.drawable.img_xx_single_lv3 :
                        (LevelItem.isL4GM(level) ? R.drawable.img_xx_single_lv4 :
                            R.drawable.img_xx_single)))));
  }

  /**
   * An empty or null level hides the label instead of leaving blank space.
   */
  private void setCardBLevel(String level) {
    if (TextUtils.isEmpty(level)) {
      mCardBLevel.setVisibility(View.GONE);
    } else {
      mCardBLevel.setVisibility(View.VISIBLE);
      mCardBLevel.setText(level);
    }
  }

  /**
   * Fills the shared card views for the selected tab. The background changes even when that tab's
   * data is missing, but the texts and icon then keep their previous values. Level labels use the
   * digits extracted from the level string, except the two B levels of XX, which use fixed titles.
   */
  private void showCurCard() {
    // 把Narrow.B里面的数据更新一下
    if (mCurTabTag == CARD_TYPE_XX) {
      mCardBBg.setImageResource(R.drawable.img_xx_lower);
      if (mHomeData != null && mHomeData.xx != null) {
        if (LvTypeUtil.isB1MC(mHomeData.xx.lv)) {
          setCardBLevel(getString(R.string.mc_b1_title));
        } else if (LvTypeUtil.isB2MC(mHomeData.xx.lv)) {
          setCardBLevel(getString(R.string.mc_b2_title));
        } else {
          setCardBLevel(String.format(getString(R.string.mc_lv), StringUtils.extractDigits(mHomeData.xx.lv)));
        }
        mCardBCur.setText(String.format(getString(R.string.course_current), mHomeData.xx.cur));
        mCardBTtl.setText(mHomeData.xx.ttl);
        showLessonIcon(mCardBLoading, mCardBIcon, mHomeData.xx.url);
      }
    } else if (mCurTabTag == CARD_TYPE_MC) {
      // 等级
      mCardBBg.setImageResource(R.drawable.img_mc_lower);
      if (mHomeData != null && mHomeData.mc != null) {
        setCardBLevel(String.format(getString(R.string.mc_lv), StringUtils.extractDigits(mHomeData.mc.lv)));
        mCardBCur.setText(String.format(getString(R.string.course_current), mHomeData.mc.cur));
        mCardBTtl.setText(mHomeData.mc.ttl);
        showLessonIcon(mCardBLoading, mCardBIcon, mHomeData.mc.url);
      }
    } else if (mCurTabTag == CARD_TYPE_PH) {
      // 等级
      mCardBBg.setImageResource(R.drawable.img_ph_lower);
      if (mHomeData != null && mHomeData.ph != null) {
        setCardBLevel(String.format(getString(R.string.ph_lv), StringUtils.extractDigits(mHomeData.ph.lv)));
        mCardBCur.setText(String.format(getString(R.string.course_current), mHomeData.ph.cur));
        mCardBTtl.setText(mHomeData.ph.ttl);
        showLessonIcon(mCardBLoading, mCardBIcon, mHomeData.ph.url);
      }
    }
  }

  /**
   * Shows the loading animation and then loads the icon; only a ready image stops and hides the
   * animation. Both listener methods return false, so Glide still applies the result or the error
   * to the view itself.
   */
  private void showLessonIcon(final LottieAnimationView loadingView, ImageView icon, String url) {
    loadingView.setVisibility(View.VISIBLE);
    loadingView.playAnimation();
    Glide.with(this).load(url).fitCenter().dontAnimate().listener(
        new com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
      @Override
      public boolean onException(Exception e, String model,
          Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
        return false;
      }

      @Override
      public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model,
          Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache,
          boolean isFirstResource) {
        loadingView.cancelAnimation();
        loadingView.setVisibility(View.GONE);
        return false;
      }
    }).into(icon);
  }

  /**
   * Lays out the five tiles by A/B test group, defaulting to A. Group A and unknown groups show
   * all five at the four-gap width. B hides watch and C hides the daily sentence, both at the
   * three-gap width. Both widths divide by four. At a density where 10dp is 30 px and 30dp is 90
   * px, a 1080 px screen gives (1080 − 90 − 120) / 4 = 217 px for four gaps and 225 px for three.
   */
  private void testShowFiveMinutes() {
    String mEntryGroup = AbTestManager.getAbValueAndSave("DailySentenceEntry", "A");
    JlglLog.logDebug(TAG, "DailySentenceEntry:%s",mEntryGroup);

    int screenWidth = mScreenWidth;
    int widthSize3 = (screenWidth - DensityUtils.dp2px(30.0F) - DensityUtils.dp2px(10.0F) * 3) / 4;
    int widthSize4 = (screenWidth - DensityUtils.dp2px(30.0F) - DensityUtils.dp2px(10.0F) * 4) / 4;
    if ("A".equals(mEntryGroup)) {
      relayoutFiveMinutes(widthSize4);
      mWatchView.setVisibility(View.VISIBLE);
      mDailySentence.setVisibility(View.VISIBLE);
    } else if ("B".equals(mEntryGroup)) {
      relayoutFiveMinutes(widthSize3);
      mWatchView.setVisibility(View.GONE);
      mDailySentence.setVisibility(View.VISIBLE);
    } else if ("C".equals(mEntryGroup)) {
      relayoutFiveMinutes(widthSize3);
      mWatchView.setVisibility(View.VISIBLE);
      mDailySentence.setVisibility(View.GONE);
    } else {
      // default is group A
      relayoutFiveMinutes(widthSize4);
      mWatchView.setVisibility(View.VISIBLE);
      mDailySentence.setVisibility(View.VISIBLE);
    }
  }

  private void relayoutFiveMinutes(int viewWidth) {
    relayoutWidth(mListenView, viewWidth);
    relayoutWidth(mWatchView, viewWidth);
    relayoutWidth(mPlayView, viewWidth);
    relayoutWidth(mReadingView, viewWidth);
    relayoutWidth(mDailySentence, viewWidth);
  }

  /**
   * Changes only the width and applies the params again so the view lays out anew.
   */
  private void relayoutWidth(View view, int viewWidth) {
    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
    layoutParams.width = viewWidth;
    view.setLayoutParams(layoutParams);
  }

  @Override
  public void showFree(String age) {

  }

  @Override
  public void showUserInfo(String age) {
    JlglLog.logDebug(TAG, "show user info %s", age);
    // The age text comes from the current baby's birthday; the argument is only logged.
    mBabyAge.setText(UserManager.getInstance().getCurrentBabyAgeText());
    Glide.with(this)
        .load(UserManager.getInstance().getCurrentBabyAvatar())
        .error(R.drawable.img_header_child)
        .dontAnimate().into(mBabyAva);
  }

  @Override
  public void showUiOnAge(int age) {
  }

  @Override
  public void showSkin(HomeTemplate.DataBean.Skin skin) {
    // Applies a skin: each tile's top icon and square background come from files under skin.path.
    // A tile whose icon name or background name is empty keeps what it has.
    setDrawableTop(mListenText, skin.path, skin.listenIcon);
    setDrawableTop(mWatchText, skin.path, skin.watchIcon);
    setDrawableTop(mPlayText, skin.path, skin.flashIcon);
    setDrawableTop(mReadingText, skin.path, skin.readingIcon);
    setDrawableTop(mDailySentenceText, skin.path, skin.everyDayIcon);
    setBg(mListenBg, skin.path, skin.squareBg, R.color.tools_color);
    setBg(mWatchBg, skin.path, skin.squareBg, R.color.tools_color);
    setBg(mPlayBg, skin.path, skin.squareBg, R.color.tools_color);
    setBg(mReadingBg, skin.path, skin.squareBg, R.color.tools_color);
    setBg(mDailySentenceBg, skin.path, skin.squareBg, R.color.tools_color);
  }

  /**
   * Loads path, separator and bg, with the default colour as placeholder and error. The disk cache
   * is off, so each load reads the file again.
   */
  private void setBg(ImageView imageView, String path, String bg, int defaultRes) {
    if (imageView == null) {
      return;
    }

    if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(bg)) {
      Glide.with(this).load(path + File.separator + bg).error(defaultRes).placeholder(defaultRes).dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
    }
  }

  /**
   * Loads the icon as an untransformed bitmap and sets it as the top drawable at its own size; a
   * null bitmap leaves the old drawable.
   */
  private void setDrawableTop(final TextView view, String path, String iconName) {
    if (!TextUtils.isEmpty(iconName) && !TextUtils.isEmpty(path)) {
      Glide.with(this).load(path + File.separator + iconName).asBitmap().dontTransform().diskCacheStrategy(DiskCacheStrategy.NONE).into(new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
          showBitmap(resource, glideAnimation);
        }

        public void showBitmap(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
          if (resource != null) {
            view.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(getResources(), resource), null, null);
          }
        }
      });

    }
  }

  @Override
  public void onClick(View view) {
    // Fast repeats are dropped first. Tile clicks close an open guide before opening their screen,
    // and listen and watch also send an event to the second analytics library. The 1v1 container
    // opens the purchase page for the buy role and the class list for teacher or student; for
    // other roles it does nothing.
    if (mClickManager.isFastClick()) {
      return;
    }
    switch (view.getId()) {
      case R.id.action_daily_sentence:
        reportFreeResourceMaskClick("SentenceResource");
        goDailySentence();
        reportFiveMiniutesItemClick("SentenceResource Click");
        break;
      case R.id.action_listen:
        reportFreeResourceMaskClick("ListenResource");
        gotoAudioPlay();
        Map<String, String> listenMap = new HashMap<>();
        listenMap.put("Type", "Listen");
        MobclickAgent.onEvent(MyApplication.getContext(), "Home Tool Click", listenMap);
        reportFiveMiniutesItemClick("ListenResource Click");
        break;
      case R.id.action_play:
        reportFreeResourceMaskClick("VocabResource");
        gotoFlashCard();
        reportFiveMiniutesItemClick("VocabResource Click");
        break;
      case R.id.action_reading:
        reportFreeResourceMaskClick("ReadResource");
        StoryShelfActivity.launchStoryShelf(getContext());
        reportFiveMiniutesItemClick("ReadResource Click");
        break;
      case R.id.action_watch:
        reportFreeResourceMaskClick("WatchResource");
        gotoVideoPlay();
        Map<String, String> watchMap = new HashMap<>();
        watchMap.put("Type", "Watch");
        MobclickAgent.onEvent(MyApplication.getContext(), "Home Tool Click", watchMap);
        reportFiveMiniutesItemClick("WatchResource Click");
        break;
      case R.id.card_b_container:
        reportHomeMaskClick();
        onCardBClick();
        break;
      case R.id.guavatar_entrance:
        reportGuavatarClick();
        goGuavatar();
        break;
      case R.id.message:
        gotoMessageCenter();
        break;
      case R.id.name_container:
        goReport();
        break;
      case R.id.one_v_one_container:
        if (isBuy()) {
          goByOneVOneCourse();
        } else if (isClassRoom()) {
          goClass();
        }
        break;
      case R.id.ph_container:
        goPhonics();
        break;
      case R.id.txt_all_major:
        goAllMajorContents();
        break;
    }
  }

  @Override
  public void onItemClick(int position) {
    // A banner click from the looper: it looks up the item by position, closes an open guide, logs
    // the click and routes to the item's target.
    if (mHomeData != null && mHomeData.courselist != null && mHomeData.courselist.banner != null) {
      CourseRecommendTemplate.BannerBean item = mHomeData.courselist.banner.get(position);
      if (item != null) {
        if (isGuideShowing) {
          reportOptionalCourseMaskClick(item.getTarget());
          mGuide.dismiss();
        }
        reportLessonBannerClick(item);
        UrlRouter.route(getContext(), item.getTarget());
      }
    }
  }

  /**
   * The card opens the roadmap for the selected tab type.
   */
  private void onCardBClick() {
    if (mCurTabTag == CARD_TYPE_XX) {
      goSuper();
    } else if (mCurTabTag == CARD_TYPE_MC) {
      goMc();
    } else if (mCurTabTag == CARD_TYPE_PH) {
      goPhonics();
    }
  }

  private void goSuper() {
    // The click sound plays before the data check, so it plays even when nothing opens. B1 and B2
    // levels go to their own roadmap screens, and every other level goes to the super roadmap with
    // its preview flag. Starting from the application context needs FLAG_ACTIVITY_NEW_TASK, as
    // Android requires outside an activity.
    mSoundPoolWrapper.playSound(mSourceArray.get(1));
    if (mHomeData == null || mHomeData.xx == null) {
      return;
    }
    String level = mHomeData.xx.lv;
    if (LevelItem.isB1MC(level)) {
      Intent intent = new Intent(MyApplication.getContext(), BabyRoadMapActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra("type", "MC");
      intent.putExtra("server_lv", level);
      MyApplication.getContext().startActivity(intent);
    } else if (LevelItem.isB2MC(level)) {
      Intent intent = new Intent(MyApplication.getContext(), ParentingRoadMapActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra("type", "MC");
      intent.putExtra("server_lv", level);
      MyApplication.getContext().startActivity(intent);
    } else {
      Intent intent = new Intent(MyApplication.getContext(), SuperRoadMapActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra("type", "SUPER");
      intent.putExtra("server_lv", level);
      intent.putExtra("is_preview", mHomeData.xx.isPreview);
      MyApplication.getContext().startActivity(intent);
    }
  }

  /**
   * Switches the message icon between its new and normal pictures; it does nothing before the
   * header exists.
   */
  public void showMessageNotice(boolean check) {
    if (mMessageEntrance != null) {
      int res = check ? R.drawable.nicon_notice_new : R.drawable.nicon_notice_nor;
      mMessageEntrance.setImageResource(res);
    }
  }

  /**
   * Opening the message center resets the icon to normal and clears the FIRST_START preference if
   * it is set.
   */
  private void gotoMessageCenter() {
    showMessageCenter(getActivity());
    showMessageNotice(false);
    if (PreferenceHelper.getBoolean("FIRST_START", false)) {
      PreferenceHelper.putBooleanAsync("FIRST_START", false);
    }
  }

  private void showMessageCenter(Activity activity) {
    Intent intent = new Intent();
    intent.setClass(activity, MessageCenterActivity.class);
    activity.startActivity(intent);
    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
  }

  private void reportFiveMiniutesItemClick(String exe) {
    AmplitudeTracker.getInstance().logEvent(exe);
  }

  /**
   * Routes to the daily sentence link from the home data; nothing happens without one.
   */
  private void goDailySentence() {
    if (mHomeData != null && !TextUtils.isEmpty(mHomeData.dailysentence)) {
      UrlRouter.route(getActivity(), mHomeData.dailysentence);
    }
  }

  /**
   * Opens the pet. With a target link, the analytics status is appended as a status query, so T
   * becomes T?status=Sleep. Without one, the pet activity opens by id with the status as an extra.
   */
  private void goGuavatar() {
    if (mHomeData == null || mHomeData.guavatar == null) {
      return;
    }

    if (!TextUtils.isEmpty(mHomeData.guavatar.tgt)) {
      String status = getGuavatarAmplitudeStatus(mHomeData);
      String tgt = mHomeData.guavatar.tgt + "?status=" + status;

      JlglLog.logDebug(TAG, "[goGuavatar],tgt:%s", tgt);
      UrlRouter.route(getActivity(), tgt);
    } else {
      Intent intent = new Intent();
      intent.putExtra("rid", mHomeData.guavatar._id);
      intent.putExtra("typ", "guagua");
      intent.putExtra(SuperGuavatarActivity.GUAVATAR_AMPLITUDE_STATUS, getGuavatarAmplitudeStatus(mHomeData));
      intent.setClass(getContext(), SuperGuavatarActivity.class);
      startActivity(intent);
    }
  }

  private void reportMajorContentsClick() {
    AmplitudeTracker.getInstance().logEvent("Major Lesson List Click");
  }

  /**
   * Logs a pet click, leaving out the State property when no status flag is set.
   */
  private void reportGuavatarClick() {
    if (mHomeData != null && mHomeData.guavatar != null) {
      Map<String, Object> map = new HashMap<>();
      // 上报状态
      String status = getGuavatarAmplitudeStatus(mHomeData);
      if (!TextUtils.isEmpty(status)) {
        map.put("State", status);
      }
      AmplitudeTracker.getInstance().logEventWithProperties("Guavatar Click", map);
    }
  }

  /**
   * The first matching flag wins, checked in the order Satisfy, Need, Necessary, Hungry, Sleep.
   * Need and Hungry both report "Hungry", and no match gives "". showGuavatar checks the same
   * flags in another order, so when several are set the animation and the status can differ.
   */
  private String getGuavatarAmplitudeStatus(HomeTemplate.DataBean bean) {
    String status = "";
    if (bean.guavatar.isSatisfy()) {
      status = "Sing";
    } else if (bean.guavatar.isNeed()) {
      status = "Hungry";
    } else if (bean.guavatar.isNecessary()) {
      status = "VeryHungry";
    } else if (bean.guavatar.isHungry()) {
      status = "Hungry";
    } else if (bean.guavatar.isSleep()) {
      status = "Sleep";
    }
    return status;
  }

  /**
   * Routes to the class list with the stored role as its role parameter.
   */
  private void goClass() {
    UrlRouter.route(getActivity(), "JLGL://classlist?role=" + mClassIcon);
  }

  private void goByOneVOneCourse() {
    BuyUtil.goByOneVOneCourse(getActivity(), "Home", "1v1Home View");
  }

  /**
   * Both role checks ignore case, while showClassRoom matches exact case when setting visibility.
   */
  public boolean isBuy() {
    return BUY.equalsIgnoreCase(mClassIcon);
  }

  public boolean isClassRoom() {
    return TEACHER.equalsIgnoreCase(mClassIcon) || STUDENT.equalsIgnoreCase(mClassIcon);
  }

  private void gotoFlashCard() {
    Intent intent = new Intent();
    intent.setClass(getContext(), FlashCardActivity.class);
    startActivity(intent);
        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
  }

  /**
   * Opens the achievement screen with the single-card flag and a level type. The type is the XX
   * level itself for MC levels, "GuaClass" for other XX levels and "NA" without XX data.
   */
  private void goReport() {
    Intent intent = new Intent();
    intent.setClass(getActivity(), AchievementActivity.class);
    intent.putExtra(ONLY_SHOW_XX, isOnlyShowXX);
    intent.putExtra("level_type", mHomeData != null && mHomeData.xx != null ?
        (LevelItem.isMc(mHomeData.xx.lv) ? mHomeData.xx.lv : "GuaClass") : "NA");
    getActivity().startActivity(intent);
    getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
  }

  private void goAllMajorContents() {
    reportMajorContentsClick();
    Intent intent = new Intent();
    intent.setClass(getActivity(), CourseContentsActivity.class);
    Bundle bundle = new Bundle();
    bundle.putBoolean(ONLY_SHOW_XX, isOnlyShowXX);
    intent.putExtras(bundle);
    getActivity().startActivity(intent);
    getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
  }

  private void gotoAudioPlay() {
    Intent intent = new Intent();
    intent.setClass(getActivity(), AudioActivity.class);
    getActivity().startActivity(intent);
    getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
  }

  private void gotoVideoPlay() {
    Intent intent = new Intent();
    intent.setClass(getActivity(), VideoActivity.class);
    intent.putExtra("IS_WATCH", true);
    getActivity().startActivity(intent);
    getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
  }

  private void goMc() {
    // Same routing as goSuper, but for the MC tab. B1 and B2 start from this fragment without an
    // extra flag; other levels use the application context with FLAG_ACTIVITY_NEW_TASK.
    mSoundPoolWrapper.playSound(mSourceArray.get(1));
    if (mHomeData != null && mHomeData.mc != null) {
      if (LevelItem.isB1MC(mHomeData.mc.lv)) {
        Intent intent = new Intent(getContext(), BabyRoadMapActivity.class);
        intent.putExtra("type", "MC");
        intent.putExtra("server_lv", mHomeData.mc.lv);
        startActivity(intent);
      } else if (LevelItem.isB2MC(mHomeData.mc.lv)) {
        Intent intent = new Intent(getContext(), ParentingRoadMapActivity.class);
        intent.putExtra("type", "MC");
        intent.putExtra("server_lv", mHomeData.mc.lv);
        startActivity(intent);
      } else {
        Intent intent = new Intent(MyApplication.getContext(), NewRoadMapActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", "MC");
        intent.putExtra("server_lv", mHomeData.mc.lv);
        MyApplication.getContext().startActivity(intent);
      }
    }
  }

  private void goPhonics() {
    // Opens the phonics roadmap when PH data exists; the sound plays either way.
    mSoundPoolWrapper.playSound(mSourceArray.get(1));
    if (mHomeData != null && mHomeData.ph != null) {
      Intent intent = new Intent(getContext(), NewRoadMapActivity.class);
      intent.putExtra("type", "PH");
      intent.putExtra("server_lv", mHomeData.ph.lv);
      startActivity(intent);
    }
  }

  /**
   * Main data entry from the presenter. The data is stored first because each render step reads
   * mHomeData. The stored guide code is seeded from the server's mask only when empty, and the
   * coupon request runs only when no guide is up and reshowing is allowed. Guide steps start only
   * after the tabs and banner are laid out and the loader is gone, so their targets exist.
   * dataBean must not be null, since it is used without a check.
   */
  @Override
  public void showData(HomeTemplate.DataBean dataBean) {
    mHomeData = dataBean;
    if (!isGuideShowing) {
      if (StringUtils.isEmpty(GuideMaskManager.getInstance().getHomeLevelPagerMask())) {
        GuideMaskManager.getInstance().setHomeLevelPagerMask(mHomeData.mask);
      }
      if (RateDialogs.isReshowAllowed()) {
        checkAnnouncementShare();
      }
    }
    showGuavatar(dataBean);
    showCourseList(dataBean);
    showTabs();
    cancelLoading();
    prepareShowMask();
    reportGuaClassVisible(mHomeData.xx != null);
    setGuaClassIdentify(dataBean);
  }

  /**
   * The cast requires the host to be MainActivity. Returns true while its generic notify fragment
   * is visible.
   */
  private boolean isLoginPermissionDialgShow() {
    MainActivity activity = (MainActivity) getActivity();
    return activity.mGenericNotifyFragment != null && activity.mGenericNotifyFragment.isVisible();
  }

  private void cancelLoading() {
    // 取消loading动画
    mLoading.cancelAnimation();
    mLoading.removeAllAnimatorListeners();
    mLoading.setVisibility(View.GONE);
  }

  /**
   * Copies the purchase state from the data into a user property.
   */
  private void setGuaClassIdentify(HomeTemplate.DataBean data) {
    AmplitudeTracker.getInstance().setUserProperty("GuaClassPurchased", data.GuaClassPurchased);
  }

  /**
   * Shows the banner only when the course list has one, creating the looper once; the category
   * adapter is refilled either way. With no course list at all, nothing changes here, so the
   * previous banner and list stay.
   */
  private void showCourseList(HomeTemplate.DataBean dataBean) {
    if (dataBean.courselist == null) {
      return;
    }
    if (dataBean.courselist.hasBanner()) {
      mRecommendContainer.setVisibility(View.VISIBLE);
      // The looper view is created once and refilled on later calls.
      // A new page view gets a new looper, so the banner moves there from the old one.
      if (mRecommendView != null && mRecommendView.getParent() != mRecommendLooper) {
        ((ViewGroup) mRecommendView.getParent()).removeView(mRecommendView);
        mRecommendLooper.addView(mRecommendView);
      }
      if (mRecommendView == null) {
        mRecommendView = new QualityCourseLooperView(getContext());
        mRecommendLooper.addView(mRecommendView);
      }
      if (mRecommendView != null) {
        mRecommendView.fillView(dataBean.courselist.banner);
        mRecommendView.setOnItemClickListener(this); // 这是banner的点击监听
        mRecommendView.startLoop();
      }
    } else {
      mRecommendContainer.setVisibility(View.GONE);
    }

    mRecommendAdapter.updateData(dataBean.courselist.data);
  }

  /**
   * Shows the pet entrance only when the data has a pet and the baby is over two. The old
   * animation is stopped first. The first set flag, in the order Necessary, Need, Hungry, Satisfy,
   * Sleep, picks the new one; with no flag set, the stopped animation stays. Otherwise the
   * entrance becomes INVISIBLE and keeps its space.
   */
  private void showGuavatar(HomeTemplate.DataBean dataBean) {
    boolean hasGuavatar = dataBean.guavatar != null;
    boolean isAgeOverTwo = UserManager.getInstance().isAgeOverTwo();
    if (hasGuavatar && isAgeOverTwo) {
      mGuavatarEntrance.setVisibility(View.VISIBLE);
      stopApng();
      if (dataBean.guavatar.isNecessary()) {
        showApng(dataBean.guavatar.getNecessaryUri());
      } else if (dataBean.guavatar.isNeed()) {
        showApng(dataBean.guavatar.getNeedUri());
      } else if (dataBean.guavatar.isHungry()) {
        showApng(dataBean.guavatar.getHungryUri());
      } else if (dataBean.guavatar.isSatisfy()) {
        showApng(dataBean.guavatar.getSatisfyUri());
      } else if (dataBean.guavatar.isSleep()) {
        showApng(dataBean.guavatar.getSleepUri());
      }
    } else {
      stopApng();
      mGuavatarEntrance.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * One display config shared by every pet animation load.
   */
  private com.github.sahasbhop.apngview.ApngImageLoader.ApngConfig mApngConfig =
      new com.github.sahasbhop.apngview.ApngImageLoader.ApngConfig(Integer.MAX_VALUE, true, false);

  /**
   * Calls displayApng only when the URI differs from what the view already holds. The same URI
   * just restarts the stopped drawable.
   */
  private void showApng(String apngUri) {
    com.github.sahasbhop.apngview.ApngDrawable apng = com.github.sahasbhop.apngview.ApngDrawable.getFromView(mGuavatarIcon);
    // 已经在显示同一个动画时只需继续播放
    boolean shouldSetRes = apng == null || !apngUri.equals(apng.getSourceUri());
    if (shouldSetRes) {
      com.github.sahasbhop.apngview.ApngImageLoader.getInstance().displayApng(apngUri, mGuavatarIcon, mApngConfig);
    } else {
      resumeApng();
    }
  }

  /**
   * Does nothing when the icon holds no animation or the animation is already stopped.
   */
  private void stopApng() {
    com.github.sahasbhop.apngview.ApngDrawable apng = com.github.sahasbhop.apngview.ApngDrawable.getFromView(mGuavatarIcon);
    if (apng == null) {
      return;
    }
    if (apng.isRunning()) {
      apng.stop();
    }
  }

  private void resumeApng() {
    com.github.sahasbhop.apngview.ApngDrawable apng = com.github.sahasbhop.apngview.ApngDrawable.getFromView(mGuavatarIcon);
    if (apng == null) {
      return;
    }
    apng.start();
  }

  /**
   * Asks the presenter for a coupon; the answer comes back in showCouponSmartDialog.
   */
  private void checkAnnouncementShare() {
    if (RateDialogs.isReshowAllowed()) {
      JlglLog.logDebug(TAG, "request smart coupon");
      getPresenter().requestCouponSmart();
    }
  }

  @Override
  public void showCouponSmartDialog(CouponSmartTemplate.Data couponSmart) {
    // A coupon with both a button text and an image is shown and its show time saved. Otherwise
    // the rate dialog is tried, and if it does not appear the share helper is attached.
    if (couponSmart != null && !TextUtils.isEmpty(couponSmart.button) && !TextUtils.isEmpty(couponSmart.img)) {
      PreferenceHelper.putLongAsync("PREFS_DIALOG_SHOW_TIME", System.currentTimeMillis());
      CouponSmartDialog dialog = new CouponSmartDialog(getActivity(), couponSmart);
      dialog.show();
    }
    else if (!showRateDialog()) {
      ShareDialogHelper.attach(getFragmentManager(), this, getActivity());
    }
  }

  /**
   * Called by the host when the home page is entered. It fetches the entrance test group unless
   * that test is hidden, then logs the view and the channel code.
   */
  public void reportEnterHomeView() {
    if (!MyApplication.hideEntranceTest) {
      AbTestManager.fetchEntranceGroup("A");
    }
    AmplitudeTracker.getInstance().logEvent("Home View");
    AmplitudeTracker.getInstance().setUserProperty("apk channel", AppConfig.appCode);
    JlglLog.logInfo("AmplitudeMgr", "AppConfig.CHANNEL_ID:%s", AppConfig.appCode);
  }

  /**
   * Shows the floating treasure from globe data. It stays hidden when the image or link is
   * missing, or when it hides after click and its per-id hide flag is stored. A trembling treasure
   * wobbles when its last stored click is at least a day old; with no click stored the time reads
   * 0, so it wobbles. A tap logs, routes, stores the hide flag synchronously if needed, and stores
   * the click time so the wobble then waits a day.
   */
  @Override
  public void showTreasure(final GlobeTemplate.Treasure treasure) {
    if (treasure == null || TextUtils.isEmpty(treasure.img) || TextUtils.isEmpty(treasure.url)) {
      showTreasure(false);
      return;
    }

    // 如果点击后需要隐藏的判断是否需要隐藏
    if (treasure.hideafterclick && PreferenceHelper.getBoolean(getHideFlagName(treasure._id), false)) {
      showTreasure(false);
      return;
    }

    showTreasure(true);
    Glide.with(this).load(treasure.img).dontAnimate().into(mTreasureImg);
    if (treasure.tremble) {
      long lastClickTime = PreferenceHelper.getLong(getTrembleClickFlagName(treasure._id), 0L);
      if (DateUtils.isAtLeastOneDayApart(lastClickTime, System.currentTimeMillis())) {
        trembleTreasure();
      }
    }
    mTreasureImg.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mClickManager.isFastClick()) {
          return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("URL", treasure.url);
        AmplitudeTracker.getInstance().logEventWithProperties("Treasure Click", map);
        UrlRouter.routeWithFragmentManager(getContext(), treasure.url, getFragmentManager());
        if (treasure.hideafterclick) {
          showTreasure(false);
          PreferenceHelper.putBooleanSync(getHideFlagName(treasure._id), true);
        }
        if (treasure.tremble) {
          PreferenceHelper.putLongAsync(getTrembleClickFlagName(treasure._id), System.currentTimeMillis());
        }
      }
    });
  }

  /**
   * Cancels any running wobble before starting a new one on the same image.
   */
  private void trembleTreasure() {
    if (objectAnimator != null) {
      objectAnimator.cancel();
    }
    objectAnimator = AnimationHelper.wobbleRotation(1, mTreasureImg);
    if (objectAnimator != null) {
      objectAnimator.start();
    }
  }

  private void showTreasure(boolean visible) {
    if (mTreasureImg != null) {
      mTreasureImg.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Preference keys are per treasure id, so a new treasure starts with no hide or click history.
   */
  private String getHideFlagName(String id) {
    return "HIDE_CLICK_" + id;
  }

  private String getTrembleClickFlagName(String id) {
    return "TREMBLE_CLICK_" + id;
  }

  @Override
  public void OnGuideShow(View v) {
  }

  @Override
  public void showClassRoom(String roleStatus, boolean hasNewCourse) {
    // Stores the role used by the 1v1 click and shows the red dot when there are new courses.
    // Teacher, student and buy show the container; any other role, null or empty, hides it.
    mClassIcon = roleStatus;
    if (mClassRedDot != null) {
      mClassRedDot.setVisibility(hasNewCourse ? View.VISIBLE : View.GONE);
    }
    if (mAction1v1 != null && m1v1Container != null) {
      if (!TextUtils.isEmpty(roleStatus)) {
        // setIconByType sets the launcher icon, but each branch below then sets s_icon_teacher, so
        // that is the icon that remains.
        setIconByType(roleStatus);
        if (TEACHER.equals(roleStatus)) {
          m1v1Container.setVisibility(View.VISIBLE);
          mAction1v1.setImageResource(R.drawable.s_icon_teacher);
        } else if (STUDENT.equals(roleStatus)) {
          m1v1Container.setVisibility(View.VISIBLE);
          mAction1v1.setImageResource(R.drawable.s_icon_teacher);
        } else if (BUY.equals(roleStatus)) {
          m1v1Container.setVisibility(View.VISIBLE);
          mAction1v1.setImageResource(R.drawable.s_icon_teacher);
        } else {
          m1v1Container.setVisibility(View.GONE);
        }
      } else {
        m1v1Container.setVisibility(View.GONE);
      }
    }
  }

  public void setIconByType(String type) {
    if (mAction1v1 == null) {
      return;
    }
    switch (type) {
      case TEACHER:
        mAction1v1.setImageResource(R.drawable.ic_launcher);
        break;
      case STUDENT:
        mAction1v1.setImageResource(R.drawable.ic_launcher);
        break;
      case BUY:
        mAction1v1.setImageResource(R.drawable.ic_launcher);
        break;
      default:
        break;
    }
  }

  @Override
  public void showMask(boolean show) {
    // Forwards to the host's mask only when the host is MainActivity.
    FragmentActivity context = getActivity();
    if (context instanceof MainActivity) {
      ((MainActivity) context).showMask(show);
    }
  }

  @Override
  public void onCourseItemClick(HomeTemplate.DataBean.CourseList.CourseData courseData, HomeTemplate.DataBean.CourseList.CourseData.CoursesBean item) {
    // Logs ID, category name, position and target when the item has an id, and an event without
    // properties otherwise. Logging and navigation are caught separately, so a failed log does not
    // stop navigation.
    try {
      Map<String, Object> param = new HashMap<>();
      if (!TextUtils.isEmpty(item.id)) {
        param.put("ID", item.id);
        param.put("CategroyName", courseData.ttl);
        param.put("Position", item.position);
        param.put("URL", item.target);
      }
      AmplitudeTracker.getInstance().logEventWithProperties("Recommend Banner Click", param);
    } catch (Exception e) {
      JlglLog.logError(TAG, e.toString());
    }

    try {
      // A target link is routed. Without one, a UnitFragment for the course id opens over
      // root_container with relay set, and goes on the back stack.
      if (!TextUtils.isEmpty(item.target)) {
        UrlRouter.route(getContext(), item.target);
      } else {
        BabyIntiationTemplete.Units mainUnitsObj = new BabyIntiationTemplete.Units();
        mainUnitsObj.relay = true;

        BabyIntiationTemplete.Curcourse curCourse = new BabyIntiationTemplete.Curcourse();
        curCourse._id = item.id;
        mainUnitsObj.curcourse = curCourse;

        Bundle args = new Bundle();
        args.putSerializable("UNIT_OBJ", mainUnitsObj);
        Fragment fragment =
            UnitFragment.instantiate(getContext(), UnitFragment.class.getCanonicalName(), args);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.right_slide_in, R.anim.right_slide_out,
            R.anim.right_slide_in, R.anim.right_slide_out);
        if (!fragment.isAdded()) {
          transaction.add(R.id.root_container, fragment, UnitFragment.FRAGMENT_TAG);
          transaction.addToBackStack(UnitFragment.FRAGMENT_TAG);
        } else {
          transaction.show(fragment);
        }
        transaction.commitAllowingStateLoss();
      }
    } catch (Exception e) {
      CrashReporter.logException(e);
    }
  }

  @Override
  public void onGuaClick() {
    // A pet tap from a guide component opens the XX roadmap only during step 4, the course card
    // guide.
    if (mMaskIndex == 4) {
      // 点击那么就需要进入superroadmap了
      goSuper();
    }
  }

  public void onLevelSwitchExit() {
    // Clears the flag set in showLevelPager and brings the next guide, which hides the mask.
    isGuideShowing = false;
    if (mActivity != null) {
      mActivity.toggleMask(true);
    }
    // prepareShowMask then reads the code stored when step 1 began, MSK002, and moves on to the
    // tiles guide if the page is still visible and resumed.
    prepareShowMask();
  }

  private void reportGuaClassVisible(boolean visible) {
  }
}
