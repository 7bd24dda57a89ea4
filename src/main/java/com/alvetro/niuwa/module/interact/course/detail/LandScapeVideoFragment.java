/*
 * Full-screen landscape video screen. It reads a video path from its arguments. Once the surface
 * view's surface exists, it has the presenter prepare a player, attach the surface, register
 * listeners and start on that path. Tapping the surface toggles a top bar and a control strip
 * together, and mShowing records which state is on screen. When the surface is torn down, the
 * presenter lets go of its player before the surface is released.
 */
package com.alvetro.niuwa.module.interact.course.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpFragment;

public class LandScapeVideoFragment extends BaseMvpFragment<LandScapeVideoPresenter,LandScapeUI> implements SurfaceHolder.Callback,View.OnTouchListener ,LandScapeUI{
    public static final String TAG= "LandScapeVideoFragment";
    public static final String FRAGMENT_TAG = LandScapeVideoFragment.class.getCanonicalName();
    private View mRootView;
    /**
     * True while the landscape controls are visible. It starts false to match the views hidden in
     * onCreateView, and only showController and hideController change it.
     */
    private boolean mShowing;
    private SurfaceView mSurfaceView;
    private String mVideoUrl;
    private RelativeLayout topBarContainerLand;
    private LinearLayout mediaControllerLand;

    /**
     * A new instance is neither added to the manager nor given arguments here. Without VIDEO_URL,
     * mVideoUrl stays null and surfaceCreated never sets a data source.
     */
    public static LandScapeVideoFragment findOrCreateFragment(FragmentManager fm){
        LandScapeVideoFragment fragment = (LandScapeVideoFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if(fragment == null){
            JlglLog.logDebug(TAG,"[findOrCreateFragment] create new fragment");
            fragment = new LandScapeVideoFragment();
        }
        return fragment;
    }

    @Override
    protected LandScapeVideoPresenter createPresenter() {
        return new LandScapeVideoPresenter();
    }

    @Override
    protected LandScapeUI getUi() {
        return this;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here, before onCreateView, so the path is known by the time the
        // surface callback fires.
        handleArguments();

    }

    private void handleArguments() {
        if (getArguments()!=null){
            mVideoUrl = getArguments().getString("VIDEO_URL");
            JlglLog.logInfo(TAG,"mVideoUrl--->"+mVideoUrl);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_landscape_video, null);
        topBarContainerLand = (RelativeLayout) mRootView.findViewById(R.id.top_container_landscape);
        // Both overlays start hidden, consistent with mShowing being false, so the first tap shows
        // them.
        topBarContainerLand.setVisibility(View.GONE);
        mediaControllerLand = (LinearLayout) mRootView.findViewById(R.id.media_controller_land);
        mediaControllerLand.setVisibility(View.GONE);
        mSurfaceView = (SurfaceView) mRootView.findViewById(R.id.videoSurface);
        mSurfaceView.setOnTouchListener(LandScapeVideoFragment.this);
        mSurfaceView.getHolder().addCallback(this);
        return mRootView;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Order matters. The presenter first recreates a player if an earlier surface destruction
        // cleared it, then binds the display and listeners, and only then receives the path.
        getPresenter().surfaceCreated(holder);
        getPresenter().setDisplay(holder);
        getPresenter().setOnPrepareListener();
        // A null or empty path skips the start, but the display and listeners are still set.
        if(!TextUtils.isEmpty(mVideoUrl)){
            getPresenter().setDataSource(mVideoUrl);
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The presenter destroys and clears its player before the surface is released. A later
        // surfaceCreated then builds a fresh player.
        getPresenter().surfaceDestoryed(holder);
        holder.getSurface().release();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the video surface toggles the controls; a touch on any other view is consumed with
        // no effect.
        switch (v.getId()) {
            case R.id.videoSurface:
                // Toggling on the press alone means each tap flips the state once: three taps go
                // hidden, shown, hidden, shown. Other actions return false.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mShowing) {
                        hideController();
                    } else {
                        showController();
                    }
                    return true;
                } else {
                    return false;
                }
            default:
                return true;
        }
    }

    private void hideController() {
        mShowing = false;
        showLandScapeController(false);
    }

    private void showController() {
        mShowing = true;
        showLandScapeController(true);
    }

    /**
     * The top bar and control strip always change together, so they can never show different
     * states.
     */
    private void showLandScapeController(boolean show){
        mediaControllerLand.setVisibility(show?View.VISIBLE:View.GONE);
        topBarContainerLand.setVisibility(show?View.VISIBLE:View.GONE);
    }

}
