package com.bralefen.staggeredfeed.sub.feed2

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * The adapter positions from the first to the last item in view, over all spans; null while no
 * item is laid out.
 */
fun StaggeredGridLayoutManager.visibleItemRange(): IntRange? {
    val first = findFirstVisibleItemPositions(null).filter { it != RecyclerView.NO_POSITION }.minOrNull()
    val last = findLastVisibleItemPositions(null).filter { it != RecyclerView.NO_POSITION }.maxOrNull()
    if (first == null || last == null) return null
    return first..last
}
