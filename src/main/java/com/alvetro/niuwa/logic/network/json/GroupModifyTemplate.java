/*
 * Request object for editing an existing group. newInstance stores the id passed as uid in _id and
 * copies title, desc, agech and ava unchanged, without checks.
 */
package com.alvetro.niuwa.logic.network.json;

/**
 * 群修改模版
 *
 */
@SuppressWarnings("unused")
public class GroupModifyTemplate {
    public String _id;
    public String title;
    public String desc;
    public String agech;
    public String ava;

    public static GroupModifyTemplate newInstance(String uid, String title, String desc, String agech, String ava) {
        GroupModifyTemplate groupModifyTemplate = new GroupModifyTemplate();
        groupModifyTemplate._id = uid;
        groupModifyTemplate.title = title;
        groupModifyTemplate.desc = desc;
        groupModifyTemplate.agech = agech;
        groupModifyTemplate.ava = ava;
        return groupModifyTemplate;
    }
}
