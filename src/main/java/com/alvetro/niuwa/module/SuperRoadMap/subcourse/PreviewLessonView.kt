/*
 * Callbacks a preview-course presenter uses to push loading state, first and refreshed course
 * data, failures and lesson-report opening to its screen.
 */
package com.alvetro.niuwa.module.SuperRoadMap.subcourse

import com.alvetro.niuwa.common.base.BaseUI
import com.alvetro.niuwa.logic.network.json.Lessons

/**
 * The preview course screen as its presenter drives it.
 */
interface PreviewLessonView : BaseUI {
    fun onRefreshing(isRefreshing: Boolean)

    fun onRequestDataSuccess(data: PreviewCourse)

    fun onRefreshDataSuccess(data: PreviewCourse)

    fun onRequestDataFail(errorMsg: String)

    fun openLessonReport(lesson: Lessons, isOver: Boolean, isTest: Boolean, isPaid: Boolean)

    fun finishMyself()
}
