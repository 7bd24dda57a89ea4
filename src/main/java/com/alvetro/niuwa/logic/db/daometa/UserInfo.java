/*
 * Holds one row of the signed-in user's profile as plain fields with getters and setters. A second
 * set of accessors at the end answers under other names and turns nulls into defaults. The wrapper
 * types (Boolean, Long, Integer) let each field be null when its column is empty. The plain
 * getters return that null as is, while the boolean and count accessors at the end map null to
 * false or zero. The DAO session given to attachDaoSession is kept in a transient field.
 */
package com.alvetro.niuwa.logic.db.daometa;

/**
 * Entity of the USER_INFO table (UserInfoDao): the signed-in user, keyed by uid. Groups and babies
 * link to it by uid.
 */
public class UserInfo {

    /**
     * uid is the row key; getId and getUserId return the same value.
     */
    private String uid;
    private String nick;
    private String accessToken;
    /**
     * accessToken and jToken are kept separately. getTok returns jToken, never accessToken.
     */
    private String jToken;
    private String ava;
    private String typ;
    private String tts;
    private String u;
    /**
     * The Boolean, Long and Integer fields may be null. Reading them as primitives should go
     * through the null-safe accessors at the end, because unboxing null throws
     * NullPointerException.
     */
    private Boolean isNew;
    private String segp;
    private String segType;
    private String city;
    private String desc;
    private String bg;
    private String tagStrs;
    private Boolean keyGrptask;
    private String guaid;
    private String mobile;
    private Long forumThread;
    private Long forumReply;
    private Long forumSel;
    private Long forumFav;
    private Boolean forumDone;
    private String cts;
    private String lastLoginTime;
    private Integer isOnLine;
    private String memberShipStatus;
    private String memberShipDuets;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Leaves every field null, uid included, for the fields to be filled later through the
     * setters.
     */
    public UserInfo() {
    }

    /**
     * Sets only the key. Every other field starts null, so the null-safe accessors report false
     * and zero.
     */
    public UserInfo(String uid) {
        this.uid = uid;
    }

    /**
     * Takes every column in field declaration order. Many neighbouring parameters share the type
     * String, so swapping two arguments still compiles and silently stores values under the wrong
     * fields.
     */
    public UserInfo(String uid, String nick, String accessToken, String jToken, String ava, String typ, String tts, String u, Boolean isNew, String segp, String segType, String city, String desc, String bg, String tagStrs, Boolean keyGrptask, String guaid, String mobile, Long forumThread, Long forumReply, Long forumSel, Long forumFav, Boolean forumDone, String cts, String lastLoginTime, Integer isOnLine, String memberShipStatus, String memberShipDuets) {
        this.uid = uid;
        this.nick = nick;
        this.accessToken = accessToken;
        this.jToken = jToken;
        this.ava = ava;
        this.typ = typ;
        this.tts = tts;
        this.u = u;
        this.isNew = isNew;
        this.segp = segp;
        this.segType = segType;
        this.city = city;
        this.desc = desc;
        this.bg = bg;
        this.tagStrs = tagStrs;
        this.keyGrptask = keyGrptask;
        this.guaid = guaid;
        this.mobile = mobile;
        this.forumThread = forumThread;
        this.forumReply = forumReply;
        this.forumSel = forumSel;
        this.forumFav = forumFav;
        this.forumDone = forumDone;
        this.cts = cts;
        this.lastLoginTime = lastLoginTime;
        this.isOnLine = isOnLine;
        this.memberShipStatus = memberShipStatus;
        this.memberShipDuets = memberShipDuets;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void attachDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;

    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getJToken() {
        return jToken;
    }

    public void setJToken(String jToken) {
        this.jToken = jToken;
    }

    public String getAva() {
        return ava;
    }

    public void setAva(String ava) {
        this.ava = ava;
    }

    public String getTyp() {
        return typ;
    }

    public void setTyp(String typ) {
        this.typ = typ;
    }

    public String getTts() {
        return tts;
    }

    public void setTts(String tts) {
        this.tts = tts;
    }

    public String getU() {
        return u;
    }

    public void setU(String u) {
        this.u = u;
    }

    public Boolean getIsNew() {
        return isNew;
    }

    public void setIsNew(Boolean isNew) {
        this.isNew = isNew;
    }

    public String getSegp() {
        return segp;
    }

    public void setSegp(String segp) {
        this.segp = segp;
    }

    public String getSegType() {
        return segType;
    }

    public void setSegType(String segType) {
        this.segType = segType;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getBg() {
        return bg;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    public String getTagStrs() {
        return tagStrs;
    }

    public void setTagStrs(String tagStrs) {
        this.tagStrs = tagStrs;
    }

    public Boolean getKeyGrptask() {
        return keyGrptask;
    }

    public void setKeyGrptask(Boolean keyGrptask) {
        this.keyGrptask = keyGrptask;
    }

    public String getGuaid() {
        return guaid;
    }

    public void setGuaid(String guaid) {
        this.guaid = guaid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public Long getForumThread() {
        return forumThread;
    }

    public void setForumThread(Long forumThread) {
        this.forumThread = forumThread;
    }

    public Long getForumReply() {
        return forumReply;
    }

    public void setForumReply(Long forumReply) {
        this.forumReply = forumReply;
    }

    public Long getForumSel() {
        return forumSel;
    }

    public void setForumSel(Long forumSel) {
        this.forumSel = forumSel;
    }

    public Long getForumFav() {
        return forumFav;
    }

    public void setForumFav(Long forumFav) {
        this.forumFav = forumFav;
    }

    public Boolean getForumDone() {
        return forumDone;
    }

    public void setForumDone(Boolean forumDone) {
        this.forumDone = forumDone;
    }

    public String getCts() {
        return cts;
    }

    public void setCts(String cts) {
        this.cts = cts;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public Integer getIsOnLine() {
        return isOnLine;
    }

    public void setIsOnLine(Integer isOnLine) {
        this.isOnLine = isOnLine;
    }

    public String getMemberShipStatus() {
        return memberShipStatus;
    }

    public void setMemberShipStatus(String memberShipStatus) {
        this.memberShipStatus = memberShipStatus;
    }

    public String getMemberShipDuets() {
        return memberShipDuets;
    }

    public void setMemberShipDuets(String memberShipDuets) {
        this.memberShipDuets = memberShipDuets;
    }

    // The names UserInfoTemplate.loadFromDb and GroupInfo read the row by.
    public String getId() {
        // Returns the same value as getUid and getUserId, so the three are interchangeable.
        return uid;
    }

    public String getUserId() {
        return uid;
    }

    /**
     * Returns jToken: code that reads the token through this name gets jToken and never
     * accessToken.
     */
    public String getTok() {
        return jToken;
    }

    public boolean isNew() {
        // null is treated as false, so a row with no value here reads as not new.
        return isNew != null && isNew;
    }

    public String getUserInfoSegP() {
        return segp;
    }

    public String getUserInfoSegType() {
        return segType;
    }

    /**
     * Returns tagStrs unchanged under this name, null included.
     */
    public String getTag() {
        return tagStrs;
    }

    public long getThread() {
        // A null count reads as 0. For example, a user whose forumThread was never set reports 0
        // here. The same rule holds for getReply, getSel and getFav below.
        return forumThread == null ? 0L : forumThread;
    }

    public long getReply() {
        return forumReply == null ? 0L : forumReply;
    }

    public long getSel() {
        return forumSel == null ? 0L : forumSel;
    }

    public long getFav() {
        return forumFav == null ? 0L : forumFav;
    }

    public boolean isDone() {
        // null is treated as false, as in isNew.
        return forumDone != null && forumDone;
    }

    public boolean isGrptask() {
        // null is treated as false, so an unset keyGrptask reads as false.
        return keyGrptask != null && keyGrptask;
    }

    public int getOnLine() {
        // null becomes 0, so callers cannot tell an unset isOnLine from a stored 0.
        return isOnLine == null ? 0 : isOnLine;
    }

    public String getStatus() {
        // Unlike the boolean and count accessors above, this and getDuets keep null, so callers
        // must still check for it.
        return memberShipStatus;
    }

    public String getDuets() {
        return memberShipDuets;
    }
}
