/*
 * Wires a review screen's views and click handlers onto a ReviewFragment, then undoes that wiring
 * on request. The constructor looks up every view by id under the given root, stores most of them
 * in the fragment's fields, and attaches debounced click listeners that call back into the
 * fragment. Views that carry a listener are also kept in this object's own fields, so unbind can
 * detach their listeners later. The constructor is called once with a fragment and its root view.
 * unbind may then be called exactly once to null the fragment's view fields and remove every
 * listener.
 */
package com.alvetro.niuwa.module.mcphonics.review;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvetro.niuwa.R;
import com.liulishuo.magicprogresswidget.MagicProgressBar;
import com.makeramen.roundedimageview.RoundedImageView;

public class ReviewFragment_ViewBinding implements Unbinder {
  /**
   * Fragment that receives the views and click callbacks; set to null by unbind, which is how a
   * second unbind call is detected.
   */
  private ReviewFragment target;

  /**
   * Each field of this kind holds one view that has a click listener, kept only so unbind can
   * remove that listener; some of these views are never stored on the fragment.
   */
  private View view2131296970;

  private View view2131296973;

  private View view2131297912;

  private View view2131297917;

  private View view2131296445;

  private View view2131296320;

  private View view2131297476;

  /**
   * Must run on the UI thread; each required lookup fails with an exception naming the quoted
   * field or method if the id is absent under source, so the layout has to contain every id used
   * here.
   */
  @UiThread
  public ReviewFragment_ViewBinding(final ReviewFragment target, View source) {
    this.target = target;

    View view;
    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", RoundedImageView.class);
    target.courseTitle = Utils.findRequiredViewAsType(source, com.alvetro.niuwa.R.id.course_title, "field 'courseTitle'", TextView.class);
    target.startReviewContainer = Utils.findRequiredViewAsType(source, com.alvetro.niuwa.R.id.start_review_container, "field 'startReviewContainer'", RelativeLayout.class);
    target.noReviewContainer = Utils.findRequiredViewAsType(source, com.alvetro.niuwa.R.id.no_review_container, "field 'noReviewContainer'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, com.alvetro.niuwa.R.id.progress_bar, "field 'progressBar'", MagicProgressBar.class);
    target.progressContainer = Utils.findRequiredViewAsType(source, com.alvetro.niuwa.R.id.progress_container, "field 'progressContainer'", RelativeLayout.class);
    target.finishReviewContainer = Utils.findRequiredViewAsType(source, com.alvetro.niuwa.R.id.finish_review_container, "field 'finishReviewContainer'", RelativeLayout.class);
    // Looked up untyped first because the same view is needed both as a TextView field on the
    // fragment and as the owner of a click listener.
    view = Utils.findRequiredView(source, com.alvetro.niuwa.R.id.finish_continue, "field 'finishContinue' and method 'startReview'");
    target.finishContinue = Utils.castView(view, com.alvetro.niuwa.R.id.finish_continue, "field 'finishContinue'", TextView.class);
    view2131296970 = view;
    // Debounced listener ignores rapid repeat taps; the tapped view is passed through because
    // startReview takes a View argument.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // The same startReview handler is also bound to the start-review action further down, so
        // either button starts a review.
        target.startReview(clickedView);
      }
    });
    view = Utils.findRequiredView(source, com.alvetro.niuwa.R.id.finish_tomorrow, "field 'finishTomorrow' and method 'onReviewTomorrow'");
    target.finishTomorrow = Utils.castView(view, com.alvetro.niuwa.R.id.finish_tomorrow, "field 'finishTomorrow'", TextView.class);
    view2131296973 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // onReviewTomorrow is shared with the separate no-review "tomorrow" button bound at the
        // end of the constructor.
        target.onReviewTomorrow();
      }
    });
    target.mIconHasReview = Utils.findRequiredViewAsType(source, com.alvetro.niuwa.R.id.icon_has_review, "field 'mIconHasReview'", RoundedImageView.class);
    target.courseTxtHasReview = Utils.findRequiredViewAsType(source, com.alvetro.niuwa.R.id.course_title_has_review, "field 'courseTxtHasReview'", TextView.class);
    target.mProgressTxt = Utils.findRequiredViewAsType(source, com.alvetro.niuwa.R.id.progess_txt, "field 'mProgressTxt'", TextView.class);
    target.mReviewProgressTxt = Utils.findRequiredViewAsType(source, com.alvetro.niuwa.R.id.review_progress, "field 'mReviewProgressTxt'", TextView.class);
    target.mContainueStudyContainer = Utils.findRequiredViewAsType(source, com.alvetro.niuwa.R.id.continue_study_container, "field 'mContainueStudyContainer'", LinearLayout.class);
    target.mShareContainer = Utils.findRequiredViewAsType(source, com.alvetro.niuwa.R.id.share_container, "field 'mShareContainer'", RelativeLayout.class);
    view = Utils.findRequiredView(source, com.alvetro.niuwa.R.id.share_to_pengyouquan, "field 'pengyouquanContainer' and method 'onPengYouQuanClick'");
    target.pengyouquanContainer = Utils.castView(view, com.alvetro.niuwa.R.id.share_to_pengyouquan, "field 'pengyouquanContainer'", RelativeLayout.class);
    view2131297912 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onPengYouQuanClick();
      }
    });
    view = Utils.findRequiredView(source, com.alvetro.niuwa.R.id.share_to_wechat, "field 'weixinContainer' and method 'onWeiXinClick'");
    target.weixinContainer = Utils.castView(view, com.alvetro.niuwa.R.id.share_to_wechat, "field 'weixinContainer'", RelativeLayout.class);
    view2131297917 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onWeiXinClick();
      }
    });
    target.noReViewTxt = Utils.findRequiredViewAsType(source, com.alvetro.niuwa.R.id.no_review_text, "field 'noReViewTxt'", TextView.class);
    target.noReviewSubTxt = Utils.findRequiredViewAsType(source, com.alvetro.niuwa.R.id.no_review_subText, "field 'noReviewSubTxt'", TextView.class);
    target.bearIcon = Utils.findRequiredViewAsType(source, com.alvetro.niuwa.R.id.bear_icon, "field 'bearIcon'", ImageView.class);
    target.courseDoneTxt = Utils.findRequiredViewAsType(source, com.alvetro.niuwa.R.id.course_done_txt, "field 'courseDoneTxt'", TextView.class);
    // The back icon gets only a click handler; no fragment field refers to it.
    view = Utils.findRequiredView(source, com.alvetro.niuwa.R.id.back_icon, "method 'back'");
    view2131296445 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.back();
      }
    });
    // Binds a second entry point to startReview, alongside the finish-continue button.
    view = Utils.findRequiredView(source, com.alvetro.niuwa.R.id.action_start_review, "method 'startReview'");
    view2131296320 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.startReview(clickedView);
      }
    });
    view = Utils.findRequiredView(source, com.alvetro.niuwa.R.id.no_review_tomorrow, "method 'onReviewTomorrow'");
    view2131297476 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onReviewTomorrow();
      }
    });
  }

  /**
   * Subclasses overriding this must call through, since it is the only place listeners are
   * removed.
   */
  @Override
  @CallSuper
  public void unbind() {
    ReviewFragment target = this.target;
    // Calling unbind twice is rejected rather than silently repeated.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields below, so a later call fails at the check above even if clearing
    // stops partway.
    this.target = null;

    // Dropping the fragment's view references lets the view hierarchy be collected while the
    // fragment object lives on.
    target.icon = null;
    target.courseTitle = null;
    target.startReviewContainer = null;
    target.noReviewContainer = null;
    target.progressBar = null;
    target.progressContainer = null;
    target.finishReviewContainer = null;
    target.finishContinue = null;
    target.finishTomorrow = null;
    target.mIconHasReview = null;
    target.courseTxtHasReview = null;
    target.mProgressTxt = null;
    target.mReviewProgressTxt = null;
    target.mContainueStudyContainer = null;
    target.mShareContainer = null;
    target.pengyouquanContainer = null;
    target.weixinContainer = null;
    target.noReViewTxt = null;
    target.noReviewSubTxt = null;
    target.bearIcon = null;
    target.courseDoneTxt = null;

    // Listeners capture the fragment, so each must be detached before its view reference is
    // dropped, or the views would keep the fragment reachable.
    view2131296970.setOnClickListener(null);
    view2131296970 = null;
    view2131296973.setOnClickListener(null);
    view2131296973 = null;
    view2131297912.setOnClickListener(null);
    view2131297912 = null;
    view2131297917.setOnClickListener(null);
    view2131297917 = null;
    view2131296445.setOnClickListener(null);
    view2131296445 = null;
    view2131296320.setOnClickListener(null);
    view2131296320 = null;
    view2131297476.setOnClickListener(null);
    view2131297476 = null;
  }
}
