/*
 * Shares to Sina Weibo through ShareSDK with the title, the image and the raw content summary as
 * text; no url is set on the params.
 */
package com.alvetro.niuwa.logic.share.platform;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

public class WeiboShare extends SharePlatform {

    public WeiboShare() {
        platform = ShareSDK.getPlatform(SinaWeibo.NAME);
        shareParams = new Platform.ShareParams();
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
        // Sends the content summary, not the built text, so the generated link text is not
        // included.
        shareParams.setText(summary);
        shareParams.setShareType(shareType);
    }

    @Override
    protected void applyThumbnail() {

    }
}
