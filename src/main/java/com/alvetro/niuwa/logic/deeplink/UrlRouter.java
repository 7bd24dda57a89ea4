package com.alvetro.niuwa.logic.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.Activity.LandscapeVideoViewActivity;
import com.alvetro.niuwa.common.Activity.VideoViewActivity;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.UrlUtils;
import com.alvetro.niuwa.common.widget.ChildLockDialog;
import com.alvetro.niuwa.logic.abtest.AbTestManager;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.analytics.EventUtils;
import com.alvetro.niuwa.logic.chat.ChatInfoFactory;
import com.alvetro.niuwa.logic.rxbus.EventBus;
import com.alvetro.niuwa.logic.rxbus.event.GiftEvent;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.json.CourseEntranceTemplete;
import com.alvetro.niuwa.logic.network.json.ShareInfoTemplete;
import com.alvetro.niuwa.logic.screenshot.CurrentActivityHolder;
import com.alvetro.niuwa.logic.share.ShareLauncher;
import com.alvetro.niuwa.logic.share.ShareUrls;
import com.alvetro.niuwa.logic.wechatnotify.EnrollReminder;
import com.alvetro.niuwa.logic.wechatnotify.WechatSubscribeManager;
import com.alvetro.niuwa.module.NewRoadMap.BabyRoadMapActivity;
import com.alvetro.niuwa.module.NewRoadMap.BuyUtil;
import com.alvetro.niuwa.module.NewRoadMap.LevelItem;
import com.alvetro.niuwa.module.NewRoadMap.NewRoadMapActivity;
import com.alvetro.niuwa.module.NewRoadMap.OneVOnePurchaseActivity;
import com.alvetro.niuwa.module.NewRoadMap.ParentingRoadMapActivity;
import com.alvetro.niuwa.module.SuperRoadMap.SuperRoadMapActivity;
import com.alvetro.niuwa.module.ambumlist.AlbumActivity;
import com.alvetro.niuwa.module.audio.activity.AudioActivity;
import com.alvetro.niuwa.module.babyintiation.StudyCourseActivity;
import com.alvetro.niuwa.module.check.CheckWebActivity;
import com.alvetro.niuwa.module.course.main.CoursePeekerActivity;
import com.alvetro.niuwa.module.course.main.fragment.SimpleShareFragment;
import com.alvetro.niuwa.module.course.main.lisetners.ShareSuccessListener;
import com.alvetro.niuwa.module.course.model.SubCourseTicket;
import com.alvetro.niuwa.module.disney.DisneyCourseDetailActivity;
import com.alvetro.niuwa.module.disney.DisneyRoadMapActivity;
import com.alvetro.niuwa.module.duiba.activity.GuaCoinActivity;
import com.alvetro.niuwa.module.flashcard.activity.FlashCardActivity;
import com.alvetro.niuwa.module.forum.detail.ForumDetailActivity;
import com.alvetro.niuwa.module.forum.detail.FullScreenPicDialogFragment;
import com.alvetro.niuwa.module.game.SuperGuavatarActivity;
import com.alvetro.niuwa.module.guadou.RechargeGuaDouActivity;
import com.alvetro.niuwa.module.guadou.RecordGuaDouActivity;
import com.alvetro.niuwa.module.holidayactivity.ChildrensDayLotteryActivity;
import com.alvetro.niuwa.module.holidayactivity.GeneralActivityActivity;
import com.alvetro.niuwa.module.holidayactivity.NewbieFirstWeekActivity;
import com.alvetro.niuwa.module.hotsubject.HotSubjectActivity;
import com.alvetro.niuwa.module.interact.course.bundle.GenericLessonBundleActivity;
import com.alvetro.niuwa.module.mainentrance.MainActivity;
import com.alvetro.niuwa.module.mcphonics.report.MCPhonicsReportDetailActivity;
import com.alvetro.niuwa.module.message.MessageCenterActivity;
import com.alvetro.niuwa.module.onboading.OnBoardingIntentHelper;
import com.alvetro.niuwa.module.order.OrderDetailActivity;
import com.alvetro.niuwa.module.order.OrderObjectAddressActivity;
import com.alvetro.niuwa.module.picturebook.works.BabyWorksActivity;
import com.alvetro.niuwa.module.interact.course.purchased.PurchasedGoodsActivity;
import com.alvetro.niuwa.module.order.PurchasedActivity;
import com.alvetro.niuwa.module.qualitycourse.InteractActivity;
import com.alvetro.niuwa.module.registercard.RegisterCardActivity;
import com.alvetro.niuwa.module.settings.PersonalInfoPageActivity;
import com.alvetro.niuwa.module.speak.ParentSpeakActivity;
import com.alvetro.niuwa.module.story.QualityStoryLessonActivity;
import com.alvetro.niuwa.module.story.StoryActivity;
import com.alvetro.niuwa.module.test.EntranceTestActivity;
import com.alvetro.niuwa.module.video.VideoActivity;
import com.alvetro.niuwa.module.voucher.VoucherPagesActivity;
import com.alvetro.niuwa.module.webview.InternalWebActivity;
import com.alvetro.niuwa.module.webview.InterwebLandscapeActivity;
import com.alvetro.niuwa.module.youzan.YzH5Activity;
import com.alvetro.niuwa.services.SystemMsgService;
import com.alvetro.niuwa.wxapi.WXEntryActivity;
import com.sobot.chat.SobotApi;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 通用的deep link解析工具类
 */
public class UrlRouter {

    public static final String TAG = UrlRouter.class.getSimpleName();

    /**
     * Manager used by the dialog routes and by shareSuccessListener. Every
     * routeWithFragmentManager call overwrites it, before any early return, and it is null when
     * the caller passed none, as route(Context, String) does.
     */
    public static FragmentManager fragmentManager;

    public static final String SCHEME = "jlgl";

    public static final String SCHEME_PREFIX = SCHEME + "://";

    // 常用tag
    public static final String VIDEO_URL = "jlgl://video";
    /**
     * Bare route names without the scheme. The routing below tests the full *_URL forms, so these
     * names alone never pick a branch there.
     */
    public static final String VIDEO = "video";
    public static final String AUDIO_URL = "jlgl://audio";
    public static final String AUDIO = "audio";
    public static final String IMAGE_URL = "jlgl://image";
    public static final String FORUM_URL = "jlgl://forum";
    public static final String FORUM = "forum";
    public static final String FLASHCARD_URL = "jlgl://flashcard";
    public static final String USER_URL = "jlgl://user";
    public static final String ROOT_URL = "jlgl://root";
    /**
     * Also a substring of lesson-list and lesson-c links, so those two routes are tested before
     * this one; otherwise they would open the lesson screens instead of their own.
     */
    public static final String LESSON_URL = "jlgl://lesson";
    /**
     * Upper-case constants like this one still match lower-case links, because containsIgnoreCase
     * lowers both sides before comparing.
     */
    public static final String BUNDLE_URL = "JLGL://bundle";
    public static final String LESSON = "lesson";
    public static final String GUABIOUT_URL = "jlgl://guabiout";

    public static final String NEWPHONI_PURCHASE_URL = "JLGL://newphoni-purchase";

    public static final String SHAREPOPUP_URL = "jlgl://sharepopup";

    public static final String ES_URL = "jlgl://es";
    /**
     * A substring of story_lessons links as well; the story branch tells the two apart by
     * comparing the whole link with STORY_LESSONS_URL.
     */
    public static final String STORY_URL = "jlgl://story";
    public static final String STORY = "story";
    /**
     * Opens the story lesson list only when the whole link equals this string, ignoring case. With
     * any query appended, the link falls to StoryActivity instead.
     */
    public static final String STORY_LESSONS_URL = "JLGL://story_lessons";

    /**
     * Compared by substring against the parsed scheme, so an https scheme already passes the test
     * against this value.
     */
    public static final String HTTP = "http";
    public static final String HTTPS = "https";
    public static final String PAIDLIST_URL = "jlgl://paidlist";
    public static final String ORDER_URL = "JLGL://order";
    public static final String REPORT_URL = "JLGL://report";

    public static final String CLASS_PURCHASE_URL = "jlgl://classpurchase";
    public static final String CLASS_LIST_URL = "JLGL://classlist";
    /**
     * Contained in classpurchase and classlist links, which are tested earlier so that they are
     * not taken for this route, which only shows a message.
     */
    public static final String CLASS_URL = "JLGL://class";
    public static final String MEMBER_RENEWAL_URL = "JLGL://memberrenewal";
    public static final String SUBSCRIBE_URL = "JLGL://subscribe";
    public static final String PLAY_VIDEO_URL = "JLGL://play_video";
    public static final String SPEAK_CARD_URL = "JLGL://speakcard";

    public static final String LESSON_LIST_URL = "JLGL://lesson-list";
    public static final String GUAVATAR_URL = "JLGL://guavatar";
    public static final String SUPER_GUAVATAR_URL = "JLGL://superguavatar";
    public static final String POST_TOPICS_URL = "jlgl://post-topics";
    public static final String GENERAL_SUBSCRIBE_URL = "JLGL://general-subscribe"; // 订阅 公版

    /**
     * Not contained in guaclassroadmap links, since the match includes the :// in front of
     * roadmap, so branch order does not decide between the two.
     */
    public static final String ROADMAP_URL = "jlgl://roadmap";
    public static final String INVITE_FRIENDS_URL = "jlgl://invite-friends";
    public static final String CONSULTATION_URL = "jlgl://consultation";
    public static final String COUPON_LIST_URL = "JLGL://coupon-list";
    public static final String WECHAT_COURSE_INTRO_URL = "jlgl://wechat-course-intro"; // 微课介绍页
    public static final String ENROLL_GUIDE_URL = "jlgl://enroll-guide";
    public static final String CHILDRENS_DAY_URL = "jlgl://activity-childrensday"; // 儿童节活动
    public static final String TICKET_TEARING_URL = "jlgl://ticket-tearing";
    public static final String LAUNCH_MINIPROGRAM_URL = "jlgl://launch_miniprogram"; // 跳转小程序
    public static final String BIND_MOBILE_URL = "jlgl://bind-mobile"; // 绑定手机号

    public static final String REAL_OBJECT_URL = "JLGL://realobject";

    public static final String NEWBIE_FIRST_WEEK_URL = "JLGL://newbie-firstweek"; // 新人第一周课程

    /**
     * Query keys include the '=' so that startsWith matches the whole key name: "type=" cannot
     * match a "typ=" pair, "ttl=" cannot match "ttl1=", and "desc=" cannot match "desc1=".
     * Matching is case-sensitive, so keys in a link must be written exactly as here.
     */
    public static final String URL_PARAM = "url=";
    public static final String FLR_PARAM = "flr=";
    public static final String CHANNEL_PARAM = "channel=";
    public static final String CHANNEL_NAME_PARAM = "channel_name=";



    /**
     * One key serving many routes: course id for lessons, bundle id, order id, the mini program
     * user name, the web lesson id and the consultation ID. It is never decoded while parsing.
     */
    public static final String ID_PARAM = "id=";
    public static final String INDEX_PARAM = "index=";
    public static final String TYPE_PARAM = "type=";
    /**
     * Handed as the second argument of YzH5Activity.makeIntent when an es link opens.
     */
    public static final String A_PARAM = "a=";
    public static final String BID_PARAM = "bid=";
    public static final String TYP_PARAM = "typ=";
    public static final String LV_PARAM = "lv=";
    /**
     * The roadmap branch treats only the exact value "1" as a request for the entry animation; the
     * default "0" and any other value do not.
     */
    public static final String IS_ANIMATED_PARAM = "isanimated=";
    public static final String SOURCE_PARAM = "source=";
    public static final String ROLE_PARAM = "role=";
    public static final String TEMPLATE_ID_PARAM = "templateid=";
    public static final String SCENE_ID_PARAM = "sceneid=";
    /**
     * play_video opens the portrait player only for the value "1"; any other value, or none, opens
     * the landscape player.
     */
    public static final String PORTRAIT_PARAM = "portrait=";
    /**
     * Only "1" makes the video player finish when playback completes; the default is "0".
     */
    public static final String AUTO_CLOSE_PARAM = "auto_close=";
    /**
     * Stored in the static themeColor, not a local, and posted with the GiftEvent when a share
     * from the share popup succeeds.
     */
    public static final String THEME_PARAM = "theme=";
    /**
     * Compared with RED, ignoring case, to choose the colours of both share popups; any other
     * value or none gives the light scheme.
     */
    public static final String STYLE_PARAM = "style=";
    /**
     * The keys ending in 1 fill the first share popup. The keys ending in 2 (thmb2, ttl2, desc2)
     * go to static fields for the popup shown after a successful share.
     */
    public static final String THMB1_PARAM = "thmb1=";
    public static final String TTL1_PARAM = "ttl1=";
    public static final String DESC1_PARAM = "desc1=";
    public static final String THMB2_PARAM = "thmb2=";
    public static final String TTL2_PARAM = "ttl2=";
    public static final String DESC2_PARAM = "desc2=";

    public static final String NOTIF_URL = "jlgl://notif";
    /**
     * Also a prefix of sharepopup links, so the sharepopup route is tested first and a popup link
     * never reaches the plain share branch.
     */
    public static final String SHARE_URL = "jlgl://share";

    public static final String PAID_LESSON_URL = "JLGL://paidlesson";
    public static final String GENERIC_BUNDLE_URL = "jlgl://genericbundle";
    public static final String WML_LESSON_URL = "jlgl://wmllesson";
    public static final String GUA_CLASS_ROADMAP_URL = "jlgl://guaclassroadmap";
    public static final String GUA_CLASS_REPORT_URL = "jlgl://guaclassreport";
    public static final String ATTENDANCE_URL = "jlgl://attendance";

    public static final String HW2018_URL = "jlgl://hw2018";
    public static final String SINGLE_LESSON_URL = "jlgl://singlelesson";
    public static final String REAL_REPORT_URL = "jlgl://real_report";
    public static final String UNREAL_REPORT_URL = "jlgl://unreal_report";

    public static final String GUA_BEAN_RECHARGE_URL = "jlgl://gua_bean_recharge";
    public static final String GUA_BEAN_RECORD_URL = "jlgl://gua_bean_record";
    public static final String ACTIVITY_GENERAL_URL = "jlgl://activity-general";

    public static final String XX_COURSE_PURCHASE_URL = "JLGL://xxcourse-purchase";

    public static final String CHECK_URL = "JLGL://check";

    public static final String ENTRANCE_TEST_URL = "jlgl://entrance-test";

    /**
     * Neither this constant nor album-list-c is a substring of the other, so their order in the
     * branch chain does not decide between them.
     */
    public static final String ALBUM_URL = "jlgl://album-c";
    public static final String LESSON_C_URL = "jlgl://lesson-c";
    public static final String SC_PURCHASE_URL = "jlgl://sc-purchase";
    public static final String STORYBOOK_WORKS_URL = "jlgl://mystorybookworks";
    public static final String ALBUM_LIST_URL = "jlgl://album-list-c";

    // 通用参数，依据业务划分
    /**
     * 关联uid
     */
    public static final String UID_PARAM = "uid=";
    /**
     * 关联rid
     */
    public static final String RID_PARAM = "rid=";
    /**
     * 关联pid
     */
    public static final String PID_PARAM = "pid=";

    /**
     * Only "true", in any case, selects the assessment report page; anything else, or none,
     * selects the other report page.
     */
    public static final String IS_ASSESSMENT_PARAM = "isassessment=";

    /**
     * The one camel-case key. Because key matching is case-sensitive, a link must spell it exactly
     * as directSubscribe= or the value is ignored.
     */
    public static final String DIRECT_SUBSCRIBE_PARAM = "directSubscribe=";

    /**
     * Storybook works turn sharing on only when this value is exactly "1".
     */
    public static final String SHARE_PARAM = "share=";

    /**
     * Forwarded to SuperGuavatarActivity under its GUAVATAR_AMPLITUDE_STATUS key, and only by the
     * superguavatar route.
     */
    public static final String STATUS_PARAM = "status=";

    /**
     * Read only by the consultation route, where it goes into the chat skill info together with
     * type.
     */
    public static final String SKILL_PARAM = "skill=";

    /**
     * These four keys describe what the first share popup shares: thumbnail, text, title and
     * target link, each decoded before use.
     */
    public static final String SHARE_THMB_PARAM = "sharethmb=";
    public static final String SHARE_CONTENT_PARAM = "sharecontent=";
    public static final String SHARE_TTL_PARAM = "sharettl=";
    public static final String SHARE_URL_PARAM = "shareurl=";

    /**
     * The value of style= that selects white title text on the dark red bottom style in both
     * popups.
     */
    public static final String RED = "red";
    public static final String WHITE = "white";

    /**
     * Colour, icon and title are decoded and passed to the hot-subject screen by post-topics
     * links.
     */
    public static final String COLOR_PARAM = "color=";
    public static final String ICON_PARAM = "icon=";
    public static final String TITLE_PARAM = "title=";

    public static final String WAIT_DESC_PARAM = "waitdesc=";
    public static final String DESC_PARAM = "desc=";

    /**
     * Read by two routes: the subscribe route stores it in the enroll info, and the ticket-tearing
     * route passes it with couponid.
     */
    public static final String ITEM_ID_PARAM = "itemid=";
    public static final String COUPON_ID_PARAM = "couponid=";
    /**
     * Mini program page path. launch_miniprogram appends fromapp to it, and the share route passes
     * it on as it is.
     */
    public static final String PATH_PARAM = "path=";

    // 兑换真实玩具
    public static final String OID_PARAM = "oid=";

    /**
     * content, ttl and thumb are the text, title and image passed to ShareLauncher.shareToPlatform
     * for share links.
     */
    public static final String CONTENT_PARAM = "content=";
    public static final String TTL_PARAM = "ttl=";
    public static final String THUMB_PARAM = "thumb=";

    /**
     * Supplies server_lv for guaclassroadmap links, where lv is not read.
     */
    public static final String LEVEL_ID_PARAM = "levelid=";
    /**
     * Only "true", in any case, becomes "1" for CoursePeekerActivity; anything else, an absent key
     * included, becomes "0".
     */
    public static final String UNLOCK_PARAM = "unlock=";

    /**
     * This key and the next two are passed to ShareLauncher.setMiniProgramInfo as text, decoded
     * but not checked.
     */
    public static final String USERNAME_PARAM = "username=";
    public static final String WITH_SHARE_TICKET_PARAM = "withshareticket=";
    public static final String MINIPROGRAM_TYPE_PARAM = "miniprogramtype=";

    /**
     * Passed with source to ShareLauncher.setShareIdAndSource by the share route.
     */
    public static final String COURSE_ID_PARAM = "courseid=";

    /**
     * Read by several routes: Disney lessons, storybook works, sc purchase, class reports, single
     * lessons and the real and unreal reports.
     */
    public static final String LESSON_ID_PARAM = "lessonid=";

    /**
     * Album id for the Disney album, Disney lesson and sc purchase routes.
     */
    public static final String ALBUM_ID_PARAM = "albumid=";


    /**
     * The link that waits for MainActivity to route it: set by a push tap or by handleDeepLink,
     * routed and cleared by route(Intent, Activity, FragmentManager).
     */
    private static String pendingUrl;

    /**
     * Overwrites any link set earlier, so only the last link set before route runs is routed.
     */
    public static void setPendingUrl(String url) {
        pendingUrl = url;
    }

    /** The link an intent carries: its data URI (an external jlgl:// link) or a push's "rid". */
    public static String getDeepLink(Intent intent) {
        if (intent == null) {
            return null;
        }
        // A data URI takes precedence over the rid extra when an intent carries both.
        if (intent.getData() != null) {
            return intent.getData().toString();
        }
        return intent.getStringExtra("rid");
    }

    /**
     * Only stores the link; nothing opens until route(Intent, Activity, FragmentManager) runs from
     * the main screen.
     */
    public static void handleDeepLink(String link) {
        setPendingUrl(link);
    }

    /** Routes the pending link, if any, from the given screen. */
    public static void route(Intent intent, Activity activity, FragmentManager fm) {
        // The field is read and cleared before routing, so each pending link is routed at most
        // once. If no user is logged in at that moment, the routing call returns early and the
        // link is lost.
        String url = pendingUrl;
        pendingUrl = null;
        routeWithFragmentManager(activity, url, fm);
    }

    /** Brings MainActivity back with the intent, whose link its onNewIntent routes. */
    public static void startActivityWithRouting(Intent intent, Context context, FragmentManager fm) {
        // Starts exactly the intent it is given; no link is parsed here.
        context.startActivity(intent);
    }

    /**
     * Routes with no FragmentManager, so the image route shows nothing and fragmentManager is left
     * null for later share callbacks.
     */
    public static void route(Context context, String schemaUrl) {
        routeWithFragmentManager(context, schemaUrl, null);
    }

    /**
     * Parses and dispatches one link. An empty link, a logged-out session or a link without a
     * scheme does nothing. Any exception thrown while parsing or dispatching, such as a bad
     * percent escape in a decoded value or a non-numeric index, lands in the outer catch, which
     * logs it and stops routing that link.
     */
    public static void routeWithFragmentManager(Context context, String schemaUrl, FragmentManager fm) {
        JlglLog.logDebug(TAG, "parsePrefixLogic, schemaUrl = %s", schemaUrl);
        // Stored before the early returns, so even a link that is ignored replaces the manager
        // that shareSuccessListener will use later.
        fragmentManager = fm;
        if (TextUtils.isEmpty(schemaUrl)) {
            return;
        }
        // A logged-out user gets no routing at all and no message.
        if (!UserManager.getInstance().isLoggedIn()){
            return;
        }
        // Only leading and trailing spaces are removed; spaces inside the link stay and take part
        // in the matching.
        schemaUrl = schemaUrl.trim();
        // All later matching and parsing runs on the converted deepLink; the trimmed schemaUrl is
        // not read after this point.
        String deepLink = DeepLinkBuilder.toDeepLink(schemaUrl);
        String scheme = Uri.parse(deepLink).getScheme();

        JlglLog.logDebug(TAG, "scheme = %s", scheme);

        if (TextUtils.isEmpty(scheme)) {
            return;
        }

        try {
            // In-app links: every known query key is parsed first, then exactly one route is
            // chosen for the whole link.
            if (scheme.equalsIgnoreCase(SCHEME)) {
                // Each parameter starts as null, except flr, isAnimated, portrait and autoClose,
                // which start as "0", and index, which starts as 0.
                String rid = null;
                String pid = null;
                String url = null;
                String flr = "0";
                String channel = null;
                String channelName = null;
                String id = null;
                int index = 0;
                String type = null;
                String a = null;
                String bid = null;
                String typ = null;
                String lv = null;
                String isAnimated = "0";
                String source = null;
                String role = null;
                String templateId = null;
                String sceneId = null;
                String portrait = "0";
                String autoClose = "0";
                String desc = null;
                String waitDesc = null;

                String title = null;
                String icon = null;
                String color = null;

                String itemId = null; // 券, 或者商品
                String couponId = null; // 券
                String path = null;

                String uid = null;
                String oid = null;

                String content = null;
                String ttl = null;
                String thumb = null;

                String levelId = null;
                String unlock = null;

                String username = null;
                String withShareTicket = null;
                String miniProgramType = null;

                String courseId = null;
                String lessonId = null;
                String albumId = null;

                String isAssessment = null;
                String directSubscribe = null;

                String share = null;
                String status = null;
                String skill = null;

                // share popup
                String ttl1 = null;
                String desc1 = null;
                String thmb1 = null;
                String shareThmb = null;
                String shareUrl = null;
                String shareTtl = null;
                String shareContent = null;

                // divide path
                String[] q = splitQuery(deepLink);
                // These static fields feed shareSuccessListener, so they are cleared first;
                // otherwise a later share popup could show texts left over from an earlier link.
                themeColor = null;
                styleColor = null;
                topImgUrl = null;
                shareTitle = null;
                shareSubTitle = null;
                // parse params
                if (q != null && q.length > 0) {
                    // Each pair is compared with the keys in turn. A pair with an unknown key is
                    // skipped, and for a repeated key the last pair wins.
                    for (String s : q) {
                        if (s.startsWith(RID_PARAM)) {
                            // After startsWith, indexOf always returns 0, so the value is
                            // everything after the key: "rid=12" gives "12", and "rid=" gives an
                            // empty string.
                            int index0 = s.indexOf(RID_PARAM);
                            // rid, pid, flr, channel and the other values with no
                            // URLDecoder.decode call stay percent-encoded exactly as they appear
                            // in the link.
                            rid = s.substring(index0 + RID_PARAM.length());
                        } else if (s.startsWith(PID_PARAM)) {
                            int index0 = s.indexOf(PID_PARAM);
                            pid = s.substring(index0 + PID_PARAM.length());
                        } else if (s.startsWith(URL_PARAM)) {
                            int index0 = s.indexOf(URL_PARAM);
                            url = s.substring(index0 + URL_PARAM.length());
                            url = URLDecoder.decode(url, "utf-8");
                        } else if (s.startsWith(FLR_PARAM)) {
                            int index0 = s.indexOf(FLR_PARAM);
                            // Kept as text here; only the forum branch turns it into a number,
                            // with its own fallback to 0.
                            flr = s.substring(index0 + FLR_PARAM.length());
                        } else if (s.startsWith(CHANNEL_PARAM)) {
                            int index0 = s.indexOf(CHANNEL_PARAM);
                            channel = s.substring(index0 + CHANNEL_PARAM.length());
                        } else if (s.startsWith(CHANNEL_NAME_PARAM)) {
                            int index0 = s.indexOf(CHANNEL_NAME_PARAM);
                            channelName = s.substring(index0 + CHANNEL_NAME_PARAM.length());
                        } else if (s.startsWith(UID_PARAM)) {
                            int index0 = s.indexOf(UID_PARAM);
                            uid = s.substring(index0 + UID_PARAM.length());
                        } else if (s.startsWith(ID_PARAM)) {
                            int index0 = s.indexOf(ID_PARAM);
                            id = s.substring(index0 + ID_PARAM.length());
                        } else if (s.startsWith(INDEX_PARAM)) {
                            int index0 = s.indexOf(INDEX_PARAM);
                            // A non-numeric value throws NumberFormatException here, which reaches
                            // the outer catch and stops the whole link from routing.
                            index = Integer.valueOf(s.substring(index0 + INDEX_PARAM.length()));
                        } else if (s.startsWith(TYPE_PARAM)) {
                            int index0 = s.indexOf(TYPE_PARAM);
                            type = s.substring(index0 + TYPE_PARAM.length());
                        } else if (s.startsWith(A_PARAM)) {
                            int index0 = s.indexOf(A_PARAM);
                            a = s.substring(index0 + A_PARAM.length());
                        } else if (s.startsWith(BID_PARAM)) {
                            int index0 = s.indexOf(BID_PARAM);
                            bid = s.substring(index0 + BID_PARAM.length());
                        } else if (s.startsWith(TYP_PARAM)) {
                            int index0 = s.indexOf(TYP_PARAM);
                            typ = s.substring(index0 + TYP_PARAM.length());
                        } else if (s.startsWith(LV_PARAM)) {
                            int index0 = s.indexOf(LV_PARAM);
                            lv = s.substring(index0 + LV_PARAM.length());
                        } else if (s.startsWith(IS_ANIMATED_PARAM)) {
                            int index0 = s.indexOf(IS_ANIMATED_PARAM);
                            isAnimated = s.substring(index0 + IS_ANIMATED_PARAM.length());
                        } else if (s.startsWith(SOURCE_PARAM)) {
                            int index0 = s.indexOf(SOURCE_PARAM);
                            source = s.substring(index0 + SOURCE_PARAM.length());
                        } else if (s.startsWith(ROLE_PARAM)) {
                            int index0 = s.indexOf(ROLE_PARAM);
                            role = s.substring(index0 + ROLE_PARAM.length());
                        } else if (s.startsWith(TEMPLATE_ID_PARAM)) {
                            int index0 = s.indexOf(TEMPLATE_ID_PARAM);
                            templateId = s.substring(index0 + TEMPLATE_ID_PARAM.length());
                        } else if (s.startsWith(SCENE_ID_PARAM)) {
                            int index0 = s.indexOf(SCENE_ID_PARAM);
                            sceneId = s.substring(index0 + SCENE_ID_PARAM.length());
                        } else if (s.startsWith(PORTRAIT_PARAM)) {
                            int index0 = s.indexOf(PORTRAIT_PARAM);
                            portrait = s.substring(index0 + PORTRAIT_PARAM.length());
                        } else if (s.startsWith(AUTO_CLOSE_PARAM)) {
                            int index0 = s.indexOf(AUTO_CLOSE_PARAM);
                            autoClose = s.substring(index0 + AUTO_CLOSE_PARAM.length());
                        } else if (s.startsWith(THEME_PARAM)) {
                            int index0 = s.indexOf(THEME_PARAM);
                            // Written to the static field, not a local, because the share listener
                            // reads it after this method has returned.
                            themeColor = s.substring(index0 + THEME_PARAM.length());
                            themeColor = URLDecoder.decode(themeColor, "utf-8");
                        } else if (s.startsWith(STYLE_PARAM)) {
                            int index0 = s.indexOf(STYLE_PARAM);
                            styleColor = s.substring(index0 + STYLE_PARAM.length());
                            styleColor = URLDecoder.decode(styleColor, "utf-8");
                        } else if (s.startsWith(THMB1_PARAM)) {
                            int index0 = s.indexOf(THMB1_PARAM);
                            thmb1 = s.substring(index0 + THMB1_PARAM.length());
                            thmb1 = URLDecoder.decode(thmb1, "utf-8");
                        } else if (s.startsWith(TTL1_PARAM)) {
                            int index0 = s.indexOf(TTL1_PARAM);
                            ttl1 = s.substring(index0 + TTL1_PARAM.length());
                            ttl1 = URLDecoder.decode(ttl1, "utf-8");
                        } else if (s.startsWith(DESC1_PARAM)) {
                            int index0 = s.indexOf(DESC1_PARAM);
                            desc1 = s.substring(index0 + DESC1_PARAM.length());
                            desc1 = URLDecoder.decode(desc1, "utf-8");
                        } else if (s.startsWith(THMB2_PARAM)) {
                            int index0 = s.indexOf(THMB2_PARAM);
                            // thmb2, ttl2 and desc2 fill static fields for the second popup that
                            // shareSuccessListener shows after a successful share.
                            topImgUrl = s.substring(index0 + THMB2_PARAM.length());
                            topImgUrl = URLDecoder.decode(topImgUrl, "utf-8");
                        } else if (s.startsWith(TTL2_PARAM)) {
                            int index0 = s.indexOf(TTL2_PARAM);
                            shareTitle = s.substring(index0 + TTL2_PARAM.length());
                            shareTitle = URLDecoder.decode(shareTitle, "utf-8");

                        } else if (s.startsWith(DESC2_PARAM)) {
                            int index0 = s.indexOf(DESC2_PARAM);
                            shareSubTitle = s.substring(index0 + DESC2_PARAM.length());
                            shareSubTitle = URLDecoder.decode(shareSubTitle, "utf-8");
                        } else if (s.startsWith(SHARE_THMB_PARAM)) {
                            int index0 = s.indexOf(SHARE_THMB_PARAM);
                            shareThmb = s.substring(index0 + SHARE_THMB_PARAM.length());
                            shareThmb = URLDecoder.decode(shareThmb, "utf-8");
                        } else if (s.startsWith(SHARE_TTL_PARAM)) {
                            int index0 = s.indexOf(SHARE_TTL_PARAM);
                            shareTtl = s.substring(index0 + SHARE_TTL_PARAM.length());
                            shareTtl = URLDecoder.decode(shareTtl, "utf-8");
                        } else if (s.startsWith(SHARE_CONTENT_PARAM)) {
                            int index0 = s.indexOf(SHARE_CONTENT_PARAM);
                            shareContent = s.substring(index0 + SHARE_CONTENT_PARAM.length());
                            shareContent = URLDecoder.decode(shareContent, "utf-8");
                        } else if (s.startsWith(SHARE_URL_PARAM)) {
                            int index0 = s.indexOf(SHARE_URL_PARAM);
                            shareUrl = s.substring(index0 + SHARE_URL_PARAM.length());
                            shareUrl = URLDecoder.decode(shareUrl, "utf-8");
                        } else if (s.startsWith(COLOR_PARAM)) {
                            int index0 = s.indexOf(COLOR_PARAM);
                            color = s.substring(index0 + COLOR_PARAM.length());
                            color = URLDecoder.decode(color, "utf-8");
                        } else if (s.startsWith(ICON_PARAM)) {
                            int index0 = s.indexOf(ICON_PARAM);
                            icon = s.substring(index0 + ICON_PARAM.length());
                            icon = URLDecoder.decode(icon, "utf-8");
                        } else if (s.startsWith(TITLE_PARAM)) {
                            int index0 = s.indexOf(TITLE_PARAM);
                            title = s.substring(index0 + TITLE_PARAM.length());
                            title = URLDecoder.decode(title, "utf-8");
                        } else if (s.startsWith(WAIT_DESC_PARAM)) {
                            int index0 = s.indexOf(WAIT_DESC_PARAM);
                            waitDesc = s.substring(index0 + WAIT_DESC_PARAM.length());
                            waitDesc = URLDecoder.decode(waitDesc, "utf-8");
                        } else if (s.startsWith(DESC_PARAM)) {
                            int index0 = s.indexOf(DESC_PARAM);
                            desc = s.substring(index0 + DESC_PARAM.length());
                            desc = URLDecoder.decode(desc, "utf-8");
                        } else if (s.startsWith(ITEM_ID_PARAM)) {
                            int index0 = s.indexOf(ITEM_ID_PARAM);
                            itemId = s.substring(index0 + ITEM_ID_PARAM.length());
                            itemId = URLDecoder.decode(itemId, "utf-8");
                        } else if (s.startsWith(COUPON_ID_PARAM)) {
                            int index0 = s.indexOf(COUPON_ID_PARAM);
                            couponId = s.substring(index0 + COUPON_ID_PARAM.length());
                            couponId = URLDecoder.decode(couponId, "utf-8");
                        } else if (s.startsWith(PATH_PARAM)) {
                            int index0 = s.indexOf(PATH_PARAM);
                            path = s.substring(index0 + PATH_PARAM.length());
                            path = URLDecoder.decode(path, "utf-8");
                        } else if (s.startsWith(OID_PARAM)) {
                            int index0 = s.indexOf(OID_PARAM);
                            oid = s.substring(index0 + OID_PARAM.length());
                            oid = URLDecoder.decode(oid, "utf-8");
                        } else if (s.startsWith(CONTENT_PARAM)) {
                            int index0 = s.indexOf(CONTENT_PARAM);
                            content = s.substring(index0 + CONTENT_PARAM.length());
                            content = URLDecoder.decode(content, "utf-8");
                        } else if (s.startsWith(TTL_PARAM)) {
                            int index0 = s.indexOf(TTL_PARAM);
                            ttl = s.substring(index0 + TTL_PARAM.length());
                            ttl = URLDecoder.decode(ttl, "utf-8");
                        } else if (s.startsWith(THUMB_PARAM)) {
                            int index0 = s.indexOf(THUMB_PARAM);
                            thumb = s.substring(index0 + THUMB_PARAM.length());
                            thumb = URLDecoder.decode(thumb, "utf-8");

                        } else if (s.startsWith(LEVEL_ID_PARAM)) {
                            int index0 = s.indexOf(LEVEL_ID_PARAM);
                            levelId = s.substring(index0 + LEVEL_ID_PARAM.length());
                            levelId = URLDecoder.decode(levelId, "utf-8");
                        } else if (s.startsWith(UNLOCK_PARAM)) {
                            int index0 = s.indexOf(UNLOCK_PARAM);
                            unlock = s.substring(index0 + UNLOCK_PARAM.length());
                            unlock = URLDecoder.decode(unlock, "utf-8");
                        } else if (s.startsWith(USERNAME_PARAM)) {
                            int index0 = s.indexOf(USERNAME_PARAM);
                            username = s.substring(index0 + USERNAME_PARAM.length());
                            username = URLDecoder.decode(username, "utf-8");
                        } else if (s.startsWith(WITH_SHARE_TICKET_PARAM)) {
                            int index0 = s.indexOf(WITH_SHARE_TICKET_PARAM);
                            withShareTicket = s.substring(index0 + WITH_SHARE_TICKET_PARAM.length());
                            withShareTicket = URLDecoder.decode(withShareTicket, "utf-8");
                        } else if (s.startsWith(MINIPROGRAM_TYPE_PARAM)) {
                            int index0 = s.indexOf(MINIPROGRAM_TYPE_PARAM);
                            miniProgramType = s.substring(index0 + MINIPROGRAM_TYPE_PARAM.length());
                            miniProgramType = URLDecoder.decode(miniProgramType, "utf-8");

                        } else if (s.startsWith(COURSE_ID_PARAM)) {
                            int index0 = s.indexOf(COURSE_ID_PARAM);
                            courseId = s.substring(index0 + COURSE_ID_PARAM.length());
                            courseId = URLDecoder.decode(courseId, "utf-8");
                        } else if (s.startsWith(LESSON_ID_PARAM)) {
                            int index0 = s.indexOf(LESSON_ID_PARAM);
                            lessonId = s.substring(index0 + LESSON_ID_PARAM.length());
                            lessonId = URLDecoder.decode(lessonId, "utf-8");
                        } else if (s.startsWith(ALBUM_ID_PARAM)) {
                            int index0 = s.indexOf(ALBUM_ID_PARAM);
                            albumId = s.substring(index0 + ALBUM_ID_PARAM.length());
                            albumId = URLDecoder.decode(albumId, "utf-8");

                        } else if (s.startsWith(IS_ASSESSMENT_PARAM)) {
                            int index0 = s.indexOf(IS_ASSESSMENT_PARAM);
                            isAssessment = s.substring(index0 + IS_ASSESSMENT_PARAM.length());
                            isAssessment = URLDecoder.decode(isAssessment, "utf-8");
                        } else if (s.startsWith(DIRECT_SUBSCRIBE_PARAM)) {
                            int index0 = s.indexOf(DIRECT_SUBSCRIBE_PARAM);
                            directSubscribe = s.substring(index0 + DIRECT_SUBSCRIBE_PARAM.length());
                            directSubscribe = URLDecoder.decode(directSubscribe, "utf-8");
                        } else if (s.startsWith(SHARE_PARAM)) {
                            int index0 = s.indexOf(SHARE_PARAM);
                            share = s.substring(index0 + SHARE_PARAM.length());
                            share = URLDecoder.decode(share, "utf-8");
                        } else if (s.startsWith(STATUS_PARAM)) {
                            int index0 = s.indexOf(STATUS_PARAM);
                            status = s.substring(index0 + STATUS_PARAM.length());
                            status = URLDecoder.decode(status, "utf-8");
                        }else if (s.startsWith(SKILL_PARAM)) {
                            int index0 = s.indexOf(SKILL_PARAM);
                            skill = s.substring(index0 + SKILL_PARAM.length());
                            skill = URLDecoder.decode(skill, "utf-8");
                        }
                    }
                } else {
                    // No query: every parameter holds its default, null or "0" as set above, and
                    // index holds 0.
                    channel = null;
                    url = null;
                    flr = "0";
                    rid = null;
                    pid = null;

                    uid = null;
                    id = null;
                    index = 0;
                    type = null;
                    a = null;
                    bid = null;
                    typ = null;
                    lv = null;
                    isAnimated = "0";
                    source = null;
                    role = null;
                    templateId = null;
                    sceneId = null;
                    portrait = "0";
                    autoClose = "0";
                    shareThmb = null;
                    shareUrl = null;
                    shareTtl = null;
                    shareContent = null;
                    title = null;
                    icon = null;
                    color = null;
                    desc = null;
                    waitDesc = null;

                    channelName = null;

                    itemId = null;
                    couponId = null;
                    path = null;
                    oid = null;

                    content = null;
                    ttl = null;
                    thumb = null;
                    levelId = null;
                    unlock = null;

                    username = null;
                    withShareTicket = null;
                    miniProgramType = null;

                    courseId = null;
                    lessonId = null;
                    albumId = null;

                    isAssessment = null;
                    share = null;

                    ttl1 = null;
                    desc1 = null;
                    thmb1 = null;
                    status = null;
                    skill = null;
                }
                // Routes are tested in this order, and the first constant found anywhere in the
                // link wins, query included. A route whose text contains a shorter route, such as
                // classpurchase and class, has to come before it.
                if (containsIgnoreCase(deepLink, VIDEO_URL)) {
                    Intent intent = new Intent();
                    if (context instanceof Activity && ((Activity) context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        intent.setClass(context, VideoActivity.class);
                    } else {
                        intent.setClass(context, VideoActivity.class);
                    }
                    // Empty or missing values add no extra at all, so the video screen receives
                    // only the keys the link actually set.
                    if (!TextUtils.isEmpty(rid)) {
                        intent.putExtra("rid", rid);
                    }
                    if (!TextUtils.isEmpty(channel)) {
                        intent.putExtra("channel", channel);
                    }
                    if (!TextUtils.isEmpty(channelName)) {
                        intent.putExtra("channel_nm", channelName);
                    }
                    if (!TextUtils.isEmpty(typ)) {
                        intent.putExtra("typ", typ);
                    }
                    if (!TextUtils.isEmpty(lv)) {
                        intent.putExtra("lv", lv);
                    }
                    // NEW_TASK lets this start succeed when context is not an Activity, such as
                    // the application context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Any occurrence of mode=lesson in the link turns on the practice extras; it
                    // is a substring test, not one of the parsed keys.
                    if (deepLink.contains("mode=lesson")) {
                        intent.putExtra("from_practise", true);
                        intent.putExtra("has_model", true);
                    }
                    context.startActivity(intent);
                    // The slide transition can only be set on an Activity, so other contexts open
                    // the screen with the default animation.
                    if (context instanceof Activity) {
                        ((Activity) context).overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                    }
                } else if (containsIgnoreCase(deepLink, AUDIO_URL)) {
                    Intent intent = new Intent();
                    intent.setClass(context, AudioActivity.class);
                    // Unlike the video route, rid is put even when null or empty.
                    intent.putExtra("rid", rid);
                    if (!TextUtils.isEmpty(channel)) {
                        intent.putExtra("channel", channel);
                    }
                    if (!TextUtils.isEmpty(channelName)) {
                        intent.putExtra("channel_nm", channelName);
                    }
                    intent.putExtra("extra", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (deepLink.contains("mode=lesson")) {
                        intent.putExtra("from_practise", true);
                        intent.putExtra("has_model", true);
                        intent.putExtra("hardwareAccelerated", true);
                    }
                    // Both flags come from plain substring tests: loop=true anywhere in the link
                    // sets is_loop, and from=roadmap sets roadmap_listen.
                    intent.putExtra("is_loop", deepLink.contains("loop=true"));
                    intent.putExtra("roadmap_listen", deepLink.contains("from=roadmap"));
                    context.startActivity(intent);
                    if (context instanceof Activity) {
                        ((Activity) context).overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                    }
                } else if (containsIgnoreCase(deepLink, FORUM_URL)) {
                    // A forum post needs a pid; without one nothing opens and no message is shown.
                    if (TextUtils.isEmpty(pid)) {
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setClass(context, ForumDetailActivity.class);
                    // The post id goes out under the key rid, not pid.
                    intent.putExtra("rid", pid);
                    int tmp = 0;
                    // A bad flr is logged and falls back to 0 here instead of aborting, so flr=abc
                    // still opens the post, with flr 0.
                    try {
                        tmp = Integer.valueOf(flr);
                    } catch (Exception e) {
                        JlglLog.logErrorWithThrowable(TAG, "flr = %s", e, flr);
                    }
                    intent.putExtra("flr", tmp);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    if (context instanceof Activity) {
                        ((Activity) context).overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                    }
                } else if (containsIgnoreCase(deepLink, IMAGE_URL)) {
                    // An image opens as a dialog and needs both a url and a FragmentManager; if
                    // either is missing, nothing happens.
                    if (TextUtils.isEmpty(url)) {
                        return;
                    }
                    if (fragmentManager != null) {
                        // The fragment is found or created on the given manager for this url, and
                        // shown through the same manager.
                        FullScreenPicDialogFragment fragment = FullScreenPicDialogFragment.findOrCreateFragment(fragmentManager, url);
                        fragment.show(fragmentManager);
                    }
                } else if (containsIgnoreCase(deepLink, FLASHCARD_URL)) {
                    // A flash card needs rid; without one nothing opens.
                    if (TextUtils.isEmpty(rid)) {
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setClass(context, FlashCardActivity.class);
                    intent.putExtra("rid", rid);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    if (context instanceof Activity) {
                        ((Activity) context).overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                    }
                }
                // 主页
                else if (containsIgnoreCase(deepLink, ROOT_URL)) {
                    Intent intent = new Intent();
                    intent.setClass(context, MainActivity.class);
                    // CLEAR_TOP brings back an existing MainActivity and removes the screens above
                    // it, instead of stacking another copy on top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    if (context instanceof Activity) {
                        ((Activity) context).overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                    }
                }
                // 用户profile
                else if (containsIgnoreCase(deepLink, USER_URL)) {
                    Intent intent = new Intent();
                    intent.setClass(context, PersonalInfoPageActivity.class);
                    // uid may be null when the link has none; it is passed as it is, together with
                    // the flag for an avatar click.
                    intent.putExtra("KEY_UID", uid);
                    intent.putExtra("KEY_FROM_AVA_CLICK", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    if (context instanceof Activity) {
                        ((Activity) context).overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                    }
                }

                // roadmap
                else if (containsIgnoreCase(deepLink, LESSON_LIST_URL)) {
                    // lv picks the roadmap. B1 MC and B2 MC levels get their own screens, other MC
                    // levels and PH levels share NewRoadMapActivity, and GuaMei levels get
                    // SuperRoadMapActivity. A level matching none of these tests opens nothing.
                    if (LevelItem.isMc(lv)) {
                        if (LevelItem.isB1MC(lv)) {
                            Intent intent = new Intent(context, BabyRoadMapActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("type", "MC");
                            intent.putExtra("server_lv", lv);
                            context.startActivity(intent);
                        } else if (LevelItem.isB2MC(lv)) {
                            Intent intent = new Intent(context, ParentingRoadMapActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("type", "MC");
                            intent.putExtra("server_lv", lv);
                            context.startActivity(intent);
                        } else {
                            // Built with the application context; the NEW_TASK flag keeps the
                            // start valid whatever context is.
                            Intent intent = new Intent(MyApplication.getInstance(), NewRoadMapActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("type", "MC");
                            intent.putExtra("server_lv", lv);
                            context.startActivity(intent);
                        }
                    } else if (LevelItem.isPH(lv)) {
                        Intent intent = new Intent(context, NewRoadMapActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("type", "PH");
                        intent.putExtra("server_lv", lv);
                        context.startActivity(intent);
                    } else if (LevelItem.isGuaMei(lv)) {
                        Intent intent = new Intent(context, SuperRoadMapActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("type", "SUPER");
                        intent.putExtra("server_lv", lv);
                        // Only isanimated=1 adds the flag that asks for the entry animation.
                        if ("1".equals(isAnimated)) {
                            intent.putExtra("need_show_anim", true);
                        }
                        context.startActivity(intent);
                    }
                } else if (containsIgnoreCase(deepLink, ALBUM_URL)) {
                    // albumId may be null; DisneyRoadMapActivity.newInstance builds the intent
                    // from it as given.
                    context.startActivity(DisneyRoadMapActivity.newInstance(context, albumId));
                } else if (containsIgnoreCase(deepLink, LESSON_C_URL)) {
                    context.startActivity(DisneyCourseDetailActivity.newInstance(context, albumId, lessonId));
                } else if (containsIgnoreCase(deepLink, SC_PURCHASE_URL)) {
                    // BuyUtil.goBuySCourse starts the purchase itself from lesson, album and type;
                    // nothing is started here.
                    BuyUtil.goBuySCourse(context, lessonId, albumId, type);
                } else if (containsIgnoreCase(deepLink, STORYBOOK_WORKS_URL)) {
                    Intent intent = new Intent(context, BabyWorksActivity.class);
                    // hasShare is true only for share=1, and the works id comes from lessonid, not
                    // id.
                    intent.putExtra("hasShare", "1".equals(share));
                    intent.putExtra("id", lessonId);
                    context.startActivity(intent);
                }
                // lessons
                else if (containsIgnoreCase(deepLink, LESSON_URL)) {
                    // A type selects the course category screen; without one the link opens a
                    // single course by id and index.
                    if (!TextUtils.isEmpty(type)) {
                        try {
                            Intent intent = new Intent(context, InteractActivity.class);
                            Bundle bundle = new Bundle();
                            // The category travels as a serialized CourseCat whose cat field holds
                            // the type value.
                            CourseEntranceTemplete.CourseCat courseCat = new CourseEntranceTemplete.CourseCat();
                            courseCat.cat = type;
                            bundle.putSerializable("course_cat", courseCat);
                            intent.putExtras(bundle);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            CrashReporter.logException(e);
                        }
                    } else {
                        try {
                            Intent intent = new Intent(context, CoursePeekerActivity.class);
                            // id may be null, and index is 0 unless the link set it.
                            intent.putExtra("KEY_COURSE_ID", id);
                            intent.putExtra("KEY_SUB_COURSE_INDEX", index);
                            // unlock=true in any case becomes "1"; everything else, absent
                            // included, becomes "0".
                            intent.putExtra("KEY_UNLOCK", "true".equalsIgnoreCase(unlock) ? "1" : "0");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            CrashReporter.logException(e);
                        }
                    }
                } else if (containsIgnoreCase(deepLink, GUABIOUT_URL)) {
                    Intent intent = GuaCoinActivity.makeIntent(context);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    if (context instanceof Activity) {
                        ((Activity) context).overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                    }
                } // 有赞积分商城
                else if (containsIgnoreCase(deepLink, ES_URL)) {
                    // a goes in as the second argument and the third is null; http links on the
                    // shop host use "-relay-" and the full link instead.
                    Intent intent = YzH5Activity.makeIntent(context, a, null);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    if (context instanceof Activity) {
                        ((Activity) context).overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                    }
                } else if (containsIgnoreCase(deepLink, STORY_URL)) {
                    Intent intent = new Intent();
                    if (deepLink.equalsIgnoreCase(STORY_LESSONS_URL)) {
                        intent.setClass(context, QualityStoryLessonActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        if (context instanceof Activity) {
                            ((Activity) context).overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                        }
                    } else {
                        intent.setClass(context, StoryActivity.class);
                        // StoryActivity takes its story as a SubCourseTicket holding only the
                        // resource id, here the id parameter.
                        SubCourseTicket sct = new SubCourseTicket();
                        sct.setResourceId(id);
                        intent.putExtra("PARAM_COURSE_TICKET", sct);
                        intent.putExtra("PARAM_STORY_FROM_COURSE", false);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        if (context instanceof Activity) {
                            ((Activity) context).overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.no_anim);
                        }
                    }
                } else if (containsIgnoreCase(deepLink, PAIDLIST_URL)) {
                    // index goes out as purchased_goods_index, 0 when the link has none.
                    Intent intent = PurchasedActivity.makeIntent(context, "-user-", null);
                    intent.putExtra("purchased_goods_index", index);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    if (context instanceof Activity) {
                        ((Activity) context).overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                    }
                } else if (containsIgnoreCase(deepLink, BUNDLE_URL) || containsIgnoreCase(deepLink, GENERIC_BUNDLE_URL)) {
                    Intent intent = new Intent();
                    intent.setClass(context, GenericLessonBundleActivity.class);
                    intent.putExtra("id", id);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    if (context instanceof Activity) {
                        ((Activity) context).overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                    }
                } else if (containsIgnoreCase(deepLink, ORDER_URL)) {
                    Intent intent = new Intent();
                    intent.setClass(context, OrderDetailActivity.class);
                    // The order screen receives id under order_id.
                    intent.putExtra("order_id", id);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    if (context instanceof Activity) {
                        ((Activity) context).overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                    }
                } else if (containsIgnoreCase(deepLink, REPORT_URL)) {
                    Intent intent = new Intent();
                    intent.setClass(context, MCPhonicsReportDetailActivity.class);
                    // bid, typ and lv are passed even when null.
                    intent.putExtra("bid", bid);
                    intent.putExtra("typ", typ);
                    intent.putExtra("lv", lv);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    if (context instanceof Activity) {
                        ((Activity) context).overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                    }
                } else if (containsIgnoreCase(deepLink, CLASS_PURCHASE_URL)) {
                    Intent intent = new Intent();
                    intent.setClass(context, OneVOnePurchaseActivity.class);
                    intent.putExtra("KEY_SHOW_SUSPENSION_", true);
                    intent.putExtra("HIDE SUSPENSION SHARE", true);
                    // The id extra carries the source value, not the id parameter.
                    intent.putExtra("id", source);
                    // Known sources are matched ignoring case and passed on in fixed spelling, so
                    // source=push gives "Push". Any other source, or none, is reported as Roadmap.
                    if ("Home".equalsIgnoreCase(source)) {
                        intent.putExtra("KEY_PURCHASE_SOURCE", "Home");
                    } else if ("1v1Detail View".equalsIgnoreCase(source)) {
                        intent.putExtra("KEY_PURCHASE_SOURCE", "1v1Detail View");
                    } else if ("Notification".equalsIgnoreCase(source)) {
                        intent.putExtra("KEY_PURCHASE_SOURCE", "Notification");
                    } else if ("Push".equalsIgnoreCase(source)) {
                        intent.putExtra("KEY_PURCHASE_SOURCE", "Push");
                    } else {
                        intent.putExtra("KEY_PURCHASE_SOURCE", "Roadmap");
                    }
                    // With source absent, %s prints "null", so the page gets source=null. bid is
                    // the current baby, not the bid in the link, and canconsultation comes from
                    // the PresalesConsultationEntry test value.
                    String purl = String.format(ShareUrls.BASE_URL + "onlinecourse-purchase.html?source=%s&bid=%s&canconsultation=%s", source, UserManager.getInstance().getCurrentBabyId(), AbTestManager.getAbValueAndSave("PresalesConsultationEntry", Boolean.FALSE));
                    intent.putExtra("key_url", purl);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    if (context instanceof Activity) {
                        ((Activity) context).overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                    }
                } else if (containsIgnoreCase(deepLink, CLASS_LIST_URL)) {
                    // role goes into the page URL as it is, and prints as null when the link has
                    // none.
                    String url2 = String.format(ShareUrls.BASE_URL + "classroom-entry.html?role=%s", role);
                    JlglLog.logInfo(TAG, "CLASS_ENTRY,url:%s", url2);
                    Intent intent = new Intent();
                    intent.setClass(context, InternalWebActivity.class);
                    intent.putExtra("KEY_SHOW_SUSPENSION_", true);
                    intent.putExtra("HIDE SUSPENSION SHARE", true);
                    intent.putExtra("key_url", url2);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    if (context instanceof Activity) {
                        ((Activity) context).overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                    }
                } else if (containsIgnoreCase(deepLink, CLASS_URL)) {
                    // Class links only show a message; no screen opens.
                    SystemMsgService.showMessage("请使用iPad／iPhone进入教室！");
                } else if (containsIgnoreCase(deepLink, MEMBER_RENEWAL_URL)) {
                    BuyUtil.goMemberRenewal(context);
                }
                else if (containsIgnoreCase(deepLink, GENERAL_SUBSCRIBE_URL)) {
                    // The reminder gets the template, scene and both texts, plus the whole link,
                    // source and item id. It is handed to the manager before the subscription is
                    // requested.
                    EnrollReminder reminder = new EnrollReminder(templateId, sceneId, desc, waitDesc);
                    reminder.setEnrollInfo(deepLink, source, itemId);
                    WechatSubscribeManager.getInstance().setReminder(reminder);

                    // Only directSubscribe=true, in any case, asks for a direct subscription;
                    // anything else asks for the normal one.
                    boolean direct = "true".equalsIgnoreCase(directSubscribe) ? true : false;
                    WechatSubscribeManager.getInstance().requestSubscribe(direct);
                } else if (containsIgnoreCase(deepLink, PLAY_VIDEO_URL)) {
                    Intent intent;
                    if ("1".equals(portrait)) {
                        intent = new Intent(context, VideoViewActivity.class);
                        intent.putExtra("KEY_PORTRAIT", true);
                    } else {
                        intent = new Intent(context, LandscapeVideoViewActivity.class);
                    }
                    // A missing url becomes an empty string rather than a null extra.
                    String key_url = "";
                    if (url != null) {
                        key_url = url;
                    }
                    intent.putExtra("key_url", key_url);
                    intent.putExtra("SOURCE", source);
                    intent.putExtra("KEY_COMPLETE_FINISH", "1".equals(autoClose) ? true : false);
                    context.startActivity(intent);
                } else if (containsIgnoreCase(deepLink, NEWPHONI_PURCHASE_URL)) {
                    BuyUtil.goL1Ph1v1(context);
                } else if (containsIgnoreCase(deepLink, SPEAK_CARD_URL)) {
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent(context, ParentSpeakActivity.class);
                    // The same rid fills both rid and subtask_id.
                    bundle.putString("rid", rid);
                    bundle.putString("subtask_id", rid);
                    bundle.putBoolean("cancel_cd", true);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                } else if (containsIgnoreCase(deepLink, SHAREPOPUP_URL)) {
                    // Uses the manager this call stored in fragmentManager; the same field shows
                    // the follow-up popup in shareSuccessListener.
                    SimpleShareFragment fragment = SimpleShareFragment.findOrCreateFragment(fragmentManager);
                    ShareInfoTemplete shareInfo = new ShareInfoTemplete();
                    // The share* values set what is shared, while ttl1, desc1 and thmb1 below set
                    // what the popup itself shows.
                    shareInfo.mThumbUrl = shareThmb;
                    shareInfo.mShareUrl = shareUrl;
                    shareInfo.mTitle = shareTtl;
                    shareInfo.mAbstract = shareContent;
                    shareInfo.mSource = "Treasure";
                    shareInfo.mShareType = 0;
                    shareInfo.topImgIconPlaceHolder = R.drawable.img_pop_place1;
                    // style=red gives white title text, a white button with green text and the
                    // dark red bottom. Any other style, or none, gives black text, a green button
                    // and a white bottom.
                    if (RED.equalsIgnoreCase(styleColor)) {
                        shareInfo.mTitleTxtColor = R.color.white;
                        shareInfo.mShareBtnTxtColor = R.color.green_color;
                        shareInfo.mShareBtnStyle = R.drawable.btn_round_white_25;
                        shareInfo.mWeiXinIcon = R.drawable.icon_weichat;
                        shareInfo.bottomStyle = R.drawable.round_corner_drak_red_bottom_15_bg;
                    } else {
                        shareInfo.mTitleTxtColor = R.color.black;
                        shareInfo.mShareBtnTxtColor = R.color.white;
                        shareInfo.mShareBtnStyle = R.drawable.btn_round_green_25;
                        shareInfo.mWeiXinIcon = R.drawable.icon_white_weixin;
                        shareInfo.bottomStyle = R.drawable.round_corner_white_bottom_15_bg;
                    }
                    shareInfo.title = ttl1;
                    shareInfo.subTitle = desc1;
                    shareInfo.mRatio = 0.709f;
                    shareInfo.topImgUrl = thmb1;
                    fragment.setShareInfoTemplete(shareInfo);
                    // On success the listener shows the second popup from the static ttl2, desc2
                    // and thmb2 values and posts the static theme.
                    fragment.setShareSuccessListener(shareSuccessListener);
                    fragment.show(fragmentManager);
                } else if (containsIgnoreCase(deepLink, GUAVATAR_URL)) {
                    Intent intent = new Intent();
                    // The plain avatar route sends fixed values; the super route below differs in
                    // rid and also forwards status.
                    intent.putExtra("rid", "guagua");
                    intent.putExtra("typ", "guagua");
                    intent.setClass(context, SuperGuavatarActivity.class);
                    context.startActivity(intent);
                } else if (containsIgnoreCase(deepLink, SUPER_GUAVATAR_URL)) {
                    Intent intent = new Intent();
                    intent.putExtra("rid", "GG");
                    intent.putExtra("typ", "guagua");
                    intent.putExtra(SuperGuavatarActivity.GUAVATAR_AMPLITUDE_STATUS, status);
                    intent.setClass(context, SuperGuavatarActivity.class);
                    context.startActivity(intent);
                } else if (containsIgnoreCase(deepLink, POST_TOPICS_URL)) {
                    Intent intent = new Intent();
                    intent.setClass(context, HotSubjectActivity.class);
                    intent.putExtra("channel", channel);
                    intent.putExtra("title", title);
                    // icon is sent under the key pic; title and color keep their names.
                    intent.putExtra("pic", icon);
                    intent.putExtra("color", color);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else if (containsIgnoreCase(deepLink, ROADMAP_URL)) {
                    Intent intent = new Intent(context, StudyCourseActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else if (containsIgnoreCase(deepLink, INVITE_FRIENDS_URL)) {
                    Intent intent = new Intent(context, InternalWebActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("key_url", String.format(ShareUrls.BASE_URL + "redpack-referral.html?uid=%s", UserManager.getInstance().getUserId()));
                    context.startActivity(intent);
                } else if (containsIgnoreCase(deepLink, CONSULTATION_URL)) {
                    // The dialog is shown on whichever Activity is current, not on context; if
                    // that is not a FragmentActivity, nothing happens.
                    final Activity activity = CurrentActivityHolder.getInstance().getActivity();
                    if (activity instanceof FragmentActivity) {
                        FragmentManager fm_ = ((FragmentActivity) activity).getSupportFragmentManager();
                        // The child lock guards the chat: the service chat opens only from
                        // onUnlocked, and cancelling does nothing.
                        ChildLockDialog childDialog = ChildLockDialog.getInstance(fm_, "ContactServiceStaff");
                        // copies for use inside the listener
                        final String skillName = skill;
                        final String courseType = type;
                        final String entrySource = source;
                        final String entryId = id;
                        childDialog.setListener(new ChildLockDialog.Listener() {
                            @Override
                            public void onUnlocked() {
                                SobotApi.startSobotChat(activity, ChatInfoFactory.createSkillInfo(skillName, courseType));
                                AbTestManager.trackNumber("ContactServiceStaffClick", 1);
                                Map<String, Object> attrs = new HashMap<>();
                                attrs.put("Source", EventUtils.orNA(entrySource));
                                String outId = null;
                                try {
                                    // id is not decoded while parsing, so it is decoded here for
                                    // the event; a null id stays null.
                                    outId = entryId == null ? null : URLDecoder.decode(entryId, "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                                attrs.put("ID", EventUtils.orNA(outId));
                                AmplitudeTracker.getInstance().logEventWithProperties("Contact service staff", attrs);
                            }

                            @Override
                            public void onCancelled() {

                            }
                        });
                        childDialog.showIfAbsent(fm_);
                    }
                } else if (containsIgnoreCase(deepLink, COUPON_LIST_URL)) {
                    Intent intent = new Intent(context, VoucherPagesActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else if (containsIgnoreCase(deepLink, WECHAT_COURSE_INTRO_URL)) {
                    Intent intent = new Intent(context, InternalWebActivity.class);
                    // lv and sceneid go into the page URL raw, and missing ones print as null.
                    String purl = String.format(ShareUrls.BASE_URL + "wechat-course-intro.html?lv=%s&sceneid=%s", lv, sceneId);
                    intent.putExtra("key_url", purl);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else if (containsIgnoreCase(deepLink, ENROLL_GUIDE_URL)) {
                    Intent intent = new Intent(context, InternalWebActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The web screen starts with no key_url extra.
                    context.startActivity(intent);
                } else if (containsIgnoreCase(deepLink, CHILDRENS_DAY_URL)) {
                    Intent intent = new Intent(context, ChildrensDayLotteryActivity.class);
                    String purl = String.format(ShareUrls.BASE_URL + "childrensday-lottery.html?uid=%s", UserManager.getInstance().getUserId());
                    intent.putExtra("key_url", purl);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else if (containsIgnoreCase(deepLink, TICKET_TEARING_URL)) {
                    // Coupon, item and type are passed as parsed, and BuyUtil.goUseCoupon starts
                    // whatever follows.
                    BuyUtil.goUseCoupon(context, couponId, itemId, type);
                } else if (containsIgnoreCase(deepLink, LAUNCH_MINIPROGRAM_URL)) {
                    // The WeChat API is created from the application context with the app id held
                    // by WXEntryActivity.
                    IWXAPI api = WXAPIFactory.createWXAPI(MyApplication.getInstance(), WXEntryActivity.WEI_XIN_LOGIN_APP_ID);
                    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                    // The id parameter holds the mini program's user name.
                    req.userName = id;
                    // fromapp=true is always appended. No path gives "?fromapp=true", pages/home
                    // gives "pages/home?fromapp=true", and pages/home?a=1 gives
                    // "pages/home?a=1&fromapp=true".
                    req.path = TextUtils.isEmpty(path) ? "?fromapp=true" : path.contains("?") ? path + "&fromapp=true" : path + "?fromapp=true";
                    // type names the build to open, case-sensitively: Release 0, Dev 1 and Preview
                    // 2, the SDK's release, test and preview program types. Any other value, none
                    // included, opens the release build.
                    if ("Release".equals(type)) {
                        req.miniprogramType = 0;
                    } else if ("Preview".equals(type)) {
                        req.miniprogramType = 2;
                    } else if ("Dev".equals(type)) {
                        req.miniprogramType = 1;
                    } else {
                        req.miniprogramType = 0;
                    }
                    api.sendReq(req);

                    // The jump is logged with source as Type whatever sendReq returned.
                    Map<String, Object> attrs = new HashMap<>();
                    attrs.put("Type", source);
                    AmplitudeTracker.getInstance().logEventWithProperties("Jump To Wechat Class", attrs);
                } else if (containsIgnoreCase(deepLink, REAL_OBJECT_URL)) {
                    Intent intent = new Intent(context, OrderObjectAddressActivity.class);
                    // The address screen receives oid under order_id.
                    intent.putExtra("order_id", oid);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else if (containsIgnoreCase(deepLink, NEWBIE_FIRST_WEEK_URL)) {
                    Intent intent = new Intent(context, NewbieFirstWeekActivity.class);
                    // Both ids come from UserManager, not from the link.
                    String purl = String.format(ShareUrls.BASE_URL + "newbie-firstweek.html?uid=%s&bid=%s", UserManager.getInstance().getUserId(), UserManager.getInstance().getCurrentBabyId());
                    intent.putExtra("key_url", purl);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else if (containsIgnoreCase(deepLink, BIND_MOBILE_URL)) {
                    Intent intent = OnBoardingIntentHelper.makeIntentForPhoneSettingBind(context, "SETTING_BIND_PHONE");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else if (containsIgnoreCase(deepLink, NOTIF_URL)) {
                    Intent intent = new Intent();
                    intent.setClass(context, MessageCenterActivity.class);
                    context.startActivity(intent);
                    if (context instanceof Activity) {
                        ((Activity) context).overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                    }
                } else if (containsIgnoreCase(deepLink, SHARE_URL)) {
                    // ShareLauncher first gets the mini program data, then the id and source, and
                    // finally shareToPlatform runs with title, text, thumbnail, url and type.
                    ShareLauncher shareLauncher = new ShareLauncher(context);
                    shareLauncher.setMiniProgramInfo(username, path, withShareTicket, miniProgramType);
                    shareLauncher.setShareIdAndSource(courseId, source);
                    shareLauncher.shareToPlatform(ttl, content, thumb, url, type);
                } else if (containsIgnoreCase(deepLink, PAID_LESSON_URL)) {
                    Intent intent = new Intent();
                    intent.setClass(context, PurchasedGoodsActivity.class);
                    intent.putExtra("typ", typ);
                    intent.putExtra("title", title);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    if (context instanceof Activity) {
                        ((Activity) context).overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                    }
                } else if (containsIgnoreCase(deepLink, WML_LESSON_URL)) {
                    Intent intent = new Intent(context, InternalWebActivity.class);
                    intent.putExtra("KEY_SHOW_SUSPENSION_", true);
                    intent.putExtra("SHARE_TYPE", 11);
                    intent.putExtra("SHARE_THUMB", "http://static.example//wml/storylesson/icon/thumb.png");
                    // id becomes the page's lid parameter.
                    intent.putExtra("key_url", String.format(ShareUrls.BASE_URL + "story-course.html?lid=%s", id));
                    context.startActivity(intent);
                } else if (containsIgnoreCase(deepLink, GUA_CLASS_ROADMAP_URL)) {
                    Intent intent = new Intent(context, SuperRoadMapActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("type", "SUPER");
                    // levelid, not lv, supplies server_lv here.
                    intent.putExtra("server_lv", levelId);
                    context.startActivity(intent);
                } else if (containsIgnoreCase(deepLink, ATTENDANCE_URL)) {
                    Intent intent = new Intent();
                    intent.setClass(context, RegisterCardActivity.class);
                    context.startActivity(intent);
                    if (context instanceof Activity) {
                        ((Activity) context).overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                    }
                } else if (containsIgnoreCase(deepLink, HW2018_URL)) {
                    Intent intent = new Intent(context, InternalWebActivity.class);
                    // bid comes from the link and prints as null when it is absent.
                    String purl = String.format(ShareUrls.BASE_URL + "halloween-carnival.html?bid=%s", bid);
                    intent.putExtra("key_url", purl);
                    context.startActivity(intent);
                } else if (containsIgnoreCase(deepLink, GUA_CLASS_REPORT_URL)) {
                    // This report always uses the current baby and ignores any bid in the link.
                    String checkedBid = UserManager.getInstance().getCurrentBabyId();
                    Intent intent = new Intent(context, InterwebLandscapeActivity.class);
                    // isassessment=true picks course-report and anything else xxcourse-report;
                    // unit is fixed to NA in both.
                    if ("true".equalsIgnoreCase(isAssessment)) {
                        String purl = String.format(ShareUrls.BASE_URL + "course-report.html?bid=%s&lessonid=%s&unit=%s", checkedBid, lessonId, "NA");
                        intent.putExtra("key_url", purl);
                    } else {
                        String purl = String.format(ShareUrls.BASE_URL + "xxcourse-report.html?bid=%s&lessonid=%s&unit=%s", checkedBid, lessonId, "NA");
                        intent.putExtra("key_url", purl);
                    }
                    intent.putExtra("SUSPENSION_BACK_RECOURSE_ID", R.drawable.icon_sublesson_back);
                    intent.putExtra("KEY_SHOW_SUSPENSION_", true);
                    intent.putExtra("HIDE SUSPENSION SHARE", true);
                    intent.putExtra("KEY_LANDSCAPE", true);
                    context.startActivity(intent);
                } else if (containsIgnoreCase(deepLink, SINGLE_LESSON_URL)) {
                    Intent intent = new Intent(context, CoursePeekerActivity.class);
                    intent.putExtra("KEY_COURSE_ID", lessonId);
                    // KEY_COURSE_TYPE carries the route constant itself, so the screen can tell
                    // this entry from a lesson link.
                    intent.putExtra("KEY_COURSE_TYPE", SINGLE_LESSON_URL);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else if (containsIgnoreCase(deepLink, REAL_REPORT_URL)) {
                    Intent intent = new Intent(context, InternalWebActivity.class);
                    // The link's bid wins; the current baby fills in when it is missing or empty.
                    String sbid = TextUtils.isEmpty(bid) ? UserManager.getInstance().getCurrentBabyId() : bid;
                    String purl = String.format(ShareUrls.BASE_URL + "interaction-preview.html?baby_id=%s&rid=%s", sbid, lessonId);
                    intent.putExtra("key_url", purl);
                    intent.putExtra("NEED_OUTER_BROWSER", false);
                    intent.putExtra("SHARE_DESC", "");
                    intent.putExtra("SHOW_DEFALUT_BACK", false);
                    context.startActivity(intent);
                } else if (containsIgnoreCase(deepLink, UNREAL_REPORT_URL)) {
                    Intent intent = new Intent(context, InternalWebActivity.class);
                    // Same rule as the real report: the link's bid, or the current baby when it is
                    // empty.
                    String sbid = TextUtils.isEmpty(bid) ? UserManager.getInstance().getCurrentBabyId() : bid;
                    String purl = String.format(ShareUrls.BASE_URL + "course-preview.html?baby_id=%s&rid=%s", sbid, lessonId);
                    intent.putExtra("key_url", purl);
                    intent.putExtra("NEED_OUTER_BROWSER", false);
                    intent.putExtra("SHARE_DESC", "");
                    intent.putExtra("SHOW_DEFALUT_BACK", false);
                    context.startActivity(intent);
                } else if (containsIgnoreCase(deepLink, GUA_BEAN_RECHARGE_URL)) {
                    context.startActivity(new Intent(context, RechargeGuaDouActivity.class));
                } else if (containsIgnoreCase(deepLink, GUA_BEAN_RECORD_URL)) {
                    context.startActivity(new Intent(context, RecordGuaDouActivity.class));
                } else if (containsIgnoreCase(deepLink, ACTIVITY_GENERAL_URL)) {
                    // Only pages under ShareUrls.BASE_URL are opened; any other url, or none, is
                    // ignored without a message.
                    if (url == null || !url.startsWith(ShareUrls.BASE_URL)) {
                        return;
                    }
                    Intent intent = new Intent(context, GeneralActivityActivity.class);
                    // The current baby id is appended as bid by UrlUtils.appendParam before the
                    // page opens.
                    String purl = UrlUtils.appendParam(url, "bid", UserManager.getInstance().getCurrentBabyId());
                    intent.putExtra("key_url", purl);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else if (containsIgnoreCase(deepLink, XX_COURSE_PURCHASE_URL)) {
                    BuyUtil.goSuperCoursePurchase(context, type);
                } else if (containsIgnoreCase(deepLink, CHECK_URL)) {
                    Intent intent = new Intent(context, CheckWebActivity.class);
                    // The page gets the current baby and the raw source, which prints as null when
                    // it is absent.
                    String purl = String.format(ShareUrls.BASE_URL + "checkin-challenge.html?bid=%s&source=%s", UserManager.getInstance().getCurrentBabyId(), source);
                    intent.putExtra("key_url", purl);
                    intent.putExtra("SUSPENSION_BACK_RECOURSE_ID", R.drawable.icon_sublesson_back);
                    intent.putExtra("HIDE SUSPENSION SHARE", true);
                    intent.putExtra("KEY_SHOW_SUSPENSION_", true);
                    intent.putExtra("KEY_LANDSCAPE", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else if (containsIgnoreCase(deepLink, ENTRANCE_TEST_URL)) {
                    // The click is logged with source and the current entrance test state before
                    // the screen opens.
                    Map<String, Object> attrs = new HashMap<>();
                    attrs.put("Source", source);
                    attrs.put("State", UserManager.getInstance().getEntranceTestState().toString());
                    AmplitudeTracker.getInstance().logEventWithProperties("Entrance Examination Button Click", attrs);

                    Intent intent = new Intent(context, EntranceTestActivity.class);
                    intent.putExtra("source", source);
                    context.startActivity(intent);
                } else if (containsIgnoreCase(deepLink, ALBUM_LIST_URL)) {
                    Intent intent = new Intent(context, AlbumActivity.class);
                    // AlbumActivity gets the source value under the key id.
                    intent.putExtra("id", source);
                    context.startActivity(intent);
                } else {
                    // An unknown jlgl route only logs and shows a message.
                    JlglLog.logDebug(TAG, "Can not handle this tag right now.");
                    SystemMsgService.showMessage(context.getString(R.string.type_desc_unknown));
                }
            } else if (containsIgnoreCase(scheme, HTTP) || containsIgnoreCase(scheme, HTTPS)) {
                // Links on this shop host go to YzH5Activity in relay mode with the full link.
                if (deepLink.contains("wap.koudaitong.com")) {
                    Intent intent = YzH5Activity.makeIntent(context, "-relay-", deepLink);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    if (context instanceof Activity) {
                        ((Activity) context).overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                    }
                } else {
                    try {
                        Intent intent;
                        // Purchase pages open the purchase screen, while story pages and all other
                        // pages open InternalWebActivity; the extras below are then added by page
                        // kind.
                        if (isOnlinePurchaseUrl(deepLink)) {
                            intent = new Intent(context, OneVOnePurchaseActivity.class);
                        } else if (isStoryPage(deepLink)) {
                            intent = new Intent(context, InternalWebActivity.class);
                        } else {
                            intent = new Intent(context, InternalWebActivity.class);
                        }
                        intent.putExtra("key_url", deepLink);
                        // Story pages show the suspension button and use share type 11 with a
                        // fixed thumbnail.
                        if (isStoryPage(deepLink)) {
                            intent.putExtra("KEY_SHOW_SUSPENSION_", true);
                            intent.putExtra("SHARE_TYPE", 11);
                            intent.putExtra("SHARE_THUMB", "http://static.example//wml/storylesson/icon/thumb.png");
                        }
                        if (isOnlinePurchaseUrl(deepLink)) {
                            intent.putExtra("KEY_SHOW_SUSPENSION_", true);
                            intent.putExtra("HIDE SUSPENSION SHARE", true);
                            // Only a source=Home substring marks the Home source; everything else
                            // counts as Roadmap.
                            if (deepLink.contains("source=Home")) {
                                intent.putExtra("KEY_PURCHASE_SOURCE", "Home");
                            } else {
                                intent.putExtra("KEY_PURCHASE_SOURCE", "Roadmap");
                            }
                        }
                        // Nougat pages keep the suspension button but hide its share entry.
                        if (isNougatPageUrl(deepLink)) {
                            intent.putExtra("KEY_SHOW_SUSPENSION_", true);
                            intent.putExtra("HIDE SUSPENSION SHARE", true);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        if (context instanceof Activity) {
                            ((Activity) context).overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                        }
                    } catch (Exception e) {
                        // A start failure is logged and shows a message asking the user to check
                        // that a browser is installed.
                        JlglLog.logErrorWithThrowable(TAG, "Goto download error.", e);
                        SystemMsgService.showMessage("链接打开失败，请确认已安装浏览器");
                    }
                }
            }
        } catch (Exception e) {
            // Any failure from parsing or dispatch ends here. It is logged as text only, and the
            // link is dropped without a message to the user.
            JlglLog.logError(TAG, "e:%s", e.toString());
        }
    }

    /**
     * True when the link contains story-pretail or story-course anywhere, query included.
     */
    private static boolean isStoryPage(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.contains("story-pretail") || url.contains("story-course")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True for any link containing onlinecourse-purchase; the result is used both to pick the
     * screen and to add the purchase extras.
     */
    private static boolean isOnlinePurchaseUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.contains("onlinecourse-purchase")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True for any link containing nougat-page anywhere.
     */
    private static boolean isNougatPageUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.contains("nougat-page")) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean containsIgnoreCase(String uri, String scheme) {
        if (TextUtils.isEmpty(scheme)) {
            throw new RuntimeException("Invalid scheme constants.");
        }
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        return uri.toLowerCase().contains(scheme.toLowerCase());
    }

    /**
     * Returns the pairs after the first '?', split on '&', or null when there is no '?' or nothing
     * after it. "a?x=1&y=2" gives ["x=1","y=2"] and "a?" gives null. A '#' fragment is not
     * removed, so it stays on the last value, and "&&" yields an empty pair that matches no key.
     */
    public static String[] splitQuery(String url) {
        int index = url.indexOf("?");
        if (index == -1) {
            return null;
        }
        // A '?' as the last character means an empty query.
        if (index >= url.length() - 1) {
            return null;
        }
        // Later '?' characters stay inside the values, since only the first one splits the link.
        String queryStr = url.substring(index + 1).trim();
        if (queryStr.length() <= 0) {
            return null;
        }
        if (queryStr.contains("&")) {
            String[] q = queryStr.split("&");
            return q;
        } else {
            // Without '&' both branches return one element holding the whole query, whether it has
            // one '=', none or several: "a?flag" gives ["flag"].
            if (queryStr.split("=") != null && queryStr.split("=").length == 2) {
                return new String[]{queryStr};
            } else {
                return queryStr.split("&");
            }
        }
    }

    /**
     * Builds a key-to-value map by splitting each pair on '='. For "a=b=c" only a→b is kept, and a
     * repeated key keeps its last value. A pair with no '=', or with an empty value like "x="
     * (split drops the trailing empty part), throws inside the loop; the catch logs it and returns
     * the pairs added so far, and a null array gives an empty map.
     */
    public static Map<String, String> parseQueryParams(String[] q) {
        Map<String, String> params = new HashMap<>();
        try {
            for (String part : q) {
                String[] maps = part.split("=");
                params.put(maps[0], maps[1]);
            }
        } catch (Exception e) {
            JlglLog.logError(TAG, e.toString());
        }
        return params;
    }

    /**
     * One listener shared by every share popup. On success it posts a GiftEvent with the theme of
     * the last parsed link, then shows a one-button popup from the static ttl2, desc2 and thmb2
     * values on the static fragmentManager. Error and cancel only log.
     */
    static ShareSuccessListener shareSuccessListener = new ShareSuccessListener() {
        @Override
        public void shareComplete() {
            JlglLog.logInfo(TAG, "shareComplete...");
            // themeColor is null when the last parsed jlgl link had no theme.
            EventBus.getInstance().post(new GiftEvent(themeColor, 4161));

            SimpleShareFragment fragment = SimpleShareFragment.findOrCreateFragment(fragmentManager);
            ShareInfoTemplete shareInfo = new ShareInfoTemplete();
            shareInfo.topImgIcon = R.drawable.img_pop_place2;
            shareInfo.mShareType = 1;

            // Same colour choice as the first popup, read from the static styleColor, so both
            // popups match.
            if (RED.equalsIgnoreCase(styleColor)) {
                shareInfo.mTitleTxtColor = R.color.white;
                shareInfo.mShareBtnTxtColor = R.color.green_color;
                shareInfo.mShareBtnStyle = R.drawable.btn_round_white_25;
                shareInfo.bottomStyle = R.drawable.round_corner_drak_red_bottom_15_bg;
            } else {
                shareInfo.mTitleTxtColor = R.color.black;
                shareInfo.mShareBtnTxtColor = R.color.white;
                shareInfo.mShareBtnStyle = R.drawable.btn_round_green_25;
                shareInfo.bottomStyle = R.drawable.round_corner_white_bottom_15_bg;
            }
            // The follow-up popup has a single button with a fixed label.
            shareInfo.mSignleBtnTxtStr = "知道了";
            shareInfo.title = shareTitle;
            shareInfo.subTitle = shareSubTitle;
            shareInfo.mRatio = 0.43125f;
            shareInfo.topImgUrl = topImgUrl;

            fragment.setShareInfoTemplete(shareInfo);
            fragment.show(fragmentManager);
        }

        @Override
        public void shareError() {
            JlglLog.logInfo(TAG, "shareError...");
        }

        @Override
        public void shareCancel() {
            JlglLog.logInfo(TAG, "shareCancel...");
        }
    };

    /**
     * Second-popup texts, set while parsing a jlgl link and read later by shareSuccessListener.
     * They hold the values of the last jlgl link parsed, or null when it lacked them.
     */
    private static String topImgUrl;
    private static String shareTitle;
    private static String shareSubTitle;

    /**
     * themeColor is posted with the GiftEvent, and styleColor picks the colour scheme of both
     * popups.
     */
    private static String themeColor;
    private static String styleColor;
}
