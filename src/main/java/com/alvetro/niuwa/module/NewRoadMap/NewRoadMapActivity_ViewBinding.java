/*
 * Wires NewRoadMapActivity's fields to views found by id under a root view, and attaches click
 * listeners that forward taps to the activity's handler methods. The constructor fills every field
 * and keeps each clicked view in its own view field, so that unbind can later detach that view's
 * listener. unbind then clears the activity's fields and those listeners. Binding must run after
 * the activity's layout is in place, because every lookup is required and fails otherwise, and
 * unbind may run only once.
 */
package com.alvetro.niuwa.module.NewRoadMap;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.widget.TranslateImageView;
import com.alvetro.niuwa.common.widget.customview.SuperView;
import com.liulishuo.magicprogresswidget.MagicProgressBar;

public class NewRoadMapActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. The constructor sets it and unbind clears it first, which is how a
   * repeated unbind is detected.
   */
  private NewRoadMapActivity target;

  /**
   * Each view field like this one holds a view that was given a click listener, so unbind can
   * detach exactly those listeners and no others.
   */
  private View view2131296576;

  private View view2131296934;

  private View view2131297328;

  private View view2131297219;

  private View view2131297763;

  private View view2131296575;

  private View view2131297749;

  private View view2131297277;

  private View view2131297240;

  /**
   * Holds the back icon, which has a click listener but no matching activity field.
   */
  private View view2131296445;

  /**
   * Uses the window's decor view as the search root, so ids are looked up across the whole window
   * content. The activity's content view must already be set, or the required lookups throw.
   */
  @UiThread
  public NewRoadMapActivity_ViewBinding(NewRoadMapActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Looks up each view under source and assigns it to the matching activity field. For clickable
   * views it also registers a listener that calls the activity's handler. A missing id, or a view
   * of the wrong class, throws IllegalStateException, and the quoted description names the field
   * or method in the message.
   */
  @UiThread
  public NewRoadMapActivity_ViewBinding(final NewRoadMapActivity target, View source) {
    this.target = target;

    // Reused for each clickable view: the view is found once as a plain View, cast for the field,
    // and kept for unbind.
    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.roadmap_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mWordText = Utils.findRequiredViewAsType(source, R.id.word_txt, "field 'mWordText'", TextView.class);
    target.mSpeakText = Utils.findRequiredViewAsType(source, R.id.speak_txt, "field 'mSpeakText'", TextView.class);
    target.mPhonicsTxt = Utils.findRequiredViewAsType(source, R.id.phonics_txt, "field 'mPhonicsTxt'", TextView.class);
    target.mWordIcon = Utils.findRequiredViewAsType(source, R.id.word_icon, "field 'mWordIcon'", ImageView.class);
    target.mSpeakIcon = Utils.findRequiredViewAsType(source, R.id.speak_icon, "field 'mSpeakIcon'", ImageView.class);
    target.mPhonicsIcon = Utils.findRequiredViewAsType(source, R.id.phonics_icon, "field 'mPhonicsIcon'", ImageView.class);
    target.mNewRoadMapRoot = Utils.findRequiredViewAsType(source, R.id.new_roadmap_root, "field 'mNewRoadMapRoot'", SuperView.class);
    target.mLessonTypeTxt = Utils.findRequiredViewAsType(source, R.id.lesson_type_txt, "field 'mLessonTypeTxt'", TextView.class);
    target.mCurrentCourse = Utils.findRequiredViewAsType(source, R.id.current_course, "field 'mCurrentCourse'", TextView.class);
    target.mTotalCourse = Utils.findRequiredViewAsType(source, R.id.total_course, "field 'mTotalCourse'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressBar'", MagicProgressBar.class);
    target.mRoadMapBgBelow = Utils.findRequiredViewAsType(source, R.id.roadmap_bg_iv_below, "field 'mRoadMapBgBelow'", TranslateImageView.class);
    target.mWordContainer = Utils.findRequiredViewAsType(source, R.id.word_container, "field 'mWordContainer'", RelativeLayout.class);
    target.mSpeakContainer = Utils.findRequiredViewAsType(source, R.id.speak_container, "field 'mSpeakContainer'", RelativeLayout.class);
    target.mPhonicsContainer = Utils.findRequiredViewAsType(source, R.id.phonics_container, "field 'mPhonicsContainer'", RelativeLayout.class);
    // For views that also take a click, the lookup and the cast are separate steps, so the same
    // View instance can be stored in the field and kept for unbind.
    view = Utils.findRequiredView(source, R.id.buy_road_map, "field 'mBuyAll' and method 'onBuyAll'");
    target.mBuyAll = Utils.castView(view, R.id.buy_road_map, "field 'mBuyAll'", ImageView.class);
    view2131296576 = view;
    // DebouncingOnClickListener drops a tap that arrives before the main thread has finished
    // handling the previous one, so quick repeat taps do not call onBuyAll twice. Every listener
    // below works the same way.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBuyAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_entrance_test, "field 'mBtnEntranceTest' and method 'testEntrance'");
    target.mBtnEntranceTest = Utils.castView(view, R.id.btn_entrance_test, "field 'mBtnEntranceTest'", ImageView.class);
    view2131296934 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.testEntrance();
      }
    });
    view = Utils.findRequiredView(source, R.id.lucky_bag, "field 'mLuckBag' and method 'onLuckBagClick'");
    target.mLuckBag = Utils.castView(view, R.id.lucky_bag, "field 'mLuckBag'", ImageView.class);
    view2131297328 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLuckBagClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.left_find_current, "field 'mLeftFindCurrent' and method 'findLeftCurrent'");
    target.mLeftFindCurrent = Utils.castView(view, R.id.left_find_current, "field 'mLeftFindCurrent'", RelativeLayout.class);
    view2131297219 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.findLeftCurrent();
      }
    });
    target.mLeftBabyIv = Utils.findRequiredViewAsType(source, R.id.left_baby_iv, "field 'mLeftBabyIv'", ImageView.class);
    target.mRightBabyIv = Utils.findRequiredViewAsType(source, R.id.right_baby_iv, "field 'mRightBabyIv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.right_find_current, "field 'mRightFindCurrent' and method 'findRightCurrent'");
    target.mRightFindCurrent = Utils.castView(view, R.id.right_find_current, "field 'mRightFindCurrent'", RelativeLayout.class);
    view2131297763 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.findRightCurrent();
      }
    });
    view = Utils.findRequiredView(source, R.id.buy_one_v_one, "field 'mBuyOneVOne' and method 'onBuyOneVOne'");
    target.mBuyOneVOne = Utils.castView(view, R.id.buy_one_v_one, "field 'mBuyOneVOne'", TextView.class);
    view2131296575 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBuyOneVOne();
      }
    });
    target.mStatusContainer = Utils.findRequiredViewAsType(source, R.id.status_container, "field 'mStatusContainer'", LinearLayout.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mCiteBearIv = Utils.findRequiredViewAsType(source, R.id.cite_bear_iv, "field 'mCiteBearIv'", ImageView.class);
    target.mLoadingProgressContainer = Utils.findRequiredViewAsType(source, R.id.loading_progress_container, "field 'mLoadingProgressContainer'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.review_tv, "field 'imgReview' and method 'goReview'");
    target.imgReview = Utils.castView(view, R.id.review_tv, "field 'imgReview'", ImageView.class);
    view2131297749 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goReview();
      }
    });
    target.mRoadMapBgRv = Utils.findRequiredViewAsType(source, R.id.roadmap_bg_rv, "field 'mRoadMapBgRv'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.listen_tv, "field 'mListenTv' and method 'gotoAudioPlay'");
    // The view is assigned without castView, so no class check is made and any view with this id
    // is accepted.
    target.mListenTv = view;
    view2131297277 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoAudioPlay();
      }
    });
    target.mLevel = Utils.findRequiredViewAsType(source, R.id.level, "field 'mLevel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.level_container, "field 'mLevelContainer' and method 'onClickLvBtn'");
    target.mLevelContainer = Utils.castView(view, R.id.level_container, "field 'mLevelContainer'", RelativeLayout.class);
    view2131297240 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLvBtn();
      }
    });
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loading_anim, "field 'mLoadingView'", LottieAnimationView.class);
    target.mLoadingText = Utils.findRequiredViewAsType(source, R.id.loading_text, "field 'mLoadingText'", TextView.class);
    target.mImgParentCourse = Utils.findRequiredViewAsType(source, R.id.img_parent_course, "field 'mImgParentCourse'", ImageView.class);
    target.mImgGuaCourse = Utils.findRequiredViewAsType(source, R.id.img_gua_course, "field 'mImgGuaCourse'", ImageView.class);
    // The back icon is bound only to a method, so nothing is assigned on the activity and the
    // description names just onBackIconClick.
    view = Utils.findRequiredView(source, R.id.back_icon, "method 'onBackIconClick'");
    view2131296445 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackIconClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies target to a local and clears the field before any other work, so a second call throws
    // instead of clearing twice.
    NewRoadMapActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this point, activity code that reads these fields sees null rather than the old views.
    target.mRecyclerView = null;
    target.mWordText = null;
    target.mSpeakText = null;
    target.mPhonicsTxt = null;
    target.mWordIcon = null;
    target.mSpeakIcon = null;
    target.mPhonicsIcon = null;
    target.mNewRoadMapRoot = null;
    target.mLessonTypeTxt = null;
    target.mCurrentCourse = null;
    target.mTotalCourse = null;
    target.mProgressBar = null;
    target.mRoadMapBgBelow = null;
    target.mWordContainer = null;
    target.mSpeakContainer = null;
    target.mPhonicsContainer = null;
    target.mBuyAll = null;
    target.mBtnEntranceTest = null;
    target.mLuckBag = null;
    target.mLeftFindCurrent = null;
    target.mLeftBabyIv = null;
    target.mRightBabyIv = null;
    target.mRightFindCurrent = null;
    target.mBuyOneVOne = null;
    target.mStatusContainer = null;
    target.mTitle = null;
    target.mCiteBearIv = null;
    target.mLoadingProgressContainer = null;
    target.imgReview = null;
    target.mRoadMapBgRv = null;
    target.mListenTv = null;
    target.mLevel = null;
    target.mLevelContainer = null;
    target.mLoadingView = null;
    target.mLoadingText = null;
    target.mImgParentCourse = null;
    target.mImgGuaCourse = null;

    // Listeners are detached before the view references are dropped. Each listener holds the
    // activity, so this removes the views' link back to it.
    view2131296576.setOnClickListener(null);
    view2131296576 = null;
    view2131296934.setOnClickListener(null);
    view2131296934 = null;
    view2131297328.setOnClickListener(null);
    view2131297328 = null;
    view2131297219.setOnClickListener(null);
    view2131297219 = null;
    view2131297763.setOnClickListener(null);
    view2131297763 = null;
    view2131296575.setOnClickListener(null);
    view2131296575 = null;
    view2131297749.setOnClickListener(null);
    view2131297749 = null;
    view2131297277.setOnClickListener(null);
    view2131297277 = null;
    view2131297240.setOnClickListener(null);
    view2131297240 = null;
    view2131296445.setOnClickListener(null);
    view2131296445 = null;
  }
}
