/*
 * Plain request object for creating a group. newInstance copies its five arguments onto a fresh
 * instance without any checks, so null strings and any value of max pass through unchanged.
 */
package com.alvetro.niuwa.logic.network.json;

/**
 * 群创建模版
 *
 */
@SuppressWarnings("unused")
public class GroupCreateTemplate {
    public String title;
    public String desc;
    public String agech;
    public int max;
    public String ava;

    public static GroupCreateTemplate newInstance(String title, String desc, String agech, int max, String ava) {
        GroupCreateTemplate groupJoinTemplate = new GroupCreateTemplate();
        groupJoinTemplate.title = title;
        groupJoinTemplate.desc = desc;
        groupJoinTemplate.agech = agech;
        groupJoinTemplate.max = max;
        groupJoinTemplate.ava = ava;
        return groupJoinTemplate;
    }
}
