/*
 * Connects SuperRoadMapActivity's view fields and click handlers to the views in a layout tree.
 * The constructor looks up each id under the source view, checks the view's type and assigns it to
 * the matching activity field. For seven ids it also installs a DebouncingOnClickListener that
 * calls an activity method, and it keeps those seven views in fields of its own so unbind can
 * detach them. unbind may run once: it nulls every activity field the constructor set, removes all
 * seven listeners and rejects any later call.
 */
package com.alvetro.niuwa.module.SuperRoadMap;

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
import com.liulishuo.magicprogresswidget.MagicProgressBar;

public class SuperRoadMapActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind. Null afterwards marks the bindings as cleared.
   */
  private SuperRoadMapActivity target;

  /**
   * Each field named view followed by digits keeps one clicked view only so that unbind can remove
   * its listener. They hold no other state.
   */
  private View view2131297219;

  private View view2131297763;

  private View view2131296574;

  private View view2131296934;

  private View view2131296648;

  private View view2131296445;

  private View view2131297240;

  @UiThread
  public SuperRoadMapActivity_ViewBinding(SuperRoadMapActivity target) {
    // Uses the window's decor view as the root, so ids are searched across the whole window. The
    // content view must already be set, or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SuperRoadMapActivity_ViewBinding(final SuperRoadMapActivity target, View source) {
    this.target = target;

    // Reused for every clickable id: it carries the looked-up view from the find, through the
    // cast, to the listener assignment.
    View view;
    // Required lookups throw IllegalStateException, with the quoted field description in the
    // message, when an id is absent under source or the view has another type. A layout missing
    // any of these ids fails here, before the activity can use half-bound fields.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mWordText = Utils.findRequiredViewAsType(source, R.id.word_txt, "field 'mWordText'", TextView.class);
    target.mSpeakText = Utils.findRequiredViewAsType(source, R.id.speak_txt, "field 'mSpeakText'", TextView.class);
    target.mPhonicsTxt = Utils.findRequiredViewAsType(source, R.id.phonics_txt, "field 'mPhonicsTxt'", TextView.class);
    target.mWordIcon = Utils.findRequiredViewAsType(source, R.id.word_icon, "field 'mWordIcon'", ImageView.class);
    target.mSpeakIcon = Utils.findRequiredViewAsType(source, R.id.speak_icon, "field 'mSpeakIcon'", ImageView.class);
    target.mPhonicsIcon = Utils.findRequiredViewAsType(source, R.id.phonics_icon, "field 'mPhonicsIcon'", ImageView.class);
    target.mNewRoadMapRoot = Utils.findRequiredViewAsType(source, R.id.super_roadmap_root, "field 'mNewRoadMapRoot'", RelativeLayout.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressBar'", MagicProgressBar.class);
    target.mRoadMapBgBelow = Utils.findRequiredViewAsType(source, R.id.roadmap_bg_iv_below, "field 'mRoadMapBgBelow'", TranslateImageView.class);
    target.mWordContainer = Utils.findRequiredViewAsType(source, R.id.word_container, "field 'mWordContainer'", RelativeLayout.class);
    target.mSpeakContainer = Utils.findRequiredViewAsType(source, R.id.speak_container, "field 'mSpeakContainer'", RelativeLayout.class);
    target.mPhonicsContainer = Utils.findRequiredViewAsType(source, R.id.phonics_container, "field 'mPhonicsContainer'", RelativeLayout.class);
    // For a view that is both a field and a click target, findRequiredView fetches it once,
    // castView types it for the field, and that same instance receives the listener.
    view = Utils.findRequiredView(source, R.id.left_find_current, "field 'mLeftFindCurrent' and method 'findLeftCurrent'");
    target.mLeftFindCurrent = Utils.castView(view, R.id.left_find_current, "field 'mLeftFindCurrent'", RelativeLayout.class);
    view2131297219 = view;
    // DebouncingOnClickListener ignores clicks that arrive before its re-enable post has run on
    // the main thread, so a rapid double tap calls findLeftCurrent only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.findLeftCurrent();
      }
    });
    // The two baby icons are plain fields and get no listener.
    target.mLeftBabyIv = Utils.findRequiredViewAsType(source, R.id.left_baby_iv, "field 'mLeftBabyIv'", ImageView.class);
    target.mRightBabyIv = Utils.findRequiredViewAsType(source, R.id.right_baby_iv, "field 'mRightBabyIv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.right_find_current, "field 'mRightFindCurrent' and method 'findRightCurrent'");
    target.mRightFindCurrent = Utils.castView(view, R.id.right_find_current, "field 'mRightFindCurrent'", RelativeLayout.class);
    view2131297763 = view;
    // Same pattern as the left button, routing clicks to findRightCurrent.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.findRightCurrent();
      }
    });
    target.mStatusContainer = Utils.findRequiredViewAsType(source, R.id.status_container, "field 'mStatusContainer'", LinearLayout.class);
    target.mLoadingProgressContainer = Utils.findRequiredViewAsType(source, R.id.loading_progress_container, "field 'mLoadingProgressContainer'", RelativeLayout.class);
    target.mRoadmapBgRv = Utils.findRequiredViewAsType(source, R.id.roadmap_bg_rv, "field 'mRoadmapBgRv'", RecyclerView.class);
    target.mTopTxt = Utils.findRequiredViewAsType(source, R.id.top_txt, "field 'mTopTxt'", TextView.class);
    target.mUnitTitle = Utils.findRequiredViewAsType(source, R.id.unit_title, "field 'mUnitTitle'", TextView.class);
    target.mArrow = Utils.findRequiredViewAsType(source, R.id.arrow, "field 'mArrow'", ImageView.class);
    // buy_course is bound to the field mBtn, and its clicks call buyCourse.
    view = Utils.findRequiredView(source, R.id.buy_course, "field 'mBtn' and method 'buyCourse'");
    target.mBtn = Utils.castView(view, R.id.buy_course, "field 'mBtn'", ImageView.class);
    view2131296574 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buyCourse();
      }
    });
    // Clicks on the entrance test button call testEntrance.
    view = Utils.findRequiredView(source, R.id.btn_entrance_test, "field 'mBtnEntranceTest' and method 'testEntrance'");
    target.mBtnEntranceTest = Utils.castView(view, R.id.btn_entrance_test, "field 'mBtnEntranceTest'", ImageView.class);
    view2131296934 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.testEntrance();
      }
    });
    target.unLockLessonTxt = Utils.findRequiredViewAsType(source, R.id.unlock_lesson_txt, "field 'unLockLessonTxt'", TextView.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loading_anim, "field 'mLoadingView'", LottieAnimationView.class);
    target.mLoadingText = Utils.findRequiredViewAsType(source, R.id.loading_text, "field 'mLoadingText'", TextView.class);
    // The check view is both a field and the trigger for goCheck.
    view = Utils.findRequiredView(source, R.id.check, "field 'mCheckView' and method 'goCheck'");
    target.mCheckView = Utils.castView(view, R.id.check, "field 'mCheckView'", ImageView.class);
    view2131296648 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goCheck();
      }
    });
    // back_icon and level_container get no activity field: they are looked up only to attach click
    // handlers, so the digit-named fields hold the only references here.
    view = Utils.findRequiredView(source, R.id.back_icon, "method 'onBackIconClick'");
    view2131296445 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackIconClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.level_container, "method 'onCoursePlanBtnClick'");
    view2131297240 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCoursePlanBtnClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SuperRoadMapActivity target = this.target;
    // A second unbind throws instead of running again, because the first call left target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the activity's fields are nulled, so this object no longer holds the
    // activity.
    this.target = null;

    // Nulling each field removes the activity's references to the views bound above.
    target.mRecyclerView = null;
    target.mWordText = null;
    target.mSpeakText = null;
    target.mPhonicsTxt = null;
    target.mWordIcon = null;
    target.mSpeakIcon = null;
    target.mPhonicsIcon = null;
    target.mNewRoadMapRoot = null;
    target.mProgressBar = null;
    target.mRoadMapBgBelow = null;
    target.mWordContainer = null;
    target.mSpeakContainer = null;
    target.mPhonicsContainer = null;
    target.mLeftFindCurrent = null;
    target.mLeftBabyIv = null;
    target.mRightBabyIv = null;
    target.mRightFindCurrent = null;
    target.mStatusContainer = null;
    target.mLoadingProgressContainer = null;
    target.mRoadmapBgRv = null;
    target.mTopTxt = null;
    target.mUnitTitle = null;
    target.mArrow = null;
    target.mBtn = null;
    target.mBtnEntranceTest = null;
    target.unLockLessonTxt = null;
    target.mLoadingView = null;
    target.mLoadingText = null;
    target.mCheckView = null;

    // Each clicked view first gets a null listener, which drops the handler that calls back into
    // the activity, and then loses its reference here.
    view2131297219.setOnClickListener(null);
    view2131297219 = null;
    view2131297763.setOnClickListener(null);
    view2131297763 = null;
    view2131296574.setOnClickListener(null);
    view2131296574 = null;
    view2131296934.setOnClickListener(null);
    view2131296934 = null;
    view2131296648.setOnClickListener(null);
    view2131296648 = null;
    view2131296445.setOnClickListener(null);
    view2131296445 = null;
    view2131297240.setOnClickListener(null);
    view2131297240 = null;
  }
}
