/*
 * Holds a record of seven string fields and links it to a UserInfo through userKey. Once
 * attachDaoSession has supplied a session, getUserInfo loads the linked UserInfo through the
 * session's UserInfoDao and caches it along with the key it was loaded for. delete, update and
 * refresh pass this object to the session's BabyInfoDao. Until a session is attached, those calls
 * and a cache miss in getUserInfo throw DaoException, so attaching must come first.
 */
package com.alvetro.niuwa.logic.db.daometa;

import org.greenrobot.greendao.DaoException;

public class BabyUserLink {

    private String key;
    private String label;
    private String detail;
    private String extra;
    private String note;
    private String tag;
    private String userKey;

    /**
     * The userKey that userInfo was last loaded or set for; null means nothing is cached, so the
     * next getUserInfo goes to the DAO.
     */
    private transient String cachedUserKey;
    private UserInfo userInfo;

    /** Used for active entity operations. */
    private transient BabyInfoDao babyInfoDao;
    private transient DaoSession daoSession;


    public BabyUserLink() {
    }

    public BabyUserLink(String key) {
        this.key = key;
    }

    public BabyUserLink(String key, String label, String detail, String extra, String note, String tag, String userKey) {
        this.key = key;
        this.label = label;
        this.detail = detail;
        this.extra = extra;
        this.note = note;
        this.tag = tag;
        this.userKey = userKey;
    }

    /** Attaches the session and the DAO used for active entity operations. */
    public void attachDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session leaves babyInfoDao null, which the methods below treat as detached.
        babyInfoDao = daoSession != null ? daoSession.getBabyInfoDao() : null;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    /** To-one relationship, resolved on first access. */
    public UserInfo getUserInfo() {
        String __key = this.userKey;
        // Reloads when nothing is cached or when userKey is a different String object than the
        // cached one; the comparison is by reference, so an equal but new string also causes a
        // load.
        if (cachedUserKey == null || cachedUserKey != __key) {
            if (babyInfoDao == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserInfoDao targetDao = daoSession.getUserInfoDao();
            UserInfo userInfoNew = targetDao.load(__key);
            // The load runs outside the lock; only the two fields are written together, so
            // userInfo and cachedUserKey stay paired.
            synchronized (this) {
                userInfo = userInfoNew;
            	cachedUserKey = __key;
            }
        }
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        // Sets object, foreign key and cache marker in one block, so the next getUserInfo returns
        // this object without a load; passing null nulls all three, and the next getUserInfo goes
        // back to the DAO.
        synchronized (this) {
            this.userInfo = userInfo;
            userKey = userInfo == null ? null : userInfo.getUid();
            cachedUserKey = userKey;
        }
    }

    /** Deletes this entity through its DAO; the entity must be attached to a DAO context. */
    public void delete() {
        if (babyInfoDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        babyInfoDao.delete(this);
    }

    /** Updates this entity through its DAO; the entity must be attached to a DAO context. */
    public void update() {
        if (babyInfoDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        babyInfoDao.update(this);
    }

    /** Refreshes this entity through its DAO; the entity must be attached to a DAO context. */
    public void refresh() {
        if (babyInfoDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        babyInfoDao.refresh(this);
    }

}
