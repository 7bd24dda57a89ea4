/*
 * Click listener that forwards each click, with the clicked view, to the wrapped lambda.
 */
package com.alvetro.niuwa.module.picturebook

import android.view.View

internal class ViewClickListenerA(private val callback: (View) -> Unit): View.OnClickListener {
    override fun onClick(v: View) {
        callback(v)
    }

}
