/*
 * Success handler that accepts the Unit result and does nothing with it.
 */
package com.alvetro.niuwa.module.picturebook

import rx.functions.Action1

object UploadDoneAction : Action1<Unit> {
    override fun call(t: Unit) {

    }
}
