/*
 * Fetches a tab's next page by passing the content's stored offset to loadPage.
 */
package com.bralefen.musicplayer.outroom

private suspend fun SongLibraryViewModel.loadMorePage(
    tab: SongLibraryMainTab,
    content: SongLibraryTabContentUiState,
): SongLibraryContentResult = loadPage(tab = tab, offset = content.offset)
