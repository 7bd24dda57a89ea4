/*
 * Fills a two-column grid with purchased courses: each cell shows the course thumbnail through
 * ImageLoader, the ttl and cttl texts, and a marker that appears only when isDone() is true. The
 * list is replaced or appended through updateDataSet, and the caller must call
 * notifyDataSetChanged afterwards. getItem and getItemId return fixed placeholders, so a click
 * position has to be resolved against the caller's own copy of the data.
 */
package com.alvetro.niuwa.module.interact.course.purchased;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DensityUtils;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.json.InteractPaidTemplate;
import com.alvetro.niuwa.logic.network.json.RecommendCourseTemplete;
import com.alvetro.niuwa.module.qualitycourse.adapter.GridViewWithHeaderBaseAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PurchasedGoodsAdapter extends GridViewWithHeaderBaseAdapter {
    /**
     * Starts empty, so getItemCount is 0 until the first updateDataSet.
     */
    private ArrayList<InteractPaidTemplate.Course> mDataSet = new ArrayList<InteractPaidTemplate.Course>();
    private Context mContext;

    public PurchasedGoodsAdapter(Context context) {
        super(context);
        this.mContext = context;
        setNumColumns(2);
    }

    @Override
    public int getItemCount() {
        if (CollectionUtils.isEmpty(mDataSet)) {
            return 0;
        }
        return mDataSet.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Recycled cells reuse the ViewHolder stored in their tag, so findViewById runs only when
        // a cell is first inflated.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_interact_course, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.engText = (TextView) convertView.findViewById(R.id.eng_txt);
            holder.chineseText = (TextView) convertView.findViewById(R.id.chinese_txt);
            holder.displayIcon = (ImageView) convertView.findViewById(R.id.display_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // relayoutItemView is applied to the thumbnail on every bind, recycled cells included.
        relayoutItemView(holder.icon);

        if (!CollectionUtils.isEmpty(mDataSet)) {
            InteractPaidTemplate.Course course = mDataSet.get(position);
            ImageLoader.getInstance().displayImage(course.thmb, holder.icon, ImageOptionsProvider.getInstance().getThumbnailOptions());
            holder.engText.setText(course.ttl);
            holder.chineseText.setText(course.cttl);
            // Set on every bind, so a recycled cell does not keep the previous course's marker;
            // GONE frees the marker's space.
            holder.displayIcon.setVisibility(course.isDone() ? View.VISIBLE : View.GONE);
        }

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Checks run in order: playable gets the play drawable, locked and unpaid both get the lock
     * drawable, anything else gets the unknown drawable.
     */
    private int getResourceByStatus(RecommendCourseTemplete.Course data) {
        if (data.isPlay())
            return R.drawable.course_type_play;

        else if (data.isLock())
            return R.drawable.course_type_lock;
        else if (data.isUnPay())
            return R.drawable.course_type_lock;
        else
            return R.drawable.course_type_unknown;
    }

    /**
     * true replaces the list with a fresh copy of data, so later changes to the caller's list do
     * not reach it; false appends data to the current list.
     */
    public void updateDataSet(ArrayList<InteractPaidTemplate.Course> data, boolean isNewData) {
        if (isNewData) {
            this.mDataSet = new ArrayList<InteractPaidTemplate.Course>(data);
        } else {
            this.mDataSet.addAll(data);
        }
    }

    static class ViewHolder {
        public ImageView icon;
        public TextView engText;
        public TextView chineseText;
        public ImageView displayIcon;
    }

    @Override
    protected void setPaddingAndMargin(View leftView, View rightView, int col) {
        super.setPaddingAndMargin(leftView, rightView, col);
        if (leftView != null) {
            leftView.setPadding(DensityUtils.dp2px(10), 0, DensityUtils.dp2px(5), 0);
        }
        if (rightView != null) {
            rightView.setPadding(DensityUtils.dp2px(5), 0, DensityUtils.dp2px(10), 0);
        }
    }
}
