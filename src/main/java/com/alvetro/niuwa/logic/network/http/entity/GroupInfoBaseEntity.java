package com.alvetro.niuwa.logic.network.http.entity;

/**
 * Request body naming a group and one member of it.
 */
public class GroupInfoBaseEntity {
    public String _id;
    public String uid;

    public GroupInfoBaseEntity(String _id, String uid) {
        this._id = _id;
        this.uid = uid;
    }
}
