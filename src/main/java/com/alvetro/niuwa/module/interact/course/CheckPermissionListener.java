package com.alvetro.niuwa.module.interact.course;

/**
 * Answer of the record-permission check made before a lesson with speaking starts.
 */
public interface CheckPermissionListener {
    void hasRecordPermission();

    void hasNotOpenRecordPermission();
}
