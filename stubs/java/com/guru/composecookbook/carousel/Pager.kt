// Stand-in for the carousel Pager of the Compose cookbook samples (no registry serves it): only
// what the banners call. It pages with Compose foundation's HorizontalPager; a range open at either
// end (Int.MIN_VALUE / Int.MAX_VALUE) or infiniteLoop pages over a large window around the start.
package com.guru.composecookbook.carousel

import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier

/** The shown page (any Int within minPage..maxPage) and how far it is dragged off (-0.5..0.5). */
class PagerState(currentPage: Int = 0, minPage: Int = 0, maxPage: Int = 0) {
    var minPage by mutableIntStateOf(minPage)
    var maxPage by mutableIntStateOf(maxPage)
    var currentPage by mutableIntStateOf(currentPage)
    var currentPageOffset by mutableFloatStateOf(0f)
}

/** What a page's content sees: its own page number and its distance from the centre, in pages. */
class PagerScope(val state: PagerState, val page: Int) {
    val pageOffset: Float
        get() = (page - state.currentPage) - state.currentPageOffset
}

private const val OPEN_WINDOW = 10_000

@Composable
fun Pager(
    state: PagerState,
    modifier: Modifier = Modifier,
    offscreenLimit: Int = 2,
    infiniteLoop: Boolean = false,
    pageContent: @Composable PagerScope.() -> Unit,
) {
    val open = infiniteLoop || state.minPage == Int.MIN_VALUE || state.maxPage == Int.MAX_VALUE
    val count = if (open) OPEN_WINDOW else maxOf(state.maxPage - state.minPage + 1, 0)
    // The page that index 0 of the foundation pager stands for.
    val base = remember(open, state.minPage) { if (open) state.currentPage - OPEN_WINDOW / 2 else state.minPage }
    val pagerState = rememberPagerState(initialPage = (state.currentPage - base).coerceIn(0, maxOf(count - 1, 0))) { count }
    LaunchedEffect(pagerState, base) {
        snapshotFlow { pagerState.currentPage to pagerState.currentPageOffsetFraction }.collect { (index, fraction) ->
            state.currentPage = base + index
            state.currentPageOffset = fraction
        }
    }
    HorizontalPager(state = pagerState, modifier = modifier, beyondViewportPageCount = offscreenLimit) { index ->
        PagerScope(state, base + index).pageContent()
    }
}
