/*
 * Starts purchase, coupon and renewal web pages through static launchers, each building a URL,
 * mostly from a format string, plus a set of intent extras read by the target activity. Four
 * launchers pass the PresalesConsultationEntry A/B value into the URL through AbTestManager. Every
 * launcher except goPurchaseRoadMap adds FLAG_ACTIVITY_NEW_TASK, so those can be called with a
 * non-activity context; goPurchaseRoadMap starts the activity from the given context as is.
 */
package com.alvetro.niuwa.module.NewRoadMap;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.config.AppConfig;
import com.alvetro.niuwa.common.util.DensityUtils;
import com.alvetro.niuwa.logic.abtest.AbTestManager;
import com.alvetro.niuwa.logic.analytics.PurchaseEvents;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.share.ShareUrls;
import com.alvetro.niuwa.module.disney.ScLessonPurchaseActivity;
import com.alvetro.niuwa.module.voucher.VoucherUseActivity;
import com.alvetro.niuwa.module.webview.InterwebLandscapeActivity;
import com.alvetro.niuwa.services.SystemMsgService;

public class BuyUtil {
    private static String TAG = "BuyUtil";

    public static void goPurchaseRoadMap(final Context context, String lessonId, String type, String plan, String level, boolean isLv1, String urlParm, boolean onlyBundle) {

        boolean isCourseLesson = UserManager.getInstance().isMember();
        // Members report "Member Purchase"; other level-1 callers report "MC" when type is "MC"
        // and "Phonics" otherwise; the rest report the level. For example a non-member with isLv1
        // true and type "PH" reports "Phonics".
        String itemLv = isCourseLesson ? "Member Purchase" : isLv1 ? "MC".equals(type) ? "MC" : "Phonics" : level;
        PurchaseEvents.reportItemPurchaseView(null, itemLv, false);

        String intentBabyId = UserManager.getInstance().getCurrentBabyId();
        Intent intent = new Intent(context, InterwebLandscapeActivity.class);
        // urlParm must be a format string whose placeholders take, in order, baby id, level,
        // lesson id, plan and consultation flag; more than five placeholders make String.format
        // throw MissingFormatArgumentException.
        String url = ShareUrls.BASE_URL + urlParm;

        Boolean isConsultationExp = AbTestManager.getAbValueAndSave("PresalesConsultationEntry", Boolean.FALSE);

        // The experiment value is shown on screen only when crash reporting is enabled in
        // AppConfig.
        if (AppConfig.crashReportEnabled) {
            SystemMsgService.showMessage("PresalesConsultationEntry: " + isConsultationExp);
        }

        // Null arguments format as "null" in the URL, and the Boolean flag as "true" or "false".
        intent.putExtra("key_url", String.format(url, intentBabyId, level, lessonId, plan, isConsultationExp));
        intent.putExtra("KEY_SHOW_SUSPENSION_", true);
        intent.putExtra("HIDE SUSPENSION SHARE", true);
        intent.putExtra("SUSPENSION_BACK_RECOURSE_ID", R.drawable.btn_close_oval_wg);
        intent.putExtra("KEY_SHOW_SUSPENSION_TOP_MARGIN", DensityUtils.dp2px(0));
        intent.putExtra("KEY PLAN", plan);
        intent.putExtra("KEY_LANDSCAPE", true);
        // Same precedence as itemLv, but level-1 non-members get the raw type here, so type "PH"
        // reports "Phonics" yet sends "PH".
        if (isCourseLesson) {
            intent.putExtra("LESSON TYPE", "Member Purchase");
        } else if (isLv1) {
            intent.putExtra("LESSON TYPE", type);
        } else {
            intent.putExtra("LESSON TYPE", level);
        }
        context.startActivity(intent);
    }

    public static void goBuySCourse(Context context, String scType, String level, String plan) {
        Intent intent = new Intent(context, ScLessonPurchaseActivity.class);
        // Null values become empty strings, so a missing level or plan leaves an empty parameter
        // instead of the text "null".
        intent.putExtra("key_url", String.format(ShareUrls.TYPEC_PURCHASE_URL_FORMAT, getEmptyOrString(scType), getEmptyOrString(level), getEmptyOrString(plan)));
        intent.putExtra("KEY_SHOW_SUSPENSION_", true);
        intent.putExtra("HIDE SUSPENSION SHARE", true);
        // The plan string serves as both the lesson type and the purchase source.
        intent.putExtra("LESSON TYPE", plan);
        intent.putExtra("KEY_PURCHASE_SOURCE", plan);
        intent.putExtra("SUSPENSION_BACK_RECOURSE_ID", R.drawable.icon_sublesson_back);
        intent.putExtra("KEY_LANDSCAPE", true);
        intent.putExtra("audio_name", "gotopurchase");

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void goUseCoupon(Context context, String coupId, String itemId, String type) {
        Intent intent = new Intent(context, VoucherUseActivity.class);
        // With no coupon id the couponid parameter is left out, and the format gets two arguments
        // instead of three to match.
        String url = !TextUtils.isEmpty(coupId) ?
                ShareUrls.BASE_URL + "ticket-tearing.html?couponid=%s&itemid=%s&Type=%s" :
                ShareUrls.BASE_URL + "ticket-tearing.html?itemid=%s&Type=%s";
        String format = !TextUtils.isEmpty(coupId) ? String.format(url, coupId, itemId, type) : String.format(url, itemId, type);
        intent.putExtra("key_url", format);
        intent.putExtra("LESSON TYPE", type);
        intent.putExtra("KEY_PURCHASE_SOURCE", type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void goByOneVOneCourse(Context context, String type, String levelType) {
        Intent intent = new Intent(context, OneVOnePurchaseActivity.class);
        intent.putExtra("KEY_SHOW_SUSPENSION_", true);
        intent.putExtra("HIDE SUSPENSION SHARE", true);
        intent.putExtra("id", type);
        // Only "Home" and "1v1Detail View" are kept as the source; any other type, null included,
        // is reported as "Roadmap".
        intent.putExtra("KEY_PURCHASE_SOURCE", "Home".equals(type) || "1v1Detail View".equals(type) ? type : "Roadmap");
        // Format arguments go in the order type, baby id, consultation flag, so
        // ONLINE_COURSE_PURCHASE_PATH must take them in that order.
        intent.putExtra("key_url", String.format(ShareUrls.BASE_URL + ShareUrls.ONLINE_COURSE_PURCHASE_PATH, type, UserManager.getInstance().getCurrentBabyId(), AbTestManager.getAbValueAndSave("PresalesConsultationEntry", Boolean.FALSE)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void goL1Ph1v1(Context context) {
        Intent intent = new Intent(context, InterwebLandscapeActivity.class);
        // substring(1) drops the path's first character before it is joined to BASE_URL.
        intent.putExtra("key_url", String.format(ShareUrls.BASE_URL + ShareUrls.NEWPHONI_PURCHASE_PATH.substring(1), AbTestManager.getAbValueAndSave("PresalesConsultationEntry", Boolean.FALSE)));
        intent.putExtra("KEY_SHOW_SUSPENSION_", true);
        intent.putExtra("HIDE SUSPENSION SHARE", true);
        intent.putExtra("SUSPENSION_BACK_RECOURSE_ID", R.drawable.btn_close_oval_wg);
        intent.putExtra("KEY_LANDSCAPE", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static String getEmptyOrString(String level) {
        if (level == null) {
            level = "";
        }
        return level;
    }

    public static void goSuperCoursePurchase(Context context, String lessonType) {
        Intent intent = new Intent(context, GuaClassPurchaseActivity.class);
        // Built by concatenation on ApiClient.BASE_URL rather than formatted, so a null lessonType
        // appears as "type=null".
        String url = ApiClient.BASE_URL + "/xxcourse-purchase.html?type=" + lessonType;
        // Each A/B value defaults to "A" and is appended as its own query parameter.
        url += "&planViewPicture=" + AbTestManager.getAbValueAndSave("PurchaseViewPicture", "A") + "&planButtonPattern=" + AbTestManager.getAbValueAndSave("PurchaseButtonPattern", "A");
        url +=  "&planConsultation=" + AbTestManager.getAbValueAndSave("PurchaseViewContactServiceStaff851", "A", "联系客服入口");

        intent.putExtra("key_url", url);
        intent.putExtra("LESSON TYPE", lessonType);
        intent.putExtra("KEY_PURCHASE_SOURCE", lessonType);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void goMemberRenewal(Context context) {
        Intent intent = new Intent(context, InterwebLandscapeActivity.class);
        intent.putExtra("key_url", String.format(ShareUrls.BASE_URL + ShareUrls.MEMBER_RENEWAL_PATH, AbTestManager.getAbValueAndSave("PresalesConsultationEntry", Boolean.FALSE)));
        intent.putExtra("KEY_SHOW_SUSPENSION_", true);
        intent.putExtra("HIDE SUSPENSION SHARE", true);
        intent.putExtra("KEY_LANDSCAPE", true);
        intent.putExtra("LESSON TYPE", "Member Renewal");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
