/*
 * Error handler for uploads whose empty body discards the received Throwable.
 */
package com.alvetro.niuwa.module.picturebook

import rx.functions.Action1

object UploadErrorAction : Action1<Throwable> {
    override fun call(t: Throwable) {

    }

}
