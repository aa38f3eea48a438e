/*
 * Shows a list of image URLs as a 7:3 carousel in which each page is a clickable SeriesPagerItem
 * sized by its distance from the current page. With more than one item the pager spans the whole
 * Int range and loops, and wrapPage folds each virtual page number back to a list index. A single
 * item gives a fixed one-page pager. The state is remembered per looping mode, so it is rebuilt
 * only when that mode changes.
 */
package com.bralefen.composeui.main.list.game

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.guru.composecookbook.carousel.Pager
import com.guru.composecookbook.carousel.PagerState
import com.bralefen.composeui.main.list.expansionwall.SeriesPagerItem

@Composable
fun GameTeamBanner(
    items: List<String>,
    modifier: Modifier,
    onItemClick: (String) -> Unit = {},
) {
    // An empty list renders nothing, which also keeps the indexing below from running on it.
    if (items.isEmpty()) return

    val isLooping = items.size > 1
    val pagerState = remember(isLooping) {
        PagerState(
            currentPage = 0,
            minPage = if (isLooping) Int.MIN_VALUE else 0,
            maxPage = if (isLooping) Int.MAX_VALUE else items.size - 1
        )
    }

    Pager(modifier = modifier.aspectRatio(7f / 3f), state = pagerState, offscreenLimit = 2, infiniteLoop = isLooping) {
        val index = if (isLooping) wrapPage(page, items.size) else page.coerceIn(0, items.size - 1)
        val url = items[index]
        // Selection compares virtual page numbers, not wrapped list indices.
        val isSelected = pagerState.currentPage == page
        Box(
            modifier = Modifier.clickable { onItemClick(url) },
            contentAlignment = Alignment.Center
        ) {
            SeriesPagerItem(
                url = url,
                selected = isSelected,
                offset = pageOffset,
                center = pagerState.currentPage,
                page = page,
                rank = 2,
                total = items.size,
            )
        }
    }
}

/**
 * Kotlin's % keeps the dividend's sign, so negative pages are shifted up; e.g. page -1 with size 3
 * gives -1, then 2, while page 7 gives 1.
 */
private fun wrapPage(comingPage: Int, size: Int): Int {
    // Guards against a division by zero.
    if (size == 0) return 0
    val mod = comingPage % size
    return if (mod < 0) mod + size else mod
}
