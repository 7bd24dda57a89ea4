/*
 * Callback contract for taps on a sub-course header or list item.
 */
package com.alvetro.niuwa.module.SuperRoadMap.subcourse

import com.alvetro.niuwa.module.interact.course.viewwidget.loading.PrepareInteractResView

interface OnSubCourseClickListener {
    fun onHeaderClick()
    /**
     * parentPosition defaults to 0 and isDelay to false.
     */
    fun onItemClick(prepareInteractResView: PrepareInteractResView?, position: Int, parentPosition: Int = 0, isDelay: Boolean = false)
}
