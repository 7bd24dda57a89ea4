/*
 * Shares to QZone through ShareSDK using the common prepared title, text, link and image; the same
 * link is set as both the title link and the page url.
 */
package com.alvetro.niuwa.logic.share.platform;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qzone.QZone;

public class QzoneShare extends SharePlatform {


    public QzoneShare() {
        shareParams = new Platform.ShareParams();
        platform = ShareSDK.getPlatform(QZone.NAME);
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
        shareParams.setTitleUrl(url);
        shareParams.setText(text);
        shareParams.setUrl(url);
        shareParams.setShareType(shareType);
    }
}
