/*
 * ButterKnife binding that finds the exit and resume views in the fragment's layout, assigns them
 * to btnExit and btnResume, and wires click listeners that call exit() and resume(). unbind undoes
 * all of it.
 */
package com.alvetro.niuwa.module.game;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvetro.niuwa.R;

public class GameExitFragment_ViewBinding implements Unbinder {
  private GameExitFragment target;

  private View view2131296941;

  private View view2131297742;

  @UiThread
  public GameExitFragment_ViewBinding(final GameExitFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with this description if the layout has no view with that id.
    view = Utils.findRequiredView(source, R.id.exit, "field 'btnExit' and method 'exit'");
    target.btnExit = Utils.castView(view, R.id.exit, "field 'btnExit'", TextView.class);
    view2131296941 = view;
    // DebouncingOnClickListener ignores a second click that arrives before the first has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.exit();
      }
    });
    view = Utils.findRequiredView(source, R.id.resume, "field 'btnResume' and method 'resume'");
    target.btnResume = Utils.castView(view, R.id.resume, "field 'btnResume'", TextView.class);
    view2131297742 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.resume();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GameExitFragment target = this.target;
    // Bindings can be cleared only once; a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnExit = null;
    target.btnResume = null;

    // Removing the listeners stops the views from keeping the fragment reachable through the
    // anonymous classes.
    view2131296941.setOnClickListener(null);
    view2131296941 = null;
    view2131297742.setOnClickListener(null);
    view2131297742 = null;
  }
}
