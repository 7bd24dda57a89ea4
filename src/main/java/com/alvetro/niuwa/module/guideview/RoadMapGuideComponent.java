/*
 * Supplies a guide overlay inflated from a layout and placed to the right of the target view, with
 * a pointer image that can animate. Taps on that image go to the listener given at construction.
 * getView must run before startAnimation, because both animation methods use the image and one
 * shared animator that getView makes possible.
 */
package com.alvetro.niuwa.module.guideview;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.blog.www.guideview.Component;
import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.AnimationHelper;
import com.alvetro.niuwa.module.NewRoadMap.OnGuideShowListener;
import com.nineoldandroids.animation.ObjectAnimator;

public class RoadMapGuideComponent implements Component {
    private static String TAG = "RoadMapGuideComponent";
    /**
     * Receives onGuaClick whenever the indicator image is tapped.
     */
    private OnGuideShowListener mGuideShowListener;
    private ImageView mImage;
    private ObjectAnimator mBtnAnimator;

    public RoadMapGuideComponent(OnGuideShowListener listener) {
        this.mGuideShowListener = listener;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        // A null parent means the inflated root's layout params are not resolved against any
        // container here.
        View view = inflater.inflate(R.layout.layout_road_map_guide_mask, null);
        mImage = (ImageView) view.findViewById(R.id.img_indicate);
        // The listener is called with no null check, unlike ImageComponent.
        mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGuideShowListener.onGuaClick();
            }
        });

        return view;
    }

    /**
     * Before getView, mImage is null and this only logs a warning.
     */
    public void startAnimation() {
        if (mImage == null) {
            JlglLog.logWarn(TAG, "the image view has not initialized yet!");
            return;
        }
        // Cancel the running animator before replacing it, so only one animation moves the image.
        if (mBtnAnimator != null) {
            mBtnAnimator.cancel();
        }
        mBtnAnimator = AnimationHelper.cascadeTranslate(-1, mImage);
        mBtnAnimator.start();
    }

    /**
     * Leaves the reference in place; a later start cancels it again and makes a new one.
     */
    public void stopAnimation() {
        if (mBtnAnimator != null) {
            mBtnAnimator.cancel();
        }
    }

    //显示的位置相对于目标view
    @Override
    public int getAnchor() {
        return ANCHOR_RIGHT;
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

    @Override
    public int getYOffset() {
        //相对于目标view垂直偏移量
        return 0;
    }
}
