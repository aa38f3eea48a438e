/*
 * Adds a song to the orderable list by its id and returns the data source's result.
 */
package com.bralefen.musicplayer.outroom

internal suspend fun SongLibraryViewModel.addSongToPlaylist(song: SongLibrarySongUiModel): Boolean =
    dataSource.addToOrderableList(song.songId)
