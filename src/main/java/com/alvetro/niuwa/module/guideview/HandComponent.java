/*
 * Supplies a guide overlay made of a single hand image, built in code rather than inflated, placed
 * below the target view with an offset of 30 to the right and 20 up.
 */
package com.alvetro.niuwa.module.guideview;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.blog.www.guideview.Component;
import com.alvetro.niuwa.R;

public class HandComponent implements Component {
    @Override
    public View getView(LayoutInflater inflater) {
        ImageView view = new ImageView(inflater.getContext());
        // Width fills the parent and height wraps the image.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setImageResource(R.drawable.hand);
        view.setLayoutParams(params);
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
        return 32;
    }

    @Override
    public int getXOffset() {
        //相对于目标view水平偏移量
        return 30;
    }

    @Override
    public int getYOffset() {
        //相对于目标view垂直偏移量
        return -20;
    }
}
