/*
 * Connects the report screen's layout to the fields of MCPhonicsReportActivity and sends taps on
 * eight views to the activity's handler methods. The constructor looks up each view by id under a
 * source root, checks its type and stores it in the matching activity field. For each clickable
 * view it also keeps its own private reference and attaches a debouncing listener that calls the
 * right method on the activity. unbind reverses this by nulling every activity field, removing
 * each listener and dropping the private references. It must be built on the UI thread after the
 * layout is in place, and it can be unbound only once.
 */
package com.alvetro.niuwa.module.mcphonics.report;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.widget.CircleImageView;

public class MCPhonicsReportActivity_ViewBinding implements Unbinder {
    /**
     * Stays set from construction until unbind; unbind uses null here to mean the bindings are
     * already gone, so a second call throws instead of clearing twice.
     */
    private MCPhonicsReportActivity target;

    /**
     * Each of these eight fields keeps a view that got a click listener, so unbind can remove
     * exactly those listeners; the back icon has no activity field, so this is the only place its
     * reference is kept.
     */
    private View view2131297206;
    private View view2131297351;
    private View view2131297588;
    private View view2131298203;
    private View view2131297572;
    private View view2131296292;
    private View view2131298578;
    private View view2131296445;

    @UiThread
    public MCPhonicsReportActivity_ViewBinding(MCPhonicsReportActivity target) {
        // Uses the window's decor view as the search root, so the activity must already have set
        // its content view, or the required lookups below fail.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MCPhonicsReportActivity_ViewBinding(final MCPhonicsReportActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws when no view has this id or the view is not a
        // CircleImageView; the quoted description only names the field in that error message.
        target.babyIcon = Utils.findRequiredViewAsType(source, R.id.baby_icon, "field 'babyIcon'", CircleImageView.class);
        target.babyName = Utils.findRequiredViewAsType(source, R.id.baby_name, "field 'babyName'", TextView.class);
        target.babyContainer = Utils.findRequiredViewAsType(source, R.id.baby_container, "field 'babyContainer'", LinearLayout.class);
        target.wordCount = Utils.findRequiredViewAsType(source, R.id.word_count, "field 'wordCount'", TextView.class);
        target.wordTxt = Utils.findRequiredViewAsType(source, R.id.word_txt, "field 'wordTxt'", TextView.class);
        target.sentenceCount = Utils.findRequiredViewAsType(source, R.id.sentence_count, "field 'sentenceCount'", TextView.class);
        target.sentenceTxt = Utils.findRequiredViewAsType(source, R.id.sentence_txt, "field 'sentenceTxt'", TextView.class);
        target.phonicsCount = Utils.findRequiredViewAsType(source, R.id.phonics_count, "field 'phonicsCount'", TextView.class);
        target.phonicsTxt = Utils.findRequiredViewAsType(source, R.id.phonics_txt, "field 'phonicsTxt'", TextView.class);
        // One lookup serves both the field and the click handler, so both always refer to the same
        // view instance.
        view = Utils.findRequiredView(source, R.id.large_lv, "field 'largeLv' and method 'onChooseMcLv'");
        target.largeLv = Utils.castView(view, R.id.large_lv, "field 'largeLv'", TextView.class);
        // Kept so unbind can remove this listener even after largeLv has been cleared on the
        // activity.
        view2131297206 = view;
        // The debouncing listener drops rapid repeat taps, so a double tap does not run
        // onChooseMcLv twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // The tapped view is passed on because ph_lv below is wired to the same
                // onChooseMcLv, and the argument is how the handler can tell the two apart.
                target.onChooseMcLv(view);
            }
        });
        // Found without a type check because the sentenceProgress field takes any View.
        target.sentenceProgress = Utils.findRequiredView(source, R.id.sentence_progress, "field 'sentenceProgress'");
        target.sentenceProgressContainer = Utils.findRequiredViewAsType(source, R.id.sentence_progress_container, "field 'sentenceProgressContainer'", ViewGroup.class);
        target.sentenceProgressText = Utils.findRequiredViewAsType(source, R.id.sentence_progress_text, "field 'sentenceProgressText'", TextView.class);
        target.wordProgress = Utils.findRequiredView(source, R.id.word_progress, "field 'wordProgress'");
        target.wordProgressContainer = Utils.findRequiredViewAsType(source, R.id.word_progress_container, "field 'wordProgressContainer'", ViewGroup.class);
        target.wordProgressText = Utils.findRequiredViewAsType(source, R.id.word_progress_text, "field 'wordProgressText'", TextView.class);
        view = Utils.findRequiredView(source, R.id.mc_report_container, "field 'mcReportContainer' and method 'goMcDetail'");
        target.mcReportContainer = Utils.castView(view, R.id.mc_report_container, "field 'mcReportContainer'", RelativeLayout.class);
        view2131297351 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // goMcDetail takes no argument, so the tapped view is not passed on.
                target.goMcDetail();
            }
        });
        // The id ends in _pre while the field does not; the binding follows the id, so renaming
        // the field alone does not affect the lookup.
        target.phonicsReportTitle = Utils.findRequiredViewAsType(source, R.id.phonics_report_title_pre, "field 'phonicsReportTitle'", TextView.class);
        target.phonicsProgress = Utils.findRequiredView(source, R.id.phonics_progress, "field 'phonicsProgress'");
        target.phonicsProgressContainer = Utils.findRequiredViewAsType(source, R.id.phonics_progress_container, "field 'phonicsProgressContainer'", ViewGroup.class);
        target.phonicsProgressText = Utils.findRequiredViewAsType(source, R.id.phonics_progress_text, "field 'phonicsProgressText'", TextView.class);
        view = Utils.findRequiredView(source, R.id.phonics_report_container, "field 'phonicsReportContainer' and method 'goPhDetail'");
        target.phonicsReportContainer = Utils.castView(view, R.id.phonics_report_container, "field 'phonicsReportContainer'", RelativeLayout.class);
        view2131297588 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.goPhDetail();
            }
        });
        // These four time labels are only looked up and assigned; none of them gets a listener.
        target.listenTime = Utils.findRequiredViewAsType(source, R.id.listen_time, "field 'listenTime'", TextView.class);
        target.watchTime = Utils.findRequiredViewAsType(source, R.id.watch_time, "field 'watchTime'", TextView.class);
        target.playTime = Utils.findRequiredViewAsType(source, R.id.play_time, "field 'playTime'", TextView.class);
        target.readTime = Utils.findRequiredViewAsType(source, R.id.read_time, "field 'readTime'", TextView.class);
        // Unlike goMcDetail and goPhDetail, goRecord receives the tapped view.
        view = Utils.findRequiredView(source, R.id.study_record, "field 'studyRecord' and method 'goRecord'");
        target.studyRecord = Utils.castView(view, R.id.study_record, "field 'studyRecord'", TextView.class);
        view2131298203 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.goRecord(view);
            }
        });
        // This is the second view wired to onChooseMcLv, together with large_lv above.
        view = Utils.findRequiredView(source, R.id.ph_lv, "field 'phLv' and method 'onChooseMcLv'");
        target.phLv = Utils.castView(view, R.id.ph_lv, "field 'phLv'", TextView.class);
        view2131297572 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onChooseMcLv(view);
            }
        });
        target.checkInTxt = Utils.findRequiredViewAsType(source, R.id.check_in_text, "field 'checkInTxt'", TextView.class);
        target.giftIcon = Utils.findRequiredViewAsType(source, R.id.gift_icon, "field 'giftIcon'", ImageView.class);
        target.wordProgressTitle = Utils.findRequiredViewAsType(source, R.id.word_progress_title, "field 'wordProgressTitle'", TextView.class);
        target.sentenceProgressTitle = Utils.findRequiredViewAsType(source, R.id.sentence_progress_title, "field 'sentenceProgressTitle'", TextView.class);
        target.phProgressTitle = Utils.findRequiredViewAsType(source, R.id.ph_progress_title, "field 'phProgressTitle'", TextView.class);
        target.wordStar = Utils.findRequiredViewAsType(source, R.id.word_star, "field 'wordStar'", ImageView.class);
        target.sentenceStar = Utils.findRequiredViewAsType(source, R.id.sentence_star, "field 'sentenceStar'", ImageView.class);
        target.phonicsStar = Utils.findRequiredViewAsType(source, R.id.phonics_star, "field 'phonicsStar'", ImageView.class);
        // Assigned without a cast because the actionCheckIn field is a plain View.
        view = Utils.findRequiredView(source, R.id.action_check_in, "field 'actionCheckIn' and method 'goRegister'");
        target.actionCheckIn = view;
        view2131296292 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.goRegister();
            }
        });
        target.topBarTitle = Utils.findRequiredViewAsType(source, R.id.top_bar_title, "field 'topBarTitle'", TextView.class);
        target.largeTitle = Utils.findRequiredViewAsType(source, R.id.large_title, "field 'largeTitle'", TextView.class);
        target.toolsTitleTxt = Utils.findRequiredViewAsType(source, R.id.tools_title_txt, "field 'toolsTitleTxt'", TextView.class);
        target.reportCount = Utils.findRequiredViewAsType(source, R.id.report_count, "field 'reportCount'", LinearLayout.class);
        target.songCountTitle = Utils.findRequiredViewAsType(source, R.id.song_count_title, "field 'songCountTitle'", TextView.class);
        target.songCount = Utils.findRequiredViewAsType(source, R.id.song_count, "field 'songCount'", TextView.class);

        target.mWxOpenContainer = Utils.findRequiredViewAsType(source, R.id.wx_open_container, "field 'mWxOpenContainer'", RelativeLayout.class);

        // The view is cast to TextView for the mWxOpen field and also gets the openWx click
        // handler.
        view = Utils.findRequiredView(source, R.id.wx_open, "field 'mWxOpen' and method 'openWx'");
        target.mWxOpen = Utils.castView(view, R.id.wx_open, "field 'mWxOpen'", TextView.class);
        view2131298578 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.openWx();
            }
        });
        target.mPlaceHolder = Utils.findRequiredView(source, R.id.place_holder, "field 'mPlaceHolder'");
        target.mWxNoticContent = Utils.findRequiredViewAsType(source, R.id.wx_notic_desc, "field 'mWxNoticContent'", TextView.class);
        target.mWxNoticTitle = Utils.findRequiredViewAsType(source, R.id.wx_notic_title, "field 'mWxNoticTitle'", TextView.class);
        target.buttonContainer = Utils.findRequiredView(source, R.id.button_container, "field 'buttonContainer'");
        // This view is bound only for its click; no activity field holds it, so view2131296445 is
        // the only reference unbind can use to remove the listener.
        view = Utils.findRequiredView(source, R.id.back_icon, "method 'onBack'");
        view2131296445 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onBack();
            }
        });
    }

    /**
     * CallSuper means any subclass that overrides unbind must call this version, or the fields and
     * listeners here stay attached.
     */
    @Override
    @CallSuper
    public void unbind() {
        MCPhonicsReportActivity target = this.target;
        // A second unbind finds target already null and fails here, before it touches anything.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first so that any later unbind call hits the check above.
        this.target = null;

        // Nulling each field removes the activity's references to these views; after unbind the
        // handlers must not use these fields.
        target.babyIcon = null;
        target.babyName = null;
        target.babyContainer = null;
        target.wordCount = null;
        target.wordTxt = null;
        target.sentenceCount = null;
        target.sentenceTxt = null;
        target.phonicsCount = null;
        target.phonicsTxt = null;
        target.largeLv = null;
        target.sentenceProgress = null;
        target.sentenceProgressContainer = null;
        target.sentenceProgressText = null;
        target.wordProgress = null;
        target.wordProgressContainer = null;
        target.wordProgressText = null;
        target.mcReportContainer = null;
        target.phonicsReportTitle = null;
        target.phonicsProgress = null;
        target.phonicsProgressContainer = null;
        target.phonicsProgressText = null;
        target.phonicsReportContainer = null;
        target.listenTime = null;
        target.watchTime = null;
        target.playTime = null;
        target.readTime = null;
        target.studyRecord = null;
        target.phLv = null;
        target.checkInTxt = null;
        target.giftIcon = null;
        target.wordProgressTitle = null;
        target.sentenceProgressTitle = null;
        target.phProgressTitle = null;
        target.wordStar = null;
        target.sentenceStar = null;
        target.phonicsStar = null;
        target.actionCheckIn = null;
        target.topBarTitle = null;
        target.largeTitle = null;
        target.toolsTitleTxt = null;
        target.reportCount = null;
        target.songCountTitle = null;
        target.songCount = null;
        target.mWxOpenContainer = null;

        target.mWxOpen = null;

        target.mPlaceHolder = null;
        target.mWxNoticContent = null;
        target.mWxNoticTitle = null;
        target.buttonContainer = null;


        // Each anonymous listener holds the activity, so removing it breaks the reference from the
        // view back to the activity; the view reference is then dropped as well.
        view2131297206.setOnClickListener(null);
        view2131297206 = null;
        view2131297351.setOnClickListener(null);
        view2131297351 = null;
        view2131297588.setOnClickListener(null);
        view2131297588 = null;
        view2131298203.setOnClickListener(null);
        view2131298203 = null;
        view2131297572.setOnClickListener(null);
        view2131297572 = null;
        view2131296292.setOnClickListener(null);
        view2131296292 = null;

        view2131298578.setOnClickListener(null);
        view2131298578 = null;

        // The back icon has no activity field, so this listener can only be removed through the
        // stored reference.
        view2131296445.setOnClickListener(null);
        view2131296445 = null;
    }
}
