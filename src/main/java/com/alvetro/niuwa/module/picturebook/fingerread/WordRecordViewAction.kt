/*
 * Provides one shared view callback whose invoke leaves the given view untouched.
 */
package com.alvetro.niuwa.module.picturebook.fingerread

import android.view.View

internal object WordRecordViewAction : (View) -> Unit {

    override fun invoke(view: View) {
        // EMPTY
    }

}
