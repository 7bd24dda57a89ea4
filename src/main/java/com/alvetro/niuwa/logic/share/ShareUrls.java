/*
 * Holds the constants for sharing. These are Chinese share messages and relative web page paths,
 * both with placeholders that String.format fills, plus the hosts they sit under. BASE_DOMAIN and
 * the SPA hosts are picked by AppConfig.crashReportEnabled. BASE_URL and the two absolute URL
 * formats take the niuwa.baseUrl system property first. As interface constants, all values are
 * computed once, when the interface is first initialized, so later changes to the flag or the
 * property have no effect. Of the path constants, only STORY_PRETAIL_PATH is already joined to
 * BASE_URL.
 */
package com.alvetro.niuwa.logic.share;

import com.alvetro.niuwa.common.util.config.AppConfig;

public interface ShareUrls {

    /**
     * Takes one %s after the invitation message; formatting it with no argument throws
     * MissingFormatArgumentException.
     */
    String APP_INVITE_TEXT = "我正在用@咕咕英语APP官博，宝贝英语启蒙神器，随时随地创造英语氛围，帮助不同程度的爸妈们轻松完成宝贝的英语启蒙。你也试试哟: %s";

    /**
     * Two placeholders in order: the baby's name, then the book title. SharePlatform.buildTitle
     * writes the same text inline instead of reading this constant.
     */
    String BOOK_READ_TEXT = "我和%s读完英语绘本%s!";

    String READ_INVITE_TEXT = "赶快和宝贝一起来读吧!%s";

    /**
     * Same lead text as READ_INVITE_TEXT, with a sign-off appended after the link placeholder.
     */
    String READ_INVITE_SHARE_TEXT = "赶快和宝贝一起来读吧!%s 分享自 @咕咕英语APP官博 专注0-6岁英语启蒙）";

    String UNIT_SHARE_UNLOCK_PATH = "/unit-shareunlock.html?unit_id=%s";

    String LESSON_REPORT_PATH = "lesson-report.html?lid=%s&baby_id=%s";

    String CAN_CONSULTATION_QUERY = "canconsultation=%s";

    /**
     * Five placeholders in the order baby_id, type, lid, plan, canconsultation;
     * PARENTING_PURCHASE_PATH takes the same five in the same order.
     */
    String LESSON_PURCHASE_PATH = "lesson-purchase.html?baby_id=%s&type=%s&lid=%s&plan=%s&canconsultation=%s";

    String PARENTING_PURCHASE_PATH = "parenting-purchase.html?baby_id=%s&type=%s&lid=%s&plan=%s&canconsultation=%s";

    String LESSON_SHARE_PATH = "lesson-share.html?lid=%s&bid=%s&plan=%s";

    String ONLINE_COURSE_PURCHASE_PATH = "onlinecourse-purchase.html?source=%s&bid=%s&canconsultation=%s";

    String CLASSROOM_ENTRY_PATH = "classroom-entry.html?role=%s";

    String APP_FAQ_PATH = "/app-faq.html";

    String CHECKIN_FAQ_PATH = "/checkin-faq.html";

    String CHECKIN_SHARE_PATH = "/checkin-share.html?user_id=%s&baby_id=%s";

    String LESSON_REFERRAL_PATH = "lesson-referral.html?uid=%s&oid=%s";

    String MEMBER_RENEWAL_PATH = "member-renewal.html?canconsultation=%s";

    String NEWPHONI_PURCHASE_PATH = "/newphoni-purchase.html?canconsultation=%s";

    String ABOUT_PATH = "about.html?appVersion=%s";

    String FRIEND_CUTOFF_PATH = "friend-cutoff.html?uid=%s&bid=%s&courseid=%s";

    String VIP_INTRO_PATH = "vip-intro.html";

    String ENROLL_INTRO_PATH = "enroll-intro.html";

    String REDPACK_REFERRAL_PATH = "redpack-referral.html?uid=%s";

    /**
     * 兑换券url
     */
    String TICKET_TEARING_COUPON_PATH = "ticket-tearing.html?couponid=%s&itemid=%s&Type=%s";

    /**
     * 兑换券url
     */
    String TICKET_TEARING_PATH = "ticket-tearing.html?itemid=%s&Type=%s";

    String WATCHING_TEXT = "我和我宝贝正在看《%s》";

    //儿童节抽奖活动
    String CHILDRENS_DAY_LOTTERY_PATH = "childrensday-lottery.html?uid=%s";

    String WECHAT_COURSE_INTRO_PATH = "wechat-course-intro.html?lv=%s&sceneid=%s";

    String NEWBIE_FIRST_WEEK_PATH = "newbie-firstweek.html?uid=%s&bid=%s";

    String STORY_COURSE_PATH = "story-course.html?lid=%s";

    String LESSON_SHARE_SUPER_PATH = "lesson-share-super.html?lessonid=%s&baby_id=%s&type=%s&sublid=%s&source=%s&unit=%s";

    String HALLOWEEN_CARNIVAL_PATH = "halloween-carnival.html?bid=%s";

    String COURSE_REPORT_PATH = "course-report.html";
    String COURSE_REPORT_DETAIL_PATH = "course-report.html?bid=%s&lessonid=%s&unit=%s";
    String INTERACTION_PREVIEW_PATH = "interaction-preview.html?baby_id=%s&rid=%s";
    String COURSE_PREVIEW_BABY_PATH = "course-preview.html?baby_id=%s&rid=%s";

    String XX_COURSE_REPORT_PATH = "xxcourse-report.html";
    String XX_COURSE_REPORT_DETAIL_PATH = "xxcourse-report.html?bid=%s&lessonid=%s&unit=%s";

    String CHECKIN_CHALLENGE_PATH = "checkin-challenge.html?bid=%s&source=%s";

    /**
     * The %d requires an integral rid; passing a String such as "12" throws
     * IllegalFormatConversionException, while source goes through %s and takes any value.
     */
    String EXAM_REPORT_PATH = "exam-report.html?rid=%d&source=%s";

    String WATCHING_SHARE_TEXT = "我和我宝贝正在看《%s》！%s（来自@咕咕英语APP官博 专注0-6宝宝英语启蒙）";

    String LISTEN_TEXT = "我和我宝贝正在听%s的单曲《%s》来磨英语耳朵！";

    String LISTEN_SHARE_TEXT = "我和我宝贝正在听%s的单曲《%s》来磨英语耳朵！%s（来自@咕咕英语APP官博 专注0-6宝宝英语启蒙）";

    String COMPLETED_COURSE_TEXT = "%s完成了\"%s\"课程!";

    String LEARNING_COURSE_TEXT = "%s在学习\"%s\"课程!";

    String LEARNED_COURSE_SHARE_TEXT = "【英语启蒙Get!】我和%s学习了<%s>课程！%s（分享自 @咕咕英语APP官博 专注0-6岁英语启蒙）";

    String RECOMMEND_COURSE_TEXT = "推荐课程 %s ！";
    String RECOMMEND_COURSE_INVITE_TEXT = "推荐你和宝贝一个英语启蒙课程 %s";
    String RECOMMEND_COURSE_SHARE_TEXT = "推荐你和宝贝一个英语启蒙课程 %s ！%s（分享自 @咕咕英语APP官博 专注0-6岁英语启蒙）";

    String GENERIC_SHARE_TEXT = "%s %s（分享自 @咕咕英语APP官博 专注0-6岁英语启蒙）";

    /**
     * Has no placeholder and ends in "?", so query parameters can be appended directly after it.
     */
    String PREVIEW_SUFFIX = "-preview.html?";

    String PROD_DOMAIN = "kidsapp.example";
    String DEV_DOMAIN = "dev.kidsapp.example";
    /**
     * Four placeholders: rid, user_id, baby_id, isfromapp. COURSE_PREVIEW_USER_PATH drops baby_id
     * and COURSE_PREVIEW_PATH also drops user_id, but both keep rid first and isfromapp last.
     */
    String COURSE_PREVIEW_USER_BABY_PATH = "course-preview.html?rid=%s&user_id=%s&baby_id=%s&isfromapp=%s";
    String COURSE_PREVIEW_PATH = "course-preview.html?rid=%s&isfromapp=%s";
    String UNIT_PREVIEW_PATH = "/unit-preview.html?unitid=%s&uid=%s&bid=%s";
    String COURSE_PREVIEW_USER_PATH = "course-preview.html?rid=%s&user_id=%s&isfromapp=%s";
    String STORY_PREVIEW_PATH = "story-preview.html?rid=%s&baby_id=%s";
    String APP_DOWNLOAD_URL = "http://a.app.qq.com/o/simple.jsp?pkgname=com.example.kidsapp";

    String PROD_SPA_DOMAIN = "spa.kidsapp.example";
    String DEV_SPA_DOMAIN = "devspa.kidsapp.example";
    /**
     * A true crashReportEnabled selects the dev host and false selects the production host; this
     * is read once, at interface initialization.
     */
    String BASE_DOMAIN = AppConfig.crashReportEnabled ? DEV_DOMAIN : PROD_DOMAIN;
    /**
     * The web pages' base: the server setting "niuwa.baseUrl" when it is set (the start command and
     * the tests point it at the local backend stand-in), else the code's own host.
     */
    String BASE_URL = System.getProperty("niuwa.baseUrl", "https://" + BASE_DOMAIN) + "/";
    /**
     * The same flag picks the SPA host, which the server setting "niuwa.baseUrl" replaces when it is
     * set, as for BASE_URL. The result is an absolute URL with its own "/app/" path.
     */
    String TYPEC_PURCHASE_URL_FORMAT = System.getProperty("niuwa.baseUrl", "https://" + (AppConfig.crashReportEnabled ? DEV_SPA_DOMAIN : PROD_SPA_DOMAIN)) + "/app/typec-purchase.html?lesson_id=%s&album_id=%s&type=%s";
    /**
     * Built like TYPEC_PURCHASE_URL_FORMAT: the system property, or else the SPA host picked by
     * the same flag, followed by its own path and five placeholders lid, sublid, bid, type,
     * source.
     */
    String DISNEY_STAR_SHARE_URL_FORMAT = System.getProperty("niuwa.baseUrl", "https://" + (AppConfig.crashReportEnabled ? DEV_SPA_DOMAIN : PROD_SPA_DOMAIN)) + "/disneystar/share.html?lid=%s&sublid=%s&bid=%s&type=%s&source=%s";
    /**
     * Already includes BASE_URL, so this is an absolute URL with no placeholders; when
     * niuwa.baseUrl is set, it starts with that value.
     */
    String STORY_PRETAIL_PATH = BASE_URL + "story-pretail.html";
}
