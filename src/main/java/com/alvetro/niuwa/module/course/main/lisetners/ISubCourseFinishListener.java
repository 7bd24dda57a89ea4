package com.alvetro.niuwa.module.course.main.lisetners;

import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;

/** A sub-lesson of a course was finished. */
public interface ISubCourseFinishListener {
    void onSubCourseFinished(UnitDataTemplate course, String subCourseId, String type);
}
