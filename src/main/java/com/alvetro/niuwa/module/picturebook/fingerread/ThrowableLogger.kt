/*
 * Acts as an RxJava Action1 for Throwables whose handler ignores each error it is given.
 */
package com.alvetro.niuwa.module.picturebook.fingerread

import rx.functions.Action1

internal object ThrowableLogger : Action1<Throwable> {

    override fun call(throwable: Throwable) {
        handleError(throwable)
    }

    private fun handleError(throwable: Throwable) {
        // EMPTY
    }

}
