/*
 * Toggles a favorite under the fixed "live_anchor" scope and returns the data source's result.
 */
package com.bralefen.musicplayer.outroom

internal suspend fun SongLibraryViewModel.toggleFavorite(
    song: SongLibrarySongUiModel,
    ownerId: String,
    songId: String
): Boolean {
    // The song's current isFavorited flag decides whether to add or remove, but the ids sent come
    // from the separate ownerId and songId parameters.
    return if (!song.isFavorited) {
        dataSource.addFavorite("live_anchor", ownerId, songId)
    } else {
        dataSource.removeFavorite("live_anchor", ownerId, songId)
    }
}
