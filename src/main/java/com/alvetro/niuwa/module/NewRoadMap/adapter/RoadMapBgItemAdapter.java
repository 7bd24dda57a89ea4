/*
 * Lays out background tiles, one per RodamapBgItem, each sized from the shortest screen side. The
 * tile width is aspectRatio times that side. For example, (int)(0.73 * 1080) = 788, so ten tiles
 * give mTotalWidth 7880.
 */
package com.alvetro.niuwa.module.NewRoadMap.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.logic.network.json.RodamapBgItem;

import java.util.List;

public class RoadMapBgItemAdapter extends BaseMultiItemQuickAdapter<RodamapBgItem,BaseViewHolder> {
    /**
     * Ratios of tile width to screen height that callers can pass to the constructor.
     */
    public static final float NEW_ASPECT_RATIO = 0.89f;
    public static final float DEFAULT_ASPECT_RATIO = 0.73f;
    public Context mContext;
    public final int mRealScreenHeight;
    public final int mItemWidth;
    /**
     * Computed from the list size at construction and not updated if the list changes later.
     */
    public final int mTotalWidth;
    public RoadMapBgItemAdapter(Context context, List<RodamapBgItem> data, float aspectRatio) {
        super(data);
        this.mContext = context;
        addItemType(0, R.layout.item_roadmap_bg);
        mRealScreenHeight = DeviceUtil.getMinScreenSide();
        mItemWidth = (int) (aspectRatio * mRealScreenHeight);
        mTotalWidth = mItemWidth * data.size();
    }

    @Override
    protected void convert(BaseViewHolder helper, RodamapBgItem item) {
        // item.bg is used as a drawable resource id.
        helper.getView(R.id.icon).setBackground(mContext.getResources().getDrawable(item.bg));

        ViewGroup.LayoutParams layoutParams = helper.getConvertView().getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = mItemWidth;
            layoutParams.height = mRealScreenHeight;
        }
    }
}
