package com.bralefen.musicplayer.outroom

/**
 * Uses the fixed owner type "live_anchor" and passes no scene id.
 */
private suspend fun SongLibraryViewModel.loadFavoriteSongsPage(
    ownerId: String,
): SongLibraryContentResult = dataSource.loadFavoriteSongs(
    ownerType = "live_anchor",
    ownerId = ownerId,
    sceneId = null,
)
