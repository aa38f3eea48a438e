/*
 * Runs a song search for the request key's normalized keyword and dimension in the current scene,
 * passing 0 as the final argument.
 */
package com.bralefen.musicplayer.outroom

internal suspend fun SongLibraryViewModel.searchSongsFor(
    requestKey: SongSearchRequestKey,
): SongLibraryContentResult = dataSource.searchSongs(
    requestKey.normalizedKeyword,
    requestKey.dimension,
    sceneId,
    0,
)
