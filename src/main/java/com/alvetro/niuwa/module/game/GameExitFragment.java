/*
 * Full-screen dialog fragment that offers to exit or resume a game. It plays R.raw.pause when its
 * view is created and forwards the two button taps and a cancel to a CallBack. Callers get an
 * instance from findOrCreateFragment, set a callback, then call show. mIsShowing is set by show
 * and cleared by dismiss, by onCancel and by a failed show. The buttons and click handlers are
 * bound through GameExitFragment_ViewBinding.
 */
package com.alvetro.niuwa.module.game;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.module.mediaplayer.SimpleMediaPlayer;

public class GameExitFragment extends DialogFragment {
    public static final String FRAGMENT_TAG = "GameExitFragment";
    public static final String TAG = "GameExitFragment";

    public boolean mIsShowing;

    public CallBack callBack;
    @BindView(R.id.exit)
    TextView btnExit;
    @BindView(R.id.resume)
    TextView btnResume;
    private SimpleMediaPlayer mMediaPlayer;

    /**
     * Reuses a fragment already registered under FRAGMENT_TAG, so repeated calls do not stack
     * dialogs. A new instance has no callback until setCallBack is called.
     */
    public static GameExitFragment findOrCreateFragment(FragmentManager fragmentManager) {
        GameExitFragment dialogFragment =
                (GameExitFragment) fragmentManager.findFragmentByTag(GameExitFragment.FRAGMENT_TAG);
        if (dialogFragment == null) {
            dialogFragment = new GameExitFragment();
        }
        return dialogFragment;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is DialogFragment.STYLE_NORMAL, combined with the FullScreenDialog theme.
        setStyle(0, R.style.FullScreenDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_exit, container);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The bold asset font is loaded again on every view creation and shared by both buttons.
        Typeface normal = Typeface.createFromAsset(getResources().getAssets(), "fonts/alvetro_bold.ttf");
        btnExit.setTypeface(normal);
        btnResume.setTypeface(normal);


        playAudio(R.raw.pause);
    }

    private void playAudio(int resId) {
        // One player is created lazily, reused for later sounds and released in onDestroy.
        if (mMediaPlayer == null) {
            mMediaPlayer = new SimpleMediaPlayer();
        }
        mMediaPlayer.startRawFile(resId);
    }

    @OnClick(R.id.exit)
    void exit() {
        JlglLog.logInfo(TAG, "onExitClick...");
        // Neither button dismisses the dialog here; the callback decides. Without a callback, a
        // tap only logs.
        if (callBack != null) {
            callBack.onExitClick();
        }
    }

    @OnClick(R.id.resume)
    void resume() {
        JlglLog.logInfo(TAG, "onResumeClick...");
        if (callBack != null) {
            callBack.onResumeClick();
        }
    }

    public void show(FragmentManager manager) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            // It is added only once. mIsShowing becomes true even if it was already added, and the
            // commit is allowed after state has been saved.
            if (!isAdded()) {
                ft.add(this, FRAGMENT_TAG);
                ft.commitAllowingStateLoss();
            }
            mIsShowing = true;
        } catch (IllegalStateException ise) {
            JlglLog.logErrorWithThrowable(TAG, "ise", ise);
            // A transaction that throws leaves the flag false, so isShowing reports that the
            // dialog is not shown.
            mIsShowing = false;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        mIsShowing = false;
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        mIsShowing = false;
        // Cancelling, unlike the two buttons, clears the flag before the callback is told.
        if (callBack != null) {
            callBack.onCancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (callBack != null) {
            // Dropping the callback releases the host it points to once the fragment is destroyed.
            callBack = null;
        }

        if (mMediaPlayer != null) {
            mMediaPlayer.onDestroy();
        }
    }

    public interface CallBack {
        public void onExitClick();

        public void onResumeClick();

        public void onCancel();
    }
}
