/*
 * Binds level items to level icons through a BaseQuickAdapter in two modes chosen by the type
 * string. For "SUPER" it uses the item_gua_level layout and only toggles a current-level marker;
 * otherwise it also sizes each item from the screen width and shows the baby avatar on the current
 * level. Click listeners on the icon, and on the avatar outside "SUPER", report taps through the
 * adapter's child-click callback.
 */
package com.alvetro.niuwa.module.NewRoadMap;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DensityUtils;
import com.alvetro.niuwa.common.util.DeviceUtil;
import com.alvetro.niuwa.logic.login.UserManager;

import java.util.List;

public class LevelAdapter extends BaseQuickAdapter<LevelItem, BaseViewHolder> {

    public List<LevelItem> mData;

    private String mType;

    private final int mItemMargin;
    private final int mItemWidth;

    public LevelAdapter(List<LevelItem> data, String type) {
        super("SUPER".equals(type) ? R.layout.item_gua_level : R.layout.item_level, data);
        mData = data;
        mType = type;
        int screenWidth = DeviceUtil.getRealWidth();
        // A null type passes the layout choice above but makes this string switch throw
        // NullPointerException.
        switch (mType) {
            case LessonType.MC:
                mItemMargin = 10;
                // Screen width minus five margins is split over 4.5 items for MC and 4 otherwise;
                // at 1080 px width, if 10 dp is 30 px, that is (1080 - 150) / 4.5 = 206 px against
                // 232 px.
                mItemWidth = (int) ((screenWidth - DensityUtils.dp2px(mItemMargin) * 5) / 4.5f);
                break;
            default:
                mItemMargin = 10;
                mItemWidth = (int) ((screenWidth - DensityUtils.dp2px(mItemMargin) * 5) / 4f);
                break;
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, LevelItem item) {
        ImageView levelView = helper.getView(R.id.icon);
        levelView.setImageResource(item.getDrawable());

        if ("SUPER".equals(mType)) {
            ImageView mCurLevelView = helper.getView(R.id.img_current);
            if (item.isCurrent(helper.getLayoutPosition())) {
                mCurLevelView.setVisibility(View.VISIBLE);
            } else if (mCurLevelView != null) {
                mCurLevelView.setVisibility(View.INVISIBLE);
            }
        } else {
            View convertView = helper.getConvertView();
            final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) convertView.getLayoutParams();
            // Without layout params the item keeps its inflated margin and width.
            if (layoutParams != null) {
                layoutParams.leftMargin = DensityUtils.dp2px(mItemMargin);
                layoutParams.width = mItemWidth;
            }

            ImageView mCurLevelView = helper.getView(R.id.baby_icon);
            if (item.isCurrent(helper.getLayoutPosition())) {
                mCurLevelView.setVisibility(View.VISIBLE);
                levelView.setSelected(true);
                Glide.with(MyApplication.getContext()).load(UserManager.getInstance().getCurrentBabyAvatar())
                        .placeholder(R.drawable.avatar_baby_placeholder).into(mCurLevelView);
            } else if (mCurLevelView != null) {
                // Recycled views must have the avatar hidden and selection cleared for non-current
                // items.
                mCurLevelView.setVisibility(View.INVISIBLE);
                levelView.setSelected(false);
            }
            helper.addOnClickListener(R.id.baby_icon);
        }

        helper.addOnClickListener(R.id.icon);
    }
}
