package com.alvetro.niuwa.logic.db.daometa;

import org.greenrobot.greendao.DaoException;

/**
 * Page detail of a picture book. Its to-one record is resolved through recordId.
 */
public class BabyPicBookRecordDetail {

    private String id;
    private String character;
    private Integer score;
    private String recordId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient BabyPicBookRecordDetailDao myDao;

    private BabyPicBookRecord record;
    /**
     * Key the cached record was resolved for, compared with recordId by reference.
     */
    private transient String cachedRecordId;

    public BabyPicBookRecordDetail() {
    }

    public BabyPicBookRecordDetail(String id) {
        this.id = id;
    }

    public BabyPicBookRecordDetail(String id, String character, Integer score, String recordId) {
        this.id = id;
        this.character = character;
        this.score = score;
        this.recordId = recordId;
    }

    /** Binds this entity to a session so that relations and DAO calls work. */
    public void attachSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity, so DAO calls and an unresolved record then throw
        // DaoException.
        myDao = daoSession != null ? daoSession.getBabyPicBookRecordDetailDao() : null;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCharacter() {
        return character;
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    /** To-one relationship, resolved on first access. */
    public BabyPicBookRecord getRecord() {
        // The lookup key is recordId, so the record found is the one whose id equals recordId.
        String __key = this.recordId;
        // Reloads when nothing is cached or recordId is another String object, even with equal
        // text. A null recordId reloads on every call.
        if (cachedRecordId == null || cachedRecordId != __key) {
            __throwIfDetached();
            BabyPicBookRecordDao targetDao = daoSession.getBabyPicBookRecordDao();
            BabyPicBookRecord recordNew = targetDao.load(__key);
            synchronized (this) {
                record = recordNew;
            	cachedRecordId = __key;
            }
        }
        return record;
    }

    public void setRecord(BabyPicBookRecord record) {
        synchronized (this) {
            this.record = record;
            // Writes the record's id into recordId, replacing whatever was stored there. It also
            // marks the key resolved, so getRecord skips the load.
            recordId = record == null ? null : record.getRecordId();
            cachedRecordId = recordId;
        }
    }

    /**
     * Entity must attached to an entity context.
     */
    public void update() {
        __throwIfDetached();
        myDao.update(this);
    }

    /**
     * Entity must attached to an entity context.
     */
    public void delete() {
        __throwIfDetached();
        myDao.delete(this);
    }

    /**
     * Entity must attached to an entity context.
     */
    public void refresh() {
        __throwIfDetached();
        myDao.refresh(this);
    }

    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
