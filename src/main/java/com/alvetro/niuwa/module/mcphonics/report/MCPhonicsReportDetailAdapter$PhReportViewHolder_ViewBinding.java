/*
 * Binds the phonics report row, the widest of the row layouts: twelve views for the letter,
 * pronunciation, word and common-word sections are looked up on top of the header views the parent
 * binding fills. The adapter later retitles and hides several of these, so all must exist at bind
 * time even when a lesson leaves a section empty. unbind clears them in the same order and then
 * lets the parent clear the header.
 */
package com.alvetro.niuwa.module.mcphonics.report;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.alvetro.niuwa.R;

public class MCPhonicsReportDetailAdapter$PhReportViewHolder_ViewBinding extends MCPhonicsReportDetailAdapter$ReportViewHolder_ViewBinding {
    private MCPhonicsReportDetailAdapter.PhReportViewHolder target;

    @UiThread
    public MCPhonicsReportDetailAdapter$PhReportViewHolder_ViewBinding(MCPhonicsReportDetailAdapter.PhReportViewHolder target, View source) {
        // The parent constructor must run first; it binds the header views that onBindViewHolder
        // sets for every row type.
        super(target, source);
        this.target = target;

        target.alphabetTitle = Utils.findRequiredViewAsType(source, R.id.alphabet_title, "field 'alphabetTitle'", TextView.class);
        target.alphabet = Utils.findRequiredViewAsType(source, R.id.alphabet, "field 'alphabet'", TextView.class);
        target.pronunciationTitle = Utils.findRequiredViewAsType(source, R.id.pronunciation_title, "field 'pronunciationTitle'", TextView.class);
        target.pronunciation = Utils.findRequiredViewAsType(source, R.id.pronunciation, "field 'pronunciation'", TextView.class);
        target.alphabetPronContainer = Utils.findRequiredViewAsType(source, R.id.alphabet_pron_container, "field 'alphabetPronContainer'", LinearLayout.class);
        target.expandWordTitle = Utils.findRequiredViewAsType(source, R.id.expand_word_title, "field 'expandWordTitle'", TextView.class);
        target.expandWord = Utils.findRequiredViewAsType(source, R.id.expand_word, "field 'expandWord'", TextView.class);
        target.commonWordTitle = Utils.findRequiredViewAsType(source, R.id.common_word_title, "field 'commonWordTitle'", TextView.class);
        target.commonWord = Utils.findRequiredViewAsType(source, R.id.common_word, "field 'commonWord'", TextView.class);
        // This is the only RelativeLayout in this group; the adapter toggles its visibility to
        // show or hide the extra word block as a whole.
        target.moreExpandWordContainer = Utils.findRequiredViewAsType(source, R.id.more_expand_word_container, "field 'moreExpandWordContainer'", RelativeLayout.class);
        target.moreExpandWordTitle = Utils.findRequiredViewAsType(source, R.id.more_expand_word_title, "field 'moreExpandWordTitle'", TextView.class);
        target.moreExpandWord = Utils.findRequiredViewAsType(source, R.id.more_expand_word, "field 'moreExpandWord'", TextView.class);
    }

    @Override
    public void unbind() {
        MCPhonicsReportDetailAdapter.PhReportViewHolder target = this.target;
        // Calling unbind twice throws, because target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.alphabetTitle = null;
        target.alphabet = null;
        target.pronunciationTitle = null;
        target.pronunciation = null;
        target.alphabetPronContainer = null;
        target.expandWordTitle = null;
        target.expandWord = null;
        target.commonWordTitle = null;
        target.commonWord = null;
        target.moreExpandWordContainer = null;
        target.moreExpandWordTitle = null;
        target.moreExpandWord = null;

        // This call is required: the parent unbind is marked CallSuper and clears the five header
        // fields.
        super.unbind();
    }
}
