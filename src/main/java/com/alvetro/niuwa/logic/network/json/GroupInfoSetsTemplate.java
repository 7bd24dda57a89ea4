package com.alvetro.niuwa.logic.network.json;

import java.util.ArrayList;

/**
 * Response wrapper of a group search.
 */
public class GroupInfoSetsTemplate {
    public int code;
    public ArrayList<GroupInfoTemplate.GroupData> data;
}
