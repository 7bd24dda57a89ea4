/*
 * Builds share links per content type. Web preview pages hang off ShareUrls.BASE_URL, and app
 * links use the jlgl scheme. Several builders read the current user id, baby id, login state and
 * baby state from UserManager at call time. Values go into the query as they are, without URL
 * encoding, and String.format writes null as "null". buildPreviewUrl is the entry point by type
 * and hands some types to the more specific builders.
 */
package com.alvetro.niuwa.logic.share;

import android.text.TextUtils;

import com.alvetro.niuwa.logic.login.UserManager;

public class ShareUrlBuilder {

    /**
     * For example, rid "r1", userId "u1", babyId "b1" and succ false give BASE_URL +
     * "course-preview.html?rid=r1&user_id=u1&baby_id=b1&isfromapp=false".
     */
    public static String buildCoursePreviewUrl(String rid, String userId, String babyId, boolean succ) {
        return String.format(ShareUrls.BASE_URL + "course-preview.html?rid=%s&user_id=%s&baby_id=%s&isfromapp=%s", rid, userId, babyId, succ);
    }


    public static String buildLessonReportUrl(String lid, String babyId) {
        return String.format(ShareUrls.BASE_URL + "lesson-report.html?lid=%s&baby_id=%s", lid, babyId);
    }

    /**
     * Keeps rid and isfromapp always. Both ids give all four parameters, a user id alone drops
     * baby_id, and neither id leaves rid and isfromapp. A baby id without a user id falls through
     * to the bare BASE_URL.
     */
    public static String buildCoursePreviewUrlSkippingEmptyIds(String rid, String userId, String babyId, boolean isfromapp) {
        String url = ShareUrls.BASE_URL;
        boolean hasUserId = !TextUtils.isEmpty(userId);
        boolean hasBabyId = !TextUtils.isEmpty(babyId);
        if (hasUserId && hasBabyId) {
            return String.format(url + "course-preview.html?rid=%s&user_id=%s&baby_id=%s&isfromapp=%s", rid, userId, babyId, isfromapp);
        } else if (hasUserId && !hasBabyId) {
            return String.format(url + "course-preview.html?rid=%s&user_id=%s&isfromapp=%s", rid, userId, isfromapp);
        } else if (!hasUserId && !hasBabyId) {
            return String.format(url + "course-preview.html?rid=%s&isfromapp=%s", rid, isfromapp);
        }
        return url;
    }


    /**
     * Needs both ids; if either is empty the bare BASE_URL is returned.
     */
    public static String buildStoryPreviewUrl(String sid, String babyId) {
        String url = ShareUrls.BASE_URL;
        boolean hasStoryId = !TextUtils.isEmpty(sid);
        boolean hasBabyId = !TextUtils.isEmpty(babyId);
        if (hasStoryId && hasBabyId) {
            return String.format(url + "story-preview.html?rid=%s&baby_id=%s", sid, babyId);
        }
        return url;
    }


    /**
     * Types 0, 1 and 2 are built here: a page name, the id (pid for forum, rid otherwise), then
     * user_id only when logged in and baby_id only when a baby exists. For example, type 1 with
     * rid "42", logged in as "u7" and no baby, gives BASE_URL +
     * "audio-preview.html?rid=42&user_id=u7". Types 3, 5 to 9 and 12 return early from other
     * builders. Any other type returns BASE_URL alone.
     */
    public static String buildPreviewUrl(int type, String rid, String unitId) {

        StringBuilder urlBuilder = new StringBuilder(ShareUrls.BASE_URL);

        switch (type) {
            case 2:
                urlBuilder.append("video");
                urlBuilder.append("-preview.html?");
                urlBuilder.append("rid=");
                urlBuilder.append(rid);
                if (UserManager.getInstance().isLoggedIn()) {
                    urlBuilder.append("&user_id=");
                    urlBuilder.append(UserManager.getInstance().getUserId());
                }
                if (UserManager.getInstance().hasBaby()) {
                    urlBuilder.append("&baby_id=");
                    urlBuilder.append(UserManager.getInstance().getCurrentBabyId());
                }
                break;
            case 1:
                urlBuilder.append("audio");
                urlBuilder.append("-preview.html?");
                urlBuilder.append("rid=");
                urlBuilder.append(rid);
                if (UserManager.getInstance().isLoggedIn()) {
                    urlBuilder.append("&user_id=");
                    urlBuilder.append(UserManager.getInstance().getUserId());
                }
                if (UserManager.getInstance().hasBaby()) {
                    urlBuilder.append("&baby_id=");
                    urlBuilder.append(UserManager.getInstance().getCurrentBabyId());
                }
                break;
            case 3:
                // A fixed app download page, independent of rid.
                return "http://a.app.qq.com/o/simple.jsp?pkgname=com.alvetro.niuwa"; // 应用分享页面
            case 9:
                return ShareUrlBuilder.buildUnitPreviewUrl(unitId);
            case 12:
                return ShareUrlBuilder.buildUnitShareUnlockUrl(unitId);
            case 5:
            case 7:
                return ShareUrlBuilder.buildCoursePreviewUrl(rid, UserManager.getInstance().getUserId(), UserManager.getInstance().getCurrentBabyId(), false);
            case 6:
                // The baby id is passed as null, so baby_id is never included. A logged-out user
                // gets only rid and isfromapp.
                return ShareUrlBuilder.buildCoursePreviewUrlSkippingEmptyIds(rid, UserManager.getInstance().getUserId(), null, false);
            case 8:
                return ShareUrlBuilder.buildStoryPreviewUrl(rid, UserManager.getInstance().getCurrentBabyId());
            case 0:
                urlBuilder.append("forum");
                urlBuilder.append("-preview.html?");
                urlBuilder.append("pid=");
                urlBuilder.append(rid);
                if (UserManager.getInstance().isLoggedIn()) {
                    urlBuilder.append("&user_id=");
                    urlBuilder.append(UserManager.getInstance().getUserId());
                }
                if (UserManager.getInstance().hasBaby()) {
                    urlBuilder.append("&baby_id=");
                    urlBuilder.append(UserManager.getInstance().getCurrentBabyId());
                }
                break;
            default:
                break;
        }
        return urlBuilder.toString();
    }

    /**
     * The user and baby ids are read from UserManager at call time and inserted as they are.
     */
    public static String buildUnitPreviewUrl(String unitId) {
        UserManager userManager = UserManager.getInstance();
        return String.format(ShareUrls.BASE_URL + "/unit-preview.html?unitid=%s&uid=%s&bid=%s", unitId, userManager.getUserId(), userManager.getCurrentBabyId());
    }


    /**
     * Returns an empty string for a type without a case; types 5, 6 and 7 all give the same lesson
     * link.
     */
    public static String buildAppLink(int type, String rid) {
        StringBuilder urlBuilder = new StringBuilder();
        switch (type) {
            case 2:
                urlBuilder.append("jlgl://video");
                urlBuilder.append("?rid=");
                urlBuilder.append(rid);
                break;
            case 1:
                urlBuilder.append("jlgl://audio");
                urlBuilder.append("?rid=");
                urlBuilder.append(rid);
                break;
            case 5:
            case 7:
                urlBuilder.append("jlgl://lesson");
                urlBuilder.append("?id=");
                urlBuilder.append(rid);
                break;
            case 6:
                urlBuilder.append("jlgl://lesson");
                urlBuilder.append("?id=");
                urlBuilder.append(rid);
                break;
            case 8:
                urlBuilder.append("jlgl://story");
                urlBuilder.append("?id=");
                urlBuilder.append(rid);
                break;
            case 0:
                urlBuilder.append("jlgl://forum");
                urlBuilder.append("?pid=");
                urlBuilder.append(rid);
                break;
            default:
                break;
        }

        return urlBuilder.toString();
    }

    /**
     * An empty or null unitId gives the bare BASE_URL.
     */
    public static String buildUnitShareUnlockUrl(String unitId) {
        String baseUrl = ShareUrls.BASE_URL;
        if (!TextUtils.isEmpty(unitId)) {
            return String.format(baseUrl + "/unit-shareunlock.html?unit_id=%s", unitId);
        }

        return baseUrl;
    }

}
