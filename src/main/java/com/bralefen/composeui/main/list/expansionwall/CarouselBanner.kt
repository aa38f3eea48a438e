/*
 * Shows a list of strings in a fixed-size clickable pager that loops without end when it holds
 * more than one item. CarouselBanner builds the PagerState, and wrapPageIndex maps each page
 * number the pager hands out back to a list index before SeriesPagerItem draws it.
 */
package com.bralefen.composeui.main.list.expansionwall

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.guru.composecookbook.carousel.Pager
import com.guru.composecookbook.carousel.PagerState

// Maps any page number, negative ones too, onto 0 until pageCount.
private fun wrapPage(page: Int, pageCount: Int): Int {
    // Guards the remainder below against a zero divisor.
    if (pageCount == 0) {
        return 0
    }
    val m = page % pageCount
    // Kotlin's remainder keeps the sign of page, so page -1 with 3 items gives -1, shifted to 2.
    return if (m < 0) {
        m + pageCount
    } else {
        m
    }
}

fun wrapPageIndex(page: Int, pageCount: Int): Int = wrapPage(page, pageCount)

@Composable
fun CarouselBanner(
    items: List<String>,
    modifier: Modifier,
    onClick: () -> Unit = {},
) {
    if (items.isEmpty()){
        return
    }
    val itemCount = items.size
    val infinite = itemCount > 1
    // Keyed only on infinite, so the state survives item changes that keep the count above one.
    val state = remember(infinite) {
        PagerState(
            currentPage = 0,
            minPage = if (infinite) Int.MIN_VALUE else 0,
            maxPage = if (infinite) Int.MAX_VALUE else items.size - 1
        )
    }
    Pager(
        modifier = modifier.size(70.dp).clickable { onClick() },
        state = state,
        offscreenLimit = 2,
        infiniteLoop = infinite,
    ) {
        val ind = if (infinite) wrapPageIndex(page, items.size) else page.coerceIn(0, items.size - 1)
        SeriesPagerItem(
            items[ind],
            state.currentPage == page,
            pageOffset,
            state.currentPage,
            page,
            2,
            items.size
        )
    }
}
