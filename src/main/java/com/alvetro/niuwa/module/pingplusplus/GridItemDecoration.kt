package com.alvetro.niuwa.module.pingplusplus

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/** Puts space pixels around every cell of a grid. */
class GridItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(space / 2, space / 2, space / 2, space / 2)
    }
}
