/*
 * Connects the fragment's annotated fields to views in the inflated layout and routes the back and
 * close buttons to onBack and onClose. The constructor does all the lookups at once, and unbind
 * undoes them, so it has to be called only once per binding.
 */
package com.alvetro.niuwa.module.NewRoadMap;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.widget.BannerRecyclerView;

public class LevelChoiceFragment_ViewBinding implements Unbinder {
    private LevelChoiceFragment target;

    /**
     * These keep the two clickable views so that unbind can detach their listeners.
     */
    private View view2131296445;
    private View view2131297094;

    @UiThread
    public LevelChoiceFragment_ViewBinding(final LevelChoiceFragment target, View source) {
        this.target = target;

        View view;
        // The description string names the field in the exception thrown when the layout lacks the
        // view or it has the wrong type.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.content2, "field 'mRecyclerView'", BannerRecyclerView.class);
        view = Utils.findRequiredView(source, R.id.btn_back, "field 'mBtnBack' and method 'onBack'");
        target.mBtnBack = view;
        view2131296445 = view;
        // DebouncingOnClickListener drops a click that arrives while another debounced click is
        // still being handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBack();
            }
        });
        view = Utils.findRequiredView(source, R.id.icon_close, "field 'mBtnClose' and method 'onClose'");
        target.mBtnClose = view;
        view2131297094 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClose();
            }
        });
        target.mBg = Utils.findRequiredViewAsType(source, R.id.bg, "field 'mBg'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // A local copy is kept because the field is cleared before the views are released. A
        // second call finds it null and throws.
        LevelChoiceFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mBtnBack = null;
        target.mBtnClose = null;
        target.mBg = null;

        // Removing the listeners stops the views from holding a reference to the fragment after
        // unbinding.
        view2131296445.setOnClickListener(null);
        view2131296445 = null;
        view2131297094.setOnClickListener(null);
        view2131297094 = null;
    }
}
