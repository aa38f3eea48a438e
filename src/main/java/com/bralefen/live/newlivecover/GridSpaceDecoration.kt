package com.bralefen.live.newlivecover

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Even gaps in a grid of [spanCount] columns: [hSpace] between columns, [vSpace] between rows,
 * and [edgeSpace] above the first row.
 */
class GridSpaceDecoration(
    private val spanCount: Int,
    private val hSpace: Int,
    private val vSpace: Int,
    private val edgeSpace: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position < 0) return
        val column = position % spanCount
        outRect.left = column * hSpace / spanCount
        outRect.right = hSpace - (column + 1) * hSpace / spanCount
        outRect.top = if (position < spanCount) edgeSpace else vSpace
    }
}
