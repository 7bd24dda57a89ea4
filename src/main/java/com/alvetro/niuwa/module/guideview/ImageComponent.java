/*
 * Supplies an image overlay for a guide whose anchor side can be chosen per instance, top by
 * default. Taps on the image are passed to an optional OnGuideShowListener through onGuaClick.
 */
package com.alvetro.niuwa.module.guideview;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.blog.www.guideview.Component;
import com.alvetro.niuwa.module.NewRoadMap.OnGuideShowListener;

public class ImageComponent implements Component {

    private int mImgIcon;
    /**
     * Used by the one-argument constructor; the other constructors replace it with their
     * direction.
     */
    private int mAnchor = ANCHOR_TOP;
    private OnGuideShowListener mGuideShowListener;

    /**
     * Despite the parameter name, the value is used as a drawable resource id in setImageResource.
     */
    public ImageComponent(int imgFileName) {
        this.mImgIcon = imgFileName;
    }

    /**
     * The direction is stored as the anchor without any check, so it should be one of the
     * Component ANCHOR constants.
     */
    public ImageComponent(int resId, int direction) {
        this.mImgIcon = resId;
        this.mAnchor = direction;
    }
    public ImageComponent(int resId, int direction, OnGuideShowListener listener) {
        this.mImgIcon = resId;
        this.mAnchor = direction;
        this.mGuideShowListener = listener;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        ImageView view = new ImageView(inflater.getContext());
        view.setImageResource(mImgIcon);
        // Without a listener the tap is ignored.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mGuideShowListener != null){
                    mGuideShowListener.onGuaClick();
                }
            }
        });
        return view;
    }

    //显示的位置相对于目标view
    @Override
    public int getAnchor() {
        return mAnchor;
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
