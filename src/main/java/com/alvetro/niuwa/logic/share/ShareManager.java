/*
 * Process-wide coordinator for outgoing shares. Each share method packs its arguments into a new
 * ShareContent and picks a SharePlatform handler, then gives it the content and calls share(). The
 * last handler is kept in shareHandler, which setShareSuccessListener later wraps. A listener
 * therefore only reaches the share started just before. loadShareInfo is a separate path: it
 * fetches the home announcement and shows a share dialog, using the callback and dialog listener
 * set earlier through the setters.
 */
package com.alvetro.niuwa.logic.share;

import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.dialog.DialogCallback;
import com.alvetro.niuwa.common.dialog.ShareDialogFragment2;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.share.callback.ShareCallback;
import com.alvetro.niuwa.logic.share.platform.BrowserShare;
import com.alvetro.niuwa.logic.share.platform.MomentsImageShare;
import com.alvetro.niuwa.logic.share.platform.MomentsShare;
import com.alvetro.niuwa.logic.share.platform.QqShare;
import com.alvetro.niuwa.logic.share.platform.QzoneShare;
import com.alvetro.niuwa.logic.share.platform.SharePlatform;
import com.alvetro.niuwa.logic.share.platform.WechatShare;
import com.alvetro.niuwa.logic.share.platform.WeiboShare;
import com.alvetro.niuwa.logic.share.params.ShareContent;
import com.alvetro.niuwa.module.course.main.lisetners.ShareSuccessListener;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ShareManager {

    /**
     * Holder-class idiom: the instance is built the first time getInstance runs, and the JVM's
     * class initialisation makes that creation happen once.
     */
    private static class InstanceHolder {
        public static ShareManager instance = new ShareManager();
    }

    private ShareManager() {
    }

    public static ShareManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Replaced by every share call; setShareSuccessListener reads it afterwards.
     */
    private SharePlatform shareHandler;


    /**
     * Arguments land in fields that do not match their names: url becomes the summary, imgUrl the
     * link and urlPageDesc the item id. The content carries no variant or image fields.
     */
    public void shareWithDefaultChannel(String title, String url,
                                        String imgUrl, String urlPageDesc,
                                        int shareType, int shareSource) {
        ShareContent shareContent = new ShareContent();
        shareContent.setTitle(title).setSummary(url).setUrl(imgUrl)
                .setItemId(urlPageDesc)
                .setContentType(shareType)
                .setSourceType(shareSource);

        this.shareHandler = createDefaultHandler();

        if (null != shareHandler) {
            shareHandler.setContent(shareContent);
            this.shareHandler.share();
        }
    }

    /**
     * For a channel id not listed, shareHandler keeps the handler from the previous share, which
     * then receives the new content. Before any share it is null and nothing is sent.
     */
    public void dispatchShare(int channel, ShareContent shareContent) {
        switch (channel) {
            case R.id.share_to_qq:
                shareHandler = createQqHandler();
                break;
            case R.id.share_to_qzone:
                shareHandler = createQZoneHandler();
                break;
            case R.id.share_to_weibo:
                shareHandler = createWeiboHandler();
                break;
            case R.id.share_to_wechat:
                shareHandler = createWeChatHandler();
                break;
            // Both Moments ids use the image-sharing Moments handler, not the default
            // MomentsShare.
            case R.id.share_to_pengyouquan:
            case R.id.share_to_single_pengyouquan:
                shareHandler = createWeChatMomentsHandler();
                break;
            case R.id.outer_browser_open:
                shareHandler = createBrowserHandler();
                break;
            default:
                break;
        }

        if (null != shareHandler) {
            shareHandler.setContent(shareContent);
            shareHandler.share();
        }
    }

    /**
     * Field mapping: imgUrl to url (with none, the page address qrCodeContent is the link), coverUrl
     * to imageUrl, imageDesc to channel, urlPageDesc to detail, musicUrl to contentId, imagePath (a
     * picture share's prepared picture path) to imagePath and reportTag, reportSource to reportSource.
     */
    public void shareToChannelWithDetails(int shareTo, String title, String desc, String imgUrl,
                                          String shareId, int shareType, String imageDesc, String urlPageDesc,
                                          String coverUrl, String qrCodeContent, String shareSource,
                                          String musicUrl, String imagePath, String reportSource) {
        ShareContent shareContent = new ShareContent();
        // An empty or null imgUrl makes qrCodeContent the link. For example, imgUrl "" and
        // qrCodeContent "page" give url "page". qrCodeContent is also kept as extraInfo either
        // way.
        shareContent.setTitle(title).setSummary(desc).setUrl(TextUtils.isEmpty(imgUrl) ? qrCodeContent : imgUrl)
                .setItemId(shareId)
                .setContentType(shareType)
                .setVariant(shareTo)
                .setDetail(urlPageDesc)
                .setChannel(imageDesc)
                .setImageUrl(coverUrl)
                .setExtraInfo(qrCodeContent)
                .setScene(shareSource)
                .setContentId(musicUrl)
                .setImagePath(imagePath)
                .setReportTag(imagePath)
                .setReportSource(reportSource);

        // The same shareTo value, stored above as the variant, picks the handler.
        this.dispatchShare(shareTo, shareContent);
    }

    /**
     * Always builds a WeChat handler, so the shareTo value does not pick the channel. music goes
     * to contentId and other to reportTag; reportSource is left unset.
     */
    public void shareToWeChat(int shareTo, String title, String desc, String imgUrl,
                              String shareId, int shareType, String imageDesc, String urlPageDesc,
                              String coverUrl, String qrCodeContent, String shareSource, String music, String other,
                              String miniProgramUserName, String miniProgramPath, boolean miniProgramTypeFlag, int miniProgramEnvType) {
        ShareContent shareContent = new ShareContent();
        shareContent.setTitle(title).setSummary(desc).setUrl(TextUtils.isEmpty(imgUrl) ? qrCodeContent : imgUrl)
                .setItemId(shareId)
                .setContentType(shareType)
                .setVariant(shareTo)
                .setDetail(urlPageDesc)
                .setChannel(imageDesc)
                .setImageUrl(coverUrl)
                .setExtraInfo(qrCodeContent)
                .setScene(shareSource)
                .setContentId(music)
                .setReportTag(other)
                .setWxUserName(miniProgramUserName)
                .setWxPath(miniProgramPath)
                .setWxWithShareTicket(miniProgramTypeFlag)
                .setWxMiniProgramType(miniProgramEnvType);

        // Replaces shareHandler like every other share, so a listener set afterwards wraps this
        // WeChat handler.
        shareHandler = createWeChatHandler();
        shareHandler.setContent(shareContent);
        shareHandler.share();
    }


    private SharePlatform createWeChatHandler() {
        return new WechatShare();
    }

    private SharePlatform createWeChatMomentsHandler() {
        return new MomentsImageShare();
    }

    private SharePlatform createQqHandler() {
        return new QqShare();
    }

    private SharePlatform createQZoneHandler() {
        return new QzoneShare();
    }

    private SharePlatform createWeiboHandler() {
        return new WeiboShare();
    }

    private SharePlatform createBrowserHandler() {
        return new BrowserShare();
    }

    private SharePlatform createDefaultHandler() {
        return new MomentsShare();
    }

    /**
     * Does nothing if no share has run yet. A null listener clears the handler's listener. The
     * handler is captured in a local so a later share cannot redirect these callbacks. trackShare
     * runs only on completion, before the listener is told.
     */
    public void setShareSuccessListener(final ShareSuccessListener successListener) {
        if (shareHandler != null) {
            final SharePlatform handler = shareHandler;
            shareHandler.setListener(successListener == null ? null : new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                    handler.trackShare();
                    successListener.shareComplete();
                }

                @Override
                public void onError(Platform platform, int action, Throwable throwable) {
                    successListener.shareError();
                }

                @Override
                public void onCancel(Platform platform, int action) {
                    successListener.shareCancel();
                }
            });
        }
    }

    /**
     * Both are read when the announcement response arrives, so they must be set before
     * loadShareInfo is called.
     */
    private ShareCallback callback;
    private DialogCallback shareListener;

    public void setCallback(ShareCallback callback) {
        this.callback = callback;
    }

    public void setShareListener(DialogCallback listener) {
        this.shareListener = listener;
    }

    /**
     * Fetches the home announcement for the current baby and shows it in ShareDialogFragment2
     * (type 0); the callback hears whether it was shown, the share listener gets the dialog's result.
     */
    public void loadShareInfo(final FragmentManager fragmentManager) {
        ApiClient.getInstance().getApiService().getHomeAnnounce(UserManager.getInstance().getCurrentBabyId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(template -> {
                    // A missing body or data counts as failure and shows no dialog.
                    if (template == null || template.data == null) {
                        if (callback != null) {
                            callback.onFailure();
                        }
                        return;
                    }
                    // Runs on the main thread because of observeOn, which the fragment transaction
                    // in show needs. The listener is attached before show so the dialog's result
                    // is not missed.
                    ShareDialogFragment2 dialog = ShareDialogFragment2.findOrCreate(fragmentManager);
                    dialog.setShareData(template, 0);
                    dialog.setListener(shareListener);
                    dialog.show(fragmentManager);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }, e -> {
                    if (callback != null) {
                        callback.onFailure();
                    }
                });
    }
}
