/*
 * Wraps a view lambda as an Android click listener that forwards each clicked view to it.
 */
package com.alvetro.niuwa.module.picturebook.fingerread

import android.view.View

internal class ViewClickAdapter(private val listener: (View) -> Unit) : View.OnClickListener {

    override fun onClick(view: View) {
        listener(view)
    }

}
