package com.alvetro.niuwa.logic.db.daometa;

import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * Picture-book entity with a lazily loaded to-many list of details, keyed by id.
 */
public class BabyPicBookRecord {

    private String id;
    private String bookName;
    private String cover;
    private String author;
    private Integer pageCount;
    private String language;
    private String level;
    private Integer sortOrder;
    private String category;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient BabyPicBookRecordDao myDao;

    /**
     * Null means not loaded. setDetails fills it directly; otherwise getDetails loads it.
     */
    private List<BabyPicBookRecordDetail> details;

    public BabyPicBookRecord() {
    }

    public BabyPicBookRecord(String id) {
        this.id = id;
    }

    public BabyPicBookRecord(String id, String bookName, String cover, String author, Integer pageCount, String language, String level, Integer sortOrder, String category) {
        this.id = id;
        this.bookName = bookName;
        this.cover = cover;
        this.author = author;
        this.pageCount = pageCount;
        this.language = language;
        this.level = level;
        this.sortOrder = sortOrder;
        this.category = category;
    }

    /** Binds this entity to a session so that relations and DAO calls work. */
    public void attachSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity, so DAO calls and an unloaded details list then throw
        // DaoException.
        myDao = daoSession != null ? daoSession.getBabyPicBookRecordDao() : null;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public Integer getPageCount() {
        return pageCount;
    }

    public void setPageCount(Integer pageCount) {
        this.pageCount = pageCount;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public Integer getSortOrder() {
        return sortOrder;
    };

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<BabyPicBookRecordDetail> getDetails() {
        // The query runs outside the lock. If two threads race, the first stored list wins and
        // both callers get it.
        if (details == null) {
            // Skipped once the list is loaded or set, so a detached entity can still return it.
            __throwIfDetached();
            BabyPicBookRecordDetailDao targetDao = daoSession.getBabyPicBookRecordDetailDao();
            // Details whose record id equals this id. Later database changes stay hidden until
            // resetDetails.
            List<BabyPicBookRecordDetail> detailsNew = targetDao.queryByRecordId(id);
            synchronized (this) {
                if(details == null) {
                    details = detailsNew;
                }
            }
        }
        return details;
    }

    public void setDetails(List<BabyPicBookRecordDetail> details) {
        // A list set here is returned by getDetails with no query. Setting null makes the next
        // call query.
        this.details = details;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetDetails() {
        details = null;
    }

    /**
     * Entity must attached to an entity context.
     */
    public void update() {
        // Throws DaoException before any DAO call when no session is attached.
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
