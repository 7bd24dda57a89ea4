/*
 * Stand-in for the Sobot customer-service SDK (com.sobot.chat, not served by any registry): the
 * chat service is not reachable from this host, so there are no unread messages and opening the
 * chat only says that the service is unavailable.
 */
package com.sobot.chat.api.model;

import java.io.Serializable;

/** Who opens the chat and with which settings. */
public class Information implements Serializable {
    private String uid;
    private String uname;
    private String face;
    private String appkey;
    private String skillSetId;
    private int initModeType;
    private boolean useVoice;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setSkillSetId(String skillSetId) {
        this.skillSetId = skillSetId;
    }

    public void setInitModeType(int initModeType) {
        this.initModeType = initModeType;
    }

    public void setUseVoice(boolean useVoice) {
        this.useVoice = useVoice;
    }
}
