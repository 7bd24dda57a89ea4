/*
 * Request body naming a report by bid, lid and subtaskid, all plain strings.
 */
package com.alvetro.niuwa.logic.network.json;

public class PostNewReport {

    public String bid;
    public String lid;
    //    subTaskId: 楼层
    public String subtaskid;
}
