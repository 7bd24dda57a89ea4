/*
 * Connects OneVOneCoursePurchaseSuccessActivity's back icon to onClickBack through a debounced
 * click listener, and unbind removes that listener again.
 */
package com.alvetro.niuwa.module.NewRoadMap;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvetro.niuwa.R;

public class OneVOneCoursePurchaseSuccessActivity_ViewBinding implements Unbinder {
  private OneVOneCoursePurchaseSuccessActivity target;

  private View view2131296445;

  /**
   * Searches the window's decor view, so the activity's layout must be set first or the required
   * lookup throws.
   */
  @UiThread
  public OneVOneCoursePurchaseSuccessActivity_ViewBinding(
      OneVOneCoursePurchaseSuccessActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OneVOneCoursePurchaseSuccessActivity_ViewBinding(
      final OneVOneCoursePurchaseSuccessActivity target, View source) {
    this.target = target;

    View view;
    // Only a method is bound here, so no activity field is set. A missing back_icon throws
    // IllegalStateException.
    view = Utils.findRequiredView(source, R.id.back_icon, "method 'onClickBack'");
    view2131296445 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind finds target already null and throws.
    OneVOneCoursePurchaseSuccessActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    view2131296445.setOnClickListener(null);
    view2131296445 = null;
  }
}
