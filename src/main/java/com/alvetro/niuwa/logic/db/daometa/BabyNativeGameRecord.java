package com.alvetro.niuwa.logic.db.daometa;

import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * Game record entity. Relations and the update, delete and refresh calls need a session from
 * attachSession; the plain getters and setters work without one.
 */
public class BabyNativeGameRecord {

    private String recordId;
    private String babyId;
    private String gameId;
    private String gameName;
    private Integer score;
    private String startTime;
    private String endTime;
    private Integer duration;
    private String status;
    private String extra;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient BabyNativeGameRecordDao myDao;

    /**
     * Cached to-many lists. Null means not loaded yet, so the next getter call queries the
     * database.
     */
    private List<BabyNativeGame> details;
    private List<BabyNativeGameSubRecord> subRecords;

    public BabyNativeGameRecord() {
    }

    public BabyNativeGameRecord(String recordId) {
        this.recordId = recordId;
    }

    public BabyNativeGameRecord(String recordId, String babyId, String gameId, String gameName, Integer score, String startTime, String endTime, Integer duration, String status, String extra) {
        this.recordId = recordId;
        this.babyId = babyId;
        this.gameId = gameId;
        this.gameName = gameName;
        this.score = score;
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = duration;
        this.status = status;
        this.extra = extra;
    }

    /** Binds this entity to a session so that relations and DAO calls work. */
    public void attachSession(DaoSession daoSession) {
        // Passing null detaches the entity: myDao becomes null, so update, delete, refresh and any
        // unloaded relation then throw DaoException.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getBabyNativeGameRecordDao() : null;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getBabyId() {
        return babyId;
    }

    public void setBabyId(String babyId) {
        this.babyId = babyId;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /** The record id column, held in recordId. */
    public void setId(String id) {
        this.recordId = id;
    }

    /** The section id column, held in babyId. */
    public String getSectionId() {
        return babyId;
    }

    public void setSectionId(String sectionId) {
        this.babyId = sectionId;
    }

    /** The sub lesson id column, held in gameId. */
    public void setSubId(String subId) {
        this.gameId = subId;
    }

    /** The lesson id column, held in gameName. */
    public void setLessonId(String lessonId) {
        this.gameName = lessonId;
    }

    /** The audio column, held in startTime. */
    public String getUrl() {
        return startTime;
    }

    public void setUrl(String url) {
        this.startTime = url;
    }

    /** The real score column, held in duration. */
    public Integer getRealScore() {
        return duration;
    }

    public void setRealScore(Integer realScore) {
        this.duration = realScore;
    }

    /** The content column, held in status. */
    public String getContent() {
        return status;
    }

    public void setContent(String content) {
        this.status = content;
    }

    /** The skill column, held in extra. */
    public String getSkill() {
        return extra;
    }

    public void setSkill(String skill) {
        this.extra = skill;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<BabyNativeGame> getDetails() {
        // The query runs outside the lock, so two threads may both query. The re-check keeps only
        // the first list, and every caller then gets that same instance.
        if (details == null) {
            // Only reached while the list is unloaded, so a detached entity can still return a
            // list it loaded earlier.
            __throwIfDetached();
            BabyNativeGameDetailDao targetDao = daoSession.getBabyNativeGameDetailDao();
            // Details are found by this record's recordId. Rows added later stay hidden until
            // resetDetails.
            List<BabyNativeGame> detailsNew = targetDao.queryByRecordId(recordId);
            synchronized (this) {
                if(details == null) {
                    details = detailsNew;
                }
            }
        }
        return details;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetDetails() {
        details = null;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<BabyNativeGameSubRecord> getSubRecords() {
        // Same lazy, first-result-wins loading as getDetails, keyed by recordId.
        if (subRecords == null) {
            __throwIfDetached();
            BabyNativeGameSubRecordDao targetDao = daoSession.getBabyNativeGameSubRecordDao();
            List<BabyNativeGameSubRecord> subRecordsNew = targetDao.queryByRecordId(recordId);
            synchronized (this) {
                if(subRecords == null) {
                    subRecords = subRecordsNew;
                }
            }
        }
        return subRecords;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetSubRecords() {
        subRecords = null;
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
