package com.alvetro.niuwa.module.SuperRoadMap.subcourse.data

import com.alvetro.log.JlglLog
import rx.functions.Action1

object PreviewCourseErrorHandler : Action1<Throwable?> {

    override fun call(error: Throwable?) {
        // A null error is logged under the repository's tag too.
        onError(error)
    }

    private fun onError(error: Throwable?) {
        JlglLog.logErrorWithThrowable(PreviewCourseRepository.TAG, "fail to get preview courses", error)
    }
}
