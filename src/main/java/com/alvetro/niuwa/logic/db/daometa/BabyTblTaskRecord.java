/*
 * Holds one task row as a Long id and four string columns. Plain getters and setters sit beside
 * alias setters that write into the same four fields, so each column has two names but only one
 * stored value.
 */
package com.alvetro.niuwa.logic.db.daometa;

public class BabyTblTaskRecord {

    /**
     * Boxed Long, so the id may be null, for example after the no-argument constructor.
     */
    private Long id;
    private String taskName;
    private String taskType;
    private String taskStatus;
    private String taskDetail;

    public BabyTblTaskRecord() {
    }

    public BabyTblTaskRecord(Long id) {
        this.id = id;
    }

    /**
     * Arguments fill the fields in declaration order: id, name, type, status, detail.
     */
    public BabyTblTaskRecord(Long id, String taskName, String taskType, String taskStatus, String taskDetail) {
        this.id = id;
        this.taskName = taskName;
        this.taskType = taskType;
        this.taskStatus = taskStatus;
        this.taskDetail = taskDetail;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }

    public String getTaskDetail() {
        return taskDetail;
    }

    public void setTaskDetail(String taskDetail) {
        this.taskDetail = taskDetail;
    }

    /** The bid column, held in taskName. */
    public void setBid(String bid) {
        // Aliases share storage: setBid("a") followed by setTaskName("b") leaves getTaskName()
        // returning "b", because both write taskName; the other alias setters behave the same way.
        this.taskName = bid;
    }

    /** The lid column, held in taskType. */
    public void setLessonId(String lessonId) {
        this.taskType = lessonId;
    }

    /** The key column, held in taskStatus. */
    public void setTaskKey(String taskKey) {
        this.taskStatus = taskKey;
    }

    /** The value column, held in taskDetail. */
    public String getTaskValue() {
        return taskDetail;
    }

    public void setTaskValue(String taskValue) {
        this.taskDetail = taskValue;
    }

}
