/*
 * Supplies a guide overlay view that shows a hint text above the target and can animate a pointer
 * image. The hint is fixed at construction and copied into the layout when getView inflates it;
 * startAnimation and stopAnimation work only after getView has set the image, and they share one
 * animator so a restart replaces the running animation.
 */
package com.alvetro.niuwa.module.guideview;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blog.www.guideview.Component;
import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.AnimationHelper;
import com.nineoldandroids.animation.ObjectAnimator;

public class ClickHereComponent implements Component {

    private static String TAG = "ClickHereComponent";
    private View mView;
    private TextView mHintView;
    private ImageView mImage;

    /**
     * Holds the last animator started, so a later start or stop can cancel it.
     */
    private ObjectAnimator mBtnAnimator;

    private String mHintText;

    public ClickHereComponent(String hintText) {
        this.mHintText = hintText;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        // A null parent means the inflated root's layout params are not resolved against any
        // container here.
        mView = inflater.inflate(R.layout.layout_click_here_mask, null);
        mHintView = (TextView) mView.findViewById(R.id.text_hint);
        mHintView.setText(mHintText);
        mImage = (ImageView) mView.findViewById(R.id.img_indicate);
        return mView;
    }

    /**
     * Needs getView to have run first; before that mImage is null, so this only logs a warning and
     * does nothing.
     */
    public void startAnimation() {
        if (mImage == null) {
            JlglLog.logWarn(TAG, "the image view has not initialized yet!");
            return;
        }
        // Cancelling the old animator first keeps two animations from driving the same image at
        // once.
        if (mBtnAnimator != null) {
            mBtnAnimator.cancel();
        }
        mBtnAnimator = AnimationHelper.cascadeTranslate(-1, mImage);
        mBtnAnimator.start();
    }

    /**
     * Only cancels and keeps the reference, so a later startAnimation cancels it again without
     * harm and builds a fresh one.
     */
    public void stopAnimation() {
        if (mBtnAnimator != null) {
            mBtnAnimator.cancel();
        }
    }

    //显示的位置相对于目标view
    @Override
    public int getAnchor() {
        return ANCHOR_TOP;
    }

    //同上
    @Override
    public int getFitPosition() {
        return 16;
    }

    @Override
    public int getXOffset() {
        //相对于目标view水平偏移量
        return 0;
    }

    /**
     * A negative value of -10 moves the overlay 10 units up, toward the target's top edge.
     */
    @Override
    public int getYOffset() {
        //相对于目标view垂直偏移量
        return -10;
    }
}
