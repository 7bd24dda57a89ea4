/*
 * Starts a share to one of three WeChat targets, chosen by the strings "wechat", "timeline" and
 * "miniprogram". Each target first logs a "Share Click" analytics event and then checks that
 * WeChat is installed. It either forwards to ShareFacade or shows an error message. The share id,
 * source and mini-program fields are read when shareToPlatform runs, so setShareIdAndSource and
 * setMiniProgramInfo must be called before it.
 */
package com.alvetro.niuwa.logic.share;

import android.content.Context;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.AppInstallChecker;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.services.SystemMsgService;

import java.util.HashMap;
import java.util.Map;

public class ShareLauncher {

    private Context appContext;

    private String miniProgramUserName;
    private String miniProgramPath;
    private boolean miniProgramTypeFlag;
    private int miniProgramEnvType;

    private String shareId;
    private String shareSource;

    /**
     * Only "true", in any letter case, sets the ticket flag; null or any other text gives false.
     */
    public void setMiniProgramInfo(String miniProgramUserName, String miniProgramPath, String miniProgramTypeFlag, String miniProgramEnvType) {
        this.miniProgramUserName = miniProgramUserName;
        this.miniProgramPath = miniProgramPath;
        this.miniProgramTypeFlag = "true".equalsIgnoreCase(miniProgramTypeFlag) ? true : false;
        // Environment name to mini program type: Release 0, Dev 1, Preview 2, anything else 0
        if ("Release".equals(miniProgramEnvType)) {
            this.miniProgramEnvType = 0;
        } else if ("Preview".equals(miniProgramEnvType)) {
            this.miniProgramEnvType = 2;
        } else if ("Dev".equals(miniProgramEnvType)) {
            this.miniProgramEnvType = 1;
        } else {
            this.miniProgramEnvType = 0;
        }
    }

    public void setShareIdAndSource(String shareId, String shareSource) {
        this.shareId = shareId;
        this.shareSource = shareSource;
    }

    public ShareLauncher(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * imgUrl is passed as the cover image, and the link slot is null, so ShareManager falls back
     * to qrCodeContent as the link. Any other shareTo value does nothing, not even tracking. The
     * click is logged before the install check, so it is counted even when the share cannot start.
     */
    public void shareToPlatform(String title, String desc, String imgUrl, String qrCodeContent, String shareTo) {
        if ("wechat".equals(shareTo)) {
            trackShareClick("Friend");

            boolean weChatInstalled = AppInstallChecker.getInstance().isWeChatInstalled();
            if (weChatInstalled) {
                // Content type 4 for the friend and Moments shares; the mini-program share uses
                // 15.
                ShareFacade.share(R.id.share_to_wechat, title, desc, null, shareId, 4, null, null, appContext, imgUrl, qrCodeContent, shareSource);
            } else {
                // Shows a message that the share failed and the WeChat client must be installed
                // first.
                SystemMsgService.showMessage("分享失败，请先安装微信客户端");
            }
        } else if ("timeline".equals(shareTo)) {
            trackShareClick("Circle");

            boolean weChatInstalled = AppInstallChecker.getInstance().isWeChatInstalled();
            if (weChatInstalled) {
                ShareFacade.share(R.id.share_to_pengyouquan, title, desc, null, shareId, 4, null, null, appContext, imgUrl, qrCodeContent, shareSource);
            } else {
                SystemMsgService.showMessage("分享失败，请先安装微信客户端");
            }

        } else if ("miniprogram".equals(shareTo)) {
            // Logged with the same "Friend" type as a plain WeChat share.
            trackShareClick("Friend");

            boolean weChatInstalled = AppInstallChecker.getInstance().isWeChatInstalled();
            if (weChatInstalled) {
                ShareFacade.shareToWeChatMiniProgram(R.id.share_to_wechat, title, desc, null, shareId, 15, null, null,
                        imgUrl, qrCodeContent, shareSource,
                        miniProgramUserName, miniProgramPath, miniProgramTypeFlag, miniProgramEnvType
                );
            } else {
                SystemMsgService.showMessage("分享失败，请先安装微信客户端");
            }

        }
    }

    /**
     * shareSource and shareId go into the event as they are, including null if the setter was not
     * called.
     */
    private void trackShareClick(String type) {
        Map<String, Object> eventPropertiesMap = new HashMap<>();
        eventPropertiesMap.put("Source", shareSource);
        eventPropertiesMap.put("Type", type);
        eventPropertiesMap.put("ID", shareId);
        AmplitudeTracker.getInstance().logEventWithProperties("Share Click", eventPropertiesMap);
    }
}
