/*
 * Logs failed detail requests under the view model's tag, passing the throwable, null included, to
 * JlglLog.
 */
package com.alvetro.niuwa.module.SuperRoadMap.subcourse.viewmodels

import com.alvetro.log.JlglLog
import rx.functions.Action1

object PreviewCourseDetailErrorHandler : Action1<Throwable?> {

    override fun call(error: Throwable?) {
        onError(error)
    }

    private fun onError(error: Throwable?) {
        JlglLog.logErrorWithThrowable(PreviewCourseDetailViewModel.TAG, "fail to get preview courses", error)
    }
}
