/*
 * Lays out the tap widget's items as images on a RelativeLayout. The constructor takes the
 * widget's item list, getView inflates one ImageView per item and tags it with that item, and
 * getLayoutParams turns the item's fractional position and size into pixels. Both methods index
 * the same list, so each position must be below getCount.
 */
package com.alvetro.niuwa.module.interact.course.viewwidget.tap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.network.http.entity.InteractWidget;
import com.alvetro.niuwa.logic.network.http.entity.InteractWidgetItem;

import java.util.ArrayList;

public class TapViewAdapter implements ITapViewAdapter {
    private ArrayList<InteractWidgetItem> mData;
    private String mFolderName;


    /**
     * Assigns the widget's own list by reference, so later changes to interactWidget.items show up
     * here.
     */
    public TapViewAdapter(InteractWidget interactWidget, Context context) {
        mData = interactWidget.items;
    }


    public void setFolderName(String mFolderName) {
        this.mFolderName = mFolderName;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        InteractWidgetItem data = mData.get(position);
        LayoutInflater inflater = (LayoutInflater) MyApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ImageView view = (ImageView) inflater.inflate(R.layout.item_matchgame, parent, false);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The keyed tag keeps the whole item and the untagged slot keeps only its id, so code
        // reading the view can use either.
        view.setTag(R.id.item, data);
        view.setTag(data.id);
        return view;
    }

    /**
     * Width and left margin scale by screenWidth, while height and top margin scale by scaleY. For
     * example, with screenWidth 1000, scaleY 600 and an item with X 0.1, Y 0.5, width 0.2 and
     * height 0.25, the view is 200 by 150 pixels at margins 100 and 300.
     */
    public RelativeLayout.LayoutParams getLayoutParams(int position, int screenWidth, int scaleY) {
        InteractWidgetItem data = mData.get(position);
        float normalizedX = data.X;
        float normalizedWidth = screenWidth;
        float normalizedY = data.Y;
        float normalizedHeight = scaleY;
        //we should use screen width here
        int width = (int) (normalizedWidth * data.width);
        // The int casts truncate, so a product such as 149.9 becomes 149.
        int height = (int) (normalizedHeight * data.height);
        RelativeLayout.LayoutParams layoutParams_imageView = new RelativeLayout.LayoutParams(width, height);
        layoutParams_imageView.setMargins((int) (normalizedWidth * normalizedX), (int) (normalizedHeight * normalizedY), 0, 0);

        return layoutParams_imageView;
    }

    public int getColor(int position) {
        return 0;
    }


}
