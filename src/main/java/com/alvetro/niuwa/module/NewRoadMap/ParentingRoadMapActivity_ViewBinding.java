/*
 * Looks up each view the road-map activity needs under a given root view, stores it in the
 * activity's fields, and wires click handlers on eight views to activity methods. The constructor
 * does all the binding at once and must run on the UI thread after the activity's layout exists.
 * unbind reverses it. Every lookup is required, so a missing or wrongly typed view raises an error
 * that names the field or method involved. Each viewNNN field keeps one clickable view so that
 * unbind can detach its listener.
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

/**
 * Holds the bound activity until unbind. A null target marks the bindings as already cleared.
 */
public class ParentingRoadMapActivity_ViewBinding implements Unbinder {
  private ParentingRoadMapActivity target;

  /**
   * This clickable view is kept only so unbind can remove its listener. The seven view fields
   * below do the same for the other click targets.
   */
  private View view2131296576;

  private View view2131297328;

  private View view2131297219;

  private View view2131297763;

  private View view2131296575;

  private View view2131297277;

  private View view2131296445;

  private View view2131297240;

  @UiThread
  public ParentingRoadMapActivity_ViewBinding(ParentingRoadMapActivity target) {
    // Uses the window's decor view as the search root, so the activity must already have set its
    // content view or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ParentingRoadMapActivity_ViewBinding(final ParentingRoadMapActivity target, View source) {
    this.target = target;

    // This variable is reused for each clickable view so the view can be cast into a field and
    // also kept for unbind.
    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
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
    // The description string names both the field and the click method, so a failing lookup
    // reports which binding broke.
    view = Utils.findRequiredView(source, R.id.buy_road_map, "field 'mBuyAll' and method 'onBuyAll'");
    target.mBuyAll = Utils.castView(view, R.id.buy_road_map, "field 'mBuyAll'", ImageView.class);
    view2131296576 = view;
    // The debouncing listener ignores a click that comes too soon after the previous one, so a
    // double tap does not run onBuyAll twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBuyAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.lucky_bag, "field 'mLuckBag' and method 'onLuckBagClick'");
    target.mLuckBag = Utils.castView(view, R.id.lucky_bag, "field 'mLuckBag'", ImageView.class);
    view2131297328 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLuckBagClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.left_find_current, "field 'mLeftFindCurrent' and method 'findLeftCurrent'");
    target.mLeftFindCurrent = Utils.castView(view, R.id.left_find_current, "field 'mLeftFindCurrent'", RelativeLayout.class);
    view2131297219 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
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
      public void doClick(View v) {
        target.findRightCurrent();
      }
    });
    view = Utils.findRequiredView(source, R.id.buy_one_v_one, "field 'mBuyOneVOne' and method 'onBuyOneVOne'");
    target.mBuyOneVOne = Utils.castView(view, R.id.buy_one_v_one, "field 'mBuyOneVOne'", TextView.class);
    view2131296575 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBuyOneVOne();
      }
    });
    target.mStatusContainer = Utils.findRequiredViewAsType(source, R.id.status_container, "field 'mStatusContainer'", LinearLayout.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mCiteBearIv = Utils.findRequiredViewAsType(source, R.id.cite_bear_iv, "field 'mCiteBearIv'", ImageView.class);
    target.mLoadingProgressContainer = Utils.findRequiredViewAsType(source, R.id.loading_progress_container, "field 'mLoadingProgressContainer'", RelativeLayout.class);
    target.mRoadmapBgRv = Utils.findRequiredViewAsType(source, R.id.roadmap_bg_rv, "field 'mRoadmapBgRv'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.listen_tv, "field 'mListenTv' and method 'gotoAudioPlay'");
    // The listen view is assigned without a cast, so the field accepts any view type.
    target.mListenTv = view;
    view2131297277 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.gotoAudioPlay();
      }
    });
    target.mLevel = Utils.findRequiredViewAsType(source, R.id.level, "field 'mLevel'", TextView.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loading_anim, "field 'mLoadingView'", LottieAnimationView.class);
    target.mLoadingText = Utils.findRequiredViewAsType(source, R.id.loading_text, "field 'mLoadingText'", TextView.class);
    // The back button and the level container are bound only for clicks. No activity field
    // receives them, so their views are held only in the listener fields.
    view = Utils.findRequiredView(source, R.id.back_btn, "method 'onBackIconClick'");
    view2131296445 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackIconClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.level_container, "method 'onClickLvBtn'");
    view2131297240 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickLvBtn();
      }
    });
  }

  /**
   * Subclasses that override unbind must call this implementation so these fields and listeners
   * are still cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    // Copies the target to a local before clearing it, so the activity's fields can still be
    // nulled after this.target is reset.
    ParentingRoadMapActivity target = this.target;
    // A second unbind call throws rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to its views, so the activity no longer
    // points into the view hierarchy after unbinding.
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
    target.mRoadmapBgRv = null;
    target.mListenTv = null;
    target.mLevel = null;
    target.mLoadingView = null;
    target.mLoadingText = null;

    // Removing each listener breaks the link from the view back to the anonymous listener, which
    // holds the activity as its target.
    view2131296576.setOnClickListener(null);
    view2131296576 = null;
    view2131297328.setOnClickListener(null);
    view2131297328 = null;
    view2131297219.setOnClickListener(null);
    view2131297219 = null;
    view2131297763.setOnClickListener(null);
    view2131297763 = null;
    view2131296575.setOnClickListener(null);
    view2131296575 = null;
    view2131297277.setOnClickListener(null);
    view2131297277 = null;
    view2131296445.setOnClickListener(null);
    view2131296445 = null;
    view2131297240.setOnClickListener(null);
    view2131297240 = null;
  }
}
