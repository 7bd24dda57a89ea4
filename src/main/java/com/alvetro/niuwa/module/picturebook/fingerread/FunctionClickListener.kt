/*
 * Adapts a Kotlin view lambda to Android's click listener, passing each clicked view straight to
 * the lambda.
 */
package com.alvetro.niuwa.module.picturebook.fingerread

import android.view.View

internal class FunctionClickListener(private val listener: (View) -> Unit) : View.OnClickListener {

    override fun onClick(view: View) {
        listener(view)
    }

}
