package com.alvetro.niuwa.logic.db.daometa;

import org.greenrobot.greendao.DaoException;

/**
 * Page detail of a picture book. Its to-one record is resolved through imageUrl.
 */
public class BabyPicBookRecordDetail {

    private String id;
    private String content;
    private Integer pageNumber;
    private String imageUrl;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient BabyPicBookRecordDetailDao myDao;

    private BabyPicBookRecord record;
    /**
     * Key the cached record was resolved for, compared with imageUrl by reference.
     */
    private transient String cachedRecordId;

    public BabyPicBookRecordDetail() {
    }

    public BabyPicBookRecordDetail(String id) {
        this.id = id;
    }

    public BabyPicBookRecordDetail(String id, String content, Integer pageNumber, String imageUrl) {
        this.id = id;
        this.content = content;
        this.pageNumber = pageNumber;
        this.imageUrl = imageUrl;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /** To-one relationship, resolved on first access. */
    public BabyPicBookRecord getRecord() {
        // The lookup key is imageUrl, so the record found is the one whose id equals imageUrl.
        String __key = this.imageUrl;
        // Reloads when nothing is cached or imageUrl is another String object, even with equal
        // text. A null imageUrl reloads on every call.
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
            // Writes the record's id into imageUrl, replacing whatever was stored there. It also
            // marks the key resolved, so getRecord skips the load.
            imageUrl = record == null ? null : record.getId();
            cachedRecordId = imageUrl;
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
