/*
 * Hosts the address form fragment under a title bar: the left button closes the screen and the
 * right button saves. onCreate looks up the tagged fragment or creates one. Only when that
 * fragment is not yet added does it get the intent's SOURCE extra as an argument and get added to
 * the container. The save button later reaches the same fragment through the same lookup and calls
 * its actionNext.
 */
package com.alvetro.niuwa.module.story;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpActivity;

/**
 * Hosts KeepAddressFragment, the delivery address form, handing on the "SOURCE" extra of its intent
 * (the page that opened it) as the fragment's argument.
 */
public class KeepAddressActviity extends BaseMvpActivity<KeepAddressPresenter, KeepAddressActivityView>
        implements KeepAddressActivityView, View.OnClickListener {

    @Override
    protected KeepAddressPresenter createPresenter() {
        return new KeepAddressPresenter();
    }

    @Override
    protected KeepAddressActivityView getUi() {
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_right_page);
        ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.keep_address_title);
        findViewById(R.id.title_bar_left_button).setOnClickListener(this);
        // The form saves from the bar's right button.
        ((TextView) findViewById(R.id.title_bar_right_button)).setText(R.string.acc_save);
        findViewById(R.id.title_bar_right_button).setOnClickListener(this);
        KeepAddressFragment fragment = KeepAddressFragment.findOrCreateFragment(getSupportFragmentManager());
        // After a recreation the restored fragment is already added, so this check keeps a second
        // copy out of the container and keeps its arguments from being replaced.
        if (!fragment.isAdded()) {
            Bundle args = new Bundle();
            args.putString("SOURCE", getIntent().getStringExtra("SOURCE"));
            fragment.setArguments(args);
            // Allowing state loss means this commit does not throw if it happens after the state
            // was saved; the add is then not kept in that saved state.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment, KeepAddressFragment.FRAGMENT_TAG)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_left_button) {
            finish();
        } else if (v.getId() == R.id.title_bar_right_button) {
            // The fragment is looked up again instead of being held in a field, so the instance
            // restored after a recreation is the one asked to save.
            KeepAddressFragment.findOrCreateFragment(getSupportFragmentManager()).actionNext();
        }
    }
}
