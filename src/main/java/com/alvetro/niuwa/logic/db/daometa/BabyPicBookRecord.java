package com.alvetro.niuwa.logic.db.daometa;

import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * Picture-book entity with a lazily loaded to-many list of details, keyed by recordId.
 */
public class BabyPicBookRecord {

    private String recordId;
    private String bookId;
    private String unitId;
    private String lessonId;
    private Integer score;
    private String audio;
    private String remoteAudio;
    private Integer realScore;
    private String mode;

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

    public BabyPicBookRecord(String recordId) {
        this.recordId = recordId;
    }

    public BabyPicBookRecord(String recordId, String bookId, String unitId, String lessonId, Integer score, String audio, String remoteAudio, Integer realScore, String mode) {
        this.recordId = recordId;
        this.bookId = bookId;
        this.unitId = unitId;
        this.lessonId = lessonId;
        this.score = score;
        this.audio = audio;
        this.remoteAudio = remoteAudio;
        this.realScore = realScore;
        this.mode = mode;
    }

    /** Binds this entity to a session so that relations and DAO calls work. */
    public void attachSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity, so DAO calls and an unloaded details list then throw
        // DaoException.
        myDao = daoSession != null ? daoSession.getBabyPicBookRecordDao() : null;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getRemoteAudio() {
        return remoteAudio;
    }

    public void setRemoteAudio(String remoteAudio) {
        this.remoteAudio = remoteAudio;
    }

    public Integer getRealScore() {
        return realScore;
    };

    public void setRealScore(Integer realScore) {
        this.realScore = realScore;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<BabyPicBookRecordDetail> getDetails() {
        // The query runs outside the lock. If two threads race, the first stored list wins and
        // both callers get it.
        if (details == null) {
            // Skipped once the list is loaded or set, so a detached entity can still return it.
            __throwIfDetached();
            BabyPicBookRecordDetailDao targetDao = daoSession.getBabyPicBookRecordDetailDao();
            // Details whose record recordId equals this recordId. Later database changes stay hidden until
            // resetDetails.
            List<BabyPicBookRecordDetail> detailsNew = targetDao.queryByRecordId(recordId);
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
