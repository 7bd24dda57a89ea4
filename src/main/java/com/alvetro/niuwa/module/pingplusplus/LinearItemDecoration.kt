/*
 * Gives each list row after the first a top offset of space pixels.
 */
package com.alvetro.niuwa.module.pingplusplus

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/** Puts space pixels between the rows of a list. */
class LinearItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Position 0 gets no offset, so nothing is added above the list.
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.top = space
        }
    }
}
