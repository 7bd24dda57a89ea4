/*
 * Binds the B2 MC report row, whose layout adds word, sentence and song containers plus a song
 * title to the shared header. The parent binding runs first, and unbind clears the four added
 * fields before calling the parent, so every bound reference is dropped.
 */
package com.alvetro.niuwa.module.mcphonics.report;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.alvetro.niuwa.R;

public class MCPhonicsReportDetailAdapter$McB2ReportViewHolder_ViewBinding extends MCPhonicsReportDetailAdapter$ReportViewHolder_ViewBinding {
    private MCPhonicsReportDetailAdapter.McB2ReportViewHolder target;

    @UiThread
    public MCPhonicsReportDetailAdapter$McB2ReportViewHolder_ViewBinding(MCPhonicsReportDetailAdapter.McB2ReportViewHolder target, View source) {
        super(target, source);
        this.target = target;

        // Uses the same words_container and sentence_container ids as the plain MC row binding, so
        // both row layouts must define them.
        target.wordsContainer = Utils.findRequiredViewAsType(source, R.id.words_container, "field 'wordsContainer'", LinearLayout.class);
        target.sentenceContainer = Utils.findRequiredViewAsType(source, R.id.sentence_container, "field 'sentenceContainer'", LinearLayout.class);
        target.songContainer = Utils.findRequiredViewAsType(source, R.id.song_container, "field 'songContainer'", LinearLayout.class);
        target.songTitle = Utils.findRequiredViewAsType(source, R.id.song_title, "field 'songTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        MCPhonicsReportDetailAdapter.McB2ReportViewHolder target = this.target;
        // This null check guards only the subclass fields; the parent keeps its own target
        // reference and checks it again in super.unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.wordsContainer = null;
        target.sentenceContainer = null;
        target.songContainer = null;
        target.songTitle = null;

        super.unbind();
    }
}
