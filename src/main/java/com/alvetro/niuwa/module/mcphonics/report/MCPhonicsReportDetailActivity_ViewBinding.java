/*
 * Connects the detail screen's top bar title, back icon and report list to fields of
 * MCPhonicsReportDetailActivity, and sends back-icon taps to its onBack method; unbind clears
 * those fields and removes the listener, and it may be called only once.
 */
package com.alvetro.niuwa.module.mcphonics.report;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvetro.niuwa.R;

public class MCPhonicsReportDetailActivity_ViewBinding implements Unbinder {
    private MCPhonicsReportDetailActivity target;

    /**
     * Holds the back icon so unbind can remove its click listener after the activity's backIcon
     * field has been nulled.
     */
    private View view2131296445;

    @UiThread
    public MCPhonicsReportDetailActivity_ViewBinding(MCPhonicsReportDetailActivity target) {
        // The decor view is the search root, so the content view must already be set, or the
        // required lookups throw.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MCPhonicsReportDetailActivity_ViewBinding(final MCPhonicsReportDetailActivity target, View source) {
        this.target = target;

        View view;
        target.topBarTitle = Utils.findRequiredViewAsType(source, R.id.top_bar_title, "field 'topBarTitle'", TextView.class);
        // One lookup gives both the backIcon field and the onBack handler, and the debouncing
        // listener keeps a double tap from running onBack twice.
        view = Utils.findRequiredView(source, R.id.back_icon, "field 'backIcon' and method 'onBack'");
        target.backIcon = Utils.castView(view, R.id.back_icon, "field 'backIcon'", ImageView.class);
        view2131296445 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onBack();
            }
        });
        target.reportRecyclerView = Utils.findRequiredViewAsType(source, R.id.report_recycler_view, "field 'reportRecyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MCPhonicsReportDetailActivity target = this.target;
        // Once target is null the bindings are gone, and a repeat unbind fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.topBarTitle = null;
        target.backIcon = null;
        target.reportRecyclerView = null;

        // The listener holds the activity, so it is removed before the stored view reference is
        // dropped.
        view2131296445.setOnClickListener(null);
        view2131296445 = null;
    }
}
