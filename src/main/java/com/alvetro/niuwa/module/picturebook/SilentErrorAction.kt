/*
 * Error handler that accepts any Throwable and drops it without any reaction.
 */
package com.alvetro.niuwa.module.picturebook

import rx.functions.Action1

object SilentErrorAction : Action1<Throwable> {
    override fun call(t: Throwable) {

    }
}
