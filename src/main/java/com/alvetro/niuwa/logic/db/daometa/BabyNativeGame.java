package com.alvetro.niuwa.logic.db.daometa;

import org.greenrobot.greendao.DaoException;

/**
 * Entity with a to-one link to a BabyNativeGameRecord through detailKey. level is a nullable
 * Integer.
 */
public class BabyNativeGame {

    private String key;
    private String title;
    private Integer level;
    private String detailKey;

    /**
     * Transient key for which detail was last loaded; compared against detailKey on each getDetail
     * call.
     */
    private transient String cachedDetailKey;
    private BabyNativeGameRecord detail;

    /** Used for active entity operations. */
    private transient BabyNativeGameDetailDao nativeGameDetailDao;
    private transient DaoSession daoSession;


    public BabyNativeGame() {
    }

    public BabyNativeGame(String key) {
        this.key = key;
    }

    public BabyNativeGame(String key, String title, Integer level, String detailKey) {
        this.key = key;
        this.title = title;
        this.level = level;
        this.detailKey = detailKey;
    }

    /** Attaches the session and the DAO used for active entity operations. */
    public void attachDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session leaves the DAO null, so getDetail, delete, update and refresh then throw
        // DaoException.
        nativeGameDetailDao = daoSession != null ? daoSession.getBabyNativeGameDetailDao() : null;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public String getDetailKey() {
        return detailKey;
    }

    public void setDetailKey(String detailKey) {
        this.detailKey = detailKey;
    }

    /** The key column, held in key. */
    public void setId(String id) {
        this.key = id;
    }

    /** The detail key column, held in detailKey. */
    public void setSectionKey(String sectionKey) {
        this.detailKey = sectionKey;
    }

    /** The title column, held in title. */
    public String getCharX() {
        return title;
    }

    public void setCharX(String charX) {
        this.title = charX;
    }

    /** The level column, held in level. */
    public Integer getScore() {
        return level;
    }

    public void setScore(Integer score) {
        this.level = score;
    }

    /** To-one relationship, resolved on first access. */
    public BabyNativeGameRecord getDetail() {
        String __key = this.detailKey;
        // Resolves again when nothing is cached or detailKey differs from the cached key by
        // reference. A null detailKey is resolved on every call.
        if (cachedDetailKey == null || cachedDetailKey != __key) {
            if (nativeGameDetailDao == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The result is cast to BabyNativeGameRecord, the declared type of detail.
            BabyNativeGameRecord detailNew = (BabyNativeGameRecord) daoSession.getBabyNativeGameRecordDao().load(__key);
            // Only the assignment is synchronized, so detail and its key change together.
            synchronized (this) {
                detail = detailNew;
                cachedDetailKey = __key;
            }
        }
        return detail;
    }

    public void setDetail(BabyNativeGameRecord detail) {
        synchronized (this) {
            this.detail = detail;
            // The key comes from the record's getKey, and a null record clears it.
            detailKey = detail == null ? null : detail.getRecordId();
            // Marks the relation as resolved for this key, so getDetail returns the given object
            // without a lookup.
            cachedDetailKey = detailKey;
        }
    }

    /** Deletes this entity through its DAO; the entity must be attached to a DAO context. */
    public void delete() {
        if (nativeGameDetailDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        nativeGameDetailDao.delete(this);
    }

    /** Updates this entity through its DAO; the entity must be attached to a DAO context. */
    public void update() {
        if (nativeGameDetailDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        nativeGameDetailDao.update(this);
    }

    /** Refreshes this entity through its DAO; the entity must be attached to a DAO context. */
    public void refresh() {
        if (nativeGameDetailDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        nativeGameDetailDao.refresh(this);
    }

}
