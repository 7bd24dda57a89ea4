package com.alvetro.niuwa.logic.rxbus.event;

import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;

/**
 * Posted on the EventBus by the lesson players: what is 4114 when a sub-course finished (with the
 * unit data returned by the progress report and the sub-course id), 4116 when it was left, 4128
 * when the course report finished.
 */
public class CourseEvent {

    public int what;
    private UnitDataTemplate unitData;
    private String subId;

    public CourseEvent(int what) {
        this.what = what;
    }

    public CourseEvent(int what, UnitDataTemplate unitData, String subId) {
        this.what = what;
        this.unitData = unitData;
        this.subId = subId;
    }

    public UnitDataTemplate getUnitData() {
        return unitData;
    }

    public String getSubId() {
        return subId;
    }
}
