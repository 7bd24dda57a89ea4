/*
 * Backs a ListView of system courses from its own list of items. Each row shows the title, then
 * either the membership text set by updateMember or the course's has/all counts. When arrows are
 * enabled, a row also shows an arrow and routes to the course target on click. Callers fill it
 * with updateData and must notify it themselves afterwards.
 */
package com.alvetro.niuwa.module.interact.course.purchased;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.json.SystemCourseTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchasedSystemGoodsAdapter extends BaseAdapter {
    /**
     * The adapter's own list. updateData copies references into it, so later changes to the
     * caller's list do not affect the rows.
     */
    private List<SystemCourseTemplate.Data> mData = new ArrayList<>();
    private Context mContext;
    private boolean showArrow;

    /**
     * Stays null until updateMember runs. While it is null or empty, rows show the has/all counts
     * instead.
     */
    private String memberTxt;

    public PurchasedSystemGoodsAdapter(Context context) {
        mContext = context;
    }

    /**
     * Replaces every row, but does not notify the list. A null argument throws from addAll after
     * the old rows have already been cleared.
     */
    public void updateData(List<SystemCourseTemplate.Data> items) {
        mData.clear();
        mData.addAll(items);
    }

    public void setShowArrow(boolean show) {
        showArrow = show;
    }

    /**
     * Maps the "valid", "expired" and "empty" statuses to their strings. Any other status clears
     * the text, so rows fall back to the counts. This method does not notify the list.
     */
    public void updateMember() {
        String status = UserManager.getInstance().getMembershipStatus();
        if ("valid".equals(status)) {
            memberTxt = mContext.getString(R.string.purchase_member_valid);
        } else if ("expired".equals(status)) {
            memberTxt = mContext.getString(R.string.purchase_member_expired);
        } else if ("empty".equals(status)) {
            memberTxt = mContext.getString(R.string.purchase_member_empty);
        } else {
            memberTxt = "";
        }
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
        // The row position doubles as its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_system_goods, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.ttl);
            holder.memberView = (TextView) convertView.findViewById(R.id.has_all);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.arrow);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder in its tag.
            holder = (ViewHolder) convertView.getTag();
        }

        final SystemCourseTemplate.Data data = mData.get(position);
        holder.titleView.setText(data.ttl);

        if (TextUtils.isEmpty(memberTxt)) {
            // Fills the system_has_all format with has, then all.
            holder.memberView.setText(String.format(mContext.getResources().getString(R.string.system_has_all), data.has, data.all));
        } else {
            holder.memberView.setText(memberTxt);
        }

        if (showArrow) {
            // The arrow shows only when the target is non-empty. The click listener is still
            // attached, but it acts only when a target exists.
            holder.arrowView.setVisibility(TextUtils.isEmpty(data.target) ? View.GONE : View.VISIBLE);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(data.target)) {
                        // Logs the click with the course id before routing to the target.
                        Map<String, Object> eventProperty = new HashMap<String, Object>();
                        eventProperty.put("Type", data.id);
                        AmplitudeTracker.getInstance().logEventWithProperties("Purchase List Lesson Click", eventProperty);
                        UrlRouter.route(mContext, data.target);
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Holds the views of one row so a recycled row can skip findViewById.
     */
    class ViewHolder {
        TextView titleView;
        TextView memberView;
        ImageView arrowView;
    }
}
