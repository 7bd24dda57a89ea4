/*
 * Binds the header views that every report row shares: lesson icon, title, status image, header
 * layout and right arrow. Each row subclass binding calls this constructor before its own lookups
 * and ends its own unbind with this one, so the header fields are set first and cleared last.
 */
package com.alvetro.niuwa.module.mcphonics.report;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvetro.niuwa.R;

public class MCPhonicsReportDetailAdapter$ReportViewHolder_ViewBinding implements Unbinder {
    private MCPhonicsReportDetailAdapter.ReportViewHolder target;

    @UiThread
    public MCPhonicsReportDetailAdapter$ReportViewHolder_ViewBinding(MCPhonicsReportDetailAdapter.ReportViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws with the quoted field description if the id is absent or
        // the view has another class.
        target.lessonIcon = Utils.findRequiredViewAsType(source, R.id.lesson_icon, "field 'lessonIcon'", ImageView.class);
        target.lessonTitle = Utils.findRequiredViewAsType(source, R.id.lesson_title, "field 'lessonTitle'", TextView.class);
        target.lessonReportImg = Utils.findRequiredViewAsType(source, R.id.lesson_report_img, "field 'lessonReportImg'", ImageView.class);
        target.reportDetailHead = Utils.findRequiredViewAsType(source, R.id.report_detail_head, "field 'reportDetailHead'", RelativeLayout.class);
        target.iconRight = Utils.findRequiredViewAsType(source, R.id.icon_right, "field 'iconRight'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MCPhonicsReportDetailAdapter.ReportViewHolder target = this.target;
        // This throws on a second call; the binding keeps no other state, so it cannot be reused
        // after unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.lessonIcon = null;
        target.lessonTitle = null;
        target.lessonReportImg = null;
        target.reportDetailHead = null;
        target.iconRight = null;
    }
}
