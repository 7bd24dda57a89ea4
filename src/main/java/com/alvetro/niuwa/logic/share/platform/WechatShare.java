/*
 * Shares to WeChat chats through ShareSDK with the common title, text, link and image. It adds the
 * mini-program fields from the content when the share type resolved to 11.
 */
package com.alvetro.niuwa.logic.share.platform;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

public class WechatShare extends SharePlatform {

    public WechatShare() {
        shareParams = new Platform.ShareParams();
        platform = ShareSDK.getPlatform(Wechat.NAME);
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
        setImage();
        shareParams.setTitle(title);
        shareParams.setText(text);
        shareParams.setUrl(url);
        shareParams.setShareType(shareType);

        // WeChat mini program share
        if (shareType == 11) {
            shareParams.setWxUserName(content.getWxUserName());
            shareParams.setWxPath(content.getWxPath());
            shareParams.setWxMiniProgramType(content.getWxMiniProgramType());
            shareParams.setWxWithShareTicket(content.isWxWithShareTicket());
        }
    }
}
