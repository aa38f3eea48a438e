/*
 * Picks the arrangement for the list's items: a linear list, a grid or a staggered grid, each able
 * to run in reverse.
 */
package com.bralefen.main.feed

import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells

/**
 * Because the interface is sealed, a when over these three cases can cover them all without an
 * else branch.
 */
sealed interface UISwipeRefreshLayout {

    data class Linear(
        val reverseLayout: Boolean = false
    ) : UISwipeRefreshLayout

    /**
     * Unlike Linear, both grid cases require reverseLayout to be passed explicitly.
     */
    data class Grid(
        val columns: GridCells,
        val reverseLayout: Boolean
    ) : UISwipeRefreshLayout

    data class StaggeredGrid(
        val columns: StaggeredGridCells,
        val reverseLayout: Boolean
    ) : UISwipeRefreshLayout

}
