/*
 * Supplies a guide overlay that is one image from a drawable resource id, filling the parent's
 * width, placed to the right of the target view and moved 10 units to the right.
 */
package com.alvetro.niuwa.module.guideview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.blog.www.guideview.Component;

public class RoadMapTextComponent implements Component {

    /**
     * A drawable resource id, applied in getView.
     */
    private int icon;

    public RoadMapTextComponent(int icon) {
        this.icon = icon;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        ImageView view = new ImageView(inflater.getContext());
        // These are plain ViewGroup params, unlike the LinearLayout params in HandComponent.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        view.setImageResource(icon);
        return view;
    }

    //显示的位置相对于目标view
    @Override
    public int getAnchor() {
        return ANCHOR_RIGHT;
    }

    //同上
    @Override
    public int getFitPosition() {
        // The same fit value as HandComponent, though the anchor here is right rather than bottom.
        return 32;
    }

    @Override
    public int getXOffset() {
        //相对于目标view水平偏移量
        return 10;
    }

    @Override
    public int getYOffset() {
        //相对于目标view垂直偏移量
        return 0;
    }


}
