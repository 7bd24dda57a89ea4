/*
 * Shares a generated preview link to WeChat Moments through ShareSDK and logs success to
 * Amplitude. Its prepareContent replaces the base one, so the content's own url and imageUrl are
 * ignored. The link always comes from ShareUrlBuilder.buildPreviewUrl, the text from
 * ShareTextFactory, and the image from defaultImageUrl. trackShare replaces the base ShareReporter
 * call with an analytics event.
 */
package com.alvetro.niuwa.logic.share.platform;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.share.ShareTextFactory;
import com.alvetro.niuwa.logic.share.ShareUrlBuilder;

import java.util.HashMap;

public class MomentsShare extends SharePlatform {


    public MomentsShare() {
        shareParams = new Platform.ShareParams();
        platform = ShareSDK.getPlatform(WechatMoments.NAME);
    }

    @Override
    public SharePlatform setListener(PlatformActionListener listener) {
        platform.setPlatformActionListener(listener);
        return this;
    }

    @Override
    public void share() {
        super.share();
        platform.share(shareParams);
    }

    @Override
    protected void prepareParams() {
        super.prepareParams();
        setImage();
        // The generated share text goes into the title slot, and the title field into the text
        // slot.
        shareParams.setTitle(text);
        shareParams.setText(title);
        shareParams.setUrl(url);
        shareParams.setShareType(shareType);
    }

    @Override
    protected void prepareContent() {
        url = ShareUrlBuilder.buildPreviewUrl(content.getContentType(), content.getItemId(), content.getContentId());
        // Passes the Moments button id where the base class passes content.getVariant().
        text = ShareTextFactory.buildShareText(content.getTitle(), content.getSummary(), url, content.getContentType(), R.id.share_to_pengyouquan);
        imageUrl = content.getDefaultImageUrl();
    }


    @Override
    public void trackShare() {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("Type", "Circle");
        properties.put("ID", content.getItemId());

        // sourceType 1 to 4 map to Source labels; any other value, including the default 0, sends
        // the event with only Type and ID.
        switch (content.getSourceType()) {
            case 2:
                properties.put("Source", "Post Fav Watch");
                break;
            case 3:
                properties.put("Source", "Lock Listen DL");
                break;

            case 4:
                properties.put("Source", "Post Fav Post");
                break;
            case 1:
                properties.put("Source", "Post Fav Listen");
                break;

            default:
                break;
        }

        AmplitudeTracker.getInstance().logEventWithProperties("Share Success", properties);
    }
}
