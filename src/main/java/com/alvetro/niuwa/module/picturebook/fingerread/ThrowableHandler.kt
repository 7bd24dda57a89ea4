/*
 * Supplies an RxJava Action1 for errors; every Throwable it receives is passed to a handler with
 * no body.
 */
package com.alvetro.niuwa.module.picturebook.fingerread

import rx.functions.Action1

internal object ThrowableHandler : Action1<Throwable> {

    override fun call(throwable: Throwable) {
        handleError(throwable)
    }

    private fun handleError(throwable: Throwable) {
        // EMPTY
    }

}
