/*
 * Gives RxJava an Action1 for Unit values that ignores each value it receives.
 */
package com.alvetro.niuwa.module.picturebook.fingerread

import rx.functions.Action1

internal object UnitAction : Action1<Unit> {

    override fun call(subject: Unit) {
        handleUnit(subject)
    }

    private fun handleUnit(subject: Unit) {
        // EMPTY
    }

}
