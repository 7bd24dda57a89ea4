/*
 * Turns one list of course categories into GridView cells. Each cell shows the category title and
 * an icon that Universal Image Loader fetches from the category's icon URL with the shared display
 * options. Cell views are reused through a holder kept in the view tag, and updateData swaps the
 * list and redraws.
 */
package com.alvetro.niuwa.module.qualitycourse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.json.CourseEntranceTemplete;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public  class GridAdapter extends BaseAdapter {
    private ArrayList<CourseEntranceTemplete.CourseCat> mCourseCatList;
    private Context mContext;

    public GridAdapter(Context context, ArrayList<CourseEntranceTemplete.CourseCat> courseCatList) {
        this.mContext = context;
        this.mCourseCatList = courseCatList;
    }

    /**
     * Keeps the caller's list reference instead of a copy, so later changes to that list appear on
     * the next redraw.
     */
    public void updateData(ArrayList<CourseEntranceTemplete.CourseCat> courseCatList) {
        this.mCourseCatList = courseCatList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero cells, so getView is not called and its unguarded get is
        // never reached.
        return CollectionUtils.isEmpty(mCourseCatList) ? 0 : mCourseCatList.size();
    }

    @Override
    public Object getItem(int position) {
        // Items and ids are not exposed; callers such as CommonLooperAdapter look categories up by
        // position in their own lists.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }




    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        GridItemViewHolder viewHolder = null;
        // A new cell is inflated once and its two child views are cached in a holder in the view
        // tag; recycled cells read the holder back instead of searching the view tree again.
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_gridview, null);
            viewHolder = new GridItemViewHolder();
            viewHolder.icon = (ImageView) view.findViewById(R.id.top_icon);
            viewHolder.title = (TextView) view.findViewById(R.id.top_title);
            view.setTag(viewHolder);
        } else {
            viewHolder = (GridItemViewHolder) view.getTag();
        }

        CourseEntranceTemplete.CourseCat courseCat = mCourseCatList.get(i);
        viewHolder.title.setText(courseCat.ttl);
        ImageLoader.getInstance().displayImage(courseCat.icon, viewHolder.icon, ImageOptionsProvider.getInstance().getDisplayOptions());
        return view;
    }

    static class GridItemViewHolder {
        public ImageView icon;
        public TextView title;
    }


}
