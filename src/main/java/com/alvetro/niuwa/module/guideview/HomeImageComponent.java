/*
 * Supplies a guide overlay that is one image, given by a drawable resource id, placed directly
 * below the target view with no offset.
 */
package com.alvetro.niuwa.module.guideview;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.blog.www.guideview.Component;

public class HomeImageComponent implements Component {


    /**
     * Public and read only when getView runs, so a change made before that call sets the image
     * that appears.
     */
    public int imgIcon;
    public HomeImageComponent(int icon) {
        this.imgIcon = icon;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        ImageView view = new ImageView(inflater.getContext());
        view.setImageResource(imgIcon);
        return view;
    }

    //显示的位置相对于目标view
    @Override
    public int getAnchor() {
        return ANCHOR_BOTTOM;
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
