package com.alvetro.niuwa.logic.db.daometa;

import org.greenrobot.greendao.DaoException;

/**
 * Sub-record linked to one BabyNativeGameRecord through recordId.
 */
public class BabyNativeGameSubRecord {

    private String id;
    private String name;
    private String recordId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient BabyNativeGameSubRecordDao myDao;

    private BabyNativeGameRecord record;
    /**
     * Key the cached record was resolved for. getRecord compares it with recordId by reference.
     */
    private transient String cachedRecordId;

    public BabyNativeGameSubRecord() {
    }

    public BabyNativeGameSubRecord(String id) {
        this.id = id;
    }

    public BabyNativeGameSubRecord(String id, String name, String recordId) {
        this.id = id;
        this.name = name;
        this.recordId = recordId;
    }

    /** Binds this entity to a session so that relations and DAO calls work. */
    public void attachSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getBabyNativeGameSubRecordDao() : null;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    /** The record id column, held in recordId. */
    public void setSectionKey(String sectionKey) {
        this.recordId = sectionKey;
    }

    /** The value column, held in name. */
    public String getContent() {
        return name;
    }

    public void setContent(String content) {
        this.name = content;
    }

    /** To-one relationship, resolved on first access. */
    public BabyNativeGameRecord getRecord() {
        String __key = this.recordId;
        // Reloads when nothing is cached or recordId is a different String object, even one with
        // equal text. A null recordId never counts as cached, so each call loads again.
        if (cachedRecordId == null || cachedRecordId != __key) {
            __throwIfDetached();
            BabyNativeGameRecordDao targetDao = daoSession.getBabyNativeGameRecordDao();
            BabyNativeGameRecord recordNew = targetDao.load(__key);
            synchronized (this) {
                // A missing row is cached as null for this key.
                record = recordNew;
            	cachedRecordId = __key;
            }
        }
        return record;
    }

    public void setRecord(BabyNativeGameRecord record) {
        synchronized (this) {
            this.record = record;
            // Keeps key and object in step and marks them resolved, so getRecord returns this
            // object without a load. Null clears both, and the next getRecord loads again.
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
