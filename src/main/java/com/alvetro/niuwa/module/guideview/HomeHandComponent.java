/*
 * Supplies a hand image for a guide overlay below the target view, with an offset of 10 to the
 * right and 10 up; the image is built in code and gets no layout params of its own.
 */
package com.alvetro.niuwa.module.guideview;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.blog.www.guideview.Component;
import com.alvetro.niuwa.R;

public class HomeHandComponent implements Component {
    @Override
    public View getView(LayoutInflater inflater) {
        // No layout params are set, unlike HandComponent, so whatever places the view decides its
        // size.
        ImageView view = new ImageView(inflater.getContext());
        view.setImageResource(R.drawable.hand);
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
        return 48;
    }

    @Override
    public int getXOffset() {
        //相对于目标view水平偏移量
        return 10;
    }

    @Override
    public int getYOffset() {
        //相对于目标view垂直偏移量
        return -10;
    }
}
