package com.bralefen.staggeredfeed.sub.feed2

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/** How the staggered feed lists lay out their cells. */
class ViewManagerImpl {

    /**
     * The spacing of a staggered grid: [getHorizontalPadding] at the list's sides and between the
     * columns, [getVerticalSpacing] under every cell. A full-span cell keeps only the side padding.
     */
    class GridItemDecoration(context: Context) : RecyclerView.ItemDecoration() {
        private val density = context.resources.displayMetrics.density
        private val horizontalPadding = (8 * density).toInt()
        private val verticalSpacing = (6 * density).toInt()

        fun getHorizontalPadding(): Int = horizontalPadding

        fun getVerticalSpacing(): Int = verticalSpacing

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val params = view.layoutParams as? StaggeredGridLayoutManager.LayoutParams
            val spanCount = (parent.layoutManager as? StaggeredGridLayoutManager)?.spanCount ?: 1
            outRect.bottom = verticalSpacing
            if (params == null || params.isFullSpan || spanCount <= 1) {
                outRect.left = horizontalPadding
                outRect.right = horizontalPadding
                return
            }
            // Each column takes its share of the side and middle paddings, so all are the same width.
            val span = params.spanIndex
            outRect.left = horizontalPadding - span * horizontalPadding / spanCount
            outRect.right = (span + 1) * horizontalPadding / spanCount
        }
    }
}
