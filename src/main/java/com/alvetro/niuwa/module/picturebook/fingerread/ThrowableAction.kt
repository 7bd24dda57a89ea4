/*
 * Gives RxJava an Action1 error callback that accepts any Throwable and does nothing with it.
 */
package com.alvetro.niuwa.module.picturebook.fingerread

import rx.functions.Action1

internal object ThrowableAction : Action1<Throwable> {

    override fun call(throwable: Throwable) {
        handleError(throwable)
    }

    private fun handleError(throwable: Throwable) {
        // EMPTY
    }

}
