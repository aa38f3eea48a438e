/*
 * Jumps the pager straight to the given page without animating, suspending until it lands.
 */
package com.bralefen.musicplayer.outroom

import androidx.compose.foundation.pager.PagerState

private suspend fun PagerState.scrollSongPage(page: Int) {
    scrollToPage(page)
}
