/*
 * Sets spacing around the children of a list laid out by a GridLayoutManager; any other layout
 * manager gets no offsets. A single-span cell in span 0 gets a right gap, and one in span 1 gets a
 * left gap. Each gap is half of 5dp, so two neighbours end up about 5dp apart, and each of these
 * cells also gets 5dp below. Full-span cells get only a top offset. Adapter positions 0 and 1 get
 * 10dp on top; all other positions get none.
 */
package com.bralefen.live.guesslike

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.resources.utils.Resource
import com.bralefen.utils.LivingLog

class ChannelGridItemDecoration : RecyclerView.ItemDecoration() {

    private val ignoredPosition = -1

    /**
     * Integer division truncates, so an odd pixel count loses one pixel on each side.
     */
    private val startSpacing: Int = Resource.dpToPx(5) / 2

    /**
     * This is reassigned on every getItemOffsets call and only holds the top value for the child
     * being measured.
     */
    private var topSpacing: Int = Resource.dpToPx(0)

    private val endSpacing: Int = Resource.dpToPx(5) / 2

    private val bottomSpacing: Int = Resource.dpToPx(5)

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        if (parent.layoutManager !is GridLayoutManager) return
        val layoutManager = parent.layoutManager as GridLayoutManager
        val spanCount = layoutManager.spanCount
        val position = parent.getChildLayoutPosition(view)
        // A child with no layout position is skipped and keeps the offsets from super.
        if (position == ignoredPosition) return
        topSpacing = when (position) {
            // Positions 0 and 1 cover the first row when two single-span cells share it.
            0, 1 -> Resource.dpToPx(10)
            else -> Resource.dpToPx(0)
        }
        val lp = view.layoutParams as GridLayoutManager.LayoutParams
        // Only span indexes 0 and 1 are handled, so in a grid with more spans a single-span cell
        // at index 2 or higher gets no offsets here.
        if (lp.spanSize == 1) {
            when (lp.spanIndex) {
                0 -> {
                    outRect.set(0, topSpacing, endSpacing, bottomSpacing)
                }
                1 -> {
                    outRect.set(startSpacing, topSpacing, 0, bottomSpacing)
                }
            }
        } else if (lp.spanSize == spanCount) {
            // Full-span items get no bottom spacing.
            outRect.set(0, topSpacing, 0, 0)
        }
        LivingLog.debug("ChannelGridItemDecoration", "position:$position,ourRect:$outRect")
    }
}
