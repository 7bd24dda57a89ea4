/*
 * Holds shared item sizes for RecyclerView items, based on the real screen width, and applies them
 * to an item view's layout parameters. The sizes are static fields computed once from
 * DeviceUtil.getRealWidth() when the class loads, so the setters change them for every instance.
 */
package com.alvetro.niuwa.common.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alvetro.niuwa.common.util.DeviceUtil;

public class ItemLayoutHelper {

    public static int itemSpacing = 15;

    public static int sideWidth = (int) (DeviceUtil.getRealWidth() * 0.2f);

    /**
     * Item width is 51% of the real screen width; on a 1080-pixel-wide screen it is (int)(1080 *
     * 0.51) = 550.
     */
    public static int itemWidth = (int) (DeviceUtil.getRealWidth() * 0.51f);

    /**
     * Total horizontal margin per item, which applyLayout splits evenly: at 1080 pixels (int)48.6
     * = 48 gives 24 on each side.
     */
    public static int itemMargin = (int) (DeviceUtil.getRealWidth() * 0.045f);

    public void applyLayout(ViewGroup container, View view){
        // The view must already hold RecyclerView.LayoutParams, or this cast throws
        // ClassCastException.
        ViewGroup.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        layoutParams.width = itemWidth;

        ((RecyclerView.LayoutParams)layoutParams).leftMargin = itemMargin/2;
        ((RecyclerView.LayoutParams)layoutParams).rightMargin = itemMargin/2;

        // Setting the params again requests a new layout with the changed width and margins.
        view.setLayoutParams(layoutParams);
    }

    public void onBindItem(View itemView, int pos, int itemCount){
    }


    private void applyMargins(View view,int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Reassigns only when some margin differs, so unchanged margins cause no layout request.
        if (layoutParams.leftMargin != left || layoutParams.topMargin != top || layoutParams.rightMargin != right || layoutParams.bottomMargin != bottom) {
            layoutParams.setMargins(left, top, right, bottom);
            view.setLayoutParams(layoutParams);
        }
    }

    public void setItemSpacing(int spacing){
        ItemLayoutHelper.itemSpacing = spacing;
    }


    public void setSideWidth(int sideWidth){
        ItemLayoutHelper.sideWidth = sideWidth;
    }

}
