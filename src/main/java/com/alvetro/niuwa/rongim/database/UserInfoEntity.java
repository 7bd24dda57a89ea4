package com.alvetro.niuwa.rongim.database;

/**
 * A chat user kept on the device: id, nickname and avatar URL (filled from the class group's members).
 */
public class UserInfoEntity {

    private String userId;
    private String name;
    private String portrait;

    public UserInfoEntity(String userId, String name, String portrait) {
        this.userId = userId;
        this.name = name;
        this.portrait = portrait;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }
}
