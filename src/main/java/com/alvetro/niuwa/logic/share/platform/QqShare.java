/*
 * Shares to QQ through ShareSDK using the common prepared title, text, link and image.
 */
package com.alvetro.niuwa.logic.share.platform;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

public class QqShare extends SharePlatform {

    public QqShare() {
        platform = ShareSDK.getPlatform(QQ.NAME);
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
        shareParams.setText(text);
        // The same link is set both as the title link and as the page url.
        shareParams.setTitleUrl(url);
        shareParams.setUrl(url);
        shareParams.setShareType(shareType);
    }
}
