/*
 * Builds property maps for purchase funnel events and hands them to AmplitudeTracker. View, click,
 * dialog and channel selection go through logEventWithProperties, while a completed purchase goes
 * through logRevenue. Most missing strings are replaced by "NA", and most flags are sent as
 * "True"/"False" via EventUtils.
 */
package com.alvetro.niuwa.logic.analytics;

import android.text.TextUtils;

import com.alvetro.niuwa.logic.network.json.CouponListTemplate;

import java.util.HashMap;
import java.util.Map;

public class PurchaseEvents {
    /**
     * Unlike the other reporters, type, level and reason go in as given, without "NA"
     * substitution.
     */
    public static void reportRevenueFail(String type, String level, String reason, boolean sale) {
        Map<String, Object> eventProps = new HashMap<>();
        eventProps.put("ID", type);
        eventProps.put("Type", level);
        eventProps.put("Presell", EventUtils.booleanToString(sale));
        eventProps.put("ErrorMessage", reason);
        AmplitudeTracker.getInstance().logEventWithProperties("Revenue Fail", eventProps);
    }

    public static void reportItemPurchaseClick(String id, String type, boolean isSale) {
        Map<String, Object> eventProps = new HashMap<>();
        eventProps.put("ID", TextUtils.isEmpty(id) ? "NA" : id);
        eventProps.put("Type", TextUtils.isEmpty(type) ? "NA" : type);
        // A fixed "NA"; no coupon price reaches these events.
        eventProps.put("CouponShowPrice", "NA");
        eventProps.put("Presell", EventUtils.booleanToString(isSale));
        AmplitudeTracker.getInstance().logEventWithProperties("Item Purchase Click", eventProps);
    }

    public static void reportItemPurchaseView(String id, String type, boolean isSale) {
        Map<String, Object> eventProps = new HashMap<>();
        eventProps.put("ID", TextUtils.isEmpty(id) ? "NA" : id);
        eventProps.put("Type", TextUtils.isEmpty(type) ? "NA" : type);
        eventProps.put("CouponShowPrice", "NA");
        eventProps.put("Presell", EventUtils.booleanToString(isSale));
        AmplitudeTracker.getInstance().logEventWithProperties("Item Purchase View", eventProps);
    }

    public static void reportItemPurchaseDialog(String id, String type, boolean isSale) {
        Map<String, Object> eventProps = new HashMap<>();
        eventProps.put("ID", TextUtils.isEmpty(id) ? "NA" : id);
        eventProps.put("Type", TextUtils.isEmpty(type) ? "NA" : type);
        eventProps.put("Presell", EventUtils.booleanToString(isSale));
        AmplitudeTracker.getInstance().logEventWithProperties("Item Purchase Dialog", eventProps);
    }

    public static void reportItemPurchaseChannelSelect(String id, String ctype, String channel, boolean isSale) {
        Map<String, Object> eventProps = new HashMap<>();
        eventProps.put("ID", TextUtils.isEmpty(id) ? "NA" : id);
        // ctype is stored as given, without the "NA" fallback used for ID and channel.
        eventProps.put("Type", ctype);
        eventProps.put("Channel", TextUtils.isEmpty(channel) ? "NA" : channel);
        eventProps.put("Presell", EventUtils.booleanToString(isSale));
        AmplitudeTracker.getInstance().logEventWithProperties("Item Purchase Channel Select", eventProps);
    }

    public static void reportPurchase(String id, String type, String cash, String channel, CouponListTemplate.Data coupon, int bpCardCents, int bpCents, String ab, CharSequence lesson, boolean isSale) {
        // cash is parsed and divided by 100 to get the price: "1999" gives 19.99. A null or
        // non-numeric string throws here, before anything is logged.
        double cent = Double.parseDouble(cash) / 100.0D;
        Map<String, Object> eventProps = new HashMap<>();
        eventProps.put("Channel", TextUtils.isEmpty(channel) ? "NA" : channel);
        // AB Test and LessonID are added only when non-empty.
        if (!TextUtils.isEmpty(ab)) {
            eventProps.put("AB Test", ab);
        }

        if (!TextUtils.isEmpty(lesson)) {
            eventProps.put("LessonID", lesson);
        }

        // UseCoupon is sent as a real boolean, not the "True"/"False" string used for the other
        // flags.
        eventProps.put("UseCoupon", coupon != null);
        // With no coupon, the price is 0.0 and the ID and type are "NA". Otherwise the coupon
        // amount is divided by 100 and its category is mapped through mapBundleType.
        eventProps.put("CouponPrice", coupon == null ? 0.0D : coupon.amount / 100.0D);
        eventProps.put("CouponID", coupon == null ? "NA" : coupon._id);
        eventProps.put("CouponType", coupon == null ? "NA" : EventUtils.mapBundleType(coupon.cat));
        eventProps.put("UseGuaBean", EventUtils.booleanToString(bpCardCents != 0));
        // bpCents / 100 is integer division before formatting, so 250 gives 2 and then "2.00".
        eventProps.put("GuaBeanAmount", EventUtils.formatAmount(bpCents / 100));
        eventProps.put("Presell", EventUtils.booleanToString(isSale));
        // Logged as revenue with quantity 1, the price computed above and type as the revenue
        // type; eventProps become the revenue's event properties.
        AmplitudeTracker.getInstance().logRevenue(id, 1, cent, type, eventProps);
    }
}
