/*
 * Binds coupon records to list rows. Each row gets a red or grey background by availability, a
 * status icon, the amount, title, time span and first description line, plus a full description
 * that expands when the description area is tapped. The expanded state lives in each record's
 * checked flag, so it survives row recycling. A use-now button appears only for records with a tgt
 * link; it logs an analytics event and routes to that link. updateDataSet replaces or extends the
 * records without notifying the list, so callers must trigger a refresh themselves.
 */
package com.alvetro.niuwa.module.voucher;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.network.json.CouponListTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VoucherListAdapter extends BaseAdapter {
    private ArrayList<CouponListTemplate.Data> mDataSet = new ArrayList<>();
    private Context mContext;

    public VoucherListAdapter(Context context) {
        super();
        mContext = context;
    }

    @Override
    public int getCount() {
        return mDataSet.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the coupon record.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.voucher_item, null);
            // The holder caches the view lookups and is kept in the view's tag so a recycled row
            // can reuse it.
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every widget is set on each bind, because a recycled row still shows the previous
        // coupon's state.
        final CouponListTemplate.Data data = mDataSet.get(position);
        if (data.isAvailable()) {
            holder.container.setBackgroundResource(R.drawable.img_coupon_red);
        } else {
            holder.container.setBackgroundResource(R.drawable.img_coupon_grey);
        }
        // If amount is an integer, the division drops the remainder: 1550 displays as 15.
        holder.amountText.setText(String.valueOf(data.amount / 100));
        holder.titleText.setText(data.ttl);
        holder.timespanText.setText(data.timespan);
        holder.summaryText.setText(getDesc(data.desc));
        holder.checkBox.setChecked(data.checked);
        holder.detailText.setVisibility(data.checked ? View.VISIBLE : View.GONE);
        holder.detailText.setText(data.desc);
        // Availability is tested first, so the soon-expire icon shows only on available coupons,
        // and consumed outranks expired; resource 0 clears the icon.
        if (data.isAvailable()) {
            if (data.isCloseToExpired()) {
                holder.statusIcon.setImageResource(R.drawable.img_coupon_soonexpire);
            } else {
                holder.statusIcon.setImageResource(0);
            }
        } else if (data.isConsumed()) {
            holder.statusIcon.setImageResource(R.drawable.img_coupon_used);
        } else if (data.isExpired()) {
            holder.statusIcon.setImageResource(R.drawable.img_coupon_expired);
        } else {
            holder.statusIcon.setImageResource(0);
        }
        // The button is hidden when tgt is null or empty.
        holder.useNowButton.setVisibility(TextUtils.isEmpty(data.tgt) ? View.GONE : View.VISIBLE);

        // Listeners are reattached on every bind so a recycled row acts on its current coupon.
        holder.useNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> map = new HashMap<>();
                map.put("Source", "couponlist");
                AmplitudeTracker.getInstance().logEventWithProperties("Usecoupon Click", map);
                UrlRouter.route(mContext, data.tgt);
            }
        });

        final ViewHolder capturedHolder = holder;
        holder.descContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping the record's flag, not only the views, makes the state come back when
                // the row is bound again.
                data.checked = !data.checked;
                capturedHolder.checkBox.setChecked(data.checked);
                capturedHolder.detailText.setVisibility(data.checked ? View.VISIBLE : View.GONE);
            }
        });
        return convertView;
    }

    /**
     * Returns the text before the first line break, or an empty string for null or empty input. A
     * leading break gives an empty summary, and a lone newline splits to zero items, which the
     * length check covers.
     */
    private String getDesc(String desc) {
        String ret = "";
        if (!TextUtils.isEmpty(desc)) {
            String[] items = desc.split("\n");
            if (items.length > 0) {
                ret = items[0];
            }
        }
        return ret;
    }

    /**
     * With reset, the given list is copied; otherwise its records are appended with no duplicate
     * check. A null list throws.
     */
    public void updateDataSet(ArrayList<CouponListTemplate.Data> dataSet, boolean reset) {
        if (reset) {
            mDataSet = new ArrayList<>(dataSet);
        } else {
            mDataSet.addAll(dataSet);
        }
    }

    static class ViewHolder {
        View container;
        TextView amountText;
        TextView titleText;
        TextView timespanText;
        TextView summaryText;
        CheckBox checkBox;
        TextView detailText;
        ImageView statusIcon;
        View descContainer;
        View useNowButton;

        public ViewHolder(View convertView) {
            container = convertView.findViewById(R.id.container);
            amountText = (TextView) convertView.findViewById(R.id.amount);
            titleText = (TextView) convertView.findViewById(R.id.title);
            timespanText = (TextView) convertView.findViewById(R.id.timespan);
            summaryText = (TextView) convertView.findViewById(R.id.desc);
            checkBox = (CheckBox) convertView.findViewById(R.id.up_down);
            detailText = (TextView) convertView.findViewById(R.id.desc_detail);
            statusIcon = (ImageView) convertView.findViewById(R.id.status_icon);
            descContainer = convertView.findViewById(R.id.desc_container);
            useNowButton = convertView.findViewById(R.id.use_now);
        }
    }
}
