/*
 * Fetches more search results at the given offset, using the key's normalized keyword and
 * dimension plus the scene id.
 */
package com.bralefen.musicplayer.outroom

private suspend fun SongLibraryViewModel.loadMoreSearchPage(
    requestKey: SongSearchRequestKey,
    requestedOffset: Int,
): SongLibraryContentResult = dataSource.searchSongs(
    keyword = requestKey.normalizedKeyword,
    dimension = requestKey.dimension,
    sceneId = sceneId,
    offset = requestedOffset,
)
