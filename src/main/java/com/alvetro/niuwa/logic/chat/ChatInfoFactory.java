/*
 * Builds Information objects for the customer-service chat SDK. Each one is filled from
 * UserManager with the current user's id, nickname and avatar, and gets a fixed app key with voice
 * input turned off. The three factories differ only in routing: no skill set, a fixed skill set
 * with INIT_MODE_TYPE, or a caller-given skill set and mode string.
 */
package com.alvetro.niuwa.logic.chat;

import com.alvetro.niuwa.logic.login.UserManager;
import com.sobot.chat.api.model.Information;

public class ChatInfoFactory {
    /**
     * 默认技能组使用的初始化模式
     */
    private static final int INIT_MODE_TYPE = 2;

    public static Information createBaseInfo() {
        Information info = new Information();
        info.setUid(UserManager.getInstance().getGuaId());
        info.setUname(UserManager.getInstance().getNickname());
        info.setFace(UserManager.getInstance().getAvatar());
        info.setAppkey("YOUR_SOBOT_APP_KEY");
        info.setUseVoice(false);
        return info;
    }


    public static Information createDefaultSkillInfo() {
        Information info = new Information();
        info.setUid(UserManager.getInstance().getGuaId());
        info.setUname(UserManager.getInstance().getNickname());
        info.setFace(UserManager.getInstance().getAvatar());
        info.setSkillSetId("YOUR_SOBOT_SKILL_SET_ID");
        info.setAppkey("YOUR_SOBOT_APP_KEY");
        info.setInitModeType(INIT_MODE_TYPE);
        info.setUseVoice(false);
        return info;
    }

    public static Information  createSkillInfo(String skillSetId,String initMode) {
        Information info = new Information();
        info.setUid(UserManager.getInstance().getGuaId());
        info.setUname(UserManager.getInstance().getNickname());
        info.setFace(UserManager.getInstance().getAvatar());
        info.setSkillSetId(skillSetId);
        info.setAppkey("YOUR_SOBOT_APP_KEY");
        // Falls back to -1 when initMode is null or not a whole number, such as "abc" or "2.0",
        // while "3" gives 3. The exception is printed, not rethrown, so the caller always gets an
        // Information object.
        int initModeType = -1;
        try{
            initModeType = Integer.parseInt(initMode);
        }catch (Exception e){
            e.printStackTrace();
        }
        info.setInitModeType(initModeType);
        info.setUseVoice(false);
        return info;
    }

}
