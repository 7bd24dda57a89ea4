/*
 * Turns a share request into a call on the shared ShareManager singleton. Each overload passes its
 * arguments straight through, filling the optional music, picture-path and report slots with null
 * where it does not take them. The mini-program variant always goes to the WeChat handler. The
 * success listener attaches to whichever handler the last share created, so it must be set after a
 * share call.
 */
package com.alvetro.niuwa.logic.share;

import android.content.Context;

import com.alvetro.niuwa.module.course.main.lisetners.ShareSuccessListener;

public class ShareFacade {

    /**
     * ShareManager stores url as the summary, imgUrl as the link and urlPageDesc as the item id.
     * The share always goes through the default Moments handler.
     */
    public static void share(String title, String url, String imgUrl, String urlPageDesc, int shareType, int shareSource) {
        ShareManager.getInstance().shareWithDefaultChannel(title, url, imgUrl, urlPageDesc, shareType, shareSource);
    }

    /**
     * Passes null for musicUrl, imagePath and reportSource.
     */
    public static void share(int shareTo, String title, String desc,
                             String imgUrl, String shareId, int shareType, String attachedMsg,
                             String extra, Context context, String coverUrl, String qrCodeContent, String shareSource) {
        ShareManager.getInstance().shareToChannelWithDetails(shareTo, title, desc,
                imgUrl, shareId, shareType, attachedMsg, extra, coverUrl, qrCodeContent, shareSource, null, null, null);
    }

    /**
     * Same as the previous overload, but forwards musicUrl, which ShareManager stores as the
     * content id.
     */
    public static void share(int shareTo, String title, String desc,
                             String imgUrl, String shareId, int shareType, String attachedMsg,
                             String extra, Context context, String coverUrl, String qrCodeContent, String shareSource, String musicUrl) {
        ShareManager.getInstance().shareToChannelWithDetails(shareTo, title, desc,
                imgUrl, shareId, shareType, attachedMsg, extra, coverUrl, qrCodeContent, shareSource, musicUrl, null, null);
    }

    /**
     * extra1 here (a picture share's picture path) ends up as ShareContent's imagePath and
     * reportTag, and extra2 as its reportSource.
     */
    public static void share(int shareTo, String title, String desc,
                             String imgUrl, String shareId, int shareType, String attachedMsg,
                             String extra, Context context, String coverUrl, String qrCodeContent, String shareSource, String musicUrl, String extra1, String extra2) {
        ShareManager.getInstance().shareToChannelWithDetails(shareTo, title, desc,
                imgUrl, shareId, shareType, attachedMsg, extra, coverUrl, qrCodeContent, shareSource, musicUrl, extra1, extra2);
    }

    /**
     * shareTo is only recorded as the content's variant; the WeChat handler is used whatever its
     * value. The music and report-tag slots are sent as null.
     */
    public static void shareToWeChatMiniProgram(int shareTo, String title, String desc,
                                                String imgUrl, String shareId, int shareType, String attachedMsg,
                                                String extra, String coverUrl, String qrCodeContent, String shareSource,
                                                String miniProgramUserName, String miniProgramPath, boolean miniProgramTypeFlag, int miniProgramEnvType) {
        ShareManager.getInstance().shareToWeChat(shareTo, title, desc,
                imgUrl, shareId, shareType, attachedMsg, extra, coverUrl, qrCodeContent, shareSource, null, null,
                miniProgramUserName, miniProgramPath, miniProgramTypeFlag, miniProgramEnvType);
    }

    /**
     * Has no effect until some share has created a handler, and it only attaches to that latest
     * handler.
     */
    public static void setShareSuccessListener(ShareSuccessListener listener) {
        ShareManager.getInstance().setShareSuccessListener(listener);
    }
}
