/*
 * Holds the string constants used as analytics event names, page names and content source values.
 * They are grouped into nested interfaces, so each field is implicitly public static final and
 * callers refer to them as, e.g., EventNames.post.
 */
package com.alvetro.niuwa.logic.tracking;

public class AnalyticsConstants {
    /**
     * Values are sent as event names exactly as written, spaces and case included, so changing one
     * splits the event into a new name.
     */
    public interface EventNames {
        /** 优惠活动点击 */
        String promotionClick = "Promotion_Click";
        String birthday = "Birthday";
        /** 给孩子分享 */
        String shareDialogWithBaby = "Share Dialog with Baby";
        /** 分享弹窗被点击 */
        String shareDialogClick = "Share Dialog Click";
        /** 「主页」页面Banner点击 */
        String homeBannerClick = "Home Banner Click";
        /** 「主页」工具卡片点击 */
        String homeToolClick = "Home Tool Click";
        /** 「主页」每日推荐点击 */
        String homeDailyRecClick = "Home Daily Rec Click";
        String lock = "Lock";
        /**
         * AudioTimeControl logs its toggle with a literal "Listen Time Control" rather than a
         * constant from this list.
         */
        String watchControl = "Watch Control";
        String landingView = "Landing View";
        /**
         * The name and its string value match each other and stay as written.
         */
        String ladingButtonClick = "Lading Button Click";
        String searchClick = "Search Click";
        /** 话题或评论删除 */
        String deleteTopicReply = "Delete Topic/Reply";
        String filterTopic = "Filter Topic";
        /** 用户点击用户的头像 */
        String profilePictureClick = "Profile Picture Click";
        String personalPostClick = "Personal Post Click";
        /**
         * The underscore in the value is part of the event name; the reporting side matches on it
         * exactly.
         */
        String clicksOnSignInUpView = "Clicks on Sign In_Up View";
        String communityHomeView = "Community Home View";
        String listenDuration = "Listen Duration";
        /**
         * A separate event name from listenDuration, so both can be reported independently.
         */
        String listenDurationNew = "Listen Duration New";
        /** 「听故事」栏目**/
        String listenView = "Listen View";
        String notificationView = "Notification View";
        String otherView = "Other View";
        /** 话题或评论发布 */
        String post = "Post";
        String postDetailView = "Post Detail View";
        String progressView = "Progress View";
        /** 贴子「回复」的动作*/
        String reply = "Reply";
        String signIn = "Sign In";
        /** 停留在「登录注册」页面 */
        String signInUpView = "Sign In_Up View";
        String signUp = "Sign Up";
        String skip = "Skip";
        /** 停留在「启动页」 */
        String startView = "Start View";
        /** 「工具」栏目 */
        String toolView = "Tool View";
        String watchDuration = "Watch Duration";
        String watchView = "Watch View";
        /** 当每个房间被点击时*/
        String roomClicks = "Room Clicks";
        String viewPost = "View Post";
        /** 发表贴子**/
        String postingView = "Posting View";
        String watch = "Watch";
        String listen = "Listen";
        /** 「歌单」的列表页 **/
        String playlistView = "Playlist View";
        String playlistClick = "Playlist Click";
    }

    /**
     * Page labels sent as property values.
     */
    public interface PageNames {
        String toolsPage = "Tools page";
        String communityPage = "Community page";
        String otherPage = "Other page";
    }

    /**
     * "Post" and "Reply" equal EventNames.post and EventNames.reply by value, so only the field or
     * key they are used under tells them apart.
     */
    public interface ContentSource {
        String post = "Post";
        String reply = "Reply";
        String save = "Save";
        String like = "Like";
        String myPosts = "MyPosts";
        String progress = "Progress";
        String other = "Other";
    }
}
