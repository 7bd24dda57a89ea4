/*
 * Lottie view that scales its drawable uniformly through an image matrix so that either its width
 * or its height fills the content area. The mode comes from the first attribute of the
 * ProportionalImageView styleable. setFrame recomputes the matrix each time bounds are assigned,
 * from the new bounds, before passing them on.
 */
package com.alvetro.niuwa.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;
import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;

public class ProportionalImageView extends LottieAnimationView {

    private static final String TAG = "ProportionalImageView";

    private int scaleMode = 0; // 0: none    1: width    2: height

    public ProportionalImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // MATRIX scale type is needed for the matrix set in setFrame to take effect.
        this.setScaleType(ScaleType.MATRIX);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProportionalImageView, defStyleAttr, 0);
        scaleMode = a.getInt(0, 0);
        a.recycle();
    }

    public ProportionalImageView(Context context) {
        this(context, null);
    }

    public ProportionalImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        // With no drawable the matrix is left as it was.
        if (this.getDrawable() != null) {
            int contentWidth = (right - left) - this.getPaddingLeft() - this.getPaddingRight();
            int contentHeight = (bottom - top) - this.getPaddingTop() - this.getPaddingBottom();
            int drawWidth = this.getDrawable().getIntrinsicWidth();
            int drawHeight = this.getDrawable().getIntrinsicHeight();
            float scaleRatio = 1f;
            switch (this.scaleMode) {
                case 1:
                    JlglLog.logDebug(TAG, "setFrame scale width");
                    // Example: content width 300 and intrinsic width 150 give 2.0, applied to both
                    // axes, so a drawable 80 high is drawn 160 high.
                    scaleRatio = (float)contentWidth / (float)drawWidth;
                    break;
                case 2:
                    JlglLog.logDebug(TAG, "setFrame scale height");
                    scaleRatio = (float)contentHeight / (float)drawHeight;
                    break;
            }
            JlglLog.logDebug(TAG, "scale: %f", scaleRatio);
            Matrix matrix = this.getImageMatrix();
            // setScale replaces the whole matrix, so the image sits at the top-left of the content
            // area with no translation.
            matrix.setScale(scaleRatio, scaleRatio);
            this.setImageMatrix(matrix);
        }
        return super.setFrame(left, top, right, bottom);
    }

}
