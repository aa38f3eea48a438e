/*
 * Fetches library songs for one category from the given offset, using the view model's scene id.
 */
package com.bralefen.musicplayer.outroom

private suspend fun SongLibraryViewModel.loadMoreLibraryPage(
    category: String,
    requestedOffset: Int,
): SongLibraryContentResult = dataSource.loadLibrarySongs(
    sceneId = sceneId,
    category = category,
    offset = requestedOffset,
)
