/*
 * Shows story lessons in a two-column grid whose header support comes from the base class: each
 * cell shows an entry image, the two title texts ttl and cttl, and a completion mark. Data enters
 * only through updateDataSet, which replaces or extends mDataSet. getItemCount and getItemView
 * read that same list. Cells are recycled by keeping a ViewHolder in each view's tag.
 */
package com.alvetro.niuwa.module.story.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DensityUtils;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.logic.imageoptions.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.json.QualityStoryLessonTemplete;
import com.alvetro.niuwa.module.qualitycourse.adapter.GridViewWithHeaderBaseAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class QualityStoryCourseAdapter extends GridViewWithHeaderBaseAdapter {

    private Context mContext;

    /**
     * Starts as an empty list, so the grid reports 0 items until the first updateDataSet call.
     */
    private ArrayList<QualityStoryLessonTemplete.QualityStoryLesson> mDataSet = new ArrayList<>();

    public QualityStoryCourseAdapter(Context context) {
        super(context);
        mContext = context;
        // The base class pairs cells into left and right columns, and setPaddingAndMargin pads
        // them according to that pairing.
        setNumColumns(2);
    }

    @Override
    public int getItemCount() {
        // Returns 0 on an empty list, and otherwise the list size, which getItemView relies on as
        // the upper bound for position.
        if (CollectionUtils.isEmpty(mDataSet)) {
            return 0;
        }
        return mDataSet.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup container) {

        ViewHolder viewHolder;
        // Child views are looked up only for a newly inflated cell. The getTag cast in the else
        // branch depends on every cell made here storing its holder with setTag.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_interact_course, null);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView
                .findViewById(R.id.icon);
            viewHolder.engTxt = (TextView) convertView
                .findViewById(R.id.eng_txt);
            viewHolder.chineseTxt = (TextView) convertView
                .findViewById(R.id.chinese_txt);
            viewHolder.displayIcon = (ImageView) convertView.findViewById(R.id.display_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Runs on every call, for recycled cells as well, and before the data check, so the icon
        // is relaid even when nothing is bound.
        relayoutItemView(viewHolder.icon);

        if (!CollectionUtils.isEmpty(mDataSet)) {

            QualityStoryLessonTemplete.QualityStoryLesson item = mDataSet.get(position);
            // The image URL is the lesson's pic with a fixed suffix; see addSuffixByStatus.
            ImageLoader.getInstance().displayImage(addSuffixByStatus(item),
                viewHolder.icon, ImageOptionsProvider.getInstance().getEntryImageOptions());

            viewHolder.engTxt.setText(item.ttl);
            viewHolder.chineseTxt.setText(item.cttl);
            // 展示完成图标
            viewHolder.displayIcon.setVisibility(item.isDone() ? View.VISIBLE : View.GONE);
        }

        return convertView;
    }

    /**
     * Appends "_entry.png" to pic without reading the lesson's status; for example, pic "a/b"
     * gives "a/b_entry.png".
     */
    private String addSuffixByStatus(QualityStoryLessonTemplete.QualityStoryLesson item) {
        return item.pic + "_entry.png";
    }

    /**
     * Checks done, then locked, then unpaid, and the first match wins, so a lesson that is both
     * done and locked gets the play drawable; if none match it falls back to the unknown drawable.
     */
    private int getResourceByStatus(QualityStoryLessonTemplete.QualityStoryLesson item) {
        // 播放、已购买(播放)
        if (item.isDone()) {
            return R.drawable.course_type_play;
        }
        // 未解锁
        if (item.isLocked()) {
            return R.drawable.course_type_lock;
        }
        // 未购买
        if (item.isUnPay()) {
            return R.drawable.course_type_buy;
        }
        return R.drawable.course_type_unknown;
    }

    /**
     * Caches a cell's child views so that recycled cells skip findViewById.
     */
    static class ViewHolder {

        public ImageView icon;

        public TextView engTxt;

        public TextView chineseTxt;
        // 完成图标
        public ImageView displayIcon;

    }

    /**
     * On refresh the field takes the model's own list, so later appends go into that same list
     * object; otherwise the lessons are appended to the current list. No change notification is
     * sent from here.
     */
    public void updateDataSet(QualityStoryLessonTemplete model, boolean isRefresh) {
        if (isRefresh) {
            mDataSet = model.data.lessons;
        } else {
            mDataSet.addAll(model.data.lessons);
        }
    }

    @Override
    protected void setPaddingAndMargin(View leftView, View rightView, int position) {
        super.setPaddingAndMargin(leftView, rightView, position);
        if (leftView != null) {
            leftView.setPadding(DensityUtils.dp2px(10.0F), 0, DensityUtils.dp2px(5.0F), 0);
        }

        if (rightView != null) {
            rightView.setPadding(DensityUtils.dp2px(5.0F), 0, DensityUtils.dp2px(10.0F), 0);
        }

    }
}
