package com.alvetro.niuwa.logic.network.json;

/** A native game's task record: which task, how often it was completed, whether by itself. */
public class TblTaskTemplate {
    public String taskId;
    public int taskCompleteCount;
    public boolean isPassiveComplete;
}
