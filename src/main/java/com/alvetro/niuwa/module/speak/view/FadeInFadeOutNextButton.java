package com.alvetro.niuwa.module.speak.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alvetro.niuwa.R;

/**
 * The next / done button of a speaking card: it fades in as "next", or as "done" on the last
 * card, which alone makes it a finish button, and fades out when hidden.
 */
public class FadeInFadeOutNextButton extends ImageView {
    private static final long FADE_MS = 300;
    private boolean mFinishBtn;

    public FadeInFadeOutNextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showNextBtn() {
        mFinishBtn = false;
        setImageResource(R.drawable.course_next_btn);
        fadeIn();
    }

    public void showCourseDoneBtn() {
        mFinishBtn = true;
        setImageResource(R.drawable.course_done_btn);
        fadeIn();
    }

    public boolean isFinishBtnClickable() {
        return mFinishBtn && getVisibility() == VISIBLE && isClickable();
    }

    public void hide() {
        animate().cancel();
        setAlpha(0f);
        setVisibility(GONE);
    }

    private void fadeIn() {
        setVisibility(VISIBLE);
        setAlpha(0f);
        animate().alpha(1f).setDuration(FADE_MS).start();
    }
}
