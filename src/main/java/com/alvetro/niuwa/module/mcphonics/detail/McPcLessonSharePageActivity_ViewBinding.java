/*
 * Connects the share page's views to the activity. The constructor looks up views under the source
 * view (the window's decor view by default) and assigns mBackIcon, lessonIcon and mShareTxt. It
 * sends clicks on back_icon to onBack and clicks on the four WeChat share ids to goShare. Every
 * click goes through ButterKnife's DebouncingOnClickListener. unbind nulls the target's fields and
 * detaches each listener, so it can run only once.
 */
package com.alvetro.niuwa.module.mcphonics.detail;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvetro.niuwa.R;

public class McPcLessonSharePageActivity_ViewBinding implements Unbinder {
  private McPcLessonSharePageActivity target;

  /**
   * Each clicked view is kept in a field so unbind can remove its listener later.
   */
  private View view2131296445;

  private View view2131297566;

  private View view2131297912;

  private View view2131298535;

  private View view2131297917;

  @UiThread
  public McPcLessonSharePageActivity_ViewBinding(McPcLessonSharePageActivity target) {
    // Uses the activity's decor view as the root for every view lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public McPcLessonSharePageActivity_ViewBinding(final McPcLessonSharePageActivity target,
      View source) {
    this.target = target;

    View view;
    // A required lookup fails with the given description if the id is absent from the layout.
    view = Utils.findRequiredView(source, R.id.back_icon, "field 'mBackIcon' and method 'onBack'");
    target.mBackIcon = Utils.castView(view, R.id.back_icon, "field 'mBackIcon'", ImageView.class);
    view2131296445 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBack();
      }
    });
    target.lessonIcon = Utils.findRequiredViewAsType(source, R.id.lessonIcon, "field 'lessonIcon'", ImageView.class);
    target.mShareTxt = Utils.findRequiredViewAsType(source, R.id.share_txt, "field 'mShareTxt'", TextView.class);
    // Both container ids and both button ids route to goShare with the tapped view, which tells
    // them apart by id.
    view = Utils.findRequiredView(source, R.id.pengyouquan_container, "method 'goShare'");
    view2131297566 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goShare(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_to_pengyouquan, "method 'goShare'");
    view2131297912 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goShare(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.weixin_container, "method 'goShare'");
    view2131298535 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goShare(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_to_wechat, "method 'goShare'");
    view2131297917 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goShare(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    McPcLessonSharePageActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackIcon = null;
    target.lessonIcon = null;
    target.mShareTxt = null;

    // Removing the listeners stops the views from holding a reference to the activity.
    view2131296445.setOnClickListener(null);
    view2131296445 = null;
    view2131297566.setOnClickListener(null);
    view2131297566 = null;
    view2131297912.setOnClickListener(null);
    view2131297912 = null;
    view2131298535.setOnClickListener(null);
    view2131298535 = null;
    view2131297917.setOnClickListener(null);
    view2131297917 = null;
  }
}
