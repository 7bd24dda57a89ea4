/*
 * Wires ParentCourseDetailActivity's annotated fields and click methods to real views. The
 * constructor looks up each required view by id under the source view, casts it, and assigns it to
 * the activity field. For back, listen and report it also attaches debouncing listeners that call
 * the matching activity method. unbind must be called exactly once; it nulls the fields and
 * detaches the listeners.
 */
package com.alvetro.niuwa.module.mcphonics.parentcourse;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.widget.circleprogressbar.CircleProgressBar;

public class ParentCourseDetailActivity_ViewBinding implements Unbinder {
  private ParentCourseDetailActivity target;

  /**
   * The clickable views are kept here so unbind can still remove their listeners after it nulls
   * the activity's fields.
   */
  private View backIconView;
  private View listenView;
  private View btnReportView;

  @UiThread
  public ParentCourseDetailActivity_ViewBinding(ParentCourseDetailActivity target) {
    // With no source given, views are looked up in the window's decor view, so setContentView must
    // already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ParentCourseDetailActivity_ViewBinding(final ParentCourseDetailActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing, and the description names the field and
    // method in the error message.
    view = Utils.findRequiredView(source, R.id.back_icon, "field 'backIcon' and method 'back'");
    target.backIcon = Utils.castView(view, R.id.back_icon, "field 'backIcon'", ImageView.class);
    backIconView = view;
    // The debouncing listener suppresses repeated clicks in quick succession before calling
    // back().
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    target.finishCount = Utils.findRequiredViewAsType(source, R.id.finish_count, "field 'finishCount'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycle_view, "field 'recyclerView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.listen, "field 'listen' and method 'goListen'");
    target.listen = Utils.castView(view, R.id.listen, "field 'listen'", TextView.class);
    listenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goListen();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_report, "field 'btnReport' and method 'goReport'");
    target.btnReport = Utils.castView(view, R.id.btn_report, "field 'btnReport'", Button.class);
    btnReportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goReport();
      }
    });
    target.loadingProgress = Utils.findRequiredViewAsType(source, R.id.loading_progress, "field 'loadingProgress'", CircleProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ParentCourseDetailActivity target = this.target;
    // A second unbind throws; target is nulled first so any later call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backIcon = null;
    target.finishCount = null;
    target.recyclerView = null;
    target.listen = null;
    target.btnReport = null;
    target.loadingProgress = null;

    // Removing the listeners drops the views' references to the activity through the anonymous
    // listeners.
    backIconView.setOnClickListener(null);
    backIconView = null;
    listenView.setOnClickListener(null);
    listenView = null;
    btnReportView.setOnClickListener(null);
    btnReportView = null;
  }
}
