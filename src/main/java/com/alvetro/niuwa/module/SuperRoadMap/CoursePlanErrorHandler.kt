/*
 * Logs errors from the login-event subscription as warnings under the activity's tag, including
 * the throwable.
 */
package com.alvetro.niuwa.module.SuperRoadMap

import com.alvetro.log.JlglLog
import rx.functions.Action1

object CoursePlanErrorHandler : Action1<Throwable> {
    override fun call(t: Throwable?) {
        logError(t)
    }

    private fun logError(e: Throwable?) {
        JlglLog.logWarnWithThrowable(CoursePlanActivity.Tag, "error", e)
    }
}
