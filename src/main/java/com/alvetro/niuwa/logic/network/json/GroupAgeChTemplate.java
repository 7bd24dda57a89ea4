package com.alvetro.niuwa.logic.network.json;

import java.util.ArrayList;

/**
 * Response wrapper of the parent-group age channels.
 */
public class GroupAgeChTemplate {
    public int code;
    public ArrayList<GroupAgeTemplate> data;
}
