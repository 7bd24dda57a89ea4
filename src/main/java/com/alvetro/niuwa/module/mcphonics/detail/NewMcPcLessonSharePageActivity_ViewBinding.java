/*
 * Wires the share activity's views to its fields and click handlers. Each required id is looked up
 * in the source view and cast to its field's type, and the back icon and share button get
 * debounced listeners that call onBack and goShare. The one-argument constructor binds against the
 * window's decor view. unbind clears the fields and listeners, and it throws if it is called a
 * second time.
 */
package com.alvetro.niuwa.module.mcphonics.detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvetro.niuwa.R;

public class NewMcPcLessonSharePageActivity_ViewBinding implements Unbinder {
    private NewMcPcLessonSharePageActivity target;
    /**
     * Held only so unbind can detach the click listeners: view2131296445 is the back icon and
     * view2131297912 is the share button.
     */
    private View view2131296445;
    private View view2131297912;

    @UiThread
    public NewMcPcLessonSharePageActivity_ViewBinding(NewMcPcLessonSharePageActivity target) {
        this(target,target.getWindow().getDecorView());
    }

    @UiThread
    public NewMcPcLessonSharePageActivity_ViewBinding(final NewMcPcLessonSharePageActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws with this description if the id is missing, so every layout used
        // with the activity, including the portrait one, must contain each bound id.
        view = Utils.findRequiredView(source, R.id.back_icon, "field 'mBackIcon' and method 'onBack'");
        target.mBackIcon = Utils.castView(view, R.id.back_icon, "field 'mBackIcon'", ImageView.class);
        this.view2131296445 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBack();
            }
        });
        target.mLessonIcon = Utils.findRequiredViewAsType(source, R.id.lesson_icon, "field 'mLessonIcon'", ImageView.class);
        target.mShareTxt = Utils.findRequiredViewAsType(source, R.id.share_txt, "field 'mShareTxt'", TextView.class);
        target.shareHint = Utils.findRequiredViewAsType(source, R.id.share_hint, "field 'shareHint'", TextView.class);
        target.shareDesc = Utils.findRequiredViewAsType(source, R.id.share_desc, "field 'shareDesc'", TextView.class);
        target.scoreStar = Utils.findRequiredViewAsType(source, R.id.score_star, "field 'scoreStar'", ImageView.class);
        target.scoreText = Utils.findRequiredViewAsType(source, R.id.score_text, "field 'scoreText'", TextView.class);
        // The share button has no field; only its click is bound, and the clicked view is passed
        // on to goShare.
        view = Utils.findRequiredView(source, R.id.share_to_pengyouquan, "method 'goShare'");
        this.view2131297912 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.goShare(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        NewMcPcLessonSharePageActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target first makes any later unbind call fail fast at the check above.
        this.target = null;

        target.mBackIcon = null;
        target.mLessonIcon = null;
        target.mShareTxt = null;
        target.shareHint = null;
        target.shareDesc = null;
        target.scoreStar = null;
        target.scoreText = null;

        view2131296445.setOnClickListener(null);
        this.view2131296445 = null;
        view2131297912.setOnClickListener(null);
        this.view2131297912 = null;
    }
}
