/*
 * Full-screen host for LandScapeVideoFragment. It hides the shared page's top bar, reads the video
 * URL from the launching intent and hands it to the fragment as the "VIDEO_URL" argument. Back,
 * from either the icon or the system key, finishes the activity.
 */
package com.alvetro.niuwa.module.interact.course.detail;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpActivity;

public class LandScapeVideoActivity extends BaseMvpActivity<LandScapeVideoActivityPresenter, LandScapeVideoActivityUI> implements View.OnClickListener, LandScapeVideoActivityUI {

    public static final String TAG = "LandScapeVideoActivity";
    private ImageView mBackIcon;
    private LandScapeVideoFragment mLandScapeVideoFragment;

    private RelativeLayout mContainer;
    private RelativeLayout mTopBarContainer;
    private TextView mTopBar;
    private String mVideoUrl;

    @Override
    protected LandScapeVideoActivityPresenter createPresenter() {
        return new LandScapeVideoActivityPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before replaceFragment, which copies mVideoUrl into the fragment's arguments.
        // Without the extra, the URL is null.
        handleIntent();

        setContentView(R.layout.activity_base_page);

        mContainer = (RelativeLayout) findViewById(R.id.container);

        mTopBarContainer = (RelativeLayout) findViewById(R.id.top_bar);

        mTopBarContainer.setVisibility(View.GONE);

        mTopBar = (TextView) findViewById(R.id.top_bar_title);

        mBackIcon = (ImageView) findViewById(R.id.back);
        mBackIcon.setOnClickListener(this);

        mLandScapeVideoFragment = LandScapeVideoFragment.findOrCreateFragment(getSupportFragmentManager());

        replaceFragment(mLandScapeVideoFragment);
    }

    private void handleIntent() {
        if (getIntent() != null) {
            mVideoUrl = getIntent().getStringExtra("VIDEO_URL");
        }
    }

    private void replaceFragment(LandScapeVideoFragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.setCustomAnimations(R.anim.right_slide_in, R.anim.right_slide_out, R.anim.right_slide_in, R.anim.right_slide_out);

        Bundle bundle = new Bundle();

        bundle.putString("VIDEO_URL", mVideoUrl);

        // An already added fragment gets its existing argument bundle cleared and refilled in
        // place. If it has no bundle, the URL is dropped.
        if (fragment.isAdded()) {
            Bundle old = fragment.getArguments();
            if (old != null) {
                old.clear();
                old.putAll(bundle);
            }
        } else {
            fragment.setArguments(bundle);
        }

        // A new fragment is added and pushed on the back stack, while an existing one is only
        // shown. The commit allows state loss, so it still runs after the state has been saved.
        if (!fragment.isAdded()) {
            transaction.add(R.id.container, fragment, LandScapeVideoFragment.FRAGMENT_TAG);
            transaction.addToBackStack(LandScapeVideoFragment.FRAGMENT_TAG);
        } else {
            transaction.show(fragment);
        }

        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected LandScapeVideoActivityUI getUi() {
        return this;
    }
}
