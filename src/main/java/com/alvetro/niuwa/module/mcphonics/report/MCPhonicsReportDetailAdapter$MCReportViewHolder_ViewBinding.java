/*
 * Binds and clears the views of the plain MC report row. The constructor first lets the parent
 * binding fill the shared header fields, then looks up the word container, sentence container and
 * words title on the same row view. unbind nulls these three fields and then hands off to the
 * parent to clear the header fields.
 */
package com.alvetro.niuwa.module.mcphonics.report;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.alvetro.niuwa.R;

public class MCPhonicsReportDetailAdapter$MCReportViewHolder_ViewBinding extends MCPhonicsReportDetailAdapter$ReportViewHolder_ViewBinding {
    private MCPhonicsReportDetailAdapter.MCReportViewHolder target;

    @UiThread
    public MCPhonicsReportDetailAdapter$MCReportViewHolder_ViewBinding(MCPhonicsReportDetailAdapter.MCReportViewHolder target, View source) {
        super(target, source);
        this.target = target;

        target.wordContainer = Utils.findRequiredViewAsType(source, R.id.words_container, "field 'wordContainer'", LinearLayout.class);
        target.sentenceContainer = Utils.findRequiredViewAsType(source, R.id.sentence_container, "field 'sentenceContainer'", LinearLayout.class);
        target.wordsTitle = Utils.findRequiredViewAsType(source, R.id.words_title, "field 'wordsTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        MCPhonicsReportDetailAdapter.MCReportViewHolder target = this.target;
        // A second unbind fails here instead of touching a holder that is no longer bound.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.wordContainer = null;
        target.sentenceContainer = null;
        target.wordsTitle = null;

        super.unbind();
    }
}
