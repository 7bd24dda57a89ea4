/*
 * Shows check-in records as cells of a grid. convert picks the text color, background and a day
 * label or gift icon from each record's state. It stores the record on the gift icon as a view tag
 * and registers the adapter as that icon's click listener. A click reads the tag back in onClick
 * and shows one shared StandPopDialog, which getDialog creates on first use and restyles for each
 * record. The dialog's button calls onBtnClick, which dismisses it. The tag key used by setTag
 * must match the one read in onClick.
 */
package com.alvetro.niuwa.module.registercard;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.dialog.StandPopDialog;
import com.alvetro.niuwa.logic.network.json.ClockingRecordTemplete;
import com.alvetro.niuwa.module.NewRoadMap.MultipleItem;

import java.util.List;

public class RegisterAdapter extends BaseQuickAdapter<MultipleItem<ClockingRecordTemplete.Record>, BaseViewHolder> implements View.OnClickListener, StandPopDialog.ButtonClickListener {

    /**
     * Context used for colors, drawables, strings and for building the dialog; it is set once in
     * the constructor.
     */
    public Context mContext;

    public RegisterAdapter(List<MultipleItem<ClockingRecordTemplete.Record>> data, Context context) {
        super(R.layout.item_register, data);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, MultipleItem<ClockingRecordTemplete.Record> item) {

        // Only view type 0 is styled here, which is the type RegisterFragment gives every record;
        // any other type is left as inflated.
        int type = holder.getItemViewType();
        switch (type) {
            case 0:
                ClockingRecordTemplete.Record record = item.getContent();
                RelativeLayout back = holder.getView(R.id.background);
                TextView day = holder.getView(R.id.day);
                ImageView done = holder.getView(R.id.star_done);
                // The branches are tested in order, so a record that reports both done and
                // unavailable is drawn as done. If none of the three holds, nothing is reset, and
                // a recycled cell keeps the styling of the record it showed before.
                if (record.isDone()) {
                    day.setTextColor(mContext.getResources().getColor(R.color.white));
                    back.setBackground(mContext.getResources().getDrawable(R.drawable.shape_oval_done));
                    done.setVisibility(View.VISIBLE);
                } else if (record.isUnAvailable()) {
                    day.setTextColor(mContext.getResources().getColor(R.color.color_disable_gray));
                    back.setBackground(mContext.getResources().getDrawable(R.drawable.shape_oval_unavailable));
                    done.setVisibility(View.GONE);
                } else if (record.isUnDone()) {
                    day.setTextColor(mContext.getResources().getColor(R.color.color_default_dark_gray));
                    back.setBackground(mContext.getResources().getDrawable(R.drawable.shape_oval_undone));
                    done.setVisibility(View.GONE);
                }

                ImageView gift = holder.getView(R.id.gift_icon);
                // the record is stored on the icon so the click handler can read it back
                gift.setTag(2131297689, record);
                // A gift replaces the day number in the cell, and the icon is greyed only when the
                // record is unavailable.
                if (record.hasGift()) {
                    day.setVisibility(View.GONE);
                    gift.setVisibility(View.VISIBLE);

                    if (record.isUnAvailable()) {
                        gift.setImageResource(R.drawable.icon_gift_disable);
                    } else {
                        gift.setImageResource(R.drawable.icon_gift);
                    }

                } else {
                    day.setVisibility(View.VISIBLE);
                    gift.setVisibility(View.GONE);
                    // The label is the holder's layout position followed by 天. With the header
                    // RegisterFragment adds taking position 0, the first record sits at position 1
                    // and reads 1天.
                    day.setText(holder.getLayoutPosition() + "天");
                }
                // Set on every bind, even when the icon is GONE; a GONE view receives no clicks,
                // so only gift cells open the dialog.
                gift.setOnClickListener(this);
                break;

            default:
                break;
        }
    }

    /**
     * One dialog is shared by all cells; it is created on first use in getDialog and reused
     * afterwards.
     */
    public StandPopDialog mStandPopDialog;

    @Override
    public void onClick(View v) {

        // Same key as in convert; a click on a view without that tag, or with an object of another
        // type, is ignored.
        Object object = v.getTag(2131297689);
        if (object instanceof ClockingRecordTemplete.Record) {
            getDialog((ClockingRecordTemplete.Record) object).show();
        }
    }

    /**
     * Returns the shared dialog restyled for this record without showing it. Cancel-outside and
     * the button listener are set only when the dialog is first created. Done and undone records
     * get the gift image, and unavailable ones get the empty-gift image. If none of these states
     * holds, the image and background from the previous call remain.
     */
    public StandPopDialog getDialog(ClockingRecordTemplete.Record record) {
        if (mStandPopDialog == null) {
            mStandPopDialog = new StandPopDialog(mContext);
            mStandPopDialog.setCancelableAndOutside(true);
            mStandPopDialog.setListener(this);
        }

        if (record.isUnDone() || record.isDone()) {
            mStandPopDialog.setImageResource(R.drawable.img_pop_gift);
            mStandPopDialog.setBottomBackground(R.drawable.round_corner_drak_pink_bg);
        } else if (record.isUnAvailable()) {
            mStandPopDialog.setImageResource(R.drawable.img_pop_giftnull);
            mStandPopDialog.setBottomBackground(R.drawable.round_corner_bdb3b6_bg);
        }
        mStandPopDialog.setShareStyle(R.color.color_green, R.drawable.btn_round_white_25);
        mStandPopDialog.setTitle(record.gift.desc);
        mStandPopDialog.setContent(record.gift.ttl);
        mStandPopDialog.setShareText(mContext.getString(R.string.i_know));
        return this.mStandPopDialog;
    }

    @Override
    public void onBtnClick() {
        if (mStandPopDialog != null) {
            mStandPopDialog.dismiss();
        }
    }
}
