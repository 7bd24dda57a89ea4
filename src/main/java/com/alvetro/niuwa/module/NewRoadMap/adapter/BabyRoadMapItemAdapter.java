/*
 * Road-map list adapter for a course variant that overrides two per-row hooks of
 * RoadMapItemAdapter. On the first data row, when GuideMaskManager says the guide is due and the
 * item is current, it logs an analytics event, opens the intro video through UrlRouter and then
 * shows the guide on that row; for each row it also sets the pay and lock icons.
 */
package com.alvetro.niuwa.module.NewRoadMap.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.GuideMaskManager;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.deeplink.UrlRouter;
import com.alvetro.niuwa.logic.network.json.McTemplete;
import com.alvetro.niuwa.module.NewRoadMap.MultipleItem;
import com.alvetro.niuwa.module.NewRoadMap.OnGuideShowListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BabyRoadMapItemAdapter extends RoadMapItemAdapter {

    public BabyRoadMapItemAdapter(Context context, List<MultipleItem<McTemplete.RoadmapBean>> data, McTemplete templete, OnGuideShowListener showListener) {
        super(context, data, templete, showListener);
    }

    @Override
    protected void processShowGuideView(final BaseViewHolder helper, MultipleItem<McTemplete.RoadmapBean> item) {
        // getHeaderLayoutCount equals the position of the first item below the headers, so only
        // that row can trigger the guide; with two headers the check matches position 2.
        if (helper.getLayoutPosition() == getHeaderLayoutCount() && GuideMaskManager.getInstance().shouldShowXxRoadMapGuide()) {
            if (item.getContent().isCurrent()) {
                autoPlayVideo();
                final View itemRoot = helper.getView(R.id.item_root);
                if (itemRoot != null) {
                    // The guide is posted to the row view instead of shown directly, so it runs
                    // after this bind call returns.
                    itemRoot.post(new Runnable() {
                        @Override
                        public void run() {
                            showGuaGuide(itemRoot);
                        }
                    });
                }
            }
        }
    }

    private void autoPlayVideo() {
        // Nothing is logged or opened unless the template, its data and a non-empty videointro
        // string are all present.
        if (mcTemplete != null && mcTemplete.data != null && !TextUtils.isEmpty(mcTemplete.data.videointro)) {
            Map<String, Object> attr = new HashMap<>();
            attr.put("Step", "IntroVideo");
            attr.put("Type", mcTemplete.data.lv);
            AmplitudeTracker.getInstance().logEventWithProperties("Beginner‘s Guide View", attr);
            UrlRouter.route(mContext, mcTemplete.data.videointro);
        }
    }

    @Override
    protected void setStatusIcon(BaseViewHolder helper, McTemplete.RoadmapBean item) {
        ImageView payStatusIcon = helper.getView(R.id.pay_status);
        // Both branches leave the pay icon INVISIBLE, keeping its space in the layout; only the
        // payable plan-A case loads the buy image.
        if (item.enablePay() && mcTemplete != null && mcTemplete.isPlanA()) {
            payStatusIcon.setImageResource(R.drawable.course_type_buy);
            payStatusIcon.setVisibility(View.INVISIBLE);
        } else {
            payStatusIcon.setVisibility(View.INVISIBLE);
        }
        ImageView statusTv = helper.getView(R.id.status_icon);
        // Completed is checked first, so a completed item hides the icon even if it also reports
        // locked; an item matching none of the three keeps the icon's current visibility.
        if (item.isCompleted()) {
            statusTv.setVisibility(View.GONE);
        } else if (item.isLocked()) {
            statusTv.setVisibility(View.VISIBLE);
            statusTv.setImageResource(R.drawable.sicon_locked);
        } else if (item.isCurrent()) {
            statusTv.setVisibility(View.GONE);
        }
    }
}
