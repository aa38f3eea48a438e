package com.bralefen.musicplayer.outroom

/**
 * Uses a fixed scene id, not `sceneId`, and passes no favorite group.
 */
private suspend fun SongLibraryViewModel.loadFavoriteSongsPage(
    ownerId: String,
): SongLibraryContentResult = dataSource.loadFavoriteSongs(
    sceneId = "live_anchor",
    userId = ownerId,
    favoriteGroupId = null,
)
