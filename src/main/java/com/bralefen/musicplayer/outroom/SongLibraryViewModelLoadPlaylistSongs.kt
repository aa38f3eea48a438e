/*
 * Loads a user's playlist songs in the view model's scene, with no offset passed.
 */
package com.bralefen.musicplayer.outroom

private suspend fun SongLibraryViewModel.loadPlaylistSongsPage(
    userId: String,
): SongLibraryContentResult = dataSource.loadPlaylistSongs(userId, sceneId)
