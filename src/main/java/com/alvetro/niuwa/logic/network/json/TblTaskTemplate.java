package com.alvetro.niuwa.logic.network.json;

/**
 * The task a native game reports on: its id, how often it was completed and whether it completes by itself.
 */
public class TblTaskTemplate {
    public String taskId;
    public int taskCompleteCount;
    public boolean isPassiveComplete;
}
