/*
 * Shows a horizontal pager that seems to loop without end: it gives the pager Int.MAX_VALUE pages
 * and maps each page to an item with page modulo the item count. It starts near the middle of that
 * range, on a page that maps to the first item. When auto-scroll is on, a coroutine moves one page
 * forward after each quiet interval. It waits while the user drags or a scroll runs, and starts
 * the wait again if the page changes. The indicator reads the current item index from derived
 * state.
 */
package com.bralefen.composeui.widget

import androidx.compose.foundation.interaction.collectIsDraggedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import java.util.concurrent.CancellationException

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

@Composable
fun <T> InfiniteLoopPager(
    items: List<T>,
    autoScroll: Boolean = false,
    interval: Long = 5000L,
    itemKey: ((T) -> Any)? = null,
    showIndicator: Boolean = true,
    indicatorPadding: Float = -1f,
    pageContent: @Composable (item: T, index: Int) -> Unit
) {
    // An empty list draws nothing, which also keeps the modulo below from dividing by zero.
    if (items.isEmpty()) return
    // For example, with 4 items, Int.MAX_VALUE / 2 is 1073741823, and 1073741823 % 4 is 3, so the
    // start page is 1073741820, which maps to index 0.
    val count = items.size
    // Start near the middle of the virtual page range, aligned to the first item
    val startPage = (Int.MAX_VALUE / 2) - (Int.MAX_VALUE / 2) % count
    val pagerState = rememberPagerState(
        initialPage = startPage,
        pageCount = { Int.MAX_VALUE }
    )
    // derivedStateOf changes only when the real index changes, so the indicator does not recompose
    // on each page change that keeps the same index.
    val virtualPage by remember(pagerState, count) {
        derivedStateOf { pagerState.currentPage % count }
    }

    // One item has nowhere to scroll, so no timer runs.
    if (autoScroll && count >= 2) {
        val dragged by pagerState.interactionSource.collectIsDraggedAsState()
        LaunchedEffect(pagerState, interval, count) {
            while (true) {
                // Blocks until no drag or scroll is running, so the interval counts from an idle
                // pager.
                snapshotFlow { dragged || pagerState.isScrollInProgress }.first { !it }
                val page = pagerState.currentPage
                // Returns null when the interval passes quietly, or true as soon as the user acts
                // or the page moves, which skips this turn and restarts the wait.
                val interrupted = withTimeoutOrNull(interval) {
                    snapshotFlow {
                        dragged || pagerState.isScrollInProgress || pagerState.currentPage != page
                    }.first { it }
                }
                // Checks the state again, since a drag may begin between the timeout and this
                // line.
                if (interrupted != true && !dragged && !pagerState.isScrollInProgress && pagerState.currentPage == page) {
                    try {
                        // Builds on targetPage, so a scroll that has not settled yet is not
                        // counted twice.
                        pagerState.animateScrollToPage(pagerState.targetPage + 1)
                    } catch (e: CancellationException) {
                        // A user touch can stop the animation by throwing this exception, and the
                        // loop goes on; if the effect itself was cancelled, this rethrows and ends
                        // the loop.
                        currentCoroutineContext().ensureActive()
                    }
                }
            }
        }
    }

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxWidth().fillMaxHeight(),
            userScrollEnabled = count >= 2
        ) { page ->
            val realIndex = page % count
            val item = items[realIndex]
            // Without itemKey, the real index is the key, so pages that map to the same item share
            // state.
            val key = itemKey?.invoke(item) ?: realIndex
            key(key) {
                pageContent(item, realIndex)
            }
        }
        // A negative indicatorPadding, the default, becomes 6 dp of bottom padding.
        if (showIndicator) {
            PagerIndicator(
                current = virtualPage,
                count = count,
                modifier = Modifier
                    .wrapContentHeight()
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .padding(bottom = if (indicatorPadding < 0f) 6.dp else indicatorPadding.dp)
            )
        }
    }
}
