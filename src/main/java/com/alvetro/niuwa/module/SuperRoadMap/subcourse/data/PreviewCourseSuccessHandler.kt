/*
 * Receives the repository request's emitted value untyped, casts it to a nullable BaseTemplate of
 * PreviewCourse, and passes it to onSuccess.
 */
package com.alvetro.niuwa.module.SuperRoadMap.subcourse.data

import com.alvetro.niuwa.logic.network.json.BaseTemplate
import com.alvetro.niuwa.module.SuperRoadMap.subcourse.PreviewCourse
import rx.functions.Action1

object PreviewCourseSuccessHandler : Action1<Any?> {

    override fun call(result: Any?) {
        onSuccess(result as BaseTemplate<PreviewCourse>?)
    }

    private fun onSuccess(template: BaseTemplate<PreviewCourse>?) {
        // The result is not used here.
    }
}
