/*
 * Finds the fragment's views in the inflated layout, assigns them to its fields, and wires click
 * listeners on share, answer and exit to the fragment methods of the same names. It keeps the
 * fragment and the clicked views so that unbind can null the fields and remove the listeners.
 * unbind works only once; a second call throws IllegalStateException.
 */
package com.alvetro.niuwa.module.registercard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvetro.niuwa.R;

public class RegisterFragment_ViewBinding implements Unbinder {
    private RegisterFragment target;
    private View shareButtonView;
    private View answerView;
    private View exitView;

    @UiThread
    public RegisterFragment_ViewBinding(RegisterFragment fragment, View view) {
        super();
        this.target = fragment;
        // The lookups are required: a missing view id or a wrong view type throws, and the quoted
        // field or method name appears in the message.
        fragment.mRecyclerView = Utils.findRequiredViewAsType(view, R.id.rv_register, "field 'mRecyclerView'", RecyclerView.class);
        View shareButton = Utils.findRequiredView(view, R.id.share_btn, "field 'mShareBtn' and method 'share'");
        fragment.mShareBtn = Utils.castView(shareButton, R.id.share_btn, "field 'mShareBtn'", LinearLayout.class);
        this.shareButtonView = shareButton;
        // The debouncing listener suppresses repeated clicks that come in quick succession before
        // calling share.
        shareButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.share();
            }
        });
        fragment.mSlogan = Utils.findRequiredViewAsType(view, R.id.slogan, "field 'mSlogan'", TextView.class);
        // answer and exit are bound only as click targets, and the fragment keeps no field for
        // them.
        View answer = Utils.findRequiredView(view, R.id.answer, "method 'answer'");
        this.answerView = answer;
        answer.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.answer();
            }
        });
        View exit = Utils.findRequiredView(view, R.id.exit, "method 'exit'");
        this.exitView = exit;
        exit.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.exit();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Clearing target first sends any later call into the exception branch.
        RegisterFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.mRecyclerView = null;
            target.mShareBtn = null;
            target.mSlogan = null;
            this.shareButtonView.setOnClickListener(null);
            this.shareButtonView = null;
            this.answerView.setOnClickListener(null);
            this.answerView = null;
            this.exitView.setOnClickListener(null);
            this.exitView = null;
        }
    }
}
