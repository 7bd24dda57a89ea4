/*
 * Shares to WeChat Moments through ShareSDK, either as a bare image or as a link card, chosen by
 * the share type that the base prepareParams resolves from the content type.
 */
package com.alvetro.niuwa.logic.share.platform;

import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

public class MomentsImageShare extends SharePlatform {

    public MomentsImageShare() {
        shareParams = new Platform.ShareParams();
        platform = ShareSDK.getPlatform(WechatMoments.NAME);
    }

    @Override
    public void share() {
        super.share();
        platform.share(shareParams);
    }

    @Override
    public SharePlatform setListener(PlatformActionListener listener) {
        platform.setPlatformActionListener(listener);
        return this;
    }

    @Override
    protected void prepareParams() {
        super.prepareParams();

        // image share: remote url or local file path
        if (2 == shareType){
            // An empty path, or one without "http", is sent as a local file; a value starting with
            // http is sent as an image URL.
            if (TextUtils.isEmpty(imagePath) || !imagePath.contains("http")) {
                shareParams.setImagePath(imagePath);
            } else {
                shareParams.setImageUrl(imagePath);
            }
            shareParams.setShareType(2);
        }else {
            // Every other resolved type, such as 6 or 11, is sent as type 4 with image, title,
            // text and url.
            setImage();
            shareParams.setTitle(title);
            shareParams.setText(text);
            shareParams.setUrl(url);
            shareParams.setShareType(4);
        }
    }
}
